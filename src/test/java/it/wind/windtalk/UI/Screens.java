package it.wind.windtalk.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import it.wind.windtalk.DataModel.User;
import it.wind.windtalk.DataModel.UserProfile;
import it.wind.windtalk.Foundations.Utils.SharedPreferencesUtils;
import it.wind.windtalk.Foundations.Utils.StorageUtility;
import it.wind.windtalk.R;
import it.wind.windtalk.Services.Device.LocalDatabaseFacade;

/**
 * Opens screens the way the app does. Robolectric keeps static fields from one test to the next
 * while each test gets a new application, so the app's singletons are dropped first.
 */
public final class Screens {

    static final String ME = "393330000001";

    private static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    private Screens() {
    }

    /** A fresh install: no singleton of an earlier test survives. */
    public static void freshInstall() throws Exception {
        controllers.clear();
        clear(User.class, "user");
        clear(User.class, "isUserRegistered");
        clear(UserProfile.class, "userProfile");
        clear(SharedPreferencesUtils.class, "sharedPreferencesUtils");
        clear(StorageUtility.class, "instance");
        clear(LocalDatabaseFacade.class, "instance");
    }

    /** A registered user, stored as the registration flow stores it; profile wizard done if asked. */
    static void registeredUser(boolean profileDone) throws Exception {
        freshInstall();
        User.registerUser(ME, "secret", null);
        LocalDatabaseFacade.getInstance().updateHasUserDoneProfileUpdate(profileDone);
    }

    private static void clear(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).create();
        controllers.put(controller.get(), controller);
        // An activity that finishes in onCreate goes no further, as on a device.
        if (!controller.get().isFinishing())
            controller.start().postCreate(null).resume().visible();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    /** Leaves `from` with the back key, coming back to `to` as the host does. */
    public static void back(Activity from, Activity to) {
        from.onBackPressed();
        controllers.get(from).pause().stop().destroy();
        controllers.get(to).pause().stop().restart().resume();
        ShadowLooper.idleMainLooper();
    }

    /** Opens the screen the given activity started, checking it is the expected one. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started nothing", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return open(expected, intent);
    }

    /** Taps entry `position` of the main screen's drawer. */
    public static void tapDrawer(Activity main, int position) {
        shadowOf((ListView) main.findViewById(R.id.navdrawer)).performItemClick(position);
        ShadowLooper.idleMainLooper();
    }

    /** Taps row `position` of the list `listId` shown by `screen`. */
    static void tapRow(Activity screen, int listId, int position) {
        tapRow(layout(screen, listId).findViewHolderForAdapterPosition(position).itemView);
    }

    /** Taps the row of the list `listId` shown by `screen` that shows `text`. */
    public static void tapRow(Activity screen, int listId, String text) {
        View row = row(screen, listId, text);
        if (row == null)
            throw new AssertionError("no row shows " + text);
        tapRow(row);
    }

    /** The last row of the list `listId` shown by `screen` that shows `text` (a chat's newest), or null. */
    public static View row(Activity screen, int listId, String text) {
        RecyclerView list = layout(screen, listId);
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text))
                row = list.getChildAt(i);
        }
        return row;
    }

    private static RecyclerView layout(Activity screen, int listId) {
        RecyclerView list = (RecyclerView) screen.findViewById(listId);
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        return list;
    }

    private static void tapRow(View row) {
        row.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The fragment the screen shows in its container. */
    static Fragment shown(Activity activity) {
        return ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentById(R.id.container);
    }

    public static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView)
            out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), out);
    }
}
