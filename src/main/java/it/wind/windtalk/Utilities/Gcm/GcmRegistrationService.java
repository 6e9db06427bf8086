/*
 * Registers the app for push messages. It fetches an instance-ID token for the sender id on the
 * service's worker thread, then sends it to the account server together with the account
 * identifier and the app_version string. It also saves the token with the current versionCode in
 * the shared preferences that GcmManager reads. GcmManager.getRegistrationId treats a stored token
 * as valid only while that versionCode matches the installed one.
 */
package it.wind.windtalk.Utilities.Gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Foundations.Utils.NetworkUtils;
import it.wind.windtalk.R;
import it.wind.windtalk.Services.Server.ServerOperationsFactory;

/**
 * This IntentService does the actual work of registering with Google Play Services.
 */
public class GcmRegistrationService extends IntentService {

    private static final String TAG = "GcmRegistrationService";
    public static final int RETRY_NUMBER = 5;
    /**
     * Counts failed server calls since the last success. Retries stop once it exceeds
     * RETRY_NUMBER.
     */
    private int retryNumber = 0;

    public GcmRegistrationService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // GcmManager.init starts this service with an accountIdentifier extra; a null intent does
        // nothing.
        if (intent != null) {
            try {
                // Locks on the constant TAG string, so any entries into this block run one at a
                // time.
                synchronized (TAG) {
                    String accountIdentifier = intent.getStringExtra("accountIdentifier");

                    InstanceID instanceID = InstanceID.getInstance(this);
                    // This call can block on network I/O, which is allowed here because
                    // onHandleIntent runs off the main thread; any failure lands in the catch
                    // below.
                    String token = instanceID.getToken(GcmManager.SENDER_ID, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

                    Logger.i(TAG, "GCM Registration Token: " + token);

                    sendRegistrationIdToBackend(this, accountIdentifier, token, getResources().getString(R.string.app_version));
                    // The token is stored without waiting for the asynchronous server result;
                    // onSuccess stores it again with the same values.
                    storeRegistrationId(this, token);
                }
            } catch (Exception ex) {
                ErrorManager.exception(ex);
            }
        }
    }

    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param context application's context.
     * @param regId registration ID
     */
    private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences preferences = GcmManager.getGCMPreferences(context);
        int appVersion = GcmManager.getAppVersion(context);
        Logger.i(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(GcmManager.PROPERTY_REG_ID, regId);
        editor.putInt(GcmManager.PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }

    /**
     * Sends the registration ID to the app server.
     *
     * @param accountIdentifier The account identifier of the user.
     * @param regid The registration ID.
     */
    private void sendRegistrationIdToBackend(final Context context, final String accountIdentifier, final String regid, String buildVersion) {

        ServerOperationsFactory.getAccountService().createStoreGcmTokenOperation(accountIdentifier, regid, buildVersion)
                .execute(new OperationResult() {

            @Override
            protected void onSuccess(Object data) {
                // Resetting lets a later failure streak get its full set of retries.
                retryNumber = 0;
                storeRegistrationId(context, regid);
            }

            @Override
            protected void onFail(Object data) {
                ErrorManager.error("sendRegistrationIdToBackend *** FAIL");

                retryNumber++;

                // With RETRY_NUMBER 5, the counter reaches 1 to 5 on successive failures, and each
                // failure schedules a retry after 1, 2, 3, 4 and 5 seconds. The sixth failure
                // makes it 6 and stops.
                if (NetworkUtils.isConnected() && retryNumber <= RETRY_NUMBER) {
                    // wait n seconds, then retry; this callback runs on the main thread, so the
                    // wait is posted rather than slept
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Reads the version string again for the retry instead of reusing the
                            // captured parameter.
                            String buildVersion = getApplicationContext().getString(R.string.app_version);
                            sendRegistrationIdToBackend(context, accountIdentifier, regid, buildVersion);
                        }
                    }, retryNumber * 1000);
                }

            }
        });
    }
}
