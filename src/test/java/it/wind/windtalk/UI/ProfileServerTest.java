/*
 * Drives the profile screen opened from the settings tab through three rounds of editing, and
 * checks what reaches the vCard stored on the server and what a subscribed contact sees.
 * Screens.loggedIn logs the user in with one contact in the address book, while a second XMPP
 * connection for that contact subscribes to the user's presence so a new status can be observed.
 * Each round reopens the screen through profile(), changes it, leaves with Up or Back, and goes
 * through answer(), which waits for the screen to finish and brings the main screen back. The
 * servers run for the whole class and stopServers stops them once at the end.
 */
package it.wind.windtalk.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;

import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import it.wind.windtalk.R;
import it.wind.windtalk.StandIns;
import it.wind.windtalk.UI.Activity.Main.MainActivity;
import it.wind.windtalk.UI.Activity.Profile.ProfileActivity;
import it.wind.windtalk.UI.Dialog.HookedListChoiceDialog;
import it.wind.windtalk.UI.View.PreviewImageActivity;
import standin.XmlNode;

/**
 * The user's profile against the stand-in servers, from Settings: Anna, another phone in the
 * address book, follows the user's presence.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileServerTest {

    /**
     * Set by the test before profile() or answer() is called, since both navigate from it and
     * return to it.
     */
    private MainActivity main;

    @AfterClass
    public static void stopServers() throws Exception {
        StandIns.stop();
    }

    /** Up or Back asks to save a changed profile; Salva sends it to the server, Annulla drops it. */
    @Test
    public void profileIsSavedToTheServerOnlyWhenTheUserSaysSo() throws Exception {
        StandIns.start();
        // The number matches the address-book entry given to loggedIn once the "+39" prefix is
        // written as "0039".
        XMPPTCPConnection anna = StandIns.client("00393331111122");
        main = Screens.loggedIn("Anna", "+39 333 1111122");
        String me = Screens.ME + "@203.0.113.10";
        // Anna asks for the user's presence; the app accepts.
        Roster.getInstanceFor(anna).createEntry(me, "Io", null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Screens.picked stores this 64x48 blue bitmap in the media store as a JPEG and returns
        // the intent a gallery would send back with its URI.
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);

        ProfileActivity profile = profile();
        ((EditText) profile.findViewById(R.id.nicknameEditText)).setText("Marco");
        ((EditText) profile.findViewById(R.id.statusEditText)).setText("In riunione");
        // Tapping the avatar opens a choice dialog, and its gallery entry starts a picker whose
        // result is fed straight back to the profile.
        profile.findViewById(R.id.avatarImageView).performClick();
        Screens.tap(Screens.dialog(profile, HookedListChoiceDialog.TAG), profile.getString(R.string.gallery));
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivity(), Activity.RESULT_OK, Screens.picked(picture));
        PreviewImageActivity preview = Screens.next(profile, PreviewImageActivity.class);
        preview.findViewById(R.id.sendLinearLayout).performClick();
        // Destroys the preview, pauses the profile, hands it the preview's result and resumes it,
        // the order a device follows.
        Screens.returnResult(preview, profile);
        // The fields have changed, so Up brings up the save question instead of closing.
        Screens.up(profile);
        answer(profile, "Salva");
        XmlNode card = StandIns.account(Screens.ME).child("vCard");
        assertEquals("Marco", card.childText("NICKNAME"));
        assertTrue(card.childText("url").contains("/attachments/avatars/"));
        // The status reaches the contact as presence, which arrives asynchronously, hence the
        // wait.
        assertTrue(StandIns.await(() -> "In riunione".equals(Roster.getInstanceFor(anna).getPresence(me).getStatus())));

        // Second round: a changed nickname that is cancelled leaves the stored vCard at "Marco".
        profile = profile();
        ((EditText) profile.findViewById(R.id.nicknameEditText)).setText("Marcello");
        profile.onBackPressed();
        answer(profile, "Annulla");
        assertEquals("Marco", StandIns.account(Screens.ME).child("vCard").childText("NICKNAME"));

        // Third round: a long press offers to remove the image, and saving that sets the vCard url
        // to "default".
        profile = profile();
        profile.findViewById(R.id.avatarImageView).performLongClick();
        Screens.tap(Screens.dialog(profile, HookedListChoiceDialog.TAG), profile.getString(R.string.remove_image));
        profile.onBackPressed();
        answer(profile, "Salva");
        assertEquals("default", StandIns.account(Screens.ME).child("vCard").childText("url"));
    }

    private ProfileActivity profile() {
        main.findViewById(R.id.tabSettingsImageView).performClick();
        // Idling lets the settings list appear before row 0, the profile row, is tapped.
        ShadowLooper.idleMainLooper();
        Screens.tapRow(main, R.id.settingsRecyclerView, 0);
        return Screens.next(main, ProfileActivity.class);
    }

    /** Answers the save question; the screen closes once the server has the profile (or at once). */
    private void answer(ProfileActivity profile, String answer) throws Exception {
        // The save question is looked up under this tag, and its body text is checked so that a
        // different dialog under the same tag fails the test.
        View dialog = Screens.dialog(profile, "AddContactDialog");
        assertTrue(Screens.texts(dialog).contains(profile.getString(R.string.popup_save_profile_body_label)));
        Screens.tap(dialog, answer);
        // After Salva the screen finishes only once the server has the profile, so the test waits
        // instead of checking at once.
        assertTrue(StandIns.await(profile::isFinishing));
        // Brings main through pause, stop, restart and resume, so the next profile() starts from a
        // resumed main screen.
        Screens.closed(profile, main);
    }
}
