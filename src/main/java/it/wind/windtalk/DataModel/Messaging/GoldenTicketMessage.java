/*
 * Message carrying a ticket result. The constructor fills the ticket fields once: id, msisdn,
 * vendor and CRM codes, outcome type, prefix, pin, offer, expiry date, text and ticket type. After
 * that they are exposed through plain getters and setters. The outcome field is meant to hold one
 * of the string constants, but nothing in the class validates it. There is no attachment, so
 * Message receives a null downloader.
 */
package it.wind.windtalk.DataModel.Messaging;

import it.wind.windtalk.DataModel.Thread;

import java.util.Date;

public class GoldenTicketMessage extends Message {

    /* Tipologie turno ticket */
    public static final String WINNER = "winner";
    public static final String PLATINUM = "platinum";
    public static final String LOSER = "loser";
    /**
     * A fourth outcome value besides the three listed next to tipologia; no code in this class
     * compares tipologia with any of these constants.
     */
    public static final String ALREADY_WINNER = "already_winner";

    /* ATTRIBUTES */
    private String id;
    private String msisdn;
    private String ropzVendor;
    private String crmCode;
    private String tipologia; // winner, platinum, loser
    private String prefisso;
    private String pin;
    private String offer;

    private Date dataScadenza;

    private String text;

    /**
     * Held separately from tipologia; both are free strings filled from distinct constructor
     * arguments.
     */
    private String ticketType;

    /* CONSTRUCTORS */
    public GoldenTicketMessage(Thread thread, Date sendDate, String senderAccountIdentifier, String serverMessageId, int statusMessage, String messageArchivedId, String id, String msisdn, String ropzVendor, String crmCode, String tipologia, String prefisso, String pin, Date dataScadenza, String offer, String text, String ticketType) {
        // Ticket messages have no attachment, so the downloader slot is null.
        super(thread, sendDate, senderAccountIdentifier, null, serverMessageId, statusMessage, messageArchivedId);
        this.id = id;
        this.msisdn = msisdn;
        this.ropzVendor = ropzVendor;
        this.crmCode = crmCode;
        this.tipologia = tipologia;
        this.prefisso = prefisso;
        this.pin = pin;
        this.offer = offer;
        this.dataScadenza = dataScadenza;
        this.text = text;
        this.ticketType = ticketType;
    }

    /* ACCESS */

    public String getOffer() {
        return offer;
    }

    public void setOffer(String offer) {
        this.offer = offer;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public String getRopzVendor() {
        return ropzVendor;
    }

    public void setRopzVendor(String ropzVendor) {
        this.ropzVendor = ropzVendor;
    }

    public String getCrmCode() {
        return crmCode;
    }

    public void setCrmCode(String crmCode) {
        this.crmCode = crmCode;
    }

    public String getTipologia() {
        return tipologia;
    }

    public void setTipologia(String tipologia) {
        this.tipologia = tipologia;
    }

    public String getPrefisso() {
        return prefisso;
    }

    public void setPrefisso(String prefisso) {
        this.prefisso = prefisso;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public Date getDataScadenza() {
        return dataScadenza;
    }

    public void setDataScadenza(Date dataScadenza) {
        this.dataScadenza = dataScadenza;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTicketType() {
        return ticketType;
    }

    public void setTicketType(String ticketType) {
        this.ticketType = ticketType;
    }
}
