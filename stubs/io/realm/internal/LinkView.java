// Stand-in for Realm's io.realm.internal.LinkView (Realm is not served): the ordered rows of one
// list field. It holds the target rows themselves, so deleting other rows never shifts a link.
package io.realm.internal;

import java.io.Serializable;
import java.util.ArrayList;

public class LinkView implements Serializable {

    private final Table target;
    private final ArrayList<UncheckedRow> rows = new ArrayList<UncheckedRow>();

    LinkView(Table target) {
        this.target = target;
    }

    public void add(long targetRowIndex) {
        rows.add(target.getUncheckedRow(targetRowIndex));
    }

    public void add(UncheckedRow row) {
        rows.add(row);
    }

    public void set(int location, UncheckedRow row) {
        rows.set(location, row);
    }

    public UncheckedRow remove(int location) {
        return rows.remove(location);
    }

    void remove(UncheckedRow row) {
        while (rows.remove(row)) {
            // a row may be linked more than once
        }
    }

    public UncheckedRow getUncheckedRow(int location) {
        return rows.get(location);
    }

    public long size() {
        return rows.size();
    }

    public void clear() {
        rows.clear();
    }
}
