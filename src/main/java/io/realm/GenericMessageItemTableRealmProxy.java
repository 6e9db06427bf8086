/*
 * Gives Realm a static entry point for building, filling and copying GenericMessageItemTable rows.
 * Every method hands its arguments on in a single call to ModelBinding or to the Realm, so no
 * per-field code lives here. initTable and getTableName depend on the same table-name literal.
 */
package io.realm;

import android.util.JsonReader;

import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import it.wind.windtalk.Services.Device.Realm.Database.genericMessage.GenericMessageItemTable;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The static part of the proxy of GenericMessageItemTable, which the proxies of the classes listing it call. It
 * creates the table from the model's fields; objects are stored and copied by the Realm itself.
 */
public class GenericMessageItemTableRealmProxy {

    /**
     * Repeated calls are harmless: only the first call in a schema creates the table from the
     * model class, and later calls return the table already there.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_GenericMessageItemTable")) {
            return ModelBinding.createTable(transaction, GenericMessageItemTable.class);
        }
        // This must be the same literal as in the hasTable check and in getTableName. Otherwise a
        // table created on the first call would not be found on the next.
        return transaction.getTable("class_GenericMessageItemTable");
    }

    public static String getTableName() {
        return "class_GenericMessageItemTable";
    }

    /**
     * The update flag is passed on unchanged. What happens to an existing row is decided inside
     * ModelBinding.fromJson, not here.
     */
    public static GenericMessageItemTable createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        return ModelBinding.fromJson(realm, GenericMessageItemTable.class, json, update);
    }

    public static GenericMessageItemTable createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        // This stream variant takes no update flag, unlike the JSONObject overload above.
        return ModelBinding.fromJson(realm, GenericMessageItemTable.class, reader);
    }

    public static GenericMessageItemTable copyOrUpdate(Realm realm, GenericMessageItemTable object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // Only the object and the update flag reach realm.copy; the cache map is not passed on.
        return realm.copy(object, update);
    }

    public static GenericMessageItemTable createDetachedCopy(GenericMessageItemTable realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // The depth limits and the cache map are forwarded exactly as the caller gave them.
        return ModelBinding.detachedCopy(realmObject, currentDepth, maxDepth, cache);
    }
}
