/*
 * Base of every session state: it ties a state to the global SystemEventsCollector while the state
 * is entered, and it guards the state with a one-shot validity flag. enter() subscribes, aligns
 * the collector's status and evaluates it at once; each later system event reaches
 * evaluateSystemState only while the state is valid. transit() and exit() both clear the flag,
 * after which events, callbacks that check getIsValid() and further transits are ignored.
 */
package it.wind.windtalk.Services.Server.Session.XMPP.States;

import it.wind.windtalk.Services.Server.Session.XMPP.Helpers.SystemEventsCollector;
import it.wind.windtalk.Services.Server.Session.XMPP.Manager.XMPPSessionOperations;
import it.wind.windtalk.Utilities.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class XMPPSessionState implements XMPPSessionOperations
{
    static Map<Object, StackTraceElement[]> traceMapping = new HashMap<>();
    
    private XMPPStateParameters parameters = null;

    private SystemEventsCollector.SystemEventsCollectorListener systemEventsListener = new SystemEventsCollector.SystemEventsCollectorListener()
    {
        @Override
        public void onSystemEvent(SystemEventsCollector collector) {

            // Events that arrive after invalidation are dropped, even if the listener has not yet
            // been removed from the collector.
            if (isValid.get()) {

                Utils.logMethod("XMPPSessionState");

                evaluateSystemState(collector);
            }
        }
    };

    AtomicBoolean isValid = new AtomicBoolean(true);

    public XMPPSessionState(XMPPStateParameters parameters)
    {
        // Null is rejected here, so every state instance has parameters.
        if (parameters == null)
            throw new IllegalArgumentException();

        this.parameters = parameters;
    }

    protected XMPPStateParameters getParameters()
    {
        return this.parameters;
    }

    public void enter()
    {
        if (isValid.get()) {

            SystemEventsCollector collector = SystemEventsCollector.getInstance();

            collector.addEventsListener(systemEventsListener);

            collector.alignStatus();

            // The state is judged on entry, not only when the next system event arrives.
            evaluateSystemState(SystemEventsCollector.getInstance());
        }
    }

    public void exit()
    {
        // The listener is removed even for an invalid state, since transit may already have
        // cleared the flag before exit is called.
        SystemEventsCollector.getInstance().removeEventsListener(systemEventsListener);

        if (isValid.get()) {

            isValid.set(false);
        }
    }

    public void start()
    {
        if (!isValid.get()) {
        }
    }

    public void stop()
    {
        if (!isValid.get()) {
        }
    }

    public XMPPSessionOperations.XMPPStatus getStatus()
    {
        return null;
    }

    protected void transit(XMPPSessionState newState) {

        // compareAndSet lets only the first caller hand over; a second transit from a timer, a
        // queue callback or an event on the same instance is ignored. The flag is cleared before
        // the manager is called, so this state rejects work set off during the handover.
        if (isValid.compareAndSet(true, false)) {


            this.getParameters().getManager().transit(newState);
        }
    }

    public boolean getIsValid() { return isValid.get(); }

    protected abstract void evaluateSystemState(SystemEventsCollector collector);
}
