/*
 * Drives the app from the contacts tab through a contact's chat and card to the credit-transfer
 * screen, sends 5 on the seek bar, and checks the transfers log that the StandIns credit service
 * writes. StandIns.start and register run before Screens.loggedIn so that the contact is a
 * registered number when the app looks it up. The servers stay up for the whole class and are
 * stopped once by the teardown.
 */
package it.wind.windtalk.UI;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import it.wind.windtalk.R;
import it.wind.windtalk.StandIns;
import it.wind.windtalk.UI.Activity.Chat.ChatActivity;
import it.wind.windtalk.UI.Activity.ContactDetail.ContactDetailActivity;
import it.wind.windtalk.UI.Activity.CreditTransfer.CreditTransferActivity;
import it.wind.windtalk.UI.Activity.Main.MainActivity;
import it.wind.windtalk.UI.View.CircularSeekBar;

/**
 * A credit transfer from a contact's card against the stand-in servers: Bruno, another
 * registered number, is in the address book.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactCreditServerTest {

    private static final String BRUNO = "00393331111133";

    @AfterClass
    public static void stopServers() throws Exception {
        StandIns.stop();
    }

    /** Contacts → Bruno → his card → "Invia credito" → 5 euro: the credit service moves them. */
    @Test
    public void creditSentFromAContactsCardReachesTheCreditService() throws Exception {
        StandIns.start();
        StandIns.register(BRUNO);
        MainActivity main = Screens.loggedIn("Bruno", "333 1111133");
        main.findViewById(R.id.tabContactsImageView).performClick();
        // Idling the main looper runs the work the tab switch posted, so the contacts list is
        // filled before its row is tapped.
        ShadowLooper.idleMainLooper();
        Screens.tapRow(main, R.id.contactsRecyclerView, "Bruno");
        ChatActivity chat = Screens.next(main, ChatActivity.class);
        chat.findViewById(R.id.titleLinearLayout).performClick();
        ContactDetailActivity card = Screens.next(chat, ContactDetailActivity.class);
        Screens.tapRow(card, R.id.contactDetailRecyclerView, "Invia credito");
        CreditTransferActivity transfer = Screens.next(card, CreditTransferActivity.class);
        // The title names the chosen contact, which shows that the card passed Bruno on to the
        // transfer screen.
        assertTrue(Screens.texts(transfer).contains("Invia credito a Bruno"));

        ((CircularSeekBar) transfer.findViewById(R.id.circularSeekBar)).setProgress(5);
        transfer.findViewById(R.id.sendCreditButton).performClick();
        // The log file exists only after the credit service has handled the request, so it is
        // awaited rather than read at once.
        File transfers = new File(StandIns.state, "xmpp/transfers.csv");
        assertTrue(StandIns.await(transfers::isFile));
        String log = new String(Files.readAllBytes(transfers.toPath()), StandardCharsets.UTF_8);
        // The log row is matched as comma-separated fields: sender, recipient, the amount 5 set on
        // the seek bar, and the outcome. The leading comma keeps the sender from matching the tail
        // of an earlier field, and the whole log is printed if the check fails.
        assertTrue(log, log.contains("," + Screens.ME + "," + BRUNO + ",5,success"));
    }
}
