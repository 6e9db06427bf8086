/*
 * Message describing a change in group membership. It records the user affected, the nickname of
 * that user and of whoever made the change, the kind of operation from the OPERATION enum, and a
 * text description. All values come from the constructor and can be replaced through setters. No
 * attachment downloader is used.
 */
package it.wind.windtalk.DataModel.Messaging;

import it.wind.windtalk.DataModel.Thread;

import java.util.Date;

public class GroupUserStatusMessage extends Message {

    /**
     * Nested enum, so outside code refers to it as GroupUserStatusMessage.OPERATION; the operation
     * field stores the constant itself, not a string.
     */
    public enum  OPERATION{REMOVE, ADD, LEAVE, ADMIN};
    private String textMessage; //descrizione testuale dell'evento
    private String userid; //accountIdentifier dell'utente coinvolto
    private String usernickname; //nickname dell'utente coinvolto
    private String ownernickname; //nickname del responsabile dell'operazione
    private OPERATION operation; //tipo di operazione

    /**
     * textMessage is the third argument. senderAccountIdentifier and serverMessageId sit between
     * it and userid, and operation follows the two nicknames, ahead of statusMessage and
     * messageArchivedId.
     */
    public GroupUserStatusMessage(Thread thread, Date sendDate, String textMessage, String senderAccountIdentifier, String serverMessageId, String userid, String usernickname, String ownernickname, OPERATION operation, int statusMessage, String messageArchivedId) {
        super(thread, sendDate, senderAccountIdentifier, null, serverMessageId, statusMessage, messageArchivedId);
        this.textMessage = textMessage;
        this.userid = userid;
        this.usernickname = usernickname;
        this.ownernickname = ownernickname;
        this.operation = operation;
    }

    public String getTextMessage() {
        return textMessage;
    }

    public void setTextMessage(String textMessage) {
        this.textMessage = textMessage;
    }

    public OPERATION getOperation() {
        return operation;
    }

    public void setOperation(OPERATION operation) {
        this.operation = operation;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setUsernickname(String usernickname) {
        this.usernickname = usernickname;
    }

    public String getUsernickname() {
        return usernickname;
    }

    public void setOwnernickname(String ownernickname) {
        this.ownernickname = ownernickname;
    }

    public String getOwnernickname() {
        return ownernickname;
    }
}
