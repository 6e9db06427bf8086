package it.wind.windtalk.Foundations.Events;

/**
 * Interface that a class must implement to receive events from an EventsDispatcher
 */
public interface EventsDispatcherListener {
    /**
     * Runs on the thread that called fireEvent; parameter is passed through unchecked and may be
     * null.
     */
    void onEvent(String eventIdentifier, Object parameter);
}
