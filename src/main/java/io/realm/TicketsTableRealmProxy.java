/*
 * Binds TicketsTable objects to rows of the class_TicketsTable Realm table, so each field read or
 * write goes to one stored row through the object's ProxyState, using column indices resolved once
 * into TicketsTableColumnInfo. Static helpers create or check the 23-column schema (initTable,
 * validateTable), build managed objects from a JSONObject or a streaming JsonReader, copy plain
 * objects into a Realm or update the row that shares their identifier, and make detached plain
 * copies. Every accessor first calls checkIfValid on the owning Realm, and the column indices must
 * match the opened file, which validateTable confirms before handing them out. Identity in equals
 * and hashCode comes from Realm path, table name and row index, not from field values.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;
import io.realm.internal.android.JsonUtils;

import it.wind.windtalk.Services.Device.Realm.Database.TicketsTable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the model class so callers see an ordinary TicketsTable, while each realmGet$/realmSet$
 * override reads or writes the bound row instead of a Java field. The static helpers below cast
 * both proxies and plain TicketsTable instances (as in createDetachedCopy) to
 * TicketsTableRealmProxyInterface, so the same getter and setter calls work on either kind of
 * object.
 */
public class TicketsTableRealmProxy extends TicketsTable
        implements RealmObjectProxy, TicketsTableRealmProxyInterface {

    /**
     * Holds the column index of each of the 23 fields, looked up by name in one given table. The
     * fields are final, so the indices stay fixed for the life of the instance, and a table with a
     * different column layout needs a new instance.
     */
    static final class TicketsTableColumnInfo extends ColumnInfo {

        /**
         * Each index is the position of its named column in the table passed to the constructor,
         * not a fixed number; the accessors pass these values straight to the Row get and set
         * calls, so a stale index would read or write the wrong column.
         */
        public final long identifierIndex;
        public final long municipalIndex;
        public final long nomeIndex;
        public final long prezzoIndex;
        public final long costoRichiestaIndex;
        public final long durataIndex;
        public final long ordinamentoIndex;
        public final long isLeafIndex;
        public final long msgIndex;
        public final long sequenzaIndex;
        public final long dataIndex;
        public final long orarioIndex;
        public final long msgRecivedIndex;
        public final long dateMsgSendIndex;
        public final long coloreIndex;
        public final long validitaValoreIndex;
        public final long validitaUnitaIndex;
        public final long senderIndex;
        public final long regexIndex;
        public final long codiceDiVerificaIndex;
        public final long smsIndex;
        public final long noteIndex;
        public final long specialPriceIndex;

        /**
         * Resolves every field name to its column index through getValidColumnIndex, which
         * receives the Realm path and the class name along with the column name, and records the
         * same name and index pairs in a map for the ColumnInfo base class.
         */
        TicketsTableColumnInfo(String path, Table table) {
            // Sized for the 23 entries added below; the capacity is only a starting hint to
            // HashMap and does not limit how many entries the map can hold.
            final Map<String, Long> indicesMap = new HashMap<String, Long>(23);
            this.identifierIndex = getValidColumnIndex(path, table, "TicketsTable", "identifier");
            indicesMap.put("identifier", this.identifierIndex);
            this.municipalIndex = getValidColumnIndex(path, table, "TicketsTable", "municipal");
            indicesMap.put("municipal", this.municipalIndex);
            this.nomeIndex = getValidColumnIndex(path, table, "TicketsTable", "nome");
            indicesMap.put("nome", this.nomeIndex);
            this.prezzoIndex = getValidColumnIndex(path, table, "TicketsTable", "prezzo");
            indicesMap.put("prezzo", this.prezzoIndex);
            this.costoRichiestaIndex = getValidColumnIndex(path, table, "TicketsTable", "costoRichiesta");
            indicesMap.put("costoRichiesta", this.costoRichiestaIndex);
            this.durataIndex = getValidColumnIndex(path, table, "TicketsTable", "durata");
            indicesMap.put("durata", this.durataIndex);
            this.ordinamentoIndex = getValidColumnIndex(path, table, "TicketsTable", "ordinamento");
            indicesMap.put("ordinamento", this.ordinamentoIndex);
            this.isLeafIndex = getValidColumnIndex(path, table, "TicketsTable", "isLeaf");
            indicesMap.put("isLeaf", this.isLeafIndex);
            this.msgIndex = getValidColumnIndex(path, table, "TicketsTable", "msg");
            indicesMap.put("msg", this.msgIndex);
            this.sequenzaIndex = getValidColumnIndex(path, table, "TicketsTable", "sequenza");
            indicesMap.put("sequenza", this.sequenzaIndex);
            this.dataIndex = getValidColumnIndex(path, table, "TicketsTable", "data");
            indicesMap.put("data", this.dataIndex);
            this.orarioIndex = getValidColumnIndex(path, table, "TicketsTable", "orario");
            indicesMap.put("orario", this.orarioIndex);
            this.msgRecivedIndex = getValidColumnIndex(path, table, "TicketsTable", "msgRecived");
            indicesMap.put("msgRecived", this.msgRecivedIndex);
            this.dateMsgSendIndex = getValidColumnIndex(path, table, "TicketsTable", "dateMsgSend");
            indicesMap.put("dateMsgSend", this.dateMsgSendIndex);
            this.coloreIndex = getValidColumnIndex(path, table, "TicketsTable", "colore");
            indicesMap.put("colore", this.coloreIndex);
            this.validitaValoreIndex = getValidColumnIndex(path, table, "TicketsTable", "validitaValore");
            indicesMap.put("validitaValore", this.validitaValoreIndex);
            this.validitaUnitaIndex = getValidColumnIndex(path, table, "TicketsTable", "validitaUnita");
            indicesMap.put("validitaUnita", this.validitaUnitaIndex);
            this.senderIndex = getValidColumnIndex(path, table, "TicketsTable", "sender");
            indicesMap.put("sender", this.senderIndex);
            this.regexIndex = getValidColumnIndex(path, table, "TicketsTable", "regex");
            indicesMap.put("regex", this.regexIndex);
            this.codiceDiVerificaIndex = getValidColumnIndex(path, table, "TicketsTable", "codiceDiVerifica");
            indicesMap.put("codiceDiVerifica", this.codiceDiVerificaIndex);
            this.smsIndex = getValidColumnIndex(path, table, "TicketsTable", "sms");
            indicesMap.put("sms", this.smsIndex);
            this.noteIndex = getValidColumnIndex(path, table, "TicketsTable", "note");
            indicesMap.put("note", this.noteIndex);
            this.specialPriceIndex = getValidColumnIndex(path, table, "TicketsTable", "specialPrice");
            indicesMap.put("specialPrice", this.specialPriceIndex);
            // Hands the map to the ColumnInfo base class only after all 23 final fields are
            // assigned, so the map and the fields always carry the same indices.
            setIndicesMap(indicesMap);
        }
    }

    /**
     * Field names in the same order as the columns that initTable creates; the static block fills
     * a local list and then publishes it once.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("identifier");
        fieldNames.add("municipal");
        fieldNames.add("nome");
        fieldNames.add("prezzo");
        fieldNames.add("costoRichiesta");
        fieldNames.add("durata");
        fieldNames.add("ordinamento");
        fieldNames.add("isLeaf");
        fieldNames.add("msg");
        fieldNames.add("sequenza");
        fieldNames.add("data");
        fieldNames.add("orario");
        fieldNames.add("msgRecived");
        fieldNames.add("dateMsgSend");
        fieldNames.add("colore");
        fieldNames.add("validitaValore");
        fieldNames.add("validitaUnita");
        fieldNames.add("sender");
        fieldNames.add("regex");
        fieldNames.add("codiceDiVerifica");
        fieldNames.add("sms");
        fieldNames.add("note");
        fieldNames.add("specialPrice");
        // The list is wrapped as unmodifiable, so every caller of getFieldNames shares this one
        // instance and any add or remove on it throws UnsupportedOperationException.
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Column indices shared by all proxies built from the same schema entry; the constructor casts
     * the plain ColumnInfo it receives to this subtype.
     */
    private final TicketsTableColumnInfo columnInfo;
    /**
     * Carries the Realm and Row this object is bound to. It starts empty; in the paths shown here,
     * setRealm$realm and setRow$realm are called on it right after construction and before any
     * accessor runs.
     */
    private final ProxyState proxyState;

    /**
     * A ColumnInfo that is not a TicketsTableColumnInfo makes the cast throw ClassCastException.
     * The new proxy has no Realm or row yet, so its accessors must not be called until its
     * ProxyState has been given both.
     */
    TicketsTableRealmProxy(ColumnInfo columnInfo) {
        this.columnInfo = (TicketsTableColumnInfo) columnInfo;
        this.proxyState = new ProxyState(TicketsTable.class, this);
    }

    /**
     * Reads the INTEGER primary key column as a long and narrows it to int, keeping only the low
     * 32 bits; a stored 4294967297 would come back as 1.
     */
    @SuppressWarnings("cast")
    public int realmGet$identifier() {
        // checkIfValid runs before every read and write in this class, so a Realm that can no
        // longer be used is reported before the row is touched.
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.identifierIndex);
    }

    /**
     * Widens the int to long for the INTEGER column. Calling this on a managed object rewrites the
     * primary key of that row in place; update() never calls it, because copyOrUpdate matched the
     * row by this same value.
     */
    public void realmSet$identifier(int value) {
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.identifierIndex, (long) value);
    }

    /**
     * Returns null when the nullable municipal cell holds null. The cast to String has no effect
     * at run time, which is what the SuppressWarnings annotation silences.
     */
    @SuppressWarnings("cast")
    public String realmGet$municipal() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.municipalIndex);
    }

    public void realmSet$municipal(String value) {
        proxyState.getRealm$realm().checkIfValid();
        // Null goes to setNull instead of setString, so passing null clears the cell; the column
        // is created NULLABLE in initTable and validateTable requires it to stay nullable.
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.municipalIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.municipalIndex, (String) value);
    }

    /**
     * Returns the nome string exactly as stored, or null for an empty cell.
     */
    @SuppressWarnings("cast")
    public String realmGet$nome() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.nomeIndex);
    }

    /**
     * Same null routing as municipal: null clears the nome cell, and any other string replaces the
     * whole value.
     */
    public void realmSet$nome(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.nomeIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.nomeIndex, (String) value);
    }

    /**
     * prezzo is stored as text, not as a number, so the getter returns exactly the string that was
     * written and does no parsing or formatting.
     */
    @SuppressWarnings("cast")
    public String realmGet$prezzo() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.prezzoIndex);
    }

    /**
     * Any string is accepted for prezzo, including one that is not numeric; null clears the cell.
     */
    public void realmSet$prezzo(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.prezzoIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.prezzoIndex, (String) value);
    }

    /**
     * costoRichiesta is a nullable STRING column, read back as written.
     */
    @SuppressWarnings("cast")
    public String realmGet$costoRichiesta() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.costoRichiestaIndex);
    }

    /**
     * A null argument clears costoRichiesta through setNull; the early return keeps setString from
     * being reached with null.
     */
    public void realmSet$costoRichiesta(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.costoRichiestaIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.costoRichiestaIndex, (String) value);
    }

    /**
     * durata is held as text as well; any unit or format lives inside the string itself.
     */
    @SuppressWarnings("cast")
    public String realmGet$durata() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.durataIndex);
    }

    /**
     * Null clears durata; createOrUpdateUsingJsonObject and createUsingJsonStream both pass null
     * here when the JSON value is null.
     */
    public void realmSet$durata(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.durataIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.durataIndex, (String) value);
    }

    /**
     * Same narrowing as identifier: the stored long is cast to int, so only values within the int
     * range read back unchanged.
     */
    @SuppressWarnings("cast")
    public int realmGet$ordinamento() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.ordinamentoIndex);
    }

    /**
     * There is no null branch because int cannot be null, and validateTable rejects an ordinamento
     * column that allows null.
     */
    public void realmSet$ordinamento(int value) {
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.ordinamentoIndex, (long) value);
    }

    /**
     * Reads the NOT_NULLABLE BOOLEAN column directly, with no isNull test, since the column cannot
     * hold null.
     */
    @SuppressWarnings("cast")
    public boolean realmGet$isLeaf() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.isLeafIndex);
    }

    /**
     * Writes the primitive flag; the JSON helpers throw IllegalArgumentException before reaching
     * here when isLeaf is given as null.
     */
    public void realmSet$isLeaf(boolean value) {
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.isLeafIndex, (boolean) value);
    }

    /**
     * msg is a nullable STRING column, returned as stored.
     */
    @SuppressWarnings("cast")
    public String realmGet$msg() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.msgIndex);
    }

    /**
     * Null clears msg; any other value, the empty string included, is written as given.
     */
    public void realmSet$msg(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.msgIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.msgIndex, (String) value);
    }

    /**
     * sequenza is read as a plain string; nothing here parses or orders it.
     */
    @SuppressWarnings("cast")
    public String realmGet$sequenza() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.sequenzaIndex);
    }

    /**
     * Null clears sequenza through setNull, and other values go to setString.
     */
    public void realmSet$sequenza(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.sequenzaIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.sequenzaIndex, (String) value);
    }

    /**
     * data is a STRING column rather than a DATE column, so it is returned exactly as text and is
     * separate from dateMsgSend.
     */
    @SuppressWarnings("cast")
    public String realmGet$data() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.dataIndex);
    }

    /**
     * Stores the data text unchanged; no date parsing happens on this path, unlike dateMsgSend in
     * the JSON helpers.
     */
    public void realmSet$data(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.dataIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.dataIndex, (String) value);
    }

    /**
     * orario is kept as text too, returned as written.
     */
    @SuppressWarnings("cast")
    public String realmGet$orario() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.orarioIndex);
    }

    /**
     * Null clears orario; otherwise the string is stored unchanged.
     */
    public void realmSet$orario(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.orarioIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.orarioIndex, (String) value);
    }

    /**
     * The second primitive boolean column, NOT_NULLABLE in both initTable and validateTable.
     */
    @SuppressWarnings("cast")
    public boolean realmGet$msgRecived() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.msgRecivedIndex);
    }

    /**
     * The JSON helpers throw before calling this if msgRecived is given as null, since the
     * primitive argument cannot carry null.
     */
    public void realmSet$msgRecived(boolean value) {
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.msgRecivedIndex, (boolean) value);
    }

    /**
     * Unlike the string getters, this one tests isNull first and returns null for an empty cell,
     * so getDate is called only when the cell holds a date.
     */
    @SuppressWarnings("cast")
    public java.util.Date realmGet$dateMsgSend() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.dateMsgSendIndex)) {
            return null;
        }
        return (java.util.Date) proxyState.getRow$realm().getDate(columnInfo.dateMsgSendIndex);
    }

    /**
     * A null Date clears the cell; any other Date is written through setDate on the nullable DATE
     * column.
     */
    public void realmSet$dateMsgSend(java.util.Date value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.dateMsgSendIndex);
            return;
        }
        proxyState.getRow$realm().setDate(columnInfo.dateMsgSendIndex, (java.util.Date) value);
    }

    /**
     * colore is a nullable STRING column; the getter does no conversion of the stored text.
     */
    @SuppressWarnings("cast")
    public String realmGet$colore() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.coloreIndex);
    }

    /**
     * Null clears colore; every other string is written as given.
     */
    public void realmSet$colore(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.coloreIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.coloreIndex, (String) value);
    }

    /**
     * validitaValore is stored as a string even when it holds a number, and is returned unparsed.
     */
    @SuppressWarnings("cast")
    public String realmGet$validitaValore() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.validitaValoreIndex);
    }

    /**
     * Null clears validitaValore through setNull.
     */
    public void realmSet$validitaValore(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.validitaValoreIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.validitaValoreIndex, (String) value);
    }

    /**
     * validitaUnita is a nullable STRING column, returned as stored.
     */
    @SuppressWarnings("cast")
    public String realmGet$validitaUnita() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.validitaUnitaIndex);
    }

    /**
     * Null clears validitaUnita; other strings replace the stored value.
     */
    public void realmSet$validitaUnita(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.validitaUnitaIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.validitaUnitaIndex, (String) value);
    }

    /**
     * sender is returned exactly as written, or null when cleared.
     */
    @SuppressWarnings("cast")
    public String realmGet$sender() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.senderIndex);
    }

    /**
     * Null clears sender through setNull; other strings go to setString.
     */
    public void realmSet$sender(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.senderIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.senderIndex, (String) value);
    }

    /**
     * regex is only stored and returned here as text; nothing in this class compiles or applies it
     * as a pattern.
     */
    @SuppressWarnings("cast")
    public String realmGet$regex() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.regexIndex);
    }

    /**
     * Any string is stored for regex with no syntax check; null clears it.
     */
    public void realmSet$regex(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.regexIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.regexIndex, (String) value);
    }

    /**
     * codiceDiVerifica is a nullable STRING column read back as stored.
     */
    @SuppressWarnings("cast")
    public String realmGet$codiceDiVerifica() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.codiceDiVerificaIndex);
    }

    /**
     * Null clears codiceDiVerifica; other values replace it whole.
     */
    public void realmSet$codiceDiVerifica(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.codiceDiVerificaIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.codiceDiVerificaIndex, (String) value);
    }

    /**
     * sms is returned as the stored text, or null.
     */
    @SuppressWarnings("cast")
    public String realmGet$sms() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.smsIndex);
    }

    /**
     * Null clears sms through setNull.
     */
    public void realmSet$sms(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.smsIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.smsIndex, (String) value);
    }

    /**
     * note is a nullable STRING column, returned unchanged.
     */
    @SuppressWarnings("cast")
    public String realmGet$note() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.noteIndex);
    }

    /**
     * Null clears note; other strings are stored as given.
     */
    public void realmSet$note(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.noteIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.noteIndex, (String) value);
    }

    /**
     * specialPrice, like prezzo, is text and is returned with no numeric conversion.
     */
    @SuppressWarnings("cast")
    public String realmGet$specialPrice() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.specialPriceIndex);
    }

    /**
     * Null clears specialPrice; this is the last of the 23 columns in the schema order.
     */
    public void realmSet$specialPrice(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.specialPriceIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.specialPriceIndex, (String) value);
    }

    /**
     * Creates the table and its 23 columns only when the table is absent; an existing table is
     * returned unchanged with no check of its columns, which validateTable does separately.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_TicketsTable")) {
            // Reached only when hasTable is false, so the table obtained here has no columns yet
            // and gets all of them added below.
            Table table = transaction.getTable("class_TicketsTable");
            // Columns are added in the same order as FIELD_NAMES. The four primitive fields
            // (identifier, ordinamento, isLeaf, msgRecived) are NOT_NULLABLE, while every string
            // and the date are NULLABLE, matching the rules that validateTable enforces.
            table.addColumn(RealmFieldType.INTEGER, "identifier", Table.NOT_NULLABLE);
            table.addColumn(RealmFieldType.STRING, "municipal", Table.NULLABLE);
            table.addColumn(RealmFieldType.STRING, "nome", Table.NULLABLE);
            table.addColumn(RealmFieldType.STRING, "prezzo", Table.NULLABLE);
            table.addColumn(RealmFieldType.STRING, "costoRichiesta", Table.NULLABLE);
            table.addColumn(RealmFieldType.STRING, "durata", Table.NULLABLE);
            table.addColumn(RealmFieldType.INTEGER, "ordinamento", Table.NOT_NULLABLE);
            table.addColumn(RealmFieldType.BOOLEAN, "isLeaf", Table.NOT_NULLABLE);
            table.addColumn(RealmFieldType.STRING, "msg", Table.NULLABLE);
            table.addColumn(RealmFieldType.STRING, "sequenza", Table.NULLABLE);
            table.addColumn(RealmFieldType.STRING, "data", Table.NULLABLE);
            table.addColumn(RealmFieldType.STRING, "orario", Table.NULLABLE);
            table.addColumn(RealmFieldType.BOOLEAN, "msgRecived", Table.NOT_NULLABLE);
            table.addColumn(RealmFieldType.DATE, "dateMsgSend", Table.NULLABLE);
            table.addColumn(RealmFieldType.STRING, "colore", Table.NULLABLE);
            table.addColumn(RealmFieldType.STRING, "validitaValore", Table.NULLABLE);
            table.addColumn(RealmFieldType.STRING, "validitaUnita", Table.NULLABLE);
            table.addColumn(RealmFieldType.STRING, "sender", Table.NULLABLE);
            table.addColumn(RealmFieldType.STRING, "regex", Table.NULLABLE);
            table.addColumn(RealmFieldType.STRING, "codiceDiVerifica", Table.NULLABLE);
            table.addColumn(RealmFieldType.STRING, "sms", Table.NULLABLE);
            table.addColumn(RealmFieldType.STRING, "note", Table.NULLABLE);
            table.addColumn(RealmFieldType.STRING, "specialPrice", Table.NULLABLE);
            // identifier gets a search index and is then made the primary key; validateTable later
            // demands both, so removing either here would make a freshly created file fail
            // validation.
            table.addSearchIndex(table.getColumnIndex("identifier"));
            table.setPrimaryKey("identifier");
            return table;
        }
        // An existing table is fetched as it is; its column layout is checked only by
        // validateTable.
        return transaction.getTable("class_TicketsTable");
    }

    /**
     * Confirms that the stored table matches this class field by field and returns the column
     * indices for the proxies to use. Each problem found throws at once, so only the first
     * mismatch is reported.
     */
    public static TicketsTableColumnInfo validateTable(ImplicitTransaction transaction) {
        // A file without the table at all fails before anything else is read.
        if (!transaction.hasTable("class_TicketsTable")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The TicketsTable class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_TicketsTable");
        // The column count is checked first: a table with 22 or 24 columns fails here even when
        // every named column is correct, so adding a field means changing this 23, the loop bound
        // below and both lists of names.
        if (table.getColumnCount() != 23) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 23 but was " + table.getColumnCount());
        }
        // Maps each stored column name to its type, so the per-field checks can test presence and
        // type by name regardless of column position.
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        // The bound can be the fixed 23 because the count was just checked; positions 0 to 22 are
        // read.
        for (long i = 0; i < 23; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // Built before the per-field checks because those checks need column indices for
        // isColumnNullable and findFirstNull; the same instance is what the method returns on
        // success.
        final TicketsTableColumnInfo columnInfo = new TicketsTableColumnInfo(transaction.getPath(), table);

        // Each field goes through the same steps in order: present in the map, stored with the
        // expected type, then the nullability its Java type needs.
        if (!columnTypes.containsKey("identifier")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'identifier' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        // The type is compared by enum identity with the type this class reads and writes, so a
        // LONG-typed Java field must map to an INTEGER column.
        if (columnTypes.get("identifier") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'identifier' in existing Realm file.");
        }
        // The identifier column is scanned for null only when it allows null; finding a null row
        // raises IllegalStateException instead of RealmMigrationNeededException, so a caller
        // catching only the latter will not catch this case.
        if (table.isColumnNullable(columnInfo.identifierIndex) && table.findFirstNull(columnInfo.identifierIndex) != -1L) {
            throw new IllegalStateException("Cannot migrate an object with null value in field 'identifier'. Either maintain the same type for primary key field 'identifier', or remove the object with null value before migration.");
        }
        // getPrimaryKey returns a column index, which is compared with the index of identifier; a
        // table keyed on another column, or on none, fails here.
        if (table.getPrimaryKey() != table.getColumnIndex("identifier")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Primary key not defined for field 'identifier' in existing Realm file. Add @PrimaryKey.");
        }
        // The search index on identifier must also exist; initTable creates it together with the
        // primary key.
        if (!table.hasSearchIndex(table.getColumnIndex("identifier"))) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Index not defined for field 'identifier' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
        }
        if (!columnTypes.containsKey("municipal")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'municipal' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("municipal") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'municipal' in existing Realm file.");
        }
        // String and Date fields must map to nullable columns, because their Java values can be
        // null and the setters call setNull; a non-nullable municipal column is rejected.
        if (!table.isColumnNullable(columnInfo.municipalIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'municipal' is required. Either set @Required to field 'municipal' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("nome")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'nome' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("nome") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'nome' in existing Realm file.");
        }
        // Same nullability rule for nome as for every other String field below.
        if (!table.isColumnNullable(columnInfo.nomeIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'nome' is required. Either set @Required to field 'nome' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("prezzo")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'prezzo' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("prezzo") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'prezzo' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.prezzoIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'prezzo' is required. Either set @Required to field 'prezzo' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("costoRichiesta")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'costoRichiesta' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("costoRichiesta") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'costoRichiesta' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.costoRichiestaIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'costoRichiesta' is required. Either set @Required to field 'costoRichiesta' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("durata")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'durata' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("durata") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'durata' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.durataIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'durata' is required. Either set @Required to field 'durata' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("ordinamento")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'ordinamento' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("ordinamento") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'ordinamento' in existing Realm file.");
        }
        // For the primitive int field the rule is reversed: a column that allows null is rejected,
        // since ordinamento has no way to hold null.
        if (table.isColumnNullable(columnInfo.ordinamentoIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'ordinamento' does support null values in the existing Realm file. Use corresponding boxed type for field 'ordinamento' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("isLeaf")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'isLeaf' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("isLeaf") != RealmFieldType.BOOLEAN) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'boolean' for field 'isLeaf' in existing Realm file.");
        }
        // Reversed rule again for the primitive isLeaf: its column must not allow null.
        if (table.isColumnNullable(columnInfo.isLeafIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'isLeaf' does support null values in the existing Realm file. Use corresponding boxed type for field 'isLeaf' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("msg")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'msg' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("msg") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'msg' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.msgIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'msg' is required. Either set @Required to field 'msg' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("sequenza")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'sequenza' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("sequenza") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'sequenza' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.sequenzaIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'sequenza' is required. Either set @Required to field 'sequenza' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("data")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'data' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("data") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'data' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.dataIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'data' is required. Either set @Required to field 'data' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("orario")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'orario' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("orario") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'orario' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.orarioIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'orario' is required. Either set @Required to field 'orario' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("msgRecived")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'msgRecived' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("msgRecived") != RealmFieldType.BOOLEAN) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'boolean' for field 'msgRecived' in existing Realm file.");
        }
        // msgRecived follows the primitive rule as well, so a nullable column fails.
        if (table.isColumnNullable(columnInfo.msgRecivedIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'msgRecived' does support null values in the existing Realm file. Use corresponding boxed type for field 'msgRecived' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("dateMsgSend")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'dateMsgSend' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        // dateMsgSend is the only field that must be stored as DATE; its column must also allow
        // null.
        if (columnTypes.get("dateMsgSend") != RealmFieldType.DATE) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'Date' for field 'dateMsgSend' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.dateMsgSendIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'dateMsgSend' is required. Either set @Required to field 'dateMsgSend' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("colore")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'colore' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("colore") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'colore' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.coloreIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'colore' is required. Either set @Required to field 'colore' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("validitaValore")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'validitaValore' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("validitaValore") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'validitaValore' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.validitaValoreIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'validitaValore' is required. Either set @Required to field 'validitaValore' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("validitaUnita")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'validitaUnita' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("validitaUnita") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'validitaUnita' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.validitaUnitaIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'validitaUnita' is required. Either set @Required to field 'validitaUnita' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("sender")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'sender' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("sender") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'sender' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.senderIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'sender' is required. Either set @Required to field 'sender' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("regex")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'regex' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("regex") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'regex' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.regexIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'regex' is required. Either set @Required to field 'regex' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("codiceDiVerifica")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'codiceDiVerifica' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("codiceDiVerifica") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'codiceDiVerifica' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.codiceDiVerificaIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'codiceDiVerifica' is required. Either set @Required to field 'codiceDiVerifica' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("sms")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'sms' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("sms") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'sms' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.smsIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'sms' is required. Either set @Required to field 'sms' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("note")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'note' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("note") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'note' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.noteIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'note' is required. Either set @Required to field 'note' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("specialPrice")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'specialPrice' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("specialPrice") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'specialPrice' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.specialPriceIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'specialPrice' is required. Either set @Required to field 'specialPrice' or migrate using RealmObjectSchema.setNullable().");
        }
        // Returned only after all 23 fields have passed, so callers receive indices that fit this
        // file.
        return columnInfo;
    }

    /**
     * The name under which initTable and validateTable find the table; the three must stay equal.
     */
    public static String getTableName() {
        return "class_TicketsTable";
    }

    /**
     * Returns the shared read-only list, not a copy.
     */
    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Builds or updates a managed TicketsTable from a JSONObject. With update set and a matching
     * identifier, the existing row is wrapped and changed; otherwise a new row is created. Then
     * every key present in the JSON is written into the object, and keys not present leave their
     * columns untouched.
     */
    @SuppressWarnings("cast")
    public static TicketsTable createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
            throws JSONException {
        TicketsTable obj = null;
        // json.isNull is true both for a missing key and for a JSON null, so either case skips the
        // lookup and leaves rowIndex at -1.
        if (update) {
            Table table = realm.getTable(TicketsTable.class);
            final long pkColumnIndex = table.getPrimaryKey();
            long rowIndex = -1L;
            if (!json.isNull("identifier")) {
                // findFirstLong returns -1 when no row has that key. The lookup reads identifier
                // with getLong, while the creation below reads it with getInt.
                rowIndex = table.findFirstLong(pkColumnIndex, json.getLong("identifier"));
            }
            if (rowIndex != -1L) {
                // Wraps the found row directly: the new proxy gets the Realm and the unchecked row
                // at rowIndex, and the field writes below then overwrite that row's values.
                obj = new TicketsTableRealmProxy(realm.schema.getColumnInfo(TicketsTable.class));
                ((RealmObjectProxy) obj).realmGet$proxyState().setRealm$realm(realm);
                ((RealmObjectProxy) obj).realmGet$proxyState().setRow$realm(table.getUncheckedRow(rowIndex));
            }
        }
        // Reached when update is false or no row matched. With an identifier key present,
        // createObject receives its value (or null) as the primary key; with the key absent, the
        // overload without a key is called.
        if (obj == null) {
            if (json.has("identifier")) {
                if (json.isNull("identifier")) {
                    obj = (io.realm.TicketsTableRealmProxy) realm.createObject(TicketsTable.class, null);
                } else {
                    obj = (io.realm.TicketsTableRealmProxy) realm.createObject(TicketsTable.class, json.getInt("identifier"));
                }
            } else {
                obj = (io.realm.TicketsTableRealmProxy) realm.createObject(TicketsTable.class);
            }
        }
        // Every field below follows one pattern: a key missing from the JSON leaves its column as
        // it is; a JSON null sets null on nullable columns and throws IllegalArgumentException for
        // primitive ones. Example: {"identifier":7,"nome":null} with update on an existing row 7
        // clears nome and keeps the other 21 columns.
        if (json.has("identifier")) {
            if (json.isNull("identifier")) {
                throw new IllegalArgumentException("Trying to set non-nullable field identifier to null.");
            } else {
                ((TicketsTableRealmProxyInterface) obj).realmSet$identifier((int) json.getInt("identifier"));
            }
        }
        // getString converts a non-string JSON value to its text, so a number 5 under municipal is
        // stored as "5".
        if (json.has("municipal")) {
            if (json.isNull("municipal")) {
                ((TicketsTableRealmProxyInterface) obj).realmSet$municipal(null);
            } else {
                ((TicketsTableRealmProxyInterface) obj).realmSet$municipal((String) json.getString("municipal"));
            }
        }
        // nome follows the same present, null and value branches as municipal.
        if (json.has("nome")) {
            if (json.isNull("nome")) {
                ((TicketsTableRealmProxyInterface) obj).realmSet$nome(null);
            } else {
                ((TicketsTableRealmProxyInterface) obj).realmSet$nome((String) json.getString("nome"));
            }
        }
        // prezzo arrives as text; a JSON number is also accepted here, because getString turns it
        // into its string form.
        if (json.has("prezzo")) {
            if (json.isNull("prezzo")) {
                ((TicketsTableRealmProxyInterface) obj).realmSet$prezzo(null);
            } else {
                ((TicketsTableRealmProxyInterface) obj).realmSet$prezzo((String) json.getString("prezzo"));
            }
        }
        // costoRichiesta is written only when the key exists, so leaving it out of an update keeps
        // the stored value.
        if (json.has("costoRichiesta")) {
            if (json.isNull("costoRichiesta")) {
                ((TicketsTableRealmProxyInterface) obj).realmSet$costoRichiesta(null);
            } else {
                ((TicketsTableRealmProxyInterface) obj).realmSet$costoRichiesta((String) json.getString("costoRichiesta"));
            }
        }
        // durata uses the same pattern; a JSON null clears it.
        if (json.has("durata")) {
            if (json.isNull("durata")) {
                ((TicketsTableRealmProxyInterface) obj).realmSet$durata(null);
            } else {
                ((TicketsTableRealmProxyInterface) obj).realmSet$durata((String) json.getString("durata"));
            }
        }
        // getInt accepts a number or a numeric string and throws JSONException for anything else;
        // setters already run on this object stay applied when that happens.
        if (json.has("ordinamento")) {
            if (json.isNull("ordinamento")) {
                throw new IllegalArgumentException("Trying to set non-nullable field ordinamento to null.");
            } else {
                ((TicketsTableRealmProxyInterface) obj).realmSet$ordinamento((int) json.getInt("ordinamento"));
            }
        }
        // getBoolean accepts a JSON boolean or the strings true and false in any letter case, and
        // throws JSONException otherwise.
        if (json.has("isLeaf")) {
            if (json.isNull("isLeaf")) {
                throw new IllegalArgumentException("Trying to set non-nullable field isLeaf to null.");
            } else {
                ((TicketsTableRealmProxyInterface) obj).realmSet$isLeaf((boolean) json.getBoolean("isLeaf"));
            }
        }
        // msg, sequenza, data and orario below are nullable strings handled alike.
        if (json.has("msg")) {
            if (json.isNull("msg")) {
                ((TicketsTableRealmProxyInterface) obj).realmSet$msg(null);
            } else {
                ((TicketsTableRealmProxyInterface) obj).realmSet$msg((String) json.getString("msg"));
            }
        }
        if (json.has("sequenza")) {
            if (json.isNull("sequenza")) {
                ((TicketsTableRealmProxyInterface) obj).realmSet$sequenza(null);
            } else {
                ((TicketsTableRealmProxyInterface) obj).realmSet$sequenza((String) json.getString("sequenza"));
            }
        }
        if (json.has("data")) {
            if (json.isNull("data")) {
                ((TicketsTableRealmProxyInterface) obj).realmSet$data(null);
            } else {
                ((TicketsTableRealmProxyInterface) obj).realmSet$data((String) json.getString("data"));
            }
        }
        if (json.has("orario")) {
            if (json.isNull("orario")) {
                ((TicketsTableRealmProxyInterface) obj).realmSet$orario(null);
            } else {
                ((TicketsTableRealmProxyInterface) obj).realmSet$orario((String) json.getString("orario"));
            }
        }
        // msgRecived is primitive, so a JSON null throws instead of clearing.
        if (json.has("msgRecived")) {
            if (json.isNull("msgRecived")) {
                throw new IllegalArgumentException("Trying to set non-nullable field msgRecived to null.");
            } else {
                ((TicketsTableRealmProxyInterface) obj).realmSet$msgRecived((boolean) json.getBoolean("msgRecived"));
            }
        }
        // A JSON null clears the date; otherwise the value's Java type picks how it is read.
        if (json.has("dateMsgSend")) {
            if (json.isNull("dateMsgSend")) {
                ((TicketsTableRealmProxyInterface) obj).realmSet$dateMsgSend(null);
            } else {
                // A string value is parsed by JsonUtils.stringToDate; any other value is read with
                // getLong as milliseconds since the epoch, so 1500 gives a Date 1.5 seconds after
                // the epoch.
                Object timestamp = json.get("dateMsgSend");
                if (timestamp instanceof String) {
                    ((TicketsTableRealmProxyInterface) obj).realmSet$dateMsgSend(JsonUtils.stringToDate((String) timestamp));
                } else {
                    ((TicketsTableRealmProxyInterface) obj).realmSet$dateMsgSend(new Date(json.getLong("dateMsgSend")));
                }
            }
        }
        // The remaining eight fields are nullable strings, each written only when its key is
        // present.
        if (json.has("colore")) {
            if (json.isNull("colore")) {
                ((TicketsTableRealmProxyInterface) obj).realmSet$colore(null);
            } else {
                ((TicketsTableRealmProxyInterface) obj).realmSet$colore((String) json.getString("colore"));
            }
        }
        if (json.has("validitaValore")) {
            if (json.isNull("validitaValore")) {
                ((TicketsTableRealmProxyInterface) obj).realmSet$validitaValore(null);
            } else {
                ((TicketsTableRealmProxyInterface) obj).realmSet$validitaValore((String) json.getString("validitaValore"));
            }
        }
        if (json.has("validitaUnita")) {
            if (json.isNull("validitaUnita")) {
                ((TicketsTableRealmProxyInterface) obj).realmSet$validitaUnita(null);
            } else {
                ((TicketsTableRealmProxyInterface) obj).realmSet$validitaUnita((String) json.getString("validitaUnita"));
            }
        }
        if (json.has("sender")) {
            if (json.isNull("sender")) {
                ((TicketsTableRealmProxyInterface) obj).realmSet$sender(null);
            } else {
                ((TicketsTableRealmProxyInterface) obj).realmSet$sender((String) json.getString("sender"));
            }
        }
        if (json.has("regex")) {
            if (json.isNull("regex")) {
                ((TicketsTableRealmProxyInterface) obj).realmSet$regex(null);
            } else {
                ((TicketsTableRealmProxyInterface) obj).realmSet$regex((String) json.getString("regex"));
            }
        }
        if (json.has("codiceDiVerifica")) {
            if (json.isNull("codiceDiVerifica")) {
                ((TicketsTableRealmProxyInterface) obj).realmSet$codiceDiVerifica(null);
            } else {
                ((TicketsTableRealmProxyInterface) obj).realmSet$codiceDiVerifica((String) json.getString("codiceDiVerifica"));
            }
        }
        if (json.has("sms")) {
            if (json.isNull("sms")) {
                ((TicketsTableRealmProxyInterface) obj).realmSet$sms(null);
            } else {
                ((TicketsTableRealmProxyInterface) obj).realmSet$sms((String) json.getString("sms"));
            }
        }
        if (json.has("note")) {
            if (json.isNull("note")) {
                ((TicketsTableRealmProxyInterface) obj).realmSet$note(null);
            } else {
                ((TicketsTableRealmProxyInterface) obj).realmSet$note((String) json.getString("note"));
            }
        }
        if (json.has("specialPrice")) {
            if (json.isNull("specialPrice")) {
                ((TicketsTableRealmProxyInterface) obj).realmSet$specialPrice(null);
            } else {
                ((TicketsTableRealmProxyInterface) obj).realmSet$specialPrice((String) json.getString("specialPrice"));
            }
        }
        // Returns the wrapped existing row or the newly created one, whichever path was taken
        // above.
        return obj;
    }

    /**
     * Creates a new object before reading anything, with no primary key lookup and no update of an
     * existing row, then streams the JSON object's members into it one name at a time.
     */
    @SuppressWarnings("cast")
    public static TicketsTable createUsingJsonStream(Realm realm, JsonReader reader)
            throws IOException {
        TicketsTable obj = realm.createObject(TicketsTable.class);
        // beginObject requires the next token to open an object, and JsonReader throws otherwise.
        reader.beginObject();
        while (reader.hasNext()) {
            // Names are matched case-sensitively with equals; each branch consumes exactly one
            // value so the reader stays positioned on the next name.
            String name = reader.nextName();
            if (name.equals("identifier")) {
                if (reader.peek() == JsonToken.NULL) {
                    // The null token is consumed with skipValue before the throw, so the reader is
                    // past the value when the exception leaves.
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field identifier to null.");
                } else {
                    ((TicketsTableRealmProxyInterface) obj).realmSet$identifier((int) reader.nextInt());
                }
            } else if (name.equals("municipal")) {
                // For nullable strings, a null token is skipped and the field cleared; any other
                // token is read with nextString.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((TicketsTableRealmProxyInterface) obj).realmSet$municipal(null);
                } else {
                    ((TicketsTableRealmProxyInterface) obj).realmSet$municipal((String) reader.nextString());
                }
            } else if (name.equals("nome")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((TicketsTableRealmProxyInterface) obj).realmSet$nome(null);
                } else {
                    ((TicketsTableRealmProxyInterface) obj).realmSet$nome((String) reader.nextString());
                }
            } else if (name.equals("prezzo")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((TicketsTableRealmProxyInterface) obj).realmSet$prezzo(null);
                } else {
                    ((TicketsTableRealmProxyInterface) obj).realmSet$prezzo((String) reader.nextString());
                }
            } else if (name.equals("costoRichiesta")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((TicketsTableRealmProxyInterface) obj).realmSet$costoRichiesta(null);
                } else {
                    ((TicketsTableRealmProxyInterface) obj).realmSet$costoRichiesta((String) reader.nextString());
                }
            } else if (name.equals("durata")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((TicketsTableRealmProxyInterface) obj).realmSet$durata(null);
                } else {
                    ((TicketsTableRealmProxyInterface) obj).realmSet$durata((String) reader.nextString());
                }
            } else if (name.equals("ordinamento")) {
                // nextInt reads a number token, or a string that parses as an int, and throws for
                // values that do not fit.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field ordinamento to null.");
                } else {
                    ((TicketsTableRealmProxyInterface) obj).realmSet$ordinamento((int) reader.nextInt());
                }
            } else if (name.equals("isLeaf")) {
                // nextBoolean reads only a boolean token and throws for any other kind.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field isLeaf to null.");
                } else {
                    ((TicketsTableRealmProxyInterface) obj).realmSet$isLeaf((boolean) reader.nextBoolean());
                }
            } else if (name.equals("msg")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((TicketsTableRealmProxyInterface) obj).realmSet$msg(null);
                } else {
                    ((TicketsTableRealmProxyInterface) obj).realmSet$msg((String) reader.nextString());
                }
            } else if (name.equals("sequenza")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((TicketsTableRealmProxyInterface) obj).realmSet$sequenza(null);
                } else {
                    ((TicketsTableRealmProxyInterface) obj).realmSet$sequenza((String) reader.nextString());
                }
            } else if (name.equals("data")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((TicketsTableRealmProxyInterface) obj).realmSet$data(null);
                } else {
                    ((TicketsTableRealmProxyInterface) obj).realmSet$data((String) reader.nextString());
                }
            } else if (name.equals("orario")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((TicketsTableRealmProxyInterface) obj).realmSet$orario(null);
                } else {
                    ((TicketsTableRealmProxyInterface) obj).realmSet$orario((String) reader.nextString());
                }
            } else if (name.equals("msgRecived")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field msgRecived to null.");
                } else {
                    ((TicketsTableRealmProxyInterface) obj).realmSet$msgRecived((boolean) reader.nextBoolean());
                }
            } else if (name.equals("dateMsgSend")) {
                // Three cases: a null token clears the date, a number token is read as
                // milliseconds, and anything else is parsed as a date string through
                // JsonUtils.stringToDate.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((TicketsTableRealmProxyInterface) obj).realmSet$dateMsgSend(null);
                } else if (reader.peek() == JsonToken.NUMBER) {
                    // The number is consumed before the sign test, so the reader advances in both
                    // outcomes.
                    long timestamp = reader.nextLong();
                    // Only non-negative values are stored; -5 is read and dropped, leaving
                    // dateMsgSend as the new row started, while 0 is stored as the epoch itself.
                    if (timestamp > -1) {
                        ((TicketsTableRealmProxyInterface) obj).realmSet$dateMsgSend(new Date(timestamp));
                    }
                } else {
                    ((TicketsTableRealmProxyInterface) obj).realmSet$dateMsgSend(JsonUtils.stringToDate(reader.nextString()));
                }
            } else if (name.equals("colore")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((TicketsTableRealmProxyInterface) obj).realmSet$colore(null);
                } else {
                    ((TicketsTableRealmProxyInterface) obj).realmSet$colore((String) reader.nextString());
                }
            } else if (name.equals("validitaValore")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((TicketsTableRealmProxyInterface) obj).realmSet$validitaValore(null);
                } else {
                    ((TicketsTableRealmProxyInterface) obj).realmSet$validitaValore((String) reader.nextString());
                }
            } else if (name.equals("validitaUnita")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((TicketsTableRealmProxyInterface) obj).realmSet$validitaUnita(null);
                } else {
                    ((TicketsTableRealmProxyInterface) obj).realmSet$validitaUnita((String) reader.nextString());
                }
            } else if (name.equals("sender")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((TicketsTableRealmProxyInterface) obj).realmSet$sender(null);
                } else {
                    ((TicketsTableRealmProxyInterface) obj).realmSet$sender((String) reader.nextString());
                }
            } else if (name.equals("regex")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((TicketsTableRealmProxyInterface) obj).realmSet$regex(null);
                } else {
                    ((TicketsTableRealmProxyInterface) obj).realmSet$regex((String) reader.nextString());
                }
            } else if (name.equals("codiceDiVerifica")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((TicketsTableRealmProxyInterface) obj).realmSet$codiceDiVerifica(null);
                } else {
                    ((TicketsTableRealmProxyInterface) obj).realmSet$codiceDiVerifica((String) reader.nextString());
                }
            } else if (name.equals("sms")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((TicketsTableRealmProxyInterface) obj).realmSet$sms(null);
                } else {
                    ((TicketsTableRealmProxyInterface) obj).realmSet$sms((String) reader.nextString());
                }
            } else if (name.equals("note")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((TicketsTableRealmProxyInterface) obj).realmSet$note(null);
                } else {
                    ((TicketsTableRealmProxyInterface) obj).realmSet$note((String) reader.nextString());
                }
            } else if (name.equals("specialPrice")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((TicketsTableRealmProxyInterface) obj).realmSet$specialPrice(null);
                } else {
                    ((TicketsTableRealmProxyInterface) obj).realmSet$specialPrice((String) reader.nextString());
                }
            } else {
                // Unknown names have their whole value skipped, nested objects and arrays
                // included, so extra JSON members are ignored.
                reader.skipValue();
            }
        }
        // endObject requires the closing brace of the object opened above.
        reader.endObject();
        return obj;
    }

    /**
     * Brings an object into this Realm: objects already managed at the same path come back
     * unchanged, objects from another thread are rejected, and the rest either update the row with
     * the same identifier (when update is set and such a row exists) or are copied into a new row.
     */
    public static TicketsTable copyOrUpdate(Realm realm, TicketsTable object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // An object tied to a Realm whose threadId differs from this Realm's is refused before any
        // lookup or copy.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().threadId != realm.threadId) {
            throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
        }
        // An object already managed by a Realm with the same path is returned as is, with no copy
        // and no cache entry; the path is compared, not the Realm instance.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return object;
        }
        TicketsTable realmObject = null;
        // canUpdate starts as the caller's update flag and is cleared below when no row with the
        // key exists.
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(TicketsTable.class);
            final long pkColumnIndex = table.getPrimaryKey();
            // The key is read through the interface getter, so a plain object and a proxy from
            // another Realm are handled the same way.
            long rowIndex = table.findFirstLong(pkColumnIndex, ((TicketsTableRealmProxyInterface)object).realmGet$identifier());
            if (rowIndex != -1L) {
                realmObject = new TicketsTableRealmProxy(realm.schema.getColumnInfo(TicketsTable.class));
                ((RealmObjectProxy)realmObject).realmGet$proxyState().setRealm$realm(realm);
                ((RealmObjectProxy)realmObject).realmGet$proxyState().setRow$realm(table.getUncheckedRow(rowIndex));
                // The source object is mapped to the row proxy before update() runs, so the cache
                // reflects the pairing once the method returns.
                cache.put(object, (RealmObjectProxy) realmObject);
            } else {
                // No row has that key, so the object falls through to copy and gets a new row.
                canUpdate = false;
            }
        }
        if (canUpdate) {
            // update writes every field except identifier onto the found row.
            return update(realm, realmObject, object, cache);
        } else {
            // copy is also handed the update flag.
            return copy(realm, object, update, cache);
        }
    }

    /**
     * Creates a new row keyed by newObject's identifier, records the source to proxy pair in the
     * cache, then copies all 23 fields through getter and setter pairs.
     */
    public static TicketsTable copy(Realm realm, TicketsTable newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // The primary key is given at creation, so the row exists with its key before any other
        // field is set.
        TicketsTable realmObject = realm.createObject(TicketsTable.class, ((TicketsTableRealmProxyInterface) newObject).realmGet$identifier());
        // The cache entry is added before the fields are copied.
        cache.put(newObject, (RealmObjectProxy) realmObject);
        ((TicketsTableRealmProxyInterface) realmObject).realmSet$identifier(((TicketsTableRealmProxyInterface) newObject).realmGet$identifier());
        ((TicketsTableRealmProxyInterface) realmObject).realmSet$municipal(((TicketsTableRealmProxyInterface) newObject).realmGet$municipal());
        ((TicketsTableRealmProxyInterface) realmObject).realmSet$nome(((TicketsTableRealmProxyInterface) newObject).realmGet$nome());
        ((TicketsTableRealmProxyInterface) realmObject).realmSet$prezzo(((TicketsTableRealmProxyInterface) newObject).realmGet$prezzo());
        ((TicketsTableRealmProxyInterface) realmObject).realmSet$costoRichiesta(((TicketsTableRealmProxyInterface) newObject).realmGet$costoRichiesta());
        ((TicketsTableRealmProxyInterface) realmObject).realmSet$durata(((TicketsTableRealmProxyInterface) newObject).realmGet$durata());
        ((TicketsTableRealmProxyInterface) realmObject).realmSet$ordinamento(((TicketsTableRealmProxyInterface) newObject).realmGet$ordinamento());
        ((TicketsTableRealmProxyInterface) realmObject).realmSet$isLeaf(((TicketsTableRealmProxyInterface) newObject).realmGet$isLeaf());
        ((TicketsTableRealmProxyInterface) realmObject).realmSet$msg(((TicketsTableRealmProxyInterface) newObject).realmGet$msg());
        ((TicketsTableRealmProxyInterface) realmObject).realmSet$sequenza(((TicketsTableRealmProxyInterface) newObject).realmGet$sequenza());
        ((TicketsTableRealmProxyInterface) realmObject).realmSet$data(((TicketsTableRealmProxyInterface) newObject).realmGet$data());
        ((TicketsTableRealmProxyInterface) realmObject).realmSet$orario(((TicketsTableRealmProxyInterface) newObject).realmGet$orario());
        ((TicketsTableRealmProxyInterface) realmObject).realmSet$msgRecived(((TicketsTableRealmProxyInterface) newObject).realmGet$msgRecived());
        ((TicketsTableRealmProxyInterface) realmObject).realmSet$dateMsgSend(((TicketsTableRealmProxyInterface) newObject).realmGet$dateMsgSend());
        ((TicketsTableRealmProxyInterface) realmObject).realmSet$colore(((TicketsTableRealmProxyInterface) newObject).realmGet$colore());
        ((TicketsTableRealmProxyInterface) realmObject).realmSet$validitaValore(((TicketsTableRealmProxyInterface) newObject).realmGet$validitaValore());
        ((TicketsTableRealmProxyInterface) realmObject).realmSet$validitaUnita(((TicketsTableRealmProxyInterface) newObject).realmGet$validitaUnita());
        ((TicketsTableRealmProxyInterface) realmObject).realmSet$sender(((TicketsTableRealmProxyInterface) newObject).realmGet$sender());
        ((TicketsTableRealmProxyInterface) realmObject).realmSet$regex(((TicketsTableRealmProxyInterface) newObject).realmGet$regex());
        ((TicketsTableRealmProxyInterface) realmObject).realmSet$codiceDiVerifica(((TicketsTableRealmProxyInterface) newObject).realmGet$codiceDiVerifica());
        ((TicketsTableRealmProxyInterface) realmObject).realmSet$sms(((TicketsTableRealmProxyInterface) newObject).realmGet$sms());
        ((TicketsTableRealmProxyInterface) realmObject).realmSet$note(((TicketsTableRealmProxyInterface) newObject).realmGet$note());
        ((TicketsTableRealmProxyInterface) realmObject).realmSet$specialPrice(((TicketsTableRealmProxyInterface) newObject).realmGet$specialPrice());
        // Returns the managed proxy, not newObject.
        return realmObject;
    }

    /**
     * Builds an unmanaged TicketsTable holding the values of a managed one. The cache maps each
     * source object to its copy and the smallest depth where it was reached, so an object met
     * again is copied once and only refreshed when reached at a shallower depth.
     */
    public static TicketsTable createDetachedCopy(TicketsTable realmObject, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        TicketsTable unmanagedObject;
        // A depth past maxDepth or a null input yields null; currentDepth 3 with maxDepth 2
        // returns null and leaves the cache untouched.
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        CacheData<RealmModel> cachedObject = cache.get(realmObject);
        // Example: a copy cached with minDepth 3 and met again at depth 4 is returned unchanged;
        // met at depth 1 instead, it is refilled below and its minDepth becomes 1.
        if (cachedObject != null) {
            if (currentDepth >= cachedObject.minDepth) {
                return (TicketsTable) cachedObject.object;
            } else {
                unmanagedObject = (TicketsTable) cachedObject.object;
                cachedObject.minDepth = currentDepth;
            }
        } else {
            // A fresh copy is cached before its fields are filled, tagged with the depth where it
            // was first reached.
            unmanagedObject = new TicketsTable();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        }
        ((TicketsTableRealmProxyInterface) unmanagedObject).realmSet$identifier(((TicketsTableRealmProxyInterface) realmObject).realmGet$identifier());
        ((TicketsTableRealmProxyInterface) unmanagedObject).realmSet$municipal(((TicketsTableRealmProxyInterface) realmObject).realmGet$municipal());
        ((TicketsTableRealmProxyInterface) unmanagedObject).realmSet$nome(((TicketsTableRealmProxyInterface) realmObject).realmGet$nome());
        ((TicketsTableRealmProxyInterface) unmanagedObject).realmSet$prezzo(((TicketsTableRealmProxyInterface) realmObject).realmGet$prezzo());
        ((TicketsTableRealmProxyInterface) unmanagedObject).realmSet$costoRichiesta(((TicketsTableRealmProxyInterface) realmObject).realmGet$costoRichiesta());
        ((TicketsTableRealmProxyInterface) unmanagedObject).realmSet$durata(((TicketsTableRealmProxyInterface) realmObject).realmGet$durata());
        ((TicketsTableRealmProxyInterface) unmanagedObject).realmSet$ordinamento(((TicketsTableRealmProxyInterface) realmObject).realmGet$ordinamento());
        ((TicketsTableRealmProxyInterface) unmanagedObject).realmSet$isLeaf(((TicketsTableRealmProxyInterface) realmObject).realmGet$isLeaf());
        ((TicketsTableRealmProxyInterface) unmanagedObject).realmSet$msg(((TicketsTableRealmProxyInterface) realmObject).realmGet$msg());
        ((TicketsTableRealmProxyInterface) unmanagedObject).realmSet$sequenza(((TicketsTableRealmProxyInterface) realmObject).realmGet$sequenza());
        ((TicketsTableRealmProxyInterface) unmanagedObject).realmSet$data(((TicketsTableRealmProxyInterface) realmObject).realmGet$data());
        ((TicketsTableRealmProxyInterface) unmanagedObject).realmSet$orario(((TicketsTableRealmProxyInterface) realmObject).realmGet$orario());
        ((TicketsTableRealmProxyInterface) unmanagedObject).realmSet$msgRecived(((TicketsTableRealmProxyInterface) realmObject).realmGet$msgRecived());
        ((TicketsTableRealmProxyInterface) unmanagedObject).realmSet$dateMsgSend(((TicketsTableRealmProxyInterface) realmObject).realmGet$dateMsgSend());
        ((TicketsTableRealmProxyInterface) unmanagedObject).realmSet$colore(((TicketsTableRealmProxyInterface) realmObject).realmGet$colore());
        ((TicketsTableRealmProxyInterface) unmanagedObject).realmSet$validitaValore(((TicketsTableRealmProxyInterface) realmObject).realmGet$validitaValore());
        ((TicketsTableRealmProxyInterface) unmanagedObject).realmSet$validitaUnita(((TicketsTableRealmProxyInterface) realmObject).realmGet$validitaUnita());
        ((TicketsTableRealmProxyInterface) unmanagedObject).realmSet$sender(((TicketsTableRealmProxyInterface) realmObject).realmGet$sender());
        ((TicketsTableRealmProxyInterface) unmanagedObject).realmSet$regex(((TicketsTableRealmProxyInterface) realmObject).realmGet$regex());
        ((TicketsTableRealmProxyInterface) unmanagedObject).realmSet$codiceDiVerifica(((TicketsTableRealmProxyInterface) realmObject).realmGet$codiceDiVerifica());
        ((TicketsTableRealmProxyInterface) unmanagedObject).realmSet$sms(((TicketsTableRealmProxyInterface) realmObject).realmGet$sms());
        ((TicketsTableRealmProxyInterface) unmanagedObject).realmSet$note(((TicketsTableRealmProxyInterface) realmObject).realmGet$note());
        ((TicketsTableRealmProxyInterface) unmanagedObject).realmSet$specialPrice(((TicketsTableRealmProxyInterface) realmObject).realmGet$specialPrice());
        // The same unmanaged instance is returned for every later request about this source object
        // that takes the cached branch.
        return unmanagedObject;
    }

    /**
     * Copies every field except identifier from newObject onto the managed row object; identifier
     * is left alone because copyOrUpdate found this row by that value. The fields are written in
     * schema order and the same realmObject is returned.
     */
    static TicketsTable update(Realm realm, TicketsTable realmObject, TicketsTable newObject, Map<RealmModel, RealmObjectProxy> cache) {
        ((TicketsTableRealmProxyInterface) realmObject).realmSet$municipal(((TicketsTableRealmProxyInterface) newObject).realmGet$municipal());
        ((TicketsTableRealmProxyInterface) realmObject).realmSet$nome(((TicketsTableRealmProxyInterface) newObject).realmGet$nome());
        ((TicketsTableRealmProxyInterface) realmObject).realmSet$prezzo(((TicketsTableRealmProxyInterface) newObject).realmGet$prezzo());
        ((TicketsTableRealmProxyInterface) realmObject).realmSet$costoRichiesta(((TicketsTableRealmProxyInterface) newObject).realmGet$costoRichiesta());
        ((TicketsTableRealmProxyInterface) realmObject).realmSet$durata(((TicketsTableRealmProxyInterface) newObject).realmGet$durata());
        ((TicketsTableRealmProxyInterface) realmObject).realmSet$ordinamento(((TicketsTableRealmProxyInterface) newObject).realmGet$ordinamento());
        ((TicketsTableRealmProxyInterface) realmObject).realmSet$isLeaf(((TicketsTableRealmProxyInterface) newObject).realmGet$isLeaf());
        ((TicketsTableRealmProxyInterface) realmObject).realmSet$msg(((TicketsTableRealmProxyInterface) newObject).realmGet$msg());
        ((TicketsTableRealmProxyInterface) realmObject).realmSet$sequenza(((TicketsTableRealmProxyInterface) newObject).realmGet$sequenza());
        ((TicketsTableRealmProxyInterface) realmObject).realmSet$data(((TicketsTableRealmProxyInterface) newObject).realmGet$data());
        ((TicketsTableRealmProxyInterface) realmObject).realmSet$orario(((TicketsTableRealmProxyInterface) newObject).realmGet$orario());
        ((TicketsTableRealmProxyInterface) realmObject).realmSet$msgRecived(((TicketsTableRealmProxyInterface) newObject).realmGet$msgRecived());
        ((TicketsTableRealmProxyInterface) realmObject).realmSet$dateMsgSend(((TicketsTableRealmProxyInterface) newObject).realmGet$dateMsgSend());
        ((TicketsTableRealmProxyInterface) realmObject).realmSet$colore(((TicketsTableRealmProxyInterface) newObject).realmGet$colore());
        ((TicketsTableRealmProxyInterface) realmObject).realmSet$validitaValore(((TicketsTableRealmProxyInterface) newObject).realmGet$validitaValore());
        ((TicketsTableRealmProxyInterface) realmObject).realmSet$validitaUnita(((TicketsTableRealmProxyInterface) newObject).realmGet$validitaUnita());
        ((TicketsTableRealmProxyInterface) realmObject).realmSet$sender(((TicketsTableRealmProxyInterface) newObject).realmGet$sender());
        ((TicketsTableRealmProxyInterface) realmObject).realmSet$regex(((TicketsTableRealmProxyInterface) newObject).realmGet$regex());
        ((TicketsTableRealmProxyInterface) realmObject).realmSet$codiceDiVerifica(((TicketsTableRealmProxyInterface) newObject).realmGet$codiceDiVerifica());
        ((TicketsTableRealmProxyInterface) realmObject).realmSet$sms(((TicketsTableRealmProxyInterface) newObject).realmGet$sms());
        ((TicketsTableRealmProxyInterface) realmObject).realmSet$note(((TicketsTableRealmProxyInterface) newObject).realmGet$note());
        ((TicketsTableRealmProxyInterface) realmObject).realmSet$specialPrice(((TicketsTableRealmProxyInterface) newObject).realmGet$specialPrice());
        // Returns the row object that was passed in, now holding newObject's values.
        return realmObject;
    }

    /**
     * Prints every field of the bound row, or a fixed text when the object can no longer be read.
     */
    @Override
    public String toString() {
        // Tested first, so an object whose row is gone yields "Invalid object" instead of the
        // getters' checkIfValid being reached.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        // Output shape: TicketsTable = [{identifier:7},{municipal:null},...,{specialPrice:null}],
        // each field in braces, separated by commas with no spaces.
        StringBuilder stringBuilder = new StringBuilder("TicketsTable = [");
        stringBuilder.append("{identifier:");
        stringBuilder.append(realmGet$identifier());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{municipal:");
        // Null strings print as the word null; each nullable getter is called twice, once for the
        // test and once for the value.
        stringBuilder.append(realmGet$municipal() != null ? realmGet$municipal() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{nome:");
        stringBuilder.append(realmGet$nome() != null ? realmGet$nome() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{prezzo:");
        stringBuilder.append(realmGet$prezzo() != null ? realmGet$prezzo() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{costoRichiesta:");
        stringBuilder.append(realmGet$costoRichiesta() != null ? realmGet$costoRichiesta() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{durata:");
        stringBuilder.append(realmGet$durata() != null ? realmGet$durata() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{ordinamento:");
        // Primitive values are appended directly, with no null test needed.
        stringBuilder.append(realmGet$ordinamento());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{isLeaf:");
        stringBuilder.append(realmGet$isLeaf());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{msg:");
        stringBuilder.append(realmGet$msg() != null ? realmGet$msg() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{sequenza:");
        stringBuilder.append(realmGet$sequenza() != null ? realmGet$sequenza() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{data:");
        stringBuilder.append(realmGet$data() != null ? realmGet$data() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{orario:");
        stringBuilder.append(realmGet$orario() != null ? realmGet$orario() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{msgRecived:");
        stringBuilder.append(realmGet$msgRecived());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{dateMsgSend:");
        // A non-null Date is appended through its own toString.
        stringBuilder.append(realmGet$dateMsgSend() != null ? realmGet$dateMsgSend() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{colore:");
        stringBuilder.append(realmGet$colore() != null ? realmGet$colore() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{validitaValore:");
        stringBuilder.append(realmGet$validitaValore() != null ? realmGet$validitaValore() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{validitaUnita:");
        stringBuilder.append(realmGet$validitaUnita() != null ? realmGet$validitaUnita() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{sender:");
        stringBuilder.append(realmGet$sender() != null ? realmGet$sender() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{regex:");
        stringBuilder.append(realmGet$regex() != null ? realmGet$regex() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{codiceDiVerifica:");
        stringBuilder.append(realmGet$codiceDiVerifica() != null ? realmGet$codiceDiVerifica() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{sms:");
        stringBuilder.append(realmGet$sms() != null ? realmGet$sms() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{note:");
        stringBuilder.append(realmGet$note() != null ? realmGet$note() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{specialPrice:");
        stringBuilder.append(realmGet$specialPrice() != null ? realmGet$specialPrice() : "null");
        stringBuilder.append("}");
        // A single closing bracket ends the list after the last field, which has no trailing
        // comma.
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Gives the static helpers and other Realm code access to the Realm and row behind this
     * object.
     */
    @Override
    public ProxyState realmGet$proxyState() {
        return proxyState;
    }

    /**
     * Hashes the same three values that equals compares, so equal proxies always share a hash
     * code.
     */
    @Override
    public int hashCode() {
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        // Standard 17 and 31 combination: the path hash, then the table name hash, then the folded
        // row index.
        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit row index into 32 bits by XOR of its halves; row index 4294967299 gives
        // 4294967299 ^ 1 = 4294967298, whose int cast is 2.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal when they point to the same row of the same table in a Realm at the
     * same path, whatever their field values.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares runtime classes, so a proxy never equals a plain TicketsTable even when every
        // field matches.
        if (o == null || getClass() != o.getClass()) return false;

        TicketsTableRealmProxy aTicketsTable = (TicketsTableRealmProxy)o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aTicketsTable.proxyState.getRealm$realm().getPath();
        // Paths are compared null-safely: two null paths count as equal, and one null path against
        // a non-null one does not.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aTicketsTable.proxyState.getRow$realm().getTable().getName();
        // Table names use the same null-safe comparison.
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // The row index is the last test; all three must match for equality.
        if (proxyState.getRow$realm().getIndex() != aTicketsTable.proxyState.getRow$realm().getIndex()) return false;

        return true;
    }
}
