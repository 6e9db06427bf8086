/*
 * Realm model for one ticket entry, stored as a row keyed by identifier. A row holds the name,
 * price, request cost, duration, sort order and a leaf flag, together with message and SMS text,
 * display and validity strings, a sender, a pattern, a verification code, a received flag and a
 * send date. The Tickets constants name several of these fields for queries. The accessors only
 * read and write fields; on a managed object Realm backs them with the database, so the setters
 * need a write transaction.
 */
package it.wind.windtalk.Services.Device.Realm.Database;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class TicketsTable  extends RealmObject {

    /**
     * Realm keeps identifier unique among stored tickets.
     */
    @PrimaryKey
    private int identifier;

    private String municipal;
    private String nome;
    /**
     * The price, the request cost and the duration are kept as strings, so a sort on them compares
     * text: "10" comes before "9".
     */
    private String prezzo;
    private String costoRichiesta;
    private String durata;
    /**
     * An int, so sorting on it gives numeric order: 2 comes before 10.
     */
    private int ordinamento;
    /**
     * Realm queries use the field name isLeaf, as the Tickets constant does, not the accessor
     * names isLeaf and setLeaf.
     */
    private boolean isLeaf;

    private String msg;
    private String sequenza;

    /**
     * An instance built with new starts these fields as empty strings, while String fields with no
     * initializer, such as msg, sms and note, start as null, so readers should allow for both.
     */
    private String orario = "";
    /**
     * A String whose format is whatever callers write, unlike the Date field dateMsgSend.
     */
    private String data = "";


    private String colore = "";
    private String validitaValore = "";
    private String validitaUnita = "";
    private String sender = "";
    /**
     * Stored only as pattern text; nothing in this class compiles or checks it.
     */
    private String regex = "";
    private String codiceDiVerifica = "";

    private String sms;
    private String note;

    private boolean msgRecived;
    /**
     * Null until set; it is the only Date field in this model.
     */
    private Date dateMsgSend;
    private String specialPrice;


    public String getNote() {

        return note;
    }

    public void setNote(String note) {

        this.note = note;
    }

    public String getSms() {

        return sms;
    }

    public void setSms(String sms) {

        this.sms = sms;
    }

    public String getColore() {
        return colore;
    }

    public void setColore(String colore) {
        this.colore = colore;
    }

    public String getValiditaValore() {
        return validitaValore;
    }

    public void setValiditaValore(String validitaValore) {
        this.validitaValore = validitaValore;
    }

    public String getValiditaUnita() {
        return validitaUnita;
    }

    public void setValiditaUnita(String validitaUnita) {
        this.validitaUnita = validitaUnita;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getRegex() {
        return regex;
    }

    public void setRegex(String regex) {
        this.regex = regex;
    }

    public String getCodiceDiVerifica() {
        return codiceDiVerifica;
    }

    public void setCodiceDiVerifica(String codiceDiVerifica) {
        this.codiceDiVerifica = codiceDiVerifica;
    }

    public int getIdentifier() {

        return identifier;
    }

    public void setIdentifier(int identifier) {

        this.identifier = identifier;
    }

    public String getMunicipal() {

        return municipal;
    }

    public void setMunicipal(String municipal) {

        this.municipal = municipal;
    }

    public String getNome() {

        return nome;
    }

    public void setNome(String nome) {

        this.nome = nome;
    }

    public String getPrezzo() {

        return prezzo;
    }

    public void setPrezzo(String prezzo) {

        this.prezzo = prezzo;
    }

    public String getCostoRichiesta() {

        return costoRichiesta;
    }

    public void setCostoRichiesta(String costoRichiesta) {

        this.costoRichiesta = costoRichiesta;
    }

    public String getDurata() {

        return durata;
    }

    public void setDurata(String durata) {

        this.durata = durata;
    }

    public int getOrdinamento() {

        return ordinamento;
    }

    public void setOrdinamento(int ordinamento) {

        this.ordinamento = ordinamento;
    }

    public boolean isLeaf() {

        return isLeaf;
    }

    /**
     * The setter is named setLeaf, but it writes the isLeaf field.
     */
    public void setLeaf(boolean leaf) {

        this.isLeaf = leaf;
    }

    public String getMsg() {

        return msg;
    }

    public void setMsg(String msg) {

        this.msg = msg;
    }

    public String getSequenza() {
        return sequenza;
    }

    public void setSequenza(String sequenza) {
        this.sequenza = sequenza;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getOrario() {
        return orario;
    }

    public void setOrario(String orario) {
        this.orario = orario;
    }

    public void setMsgRecived(boolean msgRecived) {
        this.msgRecived = msgRecived;
    }

    public boolean isMsgRecived() {
        return msgRecived;
    }

    public Date getDateMsgSend() {
        return dateMsgSend;
    }

    public void setDateMsgSend(Date dateMsgSend) {
        this.dateMsgSend = dateMsgSend;
    }

    public void setSpecialPrice(String specialPrice) {
        this.specialPrice = specialPrice;
    }

    public String getSpecialPrice() {
        return specialPrice;
    }
}
