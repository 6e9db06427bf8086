/*
 * Builds a snapshot of one thread from a ThreadsTable row plus a caller-supplied string identifier
 * and conversation flag. It derives lastMessageDateTime once, so callers get a single date even
 * for a thread with no messages. The row's values are read only in the constructor.
 */
package it.wind.windtalk.Services.Device.Tables;

import it.wind.windtalk.Services.Device.Realm.Database.ThreadsTable;

import java.util.Date;

public class DBThread {

	/***
	 * Values
	 ***/

	private String identifier;
	private Date creationDate;

	/**
	 * id holds the row's int identifier, while identifier holds the imTalkId string passed in; the
	 * two are separate keys for the same thread.
	 */
	private int id;
	private boolean archived;
	private int unReadMessagesCount;

	private String lastMessageServerId;
	private Date lastMessageDate;
	private String lastMessageString;
	private String draft;

	private int accountId;
	private int groupId;
	private String lastSenderGroup;
	private boolean isConversation;

	// Cache values
	private Date lastMessageDateTime;


	/***
	 * Constructor
	 ***/

	public DBThread(String imTalkId, boolean conversation, ThreadsTable thread, Date lastMessageDateTime) {

		// Thread info
		this.creationDate = thread.getCreationDate();
		// May be null when the thread has no messages yet; the constructor then uses the creation
		// date for lastMessageDateTime instead.
		this.lastMessageDate = thread.getLastMessageDate();
		this.lastMessageServerId = thread.getLastMessageServerId();
		this.lastMessageString = thread.getLastMessageString();
		this.lastSenderGroup = thread.getLastSenderGroup();

		this.identifier = imTalkId;
		this.id = thread.getIdentifier();
		this.archived = thread.isArchived();
		this.isConversation = conversation;

		// Assign last message data time
		if (lastMessageDate != null) {

			// Date of the last message
			this.lastMessageDateTime = lastMessageDate;
		} else {

			// No messages yet, use the thread creation date
			this.lastMessageDateTime = thread.getCreationDate();
		}
	}

	/***
	 * Getters and others ...
	 ***/

	public boolean isConversation() {
		return isConversation;
	}

	public String getIdentifier() {
		return identifier;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public int getId() {
		return id;
	}

	public boolean isArchived() {
		return archived;
	}

	public int getUnReadMessagesCount() {
		return unReadMessagesCount;
	}

	public String getLastMessageServerId() {
		return lastMessageServerId;
	}

	public Date getLastMessageDate() {
		return lastMessageDate;
	}

	/**
	 * Equals lastMessageDate when one exists, otherwise the creation date. For example, a thread
	 * created at time T with no messages returns T here, while getLastMessageDate returns null.
	 */
	public Date getLastMessageDateTime() {
		return lastMessageDateTime;
	}

	public String getLastMessageString() {
		return lastMessageString;
	}

	public String getDraft() {
		return draft;
	}

	public String getLastSenderGroup() {
		return lastSenderGroup;
	}
}
