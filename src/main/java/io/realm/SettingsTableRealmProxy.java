/*
 * Binds a SettingsTable object to one row of the Realm table "class_SettingsTable". That table has
 * three columns: an int primary key named identifier, and two nullable strings, spoolId and
 * messageArchivedId. initTable creates the table, and validateTable checks an existing table and
 * yields the column indices that every proxy uses through its ProxyState to read and write its
 * row. Static helpers build rows from JSON objects or streams, copy objects into a Realm (updating
 * by primary key on request) and make detached copies. Equality and hashing depend on the Realm
 * path, the table name and the row index, not on field values.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import it.wind.windtalk.Services.Device.Realm.Database.SettingsTable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsTableRealmProxy extends SettingsTable
    implements RealmObjectProxy, SettingsTableRealmProxyInterface {

    /**
     * Resolves each field's column index in the given table once, so the accessors address columns
     * by index instead of by name; setIndicesMap hands the name-to-index map to the ColumnInfo
     * base class.
     */
    static final class SettingsTableColumnInfo extends ColumnInfo {

        public final long identifierIndex;
        public final long spoolIdIndex;
        public final long messageArchivedIdIndex;

        SettingsTableColumnInfo(String path, Table table) {
            // The capacity is 3 because exactly three field names are put into the map.
            final Map<String, Long> indicesMap = new HashMap<String, Long>(3);
            this.identifierIndex = getValidColumnIndex(path, table, "SettingsTable", "identifier");
            indicesMap.put("identifier", this.identifierIndex);

            this.spoolIdIndex = getValidColumnIndex(path, table, "SettingsTable", "spoolId");
            indicesMap.put("spoolId", this.spoolIdIndex);

            this.messageArchivedIdIndex = getValidColumnIndex(path, table, "SettingsTable", "messageArchivedId");
            indicesMap.put("messageArchivedId", this.messageArchivedIdIndex);

            setIndicesMap(indicesMap);
        }
    }

    /**
     * The column indices come from validateTable and are shared by every proxy of this table;
     * proxyState holds the Realm and row, which must be set before any accessor is called.
     */
    private final SettingsTableColumnInfo columnInfo;
    private final ProxyState proxyState;
    /**
     * An unmodifiable list of the three field names in column order, returned as is by
     * getFieldNames, so callers cannot change it.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("identifier");
        fieldNames.add("spoolId");
        fieldNames.add("messageArchivedId");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * The cast fails if a ColumnInfo of another class is passed. The new ProxyState has no Realm
     * or row yet, so callers attach them through realmGet$proxyState(), as
     * createOrUpdateUsingJsonObject does.
     */
    SettingsTableRealmProxy(ColumnInfo columnInfo) {
        this.columnInfo = (SettingsTableColumnInfo) columnInfo;
        this.proxyState = new ProxyState<SettingsTable>(SettingsTable.class, this);
    }

    @SuppressWarnings("cast")
    public int realmGet$identifier() {
        // The Realm is checked before each row access. The column stores a long, so the int cast
        // keeps only the low 32 bits of values outside the int range.
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.identifierIndex);
    }

    public void realmSet$identifier(int value) {
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.identifierIndex, value);
    }

    @SuppressWarnings("cast")
    public String realmGet$spoolId() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.spoolIdIndex);
    }

    public void realmSet$spoolId(String value) {
        proxyState.getRealm$realm().checkIfValid();
        // A null value goes through setNull because spoolId is a nullable string column; setString
        // is only reached with a non-null value.
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.spoolIdIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.spoolIdIndex, value);
    }

    @SuppressWarnings("cast")
    public String realmGet$messageArchivedId() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.messageArchivedIdIndex);
    }

    public void realmSet$messageArchivedId(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.messageArchivedIdIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.messageArchivedIdIndex, value);
    }

    /**
     * When the table is missing, it is created with a non-nullable INTEGER identifier and two
     * NULLABLE STRING columns. When it exists, it is returned unchanged with no column checks,
     * because checking is left to validateTable.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_SettingsTable")) {
            Table table = transaction.getTable("class_SettingsTable");
            table.addColumn(RealmFieldType.INTEGER, "identifier", Table.NOT_NULLABLE);
            table.addColumn(RealmFieldType.STRING, "spoolId", Table.NULLABLE);
            table.addColumn(RealmFieldType.STRING, "messageArchivedId", Table.NULLABLE);
            // validateTable requires both a search index and a primary key on identifier, so both
            // are set up when the table is created.
            table.addSearchIndex(table.getColumnIndex("identifier"));
            table.setPrimaryKey("identifier");
            return table;
        }
        return transaction.getTable("class_SettingsTable");
    }

    /**
     * The checks run in this order: the table exists, it has exactly 3 columns, and then each
     * field's presence, type and nullability. The first mismatch throws, mostly as
     * RealmMigrationNeededException. On success it returns the column indices that the proxies
     * need.
     */
    public static SettingsTableColumnInfo validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_SettingsTable")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The SettingsTable class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_SettingsTable");
        // A table with any column count other than 3 fails here, even if all three expected fields
        // are present.
        if (table.getColumnCount() != 3) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 3 but was " + table.getColumnCount());
        }
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        // This only reads columns 0 to 2, which is enough because the count check above has
        // already passed.
        for (long i = 0; i < 3; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // The column info is built before the per-field checks so that the nullability checks
        // below can use its indices.
        final SettingsTableColumnInfo columnInfo = new SettingsTableColumnInfo(transaction.getPath(), table);

        if (!columnTypes.containsKey("identifier")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'identifier' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("identifier") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'identifier' in existing Realm file.");
        }
        // A nullable identifier column passes if it holds no nulls. A single null value throws
        // IllegalStateException instead of asking for a migration.
        if (table.isColumnNullable(columnInfo.identifierIndex) && table.findFirstNull(columnInfo.identifierIndex) != Table.NO_MATCH) {
            throw new IllegalStateException("Cannot migrate an object with null value in field 'identifier'. Either maintain the same type for primary key field 'identifier', or remove the object with null value before migration.");
        }
        // The table's primary key must be the identifier column itself, not merely some column.
        if (table.getPrimaryKey() != table.getColumnIndex("identifier")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Primary key not defined for field 'identifier' in existing Realm file. Add @PrimaryKey.");
        }
        if (!table.hasSearchIndex(table.getColumnIndex("identifier"))) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Index not defined for field 'identifier' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
        }
        if (!columnTypes.containsKey("spoolId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'spoolId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("spoolId") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'spoolId' in existing Realm file.");
        }
        // spoolId must be nullable; a column declared required (non-null) causes a failure here,
        // as it does for messageArchivedId below.
        if (!table.isColumnNullable(columnInfo.spoolIdIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'spoolId' is required. Either set @Required to field 'spoolId' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("messageArchivedId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'messageArchivedId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("messageArchivedId") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'messageArchivedId' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.messageArchivedIdIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'messageArchivedId' is required. Either set @Required to field 'messageArchivedId' or migrate using RealmObjectSchema.setNullable().");
        }
        return columnInfo;
    }

    public static String getTableName() {
        return "class_SettingsTable";
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * With update true, the method looks for an existing row whose identifier matches the JSON
     * value and wraps it in a new proxy. Otherwise it creates a new object. Fields are then set
     * only for keys present in the JSON. For example, {"identifier":5,"spoolId":null} with update
     * true and an existing row 5 clears spoolId and leaves messageArchivedId unchanged.
     */
    @SuppressWarnings("cast")
    public static SettingsTable createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        SettingsTable obj = null;
        if (update) {
            Table table = realm.getTable(SettingsTable.class);
            long pkColumnIndex = table.getPrimaryKey();
            long rowIndex = Table.NO_MATCH;
            // org.json's isNull is true both for a JSON null and for a missing key, so no lookup
            // happens when identifier is absent.
            if (!json.isNull("identifier")) {
                rowIndex = table.findFirstLong(pkColumnIndex, json.getLong("identifier"));
            }
            if (rowIndex != Table.NO_MATCH) {
                obj = new SettingsTableRealmProxy(realm.schema.getColumnInfo(SettingsTable.class));
                ((RealmObjectProxy) obj).realmGet$proxyState().setRealm$realm(realm);
                ((RealmObjectProxy) obj).realmGet$proxyState().setRow$realm(table.getUncheckedRow(rowIndex));
            }
        }
        // A new object is made when update is false or no row matched. A present identifier is
        // passed to createObject as the primary key value, and a missing identifier calls
        // createObject with no key.
        if (obj == null) {
            if (json.has("identifier")) {
                if (json.isNull("identifier")) {
                    obj = (SettingsTableRealmProxy) realm.createObject(SettingsTable.class, null);
                } else {
                    obj = (SettingsTableRealmProxy) realm.createObject(SettingsTable.class, json.getInt("identifier"));
                }
            } else {
                obj = (SettingsTableRealmProxy) realm.createObject(SettingsTable.class);
            }
        }
        // The identifier is written again with the value it already has, and a JSON null
        // identifier is rejected with IllegalArgumentException.
        if (json.has("identifier")) {
            if (json.isNull("identifier")) {
                throw new IllegalArgumentException("Trying to set non-nullable field identifier to null.");
            } else {
                ((SettingsTableRealmProxyInterface) obj).realmSet$identifier((int) json.getInt("identifier"));
            }
        }
        // The check uses has() and then isNull(): a key present with JSON null clears the field,
        // while a missing key leaves the stored value as it is.
        if (json.has("spoolId")) {
            if (json.isNull("spoolId")) {
                ((SettingsTableRealmProxyInterface) obj).realmSet$spoolId(null);
            } else {
                ((SettingsTableRealmProxyInterface) obj).realmSet$spoolId((String) json.getString("spoolId"));
            }
        }
        if (json.has("messageArchivedId")) {
            if (json.isNull("messageArchivedId")) {
                ((SettingsTableRealmProxyInterface) obj).realmSet$messageArchivedId(null);
            } else {
                ((SettingsTableRealmProxyInterface) obj).realmSet$messageArchivedId((String) json.getString("messageArchivedId"));
            }
        }
        return obj;
    }

    /**
     * Unlike the JSONObject path, this has no update mode. It creates an object with no key up
     * front, then walks the name/value pairs in stream order and sets each field it recognises.
     */
    @SuppressWarnings("cast")
    public static SettingsTable createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        SettingsTable obj = realm.createObject(SettingsTable.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("identifier")) {
                if (reader.peek() == JsonToken.NULL) {
                    // The null token is consumed before throwing, so the reader is positioned past
                    // the value when the exception propagates.
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field identifier to null.");
                } else {
                    ((SettingsTableRealmProxyInterface) obj).realmSet$identifier((int) reader.nextInt());
                }
            } else if (name.equals("spoolId")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((SettingsTableRealmProxyInterface) obj).realmSet$spoolId(null);
                } else {
                    ((SettingsTableRealmProxyInterface) obj).realmSet$spoolId((String) reader.nextString());
                }
            } else if (name.equals("messageArchivedId")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((SettingsTableRealmProxyInterface) obj).realmSet$messageArchivedId(null);
                } else {
                    ((SettingsTableRealmProxyInterface) obj).realmSet$messageArchivedId((String) reader.nextString());
                }
            } else {
                // Unknown names have their value skipped, so extra JSON fields do not stop
                // parsing.
                reader.skipValue();
            }
        }
        reader.endObject();
        return obj;
    }

    /**
     * The method first rejects objects that belong to a Realm on another thread. It returns the
     * object as is if it already belongs to a Realm with the same path. Otherwise, with update
     * true and a row whose identifier matches, it overwrites that row through update, and in every
     * other case it makes a new row through copy.
     */
    public static SettingsTable copyOrUpdate(Realm realm, SettingsTable object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().threadId != realm.threadId) {
            throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
        }
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return object;
        }
        SettingsTable realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(SettingsTable.class);
            long pkColumnIndex = table.getPrimaryKey();
            long rowIndex = table.findFirstLong(pkColumnIndex, ((SettingsTableRealmProxyInterface) object).realmGet$identifier());
            if (rowIndex != Table.NO_MATCH) {
                realmObject = new SettingsTableRealmProxy(realm.schema.getColumnInfo(SettingsTable.class));
                ((RealmObjectProxy) realmObject).realmGet$proxyState().setRealm$realm(realm);
                ((RealmObjectProxy) realmObject).realmGet$proxyState().setRow$realm(table.getUncheckedRow(rowIndex));
                // The cache maps the source object to the managed proxy, so later references to
                // the same source resolve to this row.
                cache.put(object, (RealmObjectProxy) realmObject);
            } else {
                // If no row has this identifier, the method falls back to copy, which creates a
                // new row even though an update was requested.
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
     * The row is created with the source identifier as its primary key. It is put in the cache
     * before its fields are set, and then all three fields are copied from the source.
     */
    public static SettingsTable copy(Realm realm, SettingsTable newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        SettingsTable realmObject = realm.createObject(SettingsTable.class, ((SettingsTableRealmProxyInterface) newObject).realmGet$identifier());
        cache.put(newObject, (RealmObjectProxy) realmObject);
        ((SettingsTableRealmProxyInterface) realmObject).realmSet$identifier(((SettingsTableRealmProxyInterface) newObject).realmGet$identifier());
        ((SettingsTableRealmProxyInterface) realmObject).realmSet$spoolId(((SettingsTableRealmProxyInterface) newObject).realmGet$spoolId());
        ((SettingsTableRealmProxyInterface) realmObject).realmSet$messageArchivedId(((SettingsTableRealmProxyInterface) newObject).realmGet$messageArchivedId());
        return realmObject;
    }

    /**
     * The method returns null when currentDepth exceeds maxDepth or the input is null. The cache
     * records the smallest depth at which each object was reached. For example, if an object is
     * first copied at depth 2 and reached again at depth 1, its fields are refreshed and minDepth
     * becomes 1; reached later at depth 3, the cached copy is returned unchanged.
     */
    public static SettingsTable createDetachedCopy(SettingsTable realmObject, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        SettingsTable unmanagedObject;
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        CacheData<RealmModel> cachedObject = cache.get(realmObject);
        if (cachedObject != null) {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                return (SettingsTable)cachedObject.object;
            } else {
                unmanagedObject = (SettingsTable)cachedObject.object;
                cachedObject.minDepth = currentDepth;
            }
        } else {
            unmanagedObject = new SettingsTable();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        }
        ((SettingsTableRealmProxyInterface) unmanagedObject).realmSet$identifier(((SettingsTableRealmProxyInterface) realmObject).realmGet$identifier());
        ((SettingsTableRealmProxyInterface) unmanagedObject).realmSet$spoolId(((SettingsTableRealmProxyInterface) realmObject).realmGet$spoolId());
        ((SettingsTableRealmProxyInterface) unmanagedObject).realmSet$messageArchivedId(((SettingsTableRealmProxyInterface) realmObject).realmGet$messageArchivedId());
        return unmanagedObject;
    }

    /**
     * Only spoolId and messageArchivedId are copied. The identifier is left alone because the row
     * was found by that same key value.
     */
    static SettingsTable update(Realm realm, SettingsTable realmObject, SettingsTable newObject, Map<RealmModel, RealmObjectProxy> cache) {
        ((SettingsTableRealmProxyInterface) realmObject).realmSet$spoolId(((SettingsTableRealmProxyInterface) newObject).realmGet$spoolId());
        ((SettingsTableRealmProxyInterface) realmObject).realmSet$messageArchivedId(((SettingsTableRealmProxyInterface) newObject).realmGet$messageArchivedId());
        return realmObject;
    }

    @Override
    public String toString() {
        // Returning early for an invalid object means the method never calls the accessors, whose
        // checkIfValid calls would otherwise run against it.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        // The output has the form SettingsTable =
        // [{identifier:7},{spoolId:null},{messageArchivedId:abc}], and null strings appear as the
        // text null.
        StringBuilder stringBuilder = new StringBuilder("SettingsTable = [");
        stringBuilder.append("{identifier:");
        stringBuilder.append(realmGet$identifier());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{spoolId:");
        stringBuilder.append(realmGet$spoolId() != null ? realmGet$spoolId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{messageArchivedId:");
        stringBuilder.append(realmGet$messageArchivedId() != null ? realmGet$messageArchivedId() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public ProxyState realmGet$proxyState() {
        return proxyState;
    }

    @Override
    public int hashCode() {
        // The hash combines the Realm path, table name and row index with the usual 17/31 scheme,
        // so two proxies of the same row hash alike, in line with equals.
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // The 64-bit row index is folded into 32 bits by XOR-ing its high half into its low half
        // before the cast.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        // Two distinct proxy instances are equal when they share the Realm path, the table name
        // and the row index; field values are never compared, and a different runtime class never
        // matches.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SettingsTableRealmProxy aSettingsTable = (SettingsTableRealmProxy)o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aSettingsTable.proxyState.getRealm$realm().getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aSettingsTable.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (proxyState.getRow$realm().getIndex() != aSettingsTable.proxyState.getRow$realm().getIndex()) return false;

        return true;
    }

}
