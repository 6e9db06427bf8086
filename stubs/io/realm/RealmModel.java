// Stand-in for Realm's io.realm.RealmModel (Realm is not served): marker of model classes.
package io.realm;

public interface RealmModel {
}
