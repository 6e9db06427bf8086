// Stand-in for Realm's io.realm.internal.Table (Realm is not served): one class's rows and columns
// inside the stand-in store (ImplicitTransaction). Columns keep name, type, nullability, search
// index and link target; rows are UncheckedRow objects kept in insertion order.
package io.realm.internal;

import io.realm.RealmFieldType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Table implements Serializable {

    public static final long NO_MATCH = -1;
    public static final long NO_PRIMARY_KEY = -2;
    public static final boolean NULLABLE = true;
    public static final boolean NOT_NULLABLE = false;

    static class Column implements Serializable {
        String name;
        RealmFieldType type;
        boolean nullable;
        boolean indexed;
        Table linkTarget;
    }

    private final String name;
    final List<Column> columns = new ArrayList<Column>();
    final ArrayList<UncheckedRow> rows = new ArrayList<UncheckedRow>();
    private String primaryKey;
    final ImplicitTransaction store;

    Table(ImplicitTransaction store, String name) {
        this.store = store;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public long addColumn(RealmFieldType type, String name, boolean nullable) {
        if (getColumnIndex(name) != NO_MATCH) {
            throw new IllegalArgumentException("Field already exists in '" + this.name + "': " + name);
        }
        Column column = new Column();
        column.name = name;
        column.type = type;
        column.nullable = nullable;
        columns.add(column);
        for (UncheckedRow row : rows) {
            row.values.add(defaultValue(column));
        }
        return columns.size() - 1;
    }

    public long addColumnLink(RealmFieldType type, String name, Table target) {
        long index = addColumn(type, name, NOT_NULLABLE);
        columns.get((int) index).linkTarget = target;
        for (UncheckedRow row : rows) {
            row.values.set((int) index, new LinkView(target));
        }
        return index;
    }

    Object defaultValue(Column column) {
        if (column.type == RealmFieldType.LIST) {
            return new LinkView(column.linkTarget);
        }
        if (column.nullable) {
            return null;
        }
        switch (column.type) {
            case INTEGER: return 0L;
            case BOOLEAN: return Boolean.FALSE;
            case STRING: return "";
            case DATE: return new Date(0);
            default: return null;
        }
    }

    /**
     * This stub flags a column of any type, while Realm indexes only string, integer, boolean and
     * date columns and refuses the others.
     */
    public void addSearchIndex(long columnIndex) {
        columns.get((int) columnIndex).indexed = true;
    }

    public boolean hasSearchIndex(long columnIndex) {
        return columns.get((int) columnIndex).indexed;
    }

    public long getColumnIndex(String name) {
        // In this stub a null name matches no column and gives NO_MATCH, while Realm's
        // getColumnIndex throws IllegalArgumentException for a null name.
        for (int i = 0; i < columns.size(); i++) {
            if (columns.get(i).name.equals(name)) {
                return i;
            }
        }
        return NO_MATCH;
    }

    /**
     * A null name removes the key. Existing rows are not checked here; RealmObjectSchema does that.
     */
    public void setPrimaryKey(String name) {
        if (name != null && getColumnIndex(name) == NO_MATCH) {
            throw new IllegalArgumentException("Field not found in '" + this.name + "': " + name);
        }
        primaryKey = name;
    }

    public long getPrimaryKey() {
        return primaryKey == null ? NO_PRIMARY_KEY : getColumnIndex(primaryKey);
    }

    public boolean hasPrimaryKey() {
        return primaryKey != null;
    }

    public long getColumnCount() {
        return columns.size();
    }

    public String getColumnName(long columnIndex) {
        return columns.get((int) columnIndex).name;
    }

    public RealmFieldType getColumnType(long columnIndex) {
        return columns.get((int) columnIndex).type;
    }

    public boolean isColumnNullable(long columnIndex) {
        return columns.get((int) columnIndex).nullable;
    }

    /**
     * Making a column required turns its nulls into the type's default value.
     */
    public void setColumnNullable(long columnIndex, boolean nullable) {
        Column column = columns.get((int) columnIndex);
        column.nullable = nullable;
        if (!nullable) {
            for (UncheckedRow row : rows) {
                if (row.values.get((int) columnIndex) == null) {
                    row.values.set((int) columnIndex, defaultValue(column));
                }
            }
        }
    }

    public Table getLinkTarget(long columnIndex) {
        return columns.get((int) columnIndex).linkTarget;
    }

    /**
     * Same column names and types in the same order, and list columns pointing at equally named
     * tables.
     */
    public boolean hasSameSchema(Table other) {
        if (other == null || other.columns.size() != columns.size()) {
            return false;
        }
        for (int i = 0; i < columns.size(); i++) {
            Column a = columns.get(i);
            Column b = other.columns.get(i);
            if (!a.name.equals(b.name) || a.type != b.type) {
                return false;
            }
            if (a.linkTarget != null && (b.linkTarget == null || !a.linkTarget.name.equals(b.linkTarget.name))) {
                return false;
            }
        }
        return true;
    }

    public long findFirstNull(long columnIndex) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).values.get((int) columnIndex) == null) {
                return i;
            }
        }
        return NO_MATCH;
    }

    public long findFirstLong(long columnIndex, long value) {
        for (int i = 0; i < rows.size(); i++) {
            Object v = rows.get(i).values.get((int) columnIndex);
            if (v instanceof Long && (Long) v == value) {
                return i;
            }
        }
        return NO_MATCH;
    }

    public long findFirstString(long columnIndex, String value) {
        for (int i = 0; i < rows.size(); i++) {
            if (value.equals(rows.get(i).values.get((int) columnIndex))) {
                return i;
            }
        }
        return NO_MATCH;
    }

    public UncheckedRow getUncheckedRow(long rowIndex) {
        return rows.get((int) rowIndex);
    }

    public List<UncheckedRow> getRows() {
        return new ArrayList<UncheckedRow>(rows);
    }

    /**
     * This stub makes no primary key check, while Realm's addEmptyRow throws when the key column
     * already holds the value a new row gets by default.
     */
    public UncheckedRow addEmptyRow() {
        UncheckedRow row = new UncheckedRow(this, store.nextRowId++);
        for (Column column : columns) {
            row.values.add(defaultValue(column));
        }
        rows.add(row);
        return row;
    }

    /**
     * Removes the row from this table and from every list that links to it.
     */
    public void removeRow(UncheckedRow row) {
        // The rows that remain keep their order here, while Realm deletes by moving the last row
        // into the freed slot, which changes the order of unsorted results.
        if (!rows.remove(row)) {
            return;
        }
        row.detached = true;
        for (Table table : store.tables.values()) {
            for (int c = 0; c < table.columns.size(); c++) {
                if (table.columns.get(c).linkTarget == this) {
                    for (UncheckedRow r : table.rows) {
                        ((LinkView) r.values.get(c)).remove(row);
                    }
                }
            }
        }
    }

    public void clear() {
        for (UncheckedRow row : getRows()) {
            removeRow(row);
        }
    }
}
