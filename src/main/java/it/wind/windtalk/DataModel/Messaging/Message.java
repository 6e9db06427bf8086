/*
 * Abstract base of the message types. It holds the thread, send date, sender account identifier,
 * optional attachment downloader, server-assigned id, archive id and an integer status, all filled
 * by the constructor the subtypes call. The status is a plain int meant to hold one of the STATUS
 * constants. The boolean status hooks store nothing and report false in this class, and isIncoming
 * decides direction by comparing the sender with the registered user.
 */
package it.wind.windtalk.DataModel.Messaging;

import it.wind.windtalk.DataModel.Thread;
import it.wind.windtalk.DataModel.User;
import it.wind.windtalk.Services.Server.Attachment.AttachmentDownloader;

import java.util.Date;

/**
 * Classe astratta che rappresenta il messaggio.
 */
public abstract class Message {

    /* CONST */
    public final static int STATUS_SENT = 0;
    /**
     * Codes for statusMessage. The values skip 3, and SENDING is 4 while RECEIVED is 5, so compare
     * against the constants rather than assuming an order.
     */
    public final static int STATUS_NOT_SENT = 1;
    public final static int STATUS_DELIVERED = 2;
    public final static int STATUS_RECEIVED = 5;
    public final static int STATUS_SENDING = 4;
    public final static int STATUS_DELIVERY_RECEIVED = 6;
    public final static int STATUS_DELIVERY_SENT = 7;
    public final static int STATUS_READ_SENT = 8;
    public final static int STATUS_READ_RECEIVED = 9;

    /**
     * Starts false and is independent of statusMessage; only its setter changes it.
     */
    private boolean sendInfoApp = false;

    /* ATTRIBUTES */
    private Thread thread; // Thread relativo al messaggio
    private Date sendDate; // Data e ora del messaggio
    private String senderAccountIdentifier; // AccountIdentifier del mittente (può essere il mittente o l'account io)
    private AttachmentDownloader downloader; // downloader riferito al messaggio di allegato (da null se non è allegato)

    // Id del messaggio assegnato dai server
    private String serverMessageId;

    private String messageArchivedId;

    // Stato del messaggio inviato | ricevuto
    private int statusMessage;

    /**
     * Leaves every field at its default, meaning null references and status 0, which equals
     * STATUS_SENT. isIncoming needs a sender, so setSenderAccountIdentifier must be called first.
     */
    public Message() {}

    /* CONSTRUCTORS */
    public Message(Thread thread, Date sendDate, String senderAccountIdentifier, AttachmentDownloader attachmentDownloader, String serverMessageId, int statusMessage, String messageArchivedId) {
        this.thread = thread;
        this.sendDate = sendDate;
        this.senderAccountIdentifier = senderAccountIdentifier;
        this.downloader = attachmentDownloader;
        this.serverMessageId = serverMessageId;
        this.messageArchivedId = messageArchivedId;
        this.statusMessage = statusMessage;
    }//end constructor

    public boolean isSendInfoApp() {
        return sendInfoApp;
    }

    public void setSendInfoApp(boolean sendInfoApp) {
        this.sendInfoApp = sendInfoApp;
    }

    /**
     * In this class the setters store nothing and each query returns false, whatever statusMessage
     * holds; a subtype must override them to report real state.
     */
    public void isRead(){}
    public void setRead(){}

    public void setReceiptSent() {
    }

    public boolean isReceiptSent() {
        return false;
    }

    public void setSending() {
    }

    public boolean isSending() {
        return false;
    }

    public void setSent() {
    }

    public boolean isSent() {
        return false;
    }

    public void setDelivered() {
    }

    public boolean isDelivered() {
        return false;
    }

    public boolean isFull() { return false; }


    /**
     * Indica se il messaggio è in entrata o in uscita
     * @return true se il mittente non è l'utente registrato
     */
    public boolean isIncoming() {
        // The sender and the registered user must be non-null, or the call throws
        // NullPointerException. Example: if the sender equals the registered account identifier,
        // equals returns true, so the method returns false because the message is outgoing.
        return !senderAccountIdentifier.equals(User.getRegisteredUser().getAccountIdentifier());
    }//end isIncoming

    /* ACCESS */

    public Date getSendDate() {
        return sendDate;
    }

    public void setSendDate(Date sendDate) {
        this.sendDate = sendDate;
    }

    public Thread getThread() {
        return thread;
    }

    public void setThread(Thread thread) {
        this.thread = thread;
    }

    public String getSenderAccountIdentifier() {
        return senderAccountIdentifier;
    }

    public void setSenderAccountIdentifier(String senderAccountIdentifier) {
        this.senderAccountIdentifier = senderAccountIdentifier;
    }

    /**
     * Read-only; fixed by the constructor and null for message types built without a downloader.
     */
    public AttachmentDownloader getDownloader() {
        return downloader;
    }

    public String getServerMessageId() {
        return serverMessageId;
    }

    public void setServerMessageId(String serverMessageId) {
        this.serverMessageId = serverMessageId;
    }

    public String getMessageArchivedId() {
        return messageArchivedId;
    }

    public void setMessageArchivedId(String messageArchivedId) {
        this.messageArchivedId = messageArchivedId;
    }

    public int getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(int statusMessage) {
        this.statusMessage = statusMessage;
    }
}
