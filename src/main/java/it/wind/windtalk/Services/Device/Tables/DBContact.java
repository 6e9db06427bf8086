/*
 * Holds one contact as a fixed snapshot. The nickname, avatar string and personal status come from
 * the caller. The identifiers, contact-book name, persistent and blocked flags and the server
 * avatar filename are read from an AccountTable row in the constructor. Only updateStatus can
 * change afterwards, through its setter.
 */
package it.wind.windtalk.Services.Device.Tables;

import it.wind.windtalk.Services.Device.Realm.Database.AccountTable;

public class DBContact {

	private int identifier;
	private String accountIdentifier;
	private String avatar;
	private String nickname;
	private String contactBookName;
	private String personalStatus;
	private boolean persistent;
	private boolean blocked;
	private String thumbServerFilename;
	private String serverFilename;
	private UpdateStatus updateStatus;

	/**
	 * accountTable is dereferenced on the first line, so it must not be null; the other arguments
	 * are stored as given, null included.
	 */
	public DBContact(String nickname, String byteAvatar, String personalStatus, AccountTable accountTable) {
		this.identifier = accountTable.getIdentifier();
		this.accountIdentifier = accountTable.getAccountIdentifier();
		this.avatar = byteAvatar;
		this.nickname = nickname;
		this.contactBookName = accountTable.getContactBookName();
		this.personalStatus = personalStatus;
		this.persistent = accountTable.isPersistent();
		this.blocked = accountTable.isBlocked();
		// serverFilename takes the row's getAvatar(), which is kept apart from the avatar field
		// that holds the byteAvatar argument, so the two getters can return different values.
		this.serverFilename = accountTable.getAvatar();
	}

	public enum UpdateStatus {
		Added,
		Others,
		Trashed
	}

	public int getIdentifier() {
		return identifier;
	}

	public String getAccountIdentifier() {
		return accountIdentifier;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getNickname() {
		return nickname;
	}

	public String getContactBookName() {
		return contactBookName;
	}

	public String getPersonalStatus() {
		return personalStatus;
	}

	public boolean isPersistent() {
		return persistent;
	}

	public boolean isBlocked() {
		return blocked;
	}

	public String getServerFilename() {
		return serverFilename;
	}

	/**
	 * Returns null until setUpdateStatus is called, because the constructor leaves this field
	 * unset.
	 */
	public UpdateStatus getUpdateStatus() {
		return updateStatus;
	}

	public void setUpdateStatus(UpdateStatus updateStatus) {
		this.updateStatus = updateStatus;
	}
}
