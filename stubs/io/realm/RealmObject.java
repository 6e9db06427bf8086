// Stand-in for Realm's io.realm.RealmObject (Realm is not served): base of the model classes. A
// managed object is a plain instance of the model class bound to one stored row; the Realm copies
// its fields back to the row before each query and at commit (see Realm).
package io.realm;

import io.realm.internal.RealmObjectProxy;
import io.realm.internal.UncheckedRow;

public abstract class RealmObject implements RealmModel {

    transient Realm realm$;
    transient UncheckedRow row$;

    public RealmObject() {
    }

    /**
     * Deletes the row of this managed object; only inside a write transaction.
     */
    public void deleteFromRealm() {
        if (realm$ == null) {
            throw new IllegalStateException("Object malformed: missing object in Realm. Make sure to instantiate RealmObjects with Realm.createObject()");
        }
        realm$.checkIfValid();
        if (!realm$.isInTransaction()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
        if (!row$.isAttached()) {
            throw new IllegalStateException("Object has already been deleted or the Realm was closed.");
        }
        row$.getTable().removeRow(row$);
    }

    /**
     * True for an unmanaged object, and for a managed one while its row exists and its Realm is
     * open.
     */
    public static boolean isValid(RealmModel object) {
        if (object instanceof RealmObjectProxy) {
            ProxyState state = ((RealmObjectProxy) object).realmGet$proxyState();
            return state.getRow$realm() != null && state.getRow$realm().isAttached()
                && state.getRealm$realm() != null && !state.getRealm$realm().isClosed();
        }
        if (object instanceof RealmObject && ((RealmObject) object).realm$ != null) {
            RealmObject realmObject = (RealmObject) object;
            return realmObject.row$.isAttached() && !realmObject.realm$.isClosed();
        }
        return object != null;
    }
}
