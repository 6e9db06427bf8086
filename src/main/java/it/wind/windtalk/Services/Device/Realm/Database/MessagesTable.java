/*
 * Realm model for one message record: an int key, thread and sender ids, a type code, a send date,
 * status, server and archive ids, and a removed flag. Messages supplies the column names and type
 * codes used with it. Each public getter and setter goes through the realmGet$/realmSet$ method of
 * the same field. A managed proxy overriding those can then read and write the stored row, while
 * an unmanaged instance uses its own fields.
 */
package it.wind.windtalk.Services.Device.Realm.Database;

import io.realm.MessagesTableRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class MessagesTable extends RealmObject implements MessagesTableRealmProxyInterface {
    /**
     * Only this column is the primary key; a plain insert of another record with the same
     * identifier fails.
     */
    @PrimaryKey
    private int identifier;
    /**
     * Queried by name through Messages.COLUMN_NAME_THREAD_ID; any int is accepted.
     */
    private int threadId;
    private Date sendDate;
    /**
     * Meant to hold one of the Messages.TYPE_ int codes, but no check is made here, so any int can
     * be stored.
     */
    private int type;
    private int senderId;
    /**
     * Not a key: unlike identifier, several rows may hold the same messageId.
     */
    private int messageId;
    private int statusMessage;
    /**
     * A String id, so equality queries compare text exactly.
     */
    private String serverMessageId;
    private String messageArchivedId;
    /**
     * A new unmanaged instance starts with false, the Java default for a boolean field, until
     * setRemoved is called.
     */
    private boolean removed;

    public int getIdentifier() {
        return realmGet$identifier();
    }

    public void setIdentifier(int identifier) {
        realmSet$identifier(identifier);
    }

    public int getThreadId() {
        return realmGet$threadId();
    }

    public void setThreadId(int threadId) {
        realmSet$threadId(threadId);
    }

    public int getType() {
        return realmGet$type();
    }

    public void setType(int type) {
        realmSet$type(type);
    }

    public Date getSendDate() {
        return realmGet$sendDate();
    }

    /**
     * On an unmanaged instance the given Date object itself is kept, so mutating it afterwards
     * also changes this record's date.
     */
    public void setSendDate(Date sendDate) {
        realmSet$sendDate(sendDate);
    }

    public int getSenderId() {
        return realmGet$senderId();
    }

    public void setSenderId(int senderId) {
        realmSet$senderId(senderId);
    }

    public int getMessageId() {
        return realmGet$messageId();
    }

    public void setMessageId(int messageId) {
        realmSet$messageId(messageId);
    }

    public String getMessageArchivedId() {
        return realmGet$messageArchivedId();
    }

    public void setMessageArchivedId(String messageArchivedId) {
        realmSet$messageArchivedId(messageArchivedId);
    }

    public String getServerMessageId() {
        return realmGet$serverMessageId();
    }

    public void setServerMessageId(String serverMessageId) {
        realmSet$serverMessageId(serverMessageId);
    }

    public int getStatusMessage() {
        return realmGet$statusMessage();
    }

    public void setStatusMessage(int statusMessage) {
        realmSet$statusMessage(statusMessage);
    }

    /**
     * Boolean getter uses the is prefix but still routes through realmGet$removed like the others.
     */
    public boolean isRemoved() {
        return realmGet$removed();
    }

    public void setRemoved(boolean removed) {
        realmSet$removed(removed);
    }

    /**
     * Each override below only reads or writes its field; the public accessors above call these so
     * that a managed proxy's stored values take their place.
     */
    @Override
    public int realmGet$identifier() {
        return identifier;
    }

    @Override
    public String realmGet$messageArchivedId() {
        return messageArchivedId;
    }

    @Override
    public int realmGet$messageId() {
        return messageId;
    }

    @Override
    public boolean realmGet$removed() {
        return removed;
    }

    @Override
    public Date realmGet$sendDate() {
        return sendDate;
    }

    @Override
    public int realmGet$senderId() {
        return senderId;
    }

    @Override
    public String realmGet$serverMessageId() {
        return serverMessageId;
    }

    @Override
    public int realmGet$statusMessage() {
        return statusMessage;
    }

    @Override
    public int realmGet$threadId() {
        return threadId;
    }

    @Override
    public int realmGet$type() {
        return type;
    }

    @Override
    public void realmSet$identifier(int identifier) {
        this.identifier = identifier;
    }

    @Override
    public void realmSet$messageArchivedId(String messageArchivedId) {
        this.messageArchivedId = messageArchivedId;
    }

    @Override
    public void realmSet$messageId(int messageId) {
        this.messageId = messageId;
    }

    @Override
    public void realmSet$removed(boolean removed) {
        this.removed = removed;
    }

    @Override
    public void realmSet$sendDate(Date sendDate) {
        this.sendDate = sendDate;
    }

    @Override
    public void realmSet$senderId(int senderId) {
        this.senderId = senderId;
    }

    @Override
    public void realmSet$serverMessageId(String serverMessageId) {
        this.serverMessageId = serverMessageId;
    }

    @Override
    public void realmSet$statusMessage(int statusMessage) {
        this.statusMessage = statusMessage;
    }

    @Override
    public void realmSet$threadId(int threadId) {
        this.threadId = threadId;
    }

    @Override
    public void realmSet$type(int type) {
        this.type = type;
    }
}
