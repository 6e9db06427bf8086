/*
 * Holds the stored field names of an event record as string constants, covering its image, text,
 * participants, dates and location, and each value must match its field name exactly.
 */
package it.wind.windtalk.Services.Device.Realm.Database;

public class EventMessages {

    public static final String COLUMN_NAME_IDENTIFIER = "identifier";

    /**
     * The value is "imageFilename", which differs from the constant's own name.
     */
    public static final String COLUMN_NAME_IMAGE_NAME = "imageFilename";

    public static final String COLUMN_NAME_IMAGE_URL = "imageUrl";

    public static final String COLUMN_NAME_NAME = "name";

    public static final String COLUMN_NAME_DESCRIPTION = "description";

    public static final String COLUMN_NAME_PARTICIPANTS = "participants";

    public static final String COLUMN_NAME_NOT_PARTICIPANTS = "notParticipants";

    public static final String COLUMN_NAME_START_DATE = "startDate";

    public static final String COLUMN_NAME_END_DATE = "endDate";

    public static final String COLUMN_NAME_LOCATION = "location";



}
