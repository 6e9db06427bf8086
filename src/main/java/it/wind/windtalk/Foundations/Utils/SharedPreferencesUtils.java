/*
 * Stores and reads app settings and state in one private SharedPreferences file, through a lazily
 * created shared instance. Every setter writes through a single editor kept for the instance's
 * life and commits at once, and every getter reads with a default chosen per key. Besides
 * persisted values, the instance keeps in memory a set of failed XMPP servers and the last server
 * handed out, so getIpFromCluster and addServerToClusterFailed together rotate through the stored
 * server list. clearAll empties and deletes every preference file the app owns, not only this one.
 */
package it.wind.windtalk.Foundations.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;

import com.crashlytics.android.Crashlytics;

import it.wind.windtalk.R;
import it.wind.windtalk.Services.Server.Session.XMPP.Environment.XMPPEnvironment;
import it.wind.windtalk.Utilities.Application;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class SharedPreferencesUtils {
    /**
     * Single instance shared by both getInstance overloads; whichever overload runs first decides
     * which Context backs it, and later calls return it unchanged.
     */
    private static SharedPreferencesUtils sharedPreferencesUtils = null;
    private SharedPreferences appSharedPrefs;
    /**
     * One editor reused by every setter; each put is followed by commit(), which writes
     * synchronously, so a value is readable through appSharedPrefs as soon as the setter returns.
     */
    private SharedPreferences.Editor prefsEditor;
    /**
     * Name of the preference file, opened in private mode; clearAll wipes it together with every
     * other file in the app's shared_prefs folder.
     */
    private static final String USER_PREFS = "CHAT_SETTINGS_PREFS";

    /**
     * Key names inside the preference file. Changing one of these strings leaves the value already
     * stored under the old key unread, so its getter falls back to its default.
     */
    private String GetIp = "GetIp";
    private String GetCluster = "GetCluster";
    private String Timestamp = "Timestamp";
    private String LastReceiveGoldenTicketTime = "LastReceiveGoldenTicketTime";
    private String ExternalUri = "ExternalUri";
    private String ExternalText = "ExternalText";
    private String ContactsUpdateDone = "ContactsUpdateDone";
    private String ConversationNotification = "ConversationNotification"; //chat settings
    private String ConversationPreviewMessagge = "ConversationPreview";
    private String ConversationTone = "ConversationTone";
    private String GroupNotification = "GroupNotification";
    private String GroupPreviewMessagge = "GroupPreview";
    private String GroupTone = "GroupTone";
    private String NotificationMessage = "NotificationMessage";
    private String SenderNotification = "SenderNotification";
    private String FeedbackUpdateTextMessage = "FeedbackUpdateTextMessage";
    private String SupportUpdateTextMessage = "SupportUpdateTextMessage";
    private String TicketFileVersion = "TicketFileVersion";
    private String lastUpdateVersionFile = "LastUpdateVersionFile";
    private String FourceUpdateMunicipals = "FourceUpdateMunicipals";
    private String SubtitleTicket = "SubtitleTicket";
    private String SmsSaldoRicevuto = "SmsSaldoRicevuto";
    private String SchemaShop = "SchemaShop";
    private String ShopsWindFileVersion = "ShopsWindFileVersion";
    private String FourceUpdateShopsWind = "FourceUpdateShopsWind";
    private String GamificationVersion = "GamificationVersion";
    private String GamificationShow = "GamificationShow";
    private String ShopFavourites = "ShopFavourites";
    private String SchemaShopId = "SchemaShopId";
    private String SchemaShopThread = "SchemaShopThread";
    private String SchemaShopThreadType = "SchemaShopThreadType";
    private String NotificationSeguimi = "NotificationSeguimi";
    private String localStickersUpdated = "localStickersUpdated";
    private String firstContactsUpdateFinish = "firstContactsUpdateFinish";
    private String locationServiceEnabled = "locationServiceEnabled";
    private String monitorLocationDate = "monitorLocationDate";
    private String STICKERS_VERSION = "stickersVersion";
    private String stringsVersion = "stringsVersion";
    private String gamificationPrivacyDescription = "gamificationPrivacyDescription";
    private String gamificationPrivacyUrlName = "gamificationPrivacyUrlName";
    private String gamificationPrivacyUrl = "gamificationPrivacyUrl";
    private String MSISDN_PROFILE = "msisdnProfile";
    private String MSISDN_TYPE = "msisdnType";
    private String CREDIT_SERVICE = "credit_service";
    private String BLOCK_CONSUMER = "block_consumer";
    private String BLOCK_CORPORATE = "block_corporate";

    /**
     * Servers marked as failed during this process only; never persisted, so it starts empty on
     * each launch and is emptied again when every server in the cluster has failed.
     */
    public HashSet<String> serverClusterFailed = new HashSet<>();
    /**
     * Server most recently returned by getIpFromCluster; addServerToClusterFailed() marks this
     * one, so it only means something after getIpFromCluster has run. Null until then.
     */
    public String lastServerCluster = null;

    /**
     * Opens the preference file and creates the shared editor once. The constructor is public, so
     * separate instances can exist, but they do not share the failed-server state of the
     * singleton.
     */
    public SharedPreferencesUtils(Context ctx) {
        this.appSharedPrefs = ctx.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        this.prefsEditor = appSharedPrefs.edit();
    }

    /**
     * Backs the singleton with the context from Application when no instance exists yet.
     */
    public static SharedPreferencesUtils getInstance() {
        if (sharedPreferencesUtils == null)
            sharedPreferencesUtils = new SharedPreferencesUtils(Application.getInstance());
        return sharedPreferencesUtils;
    }

    /**
     * The given context is used only when no instance exists yet; otherwise it is ignored and the
     * existing instance is returned.
     */
    public static SharedPreferencesUtils getInstance(Context context) {
        if (sharedPreferencesUtils == null)
            sharedPreferencesUtils = new SharedPreferencesUtils(context);
        return sharedPreferencesUtils;
    }

    /**
     * Null is stored as an empty string, which getExternalUri turns back into null.
     */
    public void setExternalUri(Uri uri) {
        if (uri == null)
            prefsEditor.putString(ExternalUri, "").commit();
        else
            prefsEditor.putString(ExternalUri, uri.toString()).commit();
    }

    /**
     * Returns the stored host, or a fixed default host when none was ever saved; the overload
     * below lets the caller pick the default instead.
     */
    public String getIp() {
        return appSharedPrefs.getString(GetIp, "xmpp2.chat.example");
    }

    public String getIp(String defaultIp) {
        return appSharedPrefs.getString(GetIp, defaultIp);
    }

    public void setIp(String ip) {
        prefsEditor.putString(GetIp, ip).commit();
    }

    /**
     * A null or empty list is replaced by the default cluster, so an empty list is never stored
     * here. The list is saved as one string through ObjectSerializer; on IOException nothing is
     * written and the previous value stays.
     */
    public void setCluster(ArrayList<String> cluster) {
        try {
            if (cluster != null && cluster.size() > 0)
                prefsEditor.putString(GetCluster, ObjectSerializer.serialize(cluster)).commit();
            else
                prefsEditor.putString(GetCluster, ObjectSerializer.serialize(XMPPEnvironment.DEFAULT_SERVER_CLUSTER)).commit();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Reads the serialized list, using a serialized empty list as the default so that a missing
     * key deserializes to an empty list, which is then replaced by the default cluster. A
     * serialization failure also yields the default, so the result is never null or empty unless
     * the default itself is.
     */
    public ArrayList<String> getCluster() {
        ArrayList<String> cluster = new ArrayList<>();
        try {
            // Unchecked cast: the stored string must hold a serialized ArrayList of strings, as
            // written by setCluster.
            cluster = (ArrayList<String>) ObjectSerializer.deserialize(appSharedPrefs.getString(GetCluster, ObjectSerializer.serialize(new ArrayList<String>())));
            if (cluster == null || cluster.size() <= 0)
                cluster = XMPPEnvironment.DEFAULT_SERVER_CLUSTER;
        } catch (IOException e) {
            Logger.printStackTrace(e);
            cluster = XMPPEnvironment.DEFAULT_SERVER_CLUSTER;
        }
        return cluster;
    }

    /**
     * Returns the first server, in stored order, that is not in serverClusterFailed and records it
     * in lastServerCluster. Example: cluster [a, b, c] with a marked failed returns b; once a, b
     * and c have all been marked, the failed set is cleared and a is returned, so the rotation
     * starts over from the top.
     */
    public String getIpFromCluster() {
        // Guards against the public field having been set to null from outside.
        if (serverClusterFailed == null)
            serverClusterFailed = new HashSet<>();

        // The list comes through the singleton rather than this instance; in normal use both are
        // the same object and read the same file.
        ArrayList<String> clusters = SharedPreferencesUtils.getInstance().getCluster();

        // getCluster already substitutes the default for an empty result, so this branch only logs
        // and repeats that substitution.
        if (clusters == null || clusters.size() <= 0) {
            clusters = XMPPEnvironment.DEFAULT_SERVER_CLUSTER;
            Logger.e("getIpFromCluster", "getIpFromCluster: error (clusters == null || clusters.size() <= 0)");
        }

        for (String server : clusters)
            if (!serverClusterFailed.contains(server)) {
                lastServerCluster = server;
                Logger.d("getIpFromCluster", "getIpFromCluster: " + lastServerCluster);
                return lastServerCluster;
            }

        //se sono tutti falliti resetto il cluster
        serverClusterFailed.clear();
        // After the reset the first server is tried again; this needs at least one entry in the
        // list.
        lastServerCluster = clusters.get(0);
        Logger.d("getIpFromCluster", "getIpFromCluster (reset): " + lastServerCluster);

        return lastServerCluster;
    }

    /**
     * Marks the server last returned by getIpFromCluster as failed, so the next getIpFromCluster
     * call skips it. Called before any getIpFromCluster, it adds null to the set, which matches no
     * real server name.
     */
    public void addServerToClusterFailed() {
        addServerToClusterFailed(lastServerCluster);
    }

    private void addServerToClusterFailed(String server) {
        serverClusterFailed.add(server);
    }

    public Long getTimestamp() {
        // 0 when never set.
        return appSharedPrefs.getLong(Timestamp, 0);
    }

    public void setTimestamp(Long Timestamp) {
        prefsEditor.putLong(this.Timestamp, Timestamp).commit();
    }

    public Uri getExternalUri() {
        String stringUri = appSharedPrefs.getString(ExternalUri, "");
        // An empty string, stored by setExternalUri(null) or returned when nothing was saved, maps
        // to null.
        return (stringUri.equals("")) ? null : Uri.parse(stringUri);
    }

    public boolean getContactsUpdateDone() {
        // Defaults to true when never set, as do the conversation and group notification and
        // preview flags below.
        return appSharedPrefs.getBoolean(ContactsUpdateDone, true);
    }

    public void setContactsUpdateDone(boolean value) {
        prefsEditor.putBoolean(ContactsUpdateDone, value).commit();
    }

    public boolean getConversationNotification() {
        return appSharedPrefs.getBoolean(ConversationNotification, true);
    }

    public void setConversationNotification(boolean value) {
        prefsEditor.putBoolean(ConversationNotification, value).commit();
    }

    public boolean getConversationPreviewMessagge() {
        return appSharedPrefs.getBoolean(ConversationPreviewMessagge, true);
    }

    public void setConversationPreviewMessagge(boolean value) {
        prefsEditor.putBoolean(ConversationPreviewMessagge, value).commit();
    }

    public Uri getConversationTone() {
        // Defaults to the system default notification sound. An empty string, written by
        // setConversationTone(null), yields null instead of that default.
        String stringTone = appSharedPrefs.getString(ConversationTone,
                Settings.System.DEFAULT_NOTIFICATION_URI.toString());
        Uri uri = null;
        if (stringTone != null && !stringTone.isEmpty()) {
            uri = Uri.parse(stringTone);
        }
        return uri;
    }

    /**
     * Null is stored as an empty string, so getConversationTone later returns null rather than the
     * system default sound.
     */
    public void setConversationTone(Uri value) {
        String uri = "";
        if (value != null)
            uri = value.toString();
        prefsEditor.putString(ConversationTone, uri).commit();
    }

    public boolean getGroupNotification() {
        return appSharedPrefs.getBoolean(GroupNotification, true);
    }

    public void setGroupNotification(boolean value) {
        prefsEditor.putBoolean(GroupNotification, value).commit();
    }

    public boolean getGroupPreviewMessagge() {
        return appSharedPrefs.getBoolean(GroupPreviewMessagge, true);
    }

    public void setGroupPreviewMessagge(boolean value) {
        prefsEditor.putBoolean(GroupPreviewMessagge, value).commit();
    }

    public Uri getGroupTone() {
        // Same scheme as the conversation tone: system default sound when never set, null when an
        // empty string was stored.
        String stringTone = appSharedPrefs.getString(GroupTone,
                Settings.System.DEFAULT_NOTIFICATION_URI.toString());
        Uri uri = null;
        if (stringTone != null && !stringTone.isEmpty()) {
            uri = Uri.parse(stringTone);
        }
        return uri;
    }

    /**
     * Null is stored as an empty string, which getGroupTone reads back as null.
     */
    public void setGroupTone(Uri value) {
        String uri = "";
        if (value != null)
            uri = value.toString();
        prefsEditor.putString(GroupTone, uri).commit();
    }

    /**
     * Empties and then deletes every preference file in the app's shared_prefs folder, found as
     * the sibling of the files directory. Clearing each file through its SharedPreferences object
     * also empties the in-memory copy that later getSharedPreferences calls return, which deleting
     * the files alone would not do. The files are deleted only after a one-second pause; an
     * interrupt during the pause is ignored and deletion goes ahead.
     */
    public void clearAll() {
        File cache = new File(Application.getInstance().getFilesDir().getParent() + "/shared_prefs/");
        String[] children = cache.list();
        for (int i = 0; i < children.length; i++) {
            // Stored file names end in .xml; stripping the suffix gives the name
            // getSharedPreferences expects.
            Application.getInstance().getSharedPreferences(children[i].replace(".xml", ""), Context.MODE_PRIVATE).edit().clear().commit();
        }
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e1) {
        }
        for (int i = 0; i < children.length; i++) {
            new File(cache, children[i]).delete();
        }
    }

    /**
     * Null is stored as an empty string, so getExternalText returns "" both after
     * setExternalText(null) and when nothing was saved.
     */
    public void setExternalText(String externalText) {
        if (externalText == null)
            prefsEditor.putString(ExternalText, "").commit();
        else
            prefsEditor.putString(ExternalText, externalText).commit();
    }

    public String getExternalText() {
        String stringUri = appSharedPrefs.getString(ExternalText, "");
        return stringUri;
    }

    public String getNotificationMessage() {
        return appSharedPrefs.getString(NotificationMessage, "");
    }

    public void setNotificationMessage(String externalText) {
        // Null is stored as an empty string, matching the getter's default.
        if (externalText == null)
            prefsEditor.putString(NotificationMessage, "").commit();
        else
            prefsEditor.putString(NotificationMessage, externalText).commit();
    }

    public int getSupportUpdateTextMessage() {
        return appSharedPrefs.getInt(SupportUpdateTextMessage, 0);
    }

    /**
     * Zero is ignored and leaves the stored value in place, so this setter can never write zero;
     * the getter's default is also zero.
     */
    public void setSupportUpdateTextMessage(int feedbackAndSupportUpdateTextMessage) {
        if (feedbackAndSupportUpdateTextMessage != 0)
            prefsEditor.putInt(SupportUpdateTextMessage, feedbackAndSupportUpdateTextMessage).commit();
    }

    public int getFeedbackUpdateTextMessage() {
        return appSharedPrefs.getInt(FeedbackUpdateTextMessage, 0);
    }

    public void setFeedbackUpdateTextMessage(int feedbackAndSupportUpdateTextMessage) {
        // Zero is ignored here as well, keeping the previous value.
        if (feedbackAndSupportUpdateTextMessage != 0)
            prefsEditor.putInt(FeedbackUpdateTextMessage, feedbackAndSupportUpdateTextMessage).commit();
    }

    public void setSenderNotification(String externalText) {
        // Null is ignored and keeps the previous value, unlike setNotificationMessage, which
        // stores an empty string for null.
        if (externalText != null)
            prefsEditor.putString(SenderNotification, externalText).commit();
    }

    public String getSenderNotification() {
        return appSharedPrefs.getString(SenderNotification, "");
    }

    /**
     * Stores each entry as an int under its own map key, so a key only reaches a getter when it
     * matches that getter's key name, such as TicketFileVersion or ShopsWindFileVersion. Each
     * entry commits separately, and every value must be non-null because it is unboxed to int.
     */
    public void setFileVersion(HashMap<String, Integer> fileVersion) {
        if (fileVersion != null && !fileVersion.keySet().isEmpty()) {
            for (String s : fileVersion.keySet()) {
                prefsEditor.putInt(s, fileVersion.get(s)).commit();
            }
        }
    }

    public int getTicketVersion() {
        return appSharedPrefs.getInt(TicketFileVersion, 0);
    }

    public void setTicketVersion(Integer TicketVersion) {
        // The Integer is unboxed, so it must not be null.
        prefsEditor.putInt(TicketFileVersion, TicketVersion).commit();
    }

    public long getLastUpdateVersionFile() {
        return appSharedPrefs.getLong(lastUpdateVersionFile, 0);
    }

    public void setLastUpdateVersionFile(Long lastUpdate) {
        // The Long is unboxed, so it must not be null.
        prefsEditor.putLong(lastUpdateVersionFile, lastUpdate).commit();
    }

    public void setFourceUpdateMunicipals(boolean value) {
        prefsEditor.putBoolean(FourceUpdateMunicipals, value).commit();
    }

    public boolean getFourceUpdateMunicipals() {
        return appSharedPrefs.getBoolean(FourceUpdateMunicipals, false);
    }

    public void setTextSubtitleTicket(String text) {
        prefsEditor.putString(SubtitleTicket, text).commit();
    }

    public String getTextSubtitleTicket() {
        // The default is a localized resource string, looked up on every call when no subtitle was
        // saved.
        return appSharedPrefs.getString(SubtitleTicket, Application.getInstance().getResources().getString(R.string.my_ticket_status));
    }

    public void setSmsSaldoRicevuto(boolean saldo) {
        prefsEditor.putBoolean(SmsSaldoRicevuto, saldo).commit();
    }

    public boolean getSmsSaldoRicevuto() {
        return appSharedPrefs.getBoolean(SmsSaldoRicevuto, false);
    }

    /**
     * Expects exactly four entries in this order: shop, thread, thread type, id. A null list or
     * any other size clears all four keys to empty strings. All four puts go out in one commit, so
     * readers see either the old set or the new one.
     */
    public void setExternalTalkShop(ArrayList<String> parameterSchemaShop) {

        if (parameterSchemaShop != null && parameterSchemaShop.size() == 4) {
            prefsEditor.putString(SchemaShop, parameterSchemaShop.get(0));
            prefsEditor.putString(SchemaShopThread, parameterSchemaShop.get(1));
            prefsEditor.putString(SchemaShopThreadType, parameterSchemaShop.get(2));
            prefsEditor.putString(SchemaShopId, parameterSchemaShop.get(3));
        } else {
            prefsEditor.putString(SchemaShop, "");
            prefsEditor.putString(SchemaShopThread, "");
            prefsEditor.putString(SchemaShopThreadType, "");
            prefsEditor.putString(SchemaShopId, "");
        }
        prefsEditor.commit();
    }

    public String getExternalTalkShop() {
        return appSharedPrefs.getString(SchemaShop, "");
    }

    public String getExternalTalkShopThread() {
        return appSharedPrefs.getString(SchemaShopThread, "");
    }

    public String getExternalTalkShopThreadType() {
        return appSharedPrefs.getString(SchemaShopThreadType, "");
    }

    public String getExternalTalkShopId() {
        return appSharedPrefs.getString(SchemaShopId, "");
    }

    public int getShopsWindVersion() {
        return appSharedPrefs.getInt(ShopsWindFileVersion, 0);
    }

    public void setShopsWindVersion(Integer version) {
        // The Integer is unboxed, so it must not be null.
        prefsEditor.putInt(ShopsWindFileVersion, version).commit();
    }

    public void setFourceUpdateShopsWind(boolean fource) {
        prefsEditor.putBoolean(FourceUpdateShopsWind, fource).commit();
    }

    public boolean getFourceUpdateShopsWind() {
        return appSharedPrefs.getBoolean(FourceUpdateShopsWind, false);
    }

    public int getGamificationVersion() {
        return appSharedPrefs.getInt(GamificationVersion, 0);
    }

    public void setGamificationVersion(int Version) {
        prefsEditor.putInt(GamificationVersion, Version).commit();
    }

    public boolean getGamificationShow() {
        return appSharedPrefs.getBoolean(GamificationShow, false);
    }

    public void setGamificationShow(boolean show) {
        prefsEditor.putBoolean(GamificationShow, show).commit();
    }

    /**
     * Replaces the whole stored set; the list must be non-null, and duplicate entries collapse
     * into one.
     */
    public void setTalkShopFavourites(ArrayList<String> parameterShopFavourites) {
        prefsEditor.putStringSet(ShopFavourites, new HashSet<>(parameterShopFavourites)).commit();
    }

    public Set<String> getTalkShopFavourites() {
        // Returns the set held by SharedPreferences itself; add and remove copy it before changing
        // anything, and callers should leave it unmodified too.
        return appSharedPrefs.getStringSet(ShopFavourites, new HashSet<String>());
    }

    public void addTalkShopFavourites(String parameterShopFavourite) {
        // Works on a copy, because the set returned by getStringSet must not be modified; writing
        // a fresh set also lets the editor record the change. Adding a name already present leaves
        // the set unchanged.
        Set<String> sf = new HashSet<>(appSharedPrefs.getStringSet(ShopFavourites, new HashSet<String>()));
        sf.add(parameterShopFavourite);
        prefsEditor.putStringSet(ShopFavourites, new HashSet<>(sf)).commit();
    }

    public void removeTalkShopFavourites(String parameterShopFavourite) {
        // Same copy-then-write pattern as adding; removing a name that is absent changes nothing.
        Set<String> sf = new HashSet<>(appSharedPrefs.getStringSet(ShopFavourites, new HashSet<String>()));
        sf.remove(parameterShopFavourite);
        prefsEditor.putStringSet(ShopFavourites, new HashSet<>(sf)).commit();
    }

    public boolean isShopFavourites(String parameterShopFavourite) {
        Set<String> sf = appSharedPrefs.getStringSet(ShopFavourites, new HashSet<String>());
        return sf.contains(parameterShopFavourite);
    }

    public boolean localStickersUpdated() {
        return appSharedPrefs.getBoolean(localStickersUpdated, false);
    }

    public void setLocalStickersUpdated(boolean value) {
        prefsEditor.putBoolean(localStickersUpdated, value).commit();
    }

    public boolean isFirstContactsUpdateFinish() {
        // Defaults to true when never set.
        return appSharedPrefs.getBoolean(firstContactsUpdateFinish, true);
    }

    public void setFirstContactsUpdateFinish(boolean value) {
        prefsEditor.putBoolean(firstContactsUpdateFinish, value).commit();

    }

    public boolean isLocationServiceEnabled() {
        return appSharedPrefs.getBoolean(locationServiceEnabled, false);
    }

    public void setLocationServiceEnabled(boolean value) {
        prefsEditor.putBoolean(locationServiceEnabled, value).commit();
    }

    public Long getMonitorLocationDate() {
        // When never set, returns the current time, so the default differs on every call until a
        // value is saved.
        return appSharedPrefs.getLong(monitorLocationDate, new Date().getTime());
    }

    public void setMonitorLocationDate(Long value) {
        prefsEditor.putLong(monitorLocationDate, value).commit();
    }

    public int getStringsVersion() {
        // Defaults to 2 rather than 0 when never set.
        return appSharedPrefs.getInt(stringsVersion, 2);
    }

    public void setStringsVersion(int version) {
        prefsEditor.putInt(stringsVersion, version).commit();
    }

    public String getGamificationPrivacyDescription() {
        return appSharedPrefs.getString(gamificationPrivacyDescription, Application.getInstance().getString(R.string.popup_location_body_label));
    }

    public void setGamificationPrivacyDescription(String value) {
        prefsEditor.putString(gamificationPrivacyDescription, value).commit();
    }

    public String getGamificationPrivacyUrlName() {
        return appSharedPrefs.getString(gamificationPrivacyUrlName, Application.getInstance().getString(R.string.popup_location_body_url_name_label));
    }

    public void setGamificationPrivacyUrlName(String value) {
        prefsEditor.putString(gamificationPrivacyUrlName, value).commit();
    }

    public String getGamificationPrivacyUrl() {
        return appSharedPrefs.getString(gamificationPrivacyUrl, Application.getInstance().getString(R.string.popup_location_body_url_label));
    }

    public void setGamificationPrivacyUrl(String value) {
        prefsEditor.putString(gamificationPrivacyUrl, value).commit();
    }

    public int getStickersVersion() {
        return appSharedPrefs.getInt(STICKERS_VERSION, 0);
    }

    public void setStickersVersion(Integer TicketVersion) {
        // The Integer is unboxed, so it must not be null.
        prefsEditor.putInt(STICKERS_VERSION, TicketVersion).commit();
    }

    public boolean isBusiness() {
        // Only profile value 2 counts as business; the default 0 does not.
        return getMsisdnProfile() == 2;
    }

    public int getMsisdnProfile() {
        return appSharedPrefs.getInt(MSISDN_PROFILE, 0);
    }

    public void setAddCreditService(boolean value) {
        prefsEditor.putBoolean(CREDIT_SERVICE, value).commit();
    }

    public boolean getAddCreditService() {
        return appSharedPrefs.getBoolean(CREDIT_SERVICE, false);
    }

    /**
     * The stored value is the midnight following the last receipt, written by
     * saveLastReceiveGoldenTicketTime, so this is true only once that midnight has passed.
     * Example: saved on the 5th at 15:00 stores the 6th at 00:00, so calls on the 5th return false
     * and calls from just after midnight on the 6th return true. Never saved, the time is 0 and
     * the result is true.
     */
    public boolean isNewDayAfterLastReceiveGoldenTicketTime() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(appSharedPrefs.getLong(LastReceiveGoldenTicketTime, 0));
        Calendar goldenTime = Calendar.getInstance();
        return goldenTime.after(cal);
    }

    public void setMsisdnProfile(int value) {
        prefsEditor.putInt(MSISDN_PROFILE, value).commit();
        // Also records the profile as a custom key in Crashlytics crash reports.
        Crashlytics.setInt("msisdnProfile", value);
    }

    public boolean isPostPaid() {
        // Stored under the msisdnType key; false when never set.
        return appSharedPrefs.getBoolean(MSISDN_TYPE, false);
    }

    public void setPostPaid(boolean value) {
        prefsEditor.putBoolean(MSISDN_TYPE, value).commit();
    }

    /**
     * Stores the start of the next day in the device's time zone, not the current time. Example:
     * called on the 5th at 15:42:10.500, the fields are zeroed to the 5th at 00:00:00.000, then
     * one day is added, giving the 6th at 00:00.
     */
    public void saveLastReceiveGoldenTicketTime() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.add(Calendar.DAY_OF_MONTH, 1);
        prefsEditor.putLong(LastReceiveGoldenTicketTime, cal.getTimeInMillis()).commit();
    }

    public void setBlockConsumer(boolean value){
        // Flag defaults to false when never set, as does the corporate one below.
        prefsEditor.putBoolean(BLOCK_CONSUMER, value).commit();
    }
    public boolean isBlockConsumer(){
        return appSharedPrefs.getBoolean(BLOCK_CONSUMER, false);
    }

    public void setBlockCorporate(boolean value){
        prefsEditor.putBoolean(BLOCK_CORPORATE, value).commit();
    }
    public boolean isBlockCorporate(){
        return appSharedPrefs.getBoolean(BLOCK_CORPORATE, false);
    }
}
