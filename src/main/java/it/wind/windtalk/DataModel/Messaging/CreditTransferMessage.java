/*
 * Carries a credit transfer as six strings beside the common Message data. Receiver, amount, donor
 * and the transaction id are fixed at construction because they have getters only. Result and text
 * have setters, so the outcome can be written in after the message exists.
 */
package it.wind.windtalk.DataModel.Messaging;

import it.wind.windtalk.DataModel.Thread;

import java.util.Date;

/**
 * Credit transfer request and its outcome (type 19): who receives, how much, who gives, the
 * transaction id, the result and the text the credit service answered with.
 */
public class CreditTransferMessage extends Message {

    /* ATTRIBUTES */
    private String receiver;
    /**
     * The amount is kept as the string passed in, and nothing here parses or checks it, so any
     * format the caller gives is stored unchanged.
     */
    private String amount;
    private String donor;
    /**
     * This id is separate from the serverMessageId passed to Message, and both are kept.
     */
    private String messageId;
    private String result;
    private String text;

    /* CONSTRUCTORS */
    public CreditTransferMessage(Thread thread, Date sendDate, String receiver, String amount, String donor, String messageId, String result, String text, String senderAccountIdentifier, String serverMessageId, int statusMessage, String messageArchivedId) {
        // Null goes to the fourth Message argument, as in the other message types here.
        super(thread, sendDate, senderAccountIdentifier, null, serverMessageId, statusMessage, messageArchivedId);
        this.receiver = receiver;
        this.amount = amount;
        this.donor = donor;
        this.messageId = messageId;
        this.result = result;
        this.text = text;
    }

    /* ACCESS */
    public String getReceiver() {
        return receiver;
    }

    public String getAmount() {
        return amount;
    }

    public String getDonor() {
        return donor;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
