/*
 * Keeps a text body beside the common Message data and passes every other constructor argument on
 * to Message, with null as the fourth.
 */
package it.wind.windtalk.DataModel.Messaging;

import it.wind.windtalk.DataModel.Thread;

import java.util.Date;

/**
 * Plain text message (type 0).
 */
public class TextMessage extends Message {

    /* ATTRIBUTES */
    private String textMessage;

    /* CONSTRUCTORS */
    public TextMessage(Thread thread, Date sendDate, String textMessage, String senderAccountIdentifier, String serverMessageId, int statusMessage, String messageArchivedId) {
        super(thread, sendDate, senderAccountIdentifier, null, serverMessageId, statusMessage, messageArchivedId);
        this.textMessage = textMessage;
    }

    /* ACCESS */
    public String getTextMessage() {
        return textMessage;
    }

    /**
     * The body can be replaced after construction, and null is stored as given.
     */
    public void setTextMessage(String textMessage) {
        this.textMessage = textMessage;
    }
}
