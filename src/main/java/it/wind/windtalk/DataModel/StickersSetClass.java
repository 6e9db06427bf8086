/*
 * Plain holder for one sticker set's id, name, author, enabled flag, version and sticker list;
 * LocalDatabaseFacade returns these to StickersManager.
 */
package it.wind.windtalk.DataModel;

import java.util.ArrayList;

public class StickersSetClass {

    /**
     * Sort key in StickersManager.getStickersSet and lookup key for getStickersSetById.
     */
    private String stickerSetId;
    private String stickerSetName;
    private String stickerSetAuthor;
    private boolean stickerSetEnabled ;
    /**
     * Compared with the version in stickers.json; a lower stored value causes the set to be
     * deleted and added again.
     */
    private int stickerSetVersion;
    private ArrayList<StickerObject> stickers;


    public String getStickerSetId() {
        return stickerSetId;
    }

    public void setStickerSetId(String stickerSetId) {
        this.stickerSetId = stickerSetId;
    }


    public String getStickerSetName() {
        return stickerSetName;
    }

    public void setStickerSetName(String stickerSetName) {
        this.stickerSetName = stickerSetName;
    }

    public String getStickerSetAuthor() {
        return stickerSetAuthor;
    }

    public void setStickerSetAuthor(String stickerSetAuthor) {
        this.stickerSetAuthor = stickerSetAuthor;
    }

    public boolean isStickerSetEnabled() {
        return stickerSetEnabled;
    }

    public void setStickerSetEnabled(boolean stickerSetEnabled) {
        this.stickerSetEnabled = stickerSetEnabled;
    }

    public int getStickerSetVersion() {
        return stickerSetVersion;
    }

    public void setStickerSetVersion(int stickerSetVersion) {
        this.stickerSetVersion = stickerSetVersion;
    }

    public ArrayList<StickerObject> getStickers() {
        return stickers;
    }

    public void setStickers(ArrayList<StickerObject> stickers) {
        this.stickers = stickers;
    }
}
