/*
 * Declares twenty accessors over ten fields of a stored message. There are six int fields, two
 * String fields, one Date field and one boolean field.
 */
package io.realm;

import java.util.Date;

/**
 * One get/set pair per stored field of MessagesTable, implemented by the model and by its proxy.
 */
public interface MessagesTableRealmProxyInterface {
    public int realmGet$identifier();
    public String realmGet$messageArchivedId();
    public int realmGet$messageId();
    /**
     * This getter returns a primitive boolean, so it can never return null. The Date and String
     * getters here can.
     */
    public boolean realmGet$removed();
    public Date realmGet$sendDate();
    public int realmGet$senderId();
    public String realmGet$serverMessageId();
    /**
     * statusMessage and type are plain int codes. Nothing in this interface limits which values
     * they may take.
     */
    public int realmGet$statusMessage();
    public int realmGet$threadId();
    public int realmGet$type();
    public void realmSet$identifier(int identifier);
    public void realmSet$messageArchivedId(String messageArchivedId);
    public void realmSet$messageId(int messageId);
    public void realmSet$removed(boolean removed);
    public void realmSet$sendDate(Date sendDate);
    public void realmSet$senderId(int senderId);
    public void realmSet$serverMessageId(String serverMessageId);
    public void realmSet$statusMessage(int statusMessage);
    public void realmSet$threadId(int threadId);
    public void realmSet$type(int type);
}
