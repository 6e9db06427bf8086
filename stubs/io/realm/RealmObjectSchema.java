// Stand-in for Realm's io.realm.RealmObjectSchema (Realm is not served): changes one class's table
// during a migration. Fields added from a primitive type are required, the others nullable.
package io.realm;

import io.realm.internal.Table;
import io.realm.internal.UncheckedRow;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class RealmObjectSchema {

    public interface Function {
        void apply(DynamicRealmObject obj);
    }

    private final Table table;

    RealmObjectSchema(Table table) {
        this.table = table;
    }

    private long column(String fieldName) {
        long column = table.getColumnIndex(fieldName);
        if (column == Table.NO_MATCH) {
            throw new IllegalArgumentException("Field name doesn't exist on object '" + table.getName() + "': " + fieldName);
        }
        return column;
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType) {
        RealmFieldType type = ModelBinding.typeOf(fieldType);
        if (type == RealmFieldType.LIST) {
            throw new IllegalArgumentException("Use addRealmListField() instead to add fields that link to other RealmObjects: " + fieldName);
        }
        table.addColumn(type, fieldName, !fieldType.isPrimitive());
        return this;
    }

    public RealmObjectSchema addRealmListField(String fieldName, RealmObjectSchema objectSchema) {
        table.addColumnLink(RealmFieldType.LIST, fieldName, objectSchema.table);
        return this;
    }

    /**
     * Refused when the class already has a key or when two rows hold the same value. The field
     * gets a search index.
     */
    public RealmObjectSchema addPrimaryKey(String fieldName) {
        // This stub lets a field of any column type become the key, while Realm accepts only
        // string and integer primary key fields.
        long column = column(fieldName);
        if (table.hasPrimaryKey()) {
            throw new IllegalStateException("A primary key is already defined for " + table.getName());
        }
        Set<Object> seen = new HashSet<Object>();
        for (UncheckedRow row : table.getRows()) {
            if (!seen.add(row.getValue(column))) {
                throw new IllegalArgumentException("Field '" + fieldName + "' contains duplicate values: " + row.getValue(column));
            }
        }
        table.addSearchIndex(column);
        table.setPrimaryKey(fieldName);
        return this;
    }

    public boolean hasPrimaryKey() {
        return table.hasPrimaryKey();
    }

    public boolean hasField(String fieldName) {
        return table.getColumnIndex(fieldName) != Table.NO_MATCH;
    }

    public RealmObjectSchema addIndex(String fieldName) {
        long column = column(fieldName);
        if (table.hasSearchIndex(column)) {
            throw new IllegalStateException(fieldName + " already has an index.");
        }
        table.addSearchIndex(column);
        return this;
    }

    public boolean hasIndex(String fieldName) {
        return table.hasSearchIndex(column(fieldName));
    }

    public Set<String> getFieldNames() {
        Set<String> names = new LinkedHashSet<String>();
        for (long i = 0; i < table.getColumnCount(); i++) {
            names.add(table.getColumnName(i));
        }
        return names;
    }

    public boolean isNullable(String fieldName) {
        return table.isColumnNullable(column(fieldName));
    }

    public RealmObjectSchema setNullable(String fieldName, boolean nullable) {
        table.setColumnNullable(column(fieldName), nullable);
        return this;
    }

    /** Calls the function once for every row of the class. */
    public RealmObjectSchema transform(Function function) {
        for (UncheckedRow row : table.getRows()) {
            function.apply(new DynamicRealmObject(row));
        }
        return this;
    }
}
