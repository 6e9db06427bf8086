/*
 * Passes straight through: on entry it hands over to Connecting, and when stopped it hands over to
 * Stopping.
 */
package it.wind.windtalk.Services.Server.Session.XMPP.States;

import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Services.Server.Session.XMPP.Helpers.SystemEventsCollector;
import it.wind.windtalk.Utilities.Utils;

public class Started extends XMPPSessionState
{
    public Started(XMPPStateParameters parameters) {
        super(parameters);
        Utils.logMethod("SESSION");
    }

    @Override
    public synchronized void enter()
    {
        super.enter();

        Utils.logMethod("SESSION");

        // evaluateSystemState is empty here, so super.enter() never transits first and this call
        // reaches the manager.
        transit(getParameters().getManager().getFactory().createConnecting());
    }

    @Override
    public synchronized void exit()
    {
        super.exit();

        Utils.logMethod("SESSION");
    }

    @Override
    public void stop()
    {
        super.stop();

        Utils.logMethod("SESSION");

        transit(getParameters().getManager().getFactory().createStopping());
    }

    @Override
    protected synchronized void evaluateSystemState(SystemEventsCollector collector) {

        // System events are only logged, since the state lasts only until the transit in enter().
        Logger.d("SESSION");


    }
}
