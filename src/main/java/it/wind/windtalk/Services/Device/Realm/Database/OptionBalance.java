/*
 * Column-name strings for OptionBalanceTable queries, each equal to a field name there; apart from
 * identifier, all of them name String fields.
 */
package it.wind.windtalk.Services.Device.Realm.Database;

public class OptionBalance {
    public static final String COLUMN_NAME_IDENTIFIER = "identifier";
    public static final String COLUMN_NAME_TITLE = "title";
    public static final String COLUMN_NAME_OPTIONS = "options";
    public static final String COLUMN_NAME_PRIORITY = "priority";
    public static final String COLUMN_NAME_EXPIRE = "expire";
    public static final String COLUMN_NAME_CLASSIFICAZIONE = "classificazione";
}
