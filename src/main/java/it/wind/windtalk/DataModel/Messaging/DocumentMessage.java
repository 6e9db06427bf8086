/*
 * Message subtype with no extra data; the constructor only forwards the common fields and fixes
 * the attachment downloader to null.
 */
package it.wind.windtalk.DataModel.Messaging;

import it.wind.windtalk.DataModel.Thread;

import java.util.Date;

public class DocumentMessage extends Message {

    /* CONSTRUCTORS */
    public DocumentMessage(Thread thread, Date sendDate, String senderAccountIdentifier, String serverMessageId, int statusMessage, String messageArchivedId) {
        super(thread, sendDate, senderAccountIdentifier, null, serverMessageId, statusMessage, messageArchivedId);
    }
}
