/*
 * Static helpers for the app's screens: navigation and fragment swaps, toasts and dialogs, runtime
 * permissions, date conversion, Italian phone numbers and address-book access, file paths and
 * links. Many methods only forward to it.wind.windtalk.Utilities.Utils. The rest use the
 * application instance and the activity it reports as current. UI work goes through runOnMain,
 * which runs at once on the main thread and posts otherwise, so a method called from a background
 * thread can return before its dialog, fragment or permission prompt appears. The only mutable
 * state is the loading dialog, which each new show replaces after dismissing the one before.
 */
package it.wind.windtalk.Foundations.Utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import it.wind.windtalk.DataModel.ContactBook.Contact;
import it.wind.windtalk.DataModel.Messaging.AttachmentMessage;
import it.wind.windtalk.DataModel.Messaging.ContactsMessage;
import it.wind.windtalk.Foundations.ContractFoundation;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.R;
import it.wind.windtalk.Services.Server.HttpNetworkService.NetConfig;
import it.wind.windtalk.UI.Activity.Seguimi.SeguimiMapActivity;
import it.wind.windtalk.UI.Dialog.InfoDialog;
import it.wind.windtalk.UI.Dialog.LoadingDialog;
import it.wind.windtalk.Utilities.Application;
import it.wind.windtalk.Utilities.ClickSpan;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import retrofit.RetrofitError;

/**
 * Context-free helpers: they work on the application and on its current activity, and hand the
 * work to it.wind.windtalk.Utilities.Utils where that class already does it.
 */
public final class Utils {

    /**
     * Log tag used when a dialog dismissal or a stream close fails and the error is only logged.
     */
    private static final String TAG = Utils.class.getSimpleName();

    /**
     * Prefix of the server id of every "seguimi" (follow me) group.
     */
    private static final String NAME_GROUP_FOLLOW_ME = "seguimi_";

    /**
     * Wire form of dates inside messages (seguimi expiry, event start and end), always in UTC.
     */
    private static final String DATETIME_FORMAT = ContractFoundation.DATE_FORMAT_DATE_TIME;
    /**
     * Parsed and formatted in the device time zone, so "05/03/2018" reads back as local midnight
     * of that day.
     */
    private static final String DATE_GGMMYYYY_FORMAT = "dd/MM/yyyy";
    /**
     * Display format in the device time zone, with 24-hour time.
     */
    private static final String DATETIME_STRING_FORMAT = "dd/MM/yyyy HH:mm";

    /**
     * Request codes passed to ActivityCompat.requestPermissions; each group has its own value so
     * the activity's permission result can tell which request it answers.
     */
    private static final int PERMISSION_LOCATION = 1;
    private static final int PERMISSION_CALL_PHONE = 2;
    private static final int PERMISSION_EXTERNAL_STORAGE = 3;
    private static final int PERMISSION_MIC = 4;
    private static final int PERMISSION_READ_CONTACTS = 5;
    private static final int PERMISSION_REGISTRATION = 6;
    private static final int PERMISSION_SMS = 7;

    /**
     * One loading dialog at a time: dismissLoadingWindDialog closes the last one shown.
     */
    private static LoadingDialog loadingDialog;

    /**
     * Private so the class is only used through its static methods.
     */
    private Utils() {
    }

    //region THREADS AND NAVIGATION

    private static void runOnMain(Runnable runnable) {
        // On the main thread the runnable runs before this method returns; from any other thread
        // it is queued on the main looper and runs later, so callers must not expect its effect to
        // be visible on return.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /**
     * Returns null both when no activity is reported and when the reported one is finishing, so
     * callers never show UI on a closing screen.
     */
    private static FragmentActivity getCurrentActivity() {
        FragmentActivity activity = Application.getInstance().getCurrentActivity();
        return (activity != null && !activity.isFinishing()) ? activity : null;
    }

    /**
     * Starts the intent from the current activity, or from the application as a new task.
     */
    private static void startActivity(Intent intent) {
        // Starting from an application context requires FLAG_ACTIVITY_NEW_TASK on Android, hence
        // the flag only in the no-activity branch.
        Activity activity = getCurrentActivity();
        try {
            if (activity != null) {
                activity.startActivity(intent);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Application.getInstance().startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            ErrorManager.exception(e, ErrorManager.Severity.WARNING);
        }
    }

    public static void showNewFragment(final Fragment fragment, final boolean addToBackStack, final String tag) {
        // Takes the reported activity directly, without the finishing check that
        // getCurrentActivity applies.
        final FragmentActivity activity = Application.getInstance().getCurrentActivity();
        if (ErrorManager.check(activity != null && fragment != null)) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    // Built inside the runnable because fragment transactions must be made on the
                    // main thread.
                    FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                    // Replaces whatever is in R.id.container; the tag names the fragment and, when
                    // stacked, also the back-stack entry.
                    transaction.replace(R.id.container, fragment, tag);
                    if (addToBackStack) {
                        transaction.addToBackStack(tag);
                    }
                    // commitAllowingStateLoss lets the swap go through even after the activity
                    // saved its state, at the cost of the change not surviving a state restore.
                    transaction.commitAllowingStateLoss();
                }
            });
        }
    }

    /**
     * Navigation overloads that only forward to the Utilities class with the same arguments.
     */
    public static void goTo(Activity activity, Class<?> myClass) {
        it.wind.windtalk.Utilities.Utils.goTo(activity, myClass);
    }

    public static void goTo(Activity activity, Class<?> myClass, String key, String value) {
        it.wind.windtalk.Utilities.Utils.goTo(activity, myClass, key, value);
    }

    public static void goTo(Activity activity, Class<?> myClass, String key, String[] values) {
        it.wind.windtalk.Utilities.Utils.goTo(activity, myClass, key, values);
    }

    public static void goTo(Activity activity, Class<?> myClass, String key, String key1, String key2,
                            List<HashMap<String, Object>> media, int position, String title) {
        it.wind.windtalk.Utilities.Utils.goTo(activity, myClass, key, key1, key2, media, position, title);
    }

    /**
     * An int extra and a list extra, e.g. the FAQ section id and the filtered FAQ list.
     */
    public static void goTo(Activity activity, Class<?> myClass, String key, int value, String listKey, ArrayList<?> list) {
        // The list is stored as Serializable, so its elements must be serializable too or putting
        // the bundle into the intent fails at runtime.
        if (ErrorManager.check(activity != null)) {
            Intent i = new Intent(activity, myClass);
            Bundle bundle = new Bundle();
            bundle.putInt(key, value);
            bundle.putSerializable(listKey, list);
            i.putExtras(bundle);
            activity.startActivity(i);
        }
    }

    public static void goToClear(Activity activity, Class<?> myClass) {
        it.wind.windtalk.Utilities.Utils.goToClear(activity, myClass);
    }

    public static void goToFinish(Activity activity, Class<?> myClass) {
        it.wind.windtalk.Utilities.Utils.goToFinish(activity, myClass);
    }

    public static void goToForResult(Activity activity, Class<?> myClass, String key, String[] values, int requestCode) {
        it.wind.windtalk.Utilities.Utils.goToForResult(activity, myClass, key, values, requestCode);
    }

    /**
     * Opens the seguimi map for a result, which ChatFragment reads back under request code 88.
     */
    public static void goToSeguimiMapActivity(Activity activity, Class<?> myClass,
                                              String senderKey, String userKey, String locationKey,
                                              String expiredDateKey, String sendDateKey, String serverMessageIdKey,
                                              String senderAccountIdentifier, String userAccountIdentifier,
                                              Parcelable location, Date expiredDate, Date sendDate, String serverMessageId) {
        // The bundle keys are chosen by the caller, so the map activity must read the extras back
        // under the same keys; dates go in as Serializable and the location as Parcelable.
        if (ErrorManager.check(activity != null)) {
            Intent i = new Intent(activity, myClass);
            Bundle bundle = new Bundle();
            bundle.putString(senderKey, senderAccountIdentifier);
            bundle.putString(userKey, userAccountIdentifier);
            bundle.putParcelable(locationKey, location);
            bundle.putSerializable(expiredDateKey, expiredDate);
            bundle.putSerializable(sendDateKey, sendDate);
            bundle.putString(serverMessageIdKey, serverMessageId);
            i.putExtras(bundle);
            // The result returns to the calling activity's onActivityResult with
            // SeguimiMapActivity.REQUEST_CODE.
            activity.startActivityForResult(i, SeguimiMapActivity.REQUEST_CODE);
        }
    }

    public static void hideSoftKeyboard(Activity activity) {
        it.wind.windtalk.Utilities.Utils.hideSoftKeyboard(activity);
    }

    /**
     * Opens the MyWind app when installed (returns true), else its store page (returns false).
     */
    public static boolean openMyWind(Activity activity) {
        // Without an activity nothing is opened and false is returned, the same as when the store
        // is shown.
        if (!ErrorManager.check(activity != null)) {
            return false;
        }
        String packageName = activity.getString(R.string.mywind_pkg);
        // Null from getLaunchIntentForPackage means the package is not installed or has no
        // launcher entry.
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launch != null) {
            activity.startActivity(launch);
            return true;
        }
        try {
            // Tries the store app first via the market scheme.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            // No store app: falls back to the web store page through the private startActivity,
            // which uses the current activity rather than the one passed in and only logs a
            // warning if even a browser is missing.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
        return false;
    }

    public static boolean isMyServiceRunning(Class<?> serviceClass) {
        // Integer.MAX_VALUE asks for every running service; since Android O the list holds only
        // the caller's own services, which is enough for this app's services.
        ActivityManager manager = (ActivityManager) Application.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Compares fully qualified class names, so a same-named class in another package does
            // not match.
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    //endregion

    //region TOASTS AND DIALOGS

    public static void showToast(String text) {
        // Toasts use the application context, so they can be shown with no activity on screen.
        it.wind.windtalk.Utilities.Utils.showToast(Application.getInstance(), text);
    }

    public static void showToast(int resId) {
        it.wind.windtalk.Utilities.Utils.showToast(Application.getInstance(), resId);
    }

    /**
     * The check runs on the calling thread; the dialog itself is created on the main thread.
     */
    public static void showProgressDialog(final int resId, final Activity activity) {
        if (ErrorManager.check(activity != null)) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    it.wind.windtalk.Utilities.Utils.showProgressDialog(activity, resId);
                }
            });
        }
    }

    /**
     * Posted like the show, so a dismiss queued after a show from the same background thread runs
     * after it.
     */
    public static void dismissProgressDialog() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                it.wind.windtalk.Utilities.Utils.dismissProgressDialog();
            }
        });
    }

    public static ProgressDialog showCompressVideoProgressDialog(String message) {
        // Falls back to the application context when no usable activity exists; the call is not
        // moved to the main thread, unlike the matching dismiss.
        Activity activity = getCurrentActivity();
        return it.wind.windtalk.Utilities.Utils.showCompressVideoProgressDialog(activity != null ? activity : Application.getInstance(), message);
    }

    public static void dismissCompressVideoProgressDialog() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                it.wind.windtalk.Utilities.Utils.dismissCompressVideoProgressDialog();
            }
        });
    }

    public static void showAlertDialog(Activity activity, int title, int message) {
        it.wind.windtalk.Utilities.Utils.showAlertDialog(activity, title, message);
    }

    public static void showAlertDialog(Activity activity, int title, int message, DialogInterface.OnClickListener listener) {
        it.wind.windtalk.Utilities.Utils.showAlertDialog(activity, title, message, listener);
    }

    public static void showTwoOptionsDialog(Activity activity, int title, int message, int positiveButton, int negativeButton,
                                            boolean cancelable, DialogInterface.OnClickListener listener) {
        it.wind.windtalk.Utilities.Utils.showTwoOptionsDialog(activity, title, message, positiveButton, negativeButton, cancelable, listener);
    }

    /**
     * Shows an info dialog with a close area in the current activity; returns it, or null when
     * no activity is on screen.
     */
    public static InfoDialog showInfoDialog(String title, String text, boolean html, boolean canceledOnTouchOutside) {
        // A null return means no dialog was created at all, so callers must null-check before
        // touching it.
        final FragmentActivity activity = getCurrentActivity();
        if (activity == null) {
            return null;
        }
        // The dialog is built here on the calling thread; only showing it is moved to the main
        // thread, so the returned object may not be on screen yet.
        final InfoDialog infoDialog = InfoDialog.newInstance(canceledOnTouchOutside, true, title, text, InfoDialog.INFO, html);
        runOnMain(new Runnable() {
            @Override
            public void run() {
                infoDialog.showOnlyOnce(activity.getSupportFragmentManager(), InfoDialog.TAG);
            }
        });
        return infoDialog;
    }

    public static InfoDialog showInfoDialog(String text) {
        // No title, plain text (no HTML) and dismissed by a touch outside.
        return showInfoDialog(null, text, false, true);
    }

    public static InfoDialog showInfoDialog(int resId) {
        // Resolves the string from the application resources, so it works without an activity.
        return showInfoDialog(Application.getInstance().getString(resId));
    }

    public static LoadingDialog showLoadingWindDialog() {
        return showLoadingWindDialog(LoadingDialog.newInstance());
    }

    /**
     * @param timeout milliseconds before the dialog closes itself and shows timeoutMessage; -1 for none
     */
    public static LoadingDialog showLoadingWindDialog(int timeout, String timeoutMessage) {
        // For example a timeout of 30000 closes the dialog after 30 seconds and shows
        // timeoutMessage; -1 keeps it until dismissLoadingWindDialog.
        return showLoadingWindDialog(LoadingDialog.newInstance(timeout, timeoutMessage));
    }

    private static LoadingDialog showLoadingWindDialog(final LoadingDialog dialog) {
        // Dismisses any previous loading dialog first, so at most one is tracked and a stale one
        // cannot stay on screen.
        dismissLoadingWindDialog();
        // Recorded even when no activity can show it, so isShowWindDialog still reports on it and
        // a later dismiss still clears it.
        loadingDialog = dialog;
        final FragmentActivity activity = getCurrentActivity();
        if (activity != null) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    dialog.showOnlyOnce(activity.getSupportFragmentManager(), LoadingDialog.TAG);
                }
            });
        }
        return dialog;
    }

    /**
     * True while the last loading dialog is up, i.e. neither dismissed nor timed out.
     */
    public static boolean isShowWindDialog() {
        // Depends on the last dialog only; a dialog replaced by a newer show is no longer
        // consulted.
        return loadingDialog != null && loadingDialog.isShowing();
    }

    public static void dismissLoadingWindDialog() {
        // Clears the field before posting, so the queued dismissal works only on this dialog and a
        // dialog shown right after is left alone.
        final LoadingDialog dialog = loadingDialog;
        loadingDialog = null;
        if (dialog != null) {
            // A dialog not created yet closes itself as soon as it starts.
            dialog.setDismiss();
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (dialog.isAdded()) {
                            // Read before dismissing, since a dismissed fragment is detached and
                            // may no longer return its manager.
                            FragmentManager fragmentManager = dialog.getFragmentManager();
                            dialog.dismissAllowingStateLoss();
                            // Frees the tag at once, so that a loading dialog shown next is added.
                            fragmentManager.executePendingTransactions();
                        }
                    } catch (Exception e) {
                        // A dismissal that fails, for example after the activity is gone, is only
                        // logged so the caller continues.
                        Logger.e(TAG, e.getMessage());
                    }
                }
            });
        }
    }

    public static void makeLinkClickable(TextView textView, String textToClick, int colorResId, ClickSpan.OnClickListener listener) {
        if (ErrorManager.check(textView != null)) {
            // The color is resolved through the TextView's own context, then the span setup is
            // done by the Utilities version.
            textView.setLinkTextColor(ContextCompat.getColor(textView.getContext(), colorResId));
            it.wind.windtalk.Utilities.Utils.makeLinkClickable(textView, textToClick, listener);
        }
    }

    public static int dpToPx(int dp) {
        // For example 15 dp at density 1.5 gives 22.5, which Math.round turns into 23 px.
        return Math.round(dp * Application.getInstance().getResources().getDisplayMetrics().density);
    }

    /**
     * A Throwable is reported as it is; an HTTP error also shows the API's message for its status.
     */
    public static void manageRetrofitErrorHttpOperation(Object error, ErrorManager.Severity severity) {
        // Only a RetrofitError that carries an HTTP response gets the status toast; network
        // failures without a response skip it.
        if (error instanceof RetrofitError && ((RetrofitError) error).getResponse() != null) {
            it.wind.windtalk.Utilities.Utils.showToastApiError(Application.getInstance(), ((RetrofitError) error).getResponse().getStatus());
        }
        // A RetrofitError is also a Throwable, so after its toast it is reported here too, with
        // the given severity.
        if (error instanceof Throwable) {
            ErrorManager.exception((Throwable) error, severity);
        } else {
            // Non-throwable errors are reported as text, for example null gives just "HTTP
            // operation failed".
            ErrorManager.error("HTTP operation failed" + (error != null ? ": " + error : ""), severity);
        }
    }

    //endregion

    //region PERMISSIONS

    /**
     * True when every permission is granted; otherwise, when request is set, asks the current
     * activity for the missing ones and returns false.
     */
    private static boolean checkPermissions(boolean request, final int requestCode, String... permissions) {
        // Collects only the permissions not yet granted, so a request never re-asks for ones the
        // user already allowed; an empty list of permissions returns true.
        final List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(Application.getInstance(), permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        final FragmentActivity activity = getCurrentActivity();
        // With request false, or with no activity on screen, this is a pure check and nothing is
        // shown.
        if (request && activity != null) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    // Runs on the main thread; the user's answer arrives later in the activity's
                    // onRequestPermissionsResult with requestCode, never as this method's return
                    // value.
                    ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), requestCode);
                }
            });
        }
        // False here only means "not granted yet", even when a request has just been sent.
        return false;
    }

    public static boolean checkSelfPermission_ACCESS_FINE_LOCATION() {
        // The no-argument variants always prompt when something is missing.
        return checkSelfPermission_ACCESS_FINE_LOCATION(true);
    }

    public static boolean checkSelfPermission_ACCESS_FINE_LOCATION(boolean request) {
        return checkPermissions(request, PERMISSION_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static boolean checkSelfPermission_CALL_PHONE() {
        return checkPermissions(true, PERMISSION_CALL_PHONE, Manifest.permission.CALL_PHONE);
    }

    public static boolean checkSelfPermission_EXTERNAL_STORAGE() {
        return checkSelfPermission_EXTERNAL_STORAGE(true);
    }

    public static boolean checkSelfPermission_EXTERNAL_STORAGE(boolean request) {
        return checkPermissions(request, PERMISSION_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean checkSelfPermission_MIC() {
        return checkPermissions(true, PERMISSION_MIC, Manifest.permission.RECORD_AUDIO);
    }

    public static boolean checkSelfPermission_READ_CONTACTS() {
        return checkPermissions(true, PERMISSION_READ_CONTACTS, Manifest.permission.READ_CONTACTS);
    }

    public static boolean checkSelfPermission_SMS() {
        // Both SMS permissions are checked under one code; if only one is missing, only that one
        // is asked for.
        return checkPermissions(true, PERMISSION_SMS, Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS);
    }

    /**
     * Registration reads the device number and the SMS with the verification code.
     */
    public static void checkSelfPermission_Registration(final FragmentActivity activity) {
        // Uses the given activity and the calling thread, not getCurrentActivity and runOnMain,
        // and returns nothing; the outcome comes back with PERMISSION_REGISTRATION.
        if (ErrorManager.check(activity != null)) {
            final List<String> missing = new ArrayList<>();
            // The phone-state permission is for reading the device number, the two SMS ones for
            // the verification message.
            for (String permission : new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS}) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
            if (!missing.isEmpty()) {
                ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), PERMISSION_REGISTRATION);
            }
        }
    }

    //endregion

    //region DATES

    public static Date getDatetime() {
        // The current instant; format it with getFormattedDatetime for the UTC wire form.
        return new Date();
    }

    /**
     * Reads back a date written by getFormattedDatetime; null when the text is not one.
     */
    public static Date getDatetime(String datetime) {
        // UTC on both sides, so getDatetime(getFormattedDatetime(d)) gives back d down to the
        // precision of the pattern, whatever the device time zone.
        return parse(datetime, DATETIME_FORMAT, TimeZone.getTimeZone("UTC"));
    }

    public static String getFormattedDatetime(Date date) {
        return format(date, DATETIME_FORMAT, TimeZone.getTimeZone("UTC"));
    }

    public static Date getDatetimeGGMMYYYY(String date) {
        // Null or empty text gives null without a log; unparseable text logs a warning and gives
        // null.
        return parse(date, DATE_GGMMYYYY_FORMAT, TimeZone.getDefault());
    }

    public static String getFormattedDatetimeGGMMYYYY(Date date) {
        // Formatted in the device time zone, the counterpart of getDatetimeGGMMYYYY.
        return format(date, DATE_GGMMYYYY_FORMAT, TimeZone.getDefault());
    }

    /**
     * Day and time for display, e.g. "05/03/2018 14:07".
     */
    public static String getFormattedDatetimeString(Date date) {
        // Uses the device time zone, unlike the UTC wire format, so the same instant reads
        // differently on devices in different zones.
        return format(date, DATETIME_STRING_FORMAT, TimeZone.getDefault());
    }

    /**
     * A new SimpleDateFormat per call because that class keeps mutable state and is not
     * thread-safe; Locale.US keeps the digits ASCII on any device locale.
     */
    private static String format(Date date, String pattern, TimeZone timeZone) {
        if (date == null) {
            return null;
        }
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.US);
        formatter.setTimeZone(timeZone);
        return formatter.format(date);
    }

    /**
     * SimpleDateFormat is lenient by default, so an out-of-range day such as "32/01/2018" rolls
     * over into February rather than failing, and parse(String) ignores text after the matched
     * prefix.
     */
    private static Date parse(String text, String pattern, TimeZone timeZone) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.US);
        formatter.setTimeZone(timeZone);
        try {
            return formatter.parse(text);
        } catch (ParseException e) {
            ErrorManager.exception(e, ErrorManager.Severity.WARNING);
            return null;
        }
    }

    /**
     * "oggi"/"ieri"/"dd/MM/yy" and "HH:mm" of an access that many seconds ago.
     */
    public static String[] getLastAccessString(long lastAccessInSecond) {
        // Forwards to the Utilities version, which builds the two strings.
        return it.wind.windtalk.Utilities.Utils.getLastAccessString(lastAccessInSecond);
    }

    /**
     * @param month 0-based, as Calendar and the date picker give it
     */
    public static String dateFormat_dd_MMM_yyyy(int year, int month, int day) {
        // clear() zeroes the time fields, so the date is midnight; for example (2018, 2, 5) is 5
        // March and gives "05 mar 2018" with an Italian default locale.
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        // Month abbreviation follows the device locale, not Locale.US.
        return new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(calendar.getTime());
    }

    public static String hourFormat_HH_mm(int hour, int minute) {
        // Zero-padded to two digits, for example (9, 5) gives "09:05".
        return String.format(Locale.US, "%02d:%02d", hour, minute);
    }

    /**
     * One line of the event period, e.g. "Dal lunedì 5 marzo 2018, ore 15:00".
     */
    public static String dateFormatEventDetail(boolean isStart, Date date) {
        // A null date gives an empty line rather than null.
        if (date == null) {
            return "";
        }
        // Italian day and month names in the device time zone; an end date gives e.g. "Al martedì
        // 6 marzo 2018, ore 18:00".
        String text = new SimpleDateFormat("EEEE d MMMM yyyy, 'ore' HH:mm", Locale.ITALIAN).format(date);
        return (isStart ? "Dal " : "Al ") + text;
    }

    public static Long getTimestamp() {
        return it.wind.windtalk.Utilities.Utils.getTimestamp();
    }

    public static String getFilename() {
        return it.wind.windtalk.Utilities.Utils.getFilename();
    }

    /**
     * Times go in as epoch milliseconds; a null start or end is left out and the calendar app
     * picks its own default.
     */
    public static void createEventToCalendar(Date start, Date end, String name, String description, String location) {
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setData(CalendarContract.Events.CONTENT_URI);
        if (start != null) {
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, start.getTime());
        }
        if (end != null) {
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end.getTime());
        }
        intent.putExtra(CalendarContract.Events.TITLE, name);
        intent.putExtra(CalendarContract.Events.DESCRIPTION, description);
        intent.putExtra(CalendarContract.Events.EVENT_LOCATION, location);
        // Through the private helper, so a device without a calendar app only logs a warning.
        startActivity(intent);
    }

    //endregion

    //region PHONE NUMBERS AND CONTACTS

    /**
     * An Italian number, typed without prefix ("3331234567") or as an account id ("00393331234567").
     */
    public static boolean isAPhoneNumber(String number) {
        // Parsing alone accepts many digit strings; isValidNumber also checks the length and
        // number ranges for the number's region.
        Phonenumber.PhoneNumber phoneNumber = getItaPhoneNumber(number);
        return phoneNumber != null && PhoneNumberUtil.getInstance().isValidNumber(phoneNumber);
    }

    /**
     * The number read as Italian when it has no international prefix; null when it is no number.
     */
    public static Phonenumber.PhoneNumber getItaPhoneNumber(String number) {
        // The region "IT" only applies when the text has no "+" or international prefix; other
        // countries' numbers keep their own region.
        if (number == null || number.isEmpty()) {
            return null;
        }
        try {
            return PhoneNumberUtil.getInstance().parse(number, "IT");
        } catch (NumberParseException e) {
            return null;
        }
    }

    /**
     * National format with spaces, e.g. "00393331234567" gives "333 123 4567".
     */
    public static String getPhoneFormatted(String number) throws NumberParseException {
        // Forwards to the Utilities version, which throws NumberParseException on text that is not
        // a number.
        return it.wind.windtalk.Utilities.Utils.getPhoneFormatted(number);
    }

    public static String getDevicePhoneNumber(Context context) {
        return it.wind.windtalk.Utilities.Utils.getDevicePhoneNumber(context);
    }

    /**
     * The bare user name of a JID: "00393331234567@host/resource" gives "00393331234567".
     */
    public static String filterJID(String jid) {
        // The part before the first "@"; without "@", the part before the first "/", e.g.
        // "room/nick" gives "room"; with neither, the text unchanged.
        if (jid == null) {
            return null;
        }
        int end = jid.indexOf('@');
        if (end < 0) {
            end = jid.indexOf('/');
        }
        return end < 0 ? jid : jid.substring(0, end);
    }

    public static String getNameGroupFollowMe() {
        // The prefix alone; group ids are this prefix followed by the rest of the server id.
        return NAME_GROUP_FOLLOW_ME;
    }

    public static void addContactToAddressBook(Contact contact) {
        if (ErrorManager.check(contact != null)) {
            // The account identifier becomes the only phone number and no e-mail is passed.
            startActivity(insertContactIntent(contact.getNickname(), contact.getAccountIdentifier(), null));
        }
    }

    public static void addContactToAddressBook(ContactsMessage contactsMessage) {
        if (ErrorManager.check(contactsMessage != null)) {
            startActivity(insertContactIntent(contactsMessage.getName(), contactsMessage.getPhone(), contactsMessage.getEmail()));
        }
    }

    /**
     * The address book's "new contact" screen filled in. Phones and mails may be several,
     * separated by ";"; a leading "0039" is left out of the numbers.
     */
    private static Intent insertContactIntent(String name, String phones, String mails) {
        // Opens the contacts app's insert screen rather than writing to the provider, so the user
        // confirms the new contact.
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
        ArrayList<ContentValues> data = new ArrayList<>();
        // For example "00393331234567;0612345678" gives two mobile rows, "3331234567" and
        // "0612345678".
        for (String phone : split(phones)) {
            ContentValues row = new ContentValues();
            row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            // Strips only a leading "0039"; a number written with "+39" keeps it.
            row.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phone.startsWith("0039") ? phone.substring(4) : phone);
            row.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
            data.add(row);
        }
        for (String mail : split(mails)) {
            ContentValues row = new ContentValues();
            row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
            row.put(ContactsContract.CommonDataKinds.Email.DATA, mail);
            // Every mail is stored as a work address.
            row.put(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
            data.add(row);
        }
        // Each ContentValues row carries its MIMETYPE, which is how the contacts app tells phone
        // rows from mail rows in Insert.DATA.
        intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, data);
        return intent;
    }

    /**
     * Splits on ";", trims, and drops blanks: "a; ;b" gives ["a", "b"] and null gives an empty
     * list.
     */
    private static ArrayList<String> split(String values) {
        ArrayList<String> result = new ArrayList<>();
        if (values != null) {
            for (String value : values.split(";")) {
                if (!value.trim().isEmpty()) {
                    result.add(value.trim());
                }
            }
        }
        return result;
    }

    /**
     * Opens the address-book entry that holds the contact's number, or offers to add one.
     */
    public static void showContactToAddressBook(Contact contact, FragmentActivity activity) {
        if (!ErrorManager.check(contact != null && activity != null)) {
            return;
        }
        String number = contact.getAccountIdentifier();
        // For example "00393331234567" is looked up as "00393331234567", "3331234567" and
        // "+393331234567", since the address book may store it in any of these forms.
        String[] variants = number.startsWith("0039")
                ? new String[]{number, number.substring(4), "+" + number.substring(2)}
                : new String[]{number};
        ContentResolver resolver = activity.getContentResolver();
        for (String variant : variants) {
            // PhoneLookup matches numbers the way the contacts provider compares phone numbers,
            // not by exact string.
            Uri lookup = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(variant));
            Cursor cursor = null;
            try {
                cursor = resolver.query(lookup, new String[]{ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.LOOKUP_KEY}, null, null, null);
                // The first variant with a match opens that contact through its lookup URI; the
                // finally block still closes the cursor on that return.
                if (cursor != null && cursor.moveToFirst()) {
                    Uri contactUri = ContactsContract.Contacts.getLookupUri(cursor.getLong(0), cursor.getString(1));
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, contactUri));
                    return;
                }
            } catch (Exception e) {
                // A failing query is logged and the next variant is tried.
                ErrorManager.exception(e, ErrorManager.Severity.WARNING);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // Reached only when no variant matched, so the insert screen is offered instead.
        addContactToAddressBook(contact);
    }

    /**
     * NAME, PHONES (ArrayList<String>) and EMAILS (ArrayList<String>) of a contact picked in the
     * address book.
     */
    public static HashMap<String, Object> retrieveContactInfo(Uri contactUri) {
        // PHONES and EMAILS are put in before any check, so callers always find both lists even
        // for a null Uri; NAME is present only when the contact row was read.
        HashMap<String, Object> info = new HashMap<>();
        ArrayList<String> phones = new ArrayList<>();
        ArrayList<String> emails = new ArrayList<>();
        // The lists are put in the map first and filled afterwards by readColumn, so the map holds
        // the filled lists.
        info.put("PHONES", phones);
        info.put("EMAILS", emails);
        if (!ErrorManager.check(contactUri != null)) {
            return info;
        }
        ContentResolver resolver = Application.getInstance().getContentResolver();
        String contactId = null;
        Cursor cursor = resolver.query(contactUri, new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // The _ID column is the key used to find the contact's phone and mail rows.
                contactId = cursor.getString(0);
                info.put("NAME", cursor.getString(1));
            }
            cursor.close();
        }
        if (contactId != null) {
            readColumn(resolver, ContactsContract.CommonDataKinds.Phone.CONTENT_URI, ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID, contactId, phones);
            readColumn(resolver, ContactsContract.CommonDataKinds.Email.CONTENT_URI, ContactsContract.CommonDataKinds.Email.DATA,
                    ContactsContract.CommonDataKinds.Email.CONTACT_ID, contactId, emails);
        }
        return info;
    }

    private static void readColumn(ContentResolver resolver, Uri uri, String column, String idColumn, String id, List<String> into) {
        // One query per data kind, filtered by contact id; every matching row is read, not only
        // the first.
        Cursor cursor = resolver.query(uri, new String[]{column}, idColumn + " = ?", new String[]{id}, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String value = cursor.getString(0);
                // Exact duplicates are skipped, so "3331234567" and "333 123 4567" are both kept.
                if (value != null && !into.contains(value)) {
                    into.add(value);
                }
            }
            cursor.close();
        }
    }

    /**
     * The same map for a shared contact, whose phones and mails are joined by ";".
     */
    public static HashMap<String, Object> retrieveContactInfo(ContactsMessage contactsMessage) {
        // Unlike the Uri version, a null message gives an empty map with no PHONES or EMAILS key.
        HashMap<String, Object> info = new HashMap<>();
        if (ErrorManager.check(contactsMessage != null)) {
            info.put("NAME", contactsMessage.getName());
            // split turns "a;b" into ["a", "b"], so both versions hand back the same kinds of
            // value.
            info.put("PHONES", split(contactsMessage.getPhone()));
            info.put("EMAILS", split(contactsMessage.getEmail()));
        }
        return info;
    }

    //endregion

    //region FILES, URIS, LINKS

    public static byte[] getBytes(InputStream inputStream) throws IOException {
        // Byte and gallery helpers that only forward to the Utilities class.
        return it.wind.windtalk.Utilities.Utils.getBytes(inputStream);
    }

    public static byte[] getBytes(Drawable drawable) {
        return it.wind.windtalk.Utilities.Utils.getBytes(drawable);
    }

    public static void refreshImagesGallery(File contentFile) {
        it.wind.windtalk.Utilities.Utils.refreshImagesGallery(contentFile);
    }

    public static String getRealPathFromURI(Uri uri) {
        // Resolves through the application instance, so it works without an activity.
        return it.wind.windtalk.Utilities.Utils.getRealPathFromURI(uri, Application.getInstance());
    }

    /**
     * A file path for a file or media Uri; null when it has none.
     */
    public static String getPath(Uri uri) {
        // A Uri with no scheme, such as one parsed from "/sdcard/a.jpg", is treated as a plain
        // file path.
        if (uri == null) {
            return null;
        }
        if (uri.getScheme() == null || ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Other schemes, such as content, are resolved by getRealPathFromURI.
        return getRealPathFromURI(uri);
    }

    /**
     * True for a file the app keeps itself: under its data directory or WindTalk on external
     * storage.
     */
    public static boolean isInternalUri(Uri uri) {
        // Any scheme other than file, or a missing path, is treated as not internal.
        if (uri == null || (uri.getScheme() != null && !ContentResolver.SCHEME_FILE.equals(uri.getScheme())) || uri.getPath() == null) {
            return false;
        }
        String path = uri.getPath();
        String dataDir = Application.getInstance().getApplicationInfo().dataDir;
        String appExternalDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WindTalk/";
        // The trailing "/" keeps a sibling directory whose name only starts like dataDir, such as
        // "<dataDir>2/x", from matching.
        return (dataDir != null && path.startsWith(dataDir + "/")) || path.startsWith(appExternalDir);
    }

    /**
     * The last path segment of a URL or path, without query: ".../thumbs/abc.jpg?x=1" gives "abc.jpg".
     */
    public static String getFileName(String url) {
        // Cuts the query first, then takes what follows the last "/": "a/b/" gives "" and a name
        // without "/" comes back whole.
        if (url == null) {
            return null;
        }
        String name = url;
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        return name.substring(name.lastIndexOf('/') + 1);
    }

    /**
     * The extension with its dot, e.g. "fattura.pdf" gives ".pdf"; "" when there is none.
     */
    public static String getFileExt(String fileName) {
        // Works on the name only, so dots in directories do not count: "a.b/readme" gives "".
        String name = getFileName(fileName);
        if (name == null || name.lastIndexOf('.') < 0) {
            return "";
        }
        // From the last dot, so "archive.tar.gz" gives ".gz" and ".hidden" gives ".hidden".
        return name.substring(name.lastIndexOf('.'));
    }

    /**
     * Writes the bytes to "<name>.jpg" in the cache directory, e.g. a group avatar named after the
     * room; null on failure.
     */
    public static File getFileFromByteArray(String name, byte[] bytes) {
        // The same name always maps to the same cache file, which is overwritten on each call.
        File file = new File(Application.getInstance().getCacheDir(), name + ContractFoundation.IMAGE_FORMAT);
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            outputStream.write(bytes);
            // The stream is still closed by the finally block after this return; a failure to
            // close is only logged and the file is still returned.
            return file;
        } catch (Exception e) {
            ErrorManager.exception(e, ErrorManager.Severity.WARNING);
            return null;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    Logger.e(TAG, e.getMessage());
                }
            }
        }
    }

    /**
     * Each round adds one lowercase hex digit, since nextInt(16) is 0 to 15, so the result has
     * exactly length characters; zero or a negative length gives "".
     */
    public static String getRandomHexString(int length) {
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(length);
        while (sb.length() < length) {
            sb.append(Integer.toHexString(random.nextInt(16)));
        }
        return sb.toString();
    }

    public static List<String> extractLinks(String text) {
        // Copied into an ArrayList because Arrays.asList returns a fixed-size list that would
        // reject add and remove.
        return new ArrayList<>(Arrays.asList(it.wind.windtalk.Utilities.Utils.extractLinks(text)));
    }

    public static int stringToInt(String string) {
        // Forwards to the Utilities version.
        return it.wind.windtalk.Utilities.Utils.stringToInt(string);
    }

    /**
     * The backend address that hands out the download URL of an invoice attachment; null when the
     * message lacks its case id, attachment id or secret.
     */
    public static String getLinkAttachment(AttachmentMessage attachmentMessage) {
        // Any of the three values missing gives null, so callers must check before opening the
        // link.
        if (attachmentMessage == null || attachmentMessage.getCaseid() == null
                || attachmentMessage.getAttachmentId() == null || attachmentMessage.getSecret() == null) {
            return null;
        }
        try {
            // Each value is URL-encoded as UTF-8, e.g. a secret "a b&c" becomes "a+b%26c", so it
            // cannot break the query string.
            return NetConfig.BASE_SERVER_URL + NetConfig.ATTACHMENTS_URL
                    + "?caseid=" + URLEncoder.encode(attachmentMessage.getCaseid(), "UTF-8")
                    + "&attachment_id=" + URLEncoder.encode(attachmentMessage.getAttachmentId(), "UTF-8")
                    + "&secret=" + URLEncoder.encode(attachmentMessage.getSecret(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            ErrorManager.exception(e);
            return null;
        }
    }

    /**
     * The most recent fix any enabled provider holds; null without location permission or fix.
     */
    public static Location getLastKnownLocation() {
        // Passes request false, so this never prompts; without the permission it returns null at
        // once.
        if (!checkSelfPermission_ACCESS_FINE_LOCATION(false)) {
            return null;
        }
        LocationManager locationManager = (LocationManager) Application.getInstance().getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            // Only enabled providers are asked, and the newest fix by its time wins: a
            // one-minute-old network fix beats a ten-minute-old GPS fix.
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            ErrorManager.exception(e, ErrorManager.Severity.WARNING);
        }
        return best;
    }

    //endregion
}
