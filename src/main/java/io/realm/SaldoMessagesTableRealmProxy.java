/*
 * Binds the SaldoMessagesTable model to a row of the Realm table class_SaldoMessagesTable: each
 * accessor checks the Realm instance, then reads or writes one column of the row held in
 * proxyState, using column indices resolved once into SaldoMessagesTableColumnInfo. initTable
 * creates the table schema, and validateTable checks an existing one and returns the column info
 * that proxies use. The static factories fill managed rows from a JSONObject, a streaming
 * JsonReader or an unmanaged object, recursing into OptionBalanceTableRealmProxy for the options
 * list, and createDetachedCopy goes the other way, producing unmanaged copies. A proxy made by the
 * constructor needs its Realm and row set on proxyState before any accessor is called.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.LinkView;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import it.wind.windtalk.Services.Device.Realm.Database.OptionBalanceTable;
import it.wind.windtalk.Services.Device.Realm.Database.SaldoMessagesTable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Managed form of SaldoMessagesTable: the inherited fields are not used for storage, and every
 * realmGet$/realmSet$ override goes to the underlying table row instead. Identity in equals and
 * hashCode is the row's location (Realm path, table name, row index), not the field values.
 */
public class SaldoMessagesTableRealmProxy extends SaldoMessagesTable
    implements RealmObjectProxy, SaldoMessagesTableRealmProxyInterface {

    /**
     * Holds the column index of each of the 13 persisted fields for one opened table, so accessors
     * can address cells by number instead of looking names up on every call.
     */
    static final class SaldoMessagesTableColumnInfo extends ColumnInfo {

        /**
         * Each index is resolved by name in the constructor and then fixed; the accessors of every
         * proxy that shares this object read them.
         */
        public final long identifierIndex;
        public final long minutiIndex;
        public final long smsIndex;
        public final long interoSmsIndex;
        public final long creditoIndex;
        public final long pianoTariffarioIndex;
        public final long percentualeDatiIndex;
        public final long dateOffertaIndex;
        public final long datePromozioneIndex;
        public final long offertaIndex;
        public final long lineIndex;
        public final long htmlIndex;
        public final long optionsIndex;

        /**
         * Resolves the indices in schema order through getValidColumnIndex, with path and the
         * class name passed for its reporting, and records each one under its field name as well.
         */
        SaldoMessagesTableColumnInfo(String path, Table table) {
            // Initial capacity 13 matches the number of fields put below.
            final Map<String, Long> indicesMap = new HashMap<String, Long>(13);
            this.identifierIndex = getValidColumnIndex(path, table, "SaldoMessagesTable", "identifier");
            indicesMap.put("identifier", this.identifierIndex);

            this.minutiIndex = getValidColumnIndex(path, table, "SaldoMessagesTable", "minuti");
            indicesMap.put("minuti", this.minutiIndex);

            this.smsIndex = getValidColumnIndex(path, table, "SaldoMessagesTable", "sms");
            indicesMap.put("sms", this.smsIndex);

            this.interoSmsIndex = getValidColumnIndex(path, table, "SaldoMessagesTable", "interoSms");
            indicesMap.put("interoSms", this.interoSmsIndex);

            this.creditoIndex = getValidColumnIndex(path, table, "SaldoMessagesTable", "credito");
            indicesMap.put("credito", this.creditoIndex);

            this.pianoTariffarioIndex = getValidColumnIndex(path, table, "SaldoMessagesTable", "pianoTariffario");
            indicesMap.put("pianoTariffario", this.pianoTariffarioIndex);

            this.percentualeDatiIndex = getValidColumnIndex(path, table, "SaldoMessagesTable", "percentualeDati");
            indicesMap.put("percentualeDati", this.percentualeDatiIndex);

            this.dateOffertaIndex = getValidColumnIndex(path, table, "SaldoMessagesTable", "dateOfferta");
            indicesMap.put("dateOfferta", this.dateOffertaIndex);

            this.datePromozioneIndex = getValidColumnIndex(path, table, "SaldoMessagesTable", "datePromozione");
            indicesMap.put("datePromozione", this.datePromozioneIndex);

            this.offertaIndex = getValidColumnIndex(path, table, "SaldoMessagesTable", "offerta");
            indicesMap.put("offerta", this.offertaIndex);

            this.lineIndex = getValidColumnIndex(path, table, "SaldoMessagesTable", "line");
            indicesMap.put("line", this.lineIndex);

            this.htmlIndex = getValidColumnIndex(path, table, "SaldoMessagesTable", "html");
            indicesMap.put("html", this.htmlIndex);

            this.optionsIndex = getValidColumnIndex(path, table, "SaldoMessagesTable", "options");
            indicesMap.put("options", this.optionsIndex);

            // Hands the name-to-index map to the ColumnInfo base so the indices can also be looked
            // up by field name.
            setIndicesMap(indicesMap);
        }
    }

    /**
     * Shared column indices, normally the instance returned by validateTable for this Realm's
     * schema.
     */
    private final SaldoMessagesTableColumnInfo columnInfo;
    /**
     * Holds the Realm instance and row this proxy reads and writes; both are set after
     * construction by the factories below.
     */
    private final ProxyState proxyState;
    /**
     * Lazily built wrapper around the row's link list; once created, it is returned by every later
     * realmGet$options call on this proxy.
     */
    private RealmList<OptionBalanceTable> optionsRealmList;
    /**
     * Field names in the same order as the columns created by initTable and resolved in
     * SaldoMessagesTableColumnInfo.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("identifier");
        fieldNames.add("minuti");
        fieldNames.add("sms");
        fieldNames.add("interoSms");
        fieldNames.add("credito");
        fieldNames.add("pianoTariffario");
        fieldNames.add("percentualeDati");
        fieldNames.add("dateOfferta");
        fieldNames.add("datePromozione");
        fieldNames.add("offerta");
        fieldNames.add("line");
        fieldNames.add("html");
        fieldNames.add("options");
        // Wrapped as unmodifiable because getFieldNames hands this same list to every caller.
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Leaves the proxy without a Realm or row. Callers such as copyOrUpdate set both on proxyState
     * right after this, and any accessor called before that step cannot reach a row.
     */
    SaldoMessagesTableRealmProxy(ColumnInfo columnInfo) {
        this.columnInfo = (SaldoMessagesTableColumnInfo)columnInfo;
        this.proxyState = new ProxyState<SaldoMessagesTable>(SaldoMessagesTable.class, this);
    }

    /**
     * Every accessor starts with checkIfValid, so using the proxy through a Realm instance that
     * can no longer be used fails before the row is touched.
     */
    @SuppressWarnings("cast")
    public int realmGet$identifier() {
        proxyState.getRealm$realm().checkIfValid();
        // The column stores a long and the cast keeps only its low 32 bits, for example 4294967301
        // reads back as 5; values written through the setter below always fit.
        return (int) proxyState.getRow$realm().getLong(columnInfo.identifierIndex);
    }

    /**
     * Widens the int to long because the column is created as INTEGER; as the primary key,
     * changing it on an existing row changes which identifier the row is found under.
     */
    public void realmSet$identifier(int value) {
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.identifierIndex, (long) value);
    }

    /**
     * Each String getter returns whatever the row's cell holds, including a null written by the
     * matching setter.
     */
    public String realmGet$minuti() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.minutiIndex);
    }

    /**
     * Null goes to setNull rather than setString; the string columns are created nullable in
     * initTable and required to be nullable by validateTable, so this branch is allowed.
     */
    public void realmSet$minuti(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.minutiIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.minutiIndex, value);
    }

    public String realmGet$sms() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.smsIndex);
    }

    public void realmSet$sms(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.smsIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.smsIndex, value);
    }

    public String realmGet$interoSms() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.interoSmsIndex);
    }

    public void realmSet$interoSms(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.interoSmsIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.interoSmsIndex, value);
    }

    public String realmGet$credito() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.creditoIndex);
    }

    public void realmSet$credito(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.creditoIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.creditoIndex, value);
    }

    public String realmGet$pianoTariffario() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.pianoTariffarioIndex);
    }

    public void realmSet$pianoTariffario(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.pianoTariffarioIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.pianoTariffarioIndex, value);
    }

    public String realmGet$percentualeDati() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.percentualeDatiIndex);
    }

    public void realmSet$percentualeDati(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.percentualeDatiIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.percentualeDatiIndex, value);
    }

    public String realmGet$dateOfferta() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.dateOffertaIndex);
    }

    public void realmSet$dateOfferta(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.dateOffertaIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.dateOffertaIndex, value);
    }

    public String realmGet$datePromozione() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.datePromozioneIndex);
    }

    public void realmSet$datePromozione(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.datePromozioneIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.datePromozioneIndex, value);
    }

    public String realmGet$offerta() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.offertaIndex);
    }

    public void realmSet$offerta(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.offertaIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.offertaIndex, value);
    }

    public String realmGet$line() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.lineIndex);
    }

    public void realmSet$line(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.lineIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.lineIndex, value);
    }

    public String realmGet$html() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.htmlIndex);
    }

    public void realmSet$html(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.htmlIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.htmlIndex, value);
    }

    /**
     * Returns a live list backed by the row's link list, so adding to or clearing it changes the
     * stored links directly.
     */
    public RealmList<OptionBalanceTable> realmGet$options() {
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (optionsRealmList != null) {
            // Same instance on every call after the first, so callers holding an earlier result
            // see the same list.
            return optionsRealmList;
        } else {
            // The LinkView addresses the links stored in the options column of this proxy's row;
            // the RealmList built from it is given this proxy's Realm for resolving the linked
            // OptionBalanceTable rows.
            LinkView linkView = proxyState.getRow$realm().getLinkList(columnInfo.optionsIndex);
            optionsRealmList = new RealmList<OptionBalanceTable>(OptionBalanceTable.class, linkView, proxyState.getRealm$realm());
            return optionsRealmList;
        }
    }

    /**
     * Replaces the whole link list: the existing links are removed first and then one link is
     * added per element of value, in order, with duplicates kept as separate links.
     */
    public void realmSet$options(RealmList<OptionBalanceTable> value) {
        proxyState.getRealm$realm().checkIfValid();
        LinkView links = proxyState.getRow$realm().getLinkList(columnInfo.optionsIndex);
        // Clearing happens before any element is checked, so a null value leaves an empty list,
        // and if an element is rejected, the links added before it remain while the old ones are
        // already gone.
        links.clear();
        if (value == null) {
            return;
        }
        // Elements are treated as RealmModel only to reach their proxy state; unmanaged objects
        // are not copied here and are rejected by the check below.
        for (RealmModel linkedObject : (RealmList<? extends RealmModel>) value) {
            if (!(RealmObject.isValid(linkedObject))) {
               throw new IllegalArgumentException("Each element of 'value' must be a valid managed object.");
            }
            // Links can only point at rows of the same Realm instance; an object from a different
            // instance, even one opened on the same file, is rejected because the comparison is by
            // reference.
            if (((RealmObjectProxy)linkedObject).realmGet$proxyState().getRealm$realm() != proxyState.getRealm$realm()) {
               throw new IllegalArgumentException("Each element of 'value' must belong to the same Realm.");
            }
            // A link is stored as the target row's index in class_OptionBalanceTable, taken from
            // the element's proxy state.
            links.add(((RealmObjectProxy)linkedObject).realmGet$proxyState().getRow$realm().getIndex());
        }
    }

    /**
     * Creates the table schema only when class_SaldoMessagesTable does not yet exist; an existing
     * table is returned as is, with no checking, which is left to validateTable.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        Table table;
        if (!transaction.hasTable("class_SaldoMessagesTable")) {
            // The table was just reported absent, and the columns are added to what getTable
            // returns, so column order here fixes the order validateTable and the column info
            // expect.
            table = transaction.getTable("class_SaldoMessagesTable");
            // The final false makes identifier the only non-nullable column; every string column
            // below passes true.
            table.addColumn(RealmFieldType.INTEGER, "identifier", false);
            table.addColumn(RealmFieldType.STRING, "minuti", true);
            table.addColumn(RealmFieldType.STRING, "sms", true);
            table.addColumn(RealmFieldType.STRING, "interoSms", true);
            table.addColumn(RealmFieldType.STRING, "credito", true);
            table.addColumn(RealmFieldType.STRING, "pianoTariffario", true);
            table.addColumn(RealmFieldType.STRING, "percentualeDati", true);
            table.addColumn(RealmFieldType.STRING, "dateOfferta", true);
            table.addColumn(RealmFieldType.STRING, "datePromozione", true);
            table.addColumn(RealmFieldType.STRING, "offerta", true);
            table.addColumn(RealmFieldType.STRING, "line", true);
            table.addColumn(RealmFieldType.STRING, "html", true);
            // The link column needs its target table to exist, so OptionBalanceTable's schema is
            // created first when missing.
            if (!transaction.hasTable("class_OptionBalanceTable")) {
                OptionBalanceTableRealmProxy.initTable(transaction);
            }
            // A LIST column holds an ordered list of links into class_OptionBalanceTable; this is
            // the column that realmGet$options and realmSet$options work on.
            table.addColumnLink(RealmFieldType.LIST, "options", transaction.getTable("class_OptionBalanceTable"));
            // The search index is added before identifier is made the primary key; validateTable
            // later requires both on this column.
            table.addSearchIndex(table.getColumnIndex("identifier"));
            table.setPrimaryKey("identifier");
        } else {
            table = transaction.getTable("class_SaldoMessagesTable");
        }
        return table;
    }

    /**
     * Checks that an existing class_SaldoMessagesTable matches this model and throws
     * RealmMigrationNeededException on the first mismatch. On success it returns the column info
     * that proxies for this Realm use.
     */
    public static SaldoMessagesTableColumnInfo validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_SaldoMessagesTable")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The SaldoMessagesTable class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_SaldoMessagesTable");
        // Exactly 13 columns are required; a table with an extra column fails here even if all
        // expected columns are present.
        if (table.getColumnCount() != 13) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 13 but was " + table.getColumnCount());
        }
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        // Maps each column name to its type so the checks below can look fields up by name rather
        // than by position.
        for (long i = 0; i < 13; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // Indices are resolved before the per-field checks, and those checks read nullability
        // through these indices.
        final SaldoMessagesTableColumnInfo columnInfo = new SaldoMessagesTableColumnInfo(transaction.getPath(), table);

        if (!columnTypes.containsKey("identifier")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'identifier' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        // identifier must be stored as INTEGER for the long reads and writes of
        // realmGet$identifier and realmSet$identifier to apply.
        if (columnTypes.get("identifier") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'identifier' in existing Realm file.");
        }
        // A nullable identifier column is accepted only while it holds no null; findFirstNull
        // returning -1 means no such row. This case raises IllegalStateException rather than a
        // migration exception.
        if (table.isColumnNullable(columnInfo.identifierIndex) && table.findFirstNull(columnInfo.identifierIndex) != -1L) {
            throw new IllegalStateException("Cannot migrate an object with null value in field 'identifier'. Either maintain the same type for primary key field 'identifier', or remove the object with null value before migration.");
        }
        // The primary key must be the identifier column itself, which the update paths rely on
        // when they look rows up by identifier.
        if (table.getPrimaryKey() != table.getColumnIndex("identifier")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Primary key not defined for field 'identifier' in existing Realm file. Add @PrimaryKey.");
        }
        // An identifier column without a search index is refused, matching the index that
        // initTable adds.
        if (!table.hasSearchIndex(table.getColumnIndex("identifier"))) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Index not defined for field 'identifier' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
        }
        if (!columnTypes.containsKey("minuti")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'minuti' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("minuti") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'minuti' in existing Realm file.");
        }
        // The string fields must be nullable because the setters write null through setNull; a
        // non-nullable column fails here.
        if (!table.isColumnNullable(columnInfo.minutiIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'minuti' is required. Either set @Required to field 'minuti' or migrate using RealmObjectSchema.setNullable().");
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
        if (!columnTypes.containsKey("interoSms")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'interoSms' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("interoSms") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'interoSms' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.interoSmsIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'interoSms' is required. Either set @Required to field 'interoSms' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("credito")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'credito' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("credito") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'credito' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.creditoIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'credito' is required. Either set @Required to field 'credito' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("pianoTariffario")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'pianoTariffario' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("pianoTariffario") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'pianoTariffario' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.pianoTariffarioIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'pianoTariffario' is required. Either set @Required to field 'pianoTariffario' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("percentualeDati")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'percentualeDati' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("percentualeDati") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'percentualeDati' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.percentualeDatiIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'percentualeDati' is required. Either set @Required to field 'percentualeDati' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("dateOfferta")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'dateOfferta' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("dateOfferta") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'dateOfferta' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.dateOffertaIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'dateOfferta' is required. Either set @Required to field 'dateOfferta' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("datePromozione")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'datePromozione' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("datePromozione") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'datePromozione' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.datePromozioneIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'datePromozione' is required. Either set @Required to field 'datePromozione' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("offerta")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'offerta' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("offerta") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'offerta' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.offertaIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'offerta' is required. Either set @Required to field 'offerta' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("line")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'line' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("line") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'line' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.lineIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'line' is required. Either set @Required to field 'line' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("html")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'html' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("html") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'html' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.htmlIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'html' is required. Either set @Required to field 'html' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("options")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'options'");
        }
        // options must be a link list, and below its target must match the schema of
        // class_OptionBalanceTable.
        if (columnTypes.get("options") != RealmFieldType.LIST) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'OptionBalanceTable' for field 'options'");
        }
        // The target class must exist on its own before the link target can be compared with it.
        if (!transaction.hasTable("class_OptionBalanceTable")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing class 'class_OptionBalanceTable' for field 'options'");
        }
        Table table_13 = transaction.getTable("class_OptionBalanceTable");
        // Compares the schema of the table that options actually links to with
        // class_OptionBalanceTable, so a list column pointing at another class is refused.
        if (!table.getLinkTarget(columnInfo.optionsIndex).hasSameSchema(table_13)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid RealmList type for field 'options': '" + table.getLinkTarget(columnInfo.optionsIndex).getName() + "' expected - was '" + table_13.getName() + "'");
        }
        // Only reached when all 13 fields pass.
        return columnInfo;
    }

    /**
     * Fixed table name, matching the name that initTable and validateTable use.
     */
    public static String getTableName() {
        return "class_SaldoMessagesTable";
    }

    /**
     * The same unmodifiable list on each call.
     */
    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Builds or refreshes a managed object from a JSONObject. With update true, an existing row
     * whose identifier matches is reused; otherwise a new row is created. Afterwards only the keys
     * present in json are written, so absent keys keep their current values on a reused row.
     */
    @SuppressWarnings("cast")
    public static SaldoMessagesTable createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        SaldoMessagesTable obj = null;
        if (update) {
            Table table = realm.getTable(SaldoMessagesTable.class);
            long pkColumnIndex = table.getPrimaryKey();
            long rowIndex = -1L;
            // Lookup is skipped when identifier is absent or JSON null; json.isNull is true for a
            // missing key too, so rowIndex stays -1 and a new object is created below.
            if (!json.isNull("identifier")) {
                // findFirstLong returns -1 when no row has this key. Example: json
                // {"identifier":5} and a stored row with identifier 5 returns that row's index.
                rowIndex = table.findFirstLong(pkColumnIndex, json.getLong("identifier"));
            }
            if (rowIndex != -1L) {
                // A fresh proxy wraps the found row: Realm and row are set on its proxyState
                // before any setter runs, as the constructor requires.
                obj = new SaldoMessagesTableRealmProxy(realm.schema.getColumnInfo(SaldoMessagesTable.class));
                ((RealmObjectProxy) obj).realmGet$proxyState().setRealm$realm(realm);
                ((RealmObjectProxy) obj).realmGet$proxyState().setRow$realm(table.getUncheckedRow(rowIndex));
            }
        }
        // Reached when update is false or no matching row exists; the primary key value is passed
        // to createObject at creation.
        if (obj == null) {
            if (json.has("identifier")) {
                if (json.isNull("identifier")) {
                    // An explicit JSON null identifier is passed on as a null key; the identifier
                    // check further below then throws IllegalArgumentException for this case.
                    obj = (SaldoMessagesTableRealmProxy) realm.createObject(SaldoMessagesTable.class, null);
                } else {
                    obj = (SaldoMessagesTableRealmProxy) realm.createObject(SaldoMessagesTable.class, json.getInt("identifier"));
                }
            } else {
                // With no identifier key at all, the object is created without a key value.
                obj = (SaldoMessagesTableRealmProxy) realm.createObject(SaldoMessagesTable.class);
            }
        }
        // Writes identifier again, which on a reused row stores the same value it was found by.
        if (json.has("identifier")) {
            if (json.isNull("identifier")) {
                throw new IllegalArgumentException("Trying to set non-nullable field identifier to null.");
            } else {
                ((SaldoMessagesTableRealmProxyInterface) obj).realmSet$identifier((int) json.getInt("identifier"));
            }
        }
        // Pattern for every string key: a present key with JSON null writes null, a present key
        // with a value writes json.getString, and an absent key is left untouched. Example:
        // {"identifier":5,"sms":null} on an existing row clears sms and leaves minuti as it was.
        if (json.has("minuti")) {
            if (json.isNull("minuti")) {
                ((SaldoMessagesTableRealmProxyInterface) obj).realmSet$minuti(null);
            } else {
                ((SaldoMessagesTableRealmProxyInterface) obj).realmSet$minuti((String) json.getString("minuti"));
            }
        }
        if (json.has("sms")) {
            if (json.isNull("sms")) {
                ((SaldoMessagesTableRealmProxyInterface) obj).realmSet$sms(null);
            } else {
                ((SaldoMessagesTableRealmProxyInterface) obj).realmSet$sms((String) json.getString("sms"));
            }
        }
        if (json.has("interoSms")) {
            if (json.isNull("interoSms")) {
                ((SaldoMessagesTableRealmProxyInterface) obj).realmSet$interoSms(null);
            } else {
                ((SaldoMessagesTableRealmProxyInterface) obj).realmSet$interoSms((String) json.getString("interoSms"));
            }
        }
        if (json.has("credito")) {
            if (json.isNull("credito")) {
                ((SaldoMessagesTableRealmProxyInterface) obj).realmSet$credito(null);
            } else {
                ((SaldoMessagesTableRealmProxyInterface) obj).realmSet$credito((String) json.getString("credito"));
            }
        }
        if (json.has("pianoTariffario")) {
            if (json.isNull("pianoTariffario")) {
                ((SaldoMessagesTableRealmProxyInterface) obj).realmSet$pianoTariffario(null);
            } else {
                ((SaldoMessagesTableRealmProxyInterface) obj).realmSet$pianoTariffario((String) json.getString("pianoTariffario"));
            }
        }
        if (json.has("percentualeDati")) {
            if (json.isNull("percentualeDati")) {
                ((SaldoMessagesTableRealmProxyInterface) obj).realmSet$percentualeDati(null);
            } else {
                ((SaldoMessagesTableRealmProxyInterface) obj).realmSet$percentualeDati((String) json.getString("percentualeDati"));
            }
        }
        if (json.has("dateOfferta")) {
            if (json.isNull("dateOfferta")) {
                ((SaldoMessagesTableRealmProxyInterface) obj).realmSet$dateOfferta(null);
            } else {
                ((SaldoMessagesTableRealmProxyInterface) obj).realmSet$dateOfferta((String) json.getString("dateOfferta"));
            }
        }
        if (json.has("datePromozione")) {
            if (json.isNull("datePromozione")) {
                ((SaldoMessagesTableRealmProxyInterface) obj).realmSet$datePromozione(null);
            } else {
                ((SaldoMessagesTableRealmProxyInterface) obj).realmSet$datePromozione((String) json.getString("datePromozione"));
            }
        }
        if (json.has("offerta")) {
            if (json.isNull("offerta")) {
                ((SaldoMessagesTableRealmProxyInterface) obj).realmSet$offerta(null);
            } else {
                ((SaldoMessagesTableRealmProxyInterface) obj).realmSet$offerta((String) json.getString("offerta"));
            }
        }
        if (json.has("line")) {
            if (json.isNull("line")) {
                ((SaldoMessagesTableRealmProxyInterface) obj).realmSet$line(null);
            } else {
                ((SaldoMessagesTableRealmProxyInterface) obj).realmSet$line((String) json.getString("line"));
            }
        }
        if (json.has("html")) {
            if (json.isNull("html")) {
                ((SaldoMessagesTableRealmProxyInterface) obj).realmSet$html(null);
            } else {
                ((SaldoMessagesTableRealmProxyInterface) obj).realmSet$html((String) json.getString("html"));
            }
        }
        // A JSON null options empties the list through realmSet$options, which clears the links
        // and returns.
        if (json.has("options")) {
            if (json.isNull("options")) {
                ((SaldoMessagesTableRealmProxyInterface) obj).realmSet$options(null);
            } else {
                ((SaldoMessagesTableRealmProxyInterface) obj).realmGet$options().clear();
                // The existing links are cleared just before this, so the array replaces the list
                // rather than appending to it.
                JSONArray array = json.getJSONArray("options");
                for (int i = 0; i < array.length(); i++) {
                    // Each element is created or updated through the same update flag, then
                    // appended in array order; the same JSON object appearing twice becomes two
                    // entries.
                    OptionBalanceTable item = OptionBalanceTableRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                    ((SaldoMessagesTableRealmProxyInterface) obj).realmGet$options().add(item);
                }
            }
        }
        // Returned object is managed, either the reused row's proxy or the newly created one.
        return obj;
    }

    /**
     * Reads one JSON object token by token and fills a new managed object. Unlike the JSONObject
     * path there is no lookup by identifier, and the object is created before any token is read.
     */
    @SuppressWarnings("cast")
    public static SaldoMessagesTable createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        SaldoMessagesTable obj = realm.createObject(SaldoMessagesTable.class);
        // The reader must be positioned at the start of an object; beginObject consumes that
        // token.
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("identifier")) {
                if (reader.peek() == JsonToken.NULL) {
                    // The null token is consumed before the exception, so the reader stays past
                    // the value.
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field identifier to null.");
                } else {
                    ((SaldoMessagesTableRealmProxyInterface) obj).realmSet$identifier((int) reader.nextInt());
                }
            } else if (name.equals("minuti")) {
                // For each nullable field, a NULL token is consumed with skipValue before writing
                // null; without it the reader would not move past the value and the next nextName
                // would fail.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((SaldoMessagesTableRealmProxyInterface) obj).realmSet$minuti(null);
                } else {
                    ((SaldoMessagesTableRealmProxyInterface) obj).realmSet$minuti((String) reader.nextString());
                }
            } else if (name.equals("sms")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((SaldoMessagesTableRealmProxyInterface) obj).realmSet$sms(null);
                } else {
                    ((SaldoMessagesTableRealmProxyInterface) obj).realmSet$sms((String) reader.nextString());
                }
            } else if (name.equals("interoSms")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((SaldoMessagesTableRealmProxyInterface) obj).realmSet$interoSms(null);
                } else {
                    ((SaldoMessagesTableRealmProxyInterface) obj).realmSet$interoSms((String) reader.nextString());
                }
            } else if (name.equals("credito")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((SaldoMessagesTableRealmProxyInterface) obj).realmSet$credito(null);
                } else {
                    ((SaldoMessagesTableRealmProxyInterface) obj).realmSet$credito((String) reader.nextString());
                }
            } else if (name.equals("pianoTariffario")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((SaldoMessagesTableRealmProxyInterface) obj).realmSet$pianoTariffario(null);
                } else {
                    ((SaldoMessagesTableRealmProxyInterface) obj).realmSet$pianoTariffario((String) reader.nextString());
                }
            } else if (name.equals("percentualeDati")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((SaldoMessagesTableRealmProxyInterface) obj).realmSet$percentualeDati(null);
                } else {
                    ((SaldoMessagesTableRealmProxyInterface) obj).realmSet$percentualeDati((String) reader.nextString());
                }
            } else if (name.equals("dateOfferta")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((SaldoMessagesTableRealmProxyInterface) obj).realmSet$dateOfferta(null);
                } else {
                    ((SaldoMessagesTableRealmProxyInterface) obj).realmSet$dateOfferta((String) reader.nextString());
                }
            } else if (name.equals("datePromozione")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((SaldoMessagesTableRealmProxyInterface) obj).realmSet$datePromozione(null);
                } else {
                    ((SaldoMessagesTableRealmProxyInterface) obj).realmSet$datePromozione((String) reader.nextString());
                }
            } else if (name.equals("offerta")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((SaldoMessagesTableRealmProxyInterface) obj).realmSet$offerta(null);
                } else {
                    ((SaldoMessagesTableRealmProxyInterface) obj).realmSet$offerta((String) reader.nextString());
                }
            } else if (name.equals("line")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((SaldoMessagesTableRealmProxyInterface) obj).realmSet$line(null);
                } else {
                    ((SaldoMessagesTableRealmProxyInterface) obj).realmSet$line((String) reader.nextString());
                }
            } else if (name.equals("html")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((SaldoMessagesTableRealmProxyInterface) obj).realmSet$html(null);
                } else {
                    ((SaldoMessagesTableRealmProxyInterface) obj).realmSet$html((String) reader.nextString());
                }
            } else if (name.equals("options")) {
                // A null options value clears the list; an array is appended to the list created
                // along with the object.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((SaldoMessagesTableRealmProxyInterface) obj).realmSet$options(null);
                } else {
                    // Each element is parsed in place by
                    // OptionBalanceTableRealmProxy.createUsingJsonStream, which reads one nested
                    // object from the same reader.
                    reader.beginArray();
                    while (reader.hasNext()) {
                        OptionBalanceTable item = OptionBalanceTableRealmProxy.createUsingJsonStream(realm, reader);
                        ((SaldoMessagesTableRealmProxyInterface) obj).realmGet$options().add(item);
                    }
                    // Closes the array after hasNext reports no more elements.
                    reader.endArray();
                }
            } else {
                // Unknown names are skipped with their whole value, nested objects or arrays
                // included, so extra keys do not break parsing.
                reader.skipValue();
            }
        }
        // Consumes the closing token of the object, leaving the reader after this object for the
        // caller.
        reader.endObject();
        return obj;
    }

    /**
     * Turns object into a managed object of realm. Objects already managed by a Realm on the same
     * path are returned unchanged; with update true an existing row with the same identifier is
     * overwritten, and otherwise a new row is created. cache maps source objects to their managed
     * counterparts across the nested calls.
     */
    public static SaldoMessagesTable copyOrUpdate(Realm realm, SaldoMessagesTable object, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        // Managed objects from a Realm instance on another thread are refused before any of their
        // fields are read.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().threadId != realm.threadId) {
            throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
        }
        // Path equality means the object already lives in this Realm file, so it is returned
        // itself instead of being copied.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return object;
        }
        SaldoMessagesTable realmObject = null;
        // Starts as the caller's flag and drops to false when no row with the key exists, so the
        // choice between update and copy depends on both.
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(SaldoMessagesTable.class);
            long pkColumnIndex = table.getPrimaryKey();
            // Reads the key through the interface, which works for an unmanaged object as well as
            // a managed one; -1 means no stored row has it.
            long rowIndex = table.findFirstLong(pkColumnIndex, ((SaldoMessagesTableRealmProxyInterface) object).realmGet$identifier());
            if (rowIndex != -1L) {
                realmObject = new SaldoMessagesTableRealmProxy(realm.schema.getColumnInfo(SaldoMessagesTable.class));
                ((RealmObjectProxy) realmObject).realmGet$proxyState().setRealm$realm(realm);
                ((RealmObjectProxy) realmObject).realmGet$proxyState().setRow$realm(table.getUncheckedRow(rowIndex));
                // The source is cached before update runs, so nested links back to the same source
                // object resolve to this row instead of being copied again.
                cache.put(object, (RealmObjectProxy) realmObject);
            } else {
                canUpdate = false;
            }
        }

        if (canUpdate) {
            // Existing row: overwrite its fields with the source's values.
            return update(realm, realmObject, object, cache);
        } else {
            // No existing row, or update is false: create a new row; the original flag is passed
            // on so nested items may still be updated.
            return copy(realm, object, update, cache);
        }
    }

    /**
     * Creates a new row keyed by the source's identifier, copies every field into it, and fills
     * options from the source's list. Returns the new managed object.
     */
    public static SaldoMessagesTable copy(Realm realm, SaldoMessagesTable newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        SaldoMessagesTable realmObject = realm.createObject(SaldoMessagesTable.class, ((SaldoMessagesTableRealmProxyInterface) newObject).realmGet$identifier());
        // Caching right after creation lets a nested item that refers back to newObject reuse this
        // row.
        cache.put(newObject, (RealmObjectProxy) realmObject);
        ((SaldoMessagesTableRealmProxyInterface) realmObject).realmSet$identifier(((SaldoMessagesTableRealmProxyInterface) newObject).realmGet$identifier());
        ((SaldoMessagesTableRealmProxyInterface) realmObject).realmSet$minuti(((SaldoMessagesTableRealmProxyInterface) newObject).realmGet$minuti());
        ((SaldoMessagesTableRealmProxyInterface) realmObject).realmSet$sms(((SaldoMessagesTableRealmProxyInterface) newObject).realmGet$sms());
        ((SaldoMessagesTableRealmProxyInterface) realmObject).realmSet$interoSms(((SaldoMessagesTableRealmProxyInterface) newObject).realmGet$interoSms());
        ((SaldoMessagesTableRealmProxyInterface) realmObject).realmSet$credito(((SaldoMessagesTableRealmProxyInterface) newObject).realmGet$credito());
        ((SaldoMessagesTableRealmProxyInterface) realmObject).realmSet$pianoTariffario(((SaldoMessagesTableRealmProxyInterface) newObject).realmGet$pianoTariffario());
        ((SaldoMessagesTableRealmProxyInterface) realmObject).realmSet$percentualeDati(((SaldoMessagesTableRealmProxyInterface) newObject).realmGet$percentualeDati());
        ((SaldoMessagesTableRealmProxyInterface) realmObject).realmSet$dateOfferta(((SaldoMessagesTableRealmProxyInterface) newObject).realmGet$dateOfferta());
        ((SaldoMessagesTableRealmProxyInterface) realmObject).realmSet$datePromozione(((SaldoMessagesTableRealmProxyInterface) newObject).realmGet$datePromozione());
        ((SaldoMessagesTableRealmProxyInterface) realmObject).realmSet$offerta(((SaldoMessagesTableRealmProxyInterface) newObject).realmGet$offerta());
        ((SaldoMessagesTableRealmProxyInterface) realmObject).realmSet$line(((SaldoMessagesTableRealmProxyInterface) newObject).realmGet$line());
        ((SaldoMessagesTableRealmProxyInterface) realmObject).realmSet$html(((SaldoMessagesTableRealmProxyInterface) newObject).realmGet$html());
        // Read from the source object, which may be unmanaged, so the list can be null; in that
        // case the new row keeps an empty options list.
        RealmList<OptionBalanceTable> optionsList = ((SaldoMessagesTableRealmProxyInterface) newObject).realmGet$options();
        if (optionsList != null) {
            RealmList<OptionBalanceTable> optionsRealmList = ((SaldoMessagesTableRealmProxyInterface) realmObject).realmGet$options();
            for (int i = 0; i < optionsList.size(); i++) {
                OptionBalanceTable optionsItem = optionsList.get(i);
                // An item already copied earlier in this operation is linked again instead of
                // being copied twice.
                OptionBalanceTable cacheoptions = (OptionBalanceTable) cache.get(optionsItem);
                if (cacheoptions != null) {
                    optionsRealmList.add(cacheoptions);
                } else {
                    // Items not yet seen are copied or updated with the caller's flag, and that
                    // call adds them to cache as well.
                    optionsRealmList.add(OptionBalanceTableRealmProxy.copyOrUpdate(realm, optionsList.get(i), update, cache));
                }
            }
        }
        return realmObject;
    }

    /**
     * Builds an unmanaged copy of realmObject, following links down to maxDepth. cache maps each
     * managed object to its copy and the smallest depth at which it was filled, so shared or
     * cyclic references produce one copy each. Returns null for a null input or when currentDepth
     * exceeds maxDepth.
     */
    public static SaldoMessagesTable createDetachedCopy(SaldoMessagesTable realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        // The cache is keyed by the managed object, so reaching the same row twice finds the
        // earlier copy.
        RealmObjectProxy.CacheData<RealmModel> cachedObject = cache.get(realmObject);
        SaldoMessagesTable unmanagedObject;
        if (cachedObject == null) {
            unmanagedObject = new SaldoMessagesTable();
            // A new copy is recorded with the depth at which it is filled.
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        } else {
            // Reuse the cached object, or refill it when it is now reached at a smaller depth.
            if (currentDepth >= cachedObject.minDepth) {
                // Already filled at this depth or shallower, so its content is at least as deep as
                // a refill here would give.
                return (SaldoMessagesTable)cachedObject.object;
            } else {
                // Reached again closer to the root, so the same copy is refilled with more depth
                // left, and minDepth records the shallower depth. Example: maxDepth 2, first met
                // at depth 2 so options was null; met again at depth 1, options is now filled with
                // items at depth 2.
                unmanagedObject = (SaldoMessagesTable)cachedObject.object;
                cachedObject.minDepth = currentDepth;
            }
        }
        ((SaldoMessagesTableRealmProxyInterface) unmanagedObject).realmSet$identifier(((SaldoMessagesTableRealmProxyInterface) realmObject).realmGet$identifier());
        ((SaldoMessagesTableRealmProxyInterface) unmanagedObject).realmSet$minuti(((SaldoMessagesTableRealmProxyInterface) realmObject).realmGet$minuti());
        ((SaldoMessagesTableRealmProxyInterface) unmanagedObject).realmSet$sms(((SaldoMessagesTableRealmProxyInterface) realmObject).realmGet$sms());
        ((SaldoMessagesTableRealmProxyInterface) unmanagedObject).realmSet$interoSms(((SaldoMessagesTableRealmProxyInterface) realmObject).realmGet$interoSms());
        ((SaldoMessagesTableRealmProxyInterface) unmanagedObject).realmSet$credito(((SaldoMessagesTableRealmProxyInterface) realmObject).realmGet$credito());
        ((SaldoMessagesTableRealmProxyInterface) unmanagedObject).realmSet$pianoTariffario(((SaldoMessagesTableRealmProxyInterface) realmObject).realmGet$pianoTariffario());
        ((SaldoMessagesTableRealmProxyInterface) unmanagedObject).realmSet$percentualeDati(((SaldoMessagesTableRealmProxyInterface) realmObject).realmGet$percentualeDati());
        ((SaldoMessagesTableRealmProxyInterface) unmanagedObject).realmSet$dateOfferta(((SaldoMessagesTableRealmProxyInterface) realmObject).realmGet$dateOfferta());
        ((SaldoMessagesTableRealmProxyInterface) unmanagedObject).realmSet$datePromozione(((SaldoMessagesTableRealmProxyInterface) realmObject).realmGet$datePromozione());
        ((SaldoMessagesTableRealmProxyInterface) unmanagedObject).realmSet$offerta(((SaldoMessagesTableRealmProxyInterface) realmObject).realmGet$offerta());
        ((SaldoMessagesTableRealmProxyInterface) unmanagedObject).realmSet$line(((SaldoMessagesTableRealmProxyInterface) realmObject).realmGet$line());
        ((SaldoMessagesTableRealmProxyInterface) unmanagedObject).realmSet$html(((SaldoMessagesTableRealmProxyInterface) realmObject).realmGet$html());

        // At the depth limit the scalar fields are still copied but options is set to null rather
        // than an empty list.
        if (currentDepth == maxDepth) {
            ((SaldoMessagesTableRealmProxyInterface) unmanagedObject).realmSet$options(null);
        } else {
            RealmList<OptionBalanceTable> managedoptionsList = ((SaldoMessagesTableRealmProxyInterface) realmObject).realmGet$options();
            // A new unmanaged list is attached before it is filled, so the items added below
            // appear in the copy.
            RealmList<OptionBalanceTable> unmanagedoptionsList = new RealmList<OptionBalanceTable>();
            ((SaldoMessagesTableRealmProxyInterface) unmanagedObject).realmSet$options(unmanagedoptionsList);
            // Items are one level deeper than this object, and each item call applies the same
            // depth rules and cache.
            int nextDepth = currentDepth + 1;
            int size = managedoptionsList.size();
            for (int i = 0; i < size; i++) {
                // Each item is detached recursively; a null result is still added to the list.
                OptionBalanceTable item = OptionBalanceTableRealmProxy.createDetachedCopy(managedoptionsList.get(i), nextDepth, maxDepth, cache);
                unmanagedoptionsList.add(item);
            }
        }
        // Returned copy may be one already in cache, refilled in place.
        return unmanagedObject;    
    }

    /**
     * Overwrites an existing managed row with the source's values and returns that row. identifier
     * is not copied because the row was found by that same key.
     */
    static SaldoMessagesTable update(Realm realm, SaldoMessagesTable realmObject, SaldoMessagesTable newObject, Map<RealmModel, RealmObjectProxy> cache) {
        ((SaldoMessagesTableRealmProxyInterface) realmObject).realmSet$minuti(((SaldoMessagesTableRealmProxyInterface) newObject).realmGet$minuti());
        ((SaldoMessagesTableRealmProxyInterface) realmObject).realmSet$sms(((SaldoMessagesTableRealmProxyInterface) newObject).realmGet$sms());
        ((SaldoMessagesTableRealmProxyInterface) realmObject).realmSet$interoSms(((SaldoMessagesTableRealmProxyInterface) newObject).realmGet$interoSms());
        ((SaldoMessagesTableRealmProxyInterface) realmObject).realmSet$credito(((SaldoMessagesTableRealmProxyInterface) newObject).realmGet$credito());
        ((SaldoMessagesTableRealmProxyInterface) realmObject).realmSet$pianoTariffario(((SaldoMessagesTableRealmProxyInterface) newObject).realmGet$pianoTariffario());
        ((SaldoMessagesTableRealmProxyInterface) realmObject).realmSet$percentualeDati(((SaldoMessagesTableRealmProxyInterface) newObject).realmGet$percentualeDati());
        ((SaldoMessagesTableRealmProxyInterface) realmObject).realmSet$dateOfferta(((SaldoMessagesTableRealmProxyInterface) newObject).realmGet$dateOfferta());
        ((SaldoMessagesTableRealmProxyInterface) realmObject).realmSet$datePromozione(((SaldoMessagesTableRealmProxyInterface) newObject).realmGet$datePromozione());
        ((SaldoMessagesTableRealmProxyInterface) realmObject).realmSet$offerta(((SaldoMessagesTableRealmProxyInterface) newObject).realmGet$offerta());
        ((SaldoMessagesTableRealmProxyInterface) realmObject).realmSet$line(((SaldoMessagesTableRealmProxyInterface) newObject).realmGet$line());
        ((SaldoMessagesTableRealmProxyInterface) realmObject).realmSet$html(((SaldoMessagesTableRealmProxyInterface) newObject).realmGet$html());
        // The source list may be null when newObject is unmanaged; the target list is always the
        // managed list of the row.
        RealmList<OptionBalanceTable> optionsList = ((SaldoMessagesTableRealmProxyInterface) newObject).realmGet$options();
        RealmList<OptionBalanceTable> optionsRealmList = ((SaldoMessagesTableRealmProxyInterface) realmObject).realmGet$options();
        // Cleared first so the result holds exactly the source's items in source order, not old
        // and new together.
        optionsRealmList.clear();
        // A null source list leaves the row with an empty options list.
        if (optionsList != null) {
            for (int i = 0; i < optionsList.size(); i++) {
                OptionBalanceTable optionsItem = optionsList.get(i);
                OptionBalanceTable cacheoptions = (OptionBalanceTable) cache.get(optionsItem);
                if (cacheoptions != null) {
                    optionsRealmList.add(cacheoptions);
                } else {
                    // Unlike copy, which passes on the caller's flag, items here are always copied
                    // with update set to true, so existing OptionBalanceTable rows with matching
                    // keys are overwritten.
                    optionsRealmList.add(OptionBalanceTableRealmProxy.copyOrUpdate(realm, optionsList.get(i), true, cache));
                }
            }
        }
        return realmObject;
    }

    /**
     * Gives a readable dump of the row. A proxy whose row or Realm is no longer valid prints
     * "Invalid object" instead of reading columns.
     */
    @Override
    public String toString() {
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("SaldoMessagesTable = [");
        stringBuilder.append("{identifier:");
        stringBuilder.append(realmGet$identifier());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{minuti:");
        // Null string fields print as the text null. Example: "SaldoMessagesTable =
        // [{identifier:5},{minuti:null},...".
        stringBuilder.append(realmGet$minuti() != null ? realmGet$minuti() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{sms:");
        stringBuilder.append(realmGet$sms() != null ? realmGet$sms() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{interoSms:");
        stringBuilder.append(realmGet$interoSms() != null ? realmGet$interoSms() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{credito:");
        stringBuilder.append(realmGet$credito() != null ? realmGet$credito() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{pianoTariffario:");
        stringBuilder.append(realmGet$pianoTariffario() != null ? realmGet$pianoTariffario() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{percentualeDati:");
        stringBuilder.append(realmGet$percentualeDati() != null ? realmGet$percentualeDati() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{dateOfferta:");
        stringBuilder.append(realmGet$dateOfferta() != null ? realmGet$dateOfferta() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{datePromozione:");
        stringBuilder.append(realmGet$datePromozione() != null ? realmGet$datePromozione() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{offerta:");
        stringBuilder.append(realmGet$offerta() != null ? realmGet$offerta() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{line:");
        stringBuilder.append(realmGet$line() != null ? realmGet$line() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{html:");
        stringBuilder.append(realmGet$html() != null ? realmGet$html() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{options:");
        // Only the size of options is printed, as in RealmList<OptionBalanceTable>[2], so linked
        // rows are not read.
        stringBuilder.append("RealmList<OptionBalanceTable>[").append(realmGet$options().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Gives the proxy's Realm and row to the static helpers and to other proxies that check which
     * Realm an object belongs to.
     */
    @Override
    public ProxyState realmGet$proxyState() {
        return proxyState;
    }

    /**
     * Hashes the row location, consistent with equals: Realm path, table name and row index, each
     * folded in with the usual multiply-by-31 step.
     */
    @Override
    public int hashCode() {
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        // Null path or table name contributes 0 instead of failing.
        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit row index into 32 bits by XOR of its high and low halves; for index 3
        // the high half is 0, so 3 is added.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal when they address the same row of the same table in the same Realm
     * file, even if they are separate proxy objects; field values are not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Only another SaldoMessagesTableRealmProxy can be equal; an unmanaged SaldoMessagesTable
        // with the same values is not.
        if (o == null || getClass() != o.getClass()) return false;

        SaldoMessagesTableRealmProxy aSaldoMessagesTable = (SaldoMessagesTableRealmProxy)o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aSaldoMessagesTable.proxyState.getRealm$realm().getPath();
        // Paths are compared with null treated as equal to null, the same way the table names are
        // compared below.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aSaldoMessagesTable.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Same file and table, so the row index decides whether the two proxies address one row.
        if (proxyState.getRow$realm().getIndex() != aSaldoMessagesTable.proxyState.getRow$realm().getIndex()) return false;

        return true;
    }

}
