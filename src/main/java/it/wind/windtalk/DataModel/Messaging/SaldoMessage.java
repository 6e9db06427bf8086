/*
 * Holds a server message whose content is a set of string fields, a list of date strings, a list
 * of OptionBalance entries and an optional HTML body. All of these are supplied at construction
 * and exposed through plain getters and setters. It builds on Message with no attachment
 * downloader, reports itself as never full, and uses isHtml to tell whether an HTML body is
 * present.
 */
package it.wind.windtalk.DataModel.Messaging;

import it.wind.windtalk.DataModel.OptionBalance;

import java.util.Date;
import java.util.List;

public class SaldoMessage extends Message {

    private String minuti;
    private String sms;
    private String interoSms;
    private String balance;
    private String pianoTariffario;
    private String percentualeDati;
    /**
     * Kept as the caller's list reference, so later changes to that list show through getDate.
     */
    private List<String> date;
    private String offerta;
    private String line;
    private List<OptionBalance> options;
    private String html;

    /**
     * Mind the argument order: interoSms comes right after thread, ahead of sendDate, unlike the
     * field order, so positional calls must follow this signature exactly.
     */
    public SaldoMessage(it.wind.windtalk.DataModel.Thread thread, String interoSms, Date sendDate, String minuti, String sms, String balance, String pianoTariffario, String percentualeDati, List<String> date, String offerta, String line, List<OptionBalance> options, String html, String senderAccountIdentifier, String serverMessageId, int statusMessage, String messageArchivedId) {
        // Passes null as the downloader, so the Message base gets no AttachmentDownloader for this
        // type.
        super(thread, sendDate, senderAccountIdentifier, null, serverMessageId, statusMessage, messageArchivedId);

        this.minuti = minuti;
        this.sms = sms;
        this.interoSms = interoSms;
        this.balance = balance;
        this.pianoTariffario = pianoTariffario;
        this.percentualeDati = percentualeDati;
        this.date = date;
        this.offerta = offerta;
        this.line = line;
        this.options = options;
        this.html = html;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public String getInteroSms() {
        return interoSms;
    }

    public void setInteroSms(String interoSms) {
        this.interoSms = interoSms;
    }

    public String getMinuti() {

        return minuti;
    }

    public void setMinuti(String minuti) {
        this.minuti = minuti;
    }

    public String getSms() {
        return sms;
    }

    public void setSms(String sms) {
        this.sms = sms;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getPianoTariffario() {
        return pianoTariffario;
    }

    public void setPianoTariffario(String pianoTariffario) {
        this.pianoTariffario = pianoTariffario;
    }

    public String getPercentualeDati() {
        return percentualeDati;
    }

    public void setPercentualeDati(String percentualeDati) {
        this.percentualeDati = percentualeDati;
    }

    public List<String> getDate() {
        return date;
    }

    public void setDate(List<String> date) {
        this.date = date;
    }

    public String getOfferta() {
        return offerta;
    }

    public void setOfferta(String offerta) {
        this.offerta = offerta;
    }

    @Override
    public boolean isFull() {
        return false;
    }

    public boolean isHtml(){
        // True only for a non-null, non-empty html; an empty string counts as no HTML, just as
        // null does.
        return (html != null && !html.isEmpty());
    }
}
