// Stand-in for Realm's io.realm.RealmList (Realm is not served): a plain list while unmanaged; the
// list field of a stored row (its LinkView) while managed, where added objects are stored first.
package io.realm;

import io.realm.internal.LinkView;
import io.realm.internal.UncheckedRow;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmList<E extends RealmModel> extends AbstractList<E> {

    private final List<E> unmanaged;
    private final Class<E> clazz;
    private final LinkView links;
    private final BaseRealm realm;

    public RealmList() {
        this.unmanaged = new ArrayList<E>();
        this.clazz = null;
        this.links = null;
        this.realm = null;
    }

    public RealmList(Class<E> clazz, LinkView links, BaseRealm realm) {
        this.unmanaged = null;
        this.clazz = clazz;
        this.links = links;
        this.realm = realm;
    }

    boolean isManagedBy(LinkView view) {
        return links != null && links == view;
    }

    private Realm managingRealm() {
        realm.checkIfValid();
        return (Realm) realm;
    }

    private UncheckedRow store(E object) {
        return ((RealmObject) managingRealm().copy(object, true)).row$;
    }

    @Override
    public E get(int location) {
        if (links == null) {
            return unmanaged.get(location);
        }
        return managingRealm().materialize(clazz, links.getUncheckedRow(location));
    }

    @Override
    public int size() {
        return links == null ? unmanaged.size() : (int) links.size();
    }

    /**
     * Null objects are stored here, unlike Realm's RealmList, which throws
     * IllegalArgumentException when add or set gets null.
     */
    @Override
    public void add(int location, E object) {
        if (links == null) {
            unmanaged.add(location, object);
            return;
        }
        UncheckedRow row = store(object);
        if (location == links.size()) {
            links.add(row);
        } else {
            links.add(row);
            for (int i = (int) links.size() - 1; i > location; i--) {
                links.set(i, links.getUncheckedRow(i - 1));
            }
            links.set(location, row);
        }
    }

    @Override
    public E set(int location, E object) {
        if (links == null) {
            return unmanaged.set(location, object);
        }
        E old = get(location);
        links.set(location, store(object));
        return old;
    }

    @Override
    public E remove(int location) {
        if (links == null) {
            return unmanaged.remove(location);
        }
        E old = get(location);
        managingRealm();
        links.remove(location);
        return old;
    }

    @Override
    public void clear() {
        if (links == null) {
            unmanaged.clear();
            return;
        }
        managingRealm();
        links.clear();
    }
}
