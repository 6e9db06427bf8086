package it.wind.windtalk.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneNumberUtils;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import it.wind.windtalk.DataModel.ContactBook.ContactBook;
import it.wind.windtalk.DataModel.User;
import it.wind.windtalk.DataModel.UserProfile;
import it.wind.windtalk.Foundations.Utils.SharedPreferencesUtils;
import it.wind.windtalk.Foundations.Utils.StorageUtility;
import it.wind.windtalk.R;
import it.wind.windtalk.Services.Device.LocalDatabaseFacade;
import it.wind.windtalk.StandIns;
import it.wind.windtalk.UI.Activity.Main.MainActivity;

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
        registeredUser("secret", profileDone);
    }

    /** The same with the token the backend gave for the user's number (server-backed tests). */
    static void registeredUser(String token, boolean profileDone) throws Exception {
        freshInstall();
        User.registerUser(ME, token, null);
        LocalDatabaseFacade.getInstance().updateHasUserDoneProfileUpdate(profileDone);
    }

    /**
     * The registered user logged in to the stand-in servers, the other phones given (name, number)
     * in the device's address book, on the main screen once the app has found them there. The app
     * holds one user per process, and each test gets new storage: one such test a class.
     */
    static MainActivity loggedIn(String... namesAndNumbers) throws Exception {
        StandIns.start();
        registeredUser(StandIns.register(ME), true);
        addressBook(namesAndNumbers);
        // The session runs only while the app is in the foreground.
        Robolectric.buildActivity(Activity.class).setup();
        StandIns.authenticate();
        MainActivity main = open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        ContactBook book = User.getRegisteredUser().getContactBook();
        assertTrue(StandIns.await(() -> !book.isUpdating() && book.getPersistentContacts().stream()
                .filter(c -> Arrays.asList(namesAndNumbers).contains(c.getAddressBookNickname())).count() == namesAndNumbers.length / 2));
        return main;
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
            controller.start().postCreate(null).resume().visible().windowFocusChanged(true);
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    /** Leaves `from` with the back key, coming back to `to` as the host does. */
    public static void back(Activity from, Activity to) {
        from.onBackPressed();
        closed(from, to);
    }

    /**
     * Ends `from`, which `to` started for a result: the host destroys it and hands its result to
     * `to` before `to` resumes.
     */
    static void returnResult(Activity from, Activity to) {
        close(from);
        controllers.get(to).pause();
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        controllers.get(to).resume();
        ShadowLooper.idleMainLooper();
    }

    /** `from` has finished: the host destroys it and brings `to` back. */
    static void closed(Activity from, Activity to) {
        close(from);
        controllers.get(to).pause().stop().restart().resume();
        ShadowLooper.idleMainLooper();
    }

    /** A rotation: the host re-creates the screen, which gets its fragments back. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T rotate(T screen) {
        ActivityController<T> controller = (ActivityController<T>) controllers.remove(screen);
        controller.recreate();
        controllers.put(controller.get(), controller);
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    /** Closes the screen (the user leaves it). */
    static void close(Activity screen) {
        controllers.remove(screen).pause().stop().destroy();
        ShadowLooper.idleMainLooper();
    }

    /** The gallery's answer to a pick of a picture the device's media store holds. */
    static Intent picked(Bitmap picture) throws IOException {
        ContentResolver media = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_0001.jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri uri = media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = media.openOutputStream(uri)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return new Intent().setData(uri);
    }

    /** The device's address book: one phone row for each name and number given. */
    static void addressBook(final String... namesAndNumbers) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                // All phone rows, or those of the number looked up.
                boolean lookup = uri.toString().startsWith(PhoneLookup.CONTENT_FILTER_URI.toString());
                if (!lookup && !uri.equals(Phone.CONTENT_URI))
                    return null;
                MatrixCursor rows = new MatrixCursor(new String[] {Phone._ID, Phone.DISPLAY_NAME, Phone.HAS_PHONE_NUMBER, Phone.NUMBER});
                for (int i = 0; i < namesAndNumbers.length; i += 2)
                    if (!lookup || PhoneNumberUtils.compare(namesAndNumbers[i + 1], uri.getLastPathSegment()))
                        rows.addRow(new Object[] {i + 1, namesAndNumbers[i], 1, namesAndNumbers[i + 1]});
                return rows;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
    }

    /** Taps the toolbar's Up button. */
    static void up(Activity screen) {
        ViewGroup toolbar = (ViewGroup) screen.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton)
                toolbar.getChildAt(i).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The window of the dialog the screen shows under `tag`. */
    static View dialog(Activity screen, String tag) {
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) ((AppCompatActivity) screen).getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull("no dialog " + tag, dialog);
        return dialog.getDialog().getWindow().getDecorView();
    }

    /** Taps the view inside `root` that shows `text` (or the nearest clickable view holding it). */
    static void tap(View root, String text) {
        View view = find(root, text);
        assertNotNull("nothing shows " + text, view);
        while (!view.isClickable() && view.getParent() instanceof View)
            view = (View) view.getParent();
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps an item of the screen's toolbar menu, which must offer it. */
    static void tapMenu(Activity screen, int itemId) {
        Menu menu = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu();
        assertNotNull("the toolbar offers no such item", menu.findItem(itemId));
        menu.performIdentifierAction(itemId, 0);
        ShadowLooper.idleMainLooper();
    }

    /** Taps the row showing the text in the dialog on top (a row of a choice dialog). */
    static void tapDialogText(String text) {
        ShadowLooper.idleMainLooper();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    private static View find(View view, String text) {
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Opens the screen the given activity started, checking it is the expected one. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started nothing", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return open(expected, intent);
    }

    /** A finger going down on (or up from) the middle of `view`, as the screen hands it to the window. */
    static void touch(View view, int action) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
        ShadowLooper.idleMainLooper();
    }

    /** A finger held a second on the middle of `view`. */
    static void longPress(View view) {
        touch(view, MotionEvent.ACTION_DOWN);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        touch(view, MotionEvent.ACTION_UP);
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
        tapRow(rowShowing(screen, listId, text));
    }

    /** Holds a finger on the row of the list `listId` shown by `screen` that shows `text`. */
    static void longTapRow(Activity screen, int listId, String text) {
        rowShowing(screen, listId, text).performLongClick();
        ShadowLooper.idleMainLooper();
    }

    private static View rowShowing(Activity screen, int listId, String text) {
        View row = row(screen, listId, text);
        assertNotNull("no row shows " + text, row);
        return row;
    }

    /**
     * The last row of the list `listId` (a RecyclerView or a plain container) shown by `screen`
     * that shows `text` (a chat's newest), or null.
     */
    public static View row(Activity screen, int listId, String text) {
        ViewGroup list = (ViewGroup) screen.findViewById(listId);
        if (list instanceof RecyclerView)
            layout(screen, listId);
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
    public static Fragment shown(Activity activity) {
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
