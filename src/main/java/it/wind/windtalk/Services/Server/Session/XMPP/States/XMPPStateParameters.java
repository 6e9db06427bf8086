/*
 * Holds the manager delegate that every state reaches through getParameters() to fire events, read
 * settings and request transitions through the factory.
 */
package it.wind.windtalk.Services.Server.Session.XMPP.States;

import it.wind.windtalk.Services.Server.Session.XMPP.Manager.XMPPSessionManager;

public class XMPPStateParameters
{
    private XMPPSessionManager.XMPPSessionManagerDelegate manager;

    public XMPPStateParameters(XMPPSessionManager.XMPPSessionManagerDelegate manager) {
        this.manager = manager;
    }

    public XMPPSessionManager.XMPPSessionManagerDelegate getManager() {
        return manager;
    }
}
