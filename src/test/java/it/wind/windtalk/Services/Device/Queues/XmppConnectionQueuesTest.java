/*
 * Uses operations that log their name to a shared list and fail a set number of runs, with
 * callbacks that record each outcome and count down a latch. A helper enqueues three operations,
 * checks after a pause that the queue stays paused with nothing run and three waiting, then
 * resumes it and waits for every callback. The serial queue is then paused again to check order
 * and retries; the pool queue is checked only for holding its work until resumed.
 */
package it.wind.windtalk.Services.Device.Queues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import it.wind.windtalk.Foundations.Execution.Queue.DefaultAsyncOperation;
import it.wind.windtalk.Foundations.Execution.Queue.ExecutionQueueInterface;
import it.wind.windtalk.Foundations.Execution.Queue.RetryPolicy.CountedRetry;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The chat queues hold their XMPP operations until the session resumes them once connected, then
 * run them one after the other, retrying a failed one as its policy says.
 */
@RunWith(RobolectricTestRunner.class)
public class XmppConnectionQueuesTest {

    /**
     * Written from the queue's threads, hence synchronized; cleared between the phases of a test.
     */
    private final List<String> ran = Collections.synchronizedList(new ArrayList<String>());

    /** Records its name; fails the first `failures` runs. */
    private DefaultAsyncOperation operation(final String name, final int failures) {
        return new DefaultAsyncOperation() {
            // Kept per instance, so a retried operation sees its own count: with failures 2, runs
            // 0 and 1 fail and run 2 succeeds.
            private int runs = 0;

            @Override
            public void execute(OperationResult result) {
                ran.add(name);
                if (runs++ < failures) {
                    result.failed(name);
                } else {
                    result.succeded(name);
                }
            }
        };
    }

    /**
     * Success and failure each count the latch down once, so a latch of 3 opens when three
     * operations have reported.
     */
    private OperationResult countDown(final CountDownLatch latch, final List<String> outcomes) {
        return new OperationResult() {
            @Override
            public void onSuccess(Object object) {
                outcomes.add("ok " + object);
                latch.countDown();
            }

            @Override
            public void onFail(Object object) {
                outcomes.add("failed " + object);
                latch.countDown();
            }
        };
    }

    private void heldThenRun(ExecutionQueueInterface queue) throws InterruptedException {
        List<String> outcomes = Collections.synchronizedList(new ArrayList<String>());
        CountDownLatch done = new CountDownLatch(3);
        queue.enqueue(operation("a", 0), countDown(done, outcomes));
        queue.enqueue(operation("b", 0), countDown(done, outcomes));
        queue.enqueue(operation("c", 0), countDown(done, outcomes));
        // Gives the queue time to run the operations had it not been holding them, so the empty
        // list proves they were held.
        Thread.sleep(300);
        assertTrue(queue.isPaused());
        assertEquals(Collections.emptyList(), ran);
        assertEquals(3, queue.size());

        queue.resume();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(3, outcomes.size());
        // Only membership is checked here, so the helper fits both queues; order is asserted in
        // the serial test.
        assertTrue(ran.containsAll(Arrays.asList("a", "b", "c")));
    }

    @Test
    public void operationsWaitForTheConnectionThenRunInOrderWithRetries() throws InterruptedException {
        XmppConnectionExecutionQueue queue = new XmppConnectionExecutionQueue("chatServiceQueue");
        heldThenRun(queue);
        assertEquals(Arrays.asList("a", "b", "c"), ran);

        // Offline again: "d" fails twice and is retried at the tail, after "e" and "f".
        queue.pause(false);
        ran.clear();
        List<String> outcomes = Collections.synchronizedList(new ArrayList<String>());
        CountDownLatch done = new CountDownLatch(3);
        // d fails and goes to the tail behind e and f; e succeeds; f fails and goes to the tail; d
        // fails again and returns to the tail; f fails its one retry and reports failure; d
        // succeeds on its third run, within its two retries.
        queue.enqueue(operation("d", 2), countDown(done, outcomes), new CountedRetry(2));
        queue.enqueue(operation("e", 0), countDown(done, outcomes));
        queue.enqueue(operation("f", 5), countDown(done, outcomes), new CountedRetry(1));
        queue.resume();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("d", "e", "f", "d", "f", "d"), ran);
        assertEquals(Arrays.asList("ok e", "failed f", "ok d"), outcomes);
    }

    @Test
    public void poolOperationsWaitForTheConnection() throws InterruptedException {
        heldThenRun(new XmppConnectionPoolExecutionQueue("sendMessagesUpdate", 2));
    }
}
