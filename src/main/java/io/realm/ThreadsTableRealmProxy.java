/*
 * Binds a persisted thread record to rows of a Realm table named "class_ThreadsTable", where each
 * of eleven columns backs one property. A column-info object resolves each column's index once,
 * and every accessor goes through a proxy state holding a Realm instance and a row, checking the
 * Realm is still valid before each read or write. Static helpers create or validate the table
 * schema, build or update managed objects from JSON objects, streamed JSON or other objects, and
 * copy managed rows out into plain unmanaged objects. Objects found by primary key get a fresh
 * proxy, and the caller must set its Realm and row before any accessor is used. Equality and
 * hashing use the Realm path, table name and row index, not the field values.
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

import it.wind.windtalk.Services.Device.Realm.Database.ThreadsTable;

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
 * Subclasses the model so managed instances can stand in wherever the model type is used,
 * redirecting each property read and write to a table row instead of Java fields. Property access
 * from the static helpers goes through the proxy interface casts, so the same code paths serve
 * managed proxies and plain unmanaged model objects.
 */
public class ThreadsTableRealmProxy extends ThreadsTable
    implements RealmObjectProxy, ThreadsTableRealmProxyInterface {

    /**
     * Holds the column index of each persisted property, looked up once by name from the given
     * table so accessors can address cells by number rather than by name on every call.
     */
    static final class ThreadsTableColumnInfo extends ColumnInfo {

        /**
         * One index per property, in the same order as FIELD_NAMES and the columns created in
         * initTable; accessors read these values and never resolve names again.
         */
        public final long identifierIndex;
        public final long creationDateIndex;
        public final long accountIdIndex;
        public final long groupIdIndex;
        public final long archivedIndex;
        public final long unReadMessagesCountIndex;
        public final long lastMessageServerIdIndex;
        public final long lastMessageDateIndex;
        public final long lastMessageStringIndex;
        public final long draftIndex;
        public final long lastSenderGroupIndex;

        ThreadsTableColumnInfo(String path, Table table) {
            // Sized for the eleven properties; the map pairs each property name with the index
            // stored in the matching field and is handed to the base class at the end.
            final Map<String, Long> indicesMap = new HashMap<String, Long>(11);
            this.identifierIndex = getValidColumnIndex(path, table, "ThreadsTable", "identifier");
            indicesMap.put("identifier", this.identifierIndex);

            this.creationDateIndex = getValidColumnIndex(path, table, "ThreadsTable", "creationDate");
            indicesMap.put("creationDate", this.creationDateIndex);

            this.accountIdIndex = getValidColumnIndex(path, table, "ThreadsTable", "accountId");
            indicesMap.put("accountId", this.accountIdIndex);

            this.groupIdIndex = getValidColumnIndex(path, table, "ThreadsTable", "groupId");
            indicesMap.put("groupId", this.groupIdIndex);

            this.archivedIndex = getValidColumnIndex(path, table, "ThreadsTable", "archived");
            indicesMap.put("archived", this.archivedIndex);

            this.unReadMessagesCountIndex = getValidColumnIndex(path, table, "ThreadsTable", "unReadMessagesCount");
            indicesMap.put("unReadMessagesCount", this.unReadMessagesCountIndex);

            this.lastMessageServerIdIndex = getValidColumnIndex(path, table, "ThreadsTable", "lastMessageServerId");
            indicesMap.put("lastMessageServerId", this.lastMessageServerIdIndex);

            this.lastMessageDateIndex = getValidColumnIndex(path, table, "ThreadsTable", "lastMessageDate");
            indicesMap.put("lastMessageDate", this.lastMessageDateIndex);

            this.lastMessageStringIndex = getValidColumnIndex(path, table, "ThreadsTable", "lastMessageString");
            indicesMap.put("lastMessageString", this.lastMessageStringIndex);

            this.draftIndex = getValidColumnIndex(path, table, "ThreadsTable", "draft");
            indicesMap.put("draft", this.draftIndex);

            this.lastSenderGroupIndex = getValidColumnIndex(path, table, "ThreadsTable", "lastSenderGroup");
            indicesMap.put("lastSenderGroup", this.lastSenderGroupIndex);

            // Registered only after all eleven lookups finish, so the base class sees a complete
            // name-to-index map.
            setIndicesMap(indicesMap);
        }
    }

    /**
     * Cast from the general ColumnInfo in the constructor; every accessor reads its column indices
     * from here.
     */
    private final ThreadsTableColumnInfo columnInfo;
    /**
     * Holds the Realm instance and row this proxy reads and writes; both stay unset until a caller
     * assigns them after construction, as the JSON and copy helpers do right after building a
     * proxy.
     */
    private final ProxyState<ThreadsTable> proxyState;
    /**
     * Property names in column order, wrapped as unmodifiable in the static block so callers of
     * getFieldNames cannot change the shared list.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("identifier");
        fieldNames.add("creationDate");
        fieldNames.add("accountId");
        fieldNames.add("groupId");
        fieldNames.add("archived");
        fieldNames.add("unReadMessagesCount");
        fieldNames.add("lastMessageServerId");
        fieldNames.add("lastMessageDate");
        fieldNames.add("lastMessageString");
        fieldNames.add("draft");
        fieldNames.add("lastSenderGroup");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Only records the column layout and creates an empty proxy state; the caller must then set
     * the Realm and the row on the proxy state, or any accessor will fail on its first use.
     */
    ThreadsTableRealmProxy(ColumnInfo columnInfo) {
        this.columnInfo = (ThreadsTableColumnInfo) columnInfo;
        this.proxyState = new ProxyState<ThreadsTable>(ThreadsTable.class, this);
    }

    /**
     * Reads the primary key cell as a long and narrows it to int; the matching setter widens an
     * int, so values written through this proxy come back unchanged.
     */
    @SuppressWarnings("cast")
    public int realmGet$identifier() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.identifierIndex);
    }

    /**
     * Checks the Realm first, so a write on a closed or invalid Realm fails before the row is
     * touched.
     */
    public void realmSet$identifier(int value) {
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.identifierIndex, (long) value);
    }

    /**
     * Nullable date: the null check runs first because the column may hold no value, and null is
     * then returned instead of reading a date.
     */
    @SuppressWarnings("cast")
    public java.util.Date realmGet$creationDate() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.creationDateIndex)) {
            return null;
        }
        return (java.util.Date) proxyState.getRow$realm().getDate(columnInfo.creationDateIndex);
    }

    /**
     * A null argument clears the cell through setNull and returns early; otherwise the date is
     * stored as is.
     */
    public void realmSet$creationDate(java.util.Date value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.creationDateIndex);
            return;
        }
        proxyState.getRow$realm().setDate(columnInfo.creationDateIndex, (java.util.Date) value);
    }

    /**
     * Same int-over-long-column pattern as identifier; the column is created and validated as not
     * nullable, so no null check is needed.
     */
    @SuppressWarnings("cast")
    public int realmGet$accountId() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.accountIdIndex);
    }

    /**
     * Stored widened to long; for example 42 becomes 42L and reads back as 42.
     */
    public void realmSet$accountId(int value) {
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.accountIdIndex, (long) value);
    }

    /**
     * Not-nullable integer column, read as long and narrowed to int like accountId.
     */
    @SuppressWarnings("cast")
    public int realmGet$groupId() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.groupIdIndex);
    }

    /**
     * Widened to long on write, mirroring the getter's narrowing.
     */
    public void realmSet$groupId(int value) {
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.groupIdIndex, (long) value);
    }

    /**
     * Not-nullable boolean column, so the value is returned directly without a null check.
     */
    public boolean realmGet$archived() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.archivedIndex);
    }

    /**
     * Writes the flag straight into the boolean column after the validity check.
     */
    public void realmSet$archived(boolean value) {
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.archivedIndex, (boolean) value);
    }

    /**
     * Not-nullable integer column; the count is stored as long and narrowed back to int here.
     */
    @SuppressWarnings("cast")
    public int realmGet$unReadMessagesCount() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.unReadMessagesCountIndex);
    }

    /**
     * Any int, including a negative one, is stored as given; no range check is made here.
     */
    public void realmSet$unReadMessagesCount(int value) {
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.unReadMessagesCountIndex, (long) value);
    }

    /**
     * String column created nullable; unlike the date getters this one has no isNull check and
     * returns whatever getString yields.
     */
    public java.lang.String realmGet$lastMessageServerId() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.lastMessageServerIdIndex);
    }

    /**
     * Null is routed to setNull because the column is nullable; any other string is stored
     * directly.
     */
    public void realmSet$lastMessageServerId(java.lang.String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.lastMessageServerIdIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.lastMessageServerIdIndex, (java.lang.String) value);
    }

    /**
     * Same null-first pattern as creationDate, for the date of the last message.
     */
    @SuppressWarnings("cast")
    public java.util.Date realmGet$lastMessageDate() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.lastMessageDateIndex)) {
            return null;
        }
        return (java.util.Date) proxyState.getRow$realm().getDate(columnInfo.lastMessageDateIndex);
    }

    /**
     * Clears the cell on null, otherwise stores the given date.
     */
    public void realmSet$lastMessageDate(java.util.Date value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.lastMessageDateIndex);
            return;
        }
        proxyState.getRow$realm().setDate(columnInfo.lastMessageDateIndex, (java.util.Date) value);
    }

    /**
     * Reads the nullable string column for the last message text.
     */
    public java.lang.String realmGet$lastMessageString() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.lastMessageStringIndex);
    }

    /**
     * Null clears the cell; otherwise the text is written as is.
     */
    public void realmSet$lastMessageString(java.lang.String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.lastMessageStringIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.lastMessageStringIndex, (java.lang.String) value);
    }

    /**
     * Reads the nullable draft string column.
     */
    public java.lang.String realmGet$draft() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.draftIndex);
    }

    /**
     * Null clears the draft cell; an empty string is stored as a value, not as null.
     */
    public void realmSet$draft(java.lang.String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.draftIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.draftIndex, (java.lang.String) value);
    }

    /**
     * Reads the nullable string column for the last sender group.
     */
    public java.lang.String realmGet$lastSenderGroup() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.lastSenderGroupIndex);
    }

    /**
     * Null clears the cell through setNull, otherwise the string is stored.
     */
    public void realmSet$lastSenderGroup(java.lang.String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.lastSenderGroupIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.lastSenderGroupIndex, (java.lang.String) value);
    }

    /**
     * Creates the table with its eleven columns only when the transaction lacks it; if it already
     * exists it is returned untouched, so an existing schema is never altered here and must be
     * checked with validateTable.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_ThreadsTable")) {
            // getTable on a missing name yields a new empty table, which the following lines fill
            // with columns.
            Table table = transaction.getTable("class_ThreadsTable");
            // Columns are added in the same order as FIELD_NAMES; the integer, boolean and primary
            // key columns are not nullable, while dates and strings are nullable.
            table.addColumn(RealmFieldType.INTEGER, "identifier", Table.NOT_NULLABLE);
            table.addColumn(RealmFieldType.DATE, "creationDate", Table.NULLABLE);
            table.addColumn(RealmFieldType.INTEGER, "accountId", Table.NOT_NULLABLE);
            table.addColumn(RealmFieldType.INTEGER, "groupId", Table.NOT_NULLABLE);
            table.addColumn(RealmFieldType.BOOLEAN, "archived", Table.NOT_NULLABLE);
            table.addColumn(RealmFieldType.INTEGER, "unReadMessagesCount", Table.NOT_NULLABLE);
            table.addColumn(RealmFieldType.STRING, "lastMessageServerId", Table.NULLABLE);
            table.addColumn(RealmFieldType.DATE, "lastMessageDate", Table.NULLABLE);
            table.addColumn(RealmFieldType.STRING, "lastMessageString", Table.NULLABLE);
            table.addColumn(RealmFieldType.STRING, "draft", Table.NULLABLE);
            table.addColumn(RealmFieldType.STRING, "lastSenderGroup", Table.NULLABLE);
            // The search index on identifier is added before it is made the primary key, and
            // validateTable later requires both to be present.
            table.addSearchIndex(table.getColumnIndex("identifier"));
            table.setPrimaryKey("identifier");
            return table;
        }
        // The existing table is returned without checking its columns.
        return transaction.getTable("class_ThreadsTable");
    }

    /**
     * Checks an existing table against the expected schema and returns the resolved column
     * indices, throwing RealmMigrationNeededException on the first mismatch found. The checks run
     * in column order and, for each column, cover presence, type and nullability; identifier also
     * needs to be the primary key and carry a search index.
     */
    public static ThreadsTableColumnInfo validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_ThreadsTable")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The ThreadsTable class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_ThreadsTable");
        final long columnCount = table.getColumnCount();
        // Exactly eleven columns are required, so one extra or one missing column fails here
        // before any name is inspected.
        if (columnCount != 11) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 11 but was " + columnCount);
        }
        // Maps each column name to its type so the later presence and type checks are hash lookups
        // by name rather than position lookups.
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        // Iterates over indices 0 to 10, which the count check above guarantees all exist.
        for (long i = 0; i < 11; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // Built before the per-field checks so the nullability tests below can use the resolved
        // indices.
        final ThreadsTableColumnInfo columnInfo = new ThreadsTableColumnInfo(transaction.getPath(), table);

        if (!columnTypes.containsKey("identifier")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'identifier' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("identifier") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'identifier' in existing Realm file.");
        }
        // A nullable identifier column is accepted only when it holds no null cell; any null row
        // stops validation with an IllegalStateException rather than a migration exception.
        if (table.isColumnNullable(columnInfo.identifierIndex)) {
            if (table.findFirstNull(columnInfo.identifierIndex) != Table.NO_MATCH) {
                throw new IllegalStateException("Cannot migrate an object with null value in field 'identifier'. Either maintain the same type for primary key field 'identifier', or remove the object with null value before migration.");
            }
        }
        // Compares the table's primary key column with the index of identifier; any other primary
        // key or none fails.
        if (table.getPrimaryKey() != table.getColumnIndex("identifier")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Primary key not defined for field 'identifier' in existing Realm file. Add @PrimaryKey.");
        }
        // The primary key column must also have a search index, matching what initTable sets up.
        if (!table.hasSearchIndex(table.getColumnIndex("identifier"))) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Index not defined for field 'identifier' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
        }
        if (!columnTypes.containsKey("creationDate")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'creationDate' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("creationDate") != RealmFieldType.DATE) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'Date' for field 'creationDate' in existing Realm file.");
        }
        // Date and string columns must be nullable; a required column of these types fails here.
        if (!table.isColumnNullable(columnInfo.creationDateIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'creationDate' is required. Either set @Required to field 'creationDate' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("accountId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'accountId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("accountId") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'accountId' in existing Realm file.");
        }
        // The int and boolean columns must not be nullable, because the primitive getters cannot
        // return null.
        if (table.isColumnNullable(columnInfo.accountIdIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'accountId' does support null values in the existing Realm file. Use corresponding boxed type for field 'accountId' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("groupId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'groupId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("groupId") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'groupId' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.groupIdIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'groupId' does support null values in the existing Realm file. Use corresponding boxed type for field 'groupId' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("archived")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'archived' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("archived") != RealmFieldType.BOOLEAN) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'boolean' for field 'archived' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.archivedIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'archived' does support null values in the existing Realm file. Use corresponding boxed type for field 'archived' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("unReadMessagesCount")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'unReadMessagesCount' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("unReadMessagesCount") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'unReadMessagesCount' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.unReadMessagesCountIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'unReadMessagesCount' does support null values in the existing Realm file. Use corresponding boxed type for field 'unReadMessagesCount' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("lastMessageServerId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'lastMessageServerId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("lastMessageServerId") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'lastMessageServerId' in existing Realm file.");
        }
        // Same nullable rule for the string columns; lastMessageServerId, lastMessageString, draft
        // and lastSenderGroup are each checked in turn below.
        if (!table.isColumnNullable(columnInfo.lastMessageServerIdIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'lastMessageServerId' is required. Either set @Required to field 'lastMessageServerId' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("lastMessageDate")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'lastMessageDate' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("lastMessageDate") != RealmFieldType.DATE) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'Date' for field 'lastMessageDate' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.lastMessageDateIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'lastMessageDate' is required. Either set @Required to field 'lastMessageDate' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("lastMessageString")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'lastMessageString' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("lastMessageString") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'lastMessageString' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.lastMessageStringIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'lastMessageString' is required. Either set @Required to field 'lastMessageString' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("draft")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'draft' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("draft") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'draft' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.draftIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'draft' is required. Either set @Required to field 'draft' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("lastSenderGroup")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'lastSenderGroup' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("lastSenderGroup") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'lastSenderGroup' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.lastSenderGroupIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'lastSenderGroup' is required. Either set @Required to field 'lastSenderGroup' or migrate using RealmObjectSchema.setNullable().");
        }
        // Reached only when every check passed, so the returned indices match the columns the
        // accessors expect.
        return columnInfo;
    }

    /**
     * Internal table name, the same string that initTable and validateTable use.
     */
    public static String getTableName() {
        return "class_ThreadsTable";
    }

    /**
     * Returns the shared unmodifiable list; callers get the eleven names in column order.
     */
    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Builds a managed object from a JSONObject, reusing the row with the same identifier when
     * update is true and a match exists, otherwise creating a new object. Only keys present in the
     * JSON are written, so on update every absent key keeps its stored value and on create it
     * keeps the new row's initial value. A JSON null for an int or boolean field throws
     * IllegalArgumentException after the object has already been found or created.
     */
    @SuppressWarnings("cast")
    public static ThreadsTable createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        ThreadsTable obj = null;
        // The lookup runs only in update mode; without it every call creates a new row.
        if (update) {
            Table table = realm.getTable(ThreadsTable.class);
            long pkColumnIndex = table.getPrimaryKey();
            long rowIndex = Table.NO_MATCH;
            // A missing or null identifier leaves rowIndex at NO_MATCH, so the code falls through
            // to object creation.
            if (!json.isNull("identifier")) {
                // Looks up the primary key column for the identifier read as a long, for example 7
                // finds the first row whose identifier is 7.
                rowIndex = table.findFirstLong(pkColumnIndex, json.getLong("identifier"));
            }
            // A match wraps the existing row in a fresh proxy and sets its Realm and row before
            // any setter below is called.
            if (rowIndex != Table.NO_MATCH) {
                obj = new ThreadsTableRealmProxy(realm.schema.getColumnInfo(ThreadsTable.class));
                ((RealmObjectProxy)obj).realmGet$proxyState().setRealm$realm(realm);
                ((RealmObjectProxy)obj).realmGet$proxyState().setRow$realm(table.getUncheckedRow(rowIndex));
            }
        }
        // Reached when update is false or no row matched; the new object gets the identifier as
        // its primary key when the JSON carries one.
        if (obj == null) {
            if (json.has("identifier")) {
                if (json.isNull("identifier")) {
                    obj = (ThreadsTableRealmProxy)realm.createObject(ThreadsTable.class, null);
                } else {
                    obj = (ThreadsTableRealmProxy)realm.createObject(ThreadsTable.class, json.getInt("identifier"));
                }
            } else {
                obj = (ThreadsTableRealmProxy)realm.createObject(ThreadsTable.class);
            }
        }
        // Writes identifier again through the setter; for a freshly created object this stores the
        // same value given at creation.
        if (json.has("identifier")) {
            if (json.isNull("identifier")) {
                throw new IllegalArgumentException("Trying to set non-nullable field identifier to null.");
            } else {
                ((ThreadsTableRealmProxyInterface) obj).realmSet$identifier((int) json.getInt("identifier"));
            }
        }
        if (json.has("creationDate")) {
            if (json.isNull("creationDate")) {
                ((ThreadsTableRealmProxyInterface) obj).realmSet$creationDate(null);
            } else {
                // A date may arrive as a string, parsed by JsonUtils.stringToDate, or as a number
                // of milliseconds, for example 0 gives the epoch.
                Object timestamp = json.get("creationDate");
                if (timestamp instanceof String) {
                    ((ThreadsTableRealmProxyInterface) obj).realmSet$creationDate(JsonUtils.stringToDate((String) timestamp));
                } else {
                    ((ThreadsTableRealmProxyInterface) obj).realmSet$creationDate(new Date(json.getLong("creationDate")));
                }
            }
        }
        // Non-nullable int field: a JSON null throws, while any other value is read with getInt.
        if (json.has("accountId")) {
            if (json.isNull("accountId")) {
                throw new IllegalArgumentException("Trying to set non-nullable field accountId to null.");
            } else {
                ((ThreadsTableRealmProxyInterface) obj).realmSet$accountId((int) json.getInt("accountId"));
            }
        }
        if (json.has("groupId")) {
            if (json.isNull("groupId")) {
                throw new IllegalArgumentException("Trying to set non-nullable field groupId to null.");
            } else {
                ((ThreadsTableRealmProxyInterface) obj).realmSet$groupId((int) json.getInt("groupId"));
            }
        }
        if (json.has("archived")) {
            if (json.isNull("archived")) {
                throw new IllegalArgumentException("Trying to set non-nullable field archived to null.");
            } else {
                ((ThreadsTableRealmProxyInterface) obj).realmSet$archived((boolean) json.getBoolean("archived"));
            }
        }
        if (json.has("unReadMessagesCount")) {
            if (json.isNull("unReadMessagesCount")) {
                throw new IllegalArgumentException("Trying to set non-nullable field unReadMessagesCount to null.");
            } else {
                ((ThreadsTableRealmProxyInterface) obj).realmSet$unReadMessagesCount((int) json.getInt("unReadMessagesCount"));
            }
        }
        // Nullable strings accept a JSON null and clear the cell.
        if (json.has("lastMessageServerId")) {
            if (json.isNull("lastMessageServerId")) {
                ((ThreadsTableRealmProxyInterface) obj).realmSet$lastMessageServerId(null);
            } else {
                ((ThreadsTableRealmProxyInterface) obj).realmSet$lastMessageServerId((java.lang.String) json.getString("lastMessageServerId"));
            }
        }
        // Same string-or-number handling as creationDate; a null clears the stored date.
        if (json.has("lastMessageDate")) {
            if (json.isNull("lastMessageDate")) {
                ((ThreadsTableRealmProxyInterface) obj).realmSet$lastMessageDate(null);
            } else {
                Object timestamp = json.get("lastMessageDate");
                if (timestamp instanceof String) {
                    ((ThreadsTableRealmProxyInterface) obj).realmSet$lastMessageDate(JsonUtils.stringToDate((String) timestamp));
                } else {
                    ((ThreadsTableRealmProxyInterface) obj).realmSet$lastMessageDate(new Date(json.getLong("lastMessageDate")));
                }
            }
        }
        if (json.has("lastMessageString")) {
            if (json.isNull("lastMessageString")) {
                ((ThreadsTableRealmProxyInterface) obj).realmSet$lastMessageString(null);
            } else {
                ((ThreadsTableRealmProxyInterface) obj).realmSet$lastMessageString((java.lang.String) json.getString("lastMessageString"));
            }
        }
        if (json.has("draft")) {
            if (json.isNull("draft")) {
                ((ThreadsTableRealmProxyInterface) obj).realmSet$draft(null);
            } else {
                ((ThreadsTableRealmProxyInterface) obj).realmSet$draft((java.lang.String) json.getString("draft"));
            }
        }
        if (json.has("lastSenderGroup")) {
            if (json.isNull("lastSenderGroup")) {
                ((ThreadsTableRealmProxyInterface) obj).realmSet$lastSenderGroup(null);
            } else {
                ((ThreadsTableRealmProxyInterface) obj).realmSet$lastSenderGroup((java.lang.String) json.getString("lastSenderGroup"));
            }
        }
        // Returns the proxy, either the reused row or the newly created one.
        return obj;
    }

    /**
     * Builds a new managed object from a JSON object read token by token; there is no update mode
     * and no lookup by identifier. Fields are set as their names appear in the stream, and unknown
     * names are skipped, so a property missing from the stream keeps its initial value.
     */
    @SuppressWarnings("cast")
    public static ThreadsTable createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        // Created before any token is read and without a primary key value; identifier is set
        // later only if the stream contains it.
        ThreadsTable obj = realm.createObject(ThreadsTable.class);
        // Must be matched by endObject below; the reader has to be positioned at the start of an
        // object.
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("identifier")) {
                // The null token is consumed before throwing so the reader is not left pointing at
                // it.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field identifier to null.");
                } else {
                    ((ThreadsTableRealmProxyInterface) obj).realmSet$identifier((int) reader.nextInt());
                }
            } else if (name.equals("creationDate")) {
                // A date can be null, a number of milliseconds or a string; peek chooses the
                // branch without consuming the token.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((ThreadsTableRealmProxyInterface) obj).realmSet$creationDate(null);
                } else if (reader.peek() == JsonToken.NUMBER) {
                    // Reads the numeric timestamp; only values of 0 or more are stored, so for
                    // example -5 is consumed but leaves creationDate unchanged.
                    long timestamp = reader.nextLong();
                    if (timestamp > -1) {
                        ((ThreadsTableRealmProxyInterface) obj).realmSet$creationDate(new Date(timestamp));
                    }
                } else {
                    ((ThreadsTableRealmProxyInterface) obj).realmSet$creationDate(JsonUtils.stringToDate(reader.nextString()));
                }
            } else if (name.equals("accountId")) {
                // Non-nullable int field: a null token is consumed and then rejected.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field accountId to null.");
                } else {
                    ((ThreadsTableRealmProxyInterface) obj).realmSet$accountId((int) reader.nextInt());
                }
            } else if (name.equals("groupId")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field groupId to null.");
                } else {
                    ((ThreadsTableRealmProxyInterface) obj).realmSet$groupId((int) reader.nextInt());
                }
            } else if (name.equals("archived")) {
                // Boolean field: null is rejected; otherwise nextBoolean reads the token.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field archived to null.");
                } else {
                    ((ThreadsTableRealmProxyInterface) obj).realmSet$archived((boolean) reader.nextBoolean());
                }
            } else if (name.equals("unReadMessagesCount")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field unReadMessagesCount to null.");
                } else {
                    ((ThreadsTableRealmProxyInterface) obj).realmSet$unReadMessagesCount((int) reader.nextInt());
                }
            } else if (name.equals("lastMessageServerId")) {
                // Nullable string: a null token is consumed and the cell cleared.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((ThreadsTableRealmProxyInterface) obj).realmSet$lastMessageServerId(null);
                } else {
                    ((ThreadsTableRealmProxyInterface) obj).realmSet$lastMessageServerId((java.lang.String) reader.nextString());
                }
            } else if (name.equals("lastMessageDate")) {
                // Same three-way date handling as creationDate, including skipping negative
                // numbers.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((ThreadsTableRealmProxyInterface) obj).realmSet$lastMessageDate(null);
                } else if (reader.peek() == JsonToken.NUMBER) {
                    long timestamp = reader.nextLong();
                    if (timestamp > -1) {
                        ((ThreadsTableRealmProxyInterface) obj).realmSet$lastMessageDate(new Date(timestamp));
                    }
                } else {
                    ((ThreadsTableRealmProxyInterface) obj).realmSet$lastMessageDate(JsonUtils.stringToDate(reader.nextString()));
                }
            } else if (name.equals("lastMessageString")) {
                // Nullable string handled like lastMessageServerId.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((ThreadsTableRealmProxyInterface) obj).realmSet$lastMessageString(null);
                } else {
                    ((ThreadsTableRealmProxyInterface) obj).realmSet$lastMessageString((java.lang.String) reader.nextString());
                }
            } else if (name.equals("draft")) {
                // Nullable draft string; a null token clears it.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((ThreadsTableRealmProxyInterface) obj).realmSet$draft(null);
                } else {
                    ((ThreadsTableRealmProxyInterface) obj).realmSet$draft((java.lang.String) reader.nextString());
                }
            } else if (name.equals("lastSenderGroup")) {
                // Last nullable string field; a null clears it.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((ThreadsTableRealmProxyInterface) obj).realmSet$lastSenderGroup(null);
                } else {
                    ((ThreadsTableRealmProxyInterface) obj).realmSet$lastSenderGroup((java.lang.String) reader.nextString());
                }
            } else {
                // Unknown names have their value skipped, nested objects and arrays included, so
                // the loop stays aligned with the next name.
                reader.skipValue();
            }
        }
        // Closes the object begun above; the object is returned once the closing brace is
        // consumed.
        reader.endObject();
        return obj;
    }

    /**
     * Brings an object into this Realm: rejects objects owned by a Realm on another thread,
     * returns objects already in a Realm with the same path unchanged, and otherwise either
     * updates the row with the same identifier or copies the object into a new row. The cache maps
     * each source object to the managed result.
     */
    public static ThreadsTable copyOrUpdate(Realm realm, ThreadsTable object, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        // An object managed on another thread fails here before any read, since its fields cannot
        // be read on this thread.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().threadId != realm.threadId) {
            throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
        }
        // A managed object whose Realm has the same path as this one is already stored and is
        // returned as is, with no copy or update.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return object;
        }
        ThreadsTable realmObject = null;
        // Starts as the caller's update flag and is cleared when no row has the object's
        // identifier.
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(ThreadsTable.class);
            long pkColumnIndex = table.getPrimaryKey();
            // Reads identifier from the source object and searches the primary key column for it.
            long rowIndex = table.findFirstLong(pkColumnIndex, ((ThreadsTableRealmProxyInterface) object).realmGet$identifier());
            if (rowIndex != Table.NO_MATCH) {
                realmObject = new ThreadsTableRealmProxy(realm.schema.getColumnInfo(ThreadsTable.class));
                ((RealmObjectProxy)realmObject).realmGet$proxyState().setRealm$realm(realm);
                ((RealmObjectProxy)realmObject).realmGet$proxyState().setRow$realm(table.getUncheckedRow(rowIndex));
                // Cached before update runs so the source object maps to the reused proxy.
                cache.put(object, (RealmObjectProxy) realmObject);
            } else {
                // With no matching row the object is copied instead of updated.
                canUpdate = false;
            }
        }

        // Chooses update for a found row or copy for a new one.
        if (canUpdate) {
            return update(realm, realmObject, object, cache);
        } else {
            return copy(realm, object, update, cache);
        }
    }

    /**
     * Creates a new row keyed by the source identifier and copies all eleven properties from the
     * source object.
     */
    public static ThreadsTable copy(Realm realm, ThreadsTable newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        // The primary key is passed at creation, so the new row holds the identifier from the
        // start.
        ThreadsTable realmObject = realm.createObject(ThreadsTable.class, ((ThreadsTableRealmProxyInterface) newObject).realmGet$identifier());
        // The source is cached before the fields are copied, so a lookup made during the copy
        // already finds this result.
        cache.put(newObject, (RealmObjectProxy) realmObject);
        ((ThreadsTableRealmProxyInterface) realmObject).realmSet$identifier(((ThreadsTableRealmProxyInterface) newObject).realmGet$identifier());
        ((ThreadsTableRealmProxyInterface) realmObject).realmSet$creationDate(((ThreadsTableRealmProxyInterface) newObject).realmGet$creationDate());
        ((ThreadsTableRealmProxyInterface) realmObject).realmSet$accountId(((ThreadsTableRealmProxyInterface) newObject).realmGet$accountId());
        ((ThreadsTableRealmProxyInterface) realmObject).realmSet$groupId(((ThreadsTableRealmProxyInterface) newObject).realmGet$groupId());
        ((ThreadsTableRealmProxyInterface) realmObject).realmSet$archived(((ThreadsTableRealmProxyInterface) newObject).realmGet$archived());
        ((ThreadsTableRealmProxyInterface) realmObject).realmSet$unReadMessagesCount(((ThreadsTableRealmProxyInterface) newObject).realmGet$unReadMessagesCount());
        ((ThreadsTableRealmProxyInterface) realmObject).realmSet$lastMessageServerId(((ThreadsTableRealmProxyInterface) newObject).realmGet$lastMessageServerId());
        ((ThreadsTableRealmProxyInterface) realmObject).realmSet$lastMessageDate(((ThreadsTableRealmProxyInterface) newObject).realmGet$lastMessageDate());
        ((ThreadsTableRealmProxyInterface) realmObject).realmSet$lastMessageString(((ThreadsTableRealmProxyInterface) newObject).realmGet$lastMessageString());
        ((ThreadsTableRealmProxyInterface) realmObject).realmSet$draft(((ThreadsTableRealmProxyInterface) newObject).realmGet$draft());
        ((ThreadsTableRealmProxyInterface) realmObject).realmSet$lastSenderGroup(((ThreadsTableRealmProxyInterface) newObject).realmGet$lastSenderGroup());
        // Returns the managed proxy created above.
        return realmObject;
    }

    /**
     * Copies a managed object into a plain unmanaged model instance, bounded by a depth limit and
     * sharing a cache so an object reached twice yields one copy. For example, with maxDepth 0 and
     * currentDepth 0 the object is copied, while currentDepth 1 returns null.
     */
    public static ThreadsTable createDetachedCopy(ThreadsTable realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        ThreadsTable unmanagedObject;
        // Past the depth limit or for a null input no copy is made and null is returned.
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        } else {
            // The cache is keyed by the managed source object.
            RealmObjectProxy.CacheData<RealmModel> cachedObject = cache.get(realmObject);
            if (cachedObject != null) {
                // Reuse cached object or recreate it because it was encountered at a lower depth.
                if (currentDepth >= cachedObject.minDepth) {
                    // Seen before at the same or a shallower depth, so the cached copy is reused
                    // without copying fields again.
                    unmanagedObject = (ThreadsTable) cachedObject.object;
                    return unmanagedObject;
                } else {
                    // Seen before only at a deeper level: the same copy is refilled below and its
                    // recorded depth lowered, for example from 3 to 1.
                    unmanagedObject = (ThreadsTable) cachedObject.object;
                    cachedObject.minDepth = currentDepth;
                }
            } else {
                // First visit: a new plain instance is created and cached with the current depth
                // before its fields are filled.
                unmanagedObject = new ThreadsTable();
                cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
            }
            ((ThreadsTableRealmProxyInterface) unmanagedObject).realmSet$identifier(((ThreadsTableRealmProxyInterface) realmObject).realmGet$identifier());
            ((ThreadsTableRealmProxyInterface) unmanagedObject).realmSet$creationDate(((ThreadsTableRealmProxyInterface) realmObject).realmGet$creationDate());
            ((ThreadsTableRealmProxyInterface) unmanagedObject).realmSet$accountId(((ThreadsTableRealmProxyInterface) realmObject).realmGet$accountId());
            ((ThreadsTableRealmProxyInterface) unmanagedObject).realmSet$groupId(((ThreadsTableRealmProxyInterface) realmObject).realmGet$groupId());
            ((ThreadsTableRealmProxyInterface) unmanagedObject).realmSet$archived(((ThreadsTableRealmProxyInterface) realmObject).realmGet$archived());
            ((ThreadsTableRealmProxyInterface) unmanagedObject).realmSet$unReadMessagesCount(((ThreadsTableRealmProxyInterface) realmObject).realmGet$unReadMessagesCount());
            ((ThreadsTableRealmProxyInterface) unmanagedObject).realmSet$lastMessageServerId(((ThreadsTableRealmProxyInterface) realmObject).realmGet$lastMessageServerId());
            ((ThreadsTableRealmProxyInterface) unmanagedObject).realmSet$lastMessageDate(((ThreadsTableRealmProxyInterface) realmObject).realmGet$lastMessageDate());
            ((ThreadsTableRealmProxyInterface) unmanagedObject).realmSet$lastMessageString(((ThreadsTableRealmProxyInterface) realmObject).realmGet$lastMessageString());
            ((ThreadsTableRealmProxyInterface) unmanagedObject).realmSet$draft(((ThreadsTableRealmProxyInterface) realmObject).realmGet$draft());
            ((ThreadsTableRealmProxyInterface) unmanagedObject).realmSet$lastSenderGroup(((ThreadsTableRealmProxyInterface) realmObject).realmGet$lastSenderGroup());
            // Returns the copy with all eleven properties read from the managed row.
            return unmanagedObject;
        }
    }

    /**
     * Overwrites every property except identifier on an existing managed object with the source
     * values; identifier is skipped because the row was found by that same value.
     */
    static ThreadsTable update(Realm realm, ThreadsTable realmObject, ThreadsTable newObject, Map<RealmModel, RealmObjectProxy> cache) {
        ((ThreadsTableRealmProxyInterface) realmObject).realmSet$creationDate(((ThreadsTableRealmProxyInterface) newObject).realmGet$creationDate());
        ((ThreadsTableRealmProxyInterface) realmObject).realmSet$accountId(((ThreadsTableRealmProxyInterface) newObject).realmGet$accountId());
        ((ThreadsTableRealmProxyInterface) realmObject).realmSet$groupId(((ThreadsTableRealmProxyInterface) newObject).realmGet$groupId());
        ((ThreadsTableRealmProxyInterface) realmObject).realmSet$archived(((ThreadsTableRealmProxyInterface) newObject).realmGet$archived());
        ((ThreadsTableRealmProxyInterface) realmObject).realmSet$unReadMessagesCount(((ThreadsTableRealmProxyInterface) newObject).realmGet$unReadMessagesCount());
        ((ThreadsTableRealmProxyInterface) realmObject).realmSet$lastMessageServerId(((ThreadsTableRealmProxyInterface) newObject).realmGet$lastMessageServerId());
        ((ThreadsTableRealmProxyInterface) realmObject).realmSet$lastMessageDate(((ThreadsTableRealmProxyInterface) newObject).realmGet$lastMessageDate());
        ((ThreadsTableRealmProxyInterface) realmObject).realmSet$lastMessageString(((ThreadsTableRealmProxyInterface) newObject).realmGet$lastMessageString());
        ((ThreadsTableRealmProxyInterface) realmObject).realmSet$draft(((ThreadsTableRealmProxyInterface) newObject).realmGet$draft());
        ((ThreadsTableRealmProxyInterface) realmObject).realmSet$lastSenderGroup(((ThreadsTableRealmProxyInterface) newObject).realmGet$lastSenderGroup());
        // Returns the same managed object it was given, now updated.
        return realmObject;
    }

    /**
     * Renders every property as a braced name and value pair, for example ThreadsTable =
     * [{identifier:7},{creationDate:null},...] with all eleven fields in column order.
     */
    @Override
    public String toString() {
        // Checked first, since the accessors below would throw on an invalid object; the fixed
        // text is returned instead.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("ThreadsTable = [");
        stringBuilder.append("{identifier:");
        stringBuilder.append(realmGet$identifier());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{creationDate:");
        // Null values of nullable fields print as the word null; the int and boolean fields are
        // appended directly.
        stringBuilder.append(realmGet$creationDate() != null ? realmGet$creationDate() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{accountId:");
        stringBuilder.append(realmGet$accountId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{groupId:");
        stringBuilder.append(realmGet$groupId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{archived:");
        stringBuilder.append(realmGet$archived());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{unReadMessagesCount:");
        stringBuilder.append(realmGet$unReadMessagesCount());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{lastMessageServerId:");
        stringBuilder.append(realmGet$lastMessageServerId() != null ? realmGet$lastMessageServerId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{lastMessageDate:");
        stringBuilder.append(realmGet$lastMessageDate() != null ? realmGet$lastMessageDate() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{lastMessageString:");
        stringBuilder.append(realmGet$lastMessageString() != null ? realmGet$lastMessageString() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{draft:");
        stringBuilder.append(realmGet$draft() != null ? realmGet$draft() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{lastSenderGroup:");
        stringBuilder.append(realmGet$lastSenderGroup() != null ? realmGet$lastSenderGroup() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Exposes the proxy state, which the static helpers use to set the Realm and row on a new
     * proxy.
     */
    @Override
    public ProxyState realmGet$proxyState() {
        return proxyState;
    }

    /**
     * Hashes the Realm path, table name and row index, so two proxies for the same row give the
     * same hash, matching equals below.
     */
    @Override
    public int hashCode() {
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        // Standard 31-multiplier combination starting at 17, with null names contributing 0.
        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit row index into an int by XOR of its two halves; for example row 5
        // contributes 5.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal when they point at the same row: same Realm path, same table name and
     * same row index; field values are not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same class, so a proxy never equals a plain unmanaged model instance.
        if (o == null || getClass() != o.getClass()) return false;

        ThreadsTableRealmProxy aThreadsTable = (ThreadsTableRealmProxy)o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aThreadsTable.proxyState.getRealm$realm().getPath();
        // Null-tolerant path comparison: two null paths match, a null and a non-null path do not.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aThreadsTable.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Same path and table but a different row index means a different record.
        if (proxyState.getRow$realm().getIndex() != aThreadsTable.proxyState.getRow$realm().getIndex()) return false;

        return true;
    }

}
