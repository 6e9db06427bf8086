// Stand-in for Realm's io.realm.DynamicRealm (Realm is not served): a Realm seen through its
// schema rather than model classes. Realm.getInstance hands one to the RealmMigration.
package io.realm;

import io.realm.internal.ImplicitTransaction;

public class DynamicRealm extends BaseRealm {

    private final RealmSchema schema = new RealmSchema(this);

    DynamicRealm(RealmConfiguration configuration, ImplicitTransaction store) {
        super(configuration, store);
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
