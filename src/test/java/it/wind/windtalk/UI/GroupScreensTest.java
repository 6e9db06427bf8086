/*
 * Exercises group chats end to end. The app, logged in as ME, creates groups and exchanges texts
 * and events with two Smack clients that join every room they are invited to. Static state
 * outlives each test: the registration token, the member connections, and for each member the
 * rooms joined and a queue of every message received. member must therefore be set up before any
 * group exists. loggedIn reinstalls the app and logs it in before each test, logout waits for
 * disconnection after it, and the class teardown closes the members and then the servers. The
 * current group's server id sits in the static group field, which room and storedTexts read.
 */
package it.wind.windtalk.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.location.LocationManager;
import android.location.Location;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import it.wind.windtalk.DataModel.ContactBook.Contact;
import it.wind.windtalk.DataModel.Group;
import it.wind.windtalk.DataModel.Messaging.EventMessage;
import it.wind.windtalk.DataModel.Messaging.Message;
import it.wind.windtalk.DataModel.Messaging.TextMessage;
import it.wind.windtalk.DataModel.Session.SessionEventsListener;
import it.wind.windtalk.DataModel.Session.SessionManager;
import it.wind.windtalk.DataModel.ThreadsManager;
import it.wind.windtalk.DataModel.User;
import it.wind.windtalk.DataModel.UserProfile;
import it.wind.windtalk.R;
import it.wind.windtalk.Services.Device.LocalDatabaseFacade;
import it.wind.windtalk.StandIns;
import it.wind.windtalk.UI.Activity.Chat.ChatActivity;
import it.wind.windtalk.UI.Activity.CreateGroup.ChooseContactsActivity;
import it.wind.windtalk.UI.Activity.CreateEvent.CreateEventActivity;
import it.wind.windtalk.UI.Activity.CreateGroup.CreateGroupActivity;
import it.wind.windtalk.UI.Activity.EventDetail.EventDetailActivity;
import it.wind.windtalk.UI.Activity.EventPosition.EventPositionActivity;
import it.wind.windtalk.UI.Activity.GroupDetail.GroupDetailActivity;
import it.wind.windtalk.UI.View.PreviewImageActivity;
import it.wind.windtalk.Utilities.SmackObjectsConverter;

/**
 * Groups through the app's screens against the stand-in servers. The app is one member, installed
 * anew and logged in for each test; Anna and Bruno are plain Smack clients that join every room
 * they are invited to.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupScreensTest {

    /**
     * read recognises the app's messages by the ME nickname at the end of the sender's room
     * address.
     */
    private static final String ME = "00393470000021";
    private static final String ANNA = "00393470000022";
    private static final String BRUNO = "00393470000023";

    /** The rooms each member joined, by room address, and what they read there. */
    private static final Map<String, Map<String, MultiUserChat>> rooms = new ConcurrentHashMap<>();
    /**
     * Holds every message a member's joined rooms deliver, in arrival order. read drains this
     * queue, so a message skipped by one read is gone for the next.
     */
    private static final Map<String, BlockingQueue<org.jivesoftware.smack.packet.Message>> inbox = new ConcurrentHashMap<>();
    /**
     * These connections are kept only so that stopServers can disconnect them.
     */
    private static final List<XMPPTCPConnection> members = new ArrayList<>();
    /**
     * token is null until the first test runs, so it guards the one-time registration of ME and of
     * both member clients; later tests reuse them.
     */
    private static String token;
    /**
     * Set by calcetto or by the creation test, and read by room and storedTexts.
     */
    private static String group;

    @Before
    public void loggedIn() throws Exception {
        StandIns.start();
        if (token == null) {
            token = StandIns.register(ME);
            member(ANNA);
            member(BRUNO);
        }
        // Each test has a new install of the app: the session runs only while it is in the
        // foreground.
        Screens.freshInstall();
        // Setting up a bare Activity gives the app a foreground screen before User.registerUser
        // and StandIns.authenticate start the session.
        Robolectric.buildActivity(Activity.class).setup();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        User.registerUser(ME, token, null);
        // As the profile wizard leaves it: the group card prints the user's own status.
        UserProfile.getInstance().setStatus("Disponibile");
        StandIns.authenticate();
        // The members become contacts only after authentication, so calcetto and the contact
        // picker can find them by number and by name.
        User.getRegisteredUser().getContactBook().addContact(ANNA, "Anna", "Anna", null, true, null);
        User.getRegisteredUser().getContactBook().addContact(BRUNO, "Bruno", "Bruno", null, true, null);
    }

    @After
    public void logout() throws InterruptedException {
        SessionManager session = User.getRegisteredUser().getSession();
        // A one-element array lets the anonymous listener set a flag that the lambda passed to
        // await can read.
        boolean[] stopped = {false};
        session.addEventsListener(new SessionEventsListener() {
            @Override
            public void chatConnected() {
            }

            @Override
            public void chatDisconnected() {
                stopped[0] = true;
            }
        });
        session.logout("test", "test");
        // Waiting for chatDisconnected keeps the next test's fresh install from starting while the
        // old session is still closing. The second test also calls this method in the middle of
        // the test to take the app offline.
        assertTrue("not logged out", StandIns.await(() -> stopped[0]));
    }

    @AfterClass
    public static void stopServers() throws Exception {
        // Member connections are closed before the servers they talk to are stopped.
        for (XMPPTCPConnection member : members)
            member.disconnect();
        StandIns.stop();
    }

    /** A group the app's user made with Anna and Bruno, who have joined it. */
    private static void calcetto() throws Exception {
        // createNewGroup fills created asynchronously, so its ok flag is awaited before its value
        // is cast to Group.
        StandIns.Result created = new StandIns.Result();
        List<Contact> both = Arrays.asList(contact(ANNA), contact(BRUNO));
        User.getRegisteredUser().getThreadManager().createNewGroup("Calcetto", null, new HashSet<>(both), created, true);
        assertTrue(StandIns.await(() -> created.ok));
        group = ((Group) created.value).getServerId();
        // The group counts as ready only after both members' invitation listeners have joined its
        // room.
        assertTrue(StandIns.await(() -> room(ANNA) != null && room(BRUNO) != null));
    }

    private static Contact contact(String msisdn) {
        return User.getRegisteredUser().getContactBook().getContact(msisdn);
    }

    /**
     * Logs a member in as a plain client. For each invitation, its listener attaches the member's
     * inbox to the room, joins under the member's number as nickname and records the room; a
     * failed join is rethrown as IllegalStateException.
     */
    private static void member(String msisdn) throws Exception {
        XMPPTCPConnection connection = StandIns.client(msisdn);
        rooms.put(msisdn, new ConcurrentHashMap<>());
        inbox.put(msisdn, new LinkedBlockingQueue<>());
        MultiUserChatManager.getInstanceFor(connection).addInvitationListener((conn, room, inviter, reason, password, message) -> {
            // The listener goes on before join, so nothing the room delivers while joining is
            // missed.
            room.addMessageListener(inbox.get(msisdn)::add);
            try {
                room.join(msisdn);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            rooms.get(msisdn).put(room.getRoom(), room);
        });
        members.add(connection);
    }

    /** The next message from the app the member reads in the room that holds the text. */
    private static org.jivesoftware.smack.packet.Message read(String msisdn, String text) throws InterruptedException {
        // Polls with a 20-second timeout per message and skips messages from other senders or
        // without the text in their XML. It returns null once the queue stays empty for that long.
        // For example, with a message from Bruno and then the app's Torneo event in Anna's queue,
        // read(ANNA, "Torneo") discards Bruno's message and returns the event.
        for (org.jivesoftware.smack.packet.Message m; (m = inbox.get(msisdn).poll(20, TimeUnit.SECONDS)) != null; )
            if (m.getFrom().endsWith("/" + ME) && m.toXML().toString().contains(text))
                return m;
        return null;
    }

    private static MultiUserChat room(String msisdn) {
        // Looks the room up by its full address built from group. The result is null until the
        // member has joined, which is what the callers await.
        return rooms.get(msisdn).get(group + "@muc.203.0.113.10");
    }

    private static List<String> storedTexts() {
        List<String> texts = new ArrayList<>();
        Group g = (Group) User.getRegisteredUser().getThreadManager().getGroup(group);
        // Only TextMessage entries from getMessages(1000, 0) are kept, so events and other message
        // kinds never reach the comparisons.
        for (Message m : g.getMessages(1000, 0))
            if (m instanceof TextMessage)
                texts.add(((TextMessage) m).getTextMessage());
        return texts;
    }

    @Test
    public void groupWithAvatarAndTwoMembersIsConfirmedFromTheToolbar() throws Exception {
        // Tapping done first with an empty subject and then with no members checks each validation
        // toast in turn, before the real data is filled in.
        CreateGroupActivity create = Screens.open(CreateGroupActivity.class, new Intent(RuntimeEnvironment.getApplication(), CreateGroupActivity.class));
        Screens.tapMenu(create, R.id.action_done);
        assertEquals(create.getString(R.string.message_subject_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.subjectEditText)).setText("Calcetto");
        Screens.tapMenu(create, R.id.action_done);
        assertEquals(create.getString(R.string.message_contacts_list_empty), ShadowToast.getTextOfLatestToast());

        // The avatar: a photo from the camera, confirmed in the preview.
        create.findViewById(R.id.avatarImageView).performClick();
        Screens.tapDialogText(create.getString(R.string.take_picture2));
        // No camera runs: the test takes the capture intent, writes a 64x64 JPEG to the output URI
        // it names, and returns RESULT_OK on the camera's behalf.
        Intent camera = shadowOf(create).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(photo.getPath())) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(create).receiveResult(camera, Activity.RESULT_OK, null);
        PreviewImageActivity preview = Screens.next(create, PreviewImageActivity.class);
        preview.findViewById(R.id.sendLinearLayout).performClick();
        // returnResult hands the preview's result back to the creation screen, as is done with the
        // contact picker's result below.
        Screens.returnResult(preview, create);

        create.findViewById(R.id.addParticipantsButton).performClick();
        ChooseContactsActivity choose = Screens.next(create, ChooseContactsActivity.class);
        Screens.tapRow(choose, R.id.chooseContactsRecyclerView, "Anna");
        Screens.tapRow(choose, R.id.chooseContactsRecyclerView, "Bruno");
        Screens.tapMenu(choose, R.id.action_done);
        Screens.returnResult(choose, create);
        assertTrue(Screens.texts(create).contains("Bruno"));

        Screens.tapMenu(create, R.id.action_done);
        // Creation is asynchronous and the chat screen starts only once it finishes, so the next
        // started activity is awaited.
        assertTrue("not created", StandIns.await(() -> shadowOf(create).peekNextStartedActivity() != null));
        ChatActivity chat = Screens.next(create, ChatActivity.class);
        // The chat's identifier extra is the group's server id, which room and the database checks
        // below use.
        group = chat.getIntent().getStringExtra(ChatActivity.IDENTIFIER_PARAM);
        assertTrue(Screens.texts(chat).contains("Calcetto"));
        assertTrue(StandIns.await(() -> room(ANNA) != null && room(BRUNO) != null));
        // Reading the group back from the local database checks that the avatar and Bruno's
        // membership were stored, not just shown.
        assertNotNull(LocalDatabaseFacade.getInstance().loadGroupByServerIdentifier(group).getAvatar());
        assertTrue(LocalDatabaseFacade.getInstance().loadGroupByServerIdentifier(group).getUsers().contains(BRUNO));
    }

    @Test
    public void membersTextsAreStoredAndThoseSentWhileAwayArriveOnceAfterLogin() throws Exception {
        calcetto();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra(ChatActivity.IDENTIFIER_PARAM, group);
        // The open chat must show Anna's text live, and reopening the chat after closing it checks
        // that the text was also stored.
        ChatActivity chat = Screens.open(ChatActivity.class, intent);
        room(ANNA).sendMessage("chi porta il pallone?");
        assertTrue(StandIns.await(() -> Screens.texts(chat).contains("chi porta il pallone?")));
        Screens.close(chat);
        assertTrue(Screens.texts(Screens.open(ChatActivity.class, intent)).contains("chi porta il pallone?"));

        // logout waits for disconnection, so both messages below are sent while the app is out of
        // the room.
        logout();
        room(ANNA).sendMessage("io porto le maglie");
        room(BRUNO).sendMessage("io il pallone");
        StandIns.authenticate();
        // The room's messages are handled by a pool of threads: a live text sent once the app is
        // back in the room may be stored before what it missed.
        assertTrue(StandIns.await(() -> room(BRUNO).getOccupants().contains(group + "@muc.203.0.113.10/" + ME)));
        room(BRUNO).sendMessage("a domani");
        List<String> all = Arrays.asList("chi porta il pallone?", "io porto le maglie", "io il pallone", "a domani");
        // containsAll would also pass with duplicates, so each text's frequency is then checked to
        // be exactly 1. A message delivered both live and as missed history would count 2.
        assertTrue(StandIns.await(() -> storedTexts().containsAll(all)));
        List<String> texts = storedTexts();
        for (String text : all)
            assertEquals(text, 1, Collections.frequency(texts, text));
    }

    /** Anna's phone sends a message of the app's kind (a map as the app's own Thread builds it). */
    private static org.jivesoftware.smack.packet.Message fromAnna(Map<String, Object> message) throws Exception {
        // Gives the message a unique SERVER_MESSAGE_ID unless the caller's map already holds one.
        // Because the id is written into the caller's map, resending cena carries the same id.
        message.putIfAbsent("SERVER_MESSAGE_ID", "anna" + System.nanoTime());
        // The converter gets a copy, so whatever it does to its map stays out of the caller's map.
        org.jivesoftware.smack.packet.Message stanza = SmackObjectsConverter.getSmackObject(new HashMap<>(message), false);
        room(ANNA).sendMessage(stanza);
        return stanza;
    }

    @Test
    public void eventsMadeOnTheGroupCardReachTheMembersAndAnswersGoBothWays() throws Exception {
        calcetto();
        // Location permission, an enabled GPS provider and a simulated fix give the place screen a
        // position when it loads its list.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(41.8902);
        here.setLongitude(12.4922);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra(ChatActivity.IDENTIFIER_PARAM, group);
        ChatActivity chat = Screens.open(ChatActivity.class, intent);
        chat.findViewById(R.id.titleLinearLayout).performClick();
        GroupDetailActivity created = Screens.next(chat, GroupDetailActivity.class);
        Screens.tapMenu(created, R.id.menu_item_new_event);
        CreateEventActivity editor = Screens.next(created, CreateEventActivity.class);
        ((EditText) editor.findViewById(R.id.subjectEditText)).setText("Torneo");
        editor.findViewById(R.id.locationLinearLayout).performClick();
        EventPositionActivity place = Screens.next(editor, EventPositionActivity.class);
        RecyclerView places = (RecyclerView) place.findViewById(R.id.poiRecyclerView);
        // The places list fills asynchronously, so its first row is tapped only once the list has
        // any rows.
        assertTrue(StandIns.await(() -> places.getAdapter().getItemCount() > 0));
        Screens.tapRow(place, R.id.poiRecyclerView, 0);
        Screens.returnResult(place, editor);
        Screens.tapMenu(editor, R.id.action_done);
        // The chosen place goes back to the editor, and the finished event goes back to the group
        // card.
        Screens.returnResult(editor, created);

        // Both members must receive the app's event. Anna's copy is kept because its stanza id is
        // what her answer refers to.
        org.jivesoftware.smack.packet.Message torneo = read(ANNA, "Torneo");
        assertNotNull(torneo);
        assertNotNull(read(BRUNO, "Torneo"));
        assertTrue(StandIns.await(() -> Screens.texts(created).contains("Torneo")));
        Screens.back(created, chat);

        // Anna's event, then her edit of it (the event again under its id) and her "partecipo" to
        // the app's event: the chat shows the event as edited, and so does the card's list.
        Map<String, Object> cena = new HashMap<>();
        cena.put("TYPE", 16);
        cena.put("IMAGE_URL", "");
        cena.put("NAME", "Cena");
        // The event starts 86400000 ms (24 hours) from now and ends 90000000 ms (25 hours) from
        // now, one hour later.
        cena.put("START_DATE", new Date(System.currentTimeMillis() + 86400000L));
        cena.put("END_DATE", new Date(System.currentTimeMillis() + 90000000L));
        cena.put("LOCATION", "Pizzeria");
        cena.put("DESCRIPTION", "dopo la partita");
        // This first send stores a SERVER_MESSAGE_ID into cena, so the second send below, with
        // only NAME changed, reuses that id.
        String cenaId = fromAnna(cena).getStanzaId();
        ThreadsManager threads = User.getRegisteredUser().getThreadManager();
        int threadId = threads.getGroup(group).getThreadId();
        // The room's messages are handled by a pool of threads: the edit goes once the event is in.
        assertTrue(StandIns.await(() -> threads.loadForwardMessage(threadId, cenaId) != null));
        cena.put("NAME", "Cena di squadra");
        fromAnna(cena);
        Map<String, Object> yes = new HashMap<>();
        yes.put("TYPE", 17);
        yes.put("EVENT_ID", torneo.getStanzaId());
        yes.put("EVENT_CHOICE", "PARTICIPANT");
        fromAnna(yes);
        // Waits until the stored copy of Anna's event has the new name and the app's event lists
        // Anna as a participant. Only then is the chat reopened from storage.
        assertTrue(StandIns.await(() -> "Cena di squadra".equals(((EventMessage) threads.loadForwardMessage(threadId, cenaId)).getName())
                && ((EventMessage) threads.loadForwardMessage(threadId, torneo.getStanzaId())).getParticipants().contains(ANNA)));
        Screens.close(chat);
        chat = Screens.open(ChatActivity.class, intent);
        assertTrue(Screens.texts(chat).contains("Cena di squadra"));
        chat.findViewById(R.id.titleLinearLayout).performClick();
        GroupDetailActivity card = Screens.next(chat, GroupDetailActivity.class);
        // The card lists both events, Anna's as edited.
        assertTrue(Screens.texts(card).contains("Cena di squadra") && Screens.texts(card).contains(card.getString(R.string.events, "2")));

        // "Partecipo" to Anna's event from its row; Anna's answer to the app's event is stored.
        Screens.row(card, R.id.eventsContainer, "Cena di squadra").findViewById(R.id.relativePartEvent).performClick();
        // The app's answer is found by the participationEvent text in its XML, and it must carry
        // Anna's event id and the PARTICIPANT choice.
        org.jivesoftware.smack.packet.Message answer = read(ANNA, "participationEvent");
        assertNotNull(answer);
        assertTrue(answer.toXML().toString().contains(cenaId) && answer.toXML().toString().contains("PARTICIPANT"));
        Screens.tapRow(card, R.id.eventsContainer, "Cena di squadra");
        EventDetailActivity detail = Screens.next(card, EventDetailActivity.class);
        // The app's own participation is listed as Tu, while Anna's participation in the app's
        // event is listed under her contact name.
        assertTrue(Screens.texts(detail.findViewById(R.id.participantsConfContainer)).contains("Tu"));
        Screens.back(detail, card);
        Screens.tapRow(card, R.id.eventsContainer, "Torneo");
        detail = Screens.next(card, EventDetailActivity.class);
        assertTrue(Screens.texts(detail.findViewById(R.id.participantsConfContainer)).contains("Anna"));
    }
}
