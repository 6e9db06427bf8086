/*
 * Column-name strings for LocationMessagesTable queries.
 */
package it.wind.windtalk.Services.Device.Realm.Database;

public class LocationMessages {

    public static final String COLUMN_NAME_IDENTIFIER = "identifier";
    public static final String COLUMN_NAME_LAT = "lat";
    /**
     * Named LON but its value is "lng", the field name used in LocationMessagesTable.
     */
    public static final String COLUMN_NAME_LON = "lng";
    public static final String COLUMN_NAME_TEXT = "text";

}
