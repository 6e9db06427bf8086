// Stand-in for Realm's io.realm.DynamicRealmObject (Realm is not served): one row seen by field
// name during a migration.
package io.realm;

import io.realm.internal.Table;
import io.realm.internal.UncheckedRow;

public class DynamicRealmObject {

    private final UncheckedRow row;

    DynamicRealmObject(UncheckedRow row) {
        this.row = row;
    }

    public void setInt(String fieldName, int value) {
        long column = row.getTable().getColumnIndex(fieldName);
        if (column == Table.NO_MATCH) {
            throw new IllegalArgumentException("Field name doesn't exist: " + fieldName);
        }
        row.setLong(column, value);
    }
}
