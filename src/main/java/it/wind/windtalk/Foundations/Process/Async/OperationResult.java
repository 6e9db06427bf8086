/*
 * Callback for one outcome: succeded and failed deliver at most one report between them, because
 * the first call clears valid and later calls are ignored.
 */
package it.wind.windtalk.Foundations.Process.Async;

public abstract class OperationResult {
	private boolean valid = true;

	public void succeded(Object params) {
		if (valid) {
			onSuccess(params);
			valid = false;
		}
	}

	public void failed(Object exception) {
		if (valid) {
			onFail(exception);
			valid = false;
		}
	}

	protected abstract void onFail(Object exception);

	protected abstract void onSuccess(Object params);
}
