/*
 * Column name strings matching the three fields of StickerTable: identifier, stickerId and
 * stickerText.
 */
package it.wind.windtalk.Services.Device.Realm.Database;

public class Sticker {
    public static final String COLUMN_NAME_IDENTIFIER = "identifier";

    public static final String COLUMN_NAME_STICKER_ID = "stickerId";
    public static final String COLUMN_NAME_STICKER_TEXT = "stickerText";
}
