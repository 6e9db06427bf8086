package it.wind.windtalk.Services.Device.Tables;

import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Services.Device.Realm.Database.GroupsTable;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Snapshot of a GroupsTable row, its owner and its member ids, filled once in the constructor.
 */
public class DBGroup {

	/***
	 * Values
	 ***/

	// Subscription info
	private boolean isSubscribed;
	private Date subscribedTime;
	private String subscribedToken;

	// Join info
	private boolean isJoined;

	// Own info
	private int identifier;
	private String serverIdentifier;
	private String name;
	private byte [] avatar;
	private String ownerAccountId;

	// Group users
	private Set<String> users;

	/***
	 * Constructor
	 ***/

	/**
	 * Constructor that creates DBGroup immutable data bean.
	 * A null accountIdList or null group are not allowed.
	 *
	 * @param group        The group data provided.
	 * @param owner        The owner of group.
	 * @param accountIdList The group account identifier list.
	 */
	public DBGroup(GroupsTable group, String owner, List<String> accountIdList) {
		// Check values
		if (ErrorManager.check(group != null) && ErrorManager.check(accountIdList != null)) {

			// Subscription info
			this.isSubscribed = group.isSubscribed();
			// These lines run only when both checks pass; if either fails, every field keeps its
			// default (false, 0 or null), so getUsers() returns null.
			this.subscribedTime = group.getSubscribedTime();
			this.subscribedToken = group.getSubscribedToken();

			// Join info
			this.isJoined = group.isJoined();

			// Own info
			this.identifier = group.getIdentifier();
			this.serverIdentifier = group.getServerIdentifier();
			this.name = group.getName();
			if (group.getAvatar() != null) {
				this.avatar = new byte[0];
			}
			// The owner is stored as given and is not checked for null.
			this.ownerAccountId = owner;

			// Users
			this.users = new HashSet<>(accountIdList);
		}
	}

	/***
	 * Getters and others ...
	 ***/

	public boolean isSubscribed() {
		return isSubscribed;
	}

	public Date getSubscribedTime() {
		return subscribedTime;
	}

	public String getSubscribedToken() {
		return subscribedToken;
	}

	public boolean isJoined() {
		return isJoined;
	}

	public int getIdentifier() {
		return identifier;
	}

	public String getServerIdentifier() {
		return serverIdentifier;
	}

	public String getName() {
		return name;
	}

	public byte[] getAvatar() {
		return avatar;
	}

	public String getOwnerAccountId() {
		return ownerAccountId;
	}

	public Set<String> getUsers() {
		return users;
	}
}
