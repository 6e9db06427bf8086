/*
 * Column name strings for StickersSetTable, each equal to one of its fields.
 * COLUMN_NAME_STICKER_SET_ENABLE holds stickerSetEnabled, and COLUMN_NAME_STICKER_SET_STICKERS
 * holds stickers, the list of StickerTable links.
 */
package it.wind.windtalk.Services.Device.Realm.Database;

public class StickersSet {
    public static final String COLUMN_NAME_IDENTIFIER = "identifier";
    public static final String COLUMN_NAME_STICKER_SET_ID = "stickerSetId";
    public static final String COLUMN_NAME_STICKER_SET_AUTHOR = "stickerSetAuthor";
    public static final String COLUMN_NAME_STICKER_SET_VEERSION = "stickerSetVersion";
    public static final String COLUMN_NAME_STICKER_SET_NAME = "stickerSetName";
    public static final String COLUMN_NAME_STICKER_SET_ENABLE = "stickerSetEnabled";
    public static final String COLUMN_NAME_STICKER_SET_STICKERS = "stickers";

}
