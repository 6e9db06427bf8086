package io.realm;

import it.wind.windtalk.Services.Device.Realm.Database.genericMessage.GenericMessageItemTable;

/**
 * Declares accessor pairs for a generic message record: an int identifier, displayMessage,
 * classAction and ropz strings, and an int genericMessageStatus.
 */
public interface GenericMessagesTableRealmProxyInterface {
    public int realmGet$identifier();
    public void realmSet$identifier(int value);
    public String realmGet$displayMessage();
    public void realmSet$displayMessage(String value);
    public String realmGet$classAction();
    public void realmSet$classAction(String value);
    /**
     * items is a RealmList of GenericMessageItemTable, so one message holds an ordered list of
     * item records.
     */
    public RealmList<GenericMessageItemTable> realmGet$items();
    public void realmSet$items(RealmList<GenericMessageItemTable> value);
    public String realmGet$ropz();
    public void realmSet$ropz(String value);
    public int realmGet$genericMessageStatus();
    public void realmSet$genericMessageStatus(int value);
}
