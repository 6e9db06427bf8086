package it.wind.windtalk.Services.Device.Realm;

/**
 * One unit of work on the local Realm, run by RealmManager.executeSync. execute returns true when
 * the work succeeded; a value for the caller goes through RealmContext.setReturnedValue.
 */
public abstract class RealmOperation<T> {

    protected abstract boolean execute(RealmContext realmContext);

    /**
     * Write and delete operations run inside a write transaction, reads do not.
     */
    boolean isWrite() {
        return true;
    }
}
