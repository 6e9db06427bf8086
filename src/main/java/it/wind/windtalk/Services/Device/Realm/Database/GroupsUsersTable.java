/*
 * Stored Realm record linking one group to one account through two plain int fields rather than
 * Realm object links, so nothing checks that either id exists.
 */
package it.wind.windtalk.Services.Device.Realm.Database;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/*
   get e set value of table group-user
 */
public class GroupsUsersTable extends RealmObject {

    /**
     * Only this key is unique, so the same group and account pair may appear in several rows.
     */
    @PrimaryKey
    private int identifier;

    private int groupId;


    private int accountId;

    public int getIdentifier() {
        return identifier;
    }

    public void setIdentifier(int identifier) {
        this.identifier = identifier;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getAccountId() {
        return accountId;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }


}
