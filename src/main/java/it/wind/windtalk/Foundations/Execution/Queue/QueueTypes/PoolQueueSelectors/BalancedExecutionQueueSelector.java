/*
 * Picks, on each call to select, the queue in the given list that currently reports the fewest
 * pending items, so new work goes to the least loaded queue of the pool.
 */
package it.wind.windtalk.Foundations.Execution.Queue.QueueTypes.PoolQueueSelectors;

import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Execution.Queue.ExecutionQueueInterface;
import it.wind.windtalk.Foundations.Execution.Queue.QueueTypes.PoolExecutionQueue;

import java.util.List;

public class BalancedExecutionQueueSelector implements PoolExecutionQueue.ExecutionQueueSelector {
	private int cursor = 0;
	private List<ExecutionQueueInterface> queues = null;

	public BalancedExecutionQueueSelector(List<ExecutionQueueInterface> q){
		if (ErrorManager.check(q != null)) {
			queues = q;
		}
	}

	@Override
	public ExecutionQueueInterface select() {
		ExecutionQueueInterface selectedQueue = null;
		// Ties keep the earliest queue because the test is strict: sizes 2, 1, 1 select the second
		// queue. An empty list returns null.
		int min = Integer.MAX_VALUE;
		for (ExecutionQueueInterface queue:queues) {
			int size = queue.size();
			if (size < min) {
				min = size;
				selectedQueue = queue;
			}
		}
		return selectedQueue;
	}

}
