package it.wind.windtalk.Services.Device.Realm;

import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.RealmObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The state of one operation: the Realm, the value it returns and the objects it queues. An object
 * added to the list is saved (by primary key, a stored row being updated) or deleted, as the
 * delete flag stood when it was added. The queue is applied in order when the operation returns
 * true.
 */
public class RealmContext {

    private final Realm realm;

    private final List<Boolean> deletions = new ArrayList<Boolean>();

    private final List<RealmModel> realmObjectList = new ArrayList<RealmModel>() {

        @Override
        public boolean add(RealmModel object) {

            deletions.add(delete);
            return super.add(object);
        }
    };

    private boolean delete = false;

    private Object returnedValue = null;

    RealmContext(Realm realm) {

        this.realm = realm;
    }

    public Realm getRealm() {

        return realm;
    }

    public List<RealmModel> getRealmObjectList() {

        return realmObjectList;
    }

    public void setReturnedValue(Object returnedValue) {

        this.returnedValue = returnedValue;
    }

    Object getReturnedValue() {

        return returnedValue;
    }

    public void setDelete(boolean delete) {

        this.delete = delete;
    }

    /**
     * Saves or deletes the queued objects, in the order they were added. An object that is not
     * managed is deleted through the stored row with its primary key; one already deleted is
     * skipped.
     */
    void apply() {

        for (int i = 0; i < realmObjectList.size(); i++) {

            RealmModel object = realmObjectList.get(i);

            if (!RealmObject.isValid(object)) {
                continue;
            }

            RealmModel stored = realm.copyToRealmOrUpdate(object);

            if (deletions.get(i)) {
                ((RealmObject) stored).deleteFromRealm();
            }
        }
    }
}
