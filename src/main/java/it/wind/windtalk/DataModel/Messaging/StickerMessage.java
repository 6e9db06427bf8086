/*
 * Carries a sticker reference, made of a set id, a sticker id and accompanying text, on top of the
 * common Message data, with plain accessors for each part.
 */
package it.wind.windtalk.DataModel.Messaging;

import java.util.Date;

public class StickerMessage extends Message {

    /**
     * Stored as given; neither id is checked or looked up here.
     */
    private String stickerSetId;
    private String stickerId;
    private String stickerText;


    public StickerMessage(it.wind.windtalk.DataModel.Thread thread, Date sendDate, String stickerSetId, String stickerId, String stickerText, String senderAccountIdentifier, String serverMessageId, int statusMessage, String messageArchivedId) {
        // Passes null as the downloader, so only the two ids and the text describe the sticker.
        super(thread, sendDate, senderAccountIdentifier, null, serverMessageId, statusMessage, messageArchivedId);

        this.stickerSetId = stickerSetId;
        this.stickerId = stickerId;
        this.stickerText = stickerText;
    }

    public String getStickerSetId() {
        return stickerSetId;
    }

    public void setStickerSetId(String stickerSetId) {
        this.stickerSetId = stickerSetId;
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
}
