package io.realm;

/**
 * One get/set pair per stored field of StickerTable, implemented by the model and by its proxy.
 */
public interface StickerTableRealmProxyInterface {
    public int realmGet$identifier();
    public void realmSet$identifier(int identifier);
    public String realmGet$stickerId();
    public void realmSet$stickerId(String stickerId);
    public String realmGet$stickerText();
    public void realmSet$stickerText(String stickerText);
}
