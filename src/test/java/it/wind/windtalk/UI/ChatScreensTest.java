/*
 * Opens the chat with one contact and follows its taps to the screens it leads to: the contact
 * card, the media grid and pager, the position screens, a group's card and the event screens. Each
 * step is checked by text on the screen or by a view being shown. No server is used: setUp
 * registers a user, grants fine location, adds the contact, creates the conversation and stores
 * one image message, which is the only item the media grid has. The group tests write a group to
 * the local database and call User.reset, so the registered user loads it again. The Screens
 * helpers open activities, tap rows and return the activity a screen started next.
 */
package it.wind.windtalk.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.util.Collections;
import java.util.Date;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import it.wind.windtalk.DataModel.ContactBook.Contact;
import it.wind.windtalk.DataModel.Group;
import it.wind.windtalk.DataModel.Messaging.EventMessage;
import it.wind.windtalk.DataModel.Messaging.Message;
import it.wind.windtalk.DataModel.User;
import it.wind.windtalk.DataModel.UserProfile;
import it.wind.windtalk.R;
import it.wind.windtalk.Services.Device.LocalDatabaseFacade;
import it.wind.windtalk.UI.Activity.Chat.ChatActivity;
import it.wind.windtalk.UI.Activity.ContactDetail.ContactDetailActivity;
import it.wind.windtalk.UI.Activity.CreateEvent.CreateEventActivity;
import it.wind.windtalk.UI.Activity.CreateEvent.EventDescActivity;
import it.wind.windtalk.UI.Activity.EventDetail.EventDetailActivity;
import it.wind.windtalk.UI.Activity.EventPosition.EventPositionActivity;
import it.wind.windtalk.UI.Activity.GroupDetail.GroupDetailActivity;
import it.wind.windtalk.UI.Activity.MediaActivity.MediaGridActivity;
import it.wind.windtalk.UI.Activity.MediaActivity.MediaPagerActivity;
import it.wind.windtalk.UI.Activity.Seguimi.SeguimiActivity;
import it.wind.windtalk.UI.Activity.SendPosition.SendPositionActivity;
import it.wind.windtalk.UI.Activity.SharePosition.SharePositionActivity;

/**
 * Chats and the screens they open: a contact's card with its media, the position screens, a
 * group's card and its event screens.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {

    private static final String ANNA = "393331111111";
    private static final String GROUP = "calcetto@muc.203.0.113.10";

    /**
     * Opened in setUp with the contact's conversation, and shared by the tests that start from the
     * one-to-one chat.
     */
    private ChatActivity chat;

    @Before
    public void setUp() throws Exception {
        Screens.registeredUser(true);
        // Fine location is granted up front, since the position screens are opened by the tests.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        User user = User.getRegisteredUser();
        user.getContactBook().addContact(ANNA, "Anna", "Anna", null, true, null);
        Contact anna = user.getContactBook().getContact(ANNA);
        // The thread id links the stored image message below to this conversation.
        int threadId = user.getThreadManager().createNewConversation(anna, true).getThreadId();
        // One image message with id "m1" is stored in the thread; it is the single item the media
        // grid counts later.
        LocalDatabaseFacade.getInstance().createImageMessage(ANNA, "photo.jpg", "photo_thumb.jpg", "", "", "",
                threadId, "m1", 0, null, new Date());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra(ChatActivity.IDENTIFIER_PARAM, ANNA);
        chat = Screens.open(ChatActivity.class, intent);
    }

    @Test
    public void titleOpensContactCardAndItsMedia() {
        assertTrue(Screens.texts(chat).contains("Anna"));

        chat.findViewById(R.id.titleLinearLayout).performClick();
        ContactDetailActivity card = Screens.next(chat, ContactDetailActivity.class);
        assertTrue(Screens.texts(card).contains("Anna"));

        // Row 0 of the card's list is the entry that opens the media grid.
        Screens.tapRow(card, R.id.contactDetailRecyclerView, 0);
        MediaGridActivity grid = Screens.next(card, MediaGridActivity.class);
        RecyclerView media = (RecyclerView) grid.findViewById(R.id.mediaRecyclerView);
        // Exactly 1, the image message stored in setUp.
        assertEquals(1, media.getAdapter().getItemCount());

        // Tapping the grid's only item opens the pager, which shows the contact's name.
        Screens.tapRow(grid, R.id.mediaRecyclerView, 0);
        MediaPagerActivity pager = Screens.next(grid, MediaPagerActivity.class);
        assertTrue(Screens.texts(pager).contains("Anna"));
    }

    /** A group the user made with Anna, read back as the app does on its next start. */
    private static void groupWithAnna() {
        LocalDatabaseFacade.getInstance().createGroup(GROUP, "Calcetto", null, Screens.ME, new Date(),
                Collections.singletonList(ANNA), true);
        // The group card prints each member's status, the user's own included.
        UserProfile.getInstance().setStatus("Disponibile");
        // Comes after both writes; any User object taken before this call is stale afterwards.
        User.reset();
    }

    @Test
    public void groupChatSharesPositionAndShowsGroupCard() {
        groupWithAnna();
        ChatActivity group = Screens.open(ChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra(ChatActivity.IDENTIFIER_PARAM, GROUP));
        assertTrue(Screens.texts(group).contains("Calcetto"));

        group.findViewById(R.id.positionRelativeLayout).performClick();
        SharePositionActivity share = Screens.next(group, SharePositionActivity.class);
        // The group's position screen also shows its send button.
        assertTrue(share.findViewById(R.id.sendPositionButton).isShown());
        // Back to the group chat so its title can be tapped next.
        Screens.back(share, group);

        group.findViewById(R.id.titleLinearLayout).performClick();
        GroupDetailActivity card = Screens.next(group, GroupDetailActivity.class);
        assertTrue(Screens.texts(card).contains("Calcetto"));
    }

    /**
     * An event of the group, stored as when it arrives: the group card lists it and opens its card,
     * and the editor opened with the extras the event card passes shows it; the editor's place and
     * description rows open their screens.
     */
    @Test
    public void eventScreensOfAGroup() {
        groupWithAnna();
        Group group = (Group) User.getRegisteredUser().getThreadManager().getGroup(GROUP);
        // 86400000 ms is 24 hours, so the event starts and ends one day from now.
        Date tomorrow = new Date(System.currentTimeMillis() + 86400000L);
        // receiveMessage stores the event as it would on arrival; "ev1" is the server id the
        // editor is opened with below.
        group.receiveMessage(new EventMessage(group, new Date(), null, "", "Torneo", tomorrow, tomorrow, "Campo", "", ANNA, "ev1",
                Message.STATUS_RECEIVED, null, new HashSet<String>(), new HashSet<String>()));
        GroupDetailActivity card = Screens.open(GroupDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), GroupDetailActivity.class)
                .putExtra("ServerIdentifierKey", new String[]{GROUP}));
        Screens.tapRow(card, R.id.eventsContainer, "Torneo");
        EventDetailActivity event = Screens.next(card, EventDetailActivity.class);
        assertTrue(Screens.texts(event).contains("Torneo"));

        // The array order is the event's server id first, then the group's identifier.
        CreateEventActivity editor = Screens.open(CreateEventActivity.class, new Intent(RuntimeEnvironment.getApplication(), CreateEventActivity.class)
                .putExtra("SERVER_MESSAGE_ID", new String[]{"ev1", GROUP}));
        // The editor's subject field shows the stored event's subject.
        assertEquals("Torneo", ((TextView) editor.findViewById(R.id.subjectEditText)).getText().toString());
        editor.findViewById(R.id.locationLinearLayout).performClick();
        EventPositionActivity place = Screens.next(editor, EventPositionActivity.class);
        // The place screen shows its list of points of interest.
        assertTrue(place.findViewById(R.id.poiRecyclerView).isShown());
        Screens.back(place, editor);
        editor.findViewById(R.id.descriptionLinearLayout).performClick();
        assertTrue(Screens.next(editor, EventDescActivity.class).findViewById(R.id.descEditText).isShown());
    }

    @Test
    public void positionAttachmentOpensSendFollowMeAndShare() {
        chat.findViewById(R.id.positionRelativeLayout).performClick();
        // Runs the work posted by the attachment click, so the send-position activity has been
        // started before it is fetched.
        ShadowLooper.idleMainLooper();
        SendPositionActivity send = Screens.next(chat, SendPositionActivity.class);
        assertTrue(send.findViewById(R.id.sendPositionButton).isShown());

        send.findViewById(R.id.seguimiButton).performClick();
        SeguimiActivity seguimi = Screens.next(send, SeguimiActivity.class);
        // The follow-me screen shows its duration bar.
        assertTrue(seguimi.findViewById(R.id.seekBar_duration).isShown());
        // Back to the send screen, whose send button opens the share screen next.
        Screens.back(seguimi, send);

        send.findViewById(R.id.sendPositionButton).performClick();
        SharePositionActivity share = Screens.next(send, SharePositionActivity.class);
        assertTrue(share.findViewById(R.id.poiRecyclerView).isShown());
    }
}
