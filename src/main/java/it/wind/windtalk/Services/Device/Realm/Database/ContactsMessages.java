/*
 * Holds the names of the four fields of ContactsMessagesTable as strings, one constant per field.
 */
package it.wind.windtalk.Services.Device.Realm.Database;

public class ContactsMessages {

    public static final String COLUMN_NAME_IDENTIFIER = "identifier";

    public static final String COLUMN_NAME_NAME = "name";

    public static final String COLUMN_NAME_phone = "phone";

    public static final String COLUMN_NAME_EMAIL = "email";

}
