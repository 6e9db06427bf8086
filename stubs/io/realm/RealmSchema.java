// Stand-in for Realm's io.realm.RealmSchema (Realm is not served): the classes of one Realm, by
// simple class name, as RealmObjectSchema views of their tables.
package io.realm;

import io.realm.internal.ColumnInfo;

import java.util.HashMap;
import java.util.Map;

public class RealmSchema {

    private final BaseRealm realm;
    final Map<Class<?>, ColumnInfo> columnInfos = new HashMap<Class<?>, ColumnInfo>();

    RealmSchema(BaseRealm realm) {
        this.realm = realm;
    }

    /** The class's schema, or null when the Realm has no such class. */
    public RealmObjectSchema get(String className) {
        String name = "class_" + className;
        return realm.store.hasTable(name) ? new RealmObjectSchema(realm.store.getTable(name)) : null;
    }

    public RealmObjectSchema create(String className) {
        String name = "class_" + className;
        if (realm.store.hasTable(name)) {
            throw new IllegalArgumentException("Class already exists: " + className);
        }
        return new RealmObjectSchema(realm.store.getTable(name));
    }

    /** The column indices checked by the generated validateTable of the class. */
    public ColumnInfo getColumnInfo(Class<? extends RealmModel> clazz) {
        ((Realm) realm).binding(clazz);
        return columnInfos.get(clazz);
    }
}
