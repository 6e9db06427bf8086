package it.wind.windtalk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import it.wind.windtalk.UI.Activity.Intro.IntroActivity;
import it.wind.windtalk.UI.Activity.Intro.RegistrationStep2Fragment;
import it.wind.windtalk.UI.Activity.Intro.WizardAccountFragment;
import it.wind.windtalk.UI.Activity.Main.MainActivity;
import it.wind.windtalk.UI.Screens;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * A new user signs up from the app's screens, on a phone that has Play services: number, the
 * texted code (an SMS the radio delivers), a nickname and no avatar, then the main screen; the
 * push token reaches the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    private static final String NUMBER = "3470000021";
    /**
     * The backend's files are named after the international form, "0039" followed by the ten
     * digits the user types, so the SMS and user files are looked up under this value.
     */
    private static final String MSISDN = "0039" + NUMBER;

    /**
     * This runs before the test, inside it, but later calls find the servers already running and
     * do nothing until stopServers clears them.
     */
    @Before
    public void startServers() throws Exception {
        StandIns.start();
    }

    @AfterClass
    public static void stopServers() throws Exception {
        StandIns.stop();
    }

    @Test
    public void newUserSignsUpWithANicknameOnlyReachesTheMainScreenAndItsPushTokenTheBackend() throws Exception {
        Screens.freshInstall();
        // The user allows what the app asks for on its way.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS, Manifest.permission.READ_CONTACTS);
        MainActivity launcher = Screens.open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        IntroActivity intro = Screens.next(launcher, IntroActivity.class);
        tap(intro, R.id.forwardButton);
        ((EditText) intro.findViewById(R.id.phoneNumberEditText)).setText(NUMBER);
        tap(intro, R.id.forwardButton);
        assertTrue(StandIns.await(() -> Screens.shown(intro) instanceof RegistrationStep2Fragment));

        // The last line of the number's SMS file is taken as the latest text. It is replayed whole
        // from a numeric sender, which sms packs as semi-octets.
        List<String> texted = Files.readAllLines(new File(StandIns.state, "sms/" + MSISDN + ".txt").toPath());
        StandIns.sms("40404", texted.get(texted.size() - 1));
        assertTrue(StandIns.await(() -> Screens.shown(intro) instanceof WizardAccountFragment));
        // The profile's loading dialog covers the form until the backend answers.
        assertTrue(StandIns.await(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing)));

        ((EditText) intro.findViewById(R.id.nameEditText)).setText("Marco");
        tap(intro, R.id.forwardButton);
        assertTrue("the wizard did not hand on to the main screen",
                StandIns.await(() -> shadowOf(intro).peekNextStartedActivity() != null));
        Screens.next(intro, MainActivity.class);
        // The game's welcome may show; no alert, such as Play services' own, stays up.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            assertFalse(dialog.isShowing() && dialog instanceof AlertDialog);

        // Robolectric only records the services the app starts. Running them here lets the push
        // token reach the backend, and the next line polls for it for up to 20 s.
        StandIns.runStartedServices();
        assertTrue("no push token on the backend", StandIns.await(() -> user().getProperty("pushToken") != null));
    }

    /**
     * Clicks, then idles the main looper, so the work the click posted has run before the next
     * step reads the screen.
     */
    private static void tap(IntroActivity intro, int id) {
        intro.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * A missing or unreadable file yields an empty set, so getProperty returns null and await
     * keeps polling instead of the test failing on an exception.
     */
    private static Properties user() {
        Properties user = new Properties();
        try (InputStream in = new FileInputStream(new File(StandIns.state, "users/" + MSISDN + ".properties"))) {
            user.load(in);
        } catch (java.io.IOException e) {
            return user;
        }
        return user;
    }
}
