/*
 * Archives Bruno's chat from the main list and removes it from the archive. It then checks that
 * his next message brings the thread back on the main list, holding only that message. The peer
 * connection and its helpers come from ChatWithPhone.
 */
package it.wind.windtalk.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import it.wind.windtalk.DataModel.Messaging.TextMessage;
import it.wind.windtalk.R;
import it.wind.windtalk.StandIns;
import it.wind.windtalk.UI.Activity.Archived.ArchivedActivity;
import it.wind.windtalk.UI.Activity.Chat.ChatActivity;
import it.wind.windtalk.UI.Activity.Main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A chat archived, then deleted from the archive, comes back, stored, and opens with the contact's next message. */
@RunWith(RobolectricTestRunner.class)
public class ArchivedChatDeletedTest extends ChatWithPhone {

    @Test
    public void chatDeletedFromTheArchiveComesBackWithTheContactsNextMessage() throws Exception {
        peer.sendStanza(toMe("primo"));
        // Waits for the first message to be stored, so the thread exists before it is archived.
        assertTrue(StandIns.await(() -> messages().size() == 1));
        MainActivity main = Screens.open(MainActivity.class, new Intent(chat, MainActivity.class));
        Screens.longTapRow(main, R.id.threadsRecyclerView, "Bruno");
        Screens.tap(dialog(), main.getString(R.string.archive));
        Screens.tapRow(main, R.id.threadsRecyclerView, main.getString(R.string.archived, "1"));
        ArchivedActivity archived = Screens.next(main, ArchivedActivity.class);
        Screens.longTapRow(archived, R.id.threadsArchivedRecyclerView, "Bruno");
        // Confirming with the option labelled modal_cancel takes the chat out of the archive, as
        // the next assertion checks.
        Screens.tap(dialog(), main.getString(R.string.modal_cancel));
        assertFalse(Screens.texts(archived).contains("Bruno"));
        Screens.back(archived, main);

        peer.sendStanza(toMe("Bruno di nuovo"));
        assertTrue(StandIns.await(() -> Screens.texts(main).contains("Bruno di nuovo")));
        // Only one message is there: the one sent before the removal is gone, so the returning
        // thread holds just the new text.
        assertEquals(1, messages().size());
        assertEquals("Bruno di nuovo", ((TextMessage) messages().get(0)).getTextMessage());
        Screens.tapRow(main, R.id.threadsRecyclerView, "Bruno");
        assertTrue(Screens.texts(Screens.next(main, ChatActivity.class)).contains("Bruno di nuovo"));
    }
}
