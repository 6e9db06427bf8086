package it.wind.windtalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigDecimal;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import it.wind.windtalk.DataModel.User;
import it.wind.windtalk.UI.Activity.Chat.ChatActivity;
import it.wind.windtalk.UI.Activity.CreditTransfer.CreditTransferActivity;
import it.wind.windtalk.UI.Screens;
import it.wind.windtalk.UI.View.CircularSeekBar;

/**
 * Credit sent from a contact's chat (attach, credit, amount, "Invia credito"): the credit
 * service's answer is the outcome shown in that chat, the contact's phone is told, the lines
 * change; a transfer the line can't pay is refused there. The contact's phone is a plain Smack
 * client.
 */
@RunWith(RobolectricTestRunner.class)
public class CreditTransferServerTest {

    private static final String ME = "00393470000071";
    private static final String CONTACT = "00393470000072";
    private static XMPPTCPConnection phone;
    private final BlockingQueue<Message> told = new LinkedBlockingQueue<>();

    @AfterClass
    public static void stopServers() throws Exception {
        phone.disconnect();
        StandIns.stop();
    }

    @Test
    public void creditSentFromAChatShowsItsOutcomeThereAndTellsTheContact() throws Exception {
        StandIns.start();
        phone = StandIns.client(CONTACT);
        phone.addAsyncStanzaListener(s -> told.add((Message) s), MessageTypeFilter.NORMAL_OR_CHAT_OR_HEADLINE);
        StandIns.startApp(ME);
        User.getRegisteredUser().getContactBook().addContact(CONTACT, "Marco", "Marco", null, true, null);
        ChatActivity chat = Screens.open(ChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra(ChatActivity.IDENTIFIER_PARAM, CONTACT));
        // only the support chat has the MyWind and balance tabs
        assertFalse(chat.findViewById(R.id.tabsLinearLayout).isShown());
        // the contact's phone sees the user in the chat
        assertTrue(next("http://jabber.org/protocol/chatstates") != null);

        send(chat, 5);
        assertTrue(StandIns.await(() -> Screens.row(chat, R.id.chatRecyclerView, "Hai inviato 5,00 € al numero " + CONTACT) != null));
        assertNull(Screens.row(chat, R.id.chatRecyclerView, "Trasferimento Credito in corso"));
        DefaultExtensionElement credit = (DefaultExtensionElement) next("jabber:x:oob").getExtension("jabber:x:oob");
        assertEquals("invio credito", credit.getValue("type"));
        assertEquals("5", credit.getValue("credito"));
        assertEquals("14.75", credit(ME));
        assertEquals("25.00", credit(CONTACT));

        send(chat, 30);
        assertTrue(StandIns.await(() -> Screens.row(chat, R.id.chatRecyclerView, "Credito insufficiente") != null));
        assertEquals("14.75", credit(ME));
    }

    private static void send(ChatActivity chat, int euro) {
        chat.findViewById(R.id.creditRelativeLayout).performClick();
        CreditTransferActivity screen = Screens.next(chat, CreditTransferActivity.class);
        ((CircularSeekBar) screen.findViewById(R.id.circularSeekBar)).setProgress(euro);
        screen.findViewById(R.id.sendCreditButton).performClick();
        Screens.back(screen, chat);
    }

    /** The next message the contact's phone gets with an extension of the namespace. */
    private Message next(String namespace) throws InterruptedException {
        Message m;
        do
            m = told.poll(20, TimeUnit.SECONDS);
        while (m != null && m.getExtension(namespace) == null);
        return m;
    }

    /** The credit the stand-in holds for the line. */
    private static String credit(String msisdn) throws Exception {
        Properties line = new Properties();
        try (FileInputStream in = new FileInputStream(new File(StandIns.state, "xmpp/lines/" + msisdn + ".properties"))) {
            line.load(in);
        }
        return new BigDecimal(line.getProperty("credit")).setScale(2).toPlainString();
    }
}
