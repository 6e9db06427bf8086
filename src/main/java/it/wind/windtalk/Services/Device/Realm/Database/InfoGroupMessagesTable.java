/*
 * Realm model row that pairs an int primary key with one text string. The public getters and
 * setters go through the realmGet$/realmSet$ accessors instead of the fields. A Realm-managed
 * proxy that overrides those accessors therefore reads and writes the stored row. An unmanaged
 * instance just uses its own two fields.
 */
package it.wind.windtalk.Services.Device.Realm.Database;

import io.realm.InfoGroupMessagesTableRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class InfoGroupMessagesTable extends RealmObject implements InfoGroupMessagesTableRealmProxyInterface {
    /**
     * Primary key, so it must be unique in the table: a plain insert of a second object with the
     * same value fails, while an insert-or-update replaces the existing row.
     */
    @PrimaryKey
    private int identifier;
    private String textMessage;

    public int getIdentifier() {
        return realmGet$identifier();
    }

    public void setIdentifier(int identifier) {
        realmSet$identifier(identifier);
    }

    public String getTextMessage() {
        return realmGet$textMessage();
    }

    public void setTextMessage(String textMessage) {
        realmSet$textMessage(textMessage);
    }

    /**
     * These overrides only touch the backing fields; the public accessors above call them rather
     * than the fields so the managed path is used when there is one.
     */
    @Override
    public int realmGet$identifier() {
        return identifier;
    }

    @Override
    public String realmGet$textMessage() {
        return textMessage;
    }

    @Override
    public void realmSet$identifier(int identifier) {
        this.identifier = identifier;
    }

    @Override
    public void realmSet$textMessage(String textMessage) {
        this.textMessage = textMessage;
    }
}
