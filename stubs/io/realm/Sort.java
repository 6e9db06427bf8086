// Stand-in for Realm's io.realm.Sort (Realm is not served): sort direction of findAllSorted.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
