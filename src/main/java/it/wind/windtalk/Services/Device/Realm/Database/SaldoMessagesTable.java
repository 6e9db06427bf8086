/*
 * Realm model for a balance message row: an int primary key, a list of OptionBalanceTable rows,
 * and string fields for html, line, two dates, credito, percentualeDati, offerta, pianoTariffario,
 * minuti, sms and interoSms. As in the other tables, each public accessor calls the
 * realmGet$/realmSet$ pair from the proxy interface. The same code therefore reads plain fields on
 * an unmanaged object and the database once Realm manages it. Apart from the key and the list,
 * every value is a String stored exactly as given, with no parsing or checks.
 */
package it.wind.windtalk.Services.Device.Realm.Database;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.SaldoMessagesTableRealmProxyInterface;
import io.realm.annotations.PrimaryKey;

public class SaldoMessagesTable extends RealmObject implements SaldoMessagesTableRealmProxyInterface {
    /**
     * Primary key. It is 0 unless set, and Realm keeps it unique per table, so rows need distinct
     * identifiers before they are stored.
     */
    @PrimaryKey
    private int identifier;
    private String html;
    private String line;
    private String dateOfferta;
    /**
     * datePromozione and interoSms are stored like the other fields but have no column name
     * constant in SaldoMessages.
     */
    private String datePromozione;
    private String interoSms;
    private String credito;
    private String percentualeDati;
    private String offerta;
    private String pianoTariffario;
    /**
     * Holds links to OptionBalanceTable rows. On a new unmanaged object it is null until
     * setOptions is called.
     */
    private RealmList<OptionBalanceTable> options;
    private String minuti;
    private String sms;

    public String getHtml() {
        return realmGet$html();
    }

    public void setHtml(String html) {
        this.realmSet$html(html);
    }

    public String getLine() {
        return realmGet$line();
    }

    public void setLine(String line) {
        this.realmSet$line(line);
    }

    /**
     * Takes the raw list from realmGet$options and returns it as RealmList<OptionBalanceTable>
     * through an unchecked conversion. The field itself is declared with that element type.
     */
    public RealmList<OptionBalanceTable> getOptions() {
        return realmGet$options();
    }

    /**
     * On an unmanaged object the list reference itself is stored, not a copy, so later changes to
     * the caller's list show up here. A null argument clears the field.
     */
    public void setOptions(RealmList<OptionBalanceTable> options) {
        this.realmSet$options(options);
    }

    public String getInteroSms() {
        return realmGet$interoSms();
    }

    public void setInteroSms(String interoSms) {
        this.realmSet$interoSms(interoSms);
    }

    /**
     * dateOfferta and datePromozione are plain strings, so their format is whatever the caller
     * supplies; nothing here parses or compares them.
     */
    public String getDateOfferta() {
        return realmGet$dateOfferta();
    }

    public void setDateOfferta(String dateOfferta) {
        this.realmSet$dateOfferta(dateOfferta);
    }

    public String getDatePromozione() {
        return realmGet$datePromozione();
    }

    public void setDatePromozione(String datePromozione) {
        this.realmSet$datePromozione(datePromozione);
    }

    public int getIdentifier() {
        return realmGet$identifier();
    }

    public void setIdentifier(int identifier) {
        this.realmSet$identifier(identifier);
    }

    public String getMinuti() {
        return realmGet$minuti();
    }

    public void setMinuti(String minuti) {
        this.realmSet$minuti(minuti);
    }

    public String getSms() {
        return realmGet$sms();
    }

    public void setSms(String sms) {
        this.realmSet$sms(sms);
    }

    public String getCredito() {
        return realmGet$credito();
    }

    public void setCredito(String credito) {
        this.realmSet$credito(credito);
    }

    public String getPianoTariffario() {
        return realmGet$pianoTariffario();
    }

    public void setPianoTariffario(String pianoTariffario) {
        this.realmSet$pianoTariffario(pianoTariffario);
    }

    public String getPercentualeDati() {
        return realmGet$percentualeDati();
    }

    public void setPercentualeDati(String percentualeDati) {
        this.realmSet$percentualeDati(percentualeDati);
    }

    public String getOfferta() {
        return realmGet$offerta();
    }

    public void setOfferta(String offerta) {
        this.realmSet$offerta(offerta);
    }

    /**
     * Field-level accessors required by the proxy interface, and the public methods above call
     * them. For a managed object Realm's proxy subclass overrides them, so code placed here is
     * bypassed after the object is stored.
     */
    @Override
    public String realmGet$html() {
        return html;
    }

    @Override
    public String realmGet$line() {
        return line;
    }

    @Override
    public String realmGet$dateOfferta() {
        return dateOfferta;
    }

    @Override
    public String realmGet$datePromozione() {
        return datePromozione;
    }

    @Override
    public int realmGet$identifier() {
        return identifier;
    }

    @Override
    public String realmGet$minuti() {
        return minuti;
    }

    @Override
    public String realmGet$sms() {
        return sms;
    }

    @Override
    public void realmSet$html(String html) {
        this.html = html;
    }

    @Override
    public void realmSet$line(String line) {
        this.line = line;
    }

    @Override
    public void realmSet$dateOfferta(String dateOfferta) {
        this.dateOfferta = dateOfferta;
    }

    @Override
    public void realmSet$datePromozione(String datePromozione) {
        this.datePromozione = datePromozione;
    }

    @Override
    public void realmSet$identifier(int identifier) {
        this.identifier = identifier;
    }

    @Override
    public void realmSet$minuti(String minuti) {
        this.minuti = minuti;
    }

    @Override
    public void realmSet$sms(String sms) {
        this.sms = sms;
    }

    @Override
    public String realmGet$credito() {
        return credito;
    }

    @Override
    public void realmSet$credito(String credito) {
        this.credito = credito;
    }

    @Override
    public String realmGet$percentualeDati() {
        return percentualeDati;
    }

    @Override
    public void realmSet$percentualeDati(String percentualeDati) {
        this.percentualeDati = percentualeDati;
    }

    @Override
    public String realmGet$pianoTariffario() {
        return pianoTariffario;
    }

    @Override
    public void realmSet$pianoTariffario(String pianoTariffario) {
        this.pianoTariffario = pianoTariffario;
    }

    /**
     * The getter keeps a raw RealmList; the setter takes the element type, as the proxy interface
     * declares it. The typed getter and setter above carry the element type.
     */
    @Override
    public RealmList realmGet$options() {
        return options;
    }

    @Override
    public void realmSet$options(RealmList<OptionBalanceTable> options) {
        this.options = options;
    }

    @Override
    public String realmGet$offerta() {
        return offerta;
    }

    @Override
    public void realmSet$offerta(String offerta) {
        this.offerta = offerta;
    }

    @Override
    public String realmGet$interoSms() {
        return interoSms;
    }

    @Override
    public void realmSet$interoSms(String interoSms) {
        this.interoSms = interoSms;
    }
}
