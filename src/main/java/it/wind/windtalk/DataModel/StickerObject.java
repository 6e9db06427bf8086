/*
 * Plain holder for one sticker's id, text and owning set id, filled through setters by
 * StickersManager.addStickerSet.
 */
package it.wind.windtalk.DataModel;

public class StickerObject {

    private String stickerId;
    private String stickerText;
    /**
     * Links the sticker to the StickersSetClass whose id addStickerSet passes in.
     */
    private String stickerSetId;

    public StickerObject(String stickerSetId) {
    }

    public StickerObject() {
    }

    public String getStickerId() {
        return stickerId;
    }

    public void setStickerId(String stickerId) {
        this.stickerId = stickerId;
    }


    public String getStickerText() {
        return stickerText;
    }

    public void setStickerText(String stickerText) {
        this.stickerText = stickerText;
    }


    public String getStickerSetId() {
        return stickerSetId;
    }

    public void setStickerSetId(String stickerSetId) {
        this.stickerSetId = stickerSetId;
    }


}
