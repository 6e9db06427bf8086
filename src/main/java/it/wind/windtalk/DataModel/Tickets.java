/*
 * A Parcelable record of ticket data, mostly strings plus two flags, an ordering number, a group
 * list and a send date, that Android can pass between components inside a Parcel. The no-arg
 * constructor starts most string fields as empty strings, while the Parcel constructor and
 * writeToParcel move every field through a Parcel in one fixed sequence that both must share.
 * Getters and setters read and write fields directly, except getDurata, which builds its text from
 * the validity value and unit instead of the durata field.
 */
package it.wind.windtalk.DataModel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;

public class Tickets implements Parcelable {

    /**
     * Not set by the no-arg constructor, so it stays null on a new instance until setMunicipal is
     * called.
     */
    String municipal;

    String nome;

    String prezzo;

    String costoRichiesta;

    String durata;

    /**
     * Written only by setSpecial (there is no setSpecialPrice).
     */
    String specialPrice;

    String sequenza;

    String msg;

    String sms;

    String data;

    String orario;
    String descrizione;
    String msisdn;
    String note;
    String colore;
    String validitaValore;
    String validitaUnita;
    String sender;
    String regex;
    String codiceDiVerifica;
    boolean isLeaf;
    boolean msgRecived;
    /**
     * Null on an instance from the no-arg constructor; Parcel.writeStringList writes a null list
     * as a marker that createStringArrayList reads back as null.
     */
    ArrayList<String> gruppi;
    int ordinamento;

    /**
     * A null value is written as 0L and read back as new Date(0), the epoch, so null does not
     * survive a Parcel round trip.
     */
    Date dateMsgSend;

    public Tickets() {
        nome = "";
        prezzo = "";
        costoRichiesta = "";
        durata = "";
        // Copies the current prezzo reference (the empty string just assigned); a later setPrezzo
        // does not change specialPrice.
        specialPrice = prezzo;
        sequenza = "";
        msg = "";
        sms = "";
        data = "";
        orario = "";
        descrizione = "";
        msisdn = "";
        note = "";
        colore = "";
        validitaValore = "";
        validitaUnita = "";
        sender = "";
        regex = "";
        codiceDiVerifica = "";
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field in one method without the other shifts every later read onto the wrong value.
     */
    protected Tickets(Parcel in) {
        municipal = in.readString();
        nome = in.readString();
        prezzo = in.readString();
        costoRichiesta = in.readString();
        durata = in.readString();
        ordinamento = in.readInt();
        // Booleans travel as one byte: any non-zero byte becomes true, matching the 1 or 0 written
        // below.
        isLeaf = in.readByte() != 0;
        specialPrice = in.readString();
        sequenza = in.readString();
        msg = in.readString();
        sms = in.readString();
        data = in.readString();
        orario = in.readString();
        msgRecived = in.readByte() != 0;
        descrizione = in.readString();
        msisdn = in.readString();
        note = in.readString();
        colore = in.readString();
        validitaValore = in.readString();
        validitaUnita = in.readString();
        sender = in.readString();
        regex = in.readString();
        codiceDiVerifica = in.readString();
        gruppi = in.createStringArrayList();
        // A stored 0 (from a null date) becomes the epoch date here, not null.
        dateMsgSend = new Date(in.readLong());
    }

    /**
     * Android looks up this static CREATOR to rebuild Tickets from a Parcel and to size arrays of
     * them.
     */
    public static final Creator<Tickets> CREATOR = new Creator<Tickets>() {
        @Override
        public Tickets createFromParcel(Parcel in) {
            return new Tickets(in);
        }

        @Override
        public Tickets[] newArray(int size) {
            return new Tickets[size];
        }
    };

    public String getSpecialPrice() {
        return specialPrice;
    }

    public void setSpecial(String special) {
        this.specialPrice = special;
    }

    public String getSms() {
        return sms;
    }

    public void setSms(String sms) {
        this.sms = sms;
    }

    public String getCodiceDiVerifica() {
        return codiceDiVerifica;
    }

    public void setCodiceDiVerifica(String codiceDiVerifica) {
        this.codiceDiVerifica = codiceDiVerifica;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public void setDescrizione(String descrizione) {
        this.descrizione = descrizione;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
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

    public String getRegex() {
        return regex;
    }

    public void setRegex(String regex) {
        this.regex = regex;
    }

    public ArrayList<String> getGruppi() {
        return gruppi;
    }

    public void setGruppi(ArrayList<String> gruppi) {
        this.gruppi = gruppi;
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

    /**
     * Ignores the durata field: with validitaValore "30" and validitaUnita "giorni" it returns "30
     * giorni"; with both empty it returns " ". The value given to setDurata is still parcelled but
     * never returned here.
     */
    public String getDurata() {
        return validitaValore + " " +validitaUnita;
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

    public void setLeaf(boolean leaf) {
        isLeaf = leaf;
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

    public void setDateMsgSend(Date dateMsgSend) {
        this.dateMsgSend = dateMsgSend;
    }

    public Date getDateMsgSend() {
        return dateMsgSend;
    }

    @Override
    public int describeContents() {
        // Zero means the parcelled content holds no file descriptors.
        return 0;
    }

    // Written in the same order the Parcel constructor reads
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(municipal);
        dest.writeString(nome);
        dest.writeString(prezzo);
        dest.writeString(costoRichiesta);
        dest.writeString(durata);
        dest.writeInt(ordinamento);
        // Written as 1 or 0 so the reader's non-zero test restores the boolean.
        dest.writeByte((byte) (isLeaf ? 1 : 0));
        dest.writeString(specialPrice);
        dest.writeString(sequenza);
        dest.writeString(msg);
        dest.writeString(sms);
        dest.writeString(data);
        dest.writeString(orario);
        dest.writeByte((byte) (msgRecived ? 1: 0));
        dest.writeString(descrizione);
        dest.writeString(msisdn);
        dest.writeString(note);
        dest.writeString(colore);
        dest.writeString(validitaValore);
        dest.writeString(validitaUnita);
        dest.writeString(sender);
        dest.writeString(regex);
        dest.writeString(codiceDiVerifica);
        dest.writeStringList(gruppi);
        // Guards against a null date, which the no-arg constructor leaves in place.
        dest.writeLong(dateMsgSend != null ? dateMsgSend.getTime() : 0L);
    }
}
