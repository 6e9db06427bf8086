/*
 * Realm model for a single sticker: an int primary key plus stickerId and stickerText strings.
 * StickersSetTable holds rows of this type in its stickers list. Each public accessor calls the
 * matching realmGet$/realmSet$ method, which reads the field on an unmanaged object and the
 * database on a managed one.
 */
package it.wind.windtalk.Services.Device.Realm.Database;

import io.realm.RealmObject;
import io.realm.StickerTableRealmProxyInterface;
import io.realm.annotations.PrimaryKey;

public class StickerTable extends RealmObject implements StickerTableRealmProxyInterface {

    /**
     * Primary key, separate from the stickerId string. It is 0 unless set, and stored rows need
     * distinct values.
     */
    @PrimaryKey
    private int identifier;

    private String stickerId;
    private String stickerText;

    public String getStickerId() {
        return realmGet$stickerId();
    }

    public void setStickerId(String stickerId) {
        this.realmSet$stickerId(stickerId);
    }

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
}
