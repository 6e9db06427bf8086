/*
 * Column-name strings for queries on MunicipalsTable.
 */
package it.wind.windtalk.Services.Device.Realm.Database;

public class Municipals {


    public static final String COLUMN_NAME_IDENTIFIER = "identifier";
    public static final String COLUMN_NAME_NOME = "nome";
    public static final String COLUMN_NAME_PATH_IMMAGINE_LOGO = "pathImmagineLogo";
    public static final String COLUMN_NAME_WEBSITE = "website";
    public static final String COLUMN_NAME_LOCALITA = "localita";
    public static final String COLUMN_NAME_NUMERO_TELEFONO = "numeroTelefono";
    /**
     * Names an int field, so sorting on this column is numeric: 2 comes before 10.
     */
    public static final String COLUMN_NAME_ORDINAMENTO = "ordinamento";
    public static final String COLUMN_NAME_NOTE = "note";
    public static final String COLUMN_NAME_PARTITA_IVA = "partitaIva";
    public static final String COLUMN_NAME_PATH_IMMAGINE_TICKET = "pathImmagineTicket";
}
