package it.wind.windtalk.Services.Server.Events;

/**
 * Event names shared by dispatchers and listeners. Each value equals its constant name.
 * MEMBERSHIP_JOINED, SUBJECT_UPDATE, MESSAGE_RECEIPT and OLD_GROUP_INVITATION are not final. That
 * means they are not compile-time constants, can be reassigned at runtime and cannot be switch
 * case labels.
 */
public class ServerEventsDefinition {

    /**
     * Event dispatched when connection status changes
     */
    public static final String STATE_CHANGED = "STATE_CHANGED";

    /**
     * Event dispatched when a contact update presence is received
     */
    public static final String CONTACT_UPDATE = "CONTACT_UPDATE";


    /**
     * Event dispatched when a s-message ind is received
     */
    public static final String NEW_MESSAGE = "NEW_MESSAGE";


    /**
     * Event dispatched when a local chat is created
     */
    public static final String CREATE_LOCAL_CHAT = "CREATE_LOCAL_CHAT";


    /**
     * Event dispatched when a remote chat is created
     */
    public static final String CREATE_REMOTE_CHAT = "CREATE_REMOTE_CHAT";

    /**
     * Event dispatched when a group chat removed
     */
    public static final String MEMBERSHIP_REVOKED = "MEMBERSHIP_REVOKED";

    /**
     * Event dispatched when a group user became available
     */
    public static final String GROUP_USER_AVAILABLE = "GROUP_USER_AVAILABLE";


    /**
     * Event dispatched when a group user error occurs
     */
    public static final String GROUP_USER_ERROR = "GROUP_USER_ERROR";

    /**
     * Event dispatched when a group user became unavailable
     */
    public static final String GROUP_USER_UNAVAILABLE = "GROUP_USER_UNAVAILABLE";

    /**
     * Event dispatched when a group is created
     */
    public static final String CREATE_CHAT_GROUP = "CREATE_CHAT_GROUP";

    /**
     * Event dispatched when a group membership is joined
     */
    public static String MEMBERSHIP_JOINED = "MEMBERSHIP_JOINED";

    /**
     * Event dispatched when a subject room is updated
     */
    public static String SUBJECT_UPDATE = "SUBJECT_UPDATE";

    /**
     * Event dispatched when a delivered receipt result is received
     */
    public static String MESSAGE_RECEIPT = "MESSAGE_RECEIPT";

    /**
     * Event dispatched when old group chat invitation from native client
     */
    public static String OLD_GROUP_INVITATION = "OLD_GROUP_INVITATION";

}
