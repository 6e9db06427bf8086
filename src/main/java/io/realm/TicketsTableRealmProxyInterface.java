/*
 * Declares accessors for the twenty-three fields of a ticket row. Two are int (identifier and
 * ordinamento), two are boolean (isLeaf and msgRecived), one is a Date (dateMsgSend) and the other
 * eighteen are String.
 */
package io.realm;

import java.util.Date;

/**
 * One get/set pair per stored field of TicketsTable, implemented by the model and by its proxy.
 */
public interface TicketsTableRealmProxyInterface {
    public int realmGet$identifier();
    public void realmSet$identifier(int value);
    /**
     * municipal is a String, not a link to a MunicipalsTable row. Any relation between the two
     * tables is matched by value, not through a Realm link.
     */
    public String realmGet$municipal();
    public void realmSet$municipal(String value);
    public String realmGet$nome();
    public void realmSet$nome(String value);
    /**
     * prezzo, costoRichiesta and specialPrice are Strings. Any arithmetic on them needs parsing
     * first, and that parsing can fail on text that is not a number.
     */
    public String realmGet$prezzo();
    public void realmSet$prezzo(String value);
    public String realmGet$costoRichiesta();
    public void realmSet$costoRichiesta(String value);
    public String realmGet$durata();
    public void realmSet$durata(String value);
    public int realmGet$ordinamento();
    public void realmSet$ordinamento(int value);
    /**
     * The accessors keep the field name as it stands, so they read realmGet$isLeaf rather than a
     * getter without the is prefix.
     */
    public boolean realmGet$isLeaf();
    public void realmSet$isLeaf(boolean value);
    public String realmGet$msg();
    public void realmSet$msg(String value);
    public String realmGet$sequenza();
    public void realmSet$sequenza(String value);
    /**
     * data and orario are separate Strings, while dateMsgSend holds a real Date. Comparing them
     * needs parsing on the String side.
     */
    public String realmGet$data();
    public void realmSet$data(String value);
    public String realmGet$orario();
    public void realmSet$orario(String value);
    /**
     * The field name is spelled msgRecived. Any code that binds fields by name must use that exact
     * spelling.
     */
    public boolean realmGet$msgRecived();
    public void realmSet$msgRecived(boolean value);
    public Date realmGet$dateMsgSend();
    public void realmSet$dateMsgSend(Date value);
    public String realmGet$colore();
    public void realmSet$colore(String value);
    public String realmGet$validitaValore();
    public void realmSet$validitaValore(String value);
    public String realmGet$validitaUnita();
    public void realmSet$validitaUnita(String value);
    public String realmGet$sender();
    public void realmSet$sender(String value);
    /**
     * regex is kept as plain text. Nothing in these accessors compiles or checks it.
     */
    public String realmGet$regex();
    public void realmSet$regex(String value);
    public String realmGet$codiceDiVerifica();
    public void realmSet$codiceDiVerifica(String value);
    public String realmGet$sms();
    public void realmSet$sms(String value);
    public String realmGet$note();
    public void realmSet$note(String value);
    public String realmGet$specialPrice();
    public void realmSet$specialPrice(String value);
}
