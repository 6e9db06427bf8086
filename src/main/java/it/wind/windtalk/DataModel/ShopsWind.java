/*
 * Keeps one lazily created instance that parses a list of shops from JSON and hands them out as
 * Shop objects sorted by favourite status and distance. The JSON comes from a file in app storage,
 * with a bundled asset as fallback. setShopsList turns each entry into a Shop in a map keyed by
 * account identifier and queues adding each shop as a contact. getShopsWindList rebuilds that map
 * when it is empty or a stored force flag is set, then refreshes distances; getShopWind and
 * getShopsWindSplit read through it.
 */
package it.wind.windtalk.DataModel;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.Location;

import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Execution.Queue.DirectAsyncOperation;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Foundations.Utils.SharedPreferencesUtils;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.R;
import it.wind.windtalk.Services.Device.QueueCenter;
import it.wind.windtalk.Utilities.Application;
import it.wind.windtalk.Utilities.Profiler;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SingleTon Class that contains the list of shops presence in Wind Talk app
 */

public class ShopsWind {

    public static String TALKSHOPFAVOURITES = "talkshopfavourites";
    public static String TALKSHOPDISTANCE = "talkshopdistance";

    /**
     * Must stay declared above dataSource: field initialisers run in textual order, and
     * loadJSONFromFile reads dataFile for the asset fallback while dataSource is being
     * initialised.
     */
    private String dataFile = "shops.json";
    /**
     * Loaded once at construction and reloaded only when getShopsWindList sees the force flag;
     * null when neither source yields a shops array.
     */
    JSONArray dataSource = loadJSONFromFile();

    private static ShopsWind shopsWind;
    private HashMap<String, Shop> shopHashMap;

    /**
     * Creates the instance on the first call, which triggers the JSON load through the dataSource
     * initialiser.
     */
    public static ShopsWind getShopsWind() {

        if(shopsWind == null) {

            shopsWind = new ShopsWind();

        }

        return shopsWind;
    }

    private JSONArray loadJSONFromFile() {

        FileInputStream is = null;
        JSONArray jsonArray = null;

        AssetManager assetManager = Application.getInstance().getAssets();

        // The file name comes from a string resource; a missing file is only logged and leaves is
        // null, which sends control to the asset.
        try {
            is = Application.getInstance().openFileInput( Application.getInstance().getString(R.string.shops_wind_file) );
        } catch (FileNotFoundException e) {
            Logger.printStackTrace(e);
        }

        if (is != null) {
            jsonArray = getJsonArray(is);
        }

        // fall back to the bundled asset when the downloaded file is missing or unreadable
        if (jsonArray == null) {
            try {
                InputStream assetStream = assetManager.open(dataFile);
                jsonArray = getJsonArray(assetStream);
            } catch (IOException e) {
                ErrorManager.exception(e);
                jsonArray = null;
            }
        }

        return jsonArray;
    }

    private JSONArray getJsonArray(InputStream is) {

        JSONArray jsonArray = null;

        try {

            // Reads available() bytes in a single read call and decodes them with the platform
            // default charset; a document without a "shops" array yields null through
            // optJSONArray.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String json = new String(buffer);
            JSONObject jsonObject = new JSONObject(json);
            jsonArray = jsonObject.optJSONArray("shops");
        } catch (IOException ex) {
            Logger.printStackTrace(ex);
        } catch (JSONException e) {
            Logger.printStackTrace(e);
        }

        return jsonArray;
    }

    /**
     * Distances are written into the Shop objects held in the map, so every caller sees the values
     * from the latest call. Sorting uses Shop.compareTo: favourites first, then nearest.
     */
    public List<Shop> getShopsWindList() {

        boolean fourceUpdateShopsWind = SharedPreferencesUtils.getInstance().getFourceUpdateShopsWind();

        // Rebuild when the map was never filled, came out empty, or the force flag is set;
        // otherwise the cached Shops are reused.
        if (shopHashMap == null || shopHashMap.size() == 0 || fourceUpdateShopsWind) {

            if(fourceUpdateShopsWind) {
                // Reloads the JSON before parsing and clears the flag so the next call reuses the
                // map.
                dataSource = loadJSONFromFile();
                SharedPreferencesUtils.getInstance().setFourceUpdateShopsWind(false);
            }

            try {
                setShopsList();
            } catch (JSONException e) {
                Logger.printStackTrace(e);
            }
        }

        Location pos = Utils.getLastKnownLocation();

        List<Shop> shopList = new ArrayList<>(shopHashMap.values());

        for (Shop shop: shopList) {
            if (pos != null) {
                shop.distance = pos.distanceTo(shop.location);
            } else {
                shop.distance = -1;
            }
        }

        Collections.sort(shopList);

        return shopList;
    }

    /**
     * init shopsList from JSON file
     * @throws JSONException
     */
    private void setShopsList() throws JSONException {

        // When dataSource is null, shopHashMap is left as it was. An entry that raises a
        // JSONException is logged and skipped, and the loop goes on with the next entry.
        if (dataSource != null) {

            // A fresh map on each rebuild, so shops no longer in the JSON disappear; when two
            // entries share an account identifier, the later one wins.
            shopHashMap = new HashMap<>();

            Resources resources = Application.getInstance().getApplicationContext().getResources();

            Drawable dShopAvatar = resources.getDrawable(R.drawable.ic_negozi_avatar_chat);
            // Avatar bytes are built once and shared by every queued addContact call.
            final byte[] bytes = Utils.getBytes(dShopAvatar);

            Profiler profiler = new Profiler();
            profiler.start();
            for (int i = 0; i < dataSource.length(); i++) {
                try {

                JSONObject jObject = dataSource.getJSONObject(i);

                ArrayList<String> images = new ArrayList<>();

                JSONArray jsonArray = jObject.getJSONArray(Shop.IMAGES);
                for(int j=0; j<jsonArray.length(); j++) {
                    images.add(jsonArray.getString(j));
                }

                final String shopAccountIdentifier = jObject.getString(Shop.ACCOUNTIDENTIFIER);

                // Skips the entry whose account is the registered user's own, so it gets neither a
                // map entry nor a contact.
                if (!shopAccountIdentifier.equals(User.getRegisteredUser().getAccountIdentifier())) {

                    // Every shop gets the same localised display name; no name is read from the
                    // JSON here.
                    final String name = resources.getString(R.string.negozio_wind);

                    final Shop shopWind = new Shop(
                            shopAccountIdentifier,
                            name,
                            jObject.getString(Shop.ADDRESS) ,
                            jObject.getString(Shop.INFO) ,
                            jObject.getString(Shop.LOCATION) ,
                            jObject.getString(Shop.PHONE) ,
                            images);

                    // Contact creation runs later on the auxiliary queue, so it may finish after
                    // this method returns; the values it needs are captured in final locals for
                    // the anonymous class.
                    QueueCenter.auxQueue.enqueue(new DirectAsyncOperation() {

                        @Override
                        public void onExecute() {
                            User.getRegisteredUser().getContactBook().addContact(
                                    shopAccountIdentifier,
                                    name,
                                    name,
                                    bytes,
                                    false,
                                    shopAccountIdentifier
                            );
                        }
                    });

                    shopHashMap.put(shopAccountIdentifier, shopWind);
                }
                } catch (JSONException e) {
                    Logger.printStackTrace(e);
                }
            }
            profiler.stop();
            profiler.log();
        }
    }

    /**
     * get Shop Wind by accountIdentifier
     * @param accountIdentifier : accountIdentifier del negozio da cercare
     */
    public Shop getShopWind(String accountIdentifier) {

        if (shopHashMap == null || shopHashMap.size() == 0) {
            // Setting the flag makes getShopsWindList reload the JSON and rebuild the map before
            // the lookup; an unknown identifier still returns null.
            SharedPreferencesUtils.getInstance().setFourceUpdateShopsWind(true);
            getShopsWindList();
        }

        return shopHashMap.get(accountIdentifier);
    }

    /**
     * Example: stored favourites {A, X} and shops {A, B, C}. X has no Shop and is dropped, giving
     * favourites [A] and a distance list [B, C], each sorted by Shop.compareTo.
     */
    public HashMap<String, List<Shop>> getShopsWindSplit() {

        Location pos = Utils.getLastKnownLocation();
        List<Shop> ls = getShopsWindList();
        Set<String> tsf = SharedPreferencesUtils.getInstance().getTalkShopFavourites();
        List<Shop> lsf = new ArrayList<>(tsf.size());
        List<Shop> lsd = new ArrayList<>();

        for (String accountId: tsf ) {
            Shop shopWind = getShopWind( accountId );
            if( shopWind != null ) {
                lsf.add(shopWind);
            }
        }

        // Distances are recomputed from this method's own position read, and favourites are kept
        // out of the distance list.
        for (Shop shop: ls) {
            if (pos != null) {
                shop.distance = pos.distanceTo(shop.location);
            } else {
                shop.distance = -1;
            }
            if (!tsf.contains(shop.accountIdentifier)) {
                lsd.add(shop);
            }
        }

        if (lsd.size() > 0) {
            Collections.sort(lsd);
        }

        if (lsf.size() > 0) {
            Collections.sort(lsf);
        }

        HashMap<String, List<Shop>> result = new HashMap<>();
        result.put(TALKSHOPFAVOURITES, lsf);
        result.put(TALKSHOPDISTANCE, lsd);

        return result;
    }
}
