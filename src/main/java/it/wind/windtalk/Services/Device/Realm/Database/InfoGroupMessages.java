/*
 * Column-name strings for querying InfoGroupMessagesTable, each equal to a field name there.
 */
package it.wind.windtalk.Services.Device.Realm.Database;

public class InfoGroupMessages {

    public static final String COLUMN_NAME_IDENTIFIER = "identifier";
    public static final String COLUMN_NAME_TEXT_MESSAGE = "textMessage";

}
