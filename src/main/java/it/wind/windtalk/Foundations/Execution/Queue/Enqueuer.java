package it.wind.windtalk.Foundations.Execution.Queue;

import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Process.Async.AsyncOperation;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;

import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;

/**
 * Class used to force the enqueue of multiple operations in a single pipeline (called "block"),
 * just one component of the enqueue block will trigger the block enqueue to the corresponding execution queue.
 * The block enqueue is delayed to ensure that all operations are collected between them.
 */
public class Enqueuer {

    //Locking for list operations
    private Semaphore lock = new Semaphore(1);

    //Current enqueued elements
    private LinkedList<ExecutionQueueInterface.QueueElement> enqueuedElements = new LinkedList<>();

    //Delay before flush queue elements (in milliseconds)
    private long delay;

    //Timer used to handle the delay of the queue
    private Timer delayTimer = null;

    //Queue used as executor (testable)
    private ExecutionQueueInterface queue = null;

    /**
     * Create a new enqueuer associated to queue, and use the delayts as delay in milliseconds before effectively executing the enqueue.
     * @param queue        queue used to execute elements
     * @param delay        delay before execute effectively
     */
    public Enqueuer(ExecutionQueueInterface queue, long delay) {
        //checks the parameters
        if (!ErrorManager.check(queue != null))return;
        // A null queue or a delay of zero or less leaves the enqueuer with no queue and no delay
        // set.
        if (!ErrorManager.check(delay > 0)) return;

        //set the parameters
        this.queue = queue;
        this.delay = delay;
    }

    /**
     * Add element to enqueuer
     * @param operation        asynchronous operation
     * @param result           result for the operation
     * @param policy           retry policy for retry operation
     */
    public void enqueue(final AsyncOperation operation, final OperationResult result, final ExecutionRetryPolicy policy) {
        //checks the parameters
        if (!ErrorManager.check(operation != null))return;
        if (!ErrorManager.check(result != null))return;
        if (!ErrorManager.check(policy != null))return;

        //try to lock
        try {
            // The semaphore guards enqueuedElements and delayTimer between callers and the timer
            // thread.
            lock.acquire();
        } catch (InterruptedException e) {
            //if not possible re-schedule same enqueue operation
            final Timer aux = new Timer();
            // When interrupted while waiting, the same enqueue is retried on a new Timer thread.
            // schedule(task, 0) runs it once at once, and the task then ends its own Timer.
            aux.schedule(new TimerTask() {
                @Override
                public void run() {
                    aux.cancel();
                    enqueue(operation, result, policy);
                }
            }, 0 );
            return;
        }

        //add element to the list
        enqueuedElements.addLast(new ExecutionQueueInterface.QueueElement(operation,result,policy));

        //if timer not started then start it
        if (delayTimer == null) {
            // Only the first element of a block starts the timer. Later elements just join the
            // list, so the delay counts from the first enqueue. With a delay of 500, enqueues at
            // 0, 300 and 450 ms are all flushed together at about 500 ms.
            startTimer();
        }

        //unlock
        lock.release();
    }

    private void startTimer(){
        //if the timer still exists then stop it
        if (delayTimer != null) {
            cancelTimer();
        }

        //start a timer with required delay
        delayTimer = new Timer();
        // The task runs on the Timer's own thread, delay milliseconds after this call.
        delayTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                //try to lock
                try {
                    // When interrupted, the timer is restarted, so the flush is attempted again
                    // after another full delay.
                    lock.acquire();
                } catch (InterruptedException e) {
                    //if not possible re-schedule by restart timer
                    startTimer();
                    return;
                }

                //flush all elements enqueued till now
                flush();

                //cancel the timer
                cancelTimer();

                //unlock
                lock.release();
            }

        }, delay);
    }

    /**
     * Called from inside the timer task as well. Timer.cancel from a running task lets that task
     * finish.
     */
    private synchronized void cancelTimer(){
        if (delayTimer != null) {
            delayTimer.cancel();
            delayTimer = null;
        }
    }

    /**
     * The caller must hold the semaphore. Elements reach the queue in insertion order, and the
     * list is emptied afterwards.
     */
    private void flush(){
        for(ExecutionQueueInterface.QueueElement enqueuedElement : enqueuedElements) {
            queue.enqueue(enqueuedElement.getOperation(), enqueuedElement.getResult(), enqueuedElement.getPolicy());
        }
        enqueuedElements.clear();
    }

}
