/*
 * Stored Realm record for a group. It holds an int primary key, an int owner account id, a string
 * server identifier, name and avatar strings, a joined flag, and subscription state made of a
 * flag, a time and a token. Accessors pass values straight through, and on a managed instance
 * setters require a write transaction.
 */
package it.wind.windtalk.Services.Device.Realm.Database;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

/*
   Get e set value of groups of app
 */
public class GroupsTable extends RealmObject {

    /**
     * Unique per row, and of a different type from serverIdentifier, which is a string.
     */
    @PrimaryKey
    private int identifier;

    private int ownerAccountId;

    private String serverIdentifier;

    private String name;

    private String avatar;

    /**
     * The three subscription fields are set independently, and nothing here keeps subscribed,
     * subscribedTime and subscribedToken consistent with each other.
     */
    private boolean subscribed;

    private Date subscribedTime;

    private String subscribedToken;

    private boolean joined;

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public Date getSubscribedTime() {
        return subscribedTime;
    }

    public void setSubscribedTime(Date subscribedTime) {
        this.subscribedTime = subscribedTime;
    }

    public String getSubscribedToken() {
        return subscribedToken;
    }

    public void setSubscribedToken(String subscribedToken) {
        this.subscribedToken = subscribedToken;
    }

    public boolean isJoined() {
        return joined;
    }
    public void setJoined(boolean joined) {
        this.joined = joined;
    }

    public int getIdentifier() {
        return identifier;
    }

    public void setIdentifier(int identifier) {
        this.identifier = identifier;
    }

    public String getServerIdentifier() {
        return serverIdentifier;
    }

    public void setServerIdentifier(String serverIdentifier) {
        this.serverIdentifier = serverIdentifier;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getOwnerAccountId() { return ownerAccountId; }
    public void setOwnerAccountId(int ownerAccountId) {
        this.ownerAccountId = ownerAccountId;
    }
}
