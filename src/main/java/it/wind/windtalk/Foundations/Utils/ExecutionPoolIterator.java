/*
 * Callback an element uses to tell its pool it has finished, which frees its slot.
 */
package it.wind.windtalk.Foundations.Utils;

public interface ExecutionPoolIterator {
	public void done(ExecutionPool.ExecutionPoolElement element);
}
