/*
 * Static-only logging facade with overloads for debug, warning, error, info, long messages and
 * stack traces, each taking some mix of a prefix or tag, a message and an exception. A private
 * constructor prevents instances.
 */
package it.wind.windtalk.Foundations.Utils;

import it.wind.windtalk.Foundations.Execution.Queue.QueueTypes.ExecutionQueue;

/**
 * A configurable "easier Android logging" class
 */
public final class Logger {

	private static final String TAG = "WIND_TALK";
	/**
	 * A compile-time constant, so code guarded by it can be dropped by the compiler while it is
	 * false.
	 */
	public static final boolean DEBUG_ENABLED = false;
	public static String accountIdentifier = null;
	/**
	 * Created when the class is initialized and shared by all callers.
	 */
	private static ExecutionQueue queue=new ExecutionQueue("Logger");

	/**
	 * Because the constructor is private, these priority and delay settings apply only if an
	 * instance is created inside this class.
	 */
	private Logger() {
		queue.setPriority(Thread.MIN_PRIORITY);
		queue.setDelay(10);
	}

	public static void d(final String prefix, final String msg) {
	}

	public static void d(String msg) {
	}

	public static void w(Exception exception) {
	}

	public static void w(String prefix, Exception exception) {
	}

	public static void w(String tag, String prefix, Exception exception) {
	}

	public static void e(String tag, String msg, Throwable tr) {
	}

	public static void e(String msg, Throwable tr) {
	}

	public static void e(String prefix, String msg) {
	}

	public static void i(String prefix, String msg) {
	}

	public static void hardLong(final String msg) {
	}

	public static void hardLong(final String prefix, final String msg) {
	}

	public static void printStackTrace(Throwable throwable) {
	}


	public static void printStackTrace(final String className, final String methodName, final Throwable throwable) {
	}

	public static void printStackTrace(final String methodName, final Throwable throwable) {
	}

	public static void illegalArgumentException(final String DEMO_TAG, String className) {
	}
}
