package it.wind.windtalk.Foundations.Events;

/**
 * Global class to dispatch events between all listeners in the system
 */
public class GlobalEventsDispatcher extends EventsDispatcher{
    /**
     * Hides EventsDispatcher.getInstance; this instance has a listener map separate from that one.
     */
    private static final GlobalEventsDispatcher instance = new GlobalEventsDispatcher();
    public static GlobalEventsDispatcher getInstance(){
        return instance;
    }
}
