// Stand-in for Realm's io.realm.ProxyState (Realm is not served): the Realm and row behind one
// generated XRealmProxy object.
package io.realm;

import io.realm.internal.UncheckedRow;

public final class ProxyState<E extends RealmModel> {

    private final Class<? extends RealmModel> clazzName;
    private final E model;
    private BaseRealm realm;
    private UncheckedRow row;

    public ProxyState(Class<? extends RealmModel> clazzName, E model) {
        this.clazzName = clazzName;
        this.model = model;
    }

    public BaseRealm getRealm$realm() {
        return realm;
    }

    public void setRealm$realm(BaseRealm realm) {
        this.realm = realm;
    }

    public UncheckedRow getRow$realm() {
        return row;
    }

    public void setRow$realm(UncheckedRow row) {
        this.row = row;
    }
}
