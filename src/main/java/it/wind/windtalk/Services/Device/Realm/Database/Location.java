/*
 * Column-name strings for LocationTable queries, each equal to a field name there; the identifier
 * column is a String key in that table.
 */
package it.wind.windtalk.Services.Device.Realm.Database;

public class Location {

    public static final String COLUMN_NAME_IDENTIFIER = "identifier";
    public static final String COLUMN_NAME_LONGITUDE = "longitude";
    public static final String COLUMN_NAME_LATITUDE = "latitude";
    public static final String COLUMN_NAME_DATE = "date";
}
