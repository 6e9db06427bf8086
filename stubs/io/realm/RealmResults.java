// Stand-in for Realm's io.realm.RealmResults (Realm is not served): the rows a query found, as
// they were when it ran, read as managed objects.
package io.realm;

import io.realm.internal.UncheckedRow;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E extends RealmModel> extends AbstractList<E> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<UncheckedRow> rows;

    RealmResults(Realm realm, Class<E> clazz, List<UncheckedRow> rows) {
        this.realm = realm;
        this.clazz = clazz;
        this.rows = rows;
    }

    @Override
    public E get(int location) {
        realm.checkIfValid();
        return realm.materialize(clazz, rows.get(location));
    }

    @Override
    public int size() {
        return rows.size();
    }

    public E first() {
        if (rows.isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return get(0);
    }

    /**
     * Deletes every row of these results that still exists; false when there was none.
     */
    public boolean deleteAllFromRealm() {
        realm.checkIfValid();
        if (!realm.isInTransaction()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
        boolean deleted = false;
        for (UncheckedRow row : rows) {
            if (row.isAttached()) {
                row.getTable().removeRow(row);
                deleted = true;
            }
        }
        return deleted;
    }
}
