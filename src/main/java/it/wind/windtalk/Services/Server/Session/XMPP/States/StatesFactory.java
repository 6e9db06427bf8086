/*
 * Builds session states on demand, and each call returns a new instance that shares the same
 * parameters. A new instance is needed because a state's validity flag is one-shot: once the state
 * has transited or exited, it ignores further events and transits, so a state object cannot be
 * entered again.
 */
package it.wind.windtalk.Services.Server.Session.XMPP.States;

import it.wind.windtalk.Foundations.Errors.ErrorManager;

public class StatesFactory
{
    private XMPPStateParameters parameters = null;

    /**
     * Each field keeps only the instance of its kind created most recently; every create call
     * replaces it rather than reusing it.
     */
    private XMPPSessionState connected = null;
    private XMPPSessionState connecting = null;
    private XMPPSessionState notStarted = null;
    private XMPPSessionState paused = null;
    private XMPPSessionState pausing = null;
    private XMPPSessionState schedulingReconnection = null;
    private XMPPSessionState started = null;
    private XMPPSessionState stopping = null;


    public StatesFactory(XMPPStateParameters parameters)
    {
        // If the check returns false, the field stays null and every create method then throws
        // IllegalArgumentException from the XMPPSessionState constructor.
        if (ErrorManager.check(parameters != null))
            this.parameters = parameters;
    }

    public XMPPSessionState createConnected()
    {
        connected = new Connected(this.parameters);

        return connected;
    }

    public XMPPSessionState createConnecting()
    {
        connecting = new Connecting(this.parameters);

        return connecting;
    }

    public XMPPSessionState createNotStarted()
    {
        notStarted = new NotStarted(this.parameters);

        return notStarted;
    }

    public XMPPSessionState createPaused()
    {
        paused = new Paused(this.parameters);

        return paused;
    }

    public XMPPSessionState createPausing()
    {
        pausing = new Pausing(this.parameters);

        return pausing;
    }

    public XMPPSessionState createSchedulingReconnection()
    {
        schedulingReconnection = new SchedulingReconnection(this.parameters);

        return schedulingReconnection;
    }

    public XMPPSessionState createStarted()
    {
        started = new Started(this.parameters);

        return started;
    }

    public XMPPSessionState createStopping()
    {
        stopping = new Stopping(this.parameters);

        return stopping;
    }

}
