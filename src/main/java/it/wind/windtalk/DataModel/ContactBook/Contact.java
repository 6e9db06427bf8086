/*
 * Abstract base for contact-book entries. Subclasses supply identity, names, status, avatar,
 * persistence, blocking and last-access data through the abstract methods. They also implement the
 * raw Comparable, so compareTo takes an Object. This class owns the set of ContactEventsListener
 * objects. Subclasses call the protected fire methods after a property changes, and each call
 * hands this contact to every registered listener.
 */
package it.wind.windtalk.DataModel.ContactBook;

import it.wind.windtalk.DataModel.ContactBook.Contacts.StandardContact;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public abstract class Contact implements Comparable {

  abstract public void init();

  abstract public String getAccountIdentifier();

  abstract public String getAddressBookNickname();

  abstract public void setAddressBookNickname(String addressBookNickname);

  abstract public String getPersonalStatus();

  abstract public String getNickname();

  abstract public File getAvatarFile();

  abstract public File getThumbAvatarFile();

  abstract public void downloadAvatar();

  abstract public StandardContact.Status getStatus();

  abstract public boolean isPersistent();

  abstract public void makePersistent();

  abstract public void makeNotPersistent();

  abstract public long getLastAccess();

  abstract public boolean isBlocked();

  abstract public void setBlocked(boolean blocked);

  abstract public boolean isSame(Contact contact);

  abstract public void update(HashMap<String, Object> contact);

  abstract public void updatePersistent(boolean persistence);

  abstract public void updateLastAccess(OperationResult result);

  abstract public void update();

  /** EVENTS LISTENER **/
  private Set<ContactEventsListener> listeners = new HashSet<ContactEventsListener>();

  /**
   * A null listener fails ErrorManager.check and is not stored. The set is a HashSet, so
   * registering the same listener twice keeps one entry, and that listener is notified once per
   * event.
   */
  public void addEventsListener(ContactEventsListener listener) {
    if (ErrorManager.check(listener != null))
      listeners.add(listener);
  }

  /**
   * Null is rejected the same way. Removing a listener that was never added leaves the set
   * unchanged.
   */
  public void removeEventsListener(ContactEventsListener listener) {
    if (ErrorManager.check(listener != null))
      listeners.remove(listener);
  }

  /**
   * Listeners are called in HashSet order, which is unspecified. A callback must not add or remove
   * listeners, because the fail-fast iterator would then throw ConcurrentModificationException.
   */
  protected void fireNicknameUpdated() {
    for (ContactEventsListener l: listeners) {
      l.onNicknameChanged(this);
    }
  }

  protected void fireAvatarUpdated() {

    for (ContactEventsListener l: listeners) {
      l.onAvatarChanged(this);
    }
  }

  protected void fireDownloadAvatarFailed() {

    for (ContactEventsListener l: listeners) {
      l.onDownloadAvatarFailed(this);
    }
  }

  protected void fireStatusUpdated() {

    for (ContactEventsListener l: listeners) {
      l.onChangeStatus(this);
    }
  }

  protected void firePersonalStatusUpdated() {

    for (ContactEventsListener l: listeners) {
      l.onChangePersonalStatus(this);
    }
  }

  protected void fireLastAccessUpdated() {
    for (ContactEventsListener l: listeners) {
      l.onChangeLastAccess(this);
    }
  }

}
