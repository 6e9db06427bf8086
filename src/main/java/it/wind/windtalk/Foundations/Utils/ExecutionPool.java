/*
 * Runs queued elements with at most size of them in progress at once, using one background thread
 * launched by start. The thread repeatedly takes the most recently added element, records it as a
 * worker and calls its execute with this pool as the iterator. An element must call done when it
 * finishes; that frees its slot and notifies listeners. When no elements remain, the thread clears
 * the started flag, fires poolEmpty and exits.
 */
package it.wind.windtalk.Foundations.Utils;

import it.wind.windtalk.Foundations.Errors.ErrorManager;

import java.util.HashSet;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.CopyOnWriteArraySet;

public class ExecutionPool implements ExecutionPoolIterator {
	private static final int DEFAULT_POOL_SIZE = 5;

	/**
	 * Pairs an element with the parameter it was added with.
	 */
	private class ExecutionPoolElementData {
		public ExecutionPoolElement element;
		public Object parameter;
	}

	/**
	 * Pending elements; as a Stack, pop takes the last added first.
	 */
	private Stack<ExecutionPoolElementData> elements = new Stack<>();
	/**
	 * Elements started but not yet reported through done; its size caps how many run at once.
	 */
	private Set<ExecutionPoolElement> workers = new HashSet<>();
	private int size = DEFAULT_POOL_SIZE;
	private int workersCount = 0;
	private boolean isStarted = false;

	/**
	 * A copy-on-write set lets listeners be notified while others are added or removed.
	 */
	private Set<ExecutionPoolEventsListener> listeners = new CopyOnWriteArraySet<ExecutionPoolEventsListener>();

	public ExecutionPool(int poolSize) {
		// A non-positive size is rejected and the default of 5 is kept.
		if (ErrorManager.check(poolSize > 0)) {
			size = poolSize;
		}
	}

	public interface ExecutionPoolEventsListener {
		public void elementExecuted(ExecutionPoolElement element);

		public void poolEmpty();
	}

	public void addEventsListener(ExecutionPoolEventsListener g) {
		if (ErrorManager.check(g != null) && ErrorManager.check(!listeners.contains(g))) {
			listeners.add(g);
		}
	}

	public void removeEventsListener(ExecutionPoolEventsListener g) {
		if (ErrorManager.check(g != null)) {
			listeners.remove(g);
		}
	}

	private void fireElementExecuted(ExecutionPoolElement element) {
		if (ErrorManager.check(element != null)) {
			for (ExecutionPoolEventsListener l : listeners) {
				l.elementExecuted(element);
			}
		}
	}

	private void firePoolEmpty() {
		for (ExecutionPoolEventsListener l : listeners) {
			l.poolEmpty();
		}
	}

	public interface ExecutionPoolElement {
		public void execute(ExecutionPoolIterator iterator, Object parameter);
	}

	public synchronized void addElement(Object parameter, ExecutionPoolElement ele) {
		if (ErrorManager.check(ele != null) && ErrorManager.check(!listeners.contains(ele))) {
			ExecutionPoolElementData data = new ExecutionPoolElementData();
			data.element = ele;
			data.parameter = parameter;
			elements.add(data);
		}
	}

	public synchronized void start() {
		// While started, further calls do nothing. The loop synchronizes on the pool, so it cannot
		// clear the flag before this method has set it.
		if (!isStarted) {
			execute();
			isStarted = true;
		}
	}

	@Override
	public void done(ExecutionPoolElement element) {
		// Frees the slot so the loop can start another element; listeners are notified outside the
		// workers lock.
		synchronized (workers) {
			workers.remove(element);
		}
		Logger.d("MAUROFINISHED");
		this.fireElementExecuted(element);

	}
	private void execute() {
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				while (true) {
					synchronized (ExecutionPool.this) {
						if (elements.isEmpty()) {
							isStarted = false;
							break;
						}
					}
					Logger.d("MAURO", "*** LOOP ***");
					synchronized (workers) {
						// When every slot is busy, this pass starts nothing and the loop polls
						// again after 100 ms.
						if (workers.size() < size) {
							ExecutionPoolElementData data = elements.pop();
							synchronized (elements) {
								workers.add(data.element);
							}
							Logger.d("MAURO", "CREATED");
							// The element's execute runs on the loop thread while workers is
							// locked, so a done called from inside it re-enters the same lock.
							data.element.execute(ExecutionPool.this, data.parameter);
						}
					}
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {

					}
				}
				Logger.d("MAURO", "*** POOL EMPTY ***");
				// Fired once per loop run, on the loop thread.
				firePoolEmpty();
			}

		});
		t.start();
	}
}
