/*
 * Each constant's value equals the name of a field in AccountTable, such as "nickname", so
 * renaming a field there needs the matching string changed here.
 */
package it.wind.windtalk.Services.Device.Realm.Database;

/*
   Return table columns of Account
 */
public class Account {


    /**
     * Names the int primary-key field, not the string accountIdentifier field below.
     */
    public static final String COLUMN_NAME_IDENTIFIER = "identifier";


    public static final String COLUMN_NAME_ACCOUNT_IDENTIFIER = "accountIdentifier";


    public static final String COLUMN_NAME_AVATAR = "avatar";

    public static final String COLUMN_NAME_NICKNAME = "nickname";

    public static final String COLUMN_NAME_PERSONAL_STATUS = "personalStatus";


    public static final String COLUMN_NAME_CONTACTBOOK_NAME = "contactBookName";


    public static final String COLUMN_NAME_PERSISTENT = "persistent";


    public static final String COLUMN_NAME_ACTIVE = "active";


    public static final String COLUMN_NAME_BLOCKED = "blocked";

}
