/*
 * Realm model for a sticker set: an int primary key, string id, author and name, an int version,
 * an enabled flag, and a list of StickerTable rows. Public accessors pass through the
 * realmGet$/realmSet$ methods of the proxy interface. The same calls therefore read the fields on
 * an unmanaged object and the database once Realm manages it. The stickers list links to
 * StickerTable rows rather than embedding copies of them in the set.
 */
package it.wind.windtalk.Services.Device.Realm.Database;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.StickersSetTableRealmProxyInterface;
import io.realm.annotations.PrimaryKey;

public class StickersSetTable extends RealmObject implements StickersSetTableRealmProxyInterface {

    /**
     * Primary key, 0 unless set. stickerSetId is a separate string, and nothing here keeps it
     * unique.
     */
    @PrimaryKey
    private int identifier;

    private String stickerSetId;
    private String stickerSetAuthor;
    /**
     * On a new unmanaged object the version defaults to 0 and the enabled flag to false; nothing
     * here compares or raises the version.
     */
    private int stickerSetVersion;
    private String stickerSetName;
    private boolean stickerSetEnabled;
    /**
     * Null on a new unmanaged object until setStickers is called.
     */
    private RealmList<StickerTable> stickers;

    /**
     * Returns the raw list from realmGet$stickers as RealmList<StickerTable> through an unchecked
     * conversion.
     */
    public RealmList<StickerTable> getStickers() {
        return realmGet$stickers();
    }

    /**
     * On an unmanaged object the caller's list reference is kept, not copied, so later changes to
     * that list show up here.
     */
    public void setStickers(RealmList<StickerTable> stickers) {
        this.realmSet$stickers(stickers);
    }

    public boolean isStickerSetEnabled() {
        return realmGet$stickerSetEnabled();
    }

    public void setStickerSetEnabled(boolean stickerSetEnabled) {
        this.realmSet$stickerSetEnabled(stickerSetEnabled);
    }

    public int getStickerSetVersion() {
        return realmGet$stickerSetVersion();
    }

    public void setStickerSetVersion(int stickerSetVersion) {
        this.realmSet$stickerSetVersion(stickerSetVersion);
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

    public String getStickerSetName() {
        return realmGet$stickerSetName();
    }

    public void setStickerSetName(String stickerSetName) {
        this.realmSet$stickerSetName(stickerSetName);
    }

    public String getStickerSetAuthor() {
        return realmGet$stickerSetAuthor();
    }

    public void setStickerSetAuthor(String stickerSetAuthor) {
        this.realmSet$stickerSetAuthor(stickerSetAuthor);
    }

    /**
     * Field-level methods for the proxy interface. On managed objects Realm's proxy subclass
     * overrides them, so code added here is bypassed once the object is stored.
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
    public String realmGet$stickerSetId() {
        return stickerSetId;
    }

    @Override
    public void realmSet$stickerSetId(String stickerSetId) {
        this.stickerSetId = stickerSetId;
    }

    @Override
    public String realmGet$stickerSetAuthor() {
        return stickerSetAuthor;
    }

    @Override
    public void realmSet$stickerSetAuthor(String stickerSetAuthor) {
        this.stickerSetAuthor = stickerSetAuthor;
    }

    @Override
    public int realmGet$stickerSetVersion() {
        return stickerSetVersion;
    }

    @Override
    public void realmSet$stickerSetVersion(int stickerSetVersion) {
        this.stickerSetVersion = stickerSetVersion;
    }

    @Override
    public String realmGet$stickerSetName() {
        return stickerSetName;
    }

    @Override
    public void realmSet$stickerSetName(String stickerSetName) {
        this.stickerSetName = stickerSetName;
    }

    @Override
    public boolean realmGet$stickerSetEnabled() {
        return stickerSetEnabled;
    }

    @Override
    public void realmSet$stickerSetEnabled(boolean stickerSetEnabled) {
        this.stickerSetEnabled = stickerSetEnabled;
    }

    /**
     * The getter keeps a raw RealmList; the setter takes the element type, as the proxy interface
     * declares it. The typed accessors above are the ones to call.
     */
    @Override
    public RealmList realmGet$stickers() {
        return stickers;
    }

    @Override
    public void realmSet$stickers(RealmList<StickerTable> stickers) {
        this.stickers = stickers;
    }
}
