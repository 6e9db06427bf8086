/*
 * String names of the fields of GroupsTable, each value equal to the name of the field it stands
 * for.
 */
package it.wind.windtalk.Services.Device.Realm.Database;

/*
   Return columns of table with groups of app
 */
public class Groups {


    public static final String COLUMN_NAME_IDENTIFIER = "identifier";


    /**
     * Names the int field ownerAccountId in GroupsTable.
     */
    public static final String COLUMN_NAME_OWNER_ACCOUNT_ID = "ownerAccountId";



    /**
     * A string field, distinct from the int primary key identifier.
     */
    public static final String COLUMN_NAME_SERVER_IDENTIFIER = "serverIdentifier";



    public static final String COLUMN_NAME_NAME = "name";



    public static final String COLUMN_NAME_AVATAR = "avatar";


    public static final String COLUMN_NAME_SUBSCRIBED = "subscribed";


    public static final String COLUMN_NAME_SUBSCRIBED_TIME = "subscribedTime";


    public static final String COLUMN_NAME_SUBSCRIBED_TOKEN = "subscribedToken";


    public static final String COLUMN_NAME_JOINED = "joined";

}
