package it.wind.windtalk.Services.Device.Realm;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Services.Device.Realm.Database.Migration;
import it.wind.windtalk.Utilities.Application;

/**
 * This is the shared RealmManager instance that runs every database operation, one at a time. It
 * opens the Realm in the app's files directory on first use; a file of an older schema version is
 * brought up to SCHEMA_VERSION by Migration.
 */
public class RealmManager {

    /**
     * The version Migration brings a database to.
     */
    public static final long SCHEMA_VERSION = 17;

    private static RealmManager manager = null;

    private Realm realm = null;

    private Application application = null;

    private Thread thread = null;

    private RealmManager() {
    }

    public static synchronized RealmManager getManager() {
        if (manager == null) {
            manager = new RealmManager();
        }
        return manager;
    }

    /**
     * The Realm of the running application; a new application instance (the host starting the app
     * again) opens its own files directory, and a thread other than the one that opened the cached
     * instance opens its own instance.
     */
    private Realm getRealm() {

        if (realm == null || application != Application.getInstance() || thread != Thread.currentThread()) {

            if (realm != null && thread == Thread.currentThread()) {
                realm.close();
            }

            application = Application.getInstance();

            thread = Thread.currentThread();

            RealmConfiguration configuration = new RealmConfiguration.Builder()
                    .directory(application.getFilesDir())
                    .schemaVersion(SCHEMA_VERSION)
                    .migration(new Migration())
                    .build();

            realm = Realm.getInstance(configuration);
        }
        return realm;
    }

    /**
     * Runs the operation on the caller's thread. A write or delete operation runs in a write
     * transaction, committed when execute returns true and cancelled when it returns false or
     * throws; its queued objects are saved or deleted first. An operation started from inside
     * another one joins the outer transaction, which alone commits.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> RealmOperationResult<T> executeSync(RealmOperation<T> operation) {

        boolean completed = false;

        boolean outer = false;

        RealmContext realmContext = null;

        try {
            Realm realm = getRealm();

            realmContext = new RealmContext(realm);

            outer = operation.isWrite() && !realm.isInTransaction();

            if (outer) {
                realm.beginTransaction();
            }

            completed = operation.execute(realmContext);

            if (completed && operation.isWrite()) {
                realmContext.apply();
            }

            if (outer) {
                if (completed) {
                    realm.commitTransaction();
                } else {
                    realm.cancelTransaction();
                }
            }
        }
        catch (Exception e) {

            completed = false;

            if (outer && realm.isInTransaction()) {
                realm.cancelTransaction();
            }

            ErrorManager.exception(e);
        }

        return new RealmOperationResult<T>(completed, realmContext == null ? null : (T) realmContext.getReturnedValue());
    }
}
