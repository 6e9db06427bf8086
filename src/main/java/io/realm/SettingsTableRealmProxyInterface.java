/*
 * Declares realmGet$ and realmSet$ pairs for identifier, spoolId and messageArchivedId, which
 * SettingsTableRealmProxy implements against its table row.
 */
package io.realm;

public interface SettingsTableRealmProxyInterface {
    public int realmGet$identifier();
    public void realmSet$identifier(int value);
    public String realmGet$spoolId();
    public void realmSet$spoolId(String value);
    public String realmGet$messageArchivedId();
    public void realmSet$messageArchivedId(String value);
}
