/*
 * Launches the main screen in two sign-up states and checks that it finishes at once and hands
 * over to IntroActivity. Which fragment IntroActivity shows depends on the state: the welcome page
 * after a fresh install, and the profile wizard for a user set up by
 * Screens.registeredUser(false). From the welcome page, the forward button leads on to the
 * phone-number step.
 */
package it.wind.windtalk.UI;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import it.wind.windtalk.R;
import it.wind.windtalk.UI.Activity.Intro.IntroActivity;
import it.wind.windtalk.UI.Activity.Intro.RegistrationStep1Fragment;
import it.wind.windtalk.UI.Activity.Intro.WelcomeFragment;
import it.wind.windtalk.UI.Activity.Intro.WizardAccountFragment;
import it.wind.windtalk.UI.Activity.Main.MainActivity;

/**
 * The launcher hands a user who has not finished signing up to the intro screens.
 */
@RunWith(RobolectricTestRunner.class)
public class IntroScreensTest {

    /**
     * Opens MainActivity from the application context, as a launch from outside the app would.
     */
    private static MainActivity launch() {
        return Screens.open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    @Test
    public void freshInstallShowsWelcomeThenPhoneNumberStep() throws Exception {
        Screens.freshInstall();
        MainActivity main = launch();
        // isFinishing shows that the main screen gave way rather than staying up.
        assertTrue(main.isFinishing());

        IntroActivity intro = Screens.next(main, IntroActivity.class);
        assertTrue(Screens.shown(intro) instanceof WelcomeFragment);

        intro.findViewById(R.id.forwardButton).performClick();
        // The fragment change from the forward button is posted, so the main looper is idled
        // before the shown fragment is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(Screens.shown(intro) instanceof RegistrationStep1Fragment);
        assertTrue(intro.findViewById(R.id.phoneNumberEditText).isShown());
    }

    @Test
    public void firstLoginShowsProfileWizard() throws Exception {
        // The false flag leaves a registered user who has not completed the profile, so the
        // wizard's name field is expected.
        Screens.registeredUser(false);
        MainActivity main = launch();
        assertTrue(main.isFinishing());

        IntroActivity intro = Screens.next(main, IntroActivity.class);
        assertTrue(Screens.shown(intro) instanceof WizardAccountFragment);
        assertTrue(intro.findViewById(R.id.nameEditText).isShown());
    }
}
