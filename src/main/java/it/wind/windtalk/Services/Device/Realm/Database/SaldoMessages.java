/*
 * Column name strings for SaldoMessagesTable. Every value equals a field name there, including
 * COLUMN_NAME_DATE, whose value is dateOfferta. The fields datePromozione and interoSms have no
 * constant here.
 */
package it.wind.windtalk.Services.Device.Realm.Database;

public class SaldoMessages {
    //BalanceMessages
    public static final String COLUMN_NAME_IDENTIFIER = "identifier";
    public static final String COLUMN_NAME_HTML = "html";
    public static final String COLUMN_NAME_LINE = "line";
    public static final String COLUMN_NAME_DATE = "dateOfferta";
    public static final String COLUMN_NAME_CREDITO = "credito";
    public static final String COLUMN_NAME_PERCENTUALE_DATI = "percentualeDati";
    public static final String COLUMN_NAME_OFFERTA = "offerta";
    public static final String COLUMN_NAME_OPTIONS = "options";
    public static final String COLUMN_NAME_PIANO_TARIFFARIO = "pianoTariffario";

    /**
     * minuti and sms are plain String fields of the table, like the columns listed above.
     */
    public static final String COLUMN_NAME_MINUTI = "minuti";
    public static final String COLUMN_NAME_SMS = "sms";

}
