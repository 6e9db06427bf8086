/*
 * Waits for a delay supplied by the manager and then transits to Connecting. If system events
 * first show that the network is gone, or that the app is in background without follow-me, the
 * pending timer is cancelled and the state goes to Paused instead. The timer field is shared by
 * enter, the timer task, stop and evaluateSystemState, and cancelTimer nulls it so a repeated
 * cancel has no effect.
 */
package it.wind.windtalk.Services.Server.Session.XMPP.States;

import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Services.Server.Session.XMPP.Helpers.SystemEventsCollector;
import it.wind.windtalk.Utilities.Utils;

import java.util.Timer;
import java.util.TimerTask;

public class SchedulingReconnection extends XMPPSessionState
{
    private Timer timer;

    public SchedulingReconnection(XMPPStateParameters parameters) {
        super(parameters);
        Utils.logMethod("SESSION");
    }

    @Override
    public synchronized void enter()
    {
        super.enter();

        // super.enter() has already run evaluateSystemState; if that moved the state to Paused,
        // the timer is still scheduled, but its task finds getIsValid() false and only logs.
        if (timer == null)
        {
            Utils.logMethod("SESSION");

            timer = new Timer();

            // The delay comes from the manager's time-delay object and is logged as milliseconds,
            // the unit Timer.schedule takes.
            long delay = (long)getParameters().getManager().getTimeDelay().getDelay();

            Utils.logMethod("SESSION", "Scheduling reconnection in " + delay + " msec");

            timer.schedule(new TimerTask() {
                @Override
                public void run() {

                    Utils.logMethod("SESSION", "Retrying connection");

                    // The task cancels its own Timer first so that the timer's thread ends after
                    // this run; Timer.cancel called from inside a running task lets that task
                    // finish.
                    cancelTimer();

                    if (!getIsValid()) {
                        Utils.logMethod("SESSION", "State was invalidated");
                    }
                    else {

                        Utils.logMethod("SESSION", "Retrying connection");

                        transit(getParameters().getManager().getFactory().createConnecting());

                        timer = null;
                    }

                }
            }, delay);
        }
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

        // The timer is cancelled before handing over so its task cannot start a connection attempt
        // after stop; transit would reject that anyway once this state is invalid.
        cancelTimer();

        transit(getParameters().getManager().getFactory().createStopping());
    }

    @Override
    protected synchronized void evaluateSystemState(SystemEventsCollector collector) {

        Logger.d("SESSION");

        if (getIsValid()) {

            boolean isConnected = collector.getStatusFlag(SystemEventsCollector.SystemStatusFlag.XMPP_CONNECTED);

            boolean background = collector.getStatusFlag(SystemEventsCollector.SystemStatusFlag.APP_IN_BACKGROUND);

            boolean networkAvailable = collector.getStatusFlag(SystemEventsCollector.SystemStatusFlag.NETWORK_AVAILABLE);

            boolean followMeEnabled = collector.getStatusFlag(SystemEventsCollector.SystemStatusFlag.FOLLOW_ME_ENABLED);


            Utils.logMethod("SESSION", "XMPP CONNECTED     : " + isConnected);
            Utils.logMethod("SESSION", "BACKGROUND         : " + background);
            Utils.logMethod("SESSION", "NETWORK AVAILABLE  : " + networkAvailable);
            Utils.logMethod("SESSION", "FOLLOW ME ENABLED  : " + followMeEnabled);

            // Example: network up, app in background, follow-me off gives true, so the retry is
            // dropped and the state goes to Paused; network up in the foreground keeps waiting.
            // isConnected is logged but not used here.
            if (!networkAvailable || (background && !followMeEnabled))
            {
                cancelTimer();

                transit(getParameters().getManager().getFactory().createPaused());

            }
        }
    }

    private synchronized void cancelTimer()
    {
        Utils.logMethod("SESSION");

        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
    }
}
