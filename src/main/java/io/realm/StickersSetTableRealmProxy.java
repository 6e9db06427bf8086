/*
 * Binds the StickersSetTable model to rows of the "class_StickersSetTable" table. Every accessor
 * first checks that the owning Realm is valid, then reads or writes one column of the bound row
 * through indices that StickersSetTableColumnInfo resolves once. Static members create or verify
 * the seven-column schema: an integer primary key "identifier", three nullable strings, a boolean,
 * an int, and a list link to "class_StickerTable". Other static members build managed objects from
 * a JSONObject, a JsonReader stream or an unmanaged instance, handing each linked sticker to
 * StickerTableRealmProxy; createDetachedCopy goes the other way, down to a depth limit. A cache
 * map threaded through copy, copyOrUpdate, update and createDetachedCopy makes an object that is
 * reached twice map to a single result.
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

import it.wind.windtalk.Services.Device.Realm.Database.StickerTable;
import it.wind.windtalk.Services.Device.Realm.Database.StickersSetTable;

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
 * Extends the model so an instance can be used wherever a StickersSetTable is expected, while the
 * overridden realmGet$/realmSet$ methods send field access to the bound table row instead of to
 * plain Java fields.
 */
@SuppressWarnings("all")
public class StickersSetTableRealmProxy extends StickersSetTable
    implements RealmObjectProxy, StickersSetTableRealmProxyInterface {

    /**
     * Resolves the column index of every field once per table, so the accessors index the row
     * directly instead of looking columns up by name on each call.
     */
    static final class StickersSetTableColumnInfo extends ColumnInfo {
        public final long identifierIndex;
        public final long stickerSetIdIndex;
        public final long stickerSetNameIndex;
        public final long stickerSetAuthorIndex;
        public final long stickerSetEnabledIndex;
        public final long stickerSetVersionIndex;
        public final long stickersIndex;

        /**
         * Each lookup is given the Realm path and the class name so a failing column can be
         * reported against this file; the map built alongside holds the same seven name-to-index
         * pairs and is registered with setIndicesMap only after all seven are resolved.
         */
        StickersSetTableColumnInfo(String path, Table table) {
            final Map<String, Long> indicesMap = new HashMap<String, Long>(7);
            this.identifierIndex = getValidColumnIndex(path, table, "StickersSetTable", "identifier");
            indicesMap.put("identifier", this.identifierIndex);
            this.stickerSetIdIndex = getValidColumnIndex(path, table, "StickersSetTable", "stickerSetId");
            indicesMap.put("stickerSetId", this.stickerSetIdIndex);
            this.stickerSetNameIndex = getValidColumnIndex(path, table, "StickersSetTable", "stickerSetName");
            indicesMap.put("stickerSetName", this.stickerSetNameIndex);
            this.stickerSetAuthorIndex = getValidColumnIndex(path, table, "StickersSetTable", "stickerSetAuthor");
            indicesMap.put("stickerSetAuthor", this.stickerSetAuthorIndex);
            this.stickerSetEnabledIndex = getValidColumnIndex(path, table, "StickersSetTable", "stickerSetEnabled");
            indicesMap.put("stickerSetEnabled", this.stickerSetEnabledIndex);
            this.stickerSetVersionIndex = getValidColumnIndex(path, table, "StickersSetTable", "stickerSetVersion");
            indicesMap.put("stickerSetVersion", this.stickerSetVersionIndex);
            this.stickersIndex = getValidColumnIndex(path, table, "StickersSetTable", "stickers");
            indicesMap.put("stickers", this.stickersIndex);

            setIndicesMap(indicesMap);
        }
    }

    /**
     * Cast from the generic ColumnInfo in the constructor, so column info belonging to another
     * class fails there with a ClassCastException rather than on the first field access.
     */
    private final StickersSetTableColumnInfo columnInfo;
    /**
     * Holds the Realm and row this proxy reads and writes; the factory methods below attach both
     * through setRealm$realm and setRow$realm immediately after constructing a proxy.
     */
    private final ProxyState proxyState;
    /**
     * Field names in the same order in which initTable adds the columns; the list is wrapped as
     * unmodifiable, so getFieldNames can hand out the shared instance without copying it.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("identifier");
        fieldNames.add("stickerSetId");
        fieldNames.add("stickerSetName");
        fieldNames.add("stickerSetAuthor");
        fieldNames.add("stickerSetEnabled");
        fieldNames.add("stickerSetVersion");
        fieldNames.add("stickers");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Binds only the column info; the Realm and the row are attached afterwards through proxyState
     * by whoever creates the proxy.
     */
    StickersSetTableRealmProxy(ColumnInfo columnInfo) {
        this.columnInfo = (StickersSetTableColumnInfo) columnInfo;
        this.proxyState = new ProxyState<StickersSetTable>(StickersSetTable.class, this);
    }

    /**
     * The column holds a 64-bit integer that is narrowed to int here, so a stored value outside
     * the int range reads back with its high bits dropped, e.g. 4294967301 reads as 5.
     */
    @SuppressWarnings("cast")
    @Override
    public int realmGet$identifier() {
        // Every accessor in this class begins with this validity check, so use of an unusable
        // Realm instance surfaces as that check's exception before any row data is touched.
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.identifierIndex);
    }

    @Override
    public void realmSet$identifier(int value) {
        proxyState.getRealm$realm().checkIfValid();
        // The int is widened to long without loss; the primary key column is written like any
        // other integer column here.
        proxyState.getRow$realm().setLong(columnInfo.identifierIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$stickerSetId() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.stickerSetIdIndex);
    }

    @Override
    public void realmSet$stickerSetId(String value) {
        proxyState.getRealm$realm().checkIfValid();
        // Null is stored with setNull rather than passed to setString; initTable creates the three
        // string columns nullable, and validateTable insists they stay so, which is what makes
        // this branch legal.
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.stickerSetIdIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.stickerSetIdIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$stickerSetName() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.stickerSetNameIndex);
    }

    @Override
    public void realmSet$stickerSetName(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.stickerSetNameIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.stickerSetNameIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$stickerSetAuthor() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.stickerSetAuthorIndex);
    }

    @Override
    public void realmSet$stickerSetAuthor(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.stickerSetAuthorIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.stickerSetAuthorIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public boolean realmGet$stickerSetEnabled() {
        proxyState.getRealm$realm().checkIfValid();
        // The boolean column is created non-nullable in initTable, so a row always has a value to
        // read here.
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.stickerSetEnabledIndex);
    }

    @Override
    public void realmSet$stickerSetEnabled(boolean value) {
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.stickerSetEnabledIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public int realmGet$stickerSetVersion() {
        proxyState.getRealm$realm().checkIfValid();
        // Narrowed from the stored long exactly like identifier, so only values within the int
        // range round-trip unchanged.
        return (int) proxyState.getRow$realm().getLong(columnInfo.stickerSetVersionIndex);
    }

    @Override
    public void realmSet$stickerSetVersion(int value) {
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.stickerSetVersionIndex, value);
    }

    @Override
    public RealmList<StickerTable> realmGet$stickers() {
        // The returned RealmList wraps the row's link list, and one instance is kept in
        // stickersRealmList so repeated calls return the same list object.
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (stickersRealmList != null) {
            return stickersRealmList;
        } else {
            // The link list is fetched from the row only on the first call; later calls skip both
            // this lookup and the RealmList construction.
            LinkView linkView = proxyState.getRow$realm().getLinkList(columnInfo.stickersIndex);
            stickersRealmList = new RealmList<StickerTable>(StickerTable.class, linkView, proxyState.getRealm$realm());
            return stickersRealmList;
        }
    }

    @Override
    public void realmSet$stickers(RealmList<StickerTable> value) {
        proxyState.getRealm$realm().checkIfValid();
        // Existing links are cleared before anything is checked, so a null value leaves the list
        // empty, and if an element is rejected the elements that came before it stay linked.
        LinkView links = proxyState.getRow$realm().getLinkList(columnInfo.stickersIndex);
        links.clear();
        if (value == null) {
            return;
        }
        // Iterates as RealmModel so the same checks apply to whatever the list holds.
        for (RealmModel linkedObject : value) {
            // Only a valid managed object has a row index that can be linked; unmanaged objects
            // are rejected here rather than copied in.
            if (!(RealmObject.isValid(linkedObject))) {
                throw new IllegalArgumentException("Each element of 'value' must be a valid managed object.");
            }
            // The Realm instances are compared by identity, not by path, so an object from another
            // instance of the same file is rejected as well.
            if (((RealmObjectProxy)linkedObject).realmGet$proxyState().getRealm$realm() != proxyState.getRealm$realm()) {
                throw new IllegalArgumentException("Each element of 'value' must belong to the same Realm.");
            }
            // A link is stored as the target's row index within its own table.
            links.add(((RealmObjectProxy)linkedObject).realmGet$proxyState().getRow$realm().getIndex());
        }
    }

    /**
     * Caches the list built by realmGet$stickers; realmSet$stickers writes through a LinkView
     * taken fresh from the row and leaves this field as it is.
     */
    private RealmList<StickerTable> stickersRealmList;

    /**
     * Creates the table and its columns only when it is absent; an existing table is returned
     * unchanged with no check of its columns, which is left to validateTable.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if(!transaction.hasTable("class_StickersSetTable")) {
            Table table = transaction.getTable("class_StickersSetTable");
            // The columns are added in the same order as FIELD_NAMES; the boolean flag marks
            // nullability, true only for the three string columns.
            table.addColumn(RealmFieldType.INTEGER, "identifier", false);
            table.addColumn(RealmFieldType.STRING, "stickerSetId", true);
            table.addColumn(RealmFieldType.STRING, "stickerSetName", true);
            table.addColumn(RealmFieldType.STRING, "stickerSetAuthor", true);
            table.addColumn(RealmFieldType.BOOLEAN, "stickerSetEnabled", false);
            table.addColumn(RealmFieldType.INTEGER, "stickerSetVersion", false);
            // The list column needs its target table to exist, so the StickerTable table is
            // created first when it is missing.
            if (!transaction.hasTable("class_StickerTable")) {
                StickerTableRealmProxy.initTable(transaction);
            }
            table.addColumnLink(RealmFieldType.LIST, "stickers", transaction.getTable("class_StickerTable"));
            // The primary key column also gets a search index, and validateTable later requires
            // both the key and the index on "identifier".
            table.addSearchIndex(table.getColumnIndex("identifier"));
            table.setPrimaryKey("identifier");
            return table;
        }
        return transaction.getTable("class_StickersSetTable");
    }

    /**
     * Checks the stored table against the model and returns the resolved column info only if every
     * check passes; the column count must be exactly 7, so an extra column fails just as a missing
     * one does.
     */
    public static StickersSetTableColumnInfo validateTable(ImplicitTransaction transaction) {
        if(!transaction.hasTable("class_StickersSetTable")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The StickersSetTable class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_StickersSetTable");
        if (table.getColumnCount() != 7) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 7 but was " + table.getColumnCount());
        }
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        // The fixed bound of 7 is safe because the column count was verified just above; the map
        // lets each field below be checked by name regardless of its position.
        for (long i = 0; i < 7; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // Built before the per-field checks because the nullability and link checks below need the
        // resolved column indices.
        final StickersSetTableColumnInfo columnInfo = new StickersSetTableColumnInfo(transaction.getPath(), table);

        if (!columnTypes.containsKey("identifier")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'identifier' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("identifier") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'identifier' in existing Realm file.");
        }
        // A nullable "identifier" column is accepted only if it holds no null (findFirstNull
        // returns -1 for none found); if it does, this raises IllegalStateException rather than a
        // migration exception.
        if (table.isColumnNullable(columnInfo.identifierIndex) && table.findFirstNull(columnInfo.identifierIndex) != -1L) {
            throw new IllegalStateException("Cannot migrate an object with null value in field 'identifier'. Either maintain the same type for primary key field 'identifier', or remove the object with null value before migration.");
        }
        // The table's primary key must be the "identifier" column itself; any other key column, or
        // none, fails here.
        if (table.getPrimaryKey() != table.getColumnIndex("identifier")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Primary key not defined for field 'identifier' in existing Realm file. Add @PrimaryKey.");
        }
        if (!table.hasSearchIndex(table.getColumnIndex("identifier"))) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Index not defined for field 'identifier' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
        }
        if (!columnTypes.containsKey("stickerSetId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'stickerSetId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("stickerSetId") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'stickerSetId' in existing Realm file.");
        }
        // The three String fields must be nullable, matching the true flag that initTable gives
        // them.
        if (!table.isColumnNullable(columnInfo.stickerSetIdIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'stickerSetId' is required. Either set @Required to field 'stickerSetId' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("stickerSetName")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'stickerSetName' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("stickerSetName") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'stickerSetName' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.stickerSetNameIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'stickerSetName' is required. Either set @Required to field 'stickerSetName' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("stickerSetAuthor")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'stickerSetAuthor' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("stickerSetAuthor") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'stickerSetAuthor' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.stickerSetAuthorIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'stickerSetAuthor' is required. Either set @Required to field 'stickerSetAuthor' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("stickerSetEnabled")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'stickerSetEnabled' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("stickerSetEnabled") != RealmFieldType.BOOLEAN) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'boolean' for field 'stickerSetEnabled' in existing Realm file.");
        }
        // The boolean and int fields are the opposite case: a nullable column is rejected because
        // their model types are primitives.
        if (table.isColumnNullable(columnInfo.stickerSetEnabledIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'stickerSetEnabled' does support null values in the existing Realm file. Use corresponding boxed type for field 'stickerSetEnabled' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("stickerSetVersion")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'stickerSetVersion' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("stickerSetVersion") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'stickerSetVersion' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.stickerSetVersionIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'stickerSetVersion' does support null values in the existing Realm file. Use corresponding boxed type for field 'stickerSetVersion' or migrate using RealmObjectSchema.setNullable().");
        }
        // The list field is checked in three steps: the column exists, it is a LIST, and its
        // target table exists and matches class_StickerTable.
        if (!columnTypes.containsKey("stickers")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'stickers'");
        }
        if (columnTypes.get("stickers") != RealmFieldType.LIST) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'StickerTable' for field 'stickers'");
        }
        if (!transaction.hasTable("class_StickerTable")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing class 'class_StickerTable' for field 'stickers'");
        }
        Table table_3 = transaction.getTable("class_StickerTable");
        // hasSameSchema compares the link column's actual target with class_StickerTable, so a
        // list pointing at some other table fails even though its type is LIST.
        if (!table.getLinkTarget(columnInfo.stickersIndex).hasSameSchema(table_3)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid RealmList type for field 'stickers': '" + table.getLinkTarget(columnInfo.stickersIndex).getName() + "' expected - was '" + table_3.getName() + "'");
        }
        return columnInfo;
    }

    /**
     * The name carries the "class_" prefix used for every table name in this class.
     */
    public static String getTableName() {
        return "class_StickersSetTable";
    }

    /**
     * Returns the shared unmodifiable list, so callers cannot alter the field order.
     */
    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * With update true, the row whose "identifier" matches the JSON value is reused; otherwise, or
     * if no row matches, a new row is created. Only keys present in the JSON are written, so
     * absent keys keep their current values: with update on and an existing row 3,
     * {"identifier":3,"stickerSetName":null} nulls only the name.
     */
    @SuppressWarnings("cast")
    public static StickersSetTable createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        StickersSetTable obj = null;
        if (update) {
            Table table = realm.getTable(StickersSetTable.class);
            long pkColumnIndex = table.getPrimaryKey();
            long rowIndex = -1L;
            // A JSON null identifier skips the lookup, so the method falls through to the create
            // path below.
            if (!json.isNull("identifier")) {
                // findFirstLong returns -1 when no row has this key, which leaves obj null and
                // leads to creation.
                rowIndex = table.findFirstLong(pkColumnIndex, json.getLong("identifier"));
            }
            // A match binds a fresh proxy to the existing row instead of creating a new one.
            if (rowIndex != -1L) {
                obj = new StickersSetTableRealmProxy(realm.schema.getColumnInfo(StickersSetTable.class));
                ((RealmObjectProxy)obj).realmGet$proxyState().setRealm$realm(realm);
                ((RealmObjectProxy)obj).realmGet$proxyState().setRow$realm(table.getUncheckedRow(rowIndex));
            }
        }
        if (obj == null) {
            // The primary key value is passed to createObject, so a new row starts with its key
            // already set.
            if (json.has("identifier")) {
                if (json.isNull("identifier")) {
                    obj = (StickersSetTableRealmProxy) realm.createObject(StickersSetTable.class, null);
                } else {
                    obj = (StickersSetTableRealmProxy) realm.createObject(StickersSetTable.class, json.getInt("identifier"));
                }
            } else {
                // Without an "identifier" key, createObject is called with no key value at all.
                obj = (StickersSetTableRealmProxy) realm.createObject(StickersSetTable.class);
            }
        }
        // A JSON null for identifier throws here even after the steps above have found or created
        // a row; otherwise the key is written again with the same value used above.
        if (json.has("identifier")) {
            if (json.isNull("identifier")) {
                throw new IllegalArgumentException("Trying to set non-nullable field identifier to null.");
            } else {
                ((StickersSetTableRealmProxyInterface) obj).realmSet$identifier((int) json.getInt("identifier"));
            }
        }
        // Each nullable string writes null for a JSON null and the string value otherwise.
        if (json.has("stickerSetId")) {
            if (json.isNull("stickerSetId")) {
                ((StickersSetTableRealmProxyInterface) obj).realmSet$stickerSetId(null);
            } else {
                ((StickersSetTableRealmProxyInterface) obj).realmSet$stickerSetId((String) json.getString("stickerSetId"));
            }
        }
        if (json.has("stickerSetName")) {
            if (json.isNull("stickerSetName")) {
                ((StickersSetTableRealmProxyInterface) obj).realmSet$stickerSetName(null);
            } else {
                ((StickersSetTableRealmProxyInterface) obj).realmSet$stickerSetName((String) json.getString("stickerSetName"));
            }
        }
        if (json.has("stickerSetAuthor")) {
            if (json.isNull("stickerSetAuthor")) {
                ((StickersSetTableRealmProxyInterface) obj).realmSet$stickerSetAuthor(null);
            } else {
                ((StickersSetTableRealmProxyInterface) obj).realmSet$stickerSetAuthor((String) json.getString("stickerSetAuthor"));
            }
        }
        // The boolean and int fields cannot hold null, so a JSON null for either throws instead of
        // being written.
        if (json.has("stickerSetEnabled")) {
            if (json.isNull("stickerSetEnabled")) {
                throw new IllegalArgumentException("Trying to set non-nullable field stickerSetEnabled to null.");
            } else {
                ((StickersSetTableRealmProxyInterface) obj).realmSet$stickerSetEnabled((boolean) json.getBoolean("stickerSetEnabled"));
            }
        }
        if (json.has("stickerSetVersion")) {
            if (json.isNull("stickerSetVersion")) {
                throw new IllegalArgumentException("Trying to set non-nullable field stickerSetVersion to null.");
            } else {
                ((StickersSetTableRealmProxyInterface) obj).realmSet$stickerSetVersion((int) json.getInt("stickerSetVersion"));
            }
        }
        // A JSON null for "stickers" empties the list; an array replaces the list's contents in
        // array order.
        if (json.has("stickers")) {
            if (json.isNull("stickers")) {
                ((StickersSetTableRealmProxyInterface) obj).realmSet$stickers(null);
            } else {
                ((StickersSetTableRealmProxyInterface) obj).realmGet$stickers().clear();
                // Each element goes through StickerTableRealmProxy with the same update flag, so
                // nested stickers follow the same reuse-or-create rule as the set itself.
                JSONArray array = json.getJSONArray("stickers");
                for (int i = 0; i < array.length(); i++) {
                    StickerTable item = StickerTableRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                    ((StickersSetTableRealmProxyInterface) obj).realmGet$stickers().add(item);
                }
            }
        }
        return obj;
    }

    @SuppressWarnings("cast")
    public static StickersSetTable createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        // Always creates a new object with no key value and never looks up an existing row; fields
        // are then written in the order their names appear in the stream.
        StickersSetTable obj = realm.createObject(StickersSetTable.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("identifier")) {
                // skipValue consumes the null token before the exception is thrown.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field identifier to null.");
                } else {
                    ((StickersSetTableRealmProxyInterface) obj).realmSet$identifier((int) reader.nextInt());
                }
            } else if (name.equals("stickerSetId")) {
                // The string fields accept null: the token is consumed and the field is set to
                // null.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((StickersSetTableRealmProxyInterface) obj).realmSet$stickerSetId(null);
                } else {
                    ((StickersSetTableRealmProxyInterface) obj).realmSet$stickerSetId((String) reader.nextString());
                }
            } else if (name.equals("stickerSetName")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((StickersSetTableRealmProxyInterface) obj).realmSet$stickerSetName(null);
                } else {
                    ((StickersSetTableRealmProxyInterface) obj).realmSet$stickerSetName((String) reader.nextString());
                }
            } else if (name.equals("stickerSetAuthor")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((StickersSetTableRealmProxyInterface) obj).realmSet$stickerSetAuthor(null);
                } else {
                    ((StickersSetTableRealmProxyInterface) obj).realmSet$stickerSetAuthor((String) reader.nextString());
                }
            } else if (name.equals("stickerSetEnabled")) {
                // The primitive-backed fields reject null in the same way identifier does.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field stickerSetEnabled to null.");
                } else {
                    ((StickersSetTableRealmProxyInterface) obj).realmSet$stickerSetEnabled((boolean) reader.nextBoolean());
                }
            } else if (name.equals("stickerSetVersion")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field stickerSetVersion to null.");
                } else {
                    ((StickersSetTableRealmProxyInterface) obj).realmSet$stickerSetVersion((int) reader.nextInt());
                }
            } else if (name.equals("stickers")) {
                // A null list empties the stickers; otherwise each array element is appended in
                // stream order.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((StickersSetTableRealmProxyInterface) obj).realmSet$stickers(null);
                } else {
                    // StickerTableRealmProxy reads each element from the same reader, so it must
                    // consume exactly one object for the hasNext loop and endArray to stay
                    // aligned.
                    reader.beginArray();
                    while (reader.hasNext()) {
                        StickerTable item = StickerTableRealmProxy.createUsingJsonStream(realm, reader);
                        ((StickersSetTableRealmProxyInterface) obj).realmGet$stickers().add(item);
                    }
                    reader.endArray();
                }
            } else {
                // Unknown names have their values skipped, so extra JSON keys are ignored rather
                // than rejected.
                reader.skipValue();
            }
        }
        // endObject closes the object that beginObject opened; the object is returned with
        // whatever fields the stream supplied.
        reader.endObject();
        return obj;
    }

    /**
     * Objects managed by a Realm on another thread are rejected first. An object already managed
     * by a Realm with the same path is returned as it is. Otherwise, with update true, an existing
     * row with the same identifier is overwritten through update; in every other case copy creates
     * a new row.
     */
    public static StickersSetTable copyOrUpdate(Realm realm, StickersSetTable object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().threadId != realm.threadId) {
            throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
        }
        // The paths are compared rather than the instances, so an object from another instance of
        // the same file on this thread also counts as already stored and is returned without
        // copying.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return object;
        }
        StickersSetTable realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(StickersSetTable.class);
            long pkColumnIndex = table.getPrimaryKey();
            // The source's identifier is the lookup key; findFirstLong gives -1 when no row has
            // it.
            long rowIndex = table.findFirstLong(pkColumnIndex, ((StickersSetTableRealmProxyInterface) object).realmGet$identifier());
            if (rowIndex != -1L) {
                realmObject = new StickersSetTableRealmProxy(realm.schema.getColumnInfo(StickersSetTable.class));
                ((RealmObjectProxy)realmObject).realmGet$proxyState().setRealm$realm(realm);
                ((RealmObjectProxy)realmObject).realmGet$proxyState().setRow$realm(table.getUncheckedRow(rowIndex));
                // The mapping from source to proxy is cached before update runs, so a later
                // reference to the same source object reuses this proxy.
                cache.put(object, (RealmObjectProxy) realmObject);
            } else {
                // No row with this key exists, so the method falls back to copy, which creates
                // one; the original update flag still goes to copy for the nested stickers.
                canUpdate = false;
            }
        }

        if (canUpdate) {
            return update(realm, realmObject, object, cache);
        } else {
            return copy(realm, object, update, cache);
        }
    }

    /**
     * Creates the row under the source's identifier and caches it before the links are copied, so
     * a reference back to this source is served from the cache and does not create a second row.
     */
    public static StickersSetTable copy(Realm realm, StickersSetTable newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        StickersSetTable realmObject = realm.createObject(StickersSetTable.class, ((StickersSetTableRealmProxyInterface) newObject).realmGet$identifier());
        cache.put(newObject, (RealmObjectProxy) realmObject);
        ((StickersSetTableRealmProxyInterface) realmObject).realmSet$identifier(((StickersSetTableRealmProxyInterface) newObject).realmGet$identifier());
        ((StickersSetTableRealmProxyInterface) realmObject).realmSet$stickerSetId(((StickersSetTableRealmProxyInterface) newObject).realmGet$stickerSetId());
        ((StickersSetTableRealmProxyInterface) realmObject).realmSet$stickerSetName(((StickersSetTableRealmProxyInterface) newObject).realmGet$stickerSetName());
        ((StickersSetTableRealmProxyInterface) realmObject).realmSet$stickerSetAuthor(((StickersSetTableRealmProxyInterface) newObject).realmGet$stickerSetAuthor());
        ((StickersSetTableRealmProxyInterface) realmObject).realmSet$stickerSetEnabled(((StickersSetTableRealmProxyInterface) newObject).realmGet$stickerSetEnabled());
        ((StickersSetTableRealmProxyInterface) realmObject).realmSet$stickerSetVersion(((StickersSetTableRealmProxyInterface) newObject).realmGet$stickerSetVersion());

        // A null list on the source adds no links; the new row's list then stays empty.
        RealmList<StickerTable> stickersList = ((StickersSetTableRealmProxyInterface) newObject).realmGet$stickers();
        if (stickersList != null) {
            RealmList<StickerTable> stickersRealmList = ((StickersSetTableRealmProxyInterface) realmObject).realmGet$stickers();
            for (int i = 0; i < stickersList.size(); i++) {
                StickerTable stickersItem = stickersList.get(i);
                // A cache hit means this sticker was already copied or matched during this call
                // chain, so the same managed object is linked again instead of being copied twice.
                StickerTable cachestickers = (StickerTable) cache.get(stickersItem);
                if (cachestickers != null) {
                    stickersRealmList.add(cachestickers);
                } else {
                    // Stickers not in the cache go through StickerTableRealmProxy.copyOrUpdate
                    // with the caller's update flag and the shared cache.
                    stickersRealmList.add(StickerTableRealmProxy.copyOrUpdate(realm, stickersList.get(i), update, cache));
                }
            }
        }

        return realmObject;
    }

    /**
     * Builds an unmanaged copy that reads every field from the managed object and follows the
     * stickers links down to maxDepth. It returns null past the limit or for null input. The cache
     * records the shallowest depth at which each object was copied.
     */
    @SuppressWarnings("cast")
    public static StickersSetTable createDetachedCopy(StickersSetTable realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        StickersSetTable unmanagedObject;
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        // Each cache entry pairs the unmanaged copy with the depth at which it was last filled.
        RealmObjectProxy.CacheData<RealmModel> cachedObject = cache.get(realmObject);
        if (cachedObject != null) {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                return (StickersSetTable)cachedObject.object;
            } else {
                unmanagedObject = (StickersSetTable)cachedObject.object;
                cachedObject.minDepth = currentDepth;
            }
        } else {
            // A first encounter creates the unmanaged instance and caches it before its fields and
            // links are filled.
            unmanagedObject = new StickersSetTable();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        }
        ((StickersSetTableRealmProxyInterface) unmanagedObject).realmSet$identifier(((StickersSetTableRealmProxyInterface) realmObject).realmGet$identifier());
        ((StickersSetTableRealmProxyInterface) unmanagedObject).realmSet$stickerSetId(((StickersSetTableRealmProxyInterface) realmObject).realmGet$stickerSetId());
        ((StickersSetTableRealmProxyInterface) unmanagedObject).realmSet$stickerSetName(((StickersSetTableRealmProxyInterface) realmObject).realmGet$stickerSetName());
        ((StickersSetTableRealmProxyInterface) unmanagedObject).realmSet$stickerSetAuthor(((StickersSetTableRealmProxyInterface) realmObject).realmGet$stickerSetAuthor());
        ((StickersSetTableRealmProxyInterface) unmanagedObject).realmSet$stickerSetEnabled(((StickersSetTableRealmProxyInterface) realmObject).realmGet$stickerSetEnabled());
        ((StickersSetTableRealmProxyInterface) unmanagedObject).realmSet$stickerSetVersion(((StickersSetTableRealmProxyInterface) realmObject).realmGet$stickerSetVersion());

        // Deep copy of stickers
        if (currentDepth == maxDepth) {
            ((StickersSetTableRealmProxyInterface) unmanagedObject).realmSet$stickers(null);
        } else {
            // Below the limit a new unmanaged RealmList is attached to the copy and then filled,
            // while at maxDepth the list is set to null, so a cut-off list can be told apart from
            // an empty one.
            RealmList<StickerTable> managedstickersList = ((StickersSetTableRealmProxyInterface) realmObject).realmGet$stickers();
            RealmList<StickerTable> unmanagedstickersList = new RealmList<StickerTable>();
            ((StickersSetTableRealmProxyInterface) unmanagedObject).realmSet$stickers(unmanagedstickersList);
            // Each sticker is copied one level deeper, so with maxDepth 1 the set is copied at
            // depth 0 and its stickers at depth 1.
            int nextDepth = currentDepth + 1;
            int size = managedstickersList.size();
            for (int i = 0; i < size; i++) {
                // The same cache is passed down, so the sticker copies are built against the same
                // record of objects already visited.
                StickerTable item = StickerTableRealmProxy.createDetachedCopy(managedstickersList.get(i), nextDepth, maxDepth, cache);
                unmanagedstickersList.add(item);
            }
        }

        return unmanagedObject;
    }

    /**
     * Overwrites every field of the existing row except identifier, which already matches the
     * source because the row was found by it.
     */
    static StickersSetTable update(Realm realm, StickersSetTable realmObject, StickersSetTable newObject, Map<RealmModel, RealmObjectProxy> cache) {
        ((StickersSetTableRealmProxyInterface) realmObject).realmSet$stickerSetId(((StickersSetTableRealmProxyInterface) newObject).realmGet$stickerSetId());
        ((StickersSetTableRealmProxyInterface) realmObject).realmSet$stickerSetName(((StickersSetTableRealmProxyInterface) newObject).realmGet$stickerSetName());
        ((StickersSetTableRealmProxyInterface) realmObject).realmSet$stickerSetAuthor(((StickersSetTableRealmProxyInterface) newObject).realmGet$stickerSetAuthor());
        ((StickersSetTableRealmProxyInterface) realmObject).realmSet$stickerSetEnabled(((StickersSetTableRealmProxyInterface) newObject).realmGet$stickerSetEnabled());
        ((StickersSetTableRealmProxyInterface) realmObject).realmSet$stickerSetVersion(((StickersSetTableRealmProxyInterface) newObject).realmGet$stickerSetVersion());
        // The managed list is always cleared first, so a null source list leaves the row with no
        // stickers at all.
        RealmList<StickerTable> stickersList = ((StickersSetTableRealmProxyInterface) newObject).realmGet$stickers();
        RealmList<StickerTable> stickersRealmList = ((StickersSetTableRealmProxyInterface) realmObject).realmGet$stickers();
        stickersRealmList.clear();
        if (stickersList != null) {
            for (int i = 0; i < stickersList.size(); i++) {
                StickerTable stickersItem = stickersList.get(i);
                StickerTable cachestickers = (StickerTable) cache.get(stickersItem);
                if (cachestickers != null) {
                    stickersRealmList.add(cachestickers);
                } else {
                    // Nested stickers are always copied with update set to true, so existing
                    // stickers with matching keys are overwritten rather than duplicated.
                    stickersRealmList.add(StickerTableRealmProxy.copyOrUpdate(realm, stickersList.get(i), true, cache));
                }
            }
        }
        return realmObject;
    }

    /**
     * Returns "Invalid object" for an invalid row; otherwise prints every field, e.g.
     * "StickersSetTable =
     * [{identifier:3},{stickerSetId:null},…,{stickers:RealmList<StickerTable>[2]}]", showing the
     * list only by its size.
     */
    @Override
    @SuppressWarnings("cast")
    public String toString() {
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("StickersSetTable = [");
        stringBuilder.append("{identifier:");
        stringBuilder.append(realmGet$identifier());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{stickerSetId:");
        // Null strings are printed as the text "null".
        stringBuilder.append(realmGet$stickerSetId() != null ? realmGet$stickerSetId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{stickerSetName:");
        stringBuilder.append(realmGet$stickerSetName() != null ? realmGet$stickerSetName() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{stickerSetAuthor:");
        stringBuilder.append(realmGet$stickerSetAuthor() != null ? realmGet$stickerSetAuthor() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{stickerSetEnabled:");
        stringBuilder.append(realmGet$stickerSetEnabled());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{stickerSetVersion:");
        stringBuilder.append(realmGet$stickerSetVersion());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{stickers:");
        // Reading the size goes through realmGet$stickers, so the first call to toString also
        // fills the cached list.
        stringBuilder.append("RealmList<StickerTable>[").append(realmGet$stickers().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Exposes the binding so that other proxies and the static methods can reach this object's
     * Realm and row.
     */
    @Override
    public ProxyState realmGet$proxyState() {
        return proxyState;
    }

    /**
     * Combines the Realm path, the table name and the row index with the usual multiply-by-31
     * scheme, the same three values that equals compares, so equal proxies get equal hashes.
     */
    @Override
    public int hashCode() {
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit row index into an int by XOR-ing its two halves; an index below 2^32,
        // such as 5, contributes just itself.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal when they point at the same row index of the same table in a Realm
     * with the same path, even if they are different proxy instances.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class check means a plain unmanaged StickersSetTable never equals a proxy,
        // even if its field values match.
        if (o == null || getClass() != o.getClass()) return false;

        StickersSetTableRealmProxy aStickersSetTable = (StickersSetTableRealmProxy)o;

        String realmName = proxyState.getRealm$realm().getPath();
        String otherRealmName = aStickersSetTable.proxyState.getRealm$realm().getPath();
        if (realmName != null ? !realmName.equals(otherRealmName) : otherRealmName != null) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aStickersSetTable.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (proxyState.getRow$realm().getIndex() != aStickersSetTable.proxyState.getRow$realm().getIndex()) return false;

        return true;
    }

}
