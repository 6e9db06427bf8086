// Stand-in for Realm's io.realm.RealmFieldType (Realm is not served): the column types the
// stand-in stores.
package io.realm;

public enum RealmFieldType {
    INTEGER,
    BOOLEAN,
    STRING,
    DATE,
    LIST
}
