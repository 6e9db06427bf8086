package it.wind.windtalk.Services.Server.Session;

import it.wind.windtalk.Foundations.Errors.ErrorManager;

/**
 * Abstract definition of a session state
 * @param <TSessionManager>
 */
public abstract class AbstractSessionState<TSessionManager extends AbstractSessionManager> {
    private TSessionManager manager = null;

    /**
     * Constructs and new session state given the manager of state machine that the update
     * @param manager
     */
    public AbstractSessionState(TSessionManager manager) {
        // A null manager is reported as SEVERE through ErrorManager.
        if (!ErrorManager.check(manager != null)){
            ErrorManager.error("", ErrorManager.Severity.SEVERE);
        }
        // The manager is fixed for the life of the state; there is no setter.
        this.manager = manager;
    }

    /**
     * Gets the state machine manager that upate the state of the session
     * @return The manager of state machine owning the state
     */
    public TSessionManager getManager() {
        return manager;
    }

    /**
     * Enter method of the state. This method is called from state machine manager when the state becomes the active state
     */
    public abstract void enter();

    /**
     * Exit method of the state. This method is called from the state machine manager when the state exit from active state
     */
    public abstract void exit();
}
