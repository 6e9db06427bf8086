/*
 * Runs the app's chat layer against the local servers from StandIns. One account is the app's
 * registered user; the other is a Smack XMPP client that sends chats and collects what it receives
 * in peerInbox. The tests run in name order and share one login made by loggedIn, which the first
 * call performs after the peer has already sent an offline message. Each test acts through the
 * app's ThreadsManager, a conversation, a group or the chat screen, then polls with StandIns.await
 * until the stored messages or their status show the expected result.
 */
package it.wind.windtalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import it.wind.windtalk.DataModel.ContactBook.Contact;
import it.wind.windtalk.DataModel.Group;
import it.wind.windtalk.DataModel.Messaging.Message;
import it.wind.windtalk.DataModel.Messaging.TextMessage;
import it.wind.windtalk.DataModel.ThreadsManager;
import it.wind.windtalk.DataModel.User;
import it.wind.windtalk.Services.Server.ServerOperationsFactory;
import it.wind.windtalk.UI.Activity.Chat.ChatActivity;
import it.wind.windtalk.UI.Screens;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.ping.PingManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's chat against the stand-in servers, through its own User, session, threads and
 * messages. The app is one user (registered through its HTTP operations, logged in by
 * User.authenticate); the other user is a plain Smack client. The app holds one user per process,
 * so the first test (by name) logs in, after the other user has written to it, and the others
 * reuse that session.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChatServerTest {

    private static final String ME = "00393470000011";
    private static final String PEER = "00393470000012";
    /**
     * Shared by all tests and created on the first loggedIn call only, so the offline text is sent
     * exactly once.
     */
    private static XMPPTCPConnection peer;
    /**
     * Filled from Smack's listener thread and drained by nextText.
     */
    private static final BlockingQueue<org.jivesoftware.smack.packet.Message> peerInbox = new LinkedBlockingQueue<>();

    /**
     * Runs before every test, while stopServers runs once after all of them.
     */
    @Before
    public void startServers() throws Exception {
        StandIns.start();
    }

    @AfterClass
    public static void stopServers() throws Exception {
        // peer is still null if no test reached loggedIn.
        if (peer != null)
            peer.disconnect();
        StandIns.stop();
    }

    /** Both users registered; the other one writes while the app's user is offline; then the app logs in. */
    private static ThreadsManager loggedIn() throws Exception {
        // The session runs only while the app is in the foreground.
        Robolectric.buildActivity(Activity.class).setup();
        if (peer == null) {
            String token = StandIns.register(ME);
            peer = StandIns.client(PEER);
            // The listener is added before anything is sent, so no message from the app's user is
            // missed.
            peer.addAsyncStanzaListener(s -> peerInbox.add((org.jivesoftware.smack.packet.Message) s),
                    MessageTypeFilter.NORMAL_OR_CHAT_OR_HEADLINE);
            peer.sendStanza(chat("sent while you were away"));
            // The server has taken the text once it answers a later request on the same stream.
            PingManager.getInstanceFor(peer).pingMyServer();
            StandIns.logIn(ME, token);
        }
        // Every later call skips the setup and returns the user that the first call logged in.
        return User.getRegisteredUser().getThreadManager();
    }

    @Test
    public void afterLoginTheTextsSentWhileOfflineAreReplayedAndLiveOnesGoBothWaysWithReceipts() throws Exception {
        ThreadsManager threads = loggedIn();
        // The replayed text arrives asynchronously after login, hence the polling.
        assertTrue(StandIns.await(() -> texts(threads.getConversation(PEER)).contains("sent while you were away")));

        peer.sendStanza(chat("now you are online"));
        assertTrue(StandIns.await(() -> texts(threads.getConversation(PEER)).contains("now you are online")));

        it.wind.windtalk.DataModel.Thread conversation = threads.getConversation(PEER);
        // Starts as STATUS_SENDING. The send's result should move it to SENT and the peer's
        // receipt then to DELIVERY_RECEIVED, in that order.
        TextMessage reply = new TextMessage(conversation, new Date(), "hello back", ME, null, Message.STATUS_SENDING, null);
        // The receipt goes back once the app has stored the text as sent, as over a real network:
        // a receipt handled before the send's own result is overwritten by it.
        DeliveryReceiptManager.getInstanceFor(peer).setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.disabled);
        conversation.sendMessage(reply, new StandIns.Result(), false);
        // nextText returns null if no text from the app's user arrives within the timeout, which
        // would make the next assertion fail.
        org.jivesoftware.smack.packet.Message got = nextText();
        assertEquals("hello back", got.getBody());
        assertTrue(StandIns.await(() -> statusOf(conversation, "hello back") == Message.STATUS_SENT));
        // The receipt is built from the received stanza, so it refers to that message's id.
        peer.sendStanza(DeliveryReceiptManager.receiptMessageFor(got));
        // Restores automatic receipts for the later tests that share this client.
        DeliveryReceiptManager.getInstanceFor(peer).setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.always);
        assertTrue("no receipt", StandIns.await(
                () -> statusOf(conversation, "hello back") == Message.STATUS_DELIVERY_RECEIVED));
    }

    @Test
    public void groupMemberInvitedGetsTheGroupAndSeesItsMessages() throws Exception {
        ThreadsManager threads = loggedIn();
        BlockingQueue<MultiUserChat> invited = new LinkedBlockingQueue<>();
        // Records each room the peer is invited to.
        MultiUserChatManager.getInstanceFor(peer).addInvitationListener(
                (conn, room, inviter, reason, password, message) -> invited.add(room));

        StandIns.Result created = new StandIns.Result();
        // Creates a group whose only member is the peer; created is filled in once the operation
        // finishes.
        threads.createNewGroup("Calcetto", null, Collections.singleton(contact(PEER)), created, true);
        assertTrue(StandIns.await(() -> created.done) && created.ok);
        // The new group comes back as the result's value.
        Group group = (Group) created.value;

        MultiUserChat room = invited.poll(20, TimeUnit.SECONDS);
        // The invitation must be for the room whose local part is the group's server id.
        assertTrue(room != null && room.getRoom().startsWith(group.getServerId() + "@"));
        // The peer joins, with its number as nickname, before the group message is sent.
        room.join(PEER);
        group.sendMessage(new TextMessage(group, new Date(), "partita alle 8", ME, null, Message.STATUS_SENDING, null),
                new StandIns.Result(), false);
        // Other room messages are skipped until the text appears or 20 seconds pass with nothing
        // new.
        org.jivesoftware.smack.packet.Message seen = room.nextMessage(20000);
        while (seen != null && !"partita alle 8".equals(seen.getBody()))
            seen = room.nextMessage(20000);
        assertTrue(seen != null);
    }

    @Test
    public void blockedContactsMessagesAreNotDelivered() throws Exception {
        ThreadsManager threads = loggedIn();
        // The unblocked text is sent later on the same stream. Once it has arrived, the earlier
        // blocked text would already be there if it had been delivered.
        block(true);
        peer.sendStanza(chat("while blocked"));
        block(false);
        peer.sendStanza(chat("after unblocking"));
        assertTrue(StandIns.await(() -> texts(threads.getConversation(PEER)).contains("after unblocking")));
        assertTrue(!texts(threads.getConversation(PEER)).contains("while blocked"));
    }

    /** As the block-contacts screen does it. */
    private static void block(boolean toBlock) throws InterruptedException {
        StandIns.Result done = new StandIns.Result();
        // The operation runs only on execute and reports into done.
        ServerOperationsFactory.getChatServerService().blockContacts(new ArrayList<>(Collections.singletonList(PEER)), toBlock)
                .execute(done);
        // Fails the test unless the operation finished and succeeded.
        assertTrue(StandIns.await(() -> done.done) && done.ok);
    }

    /**
     * The support chat's tab asks the balance, which shows whole in the chat; a balance the operator
     * texts shows there too. Only the support chat has the tabs.
     */
    @Test
    public void supportChatShowsTheBalanceAskedAndTheOneTexted() throws Exception {
        // Makes sure the support conversation exists before the screen opens for it.
        conversation(loggedIn(), User.getSupportAccountIdentifier());
        ChatActivity chat = Screens.open(ChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra(ChatActivity.IDENTIFIER_PARAM, User.getSupportAccountIdentifier()));
        assertTrue(chat.findViewById(R.id.tabsLinearLayout).isShown());

        chat.findViewById(R.id.chiediSaldoRelativeLayout).performClick();
        // The balance row holds ME without its first four characters.
        assertTrue(StandIns.await(() -> Screens.row(chat, R.id.chatRecyclerView, "Numero: 3470000011") != null));

        // Delivers an incoming SMS from the given sender; its text must appear unchanged as a chat
        // row.
        StandIns.sms("Wind", "Saldo alle 10:30 del 17/12: 14,75 Euro");
        assertTrue(StandIns.await(() -> Screens.row(chat, R.id.chatRecyclerView, "Saldo alle 10:30 del 17/12: 14,75 Euro") != null));
    }

    /**
     * A chat stanza addressed to the app's user; the peer's connection sends it from the peer's
     * account.
     */
    private static org.jivesoftware.smack.packet.Message chat(String text) {
        org.jivesoftware.smack.packet.Message m = new org.jivesoftware.smack.packet.Message(ME + "@203.0.113.10",
                org.jivesoftware.smack.packet.Message.Type.chat);
        m.setBody(text);
        return m;
    }

    /** The next text the other user's client gets from the app's user. */
    private static org.jivesoftware.smack.packet.Message nextText() throws InterruptedException {
        // Each poll waits up to 20 seconds, so the loop ends on the first non-empty text from ME
        // or after that long with nothing arriving.
        for (org.jivesoftware.smack.packet.Message m; (m = peerInbox.poll(20, TimeUnit.SECONDS)) != null; )
            if (m.getFrom() != null && m.getFrom().startsWith(ME) && m.getBody() != null && !m.getBody().isEmpty())
                return m;
        return null;
    }

    private static it.wind.windtalk.DataModel.Thread conversation(ThreadsManager threads, String msisdn) {
        it.wind.windtalk.DataModel.Thread thread = threads.getConversation(msisdn);
        // Reuses an existing conversation, so repeated calls don't create a second one.
        return thread != null ? thread : threads.createNewConversation(contact(msisdn), true);
    }

    private static Contact contact(String msisdn) {
        User user = User.getRegisteredUser();
        // An unknown number is added with its first four characters dropped as the display name.
        if (user.getContactBook().getContact(msisdn) == null)
            user.getContactBook().addContact(msisdn, msisdn.substring(4), null, null, false, null);
        return user.getContactBook().getContact(msisdn);
    }

    private static List<Message> messages(it.wind.windtalk.DataModel.Thread thread) {
        // A missing thread counts as having no messages.
        return thread == null ? new ArrayList<Message>() : thread.getMessages(1000, 0);
    }

    private static List<String> texts(it.wind.windtalk.DataModel.Thread thread) {
        List<String> texts = new ArrayList<>();
        for (Message m : messages(thread))
            if (m instanceof TextMessage)
                texts.add(((TextMessage) m).getTextMessage());
        return texts;
    }

    /**
     * Returns the status of the first text in the list with that body, or -1 if there is none.
     */
    private static int statusOf(it.wind.windtalk.DataModel.Thread thread, String text) {
        for (Message m : messages(thread))
            if (m instanceof TextMessage && text.equals(((TextMessage) m).getTextMessage()))
                return m.getStatusMessage();
        return -1;
    }
}
