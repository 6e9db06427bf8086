package io.realm;

/**
 * One get/set pair per stored field of TextMessagesTable, implemented by the model and by its proxy.
 */
public interface TextMessagesTableRealmProxyInterface {
    public int realmGet$identifier();
    public void realmSet$identifier(int identifier);
    public String realmGet$textMessage();
    public void realmSet$textMessage(String textMessage);
}
