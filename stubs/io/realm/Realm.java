// Stand-in for Realm's io.realm.Realm (Realm is not served): an object store kept in memory and
// saved whole to its file in each commit (see BaseRealm). One instance per file, shared by the
// threads that use it (RealmManager serializes them).
//
// A managed object is a plain instance of the model class, one per stored row. Queries, counts,
// object creation and commit first copy the fields of the managed objects back to their rows, so
// that changes made inside a write transaction are saved as they would be through a live object;
// changes made outside a transaction are not saved. Tables are created from the model classes
// (through the generated XRealmProxy.initTable where one exists) the first time a class is used,
// and a stored table is checked against the model then (XRealmProxy.validateTable where one
// exists). A file with an older schema version is upgraded in getInstance by the configured
// RealmMigration, run on a DynamicRealm over the same store.
package io.realm;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.LinkView;
import io.realm.internal.Table;
import io.realm.internal.UncheckedRow;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm extends BaseRealm {

    private static final Map<String, Realm> instances = new HashMap<String, Realm>();

    final RealmSchema schema = new RealmSchema(this);
    private final Map<Class<?>, ModelBinding> bindings = new HashMap<Class<?>, ModelBinding>();
    private List<RealmObject> managed = new ArrayList<RealmObject>();

    private Realm(RealmConfiguration configuration, ImplicitTransaction store) {
        super(configuration, store);
    }

    /**
     * Opens the file of the configuration, or returns the instance already open on it.
     */
    public static synchronized Realm getInstance(RealmConfiguration configuration) {
        Realm realm = instances.get(configuration.getPath());
        if (realm != null) {
            return realm;
        }
        File file = configuration.getFile();
        ImplicitTransaction store;
        if (file.exists()) {
            store = ImplicitTransaction.fromBytes(ImplicitTransaction.read(file), configuration.getPath());
            long version = store.getVersion();
            if (version > configuration.getSchemaVersion()) {
                throw new IllegalArgumentException("Provided schema version " + configuration.getSchemaVersion() + " is less than last set version " + version + ".");
            }
            if (version < configuration.getSchemaVersion()) {
                if (configuration.getMigration() == null) {
                    throw new RealmMigrationNeededException(configuration.getPath(), "Realm on disk need to migrate from v" + version + " to v" + configuration.getSchemaVersion());
                }
                configuration.getMigration().migrate(new DynamicRealm(configuration, store), version, configuration.getSchemaVersion());
                store.setVersion(configuration.getSchemaVersion());
                ImplicitTransaction.write(file, store.toBytes());
            }
        } else {
            store = new ImplicitTransaction(configuration.getPath(), configuration.getSchemaVersion());
        }
        realm = new Realm(configuration, store);
        instances.put(configuration.getPath(), realm);
        return realm;
    }

    @Override
    public void close() {
        synchronized (Realm.class) {
            super.close();
            instances.remove(getPath());
        }
    }

    private static Class<?> proxyClass(Class<?> clazz) {
        try {
            return Class.forName("io.realm." + clazz.getSimpleName() + "RealmProxy", true, Realm.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private static Object invokeProxy(Class<?> proxy, String method, ImplicitTransaction transaction) throws NoSuchMethodException {
        Method m = proxy.getMethod(method, ImplicitTransaction.class);
        try {
            return m.invoke(null, transaction);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new IllegalStateException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns the model's table, creating it when absent.
     */
    static Table initTable(ImplicitTransaction transaction, Class<?> clazz) {
        Class<?> proxy = proxyClass(clazz);
        if (proxy != null) {
            try {
                return (Table) invokeProxy(proxy, "initTable", transaction);
            } catch (NoSuchMethodException e) {
                // no generated table creation: create it from the model below
            }
        }
        if (transaction.hasTable(ModelBinding.tableName(clazz))) {
            return transaction.getTable(ModelBinding.tableName(clazz));
        }
        return ModelBinding.createTable(transaction, clazz);
    }

    ModelBinding binding(Class<?> clazz) {
        ModelBinding binding = bindings.get(clazz);
        if (binding != null) {
            return binding;
        }
        checkIfValid();
        Table table = initTable(store, clazz);
        Class<?> proxy = proxyClass(clazz);
        boolean validated = false;
        if (proxy != null) {
            try {
                schema.columnInfos.put(clazz, (ColumnInfo) invokeProxy(proxy, "validateTable", store));
                validated = true;
            } catch (NoSuchMethodException e) {
                // no generated check: use the model's
            }
        }
        if (!validated) {
            ModelBinding.validate(store, clazz);
        }
        binding = new ModelBinding(clazz, table);
        bindings.put(clazz, binding);
        return binding;
    }

    public Table getTable(Class<? extends RealmModel> clazz) {
        return binding(clazz).table;
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkIfValid();
        return new RealmQuery<E>(this, clazz);
    }

    private void checkInTransaction() {
        checkIfValid();
        if (!isInTransaction()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    /**
     * Adds a row with default values; a primary key is left at its default (0 for an int).
     */
    public <E extends RealmModel> E createObject(Class<E> clazz) {
        checkInTransaction();
        flush();
        ModelBinding binding = binding(clazz);
        UncheckedRow row = binding.table.addEmptyRow();
        if (binding.primaryKey >= 0) {
            long column = binding.columns[binding.primaryKey];
            Object key = row.getValue(column);
            if (find(binding, key) != row.getIndex()) {
                binding.table.removeRow(row);
                throw new IllegalArgumentException("Primary key value already exists: " + key + " .");
            }
        }
        return materialize(clazz, row);
    }

    public <E extends RealmModel> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkInTransaction();
        flush();
        ModelBinding binding = binding(clazz);
        if (binding.primaryKey < 0) {
            throw new IllegalStateException(clazz.getSimpleName() + " has no primary key defined");
        }
        Object key = primaryKeyValue instanceof Number ? ((Number) primaryKeyValue).longValue() : primaryKeyValue;
        if (find(binding, key) != Table.NO_MATCH) {
            throw new IllegalArgumentException("Primary key value already exists: " + key + " .");
        }
        UncheckedRow row = binding.table.addEmptyRow();
        try {
            row.setValue(binding.columns[binding.primaryKey], key);
        } catch (IllegalArgumentException e) {
            binding.table.removeRow(row);
            throw e;
        }
        return materialize(clazz, row);
    }

    /**
     * Stores a copy of an unmanaged object (and the objects in its lists) and returns the managed
     * object; a primary key already stored is an error.
     */
    public <E extends RealmModel> E copyToRealm(E object) {
        return copy(object, false);
    }

    /**
     * As copyToRealm, but a row with the same primary key is overwritten. An object already
     * managed by this Realm is returned as it is.
     */
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        return copy(object, true);
    }

    public void deleteAll() {
        checkInTransaction();
        for (Table table : store.getTables()) {
            table.clear();
        }
    }

    private long find(ModelBinding binding, Object key) {
        long column = binding.columns[binding.primaryKey];
        if (key == null) {
            return binding.table.findFirstNull(column);
        }
        if (key instanceof Long) {
            return binding.table.findFirstLong(column, (Long) key);
        }
        return binding.table.findFirstString(column, (String) key);
    }

    boolean isManagedHere(Object object) {
        return object instanceof RealmObject && ((RealmObject) object).realm$ == this
            && ((RealmObject) object).row$.isAttached();
    }

    @SuppressWarnings("unchecked")
    <E extends RealmModel> E copy(E object, boolean update) {
        checkInTransaction();
        flush();
        if (isManagedHere(object)) {
            return object;
        }
        Class<E> clazz = (Class<E>) object.getClass();
        ModelBinding binding = binding(clazz);
        UncheckedRow row = null;
        if (binding.primaryKey >= 0) {
            Object key = binding.read(object, binding.primaryKey);
            long index = find(binding, key);
            if (index != Table.NO_MATCH) {
                if (!update) {
                    throw new IllegalArgumentException("Primary key value already exists: " + key + " .");
                }
                row = binding.table.getUncheckedRow(index);
            }
        }
        if (row == null) {
            row = binding.table.addEmptyRow();
        }
        for (int i = 0; i < binding.fields.length; i++) {
            if (binding.types[i] == RealmFieldType.LIST) {
                setLinks(row.getLinkList(binding.columns[i]), (List<RealmModel>) binding.get(object, i));
            } else {
                row.setValue(binding.columns[i], binding.read(object, i));
            }
        }
        if (row.object != null) {
            load(binding, row.object, row);
            return (E) row.object;
        }
        return materialize(clazz, row);
    }

    private void setLinks(LinkView links, List<RealmModel> objects) {
        List<UncheckedRow> rows = new ArrayList<UncheckedRow>();
        if (objects != null) {
            for (RealmModel object : new ArrayList<RealmModel>(objects)) {
                rows.add(((RealmObject) copy(object, true)).row$);
            }
        }
        links.clear();
        for (UncheckedRow row : rows) {
            links.add(row);
        }
    }

    /**
     * The managed object of a row: the one already made, or a new instance filled from the row.
     */
    @SuppressWarnings("unchecked")
    <E> E materialize(Class<E> clazz, UncheckedRow row) {
        if (row.object != null) {
            return (E) row.object;
        }
        ModelBinding binding = binding(clazz);
        try {
            E object = clazz.getDeclaredConstructor().newInstance();
            RealmObject realmObject = (RealmObject) object;
            realmObject.realm$ = this;
            realmObject.row$ = row;
            load(binding, object, row);
            row.object = object;
            managed.add(realmObject);
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + clazz.getName(), e);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void load(ModelBinding binding, Object object, UncheckedRow row) {
        for (int i = 0; i < binding.fields.length; i++) {
            if (binding.types[i] == RealmFieldType.LIST) {
                try {
                    binding.fields[i].set(object, new RealmList(binding.targets[i], row.getLinkList(binding.columns[i]), this));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            } else {
                binding.write(object, i, row.getValue(binding.columns[i]));
            }
        }
    }

    /**
     * Copies changed fields of the managed objects back to their rows (in a write transaction).
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    void flush() {
        if (!isInTransaction()) {
            return;
        }
        List<RealmObject> live = new ArrayList<RealmObject>();
        for (RealmObject object : managed) {
            if (object.row$.isAttached()) {
                live.add(object);
            }
        }
        managed = live;
        for (RealmObject object : new ArrayList<RealmObject>(live)) {
            ModelBinding binding = binding(object.getClass());
            UncheckedRow row = object.row$;
            for (int i = 0; i < binding.fields.length; i++) {
                long column = binding.columns[i];
                if (binding.types[i] == RealmFieldType.LIST) {
                    Object list = binding.get(object, i);
                    LinkView links = row.getLinkList(column);
                    if (!(list instanceof RealmList && ((RealmList) list).isManagedBy(links))) {
                        setLinks(links, (List<RealmModel>) list);
                        try {
                            binding.fields[i].set(object, new RealmList(binding.targets[i], links, this));
                        } catch (IllegalAccessException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                } else {
                    Object value = binding.read(object, i);
                    Object stored = row.getValue(column);
                    if (value == null ? stored != null : !value.equals(stored)) {
                        row.setValue(column, value);
                    }
                }
            }
        }
    }

    @Override
    void beforeCommit() {
        flush();
    }

    /**
     * After a cancel, managed objects whose rows were committed are bound to those rows again and
     * refilled; the others become invalid.
     */
    @Override
    void afterReload(ImplicitTransaction previous) {
        bindings.clear();
        Map<Long, UncheckedRow> rows = new HashMap<Long, UncheckedRow>();
        for (Table table : store.getTables()) {
            for (UncheckedRow row : table.getRows()) {
                rows.put(row.getRowId(), row);
            }
        }
        List<RealmObject> live = new ArrayList<RealmObject>();
        for (RealmObject object : managed) {
            UncheckedRow row = rows.get(object.row$.getRowId());
            object.row$.detach();
            if (row != null && row.getTable().getName().equals(ModelBinding.tableName(object.getClass()))) {
                object.row$ = row;
                row.object = object;
                load(binding(object.getClass()), object, row);
                live.add(object);
            }
        }
        managed = live;
    }
}
