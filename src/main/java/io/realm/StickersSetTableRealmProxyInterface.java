/*
 * Declares accessors for six scalar fields of a sticker set and for its list of stickers. Every
 * setter names its parameter value.
 */
package io.realm;

import it.wind.windtalk.Services.Device.Realm.Database.StickerTable;

/**
 * One get/set pair per stored field of StickersSetTable, implemented by the model and by its proxy.
 */
public interface StickersSetTableRealmProxyInterface {
    public int realmGet$identifier();
    public void realmSet$identifier(int value);
    public String realmGet$stickerSetId();
    public void realmSet$stickerSetId(String value);
    public String realmGet$stickerSetName();
    public void realmSet$stickerSetName(String value);
    public String realmGet$stickerSetAuthor();
    public void realmSet$stickerSetAuthor(String value);
    /**
     * stickerSetEnabled is a primitive boolean, so this getter never returns null.
     */
    public boolean realmGet$stickerSetEnabled();
    public void realmSet$stickerSetEnabled(boolean value);
    public int realmGet$stickerSetVersion();
    public void realmSet$stickerSetVersion(int value);
    /**
     * This is the only accessor that returns other rows rather than a plain value: a RealmList of
     * StickerTable entries. That is why StickerTable is imported.
     */
    public RealmList<StickerTable> realmGet$stickers();
    public void realmSet$stickers(RealmList<StickerTable> value);
}
