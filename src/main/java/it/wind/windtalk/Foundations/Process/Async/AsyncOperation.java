/*
 * Base for operations that report their outcome through an OperationResult and offer separate
 * execute and executeSync entry points; subclasses also supply stop and reset.
 */
package it.wind.windtalk.Foundations.Process.Async;

public abstract class AsyncOperation {
	/**
	 * These fields only record state. Subclasses read them; for example, SequentialAsyncOperation
	 * passes its createThread value on to each child.
	 */
	private boolean isExecuting = false;
	private boolean createThread=true;
	private StackTraceElement[] creationStackTrace=null;
	
	public StackTraceElement[] getCreationStackTrace(){
		return creationStackTrace;
	}

	public boolean isExecuting() {
		return isExecuting;
	}

	public void executeStarted() {
		isExecuting = true;
	}

	public void executeFinished() {
		isExecuting = false;
	}

	public void setCreateThread(boolean b){
		createThread=b;
	}
	
	public boolean createThread(){
		return createThread;
	}
	
	abstract public void execute(OperationResult or);
	
	abstract public void executeSync(OperationResult or);
	
	abstract public void reset();
	
	abstract public void stop();
}
