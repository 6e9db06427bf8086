/*
 * Static helpers for an Android app: alert, progress and toast dialogs, activity navigation with
 * Bundle extras, string, number and date conversions, byte and file handling, phone-number
 * formatting, contact insertion and text-link handling. Most methods stand alone, and many guard
 * their arguments with ErrorManager.check and skip their work when it returns false. The shared
 * state is two static ProgressDialog slots: each show method replaces its slot, and the matching
 * dismiss method closes whatever the slot holds at that moment. Showing twice before dismissing
 * leaves the first dialog unreachable from here. Several helpers resolve strings or start
 * activities through Application.getInstance() instead of the context passed in.
 */
package it.wind.windtalk.Utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Intents;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.util.Base64;
import android.util.Patterns;
import android.view.Gravity;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Foundations.Utils.SingleMediaScanner;
import it.wind.windtalk.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.regex.Matcher;

public class Utils {

    /**
     * Last result computed by isOnlineSupport; that method overwrites it on every call, so the
     * initial true is only seen if something reads the field before the first call.
     */
    private static boolean onlineSupport = true;

    /**
     * Slot written by showCompressVideoProgressDialog and read by
     * dismissCompressVideoProgressDialog; it stays separate from progressDialog so a
     * video-compression dialog and a generic progress dialog can be dismissed independently.
     */
    private static ProgressDialog compressVideoProgressDialog;


    public static boolean isMainThread() {
        // Compares the calling thread with the thread owning the main Looper, so it is true only
        // on the UI thread.
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    /**
     * Appends every element followed by a newline and two tabs, including after the last one; an
     * empty array gives an empty string.
     */
    public static String stackTraceToString(StackTraceElement[] trace) {
        String traceString = "";
        for (StackTraceElement s : trace) {
            traceString += s.toString() + "\n\t\t";
        }
        return traceString;
    }

    public static void logMethod(String extraInfo) {
    }

    public static void logPreviousMethod(String extraInfo) {
    }

    public static void logMethod(String extraInfo, String subStep) {
    }

    public static void logPreviousMethod(String extraInfo, String subStep) {
    }


    public static byte[] getByteFromBase64(String base64) {
        // NO_WRAP matches the encoder below, which emits no line breaks; input with bad padding or
        // illegal characters makes Base64.decode throw IllegalArgumentException.
        return Base64.decode(base64, Base64.NO_WRAP);
    }

    public static String getBase64FromByte(byte[] file) {
        return Base64.encodeToString(file, Base64.NO_WRAP);
    }


    /**
     * Builds a decimal string whose first digit is 1-9 so the number keeps exactly length digits,
     * then parses it. Length 0 fails on digits[0] with ArrayIndexOutOfBoundsException, and more
     * than 10 digits cannot fit an int, so parseInt throws NumberFormatException; for length 3 the
     * result is between 100 and 999.
     */
    public static int generateRandom(int length) {
        Random random = new Random();
        char[] digits = new char[length];
        digits[0] = (char) (random.nextInt(9) + '1');
        for (int i = 1; i < length; i++) {
            digits[i] = (char) (random.nextInt(10) + '0');
        }
        return Integer.parseInt(new String(digits));
    }

    /**
     * Shows a non-cancelable dialog that embeds the given EditText; both buttons share one
     * listener, which tells them apart by the which argument (BUTTON_POSITIVE or BUTTON_NEGATIVE).
     */
    public static void showAlertDialog(final Context context, final int title, int message, int positiveButton, int negativeButton,
                                       DialogInterface.OnClickListener dialogInterface, LinearLayout.LayoutParams layout, EditText input) {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(context.getResources().getString(title));

        // The layout params are applied before setView so the EditText is laid out with them
        // inside the dialog; the view must not already have a parent, or adding it throws
        // IllegalStateException.
        input.setLayoutParams(layout);

        alertDialogBuilder
                .setMessage(context.getResources().getString(message))
                .setCancelable(false)
                .setView(input)
                .setPositiveButton(context.getResources().getString(positiveButton), dialogInterface)
                .setNegativeButton(context.getResources().getString(negativeButton), dialogInterface
                );

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Cancelable message dialog with a single Ok button that only dismisses; the title resource is
     * resolved first so an empty title can drop the title bar instead of showing a blank one.
     */
    public static void showAlertDialog(final Context context, final int title, int message) {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        String titleString = context.getResources().getString(title);

        alertDialogBuilder
                .setMessage(context.getResources().getString(message))
                .setCancelable(true)
                .setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        if (titleString != null && !titleString.isEmpty()) {
            // Title present: set it on the dialog. Otherwise FEATURE_NO_TITLE is requested, which
            // has to happen before show() builds the window content.
            alertDialog.setTitle(title);
        } else {
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        alertDialog.show();
    }


    /**
     * Non-cancelable variant, so the user can leave only through Ok and the caller's listener
     * decides what happens next.
     */
    public static void showAlertDialog(final Context context, final int title, int message, DialogInterface.OnClickListener dialogInterface) {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(context.getResources().getString(title));

        alertDialogBuilder
                .setMessage(context.getResources().getString(message))
                .setCancelable(false)
                .setPositiveButton("Ok", dialogInterface
                );
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Same as above but the message is already a String and the dialog can be cancelled with back
     * or an outside touch, in which case the listener is not called.
     */
    public static void showAlertDialog(final Context context, final int title, String message, int buttonMessage,
                                       DialogInterface.OnClickListener dialogInterface) {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(context.getResources().getString(title));

        alertDialogBuilder
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(context.getResources().getString(buttonMessage), dialogInterface
                );
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * The builder is made non-cancelable, then alertDialog.setCancelable(cancelable) overrides
     * that on the created dialog, so the cancelable argument is what actually takes effect; keep
     * this order if changing it.
     */
    public static void showTwoOptionsDialog(final Context context, final int title, int message,
                                            int positiveButton, int negativeButton, boolean cancelable,
                                            DialogInterface.OnClickListener dialogInterface) {

        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(context.getResources().getString(title));

        alertDialogBuilder.setMessage(context.getResources().getString(message))
                .setCancelable(false)
                .setPositiveButton(context.getResources().getString(positiveButton), dialogInterface)
                .setNegativeButton(context.getResources().getString(negativeButton), dialogInterface);

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setCancelable(cancelable);
        alertDialog.show();
    }

    public static void showTwoOptionsDialog(final Context context, final int title, String message,
                                            int positiveButton, int negativeButton, boolean cancelable,
                                            DialogInterface.OnClickListener dialogInterface) {
        // Unlike the int-message overload, this one does nothing when the context is null rather
        // than failing on getResources().
        if (ErrorManager.check(context != null)) {
            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setTitle(context.getResources().getString(title));

            alertDialogBuilder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(context.getResources().getString(positiveButton), dialogInterface)
                    .setNegativeButton(context.getResources().getString(negativeButton), dialogInterface);

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.setCancelable(cancelable);
            alertDialog.show();
        }
    }

    public static void hideSoftKeyboard(Activity activity) {
        if (ErrorManager.check(activity != null)) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            // Hiding needs a focused view with a window token; with no focus (for example before
            // layout) the call is skipped instead of throwing.
            if (inputMethodManager != null && activity.getCurrentFocus() != null && activity.getCurrentFocus().getWindowToken() != null) {
                inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

    public static void showToast(final Context context, int textMex) {
        // Resolves the resource on the given context, which must therefore be non-null here even
        // though the String overload checks for null.
        String text = context.getResources().getString(textMex);
        showToast(context, text);
    }


    /**
     * Posts the toast to the main Looper, so it can be called from background threads; the toast
     * appears only after the UI thread processes the message, not synchronously.
     */
    public static void showToast(final Context context, final String text) {
        if (ErrorManager.check(context != null)
                && ErrorManager.check(text != null)) {
            Handler mHandler = new Handler(Looper.getMainLooper());

            // Creating the runnable
            Runnable myRunnable = new Runnable() {
                public void run() {
                    Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            };
            // Running the runnable in Main UI Thread.
            mHandler.post(myRunnable);
        }
    }


    /**
     * The contextParam argument is not used: the toast is built on the application base context. A
     * String object is shown as is; null or any other type shows the generic failure string.
     */
    public static void showToastFailure(final Context contextParam, Object obj) {
        Context context = Application.getInstance().getBaseContext();
        if (obj != null && obj instanceof String) {
            Utils.showToast(context, (String) obj);
        } else {
            Utils.showToast(context, context.getResources().getString(R.string.operation_failure_generic));
        }
    }


    /**
     * Plain navigation with no extras; both goTo overloads only start the activity and leave the
     * current one on the back stack.
     */
    public static <T> void goTo(Activity context, Class<T> myClass) {
        if (ErrorManager.check(context != null)) {
            // TODO : fare il check se è mainThread oppure no
            context.startActivity(new Intent(context, myClass));
        }
    }

    public static <T> void goTo(Context context, Class<T> myClass) {
        if (ErrorManager.check(context != null)) {
            // TODO : fare il check se è mainThread oppure no
            context.startActivity(new Intent(context, myClass));
        }
    }

    /**
     * The result comes back in the caller's onActivityResult with this request code.
     */
    public static <T> void goToForResult(Activity context, Class<T> myClass, int code) {
        if (ErrorManager.check(context != null)) {
            Intent i = new Intent(context, myClass);
            context.startActivityForResult(i, code);
        }
    }

    /**
     * Finishing right after starting removes the caller from the back stack, so back from the new
     * screen does not return here.
     */
    public static <T> void goToFinish(Activity context, Class<T> myClass) {
        if (ErrorManager.check(context != null)) {
            context.startActivity(new Intent(context, myClass));
            context.finish();
        }
    }

    /**
     * With FLAG_ACTIVITY_CLEAR_TOP, if an instance of myClass is already in the task, every
     * activity above it is finished and that instance is brought to the front.
     */
    public static <T> void goToClear(Activity context, Class<T> myClass) {
        if (ErrorManager.check(context != null)) {
            Intent i = new Intent(context, myClass);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(i);
        }
    }

    /**
     * This overload and the two String[] ones below catch any exception from building or starting
     * the intent and report it through ErrorManager, instead of testing the context first.
     */
    public static <T> void goTo(Activity context, Class<T> myClass, String key, String value) {
        try {

            Intent i = new Intent(context, myClass);
            Bundle bundle = new Bundle();
            bundle.putString(key, value);
            i.putExtras(bundle);
            context.startActivity(i);

        } catch (Exception e) {
            ErrorManager.exception(e);
        }
    }

    public static <T> void goTo(Activity context, Class<T> myClass, String key, String[] value) {
        try {

            Intent i = new Intent(context, myClass);
            Bundle bundle = new Bundle();
            bundle.putStringArray(key, value);
            i.putExtras(bundle);
            context.startActivity(i);

        } catch (Exception e) {
            ErrorManager.exception(e);
        }
    }


    public static <T> void goTo(Context context, Class<T> myClass, String key, String[] value) {
        try {

            Intent i = new Intent(context, myClass);
            Bundle bundle = new Bundle();
            bundle.putStringArray(key, value);
            i.putExtras(bundle);
            context.startActivity(i);

        } catch (Exception e) {
            ErrorManager.exception(e);
        }
    }

    /**
     * Same as goToForResult above, with a String array placed in the extras under key.
     */
    public static <T> void goToForResult(Activity context, Class<T> myClass, String key, String[] value, int code) {
        if (ErrorManager.check(context != null)) {

            Intent i = new Intent(context, myClass);
            Bundle bundle = new Bundle();
            bundle.putStringArray(key, value);
            i.putExtras(bundle);
            context.startActivityForResult(i, code);
        }
    }

    public static <T> void goToForResult(Activity context, Class<T> myClass, String key, Parcelable parcelable, int code) {
        if (ErrorManager.check(context != null)) {
            Intent i = new Intent(context, myClass);
            Bundle bundle = new Bundle();
            bundle.putParcelable(key, parcelable);
            i.putExtras(bundle);
            context.startActivityForResult(i, code);
        }
    }

    /**
     * The value is stored as Serializable, so the receiver reads it with getSerializable and gets
     * it back deserialized.
     */
    public static <T> void goTo(Activity context, Class<T> myClass, String key, Serializable value) {
        if (ErrorManager.check(context != null)) {
            Intent i = new Intent(context, myClass);
            Bundle bundle = new Bundle();
            bundle.putSerializable(key, value);
            i.putExtras(bundle);
            context.startActivity(i);

        }
    }

    public static <T> void goTo(Activity context, Class<T> myClass, String key, int value) {
        if (ErrorManager.check(context != null)) {
            Intent i = new Intent(context, myClass);
            Bundle bundle = new Bundle();
            bundle.putInt(key, value);
            i.putExtras(bundle);
            context.startActivity(i);
        }
    }

    /**
     * Packs three extras under three keys; the list is cast to Serializable, which holds for
     * ArrayList and throws ClassCastException for a List implementation that is not Serializable.
     */
    public static <T> void goTo(Activity context, Class<T> myClass, String key,
                                String key1, String key2, List<HashMap<String, Object>> value,
                                int value1, String value2) {

        if (ErrorManager.check(context != null)) {
            Intent i = new Intent(context, myClass);
            Bundle bundle = new Bundle();
            bundle.putSerializable(key, (Serializable) value);
            bundle.putInt(key1, value1);
            bundle.putString(key2, value2);
            i.putExtras(bundle);
            context.startActivity(i);
        }
    }

    public static <T> void goTo(Activity context, Class<T> myClass, String key, Parcelable parcelable) {
        if (ErrorManager.check(context != null)) {
            Intent i = new Intent(context, myClass);
            Bundle bundle = new Bundle();
            bundle.putParcelable(key, parcelable);
            i.putExtras(bundle);
            context.startActivity(i);
        }
    }

    public static void goBack(Activity activity) {
        activity.finish();
    }

    public static String intToString(int i) {
        return Integer.toString(i);
    }

    public static int stringToInt(String string) {
        // Integer.valueOf throws NumberFormatException for null, empty or non-numeric input, then
        // unboxes to int.
        return Integer.valueOf(string);
    }

    public static String doubleToString(double d) {
        return String.valueOf(d);
    }

    public static String booleanTostring(boolean b) {
        return Boolean.toString(b);
    }

    public static boolean stringToBoolean(String s) {
        return Boolean.parseBoolean(s);
    }


    public static boolean isNullOrEmpty(String number) {
        // Only null and the zero-length string count; whitespace-only text such as " " returns
        // false.
        return (number == null || number.length() == 0);
    }


    // Utility methods for checking the API/OS version, so that we can provide backwards compatibility.

    /**
     * Allow code to check the SDK version, so we can provide backwards compatibility.
     */
    public static boolean hasGingerbread() {
        return Build.VERSION.SDK_INT >= 9;
    }

    /**
     * Allow code to check the SDK version, so we can provide backwards compatibility.
     */
    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= 11;
    }

    public static boolean hasHoneycombMR1() {
        return Build.VERSION.SDK_INT >= 12;
    }

    public static boolean hasICS() {
        return Build.VERSION.SDK_INT >= 14;
    }

    /**
     * Returns {day, time} for a moment lastAccessInSecond seconds before now: day is "oggi" if it
     * falls on today's date, "ieri" if on yesterday's, otherwise the date as dd/MM/yy; time is
     * HH:mm. Example at 10:30 with 3600 seconds gives {"oggi", "09:30"}.
     */
    public static String[] getLastAccessString(long lastAccessInSecond) {

        String[] lastAccessString = new String[2];
        String dateString;
        String timeString;

        SimpleDateFormat formatterDate = new SimpleDateFormat("dd/MM/yy");
        Calendar dateLastAccess = Calendar.getInstance();
        // lastAccessInSecond is a long, so 1000 * lastAccessInSecond is computed in long
        // arithmetic and large values do not overflow int.
        dateLastAccess.setTimeInMillis(dateLastAccess.getTimeInMillis() - (1000 * lastAccessInSecond));
        String dateLastAccessString = formatterDate.format(dateLastAccess.getTime());

        SimpleDateFormat formatterTime = new SimpleDateFormat("HH:mm");
        timeString = formatterTime.format(dateLastAccess.getTime());

        Calendar dateNow = Calendar.getInstance();
        String dateNowString = formatterDate.format(dateNow.getTime());

        Calendar yesterday = Calendar.getInstance();
        // Setting DAY_OF_MONTH to today minus one relies on Calendar's default lenient mode: on
        // the 1st the value 0 rolls back to the last day of the previous month.
        yesterday.set(Calendar.DAY_OF_MONTH, Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1);
        String dateYesterdayString = formatterDate.format(yesterday.getTime());

        // Matching is by formatted string, so only the calendar date counts: a value 2 minutes
        // before midnight checked 5 minutes after midnight is "ieri", not "oggi".
        if (dateNowString.equals(dateLastAccessString))
            dateString = "oggi";
        else if (dateYesterdayString.equals(dateLastAccessString))
            dateString = "ieri";
        else dateString = dateLastAccessString;

        lastAccessString[0] = dateString;
        lastAccessString[1] = timeString;

        return lastAccessString;

    }

    public static String getStringDatetime(String format) {
        String currentDate;
        if (!ErrorManager.check(format != null))
            currentDate = null;
        else {
            // A new SimpleDateFormat per call avoids sharing a formatter, which is not safe across
            // threads.
            SimpleDateFormat formatter = new SimpleDateFormat(format);
            Date date = new Date();
            currentDate = formatter.format(date);

        }
        return currentDate;
    }

    /**
     * Formatting now and parsing it back with the same pattern drops every field the pattern
     * lacks; with "yyyy-MM-dd" the result is today at midnight in the default time zone. A parse
     * failure is reported and yields null.
     */
    public static Date getDatetime(String format) {
        Date currentDate;
        if (!ErrorManager.check(format != null))
            currentDate = null;
        else {
            SimpleDateFormat formatter = new SimpleDateFormat(format);
            currentDate = null;
            try {
                String stringDate = formatter.format(new Date());
                currentDate = formatter.parse(stringDate);
            } catch (ParseException e) {
                ErrorManager.exception(e);
            }
        }

        return currentDate;
    }

    /**
     * Null or empty arguments and unparseable text all give null; DateFormat.parse reads from the
     * start of the string, so trailing text after a valid date is ignored.
     */
    public static Date getDateFromString(String date, String dateFormat) {
        Date newDate = null;
        if (ErrorManager.check(date != null && !date.isEmpty()
                && dateFormat != null && !dateFormat.isEmpty())) {
            DateFormat format = new SimpleDateFormat(dateFormat, Locale.getDefault());
            try {
                newDate = format.parse(date);
            } catch (ParseException e) {
                ErrorManager.exception(e);
            }
        }
        return newDate;
    }

    /**
     * Same format-then-parse truncation as getDatetime, applied to the given epoch milliseconds;
     * any failure, including an invalid pattern, gives null.
     */
    public static Date getDateFromTimestamp(long timeStamp, String dateFormat) {
        Date newDate = null;
        if (ErrorManager.check(dateFormat != null && !dateFormat.isEmpty())) {
            try {
                DateFormat format = new SimpleDateFormat(dateFormat);
                newDate = new Date(timeStamp);
                newDate = format.parse(format.format(newDate));
            } catch (Exception e) {
                ErrorManager.exception(e);
                newDate = null;
            }
        }
        return newDate;
    }


    // ritorna secondi
    public static Long getTimestamp() {
        // Integer division truncates, so 1999 ms becomes 1 second.
        return (System.currentTimeMillis() / 1000);
    }

    // ritorna timestamp in secondi + random(1000) e lo concatena
    public static String getFilename() {
        // Seconds since the epoch followed by a random 0-999 with no zero padding, so the length
        // varies: seconds 1234567890 with random 42 give "123456789042".
        Long longTimestamp = (System.currentTimeMillis() / 1000);
        String timestamp = longTimestamp.toString();
        int random = (new Random()).nextInt(1000);
        return (timestamp + random);
    }

    /**
     * Only BitmapDrawable is supported: any other type fails the cast, the exception is logged and
     * null is returned. PNG is lossless, so the quality value 100 has no effect on it.
     */
    public static byte[] getBytes(Drawable drawable) {
        byte[] bitmapdata = null;
        try {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            bitmapdata = stream.toByteArray();

        } catch (Exception e) {
            Logger.hardLong(e.getMessage());
        }

        return bitmapdata;
    }

    /**
     * Reads 1024-byte chunks until read returns -1 and closes the stream after the last chunk; an
     * IOException from read reaches the caller before close is called.
     */
    public static byte[] getBytes(InputStream inputStream) throws IOException {
        MyByteArrayOutputStream byteBuffer = new MyByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        byteBuffer.toString("utf-8");
        inputStream.close();
        return byteBuffer.toByteArray();
    }

    /**
     * Buffer used by getBytes(InputStream) to skip one copy when the data exactly fills the
     * internal array.
     */
    public static class MyByteArrayOutputStream extends ByteArrayOutputStream {
        public MyByteArrayOutputStream() {
            super();
        }

        // Returns the internal buffer without copying it when the bytes fill it
        @Override
        public synchronized byte[] toByteArray() {
            // count equals buf.length only when the buffer is exactly full; in that case the same
            // array is returned, so writing into it changes the stream's contents, and repeated
            // calls return the same array.
            return count == buf.length ? buf : super.toByteArray();
        }
    }

    /**
     * Aggiornamento della galleria
     *
     * @param contentFile Image or Video
     */
    public static void refreshImagesGallery(File contentFile) {
        // Only constructs the scanner on the application context; an exception while constructing
        // it is logged and otherwise ignored.
        try {
            SingleMediaScanner mSingleMediaScanner = new SingleMediaScanner(Application.getInstance(), contentFile);
        } catch (Exception e) {
            Logger.hardLong(e.getMessage());
        }
    }

    /**
     * Returns the SIM's line number parsed as an Italian number, in national format with spaces
     * removed, or "" when none can be read.
     */
    public static String getDevicePhoneNumber(Context activity) {
        String mPhoneNumber = "";
        try {
            TelephonyManager tMgr = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            // getLine1Number can return null or an empty value, and without phone-state permission
            // throws SecurityException; that exception is caught below.
            mPhoneNumber = tMgr.getLine1Number();

            // If parsing throws NumberParseException, mPhoneNumber keeps the raw value from
            // getLine1Number, so callers can get either the formatted or the unformatted number.
            mPhoneNumber = getPhoneFormattedWithOutSpace(mPhoneNumber);
        } catch (Exception e) {
            ErrorManager.exception(e);
        }

        if (mPhoneNumber == null)
            mPhoneNumber = "";
        return mPhoneNumber;
    }

    /**
     * Strips the spaces that national formatting inserts between digit groups.
     */
    private static String getPhoneFormattedWithOutSpace(String mPhoneNumber) throws NumberParseException {
        return getPhoneFormatted(mPhoneNumber).replaceAll(" ", "");
    }

    public static String getPhoneFormatted(String mPhoneNumber) throws NumberParseException {
        // "IT" is the default region, used only when the number has no international prefix;
        // numbers with a prefix are parsed by their own country code.
        Phonenumber.PhoneNumber mPhoneNumberIt = PhoneNumberUtil.getInstance().parse(mPhoneNumber, "IT");
        return PhoneNumberUtil.getInstance().format(mPhoneNumberIt, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
    }


    /**
     * True from Monday to Friday between 08:00 and 19:59 in the device's time zone: Friday 19:59
     * gives true, Friday 20:00 and any Saturday give false.
     */
    public static boolean isOnlineSupport() {
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_WEEK); // Da lunedi a Venerdi servizio attivo
        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        if (day >= Calendar.MONDAY && day <= Calendar.FRIDAY && hour >= 8 && hour < 20) {
            onlineSupport = true;
        } else {
            onlineSupport = false;
        }

        return onlineSupport;
    }

    /**
     * Opens the system insert-contact screen prefilled with the name, each phone as a mobile
     * number and each mail as a work address; nothing is saved until the user confirms there.
     */
    public static void addContactToAddressBook(String name, String phone, String mail) {
        Intent intent = new Intent(Intents.Insert.ACTION);
        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);

        ArrayList<ContentValues> data = new ArrayList<>();

        // Nome
        intent.putExtra(ContactsContract.Intents.Insert.NAME, name);

        // Telefono
        if (phone != null && phone.contains(";")) {

            // Several numbers are separated by ';'. String.split drops trailing empty parts, so
            // "333;06;" yields two numbers.
            String[] listNumber = phone.split(";");

            for (int i = 0; i < listNumber.length; i++) {

                ContentValues row = new ContentValues();
                row.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
                String number = listNumber[i];

                // A leading "0039" is removed, so "0039333" is stored as "333"; a "+39" prefix is
                // kept unchanged.
                if (number.startsWith("0039"))
                    number = number.substring(4, number.length());

                row.put(Phone.NUMBER, number);
                row.put(Phone.TYPE, Phone.TYPE_MOBILE);

                data.add(row);

            }
        } else if (phone != null) {

            ContentValues row = new ContentValues();
            row.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            row.put(Phone.NUMBER, phone.startsWith("0039") ? phone.substring(4, phone.length()) : phone);
            row.put(Phone.TYPE, Phone.TYPE_MOBILE);

            data.add(row);
        }

        // Mail
        if (mail != null && !mail.equalsIgnoreCase("")) {

            // Mail addresses follow the same ';' splitting as phones, each stored as TYPE_WORK.
            if (mail.contains(";")) {

                String[] listMail = mail.split(";");

                for (int i = 0; i < listMail.length; i++) {

                    ContentValues row = new ContentValues();
                    row.put(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
                    row.put(Email.DATA, listMail[i]);
                    row.put(Email.TYPE, Email.TYPE_WORK);

                    data.add(row);

                }

            } else if (mail != null) {

                ContentValues row = new ContentValues();
                row.put(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
                row.put(Email.DATA, mail);
                row.put(Email.TYPE, Email.TYPE_WORK);

                data.add(row);
            }
        }

        intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, data);
        // The activity is started from the application context, which is not an Activity, so
        // FLAG_ACTIVITY_NEW_TASK is needed for startActivity to be accepted.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Application.getInstance().startActivity(intent);
    }

    public static void openBrowserLink(Context context, String link) {
        if (ErrorManager.check(context != null)
                && ErrorManager.check(link != null)) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            // Hands the link to whatever app handles ACTION_VIEW for it; if none does,
            // startActivity throws ActivityNotFoundException to the caller.
            i.setData(Uri.parse(link));
            context.startActivity(i);
        }
    }

    /**
     * Reads the DATA column of the first row for the URI. A null cursor, a missing column or an
     * empty result all end in an exception that is logged and turns into null; the cursor is
     * closed in every case.
     */
    public static String getRealPathFromURI(Uri contentUri, Context context) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } catch (Exception e) {
            Logger.printStackTrace(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Writes the bytes to a new uniquely named avatar*.jpg temp file in the app cache and returns
     * it, or null on any failure; the file is not deleted here.
     */
    public static File getFileFromByteArray(byte[] bytesArray, Context context) {
        File avatar = null;
        try {
            File outputDir = context.getCacheDir();
            avatar = File.createTempFile("avatar", ".jpg", outputDir);
            FileOutputStream fos = new FileOutputStream(avatar);
            try {
                fos.write(bytesArray);
            } finally {
                // Closing in finally releases the file handle even when the write fails.
                fos.close();
            }
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
            avatar = null;
        }

        return avatar;
    }


    /**
     * Log tag used by the dialog helpers and getFileFromByteArray.
     */
    private static String TAG = Utils.class.getSimpleName();


    /**
     * Slot shared by showProgressDialog and showProgressDialogCancelable and read by
     * dismissProgressDialog; a second show overwrites it, and dismissProgressDialog then reaches
     * only the newest dialog.
     */
    private static ProgressDialog progressDialog;

    /**
     * The returned dialog is also kept in its slot, so it can be closed either directly or through
     * dismissCompressVideoProgressDialog.
     */
    public static ProgressDialog showCompressVideoProgressDialog(Context contextParam, String message) {

        // This builds the dialog on contextParam.
        compressVideoProgressDialog = new ProgressDialog(contextParam);
        showDialog(message, compressVideoProgressDialog);
        return compressVideoProgressDialog;
    }


    public static void showProgressDialog(Context contextParam, int message) {

        // The dialog is built on contextParam, which has to be an Activity-style context for show
        // to attach a window, while the message text is read from the application context.
        progressDialog = new ProgressDialog(contextParam);
        showDialog(contextParam, message, progressDialog);
    }


    private static void showDialog(String message, ProgressDialog progressDialog) {
        // requestWindowFeature must run before show builds the dialog's content, so it sits ahead
        // of show; a failure in it is not covered by the try below.
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {
            progressDialog.setMessage(message);
            progressDialog.setCancelable(false);  // back button disabled
            progressDialog.show();
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
    }


    private static void showDialog(Context contextParam, int message, ProgressDialog progressDialog) {
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {
            progressDialog.setMessage(Application.getInstance().getBaseContext().getString(message));
            progressDialog.setCancelable(false);  // back button disabled
            progressDialog.show();
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
    }


    /**
     * Unlike the other show methods, this one keeps the title bar and fills it from the title
     * resource.
     */
    public static void showProgressDialog(Context contextParam, int message, int title) {
        progressDialog = new ProgressDialog(contextParam);

        try {
            progressDialog.setMessage(Application.getInstance().getBaseContext().getString(message));
            progressDialog.setTitle(Application.getInstance().getBaseContext().getString(title));
            progressDialog.setCancelable(false);  // back button disabled
            progressDialog.show();
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }

    }


    /**
     * Back press or an outside touch can close this dialog, but it stays in progressDialog until
     * the next show replaces it.
     */
    public static void showProgressDialogCancelable(Context contextParam, int message) {

        // This dialog is built on contextParam. It shares
        // the slot with showProgressDialog.
        progressDialog = new ProgressDialog(contextParam);

        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {
            if (progressDialog != null) {
                progressDialog.setMessage(Application.getInstance().getBaseContext().getString(message));
                progressDialog.setCancelable(true);
                progressDialog.show();
            }

        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
    }


    public static void dismissCompressVideoProgressDialog() {
        dismissDialog(compressVideoProgressDialog);
    }


    public static void dismissProgressDialog() {
        dismissDialog(progressDialog);

    }

    /**
     * Null-safe; an exception from dismiss, for example when the owning window is gone, is logged
     * rather than thrown.
     */
    private static void dismissDialog(ProgressDialog dialog) {
        if (dialog != null)
            try {
                dialog.dismiss();
            } catch (Exception e) {
                Logger.e(TAG, e.getMessage());
            }
    }

    public static String getMimeType(String url) {
        String type = null;
        // The extension is taken from the URL text only; an extension the MIME map does not know
        // gives null.
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    // Returns the first key whose value matches the given one, ignoring case.
    public static <T> T getKeyByValue(Map<T, String> map, String value) {


        if (!ErrorManager.check(map != null)) {
            return null;
        }

        if (!ErrorManager.check(value != null)) {
            return null;
        }

        // With several matching values, the map's iteration order decides which key wins, and
        // entries whose value is null never match.
        for (Map.Entry<T, String> entry : map.entrySet()) {
            if (value.equalsIgnoreCase(entry.getValue())) {
                return entry.getKey();
            }
        }

        return null;
    }

    /**
     * Instance method, so it needs a Utils object. Returns the first non-loopback address in the
     * order interfaces and addresses are enumerated, which can be IPv4 or IPv6; null if none is
     * found or the enumeration throws.
     */
    public String getLocalIpAddress() {
        try {
            for (Enumeration en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = (NetworkInterface) en.nextElement();
                for (Enumeration enumIpAddr = intf.getInetAddresses(); enumIpAddr
                        .hasMoreElements(); ) {
                    InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (Exception ex) {
            Logger.e("IP Address", ex.toString());
        }
        return null;
    }


    public static String generateMD5(String... strings) {
        if (strings != null) {
            for (String s : strings) {
            }
        }
        // stub
        return "md5_stub";
    }

    public enum JoinType {
        JOIN_GA,
        JOIN_TRANSITION,
        JOIN_MNP;
    }

    /**
     * Pairs the two resource arrays by index up to the shorter length, then looks up the status
     * code as text, for example 404 as "404". An unknown code gives null text, which showToast's
     * null check turns into no toast.
     */
    public static void showToastApiError(Context context, int apiStatusCode) {
        String[] keysCode = Application.getInstance().getResources().getStringArray(R.array.api_code_status);
        String[] valuesError = Application.getInstance().getResources().getStringArray(R.array.api_error);
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < Math.min(keysCode.length, valuesError.length); i++) {
            map.put(keysCode[i], valuesError[i]);
        }
        String code = "" + apiStatusCode;
        showToast(context, map.get(code));
    }


    public enum enumSetJoinType{
       ga,transition,mnp,na;
    }
    public enum enumJoinState {
        JOIN_STATE_NOT_STARTED,
        JOIN_STATE_NAME_SURNAME,
        JOIN_STATE_TAX_CODE,
        JOIN_STATE_PROMO,
        JOIN_STATE_RESIDENCE,
        JOIN_STATE_PASSWORD,
        JOIN_STATE_DOCUMENT,
        JOIN_STATE_CONFIGURATOR,
        JOIN_STATE_PRIVACY,
        JOIN_STATE_DELIVERY,
        JOIN_STATE_CONTRACT,
        JOIN_STATE_PAYMENT,
        JOIN_STATE_NOT_COMPLETED,
        JOIN_STATE_PENDING_SHIPMENT,
        JOIN_STATE_ACTIVE_SIM,
        JOIN_STATE_COMPLETED,
        JOIN_STATE_LOGIN,
        JOIN_STATE_WELCOME,
        JOIN_STATE_SMS_CODE,
        JOIN_STATE_CHANGE_MAIL,
        JOIN_STATE_CHOOSE_NEXT,
        JOIN_STATE_ROOKIE_REGISTRATION,
        JOIN_STATE_GESTIONE_SIM,
        JOIN_STATE_TACKING;
    }

    public enum enumSetJoinState {
        login,
        welcome,
        nameSurname,
        smsCode,
        taxCode,
        promo,
        privacy,
        residence,
        password,
        document,
        contract,
        changeMail,
        chooseNext,
        delivery,
        configurator,
        payment,
        postPayment,
        rookieRegistration,
        gestioneSim,
        tacking
    }

    public static String mappingStringArray(String choice, int inputRes, int outputRes) {
        if (!ErrorManager.check(choice != null)) {
            return null;
        }

        // -1 serves as the marker for a missing resource id; either marker stops the lookup before
        // any resource is read.
        if (!ErrorManager.check(inputRes != -1)) {
            return null;
        }

        if (!ErrorManager.check(outputRes != -1)) {
            return null;
        }

        String[] inputArray = Application.getInstance().getResources().getStringArray(inputRes);
        String[] outputArray = Application.getInstance().getResources().getStringArray(outputRes);

        return UtilsFormat.mappingStringArray(choice, inputArray, outputArray);
    }

    /**
     * Makes only the first occurrence of textToClick clickable, for example "terms" in "Accept
     * terms" spans 7 to 12; text without it is left unchanged.
     */
    public static void makeLinkClickable(TextView textView, String textToClick, ClickSpan.OnClickListener listener) {
        if (ErrorManager.check(textView != null)
                && ErrorManager.check(textToClick != null)
                && ErrorManager.check(listener != null)) {
            CharSequence tempText = textView.getText();
            String fulltext = tempText.toString();
            ClickSpan clickSpan = new ClickSpan(listener, textToClick);
            int start = fulltext.indexOf(textToClick);
            int end = start + textToClick.length();
            if (start != -1) {
                // Text that is already Spannable gets the span in place; otherwise it is copied
                // into a SpannableString and set back, because a plain CharSequence cannot hold
                // spans.
                if (tempText instanceof Spannable) {
                    ((Spannable) tempText).setSpan(
                            clickSpan, start, end,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    SpannableString s = SpannableString.valueOf(tempText);
                    s.setSpan(clickSpan, start, end,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textView.setText(s);
                }

                // Spans receive touches only through a LinkMovementMethod, so one is installed
                // unless the view already has it.
                MovementMethod m = textView.getMovementMethod();
                if ((m == null) || !(m instanceof LinkMovementMethod)) {
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                }
            }
        }
    }

    public static String[] extractLinks(String text) {
        List<String> links = new ArrayList<>();
        // Returns every match of the platform WEB_URL pattern in order, including bare domains
        // without a scheme; a null text makes matcher throw NullPointerException.
        Matcher m = Patterns.WEB_URL.matcher(text);
        while (m.find()) {
            String url = m.group();

            links.add(url);
        }

        return links.toArray(new String[links.size()]);
    }

    public static int[] convertStringToIntArray(String stringArray) {
        int[] results = null;
        if (!ErrorManager.check(stringArray != null)) {
            return results;
        }

        // Removes every bracket and splits on commas with no trimming: "[1,2,3]" gives {1, 2, 3},
        // while in "[1, 2]" the item " 2" fails to parse.
        String[] items = stringArray.replaceAll("\\[", "").replaceAll("\\]", "").split(",");

        // Creating array of length n
        results = new int[items.length];

        // Loop to convert the array of String to array of int
        for (int i = 0; i < items.length; i++) {

            // Here String is parsed into Integer
            // and stored in array using Integer.parseInt
            try {
                // A failed item is reported and its slot keeps the default 0, so "[]" returns {0},
                // since splitting an empty string yields one empty item.
                results[i] = Integer.parseInt(items[i]);
            } catch (NumberFormatException e) {
                ErrorManager.exception(e);
            }
        }
        return results;
    }

    /**
     * Formats in UTC only when enableTimeZoneUTC is true, otherwise in the device's default zone;
     * a null date makes format throw.
     */
    public static String getStringDateFormatted(Date registrationDate, String format, boolean enableTimeZoneUTC) {
        final TimeZone tz = TimeZone.getTimeZone("UTC");
        DateFormat df = new SimpleDateFormat(format);
        if (enableTimeZoneUTC)
            df.setTimeZone(tz);
        String registrationDateFormatted = df.format(registrationDate);
        return registrationDateFormatted;
    }
}
