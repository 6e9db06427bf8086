/*
 * Holds a shared contact as three plain strings beside the common Message data. The constructor
 * hands thread, date, ids and status to Message and keeps name, phone and email here, each of
 * which can be changed later through its setter.
 */
package it.wind.windtalk.DataModel.Messaging;

import it.wind.windtalk.DataModel.Thread;

import java.util.Date;

/**
 * Address book contact shared in a chat (type 7): name, phone and email.
 */
public class ContactsMessage extends Message {

    /* ATTRIBUTES */
    private String name;
    private String phone;
    private String email;

    /* CONSTRUCTORS */
    public ContactsMessage(Thread thread, Date sendDate, String name, String phone, String email, String senderAccountIdentifier, String serverMessageId, int statusMessage, String messageArchivedId) {
        // The fourth Message argument is always null here, and the contact data lives only in the
        // three fields below.
        super(thread, sendDate, senderAccountIdentifier, null, serverMessageId, statusMessage, messageArchivedId);
        this.name = name;
        this.phone = phone;
        this.email = email;
    }

    /* ACCESS */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
