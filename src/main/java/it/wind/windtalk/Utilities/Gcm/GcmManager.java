package it.wind.windtalk.Utilities.Gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import it.wind.windtalk.DataModel.User;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.Services.Device.LocalDatabaseFacade;
import it.wind.windtalk.Utilities.Application;

import java.io.IOException;

/**
 * Manager for the GCM framework.
 */
public class GcmManager {

    static final String TAG = "GcmManager";

    public static final String EXTRA_MESSAGE = "message";
    public static final String PROPERTY_REG_ID = "registration_id";
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    public static final String PROPERTY_APP_VERSION = "appVersion";
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private GoogleCloudMessaging gcm;
    private Context context;


    /**
     * Registration starts only when checkPlayServices passes. That check needs a current,
     * non-finishing activity, so calling this with no activity on screen skips registration
     * silently.
     */
    public void init(Context context, String accountIdentifier) {
        this.context = context;

        // Check device for Play Services APK.
        if (checkPlayServices()) {

            gcm = GoogleCloudMessaging.getInstance(context);

            // The "accountIdentifier" extra key must match the one GcmRegistrationService reads
            // with getStringExtra.
            Intent intent = new Intent(context, GcmRegistrationService.class);
            intent.putExtra("accountIdentifier", accountIdentifier);
            context.startService(intent);

        } else {
            Logger.i(TAG, "No valid Google Play Services APK found.");
        }
    }

    public GoogleCloudMessaging getGcm() {
        return gcm;
    }

    /**
     * Send a GCM message.
     *
     * @param bundle The bundle data.
     */
    public void sendNotification(final Bundle bundle)
    {

        // The sender is added only when a user is registered. The caller's bundle is changed in
        // place, not copied.
        User loggedUser = User.getRegisteredUser();
        if (loggedUser != null) {
            String userIdentifier = loggedUser.getAccountIdentifier();
            bundle.putString("senderIdentifier", userIdentifier);
        }
        final Bundle data = bundle;

        // The send runs off the calling thread because gcm.send does network I/O and throws
        // IOException.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                long t = System.currentTimeMillis();
                double r = Math.random() * 10000;

                // This is string concatenation, not a sum. The cast keeps only the low 32 bits of
                // the time, which may be negative. For example, (int) t = 1234567 and (int) r = 42
                // give "123456742".
                String msg = "" + (int) t + (int) r;
                try {
                    // gcm is still null when init was never called or Play Services were
                    // unavailable.
                    if (gcm == null) {
                        // Create a single instance or GoogleCloudMessaging to be used by the application (thread safe).
                        gcm = GoogleCloudMessaging.getInstance(Application.getInstance());
                    }
                    // The destination is the sender id followed by "@gcm.googleapis.com".
                    gcm.send(SENDER_ID + "@gcm.googleapis.com", msg, data);
                    Logger.i(TAG, "GCM sent message #" + msg);
                } catch ( Exception ex) {
                    Logger.e(TAG, "GCM failed to send message");
                    Logger.printStackTrace(ex);
                }
                return null;
            }
        }.execute();

    }

    /**
     * Send a GCM to a specific user.
     *
     * @param accountIdentifier The account identifier of the user that must receive the notification.
     * @param data              The message contained in the notification.
     */
    public void sendNotificationToUser(String accountIdentifier, Bundle data) {

        // Like sendNotification, this writes into the caller's bundle.
        data.putString("receiver", accountIdentifier);
        sendNotification(data);
    }

    /**
     * Send a GCM to users subscribed to a specific channel.
     *
     * @param channelID The id of the channel.
     * @param data      The data.
     */
    public void sendNotificationToChannel(String channelID, Bundle data) {

        data.putString("channel", channelID);
        sendNotification(data);
    }

    /**
     * Send a full text for a notification.
     *
     * @param accountIdentifier The account identifier of the user that must receive the notification.
     * @param title             The short message of the notification.
     * @param message           The full message of the notification.
     */
    public void sendFullTextualNotificationToUser(String accountIdentifier, String title, String message) {
        Bundle data = new Bundle();
        data.putString("msg", title);
        data.putString("fullMsg", message);
        sendNotificationToUser(accountIdentifier, data);
    }

    /**
     * Send a text with a title for a notification.
     *
     * @param userNode The account identifier of the user that must receive the notification.
     * @param msgKey   The message of the notification.
     * @param msgValue The title of the notification.
     */
    public void sendTextualNotificationToUser(String userNode, String msgKey, String msgValue) {
        Bundle data = new Bundle();
        data.putString("msg", msgKey);
        data.putString("title", msgValue);
        sendNotificationToUser(userNode, data);
    }

    /**
     * Send a text for a notification using localization.
     *
     * @param accountIdentifier The account identifier of the user that must receive the notification.
     * @param context           The context.
     * @param resourceId        A reference to a string resource.
     */
    public void sendTextualNotificationToUser(String accountIdentifier, Context context, int resourceId) {
        Resources resources = context.getResources();
        // The resource name, in "package:type/entry" form, is sent instead of the text in this
        // device's language. An invalid id throws Resources.NotFoundException here.
        String resourceName = resources.getResourceName(resourceId);

        Bundle data = new Bundle();
        data.putString("msg_id", resourceName);
        sendNotificationToUser(accountIdentifier, data);
    }

    /**
     * Send a full text for a notification.
     *
     * @param channelID The id of the channel.
     * @param title     The short message of the notification.
     * @param message   The full message of the notification.
     */
    public void sendFullTextualNotificationToChannel(String channelID, String title, String message) {
        Bundle data = new Bundle();
        data.putString("msg", title);
        data.putString("fullMsg", message);
        sendNotificationToChannel(channelID, data);
    }


    /**
     * Subscribe to notifications channel.
     *
     * @param groupServerId The channel id.
     */
    public void subscribeToNotificationsChannel(final String groupServerId) {
        final Context context = Application.getInstance().getBaseContext();
        final String registrationToken = getRegistrationId(context);
        // Nothing is sent without a non-empty stored token and a non-empty id. A null
        // groupServerId throws here.
        if (registrationToken != null && !registrationToken.isEmpty() && groupServerId.length() > 0) {
            final String topic = "/topics/accountIdentifier_" + groupServerId;
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    Logger.i("subscribeToNotificationsChannel", "topics**" + groupServerId);
                    LocalDatabaseFacade db = LocalDatabaseFacade.getInstance();
                    try {
                        // Google Cloud Messaging
                        GcmPubSub pubSub = GcmPubSub.getInstance(context);
                        pubSub.subscribe(registrationToken, topic, null);
                        // The outcome is recorded in the local database either way, with the time
                        // and the token used.
                        db.updateSubscribeGroupStatus(groupServerId, true, Utils.getDatetime(), registrationToken);
                    } catch (IOException e) {
                        Logger.e(TAG, "Failed to subscribe to " + topic);
                        Logger.printStackTrace(e);
                        db.updateSubscribeGroupStatus(groupServerId, false, Utils.getDatetime(), registrationToken);
                    }
                    return null;
                }
            }.execute();
        }
    }

    /**
     * Unsubscribe from notifications channel.
     *
     * @param groupServerId The channel id.
     */
    public void unsubscribeFromNotificationsChannel(final String groupServerId) {
        final Context context = Application.getInstance().getBaseContext();
        final String registrationToken = getRegistrationId(context);
        // Nothing is sent without a non-empty stored token and a non-empty id.
        if (registrationToken != null && !registrationToken.isEmpty() && groupServerId.length() > 0) {
            final String topic = "/topics/" + groupServerId;
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        // Google Cloud Messaging
                        GcmPubSub pubSub = GcmPubSub.getInstance(context);
                        // This runs on a background thread. Failures are only logged and nothing
                        // is recorded locally.
                        pubSub.unsubscribe(registrationToken, topic);
                    } catch (IOException e) {
                        Logger.e(TAG, "Failed to unsubscribe from " + topic);
                        Logger.printStackTrace(e);
                    }
                    return null;
                }
            }.execute();
        }
    }


    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices() {
        boolean result = false;
        // The error dialog needs a live activity to attach to. Without one, availability is not
        // checked and false is returned.
        if (Application.getInstance().getCurrentActivity() != null && !Application.getInstance().getCurrentActivity().isFinishing()) {

            GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
            int resultCode = googleAPI.isGooglePlayServicesAvailable(context);

            if (resultCode != ConnectionResult.SUCCESS) {
                // A resolvable error shows the dialog but still returns false, so the caller does
                // not register this time.
                if (googleAPI.isUserResolvableError(resultCode)) {
                    googleAPI.getErrorDialog(Application.getInstance().getCurrentActivity(), resultCode,
                            PLAY_SERVICES_RESOLUTION_REQUEST).show();
                } else {
                    Utils.showToast("This device is not supported.");
                    Logger.i(TAG, "This device is not supported.");
                }
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * @return The {@code SharedPreferences} in which the GCM registration is stored.
     */
    static SharedPreferences getGCMPreferences(Context context) {
        // The file is named after the package and read and written by both GcmManager and
        // GcmRegistrationService.
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // This value is stored with the token and compared in getRegistrationId.
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     *
     * @param context the context
     * @return registration ID, or empty string if there is no existing
     * registration ID.
     */
    public String getRegistrationId(Context context) {
        final SharedPreferences preferences = getGCMPreferences(context);
        // A missing key yields "", so callers never get null.
        String registrationId = preferences.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Logger.i(TAG, "Registration not found.");
            registrationId = "";
        } else {
            // Check if app was updated; if so, it must clear the registration ID
            // since the existing regID is not guaranteed to work with the new
            // app version.
            int registeredVersion = preferences.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
            int currentVersion = getAppVersion(context);
            if (registeredVersion != currentVersion) {
                Logger.i(TAG, "App version changed.");
                registrationId = "";
            }
        }
        return registrationId;
    }

    /**
     * This deletes the instance id on a new thread because the call blocks. The token in
     * SharedPreferences is removed once the instance id is deleted.
     */
    public void deleteToken(final Context context) {

        try {

            final InstanceID instanceID = InstanceID.getInstance(context);

            Thread thread = new Thread(new Runnable() {
                public void run() {
                    try {
                        instanceID.deleteInstanceID();
                        removeRegistrationId(context);
                    } catch (Exception e) {
                        // Errors from the background thread are only printed, and the caller is
                        // never told.
                        e.printStackTrace();
                    }
                }
            });

            thread.start();
        } catch (Exception ex) {
            ErrorManager.exception(ex);
        }
    }

    /**
     * Removes the registration ID from the application's {@code SharedPreferences}.
     *
     * @param context application's context.
     */
    private void removeRegistrationId(Context context) {
        // Only the token is removed. The stored app version stays.
        final SharedPreferences preferences = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        Logger.i(TAG, "Removing regId on app version " + appVersion);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(PROPERTY_REG_ID);
        // commit writes synchronously, so the removal is on disk before this returns.
        editor.commit();
    }
}
