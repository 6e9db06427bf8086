package it.wind.windtalk.Foundations.Execution.Queue;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * Feeder for the ExecutionQueue
 */
public class ExecutionQueueFeeder {

    //List of element to accumulate
    private List<ExecutionQueueInterface.QueueElement> accumulator = new LinkedList<>();

    //Buffer of data added to the feeder
    private List<ExecutionQueueInterface.QueueElement> buffer = new LinkedList<>();

    //Current active buffer used to write
    private List<ExecutionQueueInterface.QueueElement> activeBuffer = buffer;

    //Listener to send events
    private EventsListener listener = null;

    //Recevier endpoint
    private Collection output = null;

    /**
     * output receives at most one element per feed call.
     */
    public ExecutionQueueFeeder(Collection output)
    {
        this.output = output;
    }

    public void setEventsListener(EventsListener listener)
    {
        this.listener = listener;
    }

    public synchronized void add(ExecutionQueueInterface.QueueElement element)
    {
        // Writes go to buffer, or to accumulator after accumulate() until rid() switches back.
        activeBuffer.add(element);
    }

    public synchronized void remove(ExecutionQueueInterface.QueueElement element){
        activeBuffer.remove(element);
    }

    public synchronized void invalidate(Class classToInvalidate)
    {
        //Iterate on all elements of the buffer and invalidate the class
        for(ExecutionQueueInterface.QueueElement e : activeBuffer)
        {
            if (e.getClass().equals(classToInvalidate)){
                e.invalidate();
            }
        }
    }

    public synchronized void clear(){
        activeBuffer.clear();
        accumulator.clear();
    }

    public synchronized boolean isEmpty(){
        return activeBuffer.isEmpty();
    }

    public synchronized int size() { return accumulator.size() + buffer.size(); }

    /**
     * From now on, add, remove, invalidate and isEmpty act on the accumulator; elements already
     * buffered stay in buffer.
     */
    public synchronized void accumulate()
    {
        activeBuffer=accumulator;
    }

    /**
     * Accumulated elements go to the end of buffer, after those already waiting, and writes go
     * back to buffer.
     */
    public synchronized void rid()
    {
        //flush buffer and restart from accumulation
        flushAccumulator();

        //set active buffer as circulation buffer
        activeBuffer = buffer;
    }

    /**
     * feed also moves accumulated elements into buffer first but leaves activeBuffer unchanged.
     * Example: buffer [a, b] and accumulator [c] send a to output and leave buffer [b, c].
     */
    public synchronized void feed(){

        //flush buffer and restart from accumulation
        flushAccumulator();

        //send the first buffered element to the output if not empty
        if (!buffer.isEmpty()){
            output.add(buffer.get(0));
            buffer.remove(0);
        }
        else {
            // Fires only when nothing is buffered even after the flush; no element is sent in that
            // case.
            if (listener != null) listener.onBufferEmpty();
        }
    }

    public synchronized long getBufferedCount()
    {
        return buffer.size();
    }

    public synchronized long getAccumulatorCount(){
        return accumulator.size();
    }

    /**
     * Called only from synchronized methods, so the caller already holds the monitor.
     */
    private void flushAccumulator()
    {
        //checks if the accumulator is not empty
        if (accumulator.size() == 0)
            return;

        //copy all data to buffer
        buffer.addAll(accumulator);

        //clear the accumulator
        accumulator.clear();
    }

    public interface EventsListener{
        void onBufferEmpty();
    }
}
