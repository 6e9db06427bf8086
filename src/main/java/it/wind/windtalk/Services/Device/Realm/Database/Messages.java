/*
 * Shared constants for message records. The int TYPE_ codes are what MessagesTable.type holds, and
 * the COLUMN_NAME_ strings are its field names for queries. The string TYPE_OOB_ tags name message
 * kinds as text. The int codes and string tags are separate sets: nothing in this class links a
 * tag to a code.
 */
package it.wind.windtalk.Services.Device.Realm.Database;

public class Messages {

    /**
     * The int codes 0 through 22 are each used exactly once across the constants below, though
     * listed out of numeric order. Any new code must differ from all of them; 23 is the lowest
     * free value.
     */
    public static final int TYPE_TEXT = 0;

    public static final int TYPE_LOCATION = 1;
    public static final int TYPE_AUDIO = 2;
    public static final int TYPE_IMAGE = 3;
    public static final int TYPE_CONTACTS = 7;
    public static final int TYPE_INVIO_CREDITO = 8;
    public static final int TYPE_GOLDEN_TICKET = 15;
    public static final int TYPE_WIND_GENERIC = 22;

    /**
     * This block holds 16 to 21 in sequence; the codes 4, 5, 6 and 9 to 14 appear further down.
     */
    public static final int TYPE_EVENT = 16;
    public static final int TYPE_PARTICIPATION_EVENT = 17;
    public static final int TYPE_ATTACHMENT = 18;
    public static final int TYPE_CREDIT = 19;
    public static final int TYPE_LOCATION_SEND = 20;
    public static final int TYPE_PREVIEW_URL = 21;


    /**
     * Code 5 sits between 4 (video) and 6 (saldo) numerically even though it is declared before
     * them.
     */
    public static final int TYPE_SUPPORT = 5;

    public static final int TYPE_VIDEO = 4;

    public static final int TYPE_SALDO = 6;

    public static final int TYPE_STICKER = 14;

    public static final int TYPE_INVITE_GROUP = 13;
    public static final int TYPE_SEGUIMI = 12;
    public static final int TYPE_ADMIN_REMOVES_USER = 11;

    public static final int TYPE_USER_GROUP_STATUS = 10;

    public static final int TYPE_GROUP_INFO = 9;



    /**
     * Each value equals a field name in MessagesTable; a query with a string that names no field
     * fails at run time rather than at compile time.
     */
    public static final String COLUMN_NAME_TYPE = "type";
    public static final String COLUMN_NAME_STATUS_MESSAGE = "statusMessage";
    public static final String COLUMN_NAME_REMOVED = "removed";
    public static final String COLUMN_NAME_THREAD_ID = "threadId";
    public static final String COLUMN_NAME_IDENTIFIER = "identifier";
    /**
     * messageId and serverMessageId are different columns: the first is an int, the second a
     * String.
     */
    public static final String COLUMN_NAME_MESSAGE_ID = "messageId";
    public static final String COLUMN_NAME_SERVER_MESSAGE_ID = "serverMessageId";
    public static final String COLUMN_NAME_SENDER_ID = "senderId";
    public static final String COLUMN_NAME_SEND_DATE = "sendDate";
    public static final String COLUMN_NAME_MESSAGE_ARCHIVED_ID = "messageArchivedId";


    /**
     * Text tags, separate from the int codes above. Several share a name with an int constant but
     * not its value: TYPE_CREDIT is 19, while TYPE_OOB_CREDIT is "transfer_credit". Comparisons
     * against these must use the exact text, including case.
     */
    public static final String TYPE_OOB_AVATAR = "avatar";
    public static final String TYPE_OOB_AVATAR_GROUP = "avatar_group";
    public static final String TYPE_OOB_EVENT = "event";
    public static final String TYPE_OOB_SEGUIMI = "seguimi";
    public static final String TYPE_OOB_CONTACT = "contact";
    public static final String TYPE_OOB_CREDIT = "transfer_credit";
    /**
     * Contains a space, unlike the other tags, so it only matches input with that same space.
     */
    public static final String TYPE_OOB_INVIO_CREDITO = "invio credito";
    public static final String TYPE_OOB_BROADCAST_MESSAGE = "broadcast_message";
    public static final String TYPE_OOB_PREVIEW_URL = "preview_url";
    public static final String TYPE_OOB_GOLDEN_TICKET = "goldenTicket";
    public static final String TYPE_OOB_PARTICIPATION_EVENT = "participationEvent";
    public static final String TYPE_OOB_ATTACHMENT = "attachment";
    public static final String TYPE_OOB_GROUP_INFO  = "groupinfo";
    public static final String TYPE_OOB_NEW_USER_GROUP_STATUS  = "usergroupstatus";
    /**
     * Four distinct saldo tags are listed, while the int side has the single code TYPE_SALDO (6).
     */
    public static final String TYPE_OOB_SALDO_GENERAL  = "line_summary";
    public static final String TYPE_OOB_SALDO_WORKLIGHT  = "line_data_worklight";
    public static final String TYPE_OOB_SALDO_BUSINESS  = "get_bundles_and_services_response";
    public static final String TYPE_OOB_SALDO  = "get_line_data_worklight";
    public static final String TYPE_OOB_ADMIN_REMOVES_USER  = "adminRemovesUser";
    public static final String TYPE_OOB_LOCATION  = "location";
    /**
     * "new_location" and "location" are different tags, just as TYPE_LOCATION_SEND (20) and
     * TYPE_LOCATION (1) are different codes.
     */
    public static final String TYPE_OOB_LOCATION_SEND  = "new_location";
    public static final String TYPE_OOB_AUDIO  = "audio";
    public static final String TYPE_OOB_IMAGE  = "image";
    public static final String TYPE_OOB_VIDEO  = "video";
    public static final String TYPE_OOB_STICKER  = "sticker";
    public static String TYPE_CHECK_MSISDN;
}
