/*
 * Realm model for one conversation thread, stored as a row keyed by identifier. A row ties an
 * account and a group together, holds an archived flag and an unread counter, and caches the
 * latest message's server id, date, text and sender group, plus a draft. The Threads constants
 * name these fields for queries. The accessors only read and write fields; on a managed object
 * Realm routes them to the database, so the setters need an open write transaction.
 */
package it.wind.windtalk.Services.Device.Realm.Database;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class ThreadsTable  extends RealmObject  {

    /**
     * Realm keeps identifier unique among stored threads, and copyToRealmOrUpdate with an existing
     * value overwrites that row instead of adding a second one.
     */
    @PrimaryKey
    private int identifier;
    private Date creationDate;
    private int accountId;
    private int groupId;
    private boolean archived;
    /**
     * A plain counter: nothing in this class keeps it non-negative or in step with the stored
     * messages, so callers must raise and reset it themselves.
     */
    private int unReadMessagesCount;
    /**
     * A String, unlike the int identifier that keys the thread itself.
     */
    private String lastMessageServerId;

    /**
     * Both cached Date fields stay null until they are set.
     */
    private Date lastMessageDate;
    private String lastMessageString;
    /**
     * Null until set, because no default is given.
     */
    private String draft;
    private String lastSenderGroup;

    public int getIdentifier() {

        return identifier;
    }

    public void setIdentifier(int identifier) {

        this.identifier = identifier;
    }

    public Date getCreationDate() {

        return creationDate;
    }

    public void setCreationDate(Date creationDate) {

        this.creationDate = creationDate;
    }

    public int getAccountId() {

        return accountId;
    }

    public void setAccountId(int accountId) {

        this.accountId = accountId;
    }

    public int getGroupId() {

        return groupId;
    }

    public void setGroupId(int groupId) {

        this.groupId = groupId;
    }

    public boolean isArchived() {

        return archived;
    }

    public void setArchived(boolean archived) {

        this.archived = archived;
    }

    public int getUnReadMessagesCount() {

        return unReadMessagesCount;
    }

    public void setUnReadMessagesCount(int unReadMessagesCount) {

        this.unReadMessagesCount = unReadMessagesCount;
    }

    public String getLastMessageServerId() {

        return lastMessageServerId;
    }

    public void setLastMessageServerId(String lastMessageServerId) {

        this.lastMessageServerId = lastMessageServerId;
    }

    public Date getLastMessageDate() {

        return lastMessageDate;
    }

    public void setLastMessageDate(Date lastMessageDate) {

        this.lastMessageDate = lastMessageDate;
    }

    public String getLastMessageString() {

        return lastMessageString;
    }

    public void setLastMessageString(String lastMessageString) {

        this.lastMessageString = lastMessageString;
    }

    public String getDraft() {

        return draft;
    }

    public void setDraft(String draft) {

        this.draft = draft;
    }

    public String getLastSenderGroup() {

        return lastSenderGroup;
    }

    public void setLastSenderGroup(String lastSenderGroup) {

        this.lastSenderGroup = lastSenderGroup;
    }

}
