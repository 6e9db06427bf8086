/*
 * Realm model pairing an int primary key with one textMessage string. Its accessors go through the
 * realmGet$/realmSet$ pair of the proxy interface, reading the field when unmanaged and the
 * database when managed.
 */
package it.wind.windtalk.Services.Device.Realm.Database;

import io.realm.RealmObject;
import io.realm.TextMessagesTableRealmProxyInterface;
import io.realm.annotations.PrimaryKey;

public class TextMessagesTable extends RealmObject implements TextMessagesTableRealmProxyInterface {

    /**
     * 0 unless set. Realm keeps the key unique, so each stored row needs its own value.
     */
    @PrimaryKey
    private int identifier;
    private String textMessage;

    public int getIdentifier() {
        return realmGet$identifier();
    }

    public void setIdentifier(int identifier) {
        this.realmSet$identifier(identifier);
    }

    public String getTextMessage() {
        return realmGet$textMessage();
    }

    public void setTextMessage(String textMessage) {
        this.realmSet$textMessage(textMessage);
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
    public String realmGet$textMessage() {
        return textMessage;
    }

    @Override
    public void realmSet$textMessage(String textMessage) {
        this.textMessage = textMessage;
    }
}
