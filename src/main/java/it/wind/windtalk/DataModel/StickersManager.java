/*
 * Manages sticker sets and a lookup table of special emoji through one lazily created instance.
 * Construction first seeds or upgrades sticker sets in the local database from the bundled
 * stickers.json, but only while the stored stickers version is 0, and then fills the emoji map.
 * Reads go through LocalDatabaseFacade: getStickersSet caches a sorted list once, while
 * getStickersSetById queries the database on every call.
 */
package it.wind.windtalk.DataModel;

import android.content.res.AssetManager;

import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Foundations.Utils.SharedPreferencesUtils;
import it.wind.windtalk.R;
import it.wind.windtalk.Services.Device.LocalDatabaseFacade;
import it.wind.windtalk.Utilities.Application;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickersManager {

    private static StickersManager instance = null;

    /**
     * Cached after the first getStickersSet call and never reloaded, so sets added later in the
     * same process are not seen through it.
     */
    private ArrayList<StickersSetClass> stickersSetClasses = null;

    private LocalDatabaseFacade databaseFacade = null;

    /**
     * Maps exact emoji strings to drawable resource ids; lookups use String equality, so the whole
     * input must match a key.
     */
    private HashMap<String, Integer> mapSpecialEmoji = null;

    public StickersManager() {
        if( databaseFacade == null ) {
            databaseFacade = LocalDatabaseFacade.getInstance();
        }

        // IOException and JSONException raised while seeding are caught and logged inside, so
        // construction goes on to fill the map.
        checkCreateOrUpdateStickers();

        mapSpecialEmoji = new HashMap<String, Integer>();
        mapSpecialEmoji.put("\uD83D\uDCA9", R.drawable.emoji_1f4a9_big);
        mapSpecialEmoji.put("\uD83D\uDC4D", R.drawable.emoji_1f44d_big);
        mapSpecialEmoji.put("\uD83D\uDE0A", R.drawable.emoji_1f60a_big);
        mapSpecialEmoji.put("\uD83D\uDE02", R.drawable.emoji_1f602_big);
        mapSpecialEmoji.put("\uD83D\uDE14", R.drawable.emoji_1f614_big);
        mapSpecialEmoji.put("\uD83D\uDE18", R.drawable.emoji_1f618_big);

        mapSpecialEmoji.put("\udb80\udc01", R.drawable.emoji_f0001_big);
        mapSpecialEmoji.put("\udb80\udc02", R.drawable.emoji_f0002_big);
        mapSpecialEmoji.put("\udb80\udc03", R.drawable.emoji_f0003_big);
        mapSpecialEmoji.put("\udb80\udc04", R.drawable.emoji_f0004_big);
        mapSpecialEmoji.put("\udb80\udc05", R.drawable.emoji_f0005_big);
        mapSpecialEmoji.put("\udb80\udc06", R.drawable.emoji_f0006_big);
        mapSpecialEmoji.put("\udb80\udc07", R.drawable.emoji_f0007_big);

        mapSpecialEmoji.put("\uD83E\uDD18", R.drawable.emoji_1f918_big);
        mapSpecialEmoji.put("\uD83D\uDD95", R.drawable.emoji_1f595_big);
        mapSpecialEmoji.put("\uD83D\uDD96", R.drawable.emoji_1f596_big);
        mapSpecialEmoji.put("\u2764", R.drawable.emoji_2764_big);


        mapSpecialEmoji.put("\udb80\udc09", R.drawable.emoji_f0009_big);
        mapSpecialEmoji.put("\udb80\udc10", R.drawable.emoji_f0010_big);
        mapSpecialEmoji.put("\udb80\udc11", R.drawable.emoji_f0011_big);
        mapSpecialEmoji.put("\udb80\udc12", R.drawable.emoji_f0012_big);
        mapSpecialEmoji.put("\udb80\udc13", R.drawable.emoji_f0013_big);
        mapSpecialEmoji.put("\udb80\udc14", R.drawable.emoji_f0014_big);
    }

    private void checkCreateOrUpdateStickers() {

        int stickersVersion = SharedPreferencesUtils.getInstance().getStickersVersion();

        // Only version 0 triggers seeding; a full pass stores 1, so later launches skip the asset
        // entirely.
        if (stickersVersion == 0) {
            AssetManager assetManager = Application.getInstance().getAssets();
            InputStream is = null;
            try {
                is = assetManager.open("stickers.json");
                JSONArray jsonArray = null;
                if (is != null) {
                    jsonArray = getJsonArray(is);
                }
                // A missing or unparsable array returns without bumping the version, so the next
                // construction tries again.
                if (jsonArray == null) {
                    return;
                }

                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject jObject = jsonArray.getJSONObject(i);
                    JSONArray stickersArray = jObject.getJSONArray("stickers");
                    // A fresh list for each set, which addStickerSet fills with that set's
                    // stickers.
                    ArrayList<StickerObject> stickerObjects = new ArrayList<StickerObject>();
                    String id = jObject.getString("id");
                    int version = jObject.getInt("version");


                    StickersSetClass stickersSetClass = getStickersSetById(id);
                    // A set not yet in the database is added as it stands.
                    if (stickersSetClass == null) {
                        addStickerSet(jObject, stickersArray, stickerObjects, id, version);
                        continue;

                    } else {


                        int currentVersion = stickersSetClass.getStickerSetVersion();

                        // replace the stored set when the bundled one is newer
                        if (currentVersion < version) {

                            // The old set is added again only when the delete reports success;
                            // otherwise the older stored set stays and the loop moves on.
                            boolean deleteResponse = Services.getInstance().deleteStickersSet(id);
                            if (deleteResponse) {
                                addStickerSet(jObject, stickersArray, stickerObjects, id, version);

                            }
                            continue;
                        }


                    }
                }

                // Reached only after every set was processed. An exception part way through leaves
                // the version at 0 while sets already stored remain; on a retry those sets compare
                // at the same version and are skipped.
                SharedPreferencesUtils.getInstance().setStickersVersion(stickersVersion + 1);


            } catch (IOException e) {
                Logger.printStackTrace(e);
            } catch (JSONException e) {
                Logger.printStackTrace(e);
            }
        }


    }

    /**
     * Builds one StickerObject per entry from its "id" and "text" fields and tags each with the
     * set id. It then passes the list, with the set's name, author, enabled flag and version, to
     * Services.addStickerSet. A missing field throws JSONException before anything is stored.
     */
    private boolean addStickerSet(JSONObject jObject, JSONArray stickersArray, ArrayList<StickerObject> stickerObjects, String id, int version) throws JSONException {
        for (int j = 0; j < stickersArray.length(); j++) {
            StickerObject stickerObject = new StickerObject();

            String stickerId = stickersArray.getJSONObject(j).getString("id");
            String stickerText = stickersArray.getJSONObject(j).getString("text");
            stickerObject.setStickerId(stickerId);
            stickerObject.setStickerText(stickerText);
            stickerObject.setStickerSetId(id);
            if (stickerObject == null) {
                return true;
            }
            stickerObjects.add(stickerObject);
        }

        Services.getInstance().addStickerSet(
                id,
                jObject.getString("name"),
                jObject.getString("author"),
                jObject.getBoolean("enabled"),
                version,
                stickerObjects);
        return false;
    }


    private JSONArray getJsonArray(InputStream is) {

        JSONArray jsonArray = null;

        try {

            // Same single read of available() bytes as in ShopsWind; the stream is closed here,
            // and a document lacking "stickersSet" yields null.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String json = new String(buffer);
            JSONObject jsonObject = new JSONObject(json);
            jsonArray = jsonObject.optJSONArray("stickersSet");
        } catch (IOException ex) {
            Logger.printStackTrace(ex);
        } catch (JSONException e) {
            Logger.printStackTrace(e);
        }

        return jsonArray;
    }


    public ArrayList<StickersSetClass> getStickersSet() {

        if (stickersSetClasses == null) {
            stickersSetClasses = databaseFacade.loadStickerSet();
            // Sets are ordered by id with String.compareTo, so "10" comes before "2";
            // getStickersSetByIndex relies on this order.
            Collections.sort(stickersSetClasses, new Comparator<StickersSetClass>() {
                @Override
                public int compare(StickersSetClass lhs, StickersSetClass rhs) {
                    return lhs.getStickerSetId().compareTo(rhs.getStickerSetId());
                }
            });
        }


        return stickersSetClasses;
    }


    public StickersSetClass getStickersSetByIndex(int id) {
        if (stickersSetClasses == null) {
            stickersSetClasses = getStickersSet();
        }

        // Indexes into the sorted cached list; an index outside 0 to size-1 throws
        // IndexOutOfBoundsException.
        return stickersSetClasses.get(id);
    }


    public StickersSetClass getStickersSetById(String id) {

        // Queries the database on each call and bypasses the cached list, so
        // checkCreateOrUpdateStickers sees the stored versions directly.
        StickersSetClass stickersSetClass = databaseFacade.loadStickerSetById(id);


        return stickersSetClass;
    }

    public static StickersManager getInstance() {
        // The first call builds the manager, which runs the seeding step above.
        if (instance == null) {
            instance = new StickersManager();

        }

        return instance;
    }

    public boolean isSpecialEmoji( String key ) {
        return mapSpecialEmoji.containsKey( key );
    }

    public Integer getSpecialEmoji( String key ) {
        // Returns null for any key that isSpecialEmoji would reject.
        return mapSpecialEmoji.get( key );
    }
}
