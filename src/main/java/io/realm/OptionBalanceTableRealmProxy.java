/*
 * Gives Realm a static entry point for OptionBalanceTable rows. Each method makes one call: table
 * setup and JSON import go to ModelBinding, a managed copy goes to realm.copy, and a detached copy
 * goes back to ModelBinding.
 */
package io.realm;

import android.util.JsonReader;

import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import it.wind.windtalk.Services.Device.Realm.Database.OptionBalanceTable;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The static part of the proxy of OptionBalanceTable, which the proxies of the classes listing it call. It
 * creates the table from the model's fields; objects are stored and copied by the Realm itself.
 */
public class OptionBalanceTableRealmProxy {

    /**
     * The table is created from the model class only when the transaction lacks it. Any later call
     * gets the existing table back.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_OptionBalanceTable")) {
            return ModelBinding.createTable(transaction, OptionBalanceTable.class);
        }
        // This must be the same literal as in the hasTable check and in getTableName. If one is
        // changed alone, the table that was created is looked up under a different name.
        return transaction.getTable("class_OptionBalanceTable");
    }

    public static String getTableName() {
        return "class_OptionBalanceTable";
    }

    /**
     * The update flag goes straight to ModelBinding.fromJson, which alone decides whether a
     * matching row is overwritten.
     */
    public static OptionBalanceTable createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        return ModelBinding.fromJson(realm, OptionBalanceTable.class, json, update);
    }

    public static OptionBalanceTable createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        // The stream import has no update flag, unlike the JSONObject import above.
        return ModelBinding.fromJson(realm, OptionBalanceTable.class, reader);
    }

    public static OptionBalanceTable copyOrUpdate(Realm realm, OptionBalanceTable object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // realm.copy receives only the object and the flag; the cache map is not passed on.
        return realm.copy(object, update);
    }

    public static OptionBalanceTable createDetachedCopy(OptionBalanceTable realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // currentDepth, maxDepth and the cache map are forwarded unchanged.
        return ModelBinding.detachedCopy(realmObject, currentDepth, maxDepth, cache);
    }
}
