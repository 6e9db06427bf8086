package it.wind.windtalk.Foundations.Execution.Queue;

/**
 * Interface for all commands that can be issued to a queue
 */
public interface ExecutionQueueCommander {
    /**
     * Implemented by every queue and by ExecutionManager, which forwards most commands to its
     * queues.
     */
    void resume();
    void pause(boolean interruptLastOperation);
    void stop();
    void clear();
    void rewind();
    boolean isPaused();
}
