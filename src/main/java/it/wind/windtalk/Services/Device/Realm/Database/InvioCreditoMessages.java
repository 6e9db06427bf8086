/*
 * Column-name strings for queries on InvioCreditoMessagesTable, each equal to a field name in that
 * class.
 */
package it.wind.windtalk.Services.Device.Realm.Database;

public class InvioCreditoMessages {

    public static final String COLUMN_NAME_IDENTIFIER = "identifier";
    public static final String COLUMN_NAME_INVIO_CREDITO_MESSAGE = "invioCreditoMessage";

}
