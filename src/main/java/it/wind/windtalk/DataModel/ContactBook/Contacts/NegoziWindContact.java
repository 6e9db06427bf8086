/*
 * Contact variant holding no data. Its getters return null, false or 0, while setters, updates and
 * avatar download have empty bodies. No fire method runs, so listeners registered on it never
 * receive callbacks.
 */
package it.wind.windtalk.DataModel.ContactBook.Contacts;

import it.wind.windtalk.DataModel.ContactBook.Contact;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;

import java.io.File;
import java.util.HashMap;

public class NegoziWindContact extends Contact {

    @Override
    public void init() {

    }

    @Override
    public String getAccountIdentifier() {
        return null;
    }

    @Override
    public String getAddressBookNickname() {
        return null;
    }

    @Override
    public void setAddressBookNickname(String addressBookNickname) {

    }

    @Override
    public String getPersonalStatus() {
        return null;
    }

    @Override
    public String getNickname() {
        return null;
    }

    @Override
    public File getAvatarFile() {
        return null;
    }

    @Override
    public File getThumbAvatarFile() {
        return null;
    }

    @Override
    public void downloadAvatar() {

    }

    @Override
    public StandardContact.Status getStatus() {
        return null;
    }

    @Override
    public boolean isPersistent() {
        return false;
    }

    @Override
    public void makePersistent() {

    }

    @Override
    public void makeNotPersistent() {

    }

    @Override
    public long getLastAccess() {
        return 0;
    }

    @Override
    public boolean isBlocked() {
        return false;
    }

    @Override
    public void setBlocked(boolean blocked) {

    }

    @Override
    public boolean isSame(Contact contact) {
        return false;
    }

    @Override
    public void update(HashMap<String, Object> contact) {

    }

    @Override
    public void updatePersistent(boolean persistence) {

    }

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
