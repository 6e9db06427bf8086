package it.wind.windtalk.Services.Device.Realm.Database;

/*
   Return columns of table of relation group-user
 */
public class GroupsUsers {


    public static final String COLUMN_NAME_IDENTIFIER = "identifier";


    /**
     * A group id and an account id together form one membership row.
     */
    public static final String COLUMN_NAME_GROUP_ID = "groupId";

    public static final String COLUMN_NAME_ACCOUNT_ID ="accountId";

}
