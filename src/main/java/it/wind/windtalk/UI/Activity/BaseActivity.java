/*
 * Base activity that keeps Application's current-activity reference on the foreground activity.
 * The reference is set on create, new intent, activity result and resume, and cleared on pause
 * only if it still points here. Resume also clears stored notification text and cancels
 * notifications, and touch dispatch hides the soft keyboard on taps outside a focused EditText.
 */
package it.wind.windtalk.UI.Activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import it.wind.windtalk.DataModel.User;
import it.wind.windtalk.Foundations.Android.LocationService;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Events.GlobalEventsDispatcher;
import it.wind.windtalk.Foundations.Utils.SharedPreferencesUtils;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.R;
import it.wind.windtalk.UI.Activity.Chat.ChatActivity;
import it.wind.windtalk.Utilities.Application;

public abstract class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The business theme has to be applied before super.onCreate, because the theme is read
        // when the window and its views are created.
        if (SharedPreferencesUtils.getInstance().isBusiness())
            setTheme(R.style.AppTheme_MainBusiness);
        super.onCreate(savedInstanceState);
        Application.getInstance().setCurrentActivity(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Application.getInstance().setCurrentActivity(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Registered before super so that fragment result handlers dispatched by super, which may
        // read the current activity, see this one even though onPause may have cleared it.
        Application.getInstance().setCurrentActivity(this);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Application.getInstance().setCurrentActivity(this);
        clearNotification();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Activity currentActivity = Application.getInstance().getCurrentActivity();
        // Cleared only if it still points here, so an activity that has already registered itself
        // is not wiped when this one pauses later.
        if (currentActivity != null && currentActivity.equals(this)) {
            Application.getInstance().setCurrentActivity(null);
        }
    }

    private void clearNotification() {
        try {
            String ns = Context.NOTIFICATION_SERVICE;
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
            // Only notification id 1 is cancelled in every case, and the stored message and sender
            // are reset to empty. All other notifications are cancelled only when LocationService
            // is not running, so its notification stays up.
            mNotificationManager.cancel(1);
            SharedPreferencesUtils.getInstance().setNotificationMessage("");
            SharedPreferencesUtils.getInstance().setSenderNotification("");
            if(!isMyServiceRunning(LocationService.class)){
                mNotificationManager.cancelAll();
            }
        } catch (Exception e) {
            ErrorManager.exception(e);
        }
    }

    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, so the name match is not cut short by
        // a list limit.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the menu key, so no options menu opens.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret = false;
        if (ErrorManager.check(ev != null)) {
            // Focus is read before super dispatches the event, because the dispatch itself can
            // move focus. The keyboard check runs only if an EditText was focused beforehand.
            View view = getCurrentFocus();
            ret = super.dispatchTouchEvent(ev);

            if ((view instanceof EditText)) {
                View w = getCurrentFocus();
                int scrcoords[] = new int[2];
                assert w != null;
                w.getLocationOnScreen(scrcoords);
                assert ev != null;
                // Converts the raw screen point into the coordinate space of w's parent, where
                // getLeft/getRight/getTop/getBottom are measured. For example, a field at screen x
                // 100 with left 20 and a tap at raw x 50 gives x = 50 + 20 - 100 = -30, which is
                // less than 20, so the tap is outside.
                float x = ev.getRawX() + w.getLeft() - scrcoords[0];
                float y = ev.getRawY() + w.getTop() - scrcoords[1];

                if (ev.getAction() == MotionEvent.ACTION_UP
                        && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())
                        && !(this instanceof ChatActivity)) {
                    Utils.hideSoftKeyboard(this);
                }
            }
        }
        return ret;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The registered user is fetched before listeners receive ON_RESTORE_OBJECTS, which is
        // fired with a null payload.
        User.getRegisteredUser();
        GlobalEventsDispatcher.getInstance().fireEvent("ON_RESTORE_OBJECTS", null);
    }
}
