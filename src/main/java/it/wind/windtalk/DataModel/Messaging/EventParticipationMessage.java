/*
 * Message reporting an answer to an event. It pairs an event identifier with a choice string and
 * offers the two choice values as constants. No attachment downloader is attached.
 */
package it.wind.windtalk.DataModel.Messaging;

import it.wind.windtalk.DataModel.Thread;

import java.util.Date;

public class EventParticipationMessage extends Message {

    /* CONSTANTS */
    public static final String PARTICIPANT = "PARTICIPANT";
    public static final String NOT_PARTICIPANT = "NOT_PARTICIPANT";

    /* ATTRIBUTES */
    private String eventId;
    private String eventChoice; // PARTICIPANT or NOT_PARTICIPANT

    /* CONSTRUCTORS */
    public EventParticipationMessage(Thread thread, Date sendDate, String eventIdentifier, String eventChoice, String senderAccountIdentifier, String serverMessageId, int statusMessage, String messageArchivedId) {
        super(thread, sendDate, senderAccountIdentifier, null, serverMessageId, statusMessage, messageArchivedId);
        // eventIdentifier is stored as eventId. eventChoice is taken as given, and nothing here
        // checks it against PARTICIPANT or NOT_PARTICIPANT.
        this.eventId = eventIdentifier;
        this.eventChoice = eventChoice;
    }

    /* ACCESS */
    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getEventChoice() {
        return eventChoice;
    }

    public void setEventChoice(String eventChoice) {
        this.eventChoice = eventChoice;
    }
}
