// Stand-in for Realm's io.realm.internal.UncheckedRow (Realm is not served): one row of a Table in
// the stand-in store, its values held as Long, Boolean, String, Date or LinkView by column index.
package io.realm.internal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class UncheckedRow implements Serializable {

    private final Table table;
    final long rowId;
    final ArrayList<Object> values = new ArrayList<Object>();
    boolean detached;
    /** The one managed Java object of this row while a Realm has it materialized. */
    public transient Object object;

    UncheckedRow(Table table, long rowId) {
        this.table = table;
        this.rowId = rowId;
    }

    public Table getTable() {
        return table;
    }

    public long getIndex() {
        return table.rows.indexOf(this);
    }

    public long getRowId() {
        return rowId;
    }

    /**
     * Attachment here is only this flag, cleared by detach(); in Realm a row also stops being
     * attached once it is deleted from its table or its Realm is closed, which this stub never
     * tracks.
     */
    public boolean isAttached() {
        return !detached;
    }

    public void detach() {
        detached = true;
    }

    public Object getValue(long columnIndex) {
        return values.get((int) columnIndex);
    }

    public void setValue(long columnIndex, Object value) {
        if (value == null && !table.isColumnNullable(columnIndex)) {
            throw new IllegalArgumentException("Field '" + table.getColumnName(columnIndex) + "' of " + table.getName() + " is not nullable.");
        }
        values.set((int) columnIndex, value);
    }

    public long getLong(long columnIndex) {
        return ((Number) values.get((int) columnIndex)).longValue();
    }

    public void setLong(long columnIndex, long value) {
        setValue(columnIndex, value);
    }

    public String getString(long columnIndex) {
        return (String) values.get((int) columnIndex);
    }

    public void setString(long columnIndex, String value) {
        setValue(columnIndex, value);
    }

    public boolean getBoolean(long columnIndex) {
        return (Boolean) values.get((int) columnIndex);
    }

    public void setBoolean(long columnIndex, boolean value) {
        setValue(columnIndex, value);
    }

    public Date getDate(long columnIndex) {
        Date date = (Date) values.get((int) columnIndex);
        return date == null ? null : new Date(date.getTime());
    }

    public void setDate(long columnIndex, Date value) {
        setValue(columnIndex, value == null ? null : new Date(value.getTime()));
    }

    public boolean isNull(long columnIndex) {
        return values.get((int) columnIndex) == null;
    }

    public void setNull(long columnIndex) {
        setValue(columnIndex, null);
    }

    public LinkView getLinkList(long columnIndex) {
        return (LinkView) values.get((int) columnIndex);
    }
}
