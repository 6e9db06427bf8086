package it.wind.windtalk.Services.Server.Session.XMPP.Manager;

/**
 * Interface defining the listener of the events reported by an
 * <code>XMPPSession</code>.
 * 
 */
public interface XMPPSessionEventsListener {

	/**
	 * Invoked when the session start operation is performed.
	 */
	void onStarting();

	/**
	 * Invoked when the session start operation is completed.
	 */
	void onStarted();

	/**
	 * Invoked when the session pause operation is performed.
	 */
	void onPausing();

	/**
	 * Invoked when the session pause operation is completed.
	 */
	void onPaused();

	/**
	 * Invoked when the session resume operation is performed.
	 */
	void onResuming();

	/**
	 * Invoked when the session stop operation is performed.
	 */
	void onStopping();

	/**
	 * Invoked when the session stop operation is completed.
	 */
	void onStopped();

}
