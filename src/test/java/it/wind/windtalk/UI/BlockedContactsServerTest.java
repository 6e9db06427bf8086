package it.wind.windtalk.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import it.wind.windtalk.DataModel.Messaging.TextMessage;
import it.wind.windtalk.DataModel.User;
import it.wind.windtalk.R;
import it.wind.windtalk.StandIns;
import it.wind.windtalk.UI.Activity.BlockContacts.BlockContactsActivity;
import it.wind.windtalk.UI.Activity.Main.MainActivity;
import it.wind.windtalk.UI.Activity.Privacy.PrivacyActivity;

/**
 * Settings → Privacy → blocked contacts against the stand-in servers. Anna (another phone) and
 * Bruno are in the address book.
 */
@RunWith(RobolectricTestRunner.class)
// The suggestions' dropdown opens here only under the host's native graphics.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlockedContactsServerTest {

    private static final String ANNA = "00393331111122";
    private static final String BRUNO = "00393331111133";

    @AfterClass
    public static void stopServers() throws Exception {
        StandIns.stop();
    }

    /** Block Anna, unblock her, block Bruno: only Bruno is denied, and Anna's messages arrive. */
    @Test
    public void unblockedContactStaysUnblockedWhenAnotherIsBlocked() throws Exception {
        StandIns.start();
        // Registers Anna and logs her in as another phone; stopServers closes her connection.
        XMPPTCPConnection anna = StandIns.client(ANNA);
        StandIns.register(BRUNO);
        // The two numbers are written in different formats in the address book. Blocking by name
        // must still land on the full MSISDNs that the privacy list is checked against below.
        MainActivity main = Screens.loggedIn("Anna", "+39 333 1111122", "Bruno", "333 1111133");
        main.findViewById(R.id.tabSettingsImageView).performClick();
        ShadowLooper.idleMainLooper();
        // Row positions, not labels, pick Privacy in settings and the blocked-contacts entry in
        // privacy, so reordering those lists breaks this path.
        Screens.tapRow(main, R.id.settingsRecyclerView, 1);
        PrivacyActivity privacy = Screens.next(main, PrivacyActivity.class);
        Screens.tapRow(privacy, R.id.privacyRecyclerView, 1);
        BlockContactsActivity blocked = Screens.next(privacy, BlockContactsActivity.class);
        View rows = blocked.findViewById(R.id.itemsContainerLinearLayout);

        block(blocked, "Anna");
        assertTrue(StandIns.await(() -> Screens.texts(rows).contains("Anna")));
        // Anna is the only blocked row, so the first cancel button found is hers.
        rows.findViewById(R.id.cancelButton).performClick();
        View ask = Screens.dialog(blocked, "AddContactDialog");
        assertTrue(Screens.texts(ask).contains(blocked.getString(R.string.title_unblock_contact)));
        Screens.tap(ask, "OK");
        assertTrue(StandIns.await(() -> Screens.texts(rows).isEmpty()));
        block(blocked, "Bruno");
        assertTrue(StandIns.await(() -> Screens.texts(rows).contains("Bruno")));
        assertFalse(Screens.texts(rows).contains("Anna"));

        // The privacy list the chat server keeps for the app's user must name Bruno's JID and no
        // longer Anna's.
        String denied = StandIns.account(Screens.ME).child("privacy").toString();
        assertTrue(denied.contains(BRUNO + "@"));
        assertFalse(denied.contains(ANNA + "@"));
        Message text = new Message(Screens.ME + "@203.0.113.10", Message.Type.chat);
        text.setBody("sono Anna");
        anna.sendStanza(text);
        assertTrue(StandIns.await(() -> {
            it.wind.windtalk.DataModel.Thread chat = User.getRegisteredUser().getThreadManager().getConversation(ANNA);
            // Only the latest ten messages of Anna's thread are searched for her text.
            return chat != null && chat.getMessages(10, 0).stream()
                    .anyMatch(m -> m instanceof TextMessage && "sono Anna".equals(((TextMessage) m).getTextMessage()));
        }));
    }

    /** Picks the contact from the screen's suggestions and confirms the block. */
    private static void block(BlockContactsActivity blocked, String name) throws Exception {
        AutoCompleteTextView search = (AutoCompleteTextView) blocked.findViewById(R.id.contactNameAutoCompleteTextView);
        search.requestFocus();
        // The first three letters, "Ann" or "Bru", are typed to open the suggestions for one name.
        search.setText(name.substring(0, 3));
        assertTrue(StandIns.await(search::isPopupShowing));
        ListView suggestions = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().getListView();
        // Measuring and laying out the popup's list creates its rows, so getChildAt(0) finds the
        // first suggestion.
        suggestions.measure(0, 0);
        suggestions.layout(0, 0, 480, 800);
        View row = suggestions.getChildAt(0);
        assertEquals(name, Screens.texts(row).trim());
        suggestions.performItemClick(row, 0, 0);
        Screens.tap(Screens.dialog(blocked, "AddContactDialog"), "OK");
    }
}
