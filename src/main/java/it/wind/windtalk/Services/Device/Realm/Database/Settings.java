/*
 * Column name strings for SettingsTable, each equal to one of its three field names.
 */
package it.wind.windtalk.Services.Device.Realm.Database;

public class Settings {
    public static final String COLUMN_NAME_IDENTIFIER = "identifier";
    public static final String COLUMN_NAME_MESSAGE_ARCHIVED_ID = "messageArchivedId";
    public static final String COLUMN_NAME_SPOOL_ID = "spoolId";
}
