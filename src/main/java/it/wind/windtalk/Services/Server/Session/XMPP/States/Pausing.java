/*
 * Moves the XMPP session into a paused condition. On entry it notifies the manager, fires
 * XMPP_SENDING_UNAVAILABLE and sends an unavailable presence, then waits for the
 * "sendMessagesUpdate" queue to drain before transiting to Paused. While it waits, system events
 * can cut the wait short: network loss, or background without follow-me, goes to Paused at once,
 * while follow-me or a connected foreground app goes to SchedulingReconnection. The queue listener
 * is shared by waitQueueEmpty, evaluateSystemState and exit, and each of them detaches it when the
 * state leaves the wait.
 */
package it.wind.windtalk.Services.Server.Session.XMPP.States;

import it.wind.windtalk.Foundations.Execution.Queue.ExecutionQueueInterface;
import it.wind.windtalk.Foundations.Process.Async.AsyncOperation;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Services.Device.QueueCenter;
import it.wind.windtalk.Services.Server.ServerOperationsFactory;
import it.wind.windtalk.Services.Server.Session.XMPP.Helpers.SystemEventsCollector;
import it.wind.windtalk.Utilities.Utils;

import java.util.Timer;

import org.jivesoftware.smack.packet.Presence;

public class Pausing extends XMPPSessionState
{
    private Timer timer = null;
    private Object lock = new Object();
    /**
     * Set only when the queue still held messages when waiting began; evaluateSystemState and exit
     * read it to detach it, so it stays null when the queue was already empty.
     */
    private ExecutionQueueInterface.ExecutionQueueEventListener listener = null;

    public Pausing(XMPPStateParameters parameters) {
        super(parameters);
        Utils.logMethod("SESSION");
    }

    @Override
    public synchronized void enter()
    {
        super.enter();

        Utils.logMethod("SESSION");

        if (timer == null) {

            // super.enter() has already evaluated the system state; if that evaluation transited
            // away, sendBusy and waitQueueEmpty find getIsValid() false and do nothing.
            getParameters().getManager().fireOnPausing();

            sendBusy();
        }
    }

    @Override
    public synchronized void exit()
    {
        super.exit();

        Utils.logMethod("SESSION");

        if (timer != null) {

            timer.cancel();
        }

        // Detaching here keeps a later onQueueEmpty from reaching this exited state, whose
        // validity flag super.exit() has just cleared.
        if (listener!=null)
            QueueCenter.getChatManager().getQueue("sendMessagesUpdate").removeEventListener(listener);

    }

    @Override
    public void stop()
    {
        super.stop();

        Utils.logMethod("SESSION");

        // super.stop() takes no action, so stopping hands over to a new Stopping state; transit
        // ignores the call if this state has already transited.
        transit(getParameters().getManager().getFactory().createStopping());
    }

    @Override
    protected void evaluateSystemState(SystemEventsCollector collector) 
    {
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


            // The outer test reduces to networkAvailable && (isConnected || !background ||
            // followMeEnabled). Example: network up, foreground, not connected, no follow-me makes
            // the outer test true and the inner one false, so the state keeps waiting for the
            // queue. Network up, background, not connected, no follow-me makes the outer test
            // false, so the state goes to Paused.
            if (networkAvailable && (isConnected || !background || !networkAvailable || followMeEnabled))
            {
                if (networkAvailable && followMeEnabled || isConnected && !background && networkAvailable) {
                    transit(getParameters().getManager().getFactory().createSchedulingReconnection());
                }
            }
            else {

                // The listener is dropped before disconnect so a later onQueueEmpty cannot call
                // disconnect again; transit's compareAndSet would also reject a second transition.
                synchronized (lock) {
                    if (listener!=null)
                        QueueCenter.getChatManager().getQueue("sendMessagesUpdate").removeEventListener(listener);
                }
                disconnect();
            }
        }
    }

    /**
     * Guards on validity and delegates to waitQueueEmpty; this state sends an unavailable
     * presence, not a busy one.
     */
    private synchronized void sendBusy()
    {
        if (getIsValid()) {

            Utils.logMethod("SESSION");

            waitQueueEmpty();
        }
    }

    /** Aspetta che la coda dei messaggi sia vuota prima di fermarsi.
     */
    private synchronized void waitQueueEmpty()
    {
        Utils.logMethod("SESSION");

        if (getIsValid())
        {
            // The event goes to the dispatcher before the presence is sent to the server.
            getParameters().getManager().getDispatcher().fireEvent("XMPP_SENDING_UNAVAILABLE", null);

            // The presence carries the user's current status, and both outcomes only log, so the
            // drain wait below goes ahead whatever the presence result.
            AsyncOperation operation = ServerOperationsFactory.getChatServerService().sendPresence(Presence.Type.unavailable, getParameters().getManager().getUserStatus());
            operation.setCreateThread(false);
            operation.execute(new OperationResult() {
                @Override
                public void onSuccess(Object object) {
                    Utils.logMethod("SESSION");
                }

                @Override
                public void onFail(Object object) {
                    Utils.logMethod("SESSION");
                }
            });


            ExecutionQueueInterface queue = QueueCenter.getChatManager().getQueue("sendMessagesUpdate");

            Logger.i("SENT - queue", queue.isEmpty() + " ** " + queue.size());
            // With an empty queue there is nothing to wait for, so the else branch goes straight
            // to Paused.
            if (!queue.isEmpty()){

                listener = new ExecutionQueueInterface.ExecutionQueueEventListener() {
                    @Override
                    public void onQueueStarted(ExecutionQueueInterface queue) {
                        Utils.logMethod("SESSION");
                    }

                    @Override
                    public void onQueuePaused(ExecutionQueueInterface queue) {
                        Utils.logMethod("SESSION");
                    }

                    @Override
                    public void onOperationExecuting(ExecutionQueueInterface queue, ExecutionQueueInterface.QueueElement element) {
                        Utils.logMethod("SESSION");
                    }

                    @Override
                    public void onOperationExecuted(ExecutionQueueInterface queue, ExecutionQueueInterface.QueueElement element, boolean success) {
                        Utils.logMethod("SESSION");
                    }

                    @Override
                    public void onQueueEmpty(ExecutionQueueInterface queue) {

                        Utils.logMethod("SESSION");
                        // Once the state is invalid, this callback does nothing, not even detach
                        // itself; exit or evaluateSystemState must remove it in that case.
                        if (getIsValid()) {
                            Logger.i("SENT - queue", "onQueueEmpty DISCONNECT");
                            queue.removeEventListener(listener);

                            disconnect();
                        }
                    }

                    @Override
                    public void onQueueStopped(ExecutionQueueInterface queue) {

                        // A stopped queue only detaches the listener without disconnecting, so the
                        // state stays in Pausing until a system event or stop() moves it on.
                        queue.removeEventListener(listener);
                    }
                };

                queue.addEventListener(listener);

                // The queue may have drained before the listener was attached.
                if (queue.isEmpty()) {
                    queue.removeEventListener(listener);
                    disconnect();
                }
            }
            else {
                disconnect();
            }
        }
    }

    /**
     * Here disconnecting means only transiting to Paused; this method does not close the
     * connection itself, and transit's compareAndSet lets only the first caller through.
     */
    private void disconnect()
    {
        Utils.logMethod("SESSION");

        if (getIsValid()) {

            transit(getParameters().getManager().getFactory().createPaused());
        }
    }
}
