package it.wind.windtalk.UI;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import it.wind.windtalk.DataModel.Messaging.Message;
import it.wind.windtalk.DataModel.User;
import it.wind.windtalk.Services.Device.LocalDatabaseFacade;
import it.wind.windtalk.StandIns;
import it.wind.windtalk.UI.Activity.Chat.ChatActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.AfterClass;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * For the chat screen against the stand-in servers: each test is a fresh install of a newly
 * registered user, logged in, with the chat with Bruno open; Bruno's phone is a plain Smack client.
 * The app keeps its session in static singletons: a second login in the same process sends, but
 * is not reliably sent to, so a test that has the app receive is the only one of its class.
 */
abstract class ChatWithPhone {

    static final String PEER = "00393470000040";
    private static int users = 41;
    static XMPPTCPConnection peer;
    private static final BlockingQueue<org.jivesoftware.smack.packet.Message> inbox = new LinkedBlockingQueue<>();

    String me;
    ChatActivity chat;

    @Before
    public void openChat() throws Exception {
        StandIns.start();
        Screens.freshInstall();
        // The session runs only while the app is in the foreground.
        Robolectric.buildActivity(Activity.class).setup();
        me = "003934700000" + users++;
        String token = StandIns.register(me);
        if (peer == null) {
            peer = StandIns.client(PEER);
            peer.addAsyncStanzaListener(s -> inbox.add((org.jivesoftware.smack.packet.Message) s), MessageTypeFilter.NORMAL_OR_CHAT_OR_HEADLINE);
        }
        inbox.clear();
        StandIns.logIn(me, token);
        LocalDatabaseFacade.getInstance().updateHasUserDoneProfileUpdate(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS);
        User user = User.getRegisteredUser();
        user.getContactBook().addContact(PEER, "Bruno", "Bruno", null, true, null);
        user.getThreadManager().createNewConversation(user.getContactBook().getContact(PEER), true);
        chat = Screens.open(ChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra(ChatActivity.IDENTIFIER_PARAM, PEER));
    }

    @AfterClass
    public static void stopServers() throws Exception {
        if (peer != null)
            peer.disconnect();
        StandIns.stop();
    }

    /** The chat's messages as the app stores them. */
    static List<Message> messages() {
        it.wind.windtalk.DataModel.Thread thread = User.getRegisteredUser().getThreadManager().getConversation(PEER);
        return thread == null ? new ArrayList<>() : thread.getMessages(1000, 0);
    }

    /** The last message stored in the chat, once the server has taken it (sent, or delivered already). */
    static Message sent() throws InterruptedException {
        assertTrue("not stored as sent", StandIns.await(() -> {
            List<Message> all = messages();
            int status = all.isEmpty() ? -1 : all.get(all.size() - 1).getStatusMessage();
            return status == Message.STATUS_SENT || status == Message.STATUS_DELIVERY_RECEIVED;
        }));
        List<Message> all = messages();
        return all.get(all.size() - 1);
    }

    /** The next message of the given kind (its out-of-band type) the other phone gets from the user. */
    DefaultExtensionElement received(String type) throws InterruptedException {
        DefaultExtensionElement[] found = new DefaultExtensionElement[1];
        assertTrue("the other phone got no " + type, StandIns.await(() -> {
            for (org.jivesoftware.smack.packet.Message m; found[0] == null && (m = inbox.poll()) != null; ) {
                DefaultExtensionElement x = m.getExtension("x", "jabber:x:oob");
                if (m.getFrom().startsWith(me) && x != null && type.equals(x.getValue("type")))
                    found[0] = x;
            }
            return found[0] != null;
        }));
        return found[0];
    }

    /** A message of Bruno's to the user. */
    org.jivesoftware.smack.packet.Message toMe(String body) {
        org.jivesoftware.smack.packet.Message m = new org.jivesoftware.smack.packet.Message(me + "@203.0.113.10",
                org.jivesoftware.smack.packet.Message.Type.chat);
        m.setBody(body);
        return m;
    }

    static byte[] download(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    static byte[] picture(Bitmap.CompressFormat format, int color) {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, 90, out);
        return out.toByteArray();
    }

    /** What the dialog on top shows. */
    static View dialog() {
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Whether the image view shows what Picasso loaded into it (it wraps that), not a placeholder. */
    static boolean shows(View screen, int id) {
        Object image = ((ImageView) screen.findViewById(id)).getDrawable();
        return image != null && image.getClass().getSimpleName().equals("PicassoDrawable");
    }
}
