// Stand-in for Realm's io.realm.RealmQuery (Realm is not served): conditions on one model class,
// all of them required (AND); each call adds to this query and returns it. Rows come in insertion
// order unless sorted; sorting is stable, with nulls first in ascending order.
package io.realm;

import io.realm.internal.Table;
import io.realm.internal.UncheckedRow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class RealmQuery<E extends RealmModel> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<String> fields = new ArrayList<String>();
    private final List<Object> values = new ArrayList<Object>();
    private final List<Boolean> notNull = new ArrayList<Boolean>();
    private final List<Boolean> negated = new ArrayList<Boolean>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    private RealmQuery<E> add(String field, Object value, boolean isNotNull) {
        fields.add(field);
        values.add(value);
        notNull.add(isNotNull);
        negated.add(false);
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return add(fieldName, value, false);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return add(fieldName, value == null ? null : value.longValue(), false);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return add(fieldName, value, false);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Integer value) {
        equalTo(fieldName, value);
        negated.set(negated.size() - 1, true);
        return this;
    }

    public RealmQuery<E> isNotNull(String fieldName) {
        return add(fieldName, null, true);
    }

    private long column(Table table, String fieldName) {
        long column = table.getColumnIndex(fieldName);
        if (column == Table.NO_MATCH) {
            throw new IllegalArgumentException("Field '" + fieldName + "' does not exist in " + clazz.getSimpleName() + ".");
        }
        return column;
    }

    /**
     * This stub checks field names and value types only when a find, count or max runs, while
     * Realm's RealmQuery checks them as each condition is added and throws from equalTo,
     * notEqualTo or isNotNull.
     */
    private List<UncheckedRow> rows() {
        realm.checkIfValid();
        realm.flush();
        Table table = realm.binding(clazz).table;
        long[] columns = new long[fields.size()];
        for (int i = 0; i < columns.length; i++) {
            columns[i] = column(table, fields.get(i));
            Object value = values.get(i);
            RealmFieldType type = table.getColumnType(columns[i]);
            if (value != null && ModelBinding.typeOf(value.getClass()) != type) {
                throw new IllegalArgumentException("Field '" + fields.get(i) + "' is not of the type of " + value + ".");
            }
        }
        List<UncheckedRow> result = new ArrayList<UncheckedRow>();
        for (UncheckedRow row : table.getRows()) {
            boolean match = true;
            for (int i = 0; i < columns.length && match; i++) {
                Object stored = row.getValue(columns[i]);
                if (notNull.get(i)) {
                    match = stored != null;
                } else {
                    Object value = values.get(i);
                    match = (value == null ? stored == null : value.equals(stored)) != negated.get(i);
                }
            }
            if (match) {
                result.add(row);
            }
        }
        return result;
    }

    /** The first matching row in insertion order, or null. */
    public E findFirst() {
        List<UncheckedRow> rows = rows();
        return rows.isEmpty() ? null : realm.materialize(clazz, rows.get(0));
    }

    /**
     * These results keep the rows found at this moment, unlike Realm's RealmResults, which are
     * live and follow later changes to the data.
     */
    public RealmResults<E> findAll() {
        return new RealmResults<E>(realm, clazz, rows());
    }

    public RealmResults<E> findAllSorted(String fieldName) {
        return findAllSorted(fieldName, Sort.ASCENDING);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmResults<E> findAllSorted(String fieldName, final Sort sortOrder) {
        List<UncheckedRow> rows = rows();
        final long column = column(realm.binding(clazz).table, fieldName);
        Collections.sort(rows, new Comparator<UncheckedRow>() {
            @Override
            public int compare(UncheckedRow a, UncheckedRow b) {
                Comparable x = (Comparable) a.getValue(column);
                Comparable y = (Comparable) b.getValue(column);
                int order = x == null ? (y == null ? 0 : -1) : (y == null ? 1 : x.compareTo(y));
                return sortOrder == Sort.DESCENDING ? -order : order;
            }
        });
        return new RealmResults<E>(realm, clazz, rows);
    }

    public long count() {
        return rows().size();
    }

    /**
     * The largest value of an integer field as a Long, or null when no row holds one.
     */
    public Number max(String fieldName) {
        List<UncheckedRow> rows = rows();
        long column = column(realm.binding(clazz).table, fieldName);
        if (realm.binding(clazz).table.getColumnType(column) != RealmFieldType.INTEGER) {
            throw new IllegalArgumentException("Field '" + fieldName + "' is not a number.");
        }
        Long max = null;
        for (UncheckedRow row : rows) {
            Long value = (Long) row.getValue(column);
            if (value != null && (max == null || value > max)) {
                max = value;
            }
        }
        return max;
    }

    public Date maximumDate(String fieldName) {
        List<UncheckedRow> rows = rows();
        long column = column(realm.binding(clazz).table, fieldName);
        if (realm.binding(clazz).table.getColumnType(column) != RealmFieldType.DATE) {
            throw new IllegalArgumentException("Field '" + fieldName + "' is not a date.");
        }
        Date max = null;
        for (UncheckedRow row : rows) {
            Date value = (Date) row.getValue(column);
            if (value != null && (max == null || value.after(max))) {
                max = value;
            }
        }
        return max == null ? null : new Date(max.getTime());
    }
}
