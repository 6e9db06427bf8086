/*
 * Defines a stored account record for the Realm database, where each private field becomes a
 * persisted property. The getters and setters are the only way to reach those fields, and on an
 * instance managed by a Realm they read and write the stored row. Setters on such a managed
 * instance may only be called inside a write transaction.
 */
package it.wind.windtalk.Services.Device.Realm.Database;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/*
   Get e set value od accounts of app
 */
public class AccountTable extends RealmObject {

    /**
     * Realm keeps this value unique in the table, and an int that is never set stays 0, so
     * inserting a second record with the same value fails.
     */
    @PrimaryKey
    private int identifier;

    /**
     * A string key kept apart from the numeric primary key above.
     */
    private String accountIdentifier;

    private String avatar;

    private String nickname;

    private String contactBookName;

    private String personalStatus;

    private boolean persistent;

    private boolean blocked;

    public int getIdentifier() {
        return identifier;
    }

    public void setIdentifier(int identifier) {
        this.identifier = identifier;
    }

    public String getAccountIdentifier() {
        return accountIdentifier;
    }

    public void setAccountIdentifier(String accountIdentifier) {
        this.accountIdentifier = accountIdentifier;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getContactBookName() {
        return contactBookName;
    }

    public void setContactBookName(String contactBookName) {
        this.contactBookName = contactBookName;
    }

    public String getPersonalStatus() {
        return personalStatus;
    }

    public void setPersonalStatus(String personalStatus) {
        this.personalStatus = personalStatus;
    }

    public boolean isPersistent() {
        return persistent;
    }

    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }
}
