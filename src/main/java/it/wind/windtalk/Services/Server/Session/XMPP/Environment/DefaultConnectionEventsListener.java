/*
 * Gives an empty body to each callback of ConnectionEventsListener, so a subclass overrides only
 * the events it reacts to and stays valid as a listener.
 */
package it.wind.windtalk.Services.Server.Session.XMPP.Environment;

/**
 * ConnectionEventsListener that does nothing on every event, so that listeners override only the
 * events they need.
 */
public class DefaultConnectionEventsListener implements ConnectionEventsListener {

    @Override
    public void connected(org.jivesoftware.smack.XMPPConnection connection) {
    }

    @Override
    public void authenticated(org.jivesoftware.smack.XMPPConnection connection, boolean resumed) {
    }

    @Override
    public void connectionClosed() {
    }

    @Override
    public void connectionClosedOnError(Exception e) {
    }

    @Override
    public void reconnectionSuccessful() {
    }

    @Override
    public void reconnectingIn(int seconds) {
    }

    @Override
    public void reconnectionFailed(Exception e) {
    }

    /**
     * Unlike the callbacks above, which name Smack's XMPPConnection in full, these two take the
     * unqualified XMPPConnection, which is a different type.
     */
    @Override
    public void onInvalidated(XMPPConnection obj) {
    }

    @Override
    public void onRenewed(XMPPConnection obj) {
    }
}
