/*
 * Contact built from fixed constructor values: an account identifier, a sort index, a userType bit
 * mask, a nickname and a drawable resource id. Most inherited methods return null, false or 0, or
 * do nothing. The working path is getContact. It turns these values into a StandardContact whose
 * persistence flag comes from matching userType against the profile read from shared preferences.
 */
package it.wind.windtalk.DataModel.ContactBook.Contacts;

import it.wind.windtalk.DataModel.ContactBook.Contact;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Foundations.Utils.SharedPreferencesUtils;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.Utilities.Application;

import java.io.File;
import java.util.HashMap;

public class SpecialContact extends Contact{
    private String accountIdentifier = null;
    private String nickname = "";
    private int indexSort = 0;
    /**
     * Bit mask tested against the profile number in isPersistence.
     */
    private int userType = 0;
    /**
     * Android drawable resource id. getContact loads it through Resources, which throws
     * NotFoundException if no drawable has this id.
     */
    private int avatar=0;

    public SpecialContact(final String accountIdentifier,final int indexSort, final int userType,final String nickname, int avatar) {
        this.accountIdentifier = accountIdentifier;
        this.indexSort = indexSort;
        this.userType = userType;
        this.nickname = nickname;
        this.avatar = avatar;
    }

    @Override
    public void init() {

    }

    @Override
    public String getAccountIdentifier() {
        return accountIdentifier;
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

    /**
     * Returns null; the stored nickname is read only by getContact.
     */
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

    public void setAccountIdentifier(String accountIdentifier) {
        this.accountIdentifier = accountIdentifier;
    }


    public int getIndexSort() {
        return indexSort;
    }

    public void setIndexSort(int indexSort) {
        this.indexSort = indexSort;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    /**
     * Returns 0 for any argument. indexSort is not consulted here, so ordering by it must use
     * getIndexSort.
     */
    @Override
    public int compareTo(Object another) {
        return 0;
    }

    /**
     * Creates a new StandardContact on each call, passing accountIdentifier as both its first and
     * last argument and nickname twice. Example: userType 5 (binary 101) with a stored profile of
     * 0 tests profile 1; 5 & 1 = 1, so active is true. With profile 2, 5 & 2 = 0, so active is
     * false.
     */
    public Contact getContact(){
        int profile = SharedPreferencesUtils.getInstance().getMsisdnProfile();
        // A zero profile becomes 1, so the lowest bit of userType decides.
        if (profile == 0){
            profile = 1;
        }
        boolean active = isPersistence(profile);
        byte[] blob = Utils.getBytes(Application.getInstance().getResources().getDrawable(avatar));
        Contact contact = new StandardContact(accountIdentifier, nickname, nickname, "", false, 0, active, false,accountIdentifier);
        return contact;
    }

    /**
     * True when userType and profile share at least one set bit; a profile of 0 always gives
     * false.
     */
    public boolean isPersistence(final int profile){
        return (userType & profile) != 0;
    }
}
