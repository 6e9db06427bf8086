package it.wind.windtalk.Services.Server.Session.XMPP.Environment;

/**
 * Interface that define the methods to notify the events on validity
 * @param <T> Type of implementation
 */
public interface RenewableEventsListener<T> {

    /**
     * XMPPConnection fires onInvalidated after it has dropped its connection, and onRenewed after
     * it holds a new one.
     */
    public void onInvalidated(T obj);
    public void onRenewed(T obj);
}
