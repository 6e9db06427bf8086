/*
 * String constants naming the columns of PreviewUrlMessagesTable. Each value equals one of that
 * class's seven field names, so renaming a field there means changing the matching string here
 * too.
 */
package it.wind.windtalk.Services.Device.Realm.Database;

public class PreviewUrlMessages {
    //UrlMessages
    public static final String COLUMN_NAME_IDENTIFIER = "identifier";
    public static final String COLUMN_NAME_TITLE = "title";
    public static final String COLUMN_NAME_DESCRIPTION = "description";
    public static final String COLUMN_NAME_SITE = "site";
    public static final String COLUMN_NAME_IMAGE_URL = "imageUrl";
    public static final String COLUMN_NAME_IMAGE_FILENAME = "imageFilename";
    public static final String COLUMN_NAME_TEXT_MESSAGE = "textMessage";
}
