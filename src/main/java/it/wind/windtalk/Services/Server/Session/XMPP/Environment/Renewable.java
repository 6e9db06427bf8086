package it.wind.windtalk.Services.Server.Session.XMPP.Environment;

import it.wind.windtalk.Foundations.Process.Async.OperationResult;

/**
 * Interface that define the methods to invalidate and renew the state
 */
public interface Renewable {

    /**
     * Invalidate the state in not renable mode end notify result via the OpreationResult
     * @param result Operation result
     */
    public void invalidate(OperationResult result);

    /**
     * Indicates if the state is invalid
     * @return True if the state is not valid false otherwise
     */
    public boolean isInvalid();

    /**
     * Renew the state
     */
    public void renew();
}
