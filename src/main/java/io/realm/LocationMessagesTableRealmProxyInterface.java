package io.realm;

/**
 * One get/set pair per stored field of LocationMessagesTable, implemented by the model and by its proxy.
 */
public interface LocationMessagesTableRealmProxyInterface {
    public int realmGet$identifier();
    public String realmGet$lat();
    public String realmGet$lng();
    public String realmGet$text();
    public void realmSet$identifier(int identifier);
    public void realmSet$lat(String lat);
    public void realmSet$lng(String lng);
    public void realmSet$text(String text);
}
