/*
 * String names of the identifier and filename fields of AudioMessagesTable.
 */
package it.wind.windtalk.Services.Device.Realm.Database;

public class AudioMessages {

    public static final String COLUMN_NAME_IDENTIFIER = "identifier";

    public static final String COLUMN_NAME_FILENAME = "filename";
}
