/*
 * Declares realmGet$ and realmSet$ accessor pairs for a record with an int identifier and a set of
 * string fields such as credito, minuti, sms and pianoTariffario. Its options field is a RealmList
 * of OptionBalanceTable objects rather than a plain value, so reading and writing it deals with
 * linked objects and not text. Every other field is a String, apart from identifier.
 */
package io.realm;

import it.wind.windtalk.Services.Device.Realm.Database.OptionBalanceTable;

public interface SaldoMessagesTableRealmProxyInterface {
    public String realmGet$credito();
    public void realmSet$credito(String value);
    public String realmGet$dateOfferta();
    public void realmSet$dateOfferta(String value);
    public String realmGet$datePromozione();
    public void realmSet$datePromozione(String value);
    public String realmGet$html();
    public void realmSet$html(String value);
    public int realmGet$identifier();
    public void realmSet$identifier(int value);
    public String realmGet$interoSms();
    public void realmSet$interoSms(String value);
    public String realmGet$line();
    public void realmSet$line(String value);
    public String realmGet$minuti();
    public void realmSet$minuti(String value);
    public String realmGet$offerta();
    public void realmSet$offerta(String value);
    /**
     * The options getter and setter take a RealmList of OptionBalanceTable, which links this
     * record to zero or more option-balance records.
     */
    public RealmList<OptionBalanceTable> realmGet$options();
    public void realmSet$options(RealmList<OptionBalanceTable> value);
    public String realmGet$percentualeDati();
    public void realmSet$percentualeDati(String value);
    public String realmGet$pianoTariffario();
    public void realmSet$pianoTariffario(String value);
    public String realmGet$sms();
    public void realmSet$sms(String value);
}
