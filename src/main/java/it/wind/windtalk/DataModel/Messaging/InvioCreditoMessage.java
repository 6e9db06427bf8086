/*
 * Message carrying a text and a transaction identifier. The text can be changed later, but the
 * transaction id is final: it is set once by the constructor and can only be read afterwards. No
 * attachment downloader is used.
 */
package it.wind.windtalk.DataModel.Messaging;

import it.wind.windtalk.DataModel.Thread;

import java.util.Date;

public class InvioCreditoMessage extends Message {

    /* ATTRIBUTES */
    private String invioCreditoMessage;
    /**
     * final and without a setter, so a different transaction id needs a new message object.
     */
    private final String invioCreditoIdTransazione;

    /* CONSTRUCTORS */
    public InvioCreditoMessage(Thread thread, Date sendDate, String invioCreditoMessage, String invioCreditoIdTransazione, String senderAccountIdentifier, String serverMessageId, int statusMessage, String messageArchivedId) {
        super(thread, sendDate, senderAccountIdentifier, null, serverMessageId, statusMessage, messageArchivedId);
        this.invioCreditoMessage = invioCreditoMessage;
        this.invioCreditoIdTransazione = invioCreditoIdTransazione;
    }

    /* ACCESS */

    public String getInvioCreditoIdTransazione() {
        return invioCreditoIdTransazione;
    }

    public String getInvioCreditoMessage() {
        return invioCreditoMessage;
    }

    public void setInvioCreditoMessage(String invioCreditoMessage) {
        this.invioCreditoMessage = invioCreditoMessage;
    }
}
