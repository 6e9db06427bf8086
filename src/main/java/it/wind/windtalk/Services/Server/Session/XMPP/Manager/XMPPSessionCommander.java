package it.wind.windtalk.Services.Server.Session.XMPP.Manager;

/**
 * Interface grouping {@link XMPPSessionDelegate}
 * and {@link XMPPSessionOperations}.
 * 
 */
public interface XMPPSessionCommander extends XMPPSessionOperations,
		XMPPSessionDelegate {

	/**
	 * Add a listener to <code>XMPPSessionEvents</code> updates.
	 * 
	 * @param listener
	 *            the listener.
	 */
	void addEventsListener(XMPPSessionEventsListener listener);

	/**
	 * Remove a listener to <code>XMPPSessionEvents</code> updates.
	 * 
	 * @param listener
	 *            the listener.
	 */
	void removeEventsListener(XMPPSessionEventsListener listener);
}
