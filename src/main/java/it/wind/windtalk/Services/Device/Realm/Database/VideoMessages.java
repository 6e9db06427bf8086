/*
 * Field names of VideoMessagesTable for Realm queries; each value must match a field name in that
 * class exactly.
 */
package it.wind.windtalk.Services.Device.Realm.Database;

public class VideoMessages {
    public static final String COLUMN_NAME_IDENTIFIER = "identifier";
    public static final String COLUMN_NAME_FILENAME = "filename";
    public static final String COLUMN_NAME_FILENAME_THUMB = "filenameThumb";
}
