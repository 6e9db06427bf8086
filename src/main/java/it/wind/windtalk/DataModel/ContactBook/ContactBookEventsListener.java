/*
 * Callbacks for changes to the contact book as a whole: a contact added or removed, the book
 * refreshed, or an update that failed.
 */
package it.wind.windtalk.DataModel.ContactBook;

import it.wind.windtalk.DataModel.ContactBook.Contacts.StandardContact;

public interface ContactBookEventsListener {

  public void onContactAdded(StandardContact contacts);

  public void onContactRemoved(Contact contact);

  public void onContactBookUpdated(ContactBook contactBook);

  public void onUpdateFailed();

}
