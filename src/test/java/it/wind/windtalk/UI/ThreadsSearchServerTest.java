package it.wind.windtalk.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.xdata.Form;
import org.jivesoftware.smackx.xdata.packet.DataForm;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import it.wind.windtalk.DataModel.User;
import it.wind.windtalk.R;
import it.wind.windtalk.StandIns;
import it.wind.windtalk.UI.Activity.Main.MainActivity;

/**
 * The chats tab searched against the stand-in servers while Anna, another phone in the address
 * book, writes and invites the user to a group.
 */
@RunWith(RobolectricTestRunner.class)
public class ThreadsSearchServerTest {

    private static final String ANNA = "00393331111144";

    @AfterClass
    public static void stopServers() throws Exception {
        StandIns.stop();
    }

    /** "ann" typed in the chats' search; Anna invites the user to a group that has no name. */
    @Test
    public void aGroupWithNoNameJoinedWhileTheChatsAreSearchedIsPassedOver() throws Exception {
        StandIns.start();
        XMPPTCPConnection anna = StandIns.client(ANNA);
        MainActivity main = Screens.loggedIn("Anna", "+39 333 1111144");
        Message text = new Message(Screens.ME + "@203.0.113.10", Message.Type.chat);
        text.setBody("ciao");
        anna.sendStanza(text);
        assertTrue(StandIns.await(() -> User.getRegisteredUser().getThreadManager().getConversation(ANNA) != null));
        main.findViewById(R.id.tabThreadsImageView).performClick();
        ShadowLooper.idleMainLooper();
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).expandActionView();
        ((EditText) main.findViewById(R.id.search_src_text)).setText("ann");

        // Anna's phone opens a room of its own and invites the user with neither a subject nor a reason.
        MultiUserChat gita = MultiUserChatManager.getInstanceFor(anna).getMultiUserChat("gita@muc.203.0.113.10");
        gita.create("Anna");
        gita.sendConfigurationForm(new Form(DataForm.Type.submit));
        gita.invite(Screens.ME + "@203.0.113.10", null);
        assertTrue(StandIns.await(() -> gita.getOccupants().contains("gita@muc.203.0.113.10/" + Screens.ME)));
        assertNotNull(Screens.row(main, R.id.threadsRecyclerView, "Anna"));
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.threadsRecyclerView)).getChildCount());
    }
}
