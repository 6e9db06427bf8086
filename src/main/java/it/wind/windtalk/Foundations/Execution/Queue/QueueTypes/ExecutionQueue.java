/*
 * Runs asynchronous operations on one worker thread, which is created and started the first time
 * something is enqueued. Each enqueue wraps the operation in a QueueElement with a retry policy,
 * adds it to a feeder built around the shared `operations` blocking queue, and calls followUp. The
 * worker thread blocks on that queue and runs each element it takes. The element's success,
 * failure or exception path then clears runningElement and calls followUp, so more elements are
 * fed. Pausing puts the feeder into accumulate mode and stops followUp from feeding until resume.
 * Listeners see started, paused, empty, executing, executed and stopped events.
 */
package it.wind.windtalk.Foundations.Execution.Queue.QueueTypes;

import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Execution.Queue.EventsListenerManager;
import it.wind.windtalk.Foundations.Execution.Queue.ExecutionManager;
import it.wind.windtalk.Foundations.Execution.Queue.ExecutionQueueFeeder;
import it.wind.windtalk.Foundations.Execution.Queue.ExecutionQueueInterface;
import it.wind.windtalk.Foundations.Execution.Queue.ExecutionRetryPolicy;
import it.wind.windtalk.Foundations.Execution.Queue.RetryPolicy.NoRetry;
import it.wind.windtalk.Foundations.Process.Async.AsyncOperation;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Services.Device.Timeline.Timeline;
import it.wind.windtalk.Services.Device.Timeline.TimelineElement;
import it.wind.windtalk.Utilities.Utils;

import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class ExecutionQueue implements ExecutionQueueInterface {
	
	/**
	 * 60 * 1000 = 60000 ms, the delay of the watchdog TimelineElement registered for each executed
	 * operation.
	 */
	private static final int TIMEOUT_DELAY = 60 * 1000;
	
	private ExecutionManager manager = null;
	private Object runningElementLock = new Object();
	/**
	 * The same instance is passed to the feeder below, so the feeder and the worker thread share
	 * this queue.
	 */
	private BlockingQueue<QueueElement> operations = new LinkedBlockingQueue<QueueElement>();
	private AtomicBoolean paused = new AtomicBoolean(false);
	private AtomicBoolean stopped = new AtomicBoolean(false);
	/**
	 * When true, completion callbacks that arrive on the main thread are handed to a fresh thread
	 * before any queue state is touched.
	 */
	private AtomicBoolean avoidMainThread = new AtomicBoolean(true);
	/**
	 * Stored here so the value can be applied when the worker thread is created later.
	 */
	private AtomicInteger priority = new AtomicInteger(4);
	private AtomicLong delay = new AtomicLong(0);
	private ExecutionQueueFeeder feeder = new ExecutionQueueFeeder(operations);
	private QueueElement runningElement = null;
	private Thread runningThread = null;
	/**
	 * Unlike runningElement, this keeps the last element taken even after completion, and the
	 * failure and exception paths read policy and result from it after runningElement has been
	 * nulled.
	 */
	private QueueElement element = null;
	private String identifier = null;
	private EventsListenerManager listenersManager = new EventsListenerManager();
	private NoRetry noRetryPolicy = new NoRetry();
	
	public ExecutionQueue(String identifier) {
		this.identifier = identifier;
		feeder.setEventsListener(new ExecutionQueueFeeder.EventsListener() {
			@Override
			public void onBufferEmpty() {
				// Buffer emptiness counts as queue emptiness only while paused; while running,
				// followUp reports emptiness itself.
				if(paused.get())
					listenersManager.fireOnQueueEmpty(ExecutionQueue.this);
			}
		});
	}

	@Override
	public String getIdentifier() {
		return identifier;
	}

	@Override
	public synchronized void setPriority(int priority) {
		// The value is stored before the thread call, so an out-of-range priority that
		// Thread.setPriority rejects with IllegalArgumentException still stays in the atomic.
		this.priority.set(priority);
		if(runningThread != null)
			runningThread.setPriority(priority);
	}

	@Override
	public void setDelay(long millis) {
		//Not implemented
	}

	@Override
	public int size() {
		int size;
		size = feeder.size();
		size += operations.size();
		size += (runningElement != null ? 1 : 0);
		return size;
	}
	
	public synchronized long getBufferedOperationsCount() {
		return feeder.getAccumulatorCount();
	}
	
	public synchronized long getQueuedOperationsCount() {
		return feeder.getBufferedCount();
	}

	@Override
	public void addEventListener(ExecutionQueueEventListener listener) {
		listenersManager.addEventListener(listener);
	}

	@Override
	public void removeEventListener(ExecutionQueueEventListener listener) {
		listenersManager.removeEventListener(listener);
	}
	
	public void setManager(ExecutionManager manager) {
		this.manager = manager;
	}
	
	public ExecutionManager getManager() {
		return manager;
	}

	
	public void setAvoidMainThread(boolean avoid) {
		avoidMainThread.set(avoid);
	}
	
	public boolean getAvoidMainThread() {
		return avoidMainThread.get();
	}
	
	public boolean isOnQueueThread() {
		return Thread.currentThread() == runningThread;
	}
	
	/**
	 * Called after every enqueue, resume and completion, so it is the only place where feeding
	 * continues.
	 */
	private void followUp() {
		
		// Feeding is skipped while an element runs or the queue is paused, which keeps pending
		// elements inside the feeder.
		if(runningElement == null && paused.get() == false) {
			feeder.feed();
		}
		
		if(runningThread != null && runningThread.getState() == Thread.State.NEW) {
			runningThread.start();
		}
		
		if(isEmpty()) {
			listenersManager.fireOnQueueEmpty(ExecutionQueue.this);
		}
		
	}
	
	private void executeElement() {
		
		try {
			// Blocks the worker thread until an element reaches the shared queue.
			element = operations.take();
		} catch (InterruptedException e) {
			// Interrupted: go on with the current element, if any
		} finally {
			// element is null only if nothing has ever been taken, and returning lets the loop
			// sleep and call again.
			if(element == null)
				return;
		}
		
		// clear() reads runningElement under this same lock when it invalidates it.
		synchronized(runningElementLock) {
			runningElement = element;
		}
		listenersManager.fireOnOperationExecuting(ExecutionQueue.this, runningElement);

		// An element invalidated before it starts is skipped: no execute, no executed event and no
		// result callback.
		if(runningElement.isInvalidated()) {
			runningElement = null;
			followUp();
		} else {
			final AsyncOperation operation = runningElement.getOperation();
			operation.setCreateThread(false);
			
			final TimelineElement timelineElement = new TimelineElement(TIMEOUT_DELAY) {
				@Override
				public void onCalled(TimelineElement element) {
					// The completion paths invalidate this element first, so the error is reported
					// only when an operation is still running after 60 s while the queue is not
					// paused.
					if(paused.get() == false && runningElement != null) {
						Logger.d("TimelineElement", "Created at " + new Date(element.getActivationTime()).toString() + " expiration time " + element.getDelay());
						String msg = "";
						if(runningThread != null)
							msg += "\n\nRunning thread trace : \n" + Utils.stackTraceToString(runningThread.getStackTrace());
						ErrorManager.error("****** QUEUE ERROR ******" + msg);
					}
				}
			};

			try {
				Timeline.getInstance().registerElement(timelineElement);
				operation.execute(new OperationResult() {
					
					// Captured when the callback object is built, from the element that is being
					// executed.
					OperationResult result = element.getResult();
					
					private void onSuccessProcedure(Object response) {
						timelineElement.invalidate();
						
						if(Utils.isMainThread())
							Logger.d("MAINTHREAD", "");
						
						// If the element was invalidated while running, its outcome is dropped: no
						// event and no result. The running slot is freed and feeding goes on.
						if(runningElement == null || runningElement.isInvalidated() == false) {
							listenersManager.fireOnOperationExecuted(ExecutionQueue.this, runningElement, true);
							runningElement = null;
							if(result != null)
								result.succeded(response);
							
							followUp();
						} else {
							runningElement = null;
							followUp();
						}
					}
					
					private void onFailureProcedure(Object response) {
						
						timelineElement.invalidate();
						if(Utils.isMainThread())
							Logger.d("MAINTHREAD", "");
						
						if(runningElement == null || runningElement.isInvalidated() == false) {
							
							ExecutionRetryPolicy policy = element.getPolicy();
							runningElement = null;
							
							// A retry puts the same operation, result and policy back at the end
							// of the feeder and fires no executed event. The nested enqueue runs
							// followUp, so nothing else is needed here. mustRetry is asked on each
							// failure, so the policy decides how many attempts are made.
							if(policy != null && policy.mustRetry())
								enqueue(operation, element.getResult(), element.getPolicy());
							else {
								listenersManager.fireOnOperationExecuted(ExecutionQueue.this, element, false);
								if(result != null)
									result.failed(response);
								
								followUp();
							}
						} else {
							runningElement = null;
							followUp();
						}
					}
					
					@Override
					public synchronized void onSuccess(final Object response) {
						
						// Moving the procedure to a new thread keeps listener calls, result
						// callbacks and followUp off the main thread.
						if(avoidMainThread.get() && Utils.isMainThread()) {
							(new Thread(new Runnable() {
								@Override
								public void run() {
									onSuccessProcedure(response);
								}
							})).start();
						} else {
							onSuccessProcedure(response);
						}
						
					}

					@Override
					public void onFail(final Object response) {
						
						if(avoidMainThread.get() && Utils.isMainThread()) {
							(new Thread(new Runnable() {
								@Override
								public void run() {
									onFailureProcedure(response);
								}
							})).start();
						} else {
							onFailureProcedure(response);
						}

					}
				});
			} catch(final Throwable t) {
				
				if(avoidMainThread.get() && Utils.isMainThread()) {
					(new Thread(new Runnable() {
						@Override
						public void run() {
							exceptionProcedure(operation, timelineElement);
						}
					})).start();
				} else {
					exceptionProcedure(operation, timelineElement);
				}
			}
			
		}
		
	}
	
	/**
	 * Mirrors the failure path, but result.failed receives null because there is no response.
	 */
	private void exceptionProcedure(AsyncOperation operation, TimelineElement timelineElement) {
		timelineElement.invalidate();
		if(Utils.isMainThread())
			Logger.d("MAINTHREAD", "");
		
		if(runningElement == null || runningElement.isInvalidated() == false) {

			OperationResult result = null;
			
			// The result comes from runningElement, so if the slot was already freed no result is
			// delivered. A retry still uses the element field.
			if(runningElement != null)
				result = runningElement.getResult();
			
			runningElement = null;
			
			ExecutionRetryPolicy policy = element.getPolicy();
			
			if(policy != null && policy.mustRetry())
				enqueue(operation, element.getResult(), element.getPolicy());
			else {
				listenersManager.fireOnOperationExecuted(ExecutionQueue.this, element, false);
				if(result != null)
					result.failed(null);
				followUp();
			}
		} else {
			runningElement = null;
			followUp();
		}
	}
	
	@Override
	public void enqueue(AsyncOperation operation) {
		enqueue(operation, null, null);
	}

	@Override
	public void enqueue(AsyncOperation operation, OperationResult result) {
		enqueue(operation, result, null);
	}

	@Override
	public synchronized void enqueue(AsyncOperation operation, OperationResult result, ExecutionRetryPolicy policy) {
		if(ErrorManager.check(operation != null)) {
			if(policy == null)
				policy = noRetryPolicy;
			createQueueThread();
			feeder.add(new QueueElement(operation, result, policy));
			followUp();
		}
	}
	
	@Override
	public QueueElement dequeue() {
		return null;
	}

	@Override
	public synchronized void resume() {
		paused.set(false);
		feeder.rid();
		
		listenersManager.fireOnQueueStarted(this);
		
		followUp();
	}

	@Override
	public synchronized void pause(boolean interruptLastOperation) {
		paused.set(true);
		// Accumulate mode holds new elements in the feeder; followUp won't feed while paused.
		feeder.accumulate();
		
		if(interruptLastOperation) {
			Logger.d("QUEUE", "interruptLastOperation()");
		}
		
		// This does not stop the operation itself; it only frees the running slot, and the
		// operation's later callback finds runningElement null.
		if(interruptLastOperation)
			runningElement = null;
		
		listenersManager.fireOnQueuePaused(this);
		
	}
	
	@Override
	public void stop() {
		// The flag is checked only between loop iterations, so a worker blocked in take() sees it
		// only after one more element arrives.
		stopped.set(true);
	}

	@Override
	public synchronized void clear() {
		feeder.clear();
		operations.clear();
		synchronized(runningElementLock) {
			// Invalidating the running element makes its completion path drop the outcome but
			// still free the slot and call followUp.
			if(runningElement != null)
				runningElement.invalidate();
		}
		listenersManager.fireOnQueueEmpty(this);
	}

	@Override
	public void rewind() {
		//Not yet implemented
	}

	@Override
	public void remove(QueueElement element) {
		if(ErrorManager.check(element != null)) {
			feeder.remove(element);	
		}
	}
	
	@Override
	public void invalidateClassOf(Class search) {
		feeder.invalidate(search);
	}
	
	@Override
	public boolean isEmpty() {
		return feeder.isEmpty() && operations.isEmpty() && runningElement == null;
	}
	
	@Override
	public boolean isPaused() {
		return paused.get();
	}
	
	@Override
	public boolean isStopped() {
		return stopped.get();
	}
	
	@Override
	public boolean isStarted() {
		// Only the negation of paused, so this is true even before the worker thread exists.
		return !paused.get();
	}
	
	private void createQueueThread() {

		// Called from the synchronized enqueue, so at most one worker thread is created; starting
		// it here means followUp's NEW-state check usually finds it already running.
		if(runningThread == null) {
			runningThread = new Thread(new Runnable() {
				@Override
				public void run() {
					
					listenersManager.fireOnQueueStarted(ExecutionQueue.this);
					
					while(stopped.get() == false) {
						
						try {
							executeElement();
						} catch(Throwable t) {
							// A throwable from one element is logged and the loop goes on with the
							// next one.
							Logger.printStackTrace(t);
						}
						
						try {
							// delay keeps its initial 0 in this class, so this sleep returns at
							// once unless interrupted.
							Thread.sleep(delay.get());
						} catch (InterruptedException e) {
							Logger.printStackTrace(e);
						}
					}
					
					listenersManager.fireOnQueueStopped(ExecutionQueue.this);
					
				}
			});
			runningThread.setPriority(priority.get());
			runningThread.start();
		}
	}

}
