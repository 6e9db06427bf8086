package it.wind.windtalk.Foundations.Execution.Queue;

import it.wind.windtalk.Foundations.Process.Async.AsyncOperation;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;

/**
 * Interface that is implemented by all queues in the system
 */
public interface ExecutionQueueInterface extends ExecutionQueueCommander{

    //Classe che descrive l'elemento da inserire nella coda
    class QueueElement{
        //Informazioni sull'elemento
        private AsyncOperation operation;
        private OperationResult result;
        private ExecutionRetryPolicy policy;
        private Object parameter;
        private boolean invalidated;

        /**
         * parameter stays null and invalidated stays false until set.
         */
        public QueueElement(AsyncOperation op, OperationResult rr, ExecutionRetryPolicy pp)
        {
            operation = op;
            result = rr;
            policy = pp;
        }

        public AsyncOperation getOperation() {
            return operation;
        }

        /**
         * Only operation and parameter can change after construction; result and policy are fixed.
         */
        public void setOperation(AsyncOperation operation) {
            this.operation = operation;
        }

        public OperationResult getResult() {
            return result;
        }

        public ExecutionRetryPolicy getPolicy() {
            return policy;
        }

        public void setParameter(Object parameter){
            this.parameter = parameter;
        }

        public Object getParameter() { return parameter; }

        /**
         * One-way flag: no method clears it again.
         */
        public void invalidate()
        {
            invalidated = true;
        }

        public boolean isInvalidated()
        {
            return invalidated;
        }
    }

    //Listener per le operazioni che avvengono nella coda di esecuzione
    interface ExecutionQueueEventListener{
        //Chiamato quando la coda viene mandata in esecuzione
        void onQueueStarted(ExecutionQueueInterface queue);
        //Chiamato quando la coda viene fermata
        void onQueueStopped(ExecutionQueueInterface queue);
        //Chiamato quando la coda viene sospesa
        void onQueuePaused(ExecutionQueueInterface queue);
        //Chiamato quando una operazione di coda viene eseguita
        void onOperationExecuting(ExecutionQueueInterface queue, QueueElement element);
        //Chiamato quando un'operazione è eseguita (con successo o meno)
        void onOperationExecuted(ExecutionQueueInterface queue, QueueElement element, boolean success);
        //Chiamato quando la coda risulta vuota, quindi non ci sono operazioni da eseguire
        void onQueueEmpty(ExecutionQueueInterface queue);
    }

    //Metodi generali
    void setDelay(long delay);
    ExecutionManager getManager();
    /**
     * ExecutionManager.addQueue passes itself here after registering the queue.
     */
    void setManager(ExecutionManager manager);
    void setPriority(int priority);
    String getIdentifier();

    //Metodi per la gestione della coda
    boolean isStopped();
    boolean isEmpty();
    boolean isStarted();
    QueueElement dequeue();
    void invalidateClassOf(Class cls);
    int size();
    void remove(QueueElement el);
    void enqueue(AsyncOperation operation);
    void enqueue(AsyncOperation operation, OperationResult result);
    /**
     * The three-argument form is the one Enqueuer uses when it flushes a block.
     */
    void enqueue(AsyncOperation operation, OperationResult result, ExecutionRetryPolicy policy);

    //Gestione degli eventi della coda
    void addEventListener(ExecutionQueueEventListener listener);
    void removeEventListener(ExecutionQueueEventListener listener);
}
