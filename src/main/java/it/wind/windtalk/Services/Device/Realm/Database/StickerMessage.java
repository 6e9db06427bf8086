/*
 * Column name strings matching the four fields of StickerMessageTable, from the primary key
 * through stickerSetId.
 */
package it.wind.windtalk.Services.Device.Realm.Database;

public class StickerMessage {
    public static final String COLUMN_NAME_IDENTIFIER = "identifier";

    public static final String COLUMN_NAME_STICKER_ID = "stickerId";
    public static final String COLUMN_NAME_STICKER_TEXT = "stickerText";
    public static final String COLUMN_NAME_STICKER_SET_ID = "stickerSetId";
}
