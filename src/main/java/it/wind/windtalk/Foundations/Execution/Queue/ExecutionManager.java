package it.wind.windtalk.Foundations.Execution.Queue;

import it.wind.windtalk.Foundations.Errors.ErrorManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Class that manage all the queues
 */
public class ExecutionManager implements ExecutionQueueCommander {

    /*  -------------------------------------------  CONSTRUCTOR  ----------------------------------------------------------*/
    /*  --------------------------------------------------------------------------------------------------------------------*/

    public ExecutionManager(){

    }


    /*  ----------------------------------------------  FIELDs  ------------------------------------------------------------*/
    /*  --------------------------------------------------------------------------------------------------------------------*/

    //All queues in the system
    private Map<String, ExecutionQueueInterface> queues = new HashMap<>();

    //Status of queues
    private boolean paused = false;

    /*  ----------------------------------------------  METHODs  -----------------------------------------------------------*/
    /*  --------------------------------------------------------------------------------------------------------------------*/

    /**
     * Add a new queue to the manager
     */
    public void addQueue(String queueIdentifier, ExecutionQueueInterface queue)
    {
        //checks the input parameters
        if (!ErrorManager.check((queueIdentifier != null))) return;
        if (!ErrorManager.check((queue != null))) return;
        // Identifiers are unique. A second queue under an existing identifier is rejected, and the
        // first one is kept.
        if (!ErrorManager.check(!queues.containsKey(queueIdentifier))) return;

        //register the queue
        queues.put(queueIdentifier,queue);

        //register the manager
        queue.setManager(this);
    }

    /**
     * Remove a queue to the manager
     */
    public void removeQueue(String queueIdentifier){
        //checks the input parameters
        if (!ErrorManager.check((queueIdentifier != null))) return;
        // Only the map entry is removed; setManager is not called again, so the queue keeps its
        // manager reference.
        if (!ErrorManager.check(queues.containsKey(queueIdentifier))) return;

        //remove the queue
        queues.remove(queueIdentifier);
    }

    /**
     * Get queue from the manager with the corresponding identifier
     * @param queueIdentifier      identifier of the queue to get
     * @return                     the queue or null if not register with manager
     */
    public ExecutionQueueInterface getQueue(String queueIdentifier)
    {
        //checks the input parameters
        if (!ErrorManager.check((queueIdentifier != null))) return null;
        // An unknown identifier is reported through ErrorManager as well as returning null.
        if (!ErrorManager.check(queues.containsKey(queueIdentifier))) return null;

        //get the queue
        return queues.get(queueIdentifier);
    }

    @Override
    public void resume() {
        // Every registered queue is resumed before the manager's own flag is cleared.
        for(ExecutionQueueCommander queue : queues.values()) {
            queue.resume();
        }

        //Set paused
        paused = false;
    }

    @Override
    public void pause(boolean interruptLastOperation) {
        // Forwards to every queue, then marks the manager as paused.
        for(ExecutionQueueCommander queue : queues.values())
        {
            queue.pause(interruptLastOperation);
        }

        //Set paused
        paused = true;
    }

    @Override
    public void stop() {
        // Forwards stop to every queue, then sets the flag; a later resume clears the flag again.
        for(ExecutionQueueCommander queue : queues.values())
        {
            queue.stop();
        }

        paused = true;
    }

    @Override
    public void clear() {
        // clear and rewind are forwarded to every queue and leave the paused flag as it is.
        for(ExecutionQueueCommander queue : queues.values())
        {
            queue.clear();
        }
    }

    @Override
    public void rewind() {
        for(ExecutionQueueCommander queue : queues.values())
        {
            queue.rewind();
        }
    }

    @Override
    public boolean isPaused() {
        // Reflects the last manager-level call, not the state of each queue; a queue paused
        // directly is not seen here.
        return paused;
    }
}
