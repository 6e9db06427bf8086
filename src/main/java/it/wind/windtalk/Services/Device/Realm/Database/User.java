/*
 * Field names of UserTable for Realm queries, matching its fields exactly.
 */
package it.wind.windtalk.Services.Device.Realm.Database;

public class User {

    public static final String COLUMN_NAME_USER_ID = "userId";
    public static final String COLUMN_NAME_HAS_USER_DONE_PROFILE_UPDATE = "hasUserDoneProfileUpdate";

}
