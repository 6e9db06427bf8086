package it.wind.windtalk.Foundations.Execution.Queue;

import it.wind.windtalk.Foundations.Process.Async.AsyncOperation;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;

/**
 * Operation that execute directly on method execute and follows it with success call on the corresponding AsyncOperationResult. Any exception is not catched.
 */
public abstract class DirectAsyncOperation extends AsyncOperation{

    @Override
    public final void execute(OperationResult result) {
        // onExecute runs on the caller's thread. If it throws, succeded is never reached and the
        // exception goes to the caller.
        onExecute();
        result.succeded(null);
    }

    @Override
    public void executeSync(OperationResult result) {
        // Same as execute: success is always reported with a null parameter.
        onExecute();
        result.succeded(null);
    }

    @Override
    public void stop() {

    }

    @Override
    public void reset() {

    }

    public abstract void onExecute();

}
