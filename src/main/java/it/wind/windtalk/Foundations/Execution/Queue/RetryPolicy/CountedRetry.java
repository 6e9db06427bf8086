/*
 * Retry policy that allows a fixed number of retries by counting calls to mustRetry. clone gives a
 * fresh policy with the same limit and a zero counter.
 */
package it.wind.windtalk.Foundations.Execution.Queue.RetryPolicy;

import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Execution.Queue.ExecutionRetryPolicy;

public class CountedRetry implements ExecutionRetryPolicy {
	private int counter = 0;
	private int count = 0;
	public CountedRetry(int c) {
		if (ErrorManager.check(c > 0)) {
			count = c;
		}
	}

	@Override
	public boolean mustRetry() {
		// Compares before incrementing, so with a count of 2 the calls return true, true, then
		// false from then on.
		return (counter++ < count);
	}

	@Override
	public ExecutionRetryPolicy clone() {
		return new CountedRetry(count);
	}

}
