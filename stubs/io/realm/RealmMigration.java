// Stand-in for Realm's io.realm.RealmMigration (Realm is not served): the app's schema upgrade,
// run by Realm.getInstance when the file's schema version is older than the configuration's.
package io.realm;

public interface RealmMigration {

    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
