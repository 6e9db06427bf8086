/*
 * Column name strings equal to the two field names of TextMessagesTable.
 */
package it.wind.windtalk.Services.Device.Realm.Database;

public class TextMessages {
    //TextMessages
    public static final String COLUMN_NAME_IDENTIFIER = "identifier";
    public static final String COLUMN_NAME_TEXT_MESSAGE = "textMessage";
}
