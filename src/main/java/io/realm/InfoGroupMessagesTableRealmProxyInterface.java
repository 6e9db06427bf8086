package io.realm;

/**
 * One get/set pair per stored field of InfoGroupMessagesTable, implemented by the model and by its proxy.
 */
public interface InfoGroupMessagesTableRealmProxyInterface {
    public int realmGet$identifier();
    public String realmGet$textMessage();
    public void realmSet$identifier(int identifier);
    public void realmSet$textMessage(String textMessage);
}
