package it.wind.windtalk.Services.Server.Session;

import it.wind.windtalk.Foundations.Events.EventsDispatcher;

/**
 * State machine representing the manager per session
 * @param <TSessionState>
 */
public abstract class AbstractSessionManager<TSessionState extends AbstractSessionState> {

    private EventsDispatcher dispatcher = null;
    private TSessionState state = null;

    /**
     * Constructs a new session manager (state machine) given the dispatcher for the session
     * @param dispatcher
     */
    public AbstractSessionManager(EventsDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    /**
     * Gets the dispatcher related to the session
     * @return Dispatcher asssociated to the session
     */
    public EventsDispatcher getDispatcher() {
        return dispatcher;
    }

    /**
     * Gets the current state of the state machine
     * @return Current state of the state machine or null if the state machine has not been started
     */
    public TSessionState getState() {
        return this.state;
    }

    /**
     * Start the state machine. Setting activeState to entry state and activates target state
     * @param activeState Start state of the state machine
     */
    public void setState(TSessionState activeState) {
        // Enters the new state without calling exit on the previous one; use transit to leave an
        // active state. A null activeState throws NullPointerException.
        this.state = activeState;
        this.state.enter();
    }

    /**
     * Move from active state to target state end enter the target state. This method close the active state calling exit on that
     * @param targetState Target state of the transition
     */
    public void transit(TSessionState targetState) {
        // No exit call on the first transition, when the machine has not been started yet.
        if (this.state != null)
            this.state.exit();
        setState(targetState);
    }
}
