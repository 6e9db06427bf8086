/*
 * Holds the string keys for session events that the session dispatcher sends; listeners match on
 * these values, and each value equals its constant name except DISCONNECTION.
 */
package it.wind.windtalk.Services.Server.Session;

/**
 * Constants of all the events that can be dispatched by dispatcher of the session
 */
public class SessionEvents {

    public static final String XMPP_SENDING_AVAILABLE           = "XMPP_SENDING_AVAILABLE";
    public static final String XMPP_SENDING_BUSY                = "XMPP_SENDING_BUSY";
    public static final String XMPP_SENDING_UNAVAILABLE         = "XMPP_SENDING_UNAVAILABLE";
    /**
     * The HYBRIS_ keys are plain strings like the XMPP ones, so both groups share one key space in
     * the dispatcher.
     */
    public static final String HYBRIS_LOGIN                     = "HYBRIS_LOGIN";
    public static final String HYBRIS_LOGIN_RETRY               = "HYBRIS_LOGIN_RETRY";
    public static final String HYBRIS_LOGIN_RETRY_FAILURE       = "HYBRIS_LOGIN_RETRY_FAILURE";
    public static final String HYBRIS_LOGIN_RETRY_SUCCESS       = "HYBRIS_LOGIN_RETRY_SUCCESS";
    public static final String HYBRIS_SESSION_EXPIRED           = "HYBRIS_SESSION_EXPIRED";
    public static final String HYBRIS_LOGGED_IN                 = "HYBRIS_LOGGED_IN";
    public static final String HYBRIS_LOGGED_OUT                = "HYBRIS_LOGGED_OUT";
    public static final String HYBRIS_LOGOUT                    = "HYBRIS_LOGOUT";
    public static final String XMPP_AUTHENTICATION              = "XMPP_AUTHENTICATION";
    public static final String XMPP_CONNECTION                  = "XMPP_CONNECTION";
    public static final String XMPP_DISCONNECTED                = "XMPP_DISCONNECTED";
    public static final String XMPP_STARTED                     = "XMPP_STARTED";
    /**
     * The value is "XMPP_DISCONNECTION", not the field name, so any code that compares against a
     * raw string must use that value.
     */
    public static final String DISCONNECTION                    = "XMPP_DISCONNECTION";
}
