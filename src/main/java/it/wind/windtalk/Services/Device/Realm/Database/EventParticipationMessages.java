package it.wind.windtalk.Services.Device.Realm.Database;

/*
   Return columns of table of participation to events
 */
public class EventParticipationMessages {

    public static final String COLUMN_NAME_IDENTIFIER = "identifier";

    /**
     * The eventId field links a participation row to an event.
     */
    public static final String COLUMN_NAME_EVENT_ID = "eventId";



}
