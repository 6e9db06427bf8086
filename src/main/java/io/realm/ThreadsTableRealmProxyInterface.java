/*
 * Declares accessors for eleven thread fields. There are four int fields, two Date fields, one
 * boolean field and four String fields.
 */
package io.realm;

import java.util.Date;

/**
 * One get/set pair per stored field of ThreadsTable, implemented by the model and by its proxy.
 */
public interface ThreadsTableRealmProxyInterface {
    /**
     * The int identifier, accountId and groupId fields cannot hold null. The String and Date
     * fields can.
     */
    public int realmGet$identifier();
    public void realmSet$identifier(int value);
    public Date realmGet$creationDate();
    public void realmSet$creationDate(Date value);
    public int realmGet$accountId();
    public void realmSet$accountId(int value);
    public int realmGet$groupId();
    public void realmSet$groupId(int value);
    public boolean realmGet$archived();
    public void realmSet$archived(boolean value);
    /**
     * unReadMessagesCount is stored as a plain int. Nothing here keeps it from going below zero.
     */
    public int realmGet$unReadMessagesCount();
    public void realmSet$unReadMessagesCount(int value);
    public String realmGet$lastMessageServerId();
    public void realmSet$lastMessageServerId(String value);
    /**
     * lastMessageDate sits beside lastMessageServerId and lastMessageString as three separate
     * fields. Writing one of them does not touch the other two.
     */
    public Date realmGet$lastMessageDate();
    public void realmSet$lastMessageDate(Date value);
    public String realmGet$lastMessageString();
    public void realmSet$lastMessageString(String value);
    /**
     * draft is a free String field; null and empty text are both valid values for it.
     */
    public String realmGet$draft();
    public void realmSet$draft(String value);
    public String realmGet$lastSenderGroup();
    public void realmSet$lastSenderGroup(String value);
}
