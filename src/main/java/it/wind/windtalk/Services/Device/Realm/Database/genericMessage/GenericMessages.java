/*
 * Holds string constants equal to the six field names of GenericMessagesTable, including the items
 * list of child records, so those Realm fields share one name.
 */
package it.wind.windtalk.Services.Device.Realm.Database.genericMessage;

public class GenericMessages {

    public static final String COLUMN_NAME_IDENTIFIER = "identifier";
    public static final String COLUMN_NAME_ROPZ = "ropz";
    public static final String COLUMN_NAME_ITEMS = "items";
    public static final String COLUMN_NAME_CLASS_ACTION = "classAction";
    public static final String COLUMN_NAME_DISPLAY_MESSAGE = "displayMessage";
    public static final String COLUMN_NAME_STATUS_GENERIC_MESSAGE_STATUS = "genericMessageStatus";

}
