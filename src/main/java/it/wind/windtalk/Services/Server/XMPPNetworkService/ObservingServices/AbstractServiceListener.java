/*
 * Holds a shared XMPP environment and a set of observers, and lets subclasses broadcast named
 * events with one parameter to each registered observer. Observers join and leave through the add
 * and remove methods, while subclasses call fireEvent from their own callbacks, so delivery runs
 * on whichever thread fires.
 */
package it.wind.windtalk.Services.Server.XMPPNetworkService.ObservingServices;

import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Services.Server.Events.ObservingServiceListener;
import it.wind.windtalk.Services.Server.Events.ServerObservingServiceInterface;
import it.wind.windtalk.Services.Server.Session.XMPP.Environment.XMPPEnvironment;

import java.util.HashSet;

public abstract class AbstractServiceListener implements ServerObservingServiceInterface
{
    protected XMPPEnvironment environment = null;
	/**
	 * A HashSet, so registering one listener twice keeps a single entry, which is notified once
	 * per event; call order is unspecified.
	 */
	private HashSet<ObservingServiceListener> listeners = new HashSet<ObservingServiceListener>();

    public AbstractServiceListener(XMPPEnvironment environment)
    {
        super();
        // If the check fails, the field stays null and getEnvironment later returns null.
        if (ErrorManager.check(environment != null))
        {
            this.environment = environment;
        }
    }


    public void addEventListener(ObservingServiceListener listener)
    {
        Logger.d("addEventListener listener["+listener+"]");
        if (ErrorManager.check(listener != null))
        {
            listeners.add(listener);
        }
    }

    public void removeEventListener(ObservingServiceListener listener)
    {
        if (ErrorManager.check(listener != null))
        {
            listeners.remove(listener);
        }
    }


    protected void fireEvent(String event, Object parameter)
    {
        Logger.d("fireEvent MESSAGE_RECEIVED event[" + event + "]parameter[" + parameter + "]listeners["+listeners+"]");
        // A null event name stops delivery before any listener runs; a null parameter is passed
        // through unchanged.
        if (ErrorManager.check(event != null))
        {
            for(ObservingServiceListener listener : listeners)
            {
                listener.onEvent(event, parameter);
            }
        }
    }

    /**
     * Returns the live set, not a copy, so changes made through it alter who fireEvent notifies.
     */
    protected HashSet<ObservingServiceListener> getListeners()
	{
		return listeners;
	}

    protected XMPPEnvironment getEnvironment()
    {
        return environment;
    }
}
