/*
 * Spreads operations over several child queues and presents them as one queue. The children are
 * either created here as ExecutionQueues or taken from a given set. Each enqueue asks a selector
 * for one child and passes the call on to it, under a shared lock. Control calls such as pause,
 * resume, stop and clear, as well as settings, go to every child, and state queries combine the
 * answers from all of them. The pool listens to its own children, and the shared `started` flag
 * turns their events into pool-level started, paused and stopped events.
 */
package it.wind.windtalk.Foundations.Execution.Queue.QueueTypes;

import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Execution.Queue.EventsListenerManager;
import it.wind.windtalk.Foundations.Execution.Queue.ExecutionManager;
import it.wind.windtalk.Foundations.Execution.Queue.ExecutionQueueInterface;
import it.wind.windtalk.Foundations.Execution.Queue.ExecutionRetryPolicy;
import it.wind.windtalk.Foundations.Execution.Queue.QueueTypes.PoolQueueSelectors.BalancedExecutionQueueSelector;
import it.wind.windtalk.Foundations.Execution.Queue.QueueTypes.PoolQueueSelectors.DefaultExecutionQueueSelector;
import it.wind.windtalk.Foundations.Process.Async.AsyncOperation;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class PoolExecutionQueue implements ExecutionQueueInterface, ExecutionQueueInterface.ExecutionQueueEventListener {

	/**
	 * The child queues in the order they were added; the selector and forEachQueue both work over
	 * this list.
	 */
	private List<ExecutionQueueInterface> queues = new LinkedList<>();
	private EventsListenerManager listenersManager = new EventsListenerManager();
	private ExecutionQueueSelector selector = null;
	private Object lock = new Object();
	private String identifier = null;
	private ExecutionManager executionManager = null;
	/**
	 * Set by the first child start event. It is cleared when all children are paused or all are
	 * stopped, so each pool-level transition is fired once.
	 */
	private boolean started = false;

	public PoolExecutionQueue(String identifier, final int poolSize) {

		init(identifier, poolSize, 4);
	}

	public PoolExecutionQueue(String identifier, final int poolSize,
			int startPriority) {

		init(identifier, poolSize, startPriority);
	}

	/**
	 * Rejects a poolSize below 1 and a null identifier. Children are named identifier, a space and
	 * the index, so "net" with 3 gives "net 0", "net 1" and "net 2".
	 */
	private void init(String identifier, final int poolSize, int startPriority) {
		if (poolSize < 1) {
			throw new IllegalArgumentException();
		}

		if(identifier == null) {
			throw new IllegalArgumentException();
		}
		this.identifier = identifier;

		for(int index = 0; index < poolSize; index++) {
			ExecutionQueue newQueue = new ExecutionQueue(identifier + " " + index);
			queues.add(newQueue);
			newQueue.addEventListener(this);
		}

		selector = new BalancedExecutionQueueSelector(queues);

		// Runs after the children exist. Fresh ExecutionQueues have no thread yet, so they only
		// store the value for later.
		setPriority(startPriority);
	}

	public PoolExecutionQueue(String identifier, Set<ExecutionQueueInterface> pool) {
		init(identifier, pool, 4);
	}

	public PoolExecutionQueue(String identifier, Set<ExecutionQueueInterface> pool,
							 int startPriority) {
		init(identifier, pool, startPriority);
	}

	/**
	 * An empty set passes these checks, unlike poolSize < 1. Given queues are picked with the
	 * default selector instead of the balanced one.
	 */
	private void init(String identifier, Set<ExecutionQueueInterface> pool, int startPriority) {

		if(pool == null)
			throw new IllegalArgumentException();

		if(identifier == null) {
			throw new IllegalArgumentException();
		}

		this.identifier = identifier;

		for(ExecutionQueueInterface queue : pool) {
			queues.add(queue);
			queue.addEventListener(this);
		}

		selector = new DefaultExecutionQueueSelector(queues);

		setPriority(startPriority);
	}

	public synchronized int getPoolSize() {
		// Takes both this monitor and the enqueue lock.
		synchronized(lock) {
			return queues.size();
		}
	}

	@Override
	public void addEventListener(ExecutionQueueEventListener listener) {
		listenersManager.addEventListener(listener);
	}

	@Override
	public void removeEventListener(ExecutionQueueEventListener listener) {
		listenersManager.removeEventListener(listener);
	}

	@Override
	public void setManager(final ExecutionManager manager) {
		executionManager = manager;

		forEachQueue(new QueueActionHandler() {
			@Override
			public void processQueue(ExecutionQueueInterface queue) {
				queue.setManager(manager);
			}
		});
	}

	@Override
	public ExecutionManager getManager() {
		return executionManager;
	}

	@Override
	public void enqueue(AsyncOperation operation) {
		// Selection and delegation happen under one lock, so concurrent enqueues on the pool don't
		// interleave. If no child is chosen, only an error is reported and the operation is
		// dropped.
		synchronized(lock) {

			ExecutionQueueInterface queue = selector.select();
			if(queue != null)
				queue.enqueue(operation);
			else
				ErrorManager.error("No quque(s) available");
		}
	}

	@Override
	public void enqueue(AsyncOperation operation, OperationResult result) {
		synchronized(lock) {

			ExecutionQueueInterface queue = selector.select();
			if(queue != null)
				queue.enqueue(operation, result);
			else
				ErrorManager.error("No quque(s) available");
		}
	}

	@Override
	public void enqueue(AsyncOperation operation, OperationResult result,
						ExecutionRetryPolicy policy) {
		synchronized(lock) {


			ExecutionQueueInterface queue = selector.select();
			if(queue != null)
				queue.enqueue(operation, result, policy);
			else
				ErrorManager.error("No quque(s) available");
		}
	}

	@Override
	public QueueElement dequeue() {

		throw new UnsupportedOperationException();
	}

	@Override
	public void remove(final QueueElement element) {

		forEachQueue(new QueueActionHandler() {
			@Override
			public void processQueue(ExecutionQueueInterface queue) {
				queue.remove(element);
			}
		});
	}

	@Override
	public void invalidateClassOf(final Class search) {

		forEachQueue(new QueueActionHandler() {
			@Override
			public void processQueue(ExecutionQueueInterface queue) {
				queue.invalidateClassOf(search);
			}
		});
	}

	@Override
	public boolean isEmpty() {
		// True only if every child is empty. An empty pool gives true, because no child clears the
		// flag.
		final boolean[] boolResult = {true};

		forEachQueue(new QueueActionHandler() {
			@Override
			public void processQueue(ExecutionQueueInterface queue) {
				if (!queue.isEmpty()) {
					boolResult[0] = false;
				}
			}
		});


		return boolResult[0];
	}

	@Override
	public boolean isPaused() {
		// True only when every child is paused; one running child gives false.
		final boolean[] boolResult = {true};

		forEachQueue(new QueueActionHandler() {
			@Override
			public void processQueue(ExecutionQueueInterface queue) {
				if (!queue.isPaused()) {
					boolResult[0] = false;
				}
			}
		});


		return boolResult[0];
	}

	@Override
	public boolean isStopped() {
		final boolean[] boolResult = {true};

		forEachQueue(new QueueActionHandler() {
			@Override
			public void processQueue(ExecutionQueueInterface queue) {
				if (!queue.isStopped()) {
					boolResult[0] = false;
				}
			}
		});


		return boolResult[0];
	}

	@Override
	public boolean isStarted() {
		// A pool is started only if all its children are; one paused child makes this false.
		final boolean[] boolResult = {true};

		forEachQueue(new QueueActionHandler() {
			@Override
			public void processQueue(ExecutionQueueInterface queue) {
				if (!queue.isStarted()) {
					boolResult[0] = false;
				}
			}
		});


		return boolResult[0];
	}

	@Override
	public String getIdentifier() {
		return identifier;
	}

	@Override
	public void setPriority(int priority) {
		for(ExecutionQueueInterface queue : queues) {
			queue.setPriority(priority);
		}
	}

	@Override
	public void setDelay(long millis) {
		for(ExecutionQueueInterface queue : queues) {
			queue.setDelay(millis);
		}

	}

	@Override
	public int size() {

		// Sums the children's sizes, so elements that are queued, fed and running all count.
		final int[] sizeResult = {0};
		forEachQueue(new QueueActionHandler() {
			@Override
			public void processQueue(ExecutionQueueInterface queue) {
				sizeResult[0] += queue.size();
			}
		});

		return sizeResult[0];
	}

	@Override
	public synchronized void resume() {

		forEachQueue(new QueueActionHandler() {
			@Override
			public void processQueue(ExecutionQueueInterface queue) {
				queue.resume();
			}
		});

	}

	@Override
	public synchronized void pause(final boolean interruptLastOperation) {

		forEachQueue(new QueueActionHandler() {
			@Override
			public void processQueue(ExecutionQueueInterface queue) {
				queue.pause(interruptLastOperation);
			}
		});

	}

	@Override
	public synchronized void stop() {

		forEachQueue(new QueueActionHandler() {
			@Override
			public void processQueue(ExecutionQueueInterface queue) {
				queue.stop();
			}
		});

	}

	@Override
	public synchronized void clear() {
		forEachQueue(new QueueActionHandler() {
			@Override
			public void processQueue(ExecutionQueueInterface queue) {
				queue.clear();
			}
		});
	}

	@Override
	public synchronized void rewind() {

		forEachQueue(new QueueActionHandler() {
			@Override
			public void processQueue(ExecutionQueueInterface queue) {
				queue.rewind();
			}
		});
	}

	@Override
	public synchronized void onQueueStarted(ExecutionQueueInterface queue) {


		// Forwards only the first start. For example, three children starting in turn give one
		// event, and it carries the child queue that started first, not the pool.
		if(!started) {
			listenersManager.fireOnQueueStarted(queue);
			started = true;
		}
	}

	@Override
	public synchronized void onQueuePaused(ExecutionQueueInterface queue) {


		if(started) {
			// The event fires only when the last child pauses, and only if a start was forwarded
			// before.
			if(isPaused()) {
				listenersManager.fireOnQueuePaused(queue);
				started = false;
			}
		}
	}

	@Override
	public synchronized void onOperationExecuting(ExecutionQueueInterface queue,
												  QueueElement element) {

		listenersManager.fireOnOperationExecuting(queue, element);
	}

	@Override
	public synchronized void onOperationExecuted(ExecutionQueueInterface queue,
												 QueueElement element, boolean success) {

		listenersManager.fireOnOperationExecuted(queue, element, success);
	}

	@Override
	public synchronized void onQueueEmpty(ExecutionQueueInterface queue) {
		// A single child becoming empty is forwarded only when the whole pool is empty.
		if(isEmpty())
			listenersManager.fireOnQueueEmpty(queue);
	}

	@Override
	public synchronized void onQueueStopped(ExecutionQueueInterface queue) {

		if(started) {
			// As with pause, the event fires once every child reports stopped.
			if(isStopped()) {
				listenersManager.fireOnQueueStopped(queue);
				started = false;
			}
		}
	}

	private interface QueueActionHandler {
		public void processQueue(ExecutionQueueInterface queue);
	}

	public interface ExecutionQueueSelector {
		public ExecutionQueueInterface select();
	}

	/**
	 * A null handler is skipped. No lock is taken, so this walks the list as it is at the time of
	 * the call.
	 */
	private void forEachQueue(QueueActionHandler actionHandler) {

		for(ExecutionQueueInterface queue : queues) {
			if(actionHandler != null)
				actionHandler.processQueue(queue);
		}
	}

}
