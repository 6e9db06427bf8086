/*
 * Realm model for a stored user, keyed by userId, holding a password string, a creation date and a
 * flag for whether the profile update has been done. The User constants name the key and the flag
 * for queries.
 */
package it.wind.windtalk.Services.Device.Realm.Database;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class UserTable extends RealmObject  {

    /**
     * Realm keeps userId unique, so each user id maps to at most one row.
     */
    @PrimaryKey
    private int userId;
    private String password;
    private Date creationDate;
    /**
     * False on a new object until it is set.
     */
    private boolean hasUserDoneProfileUpdate;

    public int getUserId() {

        return userId;
    }

    public void setUserId(int userId) {

        this.userId = userId;
    }

    public String getPassword() {

        return password;
    }

    public void setPassword(String password) {

        this.password = password;
    }

    public Date getCreationDate() {

        return creationDate;
    }

    public void setCreationDate(Date creationDate) {

        this.creationDate = creationDate;
    }

    public boolean isHasUserDoneProfileUpdate() {

        return hasUserDoneProfileUpdate;
    }

    public void setHasUserDoneProfileUpdate(boolean hasUserDoneProfileUpdate) {

        this.hasUserDoneProfileUpdate = hasUserDoneProfileUpdate;
    }

}
