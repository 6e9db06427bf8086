package it.wind.windtalk.Services.Server.XMPPNetworkService.ObservingServices;

import it.wind.windtalk.Foundations.Execution.Queue.ExecutionQueueInterface;
import it.wind.windtalk.Foundations.Execution.Queue.QueueTypes.PoolExecutionQueue;
import it.wind.windtalk.Services.Server.Events.ObservingServiceListener;
import it.wind.windtalk.Services.Server.Session.XMPP.Environment.XMPPEnvironment;

/**
 * Class that extends AbstractServiceListener in order to perform specific operation about services that use pool threads
 * */

public abstract class SynchronizedServiceListener extends AbstractServiceListener {

    /*
    Default size of the thread pool used by services
     */
    protected static final int DEFAULT_POOL_SIZE = 10;

    /*
    Default priority of thread pool used by services
     */
    protected static final int DEFAULT_POOL_PRIORITY = 4;

    /*
    Thread pool queue
     */
    private PoolExecutionQueue queue = null;

    /*
    Initializes thread pool
     */
    public SynchronizedServiceListener(XMPPEnvironment environment, int queueSize, int priority) {
        super(environment);

        // Sizes below 1 are raised to 1 before the queue is built, so a size of 0 or -5 still
        // gives a pool of size 1.
        if (queueSize < 1) {
            queueSize = 1;
        }

        // The queue is named after the concrete subclass, so each listener type gets its own queue
        // name.
        queue = new PoolExecutionQueue(getClass().getName(), queueSize, priority);
    }

    /*
    Returns services thread pool queue
     */
    protected ExecutionQueueInterface getQueue() {
        return (queue);
    }

    /*
    Notifies every registered listener of the specified event
     */
    protected synchronized void fireEvent(String identifier, Object object) {

        // The method is synchronized on this listener, so concurrent calls deliver one whole event
        // to all listeners before the next starts; listeners run on the calling thread.
        for (ObservingServiceListener l : getListeners()) {
            l.onEvent(identifier, object);
        }
    }

}
