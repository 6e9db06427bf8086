/*
 * Fills the Contact contract with fixed placeholder answers: every getter returns null, false or
 * 0, and every setter, update and loader does nothing. isSame always reports false, even for the
 * same instance. compareTo always returns 0, so it ties with any contact it is compared against.
 * getStatus returns null rather than a Status, so callers must handle null.
 */
package it.wind.windtalk.DataModel.ContactBook.Contacts;

import it.wind.windtalk.DataModel.ContactBook.Contact;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;

import java.io.File;
import java.util.HashMap;

public class SupportBusinessContact extends Contact {

	public SupportBusinessContact(){}

    @Override
    public void init() {

    }

    public String getAccountIdentifier() {
		return null;
	}

	public String getAddressBookNickname() {
		return null;
	}

	public void setAddressBookNickname(String nickname) {
		
	}

	public String getPersonalStatus() {
		return null;
	}

	public String getNickname() {
		return null;
	}

	public File getAvatarFile() {
		return null;
	}

    @Override
    public File getThumbAvatarFile() {
        return null;
    }

    public void downloadAvatar() {

    }

    public StandardContact.Status getStatus() {
		return null;
	}

	public boolean isPersistent() {
		return false;
	}

	public void makePersistent() {
		
	}

	public void makeNotPersistent() {
		
	}

	public long getLastAccess() {
		return 0;
	}

	@Override
	public boolean isBlocked() {
		return false;
	}

	@Override
	public void setBlocked(boolean val) {
		
	}
	public boolean isSame(Contact contact)
	{
		
		return false;
	}

	@Override
	public void update(HashMap<String, Object> contact) {
		
		
	}

	@Override
	public void updatePersistent(boolean val) {
		
		
	}

	/**
	 * Never invokes the given result, so a caller waiting on it receives neither success nor
	 * failure.
	 */
	@Override
	public void updateLastAccess(OperationResult result) {
		
	}

	@Override
	public void update() {
		
	}

	@Override
	public int compareTo(Object another) {
		return 0;
	}

}
