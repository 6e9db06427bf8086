/*
 * String names of four ImageMessagesTable fields: identifier, filename, filenameThumb and caption.
 */
package it.wind.windtalk.Services.Device.Realm.Database;

public class ImageMessages {


    public static final String COLUMN_NAME_IDENTIFIER = "identifier";

    public static final String COLUMN_NAME_FILENAME = "filename";

    public static final String COLUMN_NAME_FILENAME_THUMB = "filenameThumb";

    public static final String COLUMN_NAME_CAPTION = "caption";



}
