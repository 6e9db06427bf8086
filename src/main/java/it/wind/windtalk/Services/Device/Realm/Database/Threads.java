/*
 * Holds the field names of ThreadsTable as string constants, so Realm queries and sorts can name a
 * column without writing the string inline. Each value has to equal the field name exactly, or
 * Realm rejects the query at run time.
 */
package it.wind.windtalk.Services.Device.Realm.Database;

public class Threads {

    public static final String COLUMN_NAME_IDENTIFIER = "identifier";
    public static final String COLUMN_NAME_CREATION_DATE = "creationDate";
    public static final String COLUMN_NAME_ACCOUNT_ID = "accountId";
    public static final String COLUMN_NAME_GROUP_ID = "groupId";
    public static final String COLUMN_NAME_ARCHIVED = "archived";
    public static final String COLUMN_NAME_UN_READ_MESSAGES_COUNT = "unReadMessagesCount";
    /**
     * The constant is named for a message id, but its value is the field lastMessageServerId.
     */
    public static final String COLUMN_NAME_LAST_MESSAGE_ID = "lastMessageServerId";
    public static final String COLUMN_NAME_LAST_MESSAGE_DATE = "lastMessageDate";
    public static final String COLUMN_NAME_LAST_MESSAGE_STRING = "lastMessageString";
    public static final String COLUMN_NAME_DRAFT = "draft";
    public static final String COLUMN_NAME_LAST_SENDER_GROUP = "lastSenderGroup";

}
