/*
 * Holds the field names of TicketsTable as string constants for Realm queries and sorts. Each
 * value must equal the field name character for character.
 */
package it.wind.windtalk.Services.Device.Realm.Database;

public class Tickets {

    public static final String COLUMN_NAME_IDENTIFIER = "identifier";
    public static final String COLUMN_NAME_MUNICIPAL = "municipal";
    public static final String COLUMN_NAME_NOME = "nome";
    public static final String COLUMN_NAME_PREZZO = "prezzo";
    public static final String COLUMN_NAME_COSTO_RICHIESTA = "costoRichiesta";
    public static final String COLUMN_NAME_DURATA = "durata";
    public static final String COLUMN_NAME_ID = "id";
    /**
     * ordinamento is an int field, so sorts on this column compare numbers rather than text.
     */
    public static final String COLUMN_NAME_ORDINAMENTO = "ordinamento";
    public static final String COLUMN_NAME_IS_LEAF = "isLeaf";
    public static final String COLUMN_NAME_MSG = "msg";
    public static final String COLUMN_NAME_SEQUENZA = "sequenza";
    public static final String COLUMN_NAME_PATH_TICKET = "pathTicket";
    public static final String COLUMN_NAME_ORARIO = "orario";
    /**
     * The value follows the field's own spelling, msgRecived, so the constant and the field have
     * to be renamed together.
     */
    public static final String COLUMN_NAME_MSG_RECEIVED = "msgRecived";
    public static final String COLUMN_NAME_DATA_MSG_SEND = "dateMsgSend";
    public static final String COLUMN_NAME_SPECIAL_PRICE = "specialPrice";


}
