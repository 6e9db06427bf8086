/*
 * Maps a GenericMessagesTable model object onto one row of the "class_GenericMessagesTable" Realm
 * table. Each realmGet$/realmSet$ accessor reads or writes one column of the row held in
 * proxyState, using column positions resolved once in GenericMessagesTableColumnInfo. The static
 * helpers do the rest of the work: initTable creates the table, and validateTable checks an
 * existing file and returns the column info that the constructor needs. Other helpers build
 * managed objects from JSON objects or streams, copy or update unmanaged objects keyed on the
 * integer identifier primary key, and make depth-limited unmanaged copies. Elements of the items
 * link list are handed to GenericMessageItemTableRealmProxy at each step.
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

import it.wind.windtalk.Services.Device.Realm.Database.genericMessage.GenericMessageItemTable;
import it.wind.windtalk.Services.Device.Realm.Database.genericMessage.GenericMessagesTable;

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
 * A proxy is only usable once its proxyState has both a Realm and a row set, as copyOrUpdate and
 * createOrUpdateUsingJsonObject do right after construction. Each accessor first calls
 * checkIfValid on the owning Realm before it touches the row.
 */
public class GenericMessagesTableRealmProxy extends GenericMessagesTable
    implements RealmObjectProxy, GenericMessagesTableRealmProxyInterface {

    /**
     * Resolves each field's column position by name once, so accessors can index the row by
     * number. The same positions are also collected into a name-keyed map and passed to
     * setIndicesMap.
     */
    static final class GenericMessagesTableColumnInfo extends ColumnInfo {

        public final long identifierIndex;
        public final long classActionIndex;
        public final long ropzIndex;
        public final long itemsIndex;
        public final long genericMessageStatusIndex;
        public final long displayMessageIndex;

        GenericMessagesTableColumnInfo(String path, Table table) {
            // The initial capacity of 6 matches the six model fields looked up below.
            final Map<String, Long> indicesMap = new HashMap<String, Long>(6);
            this.identifierIndex = getValidColumnIndex(path, table, "GenericMessagesTable", "identifier");
            indicesMap.put("identifier", this.identifierIndex);

            this.classActionIndex = getValidColumnIndex(path, table, "GenericMessagesTable", "classAction");
            indicesMap.put("classAction", this.classActionIndex);

            this.ropzIndex = getValidColumnIndex(path, table, "GenericMessagesTable", "ropz");
            indicesMap.put("ropz", this.ropzIndex);

            this.itemsIndex = getValidColumnIndex(path, table, "GenericMessagesTable", "items");
            indicesMap.put("items", this.itemsIndex);

            this.genericMessageStatusIndex = getValidColumnIndex(path, table, "GenericMessagesTable", "genericMessageStatus");
            indicesMap.put("genericMessageStatus", this.genericMessageStatusIndex);

            this.displayMessageIndex = getValidColumnIndex(path, table, "GenericMessagesTable", "displayMessage");
            indicesMap.put("displayMessage", this.displayMessageIndex);

            setIndicesMap(indicesMap);
        }
    }

    /**
     * Column positions come from the schema passed to the constructor, not from this object's row,
     * so proxies built from the same schema share the same positions.
     */
    private final GenericMessagesTableColumnInfo columnInfo;
    /**
     * Holds the owning Realm and the row that every accessor reads and writes; both are set by
     * callers after construction.
     */
    private final ProxyState proxyState;
    /**
     * Built lazily by realmGet$items and reused on later calls. realmSet$items writes to the row's
     * link list directly, not through this field.
     */
    private RealmList<GenericMessageItemTable> itemsRealmList;
    /**
     * Lists the field names in the order that initTable adds the columns. The list is
     * unmodifiable, so getFieldNames can hand the one shared instance to every caller.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("identifier");
        fieldNames.add("classAction");
        fieldNames.add("ropz");
        fieldNames.add("items");
        fieldNames.add("genericMessageStatus");
        fieldNames.add("displayMessage");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * The cast throws ClassCastException if the ColumnInfo passed in belongs to another model
     * class. The Realm and row stay unset until the caller fills proxyState.
     */
    GenericMessagesTableRealmProxy(ColumnInfo columnInfo) {
        this.columnInfo = (GenericMessagesTableColumnInfo) columnInfo;
        this.proxyState = new ProxyState<GenericMessagesTable>(GenericMessagesTable.class, this);
    }

    @SuppressWarnings("cast")
    public int realmGet$identifier() {
        proxyState.getRealm$realm().checkIfValid();
        // The column stores a long; narrowing to int keeps only the low 32 bits. Values written
        // through realmSet$identifier always fit, because they start as int.
        return (int) proxyState.getRow$realm().getLong(columnInfo.identifierIndex);
    }

    public void realmSet$identifier(int value) {
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.identifierIndex, (long) value);
    }

    @SuppressWarnings("cast")
    public String realmGet$classAction() {
        proxyState.getRealm$realm().checkIfValid();
        // The column is created nullable, so this getter can return the null that
        // realmSet$classAction stores.
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.classActionIndex);
    }

    public void realmSet$classAction(String value) {
        proxyState.getRealm$realm().checkIfValid();
        // A null value goes through setNull, because setString is only given non-null strings.
        // This depends on the column being nullable, which initTable sets and validateTable
        // requires.
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.classActionIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.classActionIndex, (String) value);
        }
    }

    @SuppressWarnings("cast")
    public String realmGet$ropz() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.ropzIndex);
    }

    public void realmSet$ropz(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.ropzIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.ropzIndex, (String) value);
        }
    }

    @SuppressWarnings("cast")
    public RealmList<GenericMessageItemTable> realmGet$items() {
        proxyState.getRealm$realm().checkIfValid();
        // Later calls return the same RealmList instance, so every caller shares one list object
        // for this proxy.
        if (itemsRealmList != null) {
            return itemsRealmList;
        } else {
            // The LinkView is a view over the row's link column. The RealmList wraps it together
            // with the owning Realm, so adds and removals write to the table.
            LinkView linkView = proxyState.getRow$realm().getLinkList(columnInfo.itemsIndex);
            itemsRealmList = new RealmList<GenericMessageItemTable>(GenericMessageItemTable.class, linkView, proxyState.getRealm$realm());
            return itemsRealmList;
        }
    }

    /**
     * Replaces the whole link list. It is cleared first, so a null value leaves an empty list.
     * Only each element's row index is stored. If an element fails a check, the list keeps only
     * the elements added before it.
     */
    public void realmSet$items(RealmList<GenericMessageItemTable> value) {
        proxyState.getRealm$realm().checkIfValid();
        LinkView links = proxyState.getRow$realm().getLinkList(columnInfo.itemsIndex);
        links.clear();
        if (value == null) {
            return;
        }
        for (RealmModel linkedObject : (RealmList<? extends RealmModel>) value) {
            // An unmanaged element, or one whose row is no longer valid, has no row index to link
            // to, so it is rejected.
            if (!(RealmObject.isValid((RealmModel) linkedObject))) {
                throw new IllegalArgumentException("Each element of \'value\' must be a valid managed object.");
            }
            // This compares Realm instances by identity. An object from another instance fails
            // here even if that instance opens the same file.
            if (((RealmObjectProxy)linkedObject).realmGet$proxyState().getRealm$realm() != proxyState.getRealm$realm()) {
                throw new IllegalArgumentException("Each element of \'value\' must belong to the same Realm.");
            }
            links.add(((RealmObjectProxy)linkedObject).realmGet$proxyState().getRow$realm().getIndex());
        }
    }

    @SuppressWarnings("cast")
    public int realmGet$genericMessageStatus() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.genericMessageStatusIndex);
    }

    public void realmSet$genericMessageStatus(int value) {
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.genericMessageStatusIndex, (long) value);
    }

    @SuppressWarnings("cast")
    public String realmGet$displayMessage() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.displayMessageIndex);
    }

    public void realmSet$displayMessage(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.displayMessageIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.displayMessageIndex, (String) value);
        }
    }

    /**
     * Builds the table only when it does not exist yet; otherwise it returns the existing table
     * unchanged. Columns are added in the same order as FIELD_NAMES, which puts identifier at
     * position 0 and items at position 3.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_GenericMessagesTable")) {
            Table table = transaction.getTable("class_GenericMessagesTable");
            table.addColumn(RealmFieldType.INTEGER, "identifier", Table.NOT_NULLABLE);
            table.addColumn(RealmFieldType.STRING, "classAction", Table.NULLABLE);
            table.addColumn(RealmFieldType.STRING, "ropz", Table.NULLABLE);
            // The link column needs its target table to exist first, so the item table is created
            // before addColumnLink when it is missing.
            if (!transaction.hasTable("class_GenericMessageItemTable")) {
                GenericMessageItemTableRealmProxy.initTable(transaction);
            }
            table.addColumnLink(RealmFieldType.LIST, "items", transaction.getTable("class_GenericMessageItemTable"));
            table.addColumn(RealmFieldType.INTEGER, "genericMessageStatus", Table.NOT_NULLABLE);
            table.addColumn(RealmFieldType.STRING, "displayMessage", Table.NULLABLE);
            // A search index is added on identifier before that column is made the primary key.
            table.addSearchIndex(table.getColumnIndex("identifier"));
            table.setPrimaryKey("identifier");
            return table;
        }
        return transaction.getTable("class_GenericMessagesTable");
    }

    /**
     * Checks an existing file against this model. The first check that fails throws, and later
     * checks are not run. On success it returns the column positions that the proxy constructor
     * needs.
     */
    public static GenericMessagesTableColumnInfo validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_GenericMessagesTable")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The GenericMessagesTable class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_GenericMessagesTable");
        // Exactly six columns are required, so an extra column fails here as well as a missing
        // one.
        if (table.getColumnCount() != 6) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 6 but was " + table.getColumnCount());
        }
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        // Records each column's type by its name, so the checks below do not depend on column
        // order.
        for (long i = 0; i < 6; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // The column info is built before the per-field checks run, and its indices are used by
        // the nullability and link checks that follow.
        final GenericMessagesTableColumnInfo columnInfo = new GenericMessagesTableColumnInfo(transaction.getPath(), table);

        if (!columnTypes.containsKey("identifier")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'identifier' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("identifier") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'identifier' in existing Realm file.");
        }
        // A nullable identifier column is accepted only if no row holds null in it. A null value
        // raises IllegalStateException rather than a migration exception.
        if (table.isColumnNullable(columnInfo.identifierIndex) && table.findFirstNull(columnInfo.identifierIndex) != Table.NO_MATCH) {
            throw new IllegalStateException("Cannot migrate an object with null value in field 'identifier'. Either maintain the same type for primary key field 'identifier', or remove the object with null value before migration.");
        }
        // The table's primary key must be exactly the identifier column.
        if (table.getPrimaryKey() != table.getColumnIndex("identifier")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Primary key not defined for field 'identifier' in existing Realm file. Add @PrimaryKey.");
        }
        if (!table.hasSearchIndex(table.getColumnIndex("identifier"))) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Index not defined for field 'identifier' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
        }
        if (!columnTypes.containsKey("classAction")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'classAction' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("classAction") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'classAction' in existing Realm file.");
        }
        // classAction, ropz and displayMessage must all be nullable columns, which matches the
        // NULLABLE flag that initTable uses for them.
        if (!table.isColumnNullable(columnInfo.classActionIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'classAction' is required. Either set @Required to field 'classAction' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("ropz")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'ropz' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("ropz") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'ropz' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.ropzIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'ropz' is required. Either set @Required to field 'ropz' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("items")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'items'");
        }
        if (columnTypes.get("items") != RealmFieldType.LIST) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'GenericMessageItemTable' for field 'items'");
        }
        if (!transaction.hasTable("class_GenericMessageItemTable")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing class 'class_GenericMessageItemTable' for field 'items'");
        }
        Table table_1 = transaction.getTable("class_GenericMessageItemTable");
        // The items column must link to a table with the same schema as the item table.
        if (!table.getLinkTarget(columnInfo.itemsIndex).hasSameSchema(table_1)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid RealmList type for field 'items': '" + table.getLinkTarget(columnInfo.itemsIndex).getName() + "' expected - was '" + table_1.getName() + "'");
        }
        if (!columnTypes.containsKey("genericMessageStatus")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'genericMessageStatus' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("genericMessageStatus") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'genericMessageStatus' in existing Realm file.");
        }
        // genericMessageStatus maps to a primitive int, so its column must not accept null.
        if (table.isColumnNullable(columnInfo.genericMessageStatusIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'genericMessageStatus' does support null values in the existing Realm file. Use corresponding boxed type for field 'genericMessageStatus' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("displayMessage")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'displayMessage' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("displayMessage") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'displayMessage' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.displayMessageIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'displayMessage' is required. Either set @Required to field 'displayMessage' or migrate using RealmObjectSchema.setNullable().");
        }
        return columnInfo;
    }

    public static String getTableName() {
        return "class_GenericMessagesTable";
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * With update true, this first looks for an existing row by the JSON identifier. If one is
     * found, the row is wrapped in a new proxy; otherwise a new object is created. Only the keys
     * present in the JSON are then applied. For example, if row 5 exists and the JSON is
     * {"identifier":5,"ropz":null}, ropz becomes null and classAction keeps its stored value.
     */
    @SuppressWarnings("cast")
    public static GenericMessagesTable createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        GenericMessagesTableRealmProxy obj = null;
        if (update) {
            Table table = realm.getTable(GenericMessagesTable.class);
            long pkColumnIndex = table.getPrimaryKey();
            long rowIndex = Table.NO_MATCH;
            // In org.json, isNull is true for a key that is absent as well as one set to null. In
            // both cases rowIndex stays NO_MATCH and a new object is created below.
            if (!json.isNull("identifier")) {
                rowIndex = table.findFirstLong(pkColumnIndex, json.getLong("identifier"));
            }
            if (rowIndex != Table.NO_MATCH) {
                // This proxy gets its column info from the Realm's schema and then has its Realm
                // and row set by hand, which are the steps every accessor depends on.
                obj = new GenericMessagesTableRealmProxy(realm.schema.getColumnInfo(GenericMessagesTable.class));
                obj.realmGet$proxyState().setRealm$realm(realm);
                obj.realmGet$proxyState().setRow$realm(table.getUncheckedRow(rowIndex));
            }
        }
        if (obj == null) {
            if (json.has("identifier")) {
                if (json.isNull("identifier")) {
                    obj = (GenericMessagesTableRealmProxy) realm.createObject(GenericMessagesTable.class, null);
                } else {
                    obj = (GenericMessagesTableRealmProxy) realm.createObject(GenericMessagesTable.class, json.getInt("identifier"));
                }
            } else {
                // With no identifier key, the object is created without a primary key value.
                obj = (GenericMessagesTableRealmProxy) realm.createObject(GenericMessagesTable.class);
            }
        }
        // On a matched or newly keyed row, this writes the same identifier value that was used to
        // find or create it.
        if (json.has("identifier")) {
            if (json.isNull("identifier")) {
                throw new IllegalArgumentException("Trying to set non-nullable field identifier to null.");
            } else {
                obj.realmSet$identifier((int) json.getInt("identifier"));
            }
        }
        if (json.has("classAction")) {
            if (json.isNull("classAction")) {
                obj.realmSet$classAction(null);
            } else {
                obj.realmSet$classAction((String) json.getString("classAction"));
            }
        }
        if (json.has("ropz")) {
            if (json.isNull("ropz")) {
                obj.realmSet$ropz(null);
            } else {
                obj.realmSet$ropz((String) json.getString("ropz"));
            }
        }
        if (json.has("items")) {
            if (json.isNull("items")) {
                obj.realmSet$items(null);
            } else {
                // A JSON array replaces the list. It is cleared, and then each element is created
                // or updated through the item proxy with the same update flag, in array order. An
                // empty array leaves the list empty.
                obj.realmGet$items().clear();
                JSONArray array = json.getJSONArray("items");
                for (int i = 0; i < array.length(); i++) {
                    GenericMessageItemTable item = GenericMessageItemTableRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                    obj.realmGet$items().add(item);
                }
            }
        }
        if (json.has("genericMessageStatus")) {
            if (json.isNull("genericMessageStatus")) {
                throw new IllegalArgumentException("Trying to set non-nullable field genericMessageStatus to null.");
            } else {
                obj.realmSet$genericMessageStatus((int) json.getInt("genericMessageStatus"));
            }
        }
        if (json.has("displayMessage")) {
            if (json.isNull("displayMessage")) {
                obj.realmSet$displayMessage(null);
            } else {
                obj.realmSet$displayMessage((String) json.getString("displayMessage"));
            }
        }
        return obj;
    }

    /**
     * Unlike the JSONObject path, this path never looks for an existing row; it creates one object
     * first and then sets fields in the order the stream gives them. Keys that are missing from
     * the stream are not written.
     */
    @SuppressWarnings("cast")
    public static GenericMessagesTable createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        GenericMessagesTable obj = realm.createObject(GenericMessagesTable.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("identifier")) {
                // The null token is consumed before the exception is thrown, so the reader has
                // moved past the value.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field identifier to null.");
                } else {
                    ((GenericMessagesTableRealmProxyInterface) obj).realmSet$identifier((int) reader.nextInt());
                }
            } else if (name.equals("classAction")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((GenericMessagesTableRealmProxyInterface) obj).realmSet$classAction(null);
                } else {
                    ((GenericMessagesTableRealmProxyInterface) obj).realmSet$classAction((String) reader.nextString());
                }
            } else if (name.equals("ropz")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((GenericMessagesTableRealmProxyInterface) obj).realmSet$ropz(null);
                } else {
                    ((GenericMessagesTableRealmProxyInterface) obj).realmSet$ropz((String) reader.nextString());
                }
            } else if (name.equals("items")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((GenericMessagesTableRealmProxyInterface) obj).realmSet$items(null);
                } else {
                    // The item proxy reads one whole object for each array element, so this loop
                    // only has to open and close the array.
                    reader.beginArray();
                    while (reader.hasNext()) {
                        GenericMessageItemTable item = GenericMessageItemTableRealmProxy.createUsingJsonStream(realm, reader);
                        ((GenericMessagesTableRealmProxyInterface) obj).realmGet$items().add(item);
                    }
                    reader.endArray();
                }
            } else if (name.equals("genericMessageStatus")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field genericMessageStatus to null.");
                } else {
                    ((GenericMessagesTableRealmProxyInterface) obj).realmSet$genericMessageStatus((int) reader.nextInt());
                }
            } else if (name.equals("displayMessage")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((GenericMessagesTableRealmProxyInterface) obj).realmSet$displayMessage(null);
                } else {
                    ((GenericMessagesTableRealmProxyInterface) obj).realmSet$displayMessage((String) reader.nextString());
                }
            } else {
                // Unknown keys are skipped, together with any nested value they hold, so
                // unexpected fields do not break parsing.
                reader.skipValue();
            }
        }
        reader.endObject();
        return obj;
    }

    /**
     * Objects managed by a Realm on another thread are rejected. Objects already managed in a
     * Realm on the same file are returned as they are. Otherwise, when update is true and a row
     * with the same identifier exists, that row is updated; in every other case a new row is
     * copied. The cache maps each source object to its managed proxy, so an object reached twice
     * in a graph is copied only once.
     */
    public static GenericMessagesTable copyOrUpdate(Realm realm, GenericMessagesTable object, boolean update, Map<RealmModel,
    RealmObjectProxy> cache) {
        // Compares thread ids of the two Realm instances; an unmanaged object has no Realm and
        // skips this check.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().threadId != realm.threadId) {
            throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
        }
        // Paths are compared rather than instances, so an object from a different Realm instance
        // opened on the same file is also returned unchanged.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return object;
        }
        GenericMessagesTable realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(GenericMessagesTable.class);
            long pkColumnIndex = table.getPrimaryKey();
            long rowIndex = table.findFirstLong(pkColumnIndex, ((GenericMessagesTableRealmProxyInterface) object).realmGet$identifier());
            if (rowIndex != Table.NO_MATCH) {
                realmObject = new GenericMessagesTableRealmProxy(realm.schema.getColumnInfo(GenericMessagesTable.class));
                ((RealmObjectProxy) realmObject).realmGet$proxyState().setRealm$realm(realm);
                ((RealmObjectProxy) realmObject).realmGet$proxyState().setRow$realm(table.getUncheckedRow(rowIndex));
                // The match is cached before update runs, so a nested item that links back to this
                // object reuses this proxy.
                cache.put(object, (RealmObjectProxy) realmObject);
            } else {
                // No row holds this identifier, so the object falls back to copy. The update flag
                // is still passed on, so nested items may update their own rows.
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
     * Creates a new row keyed on the source identifier and copies every field across. The new
     * object is cached before items are copied, so a cycle back to this object resolves from the
     * cache instead of copying it again.
     */
    public static GenericMessagesTable copy(Realm realm, GenericMessagesTable newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        GenericMessagesTable realmObject = realm.createObject(GenericMessagesTable.class, ((GenericMessagesTableRealmProxyInterface) newObject).realmGet$identifier());
        cache.put(newObject, (RealmObjectProxy) realmObject);
        ((GenericMessagesTableRealmProxyInterface) realmObject).realmSet$identifier(((GenericMessagesTableRealmProxyInterface) newObject).realmGet$identifier());
        ((GenericMessagesTableRealmProxyInterface) realmObject).realmSet$classAction(((GenericMessagesTableRealmProxyInterface) newObject).realmGet$classAction());
        ((GenericMessagesTableRealmProxyInterface) realmObject).realmSet$ropz(((GenericMessagesTableRealmProxyInterface) newObject).realmGet$ropz());
        // If an unmanaged source has a null list, the new object's list is left empty.
        RealmList<GenericMessageItemTable> itemsList = ((GenericMessagesTableRealmProxyInterface) newObject).realmGet$items();
        if (itemsList != null) {
            RealmList<GenericMessageItemTable> itemsRealmList = ((GenericMessagesTableRealmProxyInterface) realmObject).realmGet$items();
            for (int i = 0; i < itemsList.size(); i++) {
                GenericMessageItemTable itemsItem = itemsList.get(i);
                // A cached element has already been copied during this call, so its managed proxy
                // is linked directly.
                GenericMessageItemTable cacheitems = (GenericMessageItemTable) cache.get(itemsItem);
                if (cacheitems != null) {
                    itemsRealmList.add(cacheitems);
                } else {
                    itemsRealmList.add(GenericMessageItemTableRealmProxy.copyOrUpdate(realm, (GenericMessageItemTable) itemsList.get(i), update, cache));
                }
            }
        }
        ((GenericMessagesTableRealmProxyInterface) realmObject).realmSet$genericMessageStatus(((GenericMessagesTableRealmProxyInterface) newObject).realmGet$genericMessageStatus());
        ((GenericMessagesTableRealmProxyInterface) realmObject).realmSet$displayMessage(((GenericMessagesTableRealmProxyInterface) newObject).realmGet$displayMessage());
        return realmObject;
    }

    /**
     * Returns null when realmObject is null or currentDepth is greater than maxDepth. For example,
     * with maxDepth 0 the top object is copied but its items are set to null. With maxDepth 1 each
     * item is also copied, at depth 1.
     */
    public static GenericMessagesTable createDetachedCopy(GenericMessagesTable realmObject, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        // Check if object is already cached and the cache entry contains a up-to-date object
        GenericMessagesTable unmanagedObject = null;
        if (currentDepth <= maxDepth && realmObject != null) {
            CacheData<RealmModel> cachedObject = cache.get(realmObject);
            if (cachedObject != null) {
                // Object was already cached
                // If the cached object has a lesser depth than the currently requested copy,
                // it needs to be updated from the cache
                if (currentDepth >= cachedObject.minDepth) {
                    return (GenericMessagesTable) cachedObject.object;
                } else {
                    // This object matched, but had a lower depth, so update object + children from cache
                    unmanagedObject = (GenericMessagesTable) cachedObject.object;
                    // Records the shallower depth so that later visits at this depth or deeper
                    // reuse the cached copy, while this visit refills its fields and children.
                    cachedObject.minDepth = currentDepth;
                }
            } else {
                // Object doesn't exist in cache yet, so create a new empty unmanaged object
                unmanagedObject = new GenericMessagesTable();
                // The copy is cached before its fields are filled, so a cycle through items
                // returns this same unmanaged instance.
                cache.put(realmObject, new CacheData<RealmModel>(currentDepth, unmanagedObject));
            }
            ((GenericMessagesTableRealmProxyInterface) unmanagedObject).realmSet$identifier(((GenericMessagesTableRealmProxyInterface) realmObject).realmGet$identifier());
            ((GenericMessagesTableRealmProxyInterface) unmanagedObject).realmSet$classAction(((GenericMessagesTableRealmProxyInterface) realmObject).realmGet$classAction());
            ((GenericMessagesTableRealmProxyInterface) unmanagedObject).realmSet$ropz(((GenericMessagesTableRealmProxyInterface) realmObject).realmGet$ropz());
            // Deep copy of items
            if (currentDepth == maxDepth) {
                ((GenericMessagesTableRealmProxyInterface) unmanagedObject).realmSet$items(null);
            } else {
                // A managed object's items list always comes from the row's link column, so the
                // size call below has a list to work on.
                RealmList<GenericMessageItemTable> manageditemsList = ((GenericMessagesTableRealmProxyInterface) realmObject).realmGet$items();
                RealmList<GenericMessageItemTable> unmanageditemsList = new RealmList<GenericMessageItemTable>();
                ((GenericMessagesTableRealmProxyInterface) unmanagedObject).realmSet$items(unmanageditemsList);
                // Children are copied one level deeper, so the depth limit applies to the whole
                // graph, not just to this list.
                int nextDepth = currentDepth + 1;
                int size = manageditemsList.size();
                for (int i = 0; i < size; i++) {
                    GenericMessageItemTable item = GenericMessageItemTableRealmProxy.createDetachedCopy(manageditemsList.get(i), nextDepth, maxDepth, cache);
                    unmanageditemsList.add(item);
                }
            }
            ((GenericMessagesTableRealmProxyInterface) unmanagedObject).realmSet$genericMessageStatus(((GenericMessagesTableRealmProxyInterface) realmObject).realmGet$genericMessageStatus());
            ((GenericMessagesTableRealmProxyInterface) unmanagedObject).realmSet$displayMessage(((GenericMessagesTableRealmProxyInterface) realmObject).realmGet$displayMessage());
        }
        return unmanagedObject;
    }

    /**
     * Overwrites every field of the managed row from newObject except identifier. That field
     * already matches, because copyOrUpdate found this row by the same value.
     */
    static GenericMessagesTable update(Realm realm, GenericMessagesTable realmObject, GenericMessagesTable newObject, Map<RealmModel, RealmObjectProxy> cache) {
        ((GenericMessagesTableRealmProxyInterface) realmObject).realmSet$classAction(((GenericMessagesTableRealmProxyInterface) newObject).realmGet$classAction());
        ((GenericMessagesTableRealmProxyInterface) realmObject).realmSet$ropz(((GenericMessagesTableRealmProxyInterface) newObject).realmGet$ropz());
        // Nested items are always passed to copyOrUpdate with update set to true here, whatever
        // flag the outer caller used.
        RealmList<GenericMessageItemTable> itemsList = ((GenericMessagesTableRealmProxyInterface) newObject).realmGet$items();
        RealmList<GenericMessageItemTable> itemsRealmList = ((GenericMessagesTableRealmProxyInterface) realmObject).realmGet$items();
        // The list is cleared whatever newObject holds, so a null source list leaves the row with
        // no items.
        itemsRealmList.clear();
        if (itemsList != null) {
            for (int i = 0; i < itemsList.size(); i++) {
                GenericMessageItemTable itemsItem = itemsList.get(i);
                GenericMessageItemTable cacheitems = (GenericMessageItemTable) cache.get(itemsItem);
                if (cacheitems != null) {
                    itemsRealmList.add(cacheitems);
                } else {
                    itemsRealmList.add(GenericMessageItemTableRealmProxy.copyOrUpdate(realm, (GenericMessageItemTable) itemsList.get(i), true, cache));
                }
            }
        }
        ((GenericMessagesTableRealmProxyInterface) realmObject).realmSet$genericMessageStatus(((GenericMessagesTableRealmProxyInterface) newObject).realmGet$genericMessageStatus());
        ((GenericMessagesTableRealmProxyInterface) realmObject).realmSet$displayMessage(((GenericMessagesTableRealmProxyInterface) newObject).realmGet$displayMessage());
        return realmObject;
    }

    /**
     * For example, it produces "GenericMessagesTable =
     * [{identifier:5},{classAction:null},…,{items:RealmList<GenericMessageItemTable>[2]},…]". The
     * items list is shown only by its size, and a proxy that is no longer valid prints as "Invalid
     * object".
     */
    @Override
    public String toString() {
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("GenericMessagesTable = [");
        stringBuilder.append("{identifier:");
        stringBuilder.append(realmGet$identifier());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{classAction:");
        stringBuilder.append(realmGet$classAction() != null ? realmGet$classAction() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{ropz:");
        stringBuilder.append(realmGet$ropz() != null ? realmGet$ropz() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{items:");
        // Only the list's size is read, so printing never walks into the linked item rows.
        stringBuilder.append("RealmList<GenericMessageItemTable>[").append(realmGet$items().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{genericMessageStatus:");
        stringBuilder.append(realmGet$genericMessageStatus());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{displayMessage:");
        stringBuilder.append(realmGet$displayMessage() != null ? realmGet$displayMessage() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public ProxyState realmGet$proxyState() {
        return proxyState;
    }

    /**
     * The hash is taken from the Realm path, table name and row index, not from field values,
     * which keeps it consistent with equals.
     */
    @Override
    public int hashCode() {
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // The long row index is folded into an int by XOR-ing its high and low 32 bits.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal when they point at the same row index of the same table in a file with
     * the same path. Field values are not compared, and proxies from different Realm instances on
     * one file can compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Only another instance of this exact proxy class can be equal, so an unmanaged
        // GenericMessagesTable never equals a proxy.
        if (o == null || getClass() != o.getClass()) return false;

        GenericMessagesTableRealmProxy aGenericMessagesTable = (GenericMessagesTableRealmProxy)o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aGenericMessagesTable.proxyState.getRealm$realm().getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aGenericMessagesTable.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (proxyState.getRow$realm().getIndex() != aGenericMessagesTable.proxyState.getRow$realm().getIndex()) return false;

        return true;
    }

}
