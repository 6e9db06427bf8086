/*
 * Realm model holding, for each int key, a message string and a transaction-id string. Every
 * public getter and setter calls the matching realmGet$/realmSet$ method instead of touching the
 * field. A managed proxy overriding those methods thus reads and writes the stored row. An
 * unmanaged instance simply keeps the values in its own fields until it is copied into Realm.
 */
package it.wind.windtalk.Services.Device.Realm.Database;

import io.realm.InvioCreditoMessagesTableRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class InvioCreditoMessagesTable extends RealmObject implements InvioCreditoMessagesTableRealmProxyInterface {
    /**
     * Unique int key; inserting another object with the same value through a plain insert fails
     * instead of overwriting.
     */
    @PrimaryKey
    private int identifier;
    private String invioCreditoMessage;
    /**
     * Kept as a String, so equality queries compare the id as text: "007" and "7" are different
     * values.
     */
    private String invioCreditoIdTransazione;

    public int getIdentifier() {
        return realmGet$identifier();
    }

    public void setIdentifier(int identifier) {
        realmSet$identifier(identifier);
    }

    public String getInvioCreditoMessage() {
        return realmGet$invioCreditoMessage();
    }

    public void setInvioCreditoMessage(String invioCreditoMessage) {
        realmSet$invioCreditoMessage(invioCreditoMessage);
    }

    public String getInvioCreditoIdTransazione() {
        return realmGet$invioCreditoIdTransazione();
    }

    public void setInvioCreditoIdTransazione(String invioCreditoIdTransazione) {
        realmSet$invioCreditoIdTransazione(invioCreditoIdTransazione);
    }


    /**
     * Each override below only reads or writes its field; the public accessors above route through
     * these so a managed proxy can supply the stored value instead.
     */
    @Override
    public int realmGet$identifier() {
        return identifier;
    }

    @Override
    public String realmGet$invioCreditoIdTransazione() {
        return invioCreditoIdTransazione;
    }

    @Override
    public String realmGet$invioCreditoMessage() {
        return invioCreditoMessage;
    }

    @Override
    public void realmSet$identifier(int identifier) {
        this.identifier = identifier;
    }

    @Override
    public void realmSet$invioCreditoIdTransazione(String invioCreditoIdTransazione) {
        this.invioCreditoIdTransazione = invioCreditoIdTransazione;
    }

    @Override
    public void realmSet$invioCreditoMessage(String invioCreditoMessage) {
        this.invioCreditoMessage = invioCreditoMessage;
    }
}
