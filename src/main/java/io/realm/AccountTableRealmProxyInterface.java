/*
 * Declares a realmGet$/realmSet$ accessor pair for each field of an account record. The fields are
 * an int identifier, string fields (nickname, accountIdentifier, avatar, personalStatus,
 * contactBookName) and two boolean flags, persistent and blocked.
 */
package io.realm;

public interface AccountTableRealmProxyInterface {
    public int realmGet$identifier();
    public void realmSet$identifier(int value);
    public String realmGet$nickname();
    public void realmSet$nickname(String value);
    public String realmGet$accountIdentifier();
    public void realmSet$accountIdentifier(String value);
    public String realmGet$avatar();
    public void realmSet$avatar(String value);
    public String realmGet$personalStatus();
    public void realmSet$personalStatus(String value);
    public boolean realmGet$persistent();
    public void realmSet$persistent(boolean value);
    public boolean realmGet$blocked();
    public void realmSet$blocked(boolean value);
    public String realmGet$contactBookName();
    public void realmSet$contactBookName(String value);
}
