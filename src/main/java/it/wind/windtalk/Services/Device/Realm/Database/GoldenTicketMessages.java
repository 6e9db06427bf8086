/*
 * Maps each field of GoldenTicketMessageTable to a string constant whose value is that field's
 * name, so a rename on either side must be repeated on the other.
 */
package it.wind.windtalk.Services.Device.Realm.Database;

/*
   Return table columns of Golden Message
 */
public class GoldenTicketMessages {


    public static final String COLUMN_NAME_IDENTIFIER = "identifier";


    public static final String COLUMN_NAME_ID = "id";


    public static final String COLUMN_NAME_CRMCODE = "crmCode";


    /**
     * The constant's name differs from its value, dataScadenza, which is the actual field name
     * that a lookup by name matches.
     */
    public static final String COLUMN_NAME_EXPIRED_DATE ="dataScadenza";

    public static final String COLUMN_NAME_MSISDN = "msisdn";

    public static final String COLUMN_NAME_ROPZVENDOR = "ropzVendor";

    public static final String COLUMN_NAME_TIPOLOGIA = "tipologia";

    public static final String COLUMN_NAME_PREFISSO = "prefisso";

    public static final String COLUMN_NAME_PIN = "pin";

    public static final String COLUMN_NAME_TEXT = "text";

    public static final String COLUMN_NAME_OFFER = "offer";

    public static final String COLUMN_NAME_TICKET_TYPE = "ticketType";

}
