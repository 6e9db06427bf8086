/*
 * Collects shared constants as public static final fields: catalog identifiers, a time-to-live in
 * seconds, vCard field names, thread-type codes, out-of-band message type strings and a message
 * limit. The class has no methods; code reads the fields directly.
 */
package it.wind.windtalk.Services.Server;

/***
 * A contract between the server and the client.
 * Defines and holds some important strings defined by client to be used by the server
 */
public class ContractServer {

    /**
     * These are compile-time constants, so Java copies their values into each class that uses
     * them; after changing one, those classes must be recompiled.
     */
    public static final String CATALOG_ID = "telcoProductCatalog";
    public static final String CATALOG_VERSION_ID = "Online";
    /**
     * 18000 seconds is five hours.
     */
    public static final int SECONDS_TIME_LIVE_IP = 18000;
    public static final int LAST_DATE_MESSAGE_RECEIVER = 9;
    /**
     * Both spellings of the avatar field name, lower and upper case, are kept as separate
     * constants.
     */
    public static final String VCARD_FIELD_AVATAR = "url";
    public static final String VCARD_FIELD_AVATAR_UPPER = "URL";
    /**
     * THREAD_TYPE is a key name; the two int codes below it are its values, 0 for a conversation
     * and 1 for a group.
     */
    public static final String THREAD_TYPE = "THREAD_TYPE";
    public static final int THREAD_TYPE_CONVERSATION = 0;
    public static final int THREAD_TYPE_GROUP = 1;
    /**
     * Each TYPE_OOB_ value is a distinct literal. The values mix lowercase, underscores, camelCase
     * and one containing a space, so no single naming pattern can rebuild them.
     */
    public static final String TYPE_OOB_IMAGE = "image";
    public static final String TYPE_OOB_AUDIO = "audio";
    public static final String TYPE_OOB_VIDEO = "video";
    public static final String TYPE_OOB_CONTACT = "contact";
    public static final String TYPE_OOB_LOCATION = "location";
    public static final String TYPE_OOB_GROUP_INFO = "groupinfo";
    public static final String TYPE_OOB_AVATAR = "avatar";
    public static final String TYPE_OOB_NOTIFICATIONS_BUDDY = "new_notification";
    public static final String TYPE_OOB_POST_IT_BUDDY = "new_post_it";
    public static final String TYPE_OOB_REQUEST_POST_IT_BUDDY = "request_post_it";
    public static final String TYPE_OOB_USER_ACTION_NOTIFICATION = "user_action_notification";
    public static final String TYPE_OOB_NEW_USER_GROUP_STATUS = "usergroupstatus";
    public static final String TYPE_OOB_ADMIN_REMOVES_USER = "adminRemovesUser";
    public static final String TYPE_OOB_INVIO_CREDITO = "invio credito";
    public static final String TYPE_OOB_NOTIFICATION_DELIVERY_RECEIPT = "notification_delivery_receipt";
    public static final String TYPE_OOB_POST_IT_VIEW = "post_it_view";
    public static final String TYPE_OOB_NEWS_USER_UPDATE_CATEGORIES_SUBSCRIPTIONS = "news_user_update_categories_subscriptions";
    public static final String TYPE_OOB_NEWS_USER_SUBSCRIPTION_TO_CHANNEL_CONFIRMATION = "news_user_subscription_to_channel_confirmation";
    public static final String TYPE_OOB_SUBSCRIBE_TO_CATEGORIES = "subscribe_to_categories";
    public static final String TYPE_OOB_UPDATED_CATEGORIES_SUBSCRIPTIONS_LIST_CONFIRMATION = "updated_categories_subscriptions_list_confirmation";



    public static final int MAX_OFFLINE_MESSAGES = 50;
}
