package it.wind.windtalk.Services.Server.Session.XMPP;

import it.wind.windtalk.Foundations.Events.EventsDispatcher;
import it.wind.windtalk.Services.Server.Session.XMPP.Manager.XMPPSessionCommander;
import it.wind.windtalk.Services.Server.Session.XMPP.Manager.XMPPSessionManager;

/**
 * Factory for the XMPP session. Create new XMPP session
 */
public class XMPPSessionFactory {

    /**
     * Creates the XMPP session given the dispatcher owned by the session.
     * @param sessionDispatcher Dispatcher for the session
     * @return XMPP session
     */
    public static XMPPSessionCommander createSession(EventsDispatcher sessionDispatcher) {

        // Each call builds a new manager, so sessions never share state. Callers get only the
        // XMPPSessionCommander view of it.
        return new XMPPSessionManager(sessionDispatcher);
    }
}
