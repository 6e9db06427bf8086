package io.realm;

import java.util.Date;

/**
 * Declares realmGet$/realmSet$ accessor pairs for a group record. It has an int identifier,
 * strings for name, avatar, serverIdentifier and subscribedToken, and subscribed and joined flags.
 * subscribedTime is a Date and ownerAccountId is an int.
 */
public interface GroupsTableRealmProxyInterface {
    public int realmGet$identifier();
    public void realmSet$identifier(int value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$avatar();
    public void realmSet$avatar(String value);
    public boolean realmGet$subscribed();
    public void realmSet$subscribed(boolean value);
    public String realmGet$serverIdentifier();
    public void realmSet$serverIdentifier(String value);
    public String realmGet$subscribedToken();
    public void realmSet$subscribedToken(String value);
    public boolean realmGet$joined();
    public void realmSet$joined(boolean value);
    public Date realmGet$subscribedTime();
    public void realmSet$subscribedTime(Date value);
    public int realmGet$ownerAccountId();
    public void realmSet$ownerAccountId(int value);
}
