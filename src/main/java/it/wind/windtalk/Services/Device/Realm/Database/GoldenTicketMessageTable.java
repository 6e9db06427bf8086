/*
 * Stored Realm record for a golden ticket message: a unique int key, a set of string fields
 * including a second id, and one Date field. Each getter and setter passes a single field through
 * with no checks, so nulls and empty strings are stored as given. On a managed instance Realm
 * routes these accessors to the stored row, and the setters need an open write transaction.
 */
package it.wind.windtalk.Services.Device.Realm.Database;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

/*
   Get e set value of goldenTicketMessages
 */
public class GoldenTicketMessageTable extends RealmObject {


    /**
     * Realm's primary key, unique per row, and not the same as the string id field below, which
     * has no uniqueness rule here.
     */
    @PrimaryKey
    private int identifier;
    private String msisdn;
    private String ropzVendor;
    private String crmCode;
    private String tipologia;
    private String prefisso;
    /**
     * A plain string with no index or uniqueness constraint, separate from identifier.
     */
    private String id;
    private String pin;
    /**
     * The only Date field here; GoldenTicketMessages names it with COLUMN_NAME_EXPIRED_DATE.
     */
    private Date dataScadenza;
    private String text;
    private String offer;
    /**
     * Its name constant is COLUMN_NAME_TICKET_TYPE in GoldenTicketMessages.
     */
    private String ticketType;

    public String getOffer() {
        return offer;
    }

    public void setOffer(String offer) {this.offer = offer;}

    public int getIdentifier() {
        return identifier;
    }

    public void setIdentifier(int identifier) {
        this.identifier = identifier;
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

    public String getTicketType() { return ticketType; }
    public void setTicketType(String ticketType) { this.ticketType = ticketType; }
}
