/*
 * Holds eight string constants whose values equal the eight field names of
 * GenericMessageItemTable, so each persisted item attribute can be named in one place.
 */
package it.wind.windtalk.Services.Device.Realm.Database.genericMessage;

public class GenericMessageItem {
    public static final String COLUMN_NAME_TRIGGER = "trigger";
    public static final String COLUMN_NAME_IDENTIFIER = "identifier";
    public static final String COLUMN_NAME_TYPE = "type";
    public static final String COLUMN_NAME_ACTION = "action";
    public static final String COLUMN_NAME_CAPTION = "caption";
    public static final String COLUMN_NAME_ACTION_TARGET_URL = "actionTargetUrl";
    public static final String COLUMN_NAME_TARGET = "target";
    public static final String COLUMN_NAME_VALUE = "value";
}
