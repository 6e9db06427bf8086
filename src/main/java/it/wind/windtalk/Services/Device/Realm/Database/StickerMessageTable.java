/*
 * Realm model for a sticker message row: an int primary key and three strings for the sticker id,
 * its text and its set id. The set is referenced by the stickerSetId string rather than by a Realm
 * link. Nothing here therefore ties the row to a StickersSetTable row or checks that one exists.
 * Public accessors go through the realmGet$/realmSet$ pair of the proxy interface.
 */
package it.wind.windtalk.Services.Device.Realm.Database;

import io.realm.RealmObject;
import io.realm.StickerMessageTableRealmProxyInterface;
import io.realm.annotations.PrimaryKey;

public class StickerMessageTable extends RealmObject implements StickerMessageTableRealmProxyInterface {

    /**
     * Primary key, 0 unless set. Two rows stored with the same value collide in Realm.
     */
    @PrimaryKey
    private int identifier;

    private String stickerId;
    private String stickerText;
    private String stickerSetId;

    public String getStickerText() {
        return realmGet$stickerText();
    }

    public void setStickerText(String stickerText) {
        this.realmSet$stickerText(stickerText);
    }

    public int getIdentifier() {
        return realmGet$identifier();
    }

    public void setIdentifier(int identifier) {
        this.realmSet$identifier(identifier);
    }

    public String getStickerSetId() {
        return realmGet$stickerSetId();
    }

    public void setStickerSetId(String stickerSetId) {
        this.realmSet$stickerSetId(stickerSetId);
    }

    public String getStickerId() {
        return realmGet$stickerId();
    }

    public void setStickerId(String stickerId) {
        this.realmSet$stickerId(stickerId);
    }

    /**
     * Field-level accessors for the proxy interface. On managed objects Realm's proxy subclass
     * overrides them, so code added here is bypassed there.
     */
    @Override
    public int realmGet$identifier() {
        return identifier;
    }

    @Override
    public void realmSet$identifier(int identifier) {
        this.identifier = identifier;
    }

    @Override
    public String realmGet$stickerId() {
        return stickerId;
    }

    @Override
    public void realmSet$stickerId(String stickerId) {
        this.stickerId = stickerId;
    }

    @Override
    public String realmGet$stickerText() {
        return stickerText;
    }

    @Override
    public void realmSet$stickerText(String stickerText) {
        this.stickerText = stickerText;
    }

    @Override
    public String realmGet$stickerSetId() {
        return stickerSetId;
    }

    @Override
    public void realmSet$stickerSetId(String stickerSetId) {
        this.stickerSetId = stickerSetId;
    }
}
