// Stand-in for Realm's io.realm.internal.RealmObjectProxy (Realm is not served): the interface of
// the generated XRealmProxy classes, with the cache entry their createDetachedCopy uses.
package io.realm.internal;

import io.realm.ProxyState;
import io.realm.RealmModel;

public interface RealmObjectProxy {

    ProxyState realmGet$proxyState();

    class CacheData<E extends RealmModel> {
        public int minDepth;
        public final E object;

        public CacheData(int minDepth, E object) {
            this.minDepth = minDepth;
            this.object = object;
        }
    }
}
