/*
 * Callbacks that Contact's fire methods invoke, one per changed property, each receiving the
 * contact whose value changed.
 */
package it.wind.windtalk.DataModel.ContactBook;

public interface ContactEventsListener {

  public void onNicknameChanged(Contact contact);

  public void onAvatarChanged(Contact contact);

  public void onDownloadAvatarFailed(Contact contact);

  public void onChangeStatus(Contact contact);

  public void onChangePersonalStatus(Contact contact);

  public void onChangeLastAccess(Contact contact);

}
