package it.wind.windtalk.Foundations.Process.Async;

/**
 * Filler operation that succeeds immediately, used where an asynchronous operation
 * is required but none has been provided, to avoid null-checks.
 */
public class NullAsyncOperation extends AsyncOperation {

	@Override
	public void execute(OperationResult or) {
		// Calls onSuccess directly with null output. A null callback is ignored rather than
		// rejected.
		if (or != null) {
			or.onSuccess(null);
		}
	}

	@Override
	public void executeSync(OperationResult or) {
		if (or != null) {
			or.onSuccess(null);
		}
	}

	@Override
	public void stop() {

	}

	@Override
	public void reset() {

	}

}
