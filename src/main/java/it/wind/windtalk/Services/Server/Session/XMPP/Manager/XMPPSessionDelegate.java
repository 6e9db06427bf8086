package it.wind.windtalk.Services.Server.Session.XMPP.Manager;

/**
 * Interface defining the delegate of an XMPPSession.
 * 
 */

public interface XMPPSessionDelegate {

	/**
	 * User setter.
	 * 
	 * @param username
	 *            the username used for operation performed during the session
	 */
	void setUsername(String username);

	/**
	 * Password setter.
	 * 
	 * @param password
	 *            the password used for operation performed during the session
	 */
	void setPassword(String password);

	/**
	 * User status setter.
	 * 
	 * @param status
	 *            the user status that is maintained during the session.
	 */
	void setUserStatus(String status);

	/**
	 * User getter.
	 * 
	 * @return String the username used for operation performed during the
	 *         session
	 */
	String getUsername();

	/**
	 * Password getter.
	 * 
	 * @return String the password used for operation performed during the
	 *         session
	 */
	String getPassword();

	/**
	 * User status getter.
	 * 
	 * @return String the user status that is maintained during the session.
	 */
	String getUserStatus();

}
