package it.wind.windtalk.Foundations.Execution.Queue;

import android.test.AndroidTestCase;
import android.test.suitebuilder.annotation.SmallTest;

import com.google.common.util.concurrent.SettableFuture;

import it.wind.windtalk.Foundations.Execution.Queue.QueueTypes.ExecutionQueue;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;

import java.util.concurrent.ExecutionException;

import junit.framework.AssertionFailedError;

/**
 * Unit test for the AsyncOperation class in execution queue
 */
public class ExecutionQueueTest extends AndroidTestCase{

    SettableFuture<String> future = null;

    @Override
    protected void setUp() throws Exception {
        super.setUp();
    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }

    @Override
    protected void runTest() throws Throwable {
        super.runTest();

        // The method name lacks the "test" prefix, so JUnit 3 does not discover it. It is run
        // here, after the test that super.runTest runs.
        noRetryOperationFailure();
    }

    @SmallTest
    public void noRetryOperationFailure(){
        //Start an async test
        asyncTestStart();

        //Create the queue
        final ExecutionQueue queue = new ExecutionQueue("Test queue");

        //Enqueue an operation which has no retry
        queue.enqueue(new DirectAsyncOperation() {
            @Override
            public void onExecute() {

            }
        }, new OperationResult() {
            @Override
            protected void onSuccess(Object parameter) {
                if ((queue.getBufferedOperationsCount() == 0) && (queue.getQueuedOperationsCount() == 0)){
                    asyncTestEnd();
                }
                else{
                    asyncTestFail();
                }
            }

            @Override
            protected void onFail(Object parameter) {
                asyncTestFail();
            }
        });

        //Wait for completion
        asyncTestWait();
    }

    private void asyncTestStart(){
        // A fresh future per test; asyncTestWait blocks until asyncTestEnd sets it.
        future = SettableFuture.create();
    }

    private void asyncTestFail(){
        // The failure goes to the waiting test thread through the future, which asyncTestWait
        // turns into fail(); a fail() here would throw on the queue's thread and leave it waiting.
        future.setException(new AssertionFailedError());
    }

    private void asyncTestEnd(){
        future.set("Complete");
    }

    private void asyncTestWait(){
        try {
            // get() has no timeout and blocks until the future is set.
            future.get();
        } catch (InterruptedException|ExecutionException e) {
            fail();
        }
    }


}
