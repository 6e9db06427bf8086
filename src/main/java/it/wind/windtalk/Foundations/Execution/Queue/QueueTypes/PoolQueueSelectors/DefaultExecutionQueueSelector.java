/*
 * Hands out the queues of the given list in turn, one per call to select, going back to the first
 * after the last.
 */
package it.wind.windtalk.Foundations.Execution.Queue.QueueTypes.PoolQueueSelectors;

import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Execution.Queue.ExecutionQueueInterface;
import it.wind.windtalk.Foundations.Execution.Queue.QueueTypes.PoolExecutionQueue;

import java.util.List;

public class DefaultExecutionQueueSelector implements PoolExecutionQueue.ExecutionQueueSelector {
	private int cursor = 0;
	private List<ExecutionQueueInterface> queues = null;

	public DefaultExecutionQueueSelector(List<ExecutionQueueInterface> q){
		if (ErrorManager.check(q != null)) {
			queues = q;
		}
	}

	@Override
	public ExecutionQueueInterface select() {
		ExecutionQueueInterface selectedQueue = null;
		// A null or empty list chooses nothing and returns null. The cursor wraps once it reaches
		// the list size, so with three queues successive calls return indexes 0, 1, 2, 0.
		if (queues != null && queues.size() != 0) {
			selectedQueue = queues.get(cursor);
			cursor++;
			if (cursor >= queues.size()) {
				cursor = 0;
			}
		}
		return selectedQueue;
	}

}
