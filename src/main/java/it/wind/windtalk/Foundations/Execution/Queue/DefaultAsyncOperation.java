package it.wind.windtalk.Foundations.Execution.Queue;

import it.wind.windtalk.Foundations.Process.Async.AsyncOperation;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;

/**
 * Base asynchronous operation with empty default implementations of executeSync, stop and reset.
 */
public abstract class DefaultAsyncOperation extends AsyncOperation {

    //Esegue un'operazione senza componenti asincrone, l'oggetto di tipo result non viene modificato
    @Override
    public void executeSync(OperationResult result) {

    }

    /**
     * stop, reset and executeSync do nothing unless a subclass overrides them; executeSync never
     * touches result.
     */
    @Override
    public void stop() {

    }

    @Override
    public void reset() {

    }
}
