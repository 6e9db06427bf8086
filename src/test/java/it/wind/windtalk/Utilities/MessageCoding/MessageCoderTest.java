/*
 * Round-trips one message of each kind through MessageCoder.encode and decode, then checks the
 * decoded map key by key. setUp builds the shared fixtures: a registered user, a contact Anna with
 * a one-to-one conversation, and a group whose thread row is first created in the local database.
 * SEND_DATE comes back as a Date object, while an event's start and end come back as formatted
 * strings.
 */
package it.wind.windtalk.Utilities.MessageCoding;

import static org.junit.Assert.assertEquals;

import it.wind.windtalk.DataModel.ContactBook.Contact;
import it.wind.windtalk.DataModel.Conversation;
import it.wind.windtalk.DataModel.Group;
import it.wind.windtalk.DataModel.Messaging.ContactsMessage;
import it.wind.windtalk.DataModel.Messaging.EventMessage;
import it.wind.windtalk.DataModel.Messaging.InfoGroupMessage;
import it.wind.windtalk.DataModel.Messaging.LocationMessage;
import it.wind.windtalk.DataModel.Messaging.SeguimiMessage;
import it.wind.windtalk.DataModel.Messaging.TextMessage;
import it.wind.windtalk.DataModel.ThreadsManager;
import it.wind.windtalk.DataModel.User;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.Services.Device.LocalDatabaseFacade;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each message kind survives the push encoding: what encode writes for a message of a
 * conversation or of a group, decode reads back under the keys the push receiver uses.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageCoderTest {

    private static final String ME = "00393330000001";
    private static final String ANNA = "00393331112222";

    private Conversation conversation;
    private Group group;
    /**
     * A fixed send instant, so SEND_DATE can be compared with equals down to the millisecond; the
     * later dates are offsets from it.
     */
    private final Date sent = new Date(1700000000000L);

    @Before
    public void setUp() {
        User.registerUser(ME, "secret", null);
        User.getRegisteredUser().getContactBook().addContact(ANNA, "Anna", "Anna", null, true, null);
        Contact anna = User.getRegisteredUser().getContactBook().getContact(ANNA);
        ThreadsManager threads = User.getRegisteredUser().getThreadManager();
        // The conversation is created only when the thread manager has none for Anna, and in
        // either case it is then fetched by her number.
        if (!threads.conversationExists(anna)) {
            threads.createNewConversation(anna, true);
        }
        conversation = (Conversation) threads.getConversation(ANNA);
        // The group's row is made in the local database first, and the thread id it returns goes
        // to the Group constructor; the server id f00dcafe given here is the one that group
        // messages must carry.
        int threadId = LocalDatabaseFacade.getInstance().createGroup("f00dcafe", "Calcetto", null, ANNA, sent, new ArrayList<String>(), true);
        group = new Group("f00dcafe", "Calcetto", null, anna, sent, threadId, false, true, false, null, null);
    }

    /**
     * Encodes and decodes with the same false flag on both sides and returns the decoded key/value
     * map.
     */
    private static HashMap<String, Object> roundTrip(it.wind.windtalk.DataModel.Messaging.Message message) {
        return MessageCoder.decode(MessageCoder.encode(message, false), false);
    }

    @Test
    public void conversationMessagesRoundTrip() {
        HashMap<String, Object> text = roundTrip(new TextMessage(conversation, sent, "ciao, come va?", ANNA, "id-1", 5, "arch-1"));
        assertEquals(0, text.get("TYPE"));
        assertEquals(MessageCoder.THREAD_TYPE_CONVERSATION, text.get("THREAD_TYPE"));
        assertEquals(sent, text.get("SEND_DATE"));
        assertEquals(ANNA, text.get("ACCOUNT_IDENTIFIER"));
        assertEquals("id-1", text.get("SERVER_MESSAGE_ID"));
        assertEquals("arch-1", text.get("MESSAGE_ARCHIVED_ID"));
        assertEquals("ciao, come va?", text.get("TEXT_MESSAGE"));

        HashMap<String, Object> location = roundTrip(new LocationMessage(conversation, sent, 45.4642, 9.19, "Duomo", ANNA, "id-2", 5, null));
        assertEquals(1, location.get("TYPE"));
        // Coordinates are compared within 1e-9, so a tiny change of the double during encoding
        // still passes.
        assertEquals(45.4642, (Double) location.get("LATITUDE"), 1e-9);
        assertEquals(9.19, (Double) location.get("LONGITUDE"), 1e-9);
        assertEquals("Duomo", location.get("TEXT"));

        Date expires = new Date(1700003600000L);
        // The expiry is the send time plus the duration: 1700000000000 + 3600000 = 1700003600000,
        // one hour later.
        HashMap<String, Object> seguimi = roundTrip(new SeguimiMessage(conversation, sent, 41.9, 12.5, "", ANNA, "id-3", 5, null, 3600000L, "NEW", expires));
        assertEquals(12, seguimi.get("TYPE"));
        // The expected value is a long, so DURATION must decode as a Long; an Integer 3600000
        // would not be equal.
        assertEquals(3600000L, seguimi.get("DURATION"));
        // The expiry is compared through Utils.getFormattedDatetime, so only what that format
        // keeps must survive, not every millisecond.
        assertEquals(Utils.getFormattedDatetime(expires), Utils.getFormattedDatetime((Date) seguimi.get("EXPIRED_DATE")));
        assertEquals("NEW", seguimi.get("STATUS_SEGUIMI"));

        // Quotes inside a value come back as two single quotes; its commas stay in the value.
        HashMap<String, Object> contact = roundTrip(new ContactsMessage(conversation, sent, "Rossi, \"Mario\"", "3331234567", "mario@example.com", ANNA, "id-4", 5, null));
        assertEquals(7, contact.get("TYPE"));
        assertEquals("Rossi, ''Mario''", contact.get("NAME"));
        assertEquals("3331234567", contact.get("PHONE"));
        assertEquals("mario@example.com", contact.get("EMAIL"));
    }

    @Test
    public void groupMessagesCarryTheRoom() {
        HashMap<String, Object> info = roundTrip(new InfoGroupMessage(group, sent, "Hai creato il gruppo", ME, "id-5", 0, null));
        assertEquals(13, info.get("TYPE"));
        // A group message is marked with the group thread type and carries the server id that
        // setUp gave the Group.
        assertEquals(MessageCoder.THREAD_TYPE_GROUP, info.get("THREAD_TYPE"));
        assertEquals("f00dcafe", info.get("GROUP_SERVER_IDENTIFIER"));
        assertEquals("Hai creato il gruppo", info.get("TEXT_MESSAGE"));

        Date start = new Date(1700100000000L);
        // The event lasts two hours: 1700107200000 - 1700100000000 = 7200000 ms.
        Date end = new Date(1700107200000L);
        HashMap<String, Object> event = roundTrip(new EventMessage(group, sent, null, "https://chat-backend.example/e.jpg", "Partita", start, end, "Campo 3", "porta le scarpe",
                ANNA, "id-6", 5, null, new HashSet<String>(), new HashSet<String>()));
        assertEquals(16, event.get("TYPE"));
        assertEquals("f00dcafe", event.get("GROUP_SERVER_IDENTIFIER"));
        assertEquals("Partita", event.get("NAME"));
        // Unlike SEND_DATE, START_DATE and END_DATE decode to formatted strings, so they are
        // compared with the formatted dates, not with Date objects.
        assertEquals(Utils.getFormattedDatetime(start), event.get("START_DATE"));
        assertEquals(Utils.getFormattedDatetime(end), event.get("END_DATE"));
        assertEquals("Campo 3", event.get("LOCATION"));
        assertEquals("porta le scarpe", event.get("DESCRIPTION"));
    }
}
