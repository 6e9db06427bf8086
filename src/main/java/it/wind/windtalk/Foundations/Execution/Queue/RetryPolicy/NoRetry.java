/*
 * Retry policy that never asks for a retry. It holds no state, so clone returns the same instance.
 */
package it.wind.windtalk.Foundations.Execution.Queue.RetryPolicy;

import it.wind.windtalk.Foundations.Execution.Queue.ExecutionRetryPolicy;

public class NoRetry implements ExecutionRetryPolicy {

	@Override
	public boolean mustRetry() {
		return false;
	}

	@Override
	public ExecutionRetryPolicy clone() {
		return this;
	}

}
