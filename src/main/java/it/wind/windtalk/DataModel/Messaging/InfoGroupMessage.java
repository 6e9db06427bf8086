package it.wind.windtalk.DataModel.Messaging;

import it.wind.windtalk.DataModel.Group;

import java.util.Date;

/**
 * Information line shown inside a group chat, such as the notice of its creation.
 */
public class InfoGroupMessage extends Message {

    /* ATTRIBUTES */
    private String textMessage;

    /* CONSTRUCTORS */
    public InfoGroupMessage(Group thread, Date sendDate, String textMessage, String senderAccountIdentifier, String serverMessageId, int statusMessage, String messageArchivedId) {
        super(thread, sendDate, senderAccountIdentifier, null, serverMessageId, statusMessage, messageArchivedId);
        this.textMessage = textMessage;
    }

    /* ACCESS */
    public String getTextMessage() {
        return textMessage;
    }

    public void setTextMessage(String textMessage) {
        this.textMessage = textMessage;
    }
}
