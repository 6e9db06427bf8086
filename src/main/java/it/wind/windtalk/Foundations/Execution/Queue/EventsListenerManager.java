package it.wind.windtalk.Foundations.Execution.Queue;

import it.wind.windtalk.Foundations.Errors.ErrorManager;

import java.util.HashSet;
import java.util.Set;

/**
 * Manager for propagating the ExecutionQueue events
 */
public class EventsListenerManager {

    //Set of registered event listeners
    private Set<ExecutionQueueInterface.ExecutionQueueEventListener> listeners = new HashSet<>();

    /**
     * Add a new event listener to the queue
     * @param listener        listener to add to queue
     */
    public void addEventListener(ExecutionQueueInterface.ExecutionQueueEventListener listener)
    {
        // Rejects null. The set means a listener added twice is notified only once per event.
        if (!ErrorManager.check(listener != null)) return;
        listeners.add(listener);
    }

    /**
     * Remove an event listener from the queue
     * @param listener        listener to remove from queue
     */
    public void removeEventListener(ExecutionQueueInterface.ExecutionQueueEventListener listener)
    {
        //check if the listener exists
        if (!ErrorManager.check(listener != null)) return;

        //remove the listener
        listeners.remove(listener);
    }

    /**
     * Notify the system that the queue has been started
     * @param queue        queue that execute
     */
    public void fireOnQueueStarted(ExecutionQueueInterface queue){
        // Iterating a snapshot lets listeners add or remove themselves during the callback;
        // changes apply to the next notification. An exception from one listener stops the rest
        // from being notified.
        for(ExecutionQueueInterface.ExecutionQueueEventListener listener: new HashSet<>(listeners)){
            listener.onQueueStarted(queue);
        }
    }

    /**
     * Notify the system that the queue has been stopped
     * @param queue        queue
     */
    public void fireOnQueueStopped(ExecutionQueueInterface queue){
        // Same snapshot iteration as fireOnQueueStarted.
        for(ExecutionQueueInterface.ExecutionQueueEventListener listener: new HashSet<>(listeners)){
            listener.onQueueStopped(queue);
        }
    }

    /**
     * Notify the system that the queue has been paused
     * @param queue        queue
     */
    public void fireOnQueuePaused(ExecutionQueueInterface queue){
        for(ExecutionQueueInterface.ExecutionQueueEventListener listener: new HashSet<>(listeners)){
            listener.onQueuePaused(queue);
        }
    }

    /**
     * Notify the system that a new operation is executing
     * @param queue           queue start the operation
     * @param element         element with all information about the operation to execute
     */
    public void fireOnOperationExecuting(ExecutionQueueInterface queue, ExecutionQueueInterface.QueueElement element)
    {
        // Same snapshot iteration. The element carries the operation, its result and its retry
        // policy.
        for(ExecutionQueueInterface.ExecutionQueueEventListener listener: new HashSet<>(listeners)){
            listener.onOperationExecuting(queue, element);
        }
    }

    /**
     * Notify the system that an operation has been executed
     * @param queue           queue start the operation
     * @param element         element with all information about the executed operation
     * @param success         true if the operation has completed with success
     */
    public void fireOnOperationExecuted(ExecutionQueueInterface queue, ExecutionQueueInterface.QueueElement element, boolean success)
    {
        // success is passed through unchanged to every listener.
        for(ExecutionQueueInterface.ExecutionQueueEventListener listener: new HashSet<>(listeners)){
            listener.onOperationExecuted(queue, element, success);
        }
    }

    /**
     * Notify the system that the queue is empty
     * @param queue        queue that is empty
     */
    public void fireOnQueueEmpty(ExecutionQueueInterface queue)
    {
        for(ExecutionQueueInterface.ExecutionQueueEventListener listener: new HashSet<>(listeners)){
            listener.onQueueEmpty(queue);
        }
    }
}
