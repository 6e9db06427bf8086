package it.wind.windtalk.Foundations.Execution.Queue;

/**
 * Used to define a retry policy to be used in conjuction with the operation
 */
/**
 * Politiche di retry di un'operazione
 */
public interface ExecutionRetryPolicy {
    boolean mustRetry();
    /**
     * Redeclared so that clone is public on the interface and returns ExecutionRetryPolicy, not
     * Object.
     */
    ExecutionRetryPolicy clone();
}
