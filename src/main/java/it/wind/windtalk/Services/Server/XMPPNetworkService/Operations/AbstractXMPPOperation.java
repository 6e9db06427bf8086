/*
 * Base for XMPP operations: execute runs the subclass's onExecute either on a new thread or on the
 * calling thread, as createThread decides, and hands it a wrapper result that marks the execution
 * finished before forwarding to the caller's result. executeSync instead passes the caller's
 * result straight to onExecute. Both paths share the stored result field, which is delivered at
 * most once because success and failure clear it under the object's lock.
 */
package it.wind.windtalk.Services.Server.XMPPNetworkService.Operations;

import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Process.Async.AsyncOperation;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Services.Server.ServerException;
import it.wind.windtalk.Services.Server.Session.XMPP.Environment.XMPPEnvironment;

import java.util.ArrayList;

public abstract class AbstractXMPPOperation extends AsyncOperation {

    private static ArrayList<AbstractXMPPOperation>operationsQueue;

    private static final boolean CACHE_ENABLED = true;

    private  OperationResult result;

    protected XMPPEnvironment environment;

    static {
        operationsQueue = new ArrayList<AbstractXMPPOperation>();
    }

    public AbstractXMPPOperation(XMPPEnvironment environment) {

        if (ErrorManager.check(environment != null)) {

            this.environment = environment;
        }
    }

    /**
     * executeStarted runs before any thread is started, so the operation counts as started even
     * before onExecute begins.
     */
    public void execute(OperationResult result) {
        executeStarted();
        this.result=result;

        if (createThread()) {
            Thread t = new Thread(new Runnable() {

                @Override
                public void run() {
                    executeFunction();
                }
            });
            t.start();
        }
        else {
            executeFunction();
        }
    }

    private void executeFunction() {

        try {
            // The subclass receives this wrapper, not the caller's result; its onSuccess and
            // onFail first call executeFinished and then forward to success or failure.
            onExecute(new OperationResult() {

                @Override
                public void onSuccess(Object data) {
                    executeFinished();
                    success(data);
                }

                @Override
                public void onFail(Object data) {
                    executeFinished();
                    failure(data);
                }
            });
        }
        catch (Exception e) {
            // An exception thrown by onExecute fails the stored result, with the exception itself
            // as the data.
            Logger.printStackTrace(e);
            failure(e);
        }
    }

    public void executeSync(OperationResult result) {
        this.result = result;
        try {
            onExecute(result);
        } catch (Exception e) {
            ErrorManager.exception(e);

            failure(null);
        }
    }

    protected abstract void onExecute(OperationResult result) throws ServerException;

    protected XMPPEnvironment getEnvironment() {
        return (environment);
    }

    /**
     * Whichever of success or failure runs first delivers to result and sets it to null, so a
     * later call for the same execution does nothing.
     */
    private synchronized void success(Object data) {

        if (result != null) {
            result.succeded(data);
            result = null;
        }
    }

    private synchronized void failure(Object data) {

        if (result != null) {
            result.failed(data);
            result = null;
        }
    }
}
