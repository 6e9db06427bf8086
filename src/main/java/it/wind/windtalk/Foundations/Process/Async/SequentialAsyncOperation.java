/*
 * Chains its operations through callbacks. Each child's success callback stores that child's
 * output and starts the next child, so children run one at a time in list order. The counter, the
 * current child and the output are shared fields, and every start reuses them. A stop flag guarded
 * by lock ends the chain early as a success. The caller's result gets the final outcome once and
 * is then cleared.
 */
package it.wind.windtalk.Foundations.Process.Async;

import it.wind.windtalk.Utilities.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * This class allows multiple basic async operations to be executed sequentially. The output of
 * the last execution is passed to the result. Please note this type of
 * operation stops the execution as soon as an error happens during execution.
 */
public class SequentialAsyncOperation extends AsyncOperation {
	private List<AsyncOperation> operations = null;
	private OperationResult result = null;
	private boolean exclusiveExecution = true;
	/**
	 * This is separate from the base class flag, and executeStarted and executeFinished do not
	 * touch it. execute reads only this field to refuse overlapping runs.
	 */
	private boolean isExecuting = false;
	private boolean stopped = false;
	/**
	 * Index of the next child to run; each start resets it to 0.
	 */
	private int operationCounter = 0;
	/**
	 * Output of the last child that succeeded, handed to the result on success; with an empty
	 * list, whatever this field already holds is delivered.
	 */
	private Object outputParameters = null;
	private AsyncOperation executingOperation = null;
	private Object lock = new Object();

	public SequentialAsyncOperation(List<AsyncOperation> ops, boolean exclusive) {
		if (ops != null) {
			operations = ops;
			exclusiveExecution = exclusive;
		}
	}

	public SequentialAsyncOperation(AsyncOperation[] ops, boolean exclusive) {
		ArrayList<AsyncOperation> list = new ArrayList<AsyncOperation>();
		for (AsyncOperation op : ops) {
			list.add(op);
		}
		operations = list;
		exclusiveExecution = exclusive;
	}

	public SequentialAsyncOperation(AsyncOperation[] ops) {
		this(ops, true);
	}

	public SequentialAsyncOperation(List<AsyncOperation> ops) {
		this(ops, true);
	}

	@Override
	public void execute(OperationResult or) {
		Utils.logMethod("SESSION");
		// In exclusive mode, an execute during an active run fails its own result at once with
		// null and leaves the running chain alone. Otherwise, a new run resets the shared counter
		// and replaces the stored result.
		if (exclusiveExecution) {
			Utils.logMethod("SESSION");
			if (!isExecuting) {
				Utils.logMethod("SESSION");
				startExecution(or);
			} else {
				Utils.logMethod("SESSION");
				if (or != null) {
					or.onFail(null);
				}
			}
		} else {
			Utils.logMethod("SESSION");
			startExecution(or);
		}
	}

	@Override
	public void executeSync(OperationResult or) {
		// There is no separate synchronous path: it runs exactly as execute, so whether it blocks
		// depends on the children.
		execute(or);
	}

	@Override
	public void stop() {
		// Stops the current child and sets the flag, so the next step of the chain reports success
		// instead of starting another child.
		synchronized (lock) {
			if (executingOperation != null) {
				executingOperation.stop();
			}
			stopped = true;
		}
	}

	@Override
	public void reset() {

	}

	private void startExecution(OperationResult res) {
		isExecuting = true;
		result = res;
		operationCounter = 0;

		Utils.logMethod("SESSION");
		executeSingleOperation();
	}

	private void executeSingleOperation() {
		Utils.logMethod("SESSION");

		synchronized (lock) {
			// A stopped chain finishes as a success, carrying the output gathered so far.
			if (stopped) {
				Utils.logMethod("SESSION");
				this.success();
				return;
			}
		}
		// Past the last child, for example counter 3 with 3 children, the chain completes and
		// delivers the last child's output.
		if (operations.size() == 0 || operationCounter >= operations.size()) {
			Utils.logMethod("SESSION");
			this.success();
			return;
		}

		Utils.logMethod("SESSION");
		final AsyncOperation operation = operations.get(operationCounter++);
		synchronized (lock) {
			executingOperation = operation;
		}
		// Each child inherits this operation's thread choice.
		operation.setCreateThread(this.createThread());
		try {
			// The callback recurses into the next step, so a child that completes within execute
			// drives the following children on the same call stack.
			operation.execute(new OperationResult() {

				@Override
				public void onSuccess(Object obj) {
					Utils.logMethod("SESSION");
					outputParameters = obj;
					executeSingleOperation();

				}

				@Override
				public void onFail(Object exception) {
					Utils.logMethod("SESSION");
					failure(exception);
				}
			});
		} catch (Exception ex) {
			// An exception thrown while starting a child ends the chain as a failure carrying that
			// exception.
			Utils.logMethod("SESSION");
			failure(ex);
		}
	}

	private void failure(Object exception) {
		Utils.logMethod("SESSION");
		isExecuting = false;
		Utils.logMethod("SESSION");
		if (result != null) {
			Utils.logMethod("SESSION");
			result.onFail(exception);
			// Clearing the result means a later completion of this run delivers nothing more.
			result = null;
		}

	}

	private void success() {
		isExecuting = false;
		Utils.logMethod("SESSION");
		synchronized (this) {
			Utils.logMethod("SESSION");
			if (result != null) {
				Utils.logMethod("SESSION");
				result.onSuccess(outputParameters);
				// Cleared after delivery, so a repeated success call reports nothing.
				result = null;
			}
		}
	}
}
