package it.wind.windtalk.Services.Server.Events;

import it.wind.windtalk.Foundations.Process.Async.AsyncOperation;

/**
 * Connection lifecycle: create, authenticate, disconnect. Each call returns an AsyncOperation that
 * the caller runs.
 */
public interface ConnectionServerService {

    /**
     * Create creation connection operation
     *
     * @return reference to new connection operation
     */
    AsyncOperation createConnectionOperation();

    /**
     * Create authentication operation
     *
     * @return  reference to new authentication operation
     */
    AsyncOperation createAuthenticationOperation(String msisdn, String serverType);

    /**
     * Create disconnection operation
     *
     * @return
     */
    AsyncOperation createDisconnectionOperation();
}
