/*
 * Realm model holding two string values, messageArchivedId and spoolId, under an int primary key.
 * Public accessors delegate to the realmGet$/realmSet$ pair of the proxy interface. As a result
 * they read plain fields before the object is stored and database values after.
 */
package it.wind.windtalk.Services.Device.Realm.Database;

import io.realm.RealmObject;
import io.realm.SettingsTableRealmProxyInterface;
import io.realm.annotations.PrimaryKey;

public class SettingsTable extends RealmObject implements SettingsTableRealmProxyInterface {
    /**
     * Primary key, 0 unless set. Two rows stored with the same value collide.
     */
    @PrimaryKey
    private int identifier;
    private String messageArchivedId;
    private String spoolId;

    public int getIdentifier() {
        return realmGet$identifier();
    }

    public void setIdentifier(int identifier) {
        this.realmSet$identifier(identifier);
    }

    public String getMessageArchivedId() {
        return realmGet$messageArchivedId();
    }

    /**
     * The argument is stored into messageArchivedId, whatever its parameter name suggests.
     */
    public void setMessageArchivedId(String serverMessageId) {
        this.realmSet$messageArchivedId(serverMessageId);
    }

    public String getSpoolId() {
        return realmGet$spoolId();
    }

    public void setSpoolId(String spoolId) {
        this.realmSet$spoolId(spoolId);
    }

    @Override
    public int realmGet$identifier() {
        return identifier;
    }

    @Override
    public void realmSet$identifier(int identifier) {
        this.identifier = identifier;
    }

    @Override
    public String realmGet$messageArchivedId() {
        return messageArchivedId;
    }

    @Override
    public void realmSet$messageArchivedId(String messageArchivedId) {
        this.messageArchivedId = messageArchivedId;
    }

    @Override
    public String realmGet$spoolId() {
        return spoolId;
    }

    @Override
    public void realmSet$spoolId(String spoolId) {
        this.spoolId = spoolId;
    }
}
