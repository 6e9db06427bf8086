/*
 * Checks that the rows of the settings tab open the expected screens, with no servers involved.
 * Before each test, setUp stores a registered user with the profile step done
 * (Screens.registeredUser resets the app's singletons first), opens the main screen and switches
 * to the settings tab. Each test taps a row by position and calls Screens.next, which asserts that
 * the started intent targets the expected class before opening it. Positions 0, 1, 2 and 4 open
 * profile, privacy, notifications and FAQ. Text checks use Screens.texts, which joins the text of
 * every visible TextView, each followed by a newline.
 */
package it.wind.windtalk.UI;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import it.wind.windtalk.R;
import it.wind.windtalk.UI.Activity.BlockContacts.BlockContactsActivity;
import it.wind.windtalk.UI.Activity.Faq.FaqActivity;
import it.wind.windtalk.UI.Activity.FaqDetail.FaqDetailActivity;
import it.wind.windtalk.UI.Activity.Info.InfoActivity;
import it.wind.windtalk.UI.Activity.Location.LocationActivity;
import it.wind.windtalk.UI.Activity.Main.MainActivity;
import it.wind.windtalk.UI.Activity.NotificationAndSound.NotificationAndSoundActivity;
import it.wind.windtalk.UI.Activity.Privacy.PrivacyActivity;
import it.wind.windtalk.UI.Activity.Profile.ProfileActivity;
import it.wind.windtalk.UI.Dialog.DeleteAccountDialog;

/**
 * The settings tab of the main screen and the screens its rows open.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /**
     * Reassigned by setUp before every test, so no state carries over between tests.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Screens.registeredUser(true);
        main = Screens.open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.findViewById(R.id.tabSettingsImageView).performClick();
        // Idling lets the tab's list fill before tapRow lays it out at 480x1600 and looks up a row
        // by position.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void profileRowShowsTheUsersProfile() {
        Screens.tapRow(main, R.id.settingsRecyclerView, 0);
        ProfileActivity profile = Screens.next(main, ProfileActivity.class);
        assertTrue(profile.findViewById(R.id.nicknameEditText).isShown());
        // isShown is true only if the view and all its ancestors are visible.
        assertTrue(profile.findViewById(R.id.accountCreationTextView).isShown());
    }

    @Test
    public void privacyRowOpensLocationBlockedContactsAndInfo() {
        Screens.tapRow(main, R.id.settingsRecyclerView, 1);
        PrivacyActivity privacy = Screens.next(main, PrivacyActivity.class);
        assertTrue(Screens.texts(privacy).contains("Contatti bloccati"));

        // Privacy rows 0, 1 and 2 open location, blocked contacts and info.
        Screens.tapRow(privacy, R.id.privacyRecyclerView, 0);
        LocationActivity location = Screens.next(privacy, LocationActivity.class);
        assertTrue(location.findViewById(R.id.locationSwitch).isShown());
        // Screens.back destroys the child and resumes privacy. Robolectric's
        // getNextStartedActivity removes the intent it returns, so the next call to next sees only
        // the following start.
        Screens.back(location, privacy);
        Screens.tapRow(privacy, R.id.privacyRecyclerView, 1);
        BlockContactsActivity blocked = Screens.next(privacy, BlockContactsActivity.class);
        assertTrue(blocked.findViewById(R.id.contactNameAutoCompleteTextView).isShown());
        Screens.back(blocked, privacy);
        Screens.tapRow(privacy, R.id.privacyRecyclerView, 2);
        InfoActivity info = Screens.next(privacy, InfoActivity.class);
        assertTrue(info.findViewById(R.id.textInfo).isShown());
        assertTrue(info.findViewById(R.id.disclaimerInfoTextView).isShown());
        // The version line shows the version; the build line shows only after seven taps on it.
        assertTrue(Screens.texts(info.findViewById(R.id.versionTextView)).equals(info.getString(R.string.app_version) + "\n"));
        // An empty result means the build line is not visible at all, because a visible TextView
        // with empty text would still give "\n".
        assertTrue(Screens.texts(info.findViewById(R.id.buildTextView)).isEmpty());
        // Seven clicks are needed to reveal the build line; the version line keeps its own text.
        for (int tap = 0; tap < 7; tap++)
            info.findViewById(R.id.versionTextView).performClick();
        // Equality with the string plus "\n" means the view shows exactly that text.
        assertTrue(Screens.texts(info.findViewById(R.id.buildTextView)).equals(info.getString(R.string.app_version_build) + "\n"));
    }

    @Test
    public void deleteAccountDialogIsNotLeftWithoutItsButtonsByARotation() {
        Screens.tapRow(main, R.id.settingsRecyclerView, 1);
        PrivacyActivity privacy = Screens.next(main, PrivacyActivity.class);
        privacy.findViewById(R.id.deleteLinearLayout).performClick();
        // Screens.dialog asserts that the fragment exists, so the test fails here if the click
        // showed no dialog.
        Screens.dialog(privacy, DeleteAccountDialog.TAG);

        PrivacyActivity rotated = Screens.rotate(privacy);
        // After the screen is re-created, no fragment is found under the dialog's tag, so the
        // dialog is not restored without its buttons.
        assertNull(rotated.getSupportFragmentManager().findFragmentByTag(DeleteAccountDialog.TAG));
    }

    @Test
    public void notificationRowListsTheSoundSettings() {
        Screens.tapRow(main, R.id.settingsRecyclerView, 2);
        NotificationAndSoundActivity sounds = Screens.next(main, NotificationAndSoundActivity.class);
        assertTrue(Screens.texts(sounds).contains("Suoneria"));
    }

    @Test
    public void faqRowListsSectionsAndOpensTheirQuestions() {
        // Position 3 is not covered by any test here.
        Screens.tapRow(main, R.id.settingsRecyclerView, 4);
        FaqActivity faq = Screens.next(main, FaqActivity.class);
        assertTrue(Screens.texts(faq).contains("Account"));

        Screens.tapRow(faq, R.id.faqRecyclerView, 1);
        FaqDetailActivity detail = Screens.next(faq, FaqDetailActivity.class);
        RecyclerView questions = (RecyclerView) detail.findViewById(R.id.faqDetailRecyclerView);
        // The adapter count is checked directly, so the test does not depend on how many rows fit
        // on the screen.
        assertTrue(questions.getAdapter().getItemCount() > 0);
        assertTrue(Screens.texts(detail).contains("Come cambio il mio nickname?"));
    }
}
