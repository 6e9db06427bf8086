package it.wind.windtalk.Services.Server.Session.XMPP.Environment;

/**
 * Interface that define the methods to notify the events on validity of XMPPConnection object
 * or on connection state of XMPPConnection object
 */
public interface ConnectionEventsListener extends RenewableEventsListener<XMPPConnection> {

    /**
     * Events on connection with the server
     * @param connection
     */
    public void connected(org.jivesoftware.smack.XMPPConnection connection);

    /**
     * Events on completed authentication
     * @param connection
     * @param resumed True if the previous session was resumed
     */
    public void authenticated(org.jivesoftware.smack.XMPPConnection connection, boolean resumed);

    /**
     * Connection closed normally
     */
    public void connectionClosed();

    /**
     * Event on connection closed on error
     * @param e Error exception
     */
    public void connectionClosedOnError(Exception e);

    /**
     * Event of successful reconnection
     */
    public void reconnectionSuccessful();

    /**
     * Event on attempting to reconnect after an error of anormal connection closure
     * @param seconds Time wiating in second before connection retry
     */
    public void reconnectingIn(int seconds);

    /**
     * Event of failed reconnection attempt
     * @param e Error exception
     */
        public void reconnectionFailed(Exception e);
}
