/*
 * Shuts the XMPP session down in a chain of asynchronous steps. It notifies the manager, fires
 * XMPP_SENDING_BUSY and sends a busy notice, waits for the "sendMessagesUpdate" queue to drain,
 * fires XMPP_SENDING_UNAVAILABLE and sends an unavailable presence, then fires XMPP_DISCONNECTION
 * and invalidates the connection. After that it pauses and clears the chat queues, reports the
 * stop and transits to NotStarted. Each step goes on after both success and failure, except
 * connection invalidation, where only success continues. Every callback re-checks getIsValid(), so
 * nothing more runs once the state has transited.
 */
package it.wind.windtalk.Services.Server.Session.XMPP.States;

import it.wind.windtalk.Foundations.Execution.Queue.ExecutionQueueInterface;
import it.wind.windtalk.Foundations.Process.Async.AsyncOperation;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Services.Device.QueueCenter;
import it.wind.windtalk.Services.Server.ServerOperationsFactory;
import it.wind.windtalk.Services.Server.Session.XMPP.Helpers.GroupsSessionHelper;
import it.wind.windtalk.Services.Server.Session.XMPP.Helpers.SystemEventsCollector;
import it.wind.windtalk.Utilities.Utils;

import org.jivesoftware.smack.packet.Presence;

import java.util.concurrent.atomic.AtomicBoolean;

public class Stopping extends XMPPSessionState
{
    public Stopping(XMPPStateParameters parameters) {
        super(parameters);
        Utils.logMethod("SESSION");
    }

    @Override
    public synchronized void enter()
    {
        super.enter();

        Utils.logMethod("SESSION");

        // The same fireOnPausing notification as in Pausing is sent, so listeners see it in both
        // states.
        getParameters().getManager().fireOnPausing();

        sendBusy();
    }

    @Override
    public synchronized void exit()
    {
        super.exit();

        Utils.logMethod("SESSION");
    }

    private void sendBusy()
    {
        Utils.logMethod("SESSION");

        if (getIsValid())
        {
            getParameters().getManager().getDispatcher().fireEvent("XMPP_SENDING_BUSY", null);

            // Both outcomes go on to waitQueueEmpty, so a failed busy notice does not hold up
            // shutdown.
            AsyncOperation operation = ServerOperationsFactory.getChatServerService().sendBusy();
            operation.setCreateThread(false);
            operation.execute(new OperationResult()
            {
                @Override
                public void onSuccess(Object object)
                {
                    Utils.logMethod("SESSION");

                    if (getIsValid()) {

                        waitQueueEmpty();
                    }
                }

                @Override
                public void onFail(Object object)
                {
                    Utils.logMethod("SESSION");

                    if (getIsValid()) {

                        waitQueueEmpty();
                    }
                }
            });
        }
    }

    private void waitQueueEmpty()
    {
        Utils.logMethod("SESSION");

        if (getIsValid()) {

            // The listener is registered before the emptiness check, so a drain in between is not
            // missed. An already empty queue fires no onQueueEmpty, so this case calls it directly.
            ExecutionQueueInterface.ExecutionQueueEventListener listener =
                    new ExecutionQueueInterface.ExecutionQueueEventListener() {
                    // Flag held per listener: the direct call below and a real queue event can
                    // both arrive, and only the first one gets past it.
                    private final AtomicBoolean handled = new AtomicBoolean(false);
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
                        // The listener removes itself first, also when the state is no longer valid,
                        // and the flag keeps a second call from sending presence and disconnecting twice.
                        QueueCenter.getChatManager().getQueue("sendMessagesUpdate").removeEventListener(this);
                        if (getIsValid() && handled.compareAndSet(false, true)) {

                            getParameters().getManager().getDispatcher().fireEvent("XMPP_SENDING_UNAVAILABLE", null);

                            // Both presence outcomes lead to disconnect, in the same way as the
                            // busy step.
                            AsyncOperation operation = ServerOperationsFactory.getChatServerService().sendPresence(Presence.Type.unavailable, getParameters().getManager().getUserStatus());
                            operation.setCreateThread(false);
                            operation.execute(new OperationResult() {
                                @Override
                                public void onSuccess(Object object) {
                                    Utils.logMethod("SESSION");

                                    if (getIsValid()) {

                                        disconnect();
                                    }
                                }

                                @Override
                                public void onFail(Object object) {
                                    Utils.logMethod("SESSION");

                                    if (getIsValid()) {
                                        disconnect();
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onQueueStopped(ExecutionQueueInterface queue) {

                        // A stopped queue will not report empty, so shutdown continues as if it had drained.
                        onQueueEmpty(queue);
                    }
                };
            QueueCenter.getChatManager().getQueue("sendMessagesUpdate").addEventListener(listener);
            if (QueueCenter.getChatManager().getQueue("sendMessagesUpdate").isEmpty())
            {
                listener.onQueueEmpty(QueueCenter.getChatManager().getQueue("sendMessagesUpdate"));
            }
        }
    }

    /**
     * Fires XMPP_DISCONNECTION, then asks the environment's connection to invalidate; teardown
     * continues only if that succeeds.
     */
    private void disconnect()
    {
        Utils.logMethod("SESSION");

        if (getIsValid()) {

            getParameters().getManager().getDispatcher().fireEvent("XMPP_DISCONNECTION", null);
            getParameters().getManager().getEnvironment().getConnection()
                    .invalidate(new OperationResult() {
                protected void onSuccess(Object result) {
                    Utils.logMethod("SESSION");

                    if (getIsValid()) {

                        // Group joins are invalidated and queues cleared before transit, because
                        // clearQueues checks getIsValid(), which turns false as soon as transit
                        // runs.
                        GroupsSessionHelper.getInstance().invalidateJoin();

                        clearQueues();

                        transit(getParameters().getManager().getFactory().createNotStarted());
                    }
                }

                // On failure nothing further runs, so the session remains in Stopping.
                protected void onFail(Object result) {
                }
            });
        }
    }

    private void clearQueues()
    {
        Utils.logMethod("SESSION");

        if (getIsValid() ) {

            // The chat manager is paused before its queues are cleared, and fireOnStopped is
            // reached only on the successful invalidation path.
            QueueCenter.getChatManager().pause(true);
            QueueCenter.getChatManager().clear();

            getParameters().getManager().fireOnStopped();
        }
    }

    @Override
    protected synchronized void evaluateSystemState(SystemEventsCollector collector) {

        // System events are only logged, so network or background changes cannot turn shutdown
        // aside once it has started.
        Utils.logMethod("SESSION");
    }
}
