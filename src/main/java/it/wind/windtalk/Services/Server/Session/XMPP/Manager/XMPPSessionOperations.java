package it.wind.windtalk.Services.Server.Session.XMPP.Manager;

/**
 * 
 * Interface defining the operations supported by an XMPPSession.
 * 
 * 
 */
public interface XMPPSessionOperations {

	/**
	 * Possible XMPPSession status.
	 */
	public enum XMPPStatus {
		/**
		 * Each status after NOT_STARTED matches the XMPPSessionEventsListener callback of the same
		 * name.
		 */
		NOT_STARTED, STARTING, STARTED, PAUSING, PAUSED, RESUMING, STOPPING, STOPPED
	};

	/**
	 * Start the session handling the connectivity with the XMPP Server.
	 */
	void start();

	/**
	 * Stop the session handling the connectivity with the XMPP Server.
	 */
	void stop();

	/**
	 * Return the status of the session.
	 * 
	 * @return XMPPStatus the current status of the session.
	 */
	XMPPStatus getStatus();
}
