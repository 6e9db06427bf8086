package io.realm;

import android.util.JsonReader;

import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import it.wind.windtalk.Services.Device.Realm.Database.StickerTable;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The static part of the proxy of StickerTable, which the proxies of the classes listing it call. It
 * creates the table from the model's fields; objects are stored and copied by the Realm itself.
 */
public class StickerTableRealmProxy {

    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_StickerTable")) {
            return ModelBinding.createTable(transaction, StickerTable.class);
        }
        return transaction.getTable("class_StickerTable");
    }

    public static String getTableName() {
        return "class_StickerTable";
    }

    public static StickerTable createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        return ModelBinding.fromJson(realm, StickerTable.class, json, update);
    }

    public static StickerTable createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        return ModelBinding.fromJson(realm, StickerTable.class, reader);
    }

    public static StickerTable copyOrUpdate(Realm realm, StickerTable object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        return realm.copy(object, update);
    }

    public static StickerTable createDetachedCopy(StickerTable realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        return ModelBinding.detachedCopy(realmObject, currentDepth, maxDepth, cache);
    }
}
