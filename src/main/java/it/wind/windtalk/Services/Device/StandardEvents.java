/*
 * String constants naming the app's event types. Each value is identical to its constant's name,
 * so an event can be matched with plain string equality. The events span SMS and ticket traffic,
 * restoring objects, XMPP connection loss, presence and authentication, app pause and resume, view
 * refresh, address book changes, certificate errors, service registration, push messages, user
 * removal, and location service start and stop. Renaming a constant while keeping its value leaves
 * matching unchanged.
 */
package it.wind.windtalk.Services.Device;

public class StandardEvents {
		/*Inizio messaggi di eventi della classe*/
		public static final String ON_SMS_RECEIVED="ON_SMS_RECEIVED";
		public static final String ON_RESTORE_OBJECTS="ON_RESTORE_OBJECTS";
		public static final String ON_TICKET_SEND="ON_TICKET_SEND";
		public static final String ON_TICKET_RECEIVED="ON_TICKET_RECEIVED";
		
		/**
		 * This group covers connection, lifecycle and presence events.
		 */
		public static final String ON_XMPP_CONNECTION_GONE="ON_XMPP_CONNECTION_GONE";
		/**
		 * The value keeps the exact spelling of the name, without an underscore after ON.
		 */
		public static final String ONAPPLICATION_PAUSE="ONAPPLICATION_PAUSE";
		public static final String ONAPPLICATION_RESUME="ONAPPLICATION_RESUME";
		public static final String ON_REFRESH_VIEW="ON_REFRESH_VIEW";
		public static final String ON_ADDRESSBOOK_CHANGED="ON_ADDRESSBOOK_CHANGED";
		public static final String ON_CONNECTION_CERTIFICATE_ERROR="ON_CONNECTION_CERTIFICATE_ERROR";
		public static final String ON_XMPP_PRESENCE_AVAILABLE_SENT="ON_XMPP_PRESENCE_AVAILABLE_SENT";
		public static final String ON_XMPP_PRESENCE_SEND_FAILED="ON_XMPP_PRESENCE_SEND_FAILED";
		public static final String ON_XMPP_PRESENCE_UNAVAILABLE_SENT="ON_XMPP_PRESENCE_UNAVAILABLE_SENT";
		public static final String ON_XMPP_AUTHENTICATION_DONE="ON_XMPP_AUTHENTICATION_DONE";
		public static final String ON_SERVICE_REGISTERED="ON_SERVICE_REGISTERED";
		public static final String ON_SERVICE_RESUMED="ON_SERVICE_RESUMED";
		
		/**
		 * Push events are split into single-chat and group variants.
		 */
		public static final String ON_PUSH_MESSAGE_RECEIVED="ON_PUSH_MESSAGE_RECEIVED";
		public static final String ON_PUSH_GROUP_MESSAGE_RECEIVED="ON_PUSH_GROUP_MESSAGE_RECEIVED";
		
		/**
		 * These constants close the list of user and location events.
		 */
		public static final String ON_USER_TRASHED="ON_USER_TRASHED";
		public static final String ON_LOCATION_SERVICE_STARTED="ON_LOCATION_SERVICE_STARTED";
		public static final String ON_LOCATION_SERVICE_STOPPED="ON_LOCATION_SERVICE_STOPPED";

		
}
