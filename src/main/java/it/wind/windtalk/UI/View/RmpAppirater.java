/*
 * Counts app launches in private SharedPreferences and lets a condition supplied by the caller
 * decide whether to show a rate-the-app dialog. appLaunched first raises the total count and the
 * per-version count. It then passes the condition those counts, the stored event count, the two
 * fixed thresholds, the dates of any earlier "later" and "no" answers, and the do-not-show flag.
 * The dialog's three buttons write back into the same preferences, so the condition sees the
 * user's answer on the next launch.
 */
package it.wind.windtalk.UI.View;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.Date;

import it.wind.windtalk.R;

/**
 * The "rate the app" prompt. Each launch is counted (in all and for this version); the caller's
 * condition decides from the counters and the dates of the user's earlier answers whether the
 * prompt shows. "Rate now" opens the store page and never asks again, "later" and "no" are
 * remembered by date.
 */
public final class RmpAppirater {

    /**
     * Asked once per launch whether the dialog shows. Both dates are null until the user has
     * pressed that button at least once. The two int thresholds are the class's fixed constants,
     * and the implementation decides how to use them.
     */
    public interface ShowRateDialogCondition {
        boolean isShowRateDialog(long launchCount, long thisVersionLaunchCount, long eventCount, int daysUntilPrompt,
                                 int launchesUntilPrompt, Date dateReminderRemindClicked, Date dateReminderNoClicked,
                                 boolean doNotShowAgain);
    }

    /**
     * Name of the private preferences file that holds every key below.
     */
    private static final String PREFS = "rmp_appirater";
    private static final String LAUNCH_COUNT = "launch_count";
    private static final String VERSION = "version";
    private static final String VERSION_LAUNCH_COUNT = "version_launch_count";
    private static final String EVENT_COUNT = "event_count";
    private static final String REMIND_CLICKED = "date_remind_clicked";
    private static final String NO_CLICKED = "date_no_clicked";
    private static final String DO_NOT_SHOW_AGAIN = "do_not_show_again";
    private static final int DAYS_UNTIL_PROMPT = 7;
    private static final int LAUNCHES_UNTIL_PROMPT = 5;

    private RmpAppirater() {
    }

    /**
     * Each call counts as one launch, so it belongs exactly once in the launch path. The dialog it
     * may show needs a context that can host a window, such as an activity.
     */
    public static void appLaunched(final Context context, ShowRateDialogCondition condition) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        int version;
        // If the installed version can't be read, the version is 0, which is then stored and
        // compared like any real version.
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            version = 0;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(LAUNCH_COUNT, prefs.getLong(LAUNCH_COUNT, 0) + 1);
        // The per-version count restarts at 1 whenever the stored version differs. With 12 stored
        // and a count of 4, running version 12 gives 5 and running 13 gives 1. The default of -1
        // makes the first launch ever give 1.
        long versionLaunchCount = prefs.getInt(VERSION, -1) == version ? prefs.getLong(VERSION_LAUNCH_COUNT, 0) + 1 : 1;
        editor.putInt(VERSION, version);
        editor.putLong(VERSION_LAUNCH_COUNT, versionLaunchCount);
        // apply() writes to disk later but updates the in-memory values at once, so the total read
        // back on the next lines already includes this launch.
        editor.apply();

        if (condition.isShowRateDialog(prefs.getLong(LAUNCH_COUNT, 0), versionLaunchCount, prefs.getLong(EVENT_COUNT, 0),
                DAYS_UNTIL_PROMPT, LAUNCHES_UNTIL_PROMPT, getDate(prefs, REMIND_CLICKED), getDate(prefs, NO_CLICKED),
                prefs.getBoolean(DO_NOT_SHOW_AGAIN, false))) {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.rate_title)
                    .setMessage(R.string.rate_message)
                    .setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Stored before leaving for the store, so every later condition gets
                            // doNotShowAgain as true.
                            prefs.edit().putBoolean(DO_NOT_SHOW_AGAIN, true).apply();
                            Uri store = Uri.parse("market://details?id=" + context.getPackageName());
                            // The market: link needs a store app to handle it; without one,
                            // ActivityNotFoundException leads to the same page as an https link.
                            try {
                                context.startActivity(new Intent(Intent.ACTION_VIEW, store));
                            } catch (ActivityNotFoundException e) {
                                context.startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
                            }
                        }
                    })
                    .setNeutralButton(R.string.rate_later, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the moment of the click is kept; how long to wait after it is
                            // left to the condition.
                            prefs.edit().putLong(REMIND_CLICKED, System.currentTimeMillis()).apply();
                        }
                    })
                    .setNegativeButton(R.string.rate_never, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            prefs.edit().putLong(NO_CLICKED, System.currentTimeMillis()).apply();
                        }
                    })
                    .show();
        }
    }

    /**
     * Returns null for a key that was never written rather than a date at epoch 0, which tells the
     * condition the button was never pressed.
     */
    private static Date getDate(SharedPreferences prefs, String key) {
        return prefs.contains(key) ? new Date(prefs.getLong(key, 0)) : null;
    }
}
