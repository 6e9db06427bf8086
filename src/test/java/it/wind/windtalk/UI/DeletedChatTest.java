/*
 * Deletes a one-to-one chat from the chats list through its long-tap dialogs, then has the peer
 * write again. It checks that the chat row comes back and that only the new message is stored.
 * peer, toMe, chat and messages come from ChatWithPhone.
 */
package it.wind.windtalk.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import it.wind.windtalk.DataModel.Messaging.Message;
import it.wind.windtalk.DataModel.Messaging.TextMessage;
import it.wind.windtalk.R;
import it.wind.windtalk.StandIns;
import it.wind.windtalk.UI.Activity.Main.MainActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** A chat deleted from the chats list opens again, and is stored, with the contact's next message. */
@RunWith(RobolectricTestRunner.class)
public class DeletedChatTest extends ChatWithPhone {

    @Test
    public void deletedChatOpensAgainWithTheContactsNextMessage() throws Exception {
        peer.sendStanza(toMe("primo"));
        // Waiting for the first message to be stored makes sure the chat exists before it is
        // deleted.
        assertTrue(StandIns.await(() -> messages().size() == 1));
        MainActivity main = Screens.open(MainActivity.class, new Intent(chat, MainActivity.class));
        Screens.longTapRow(main, R.id.threadsRecyclerView, "Bruno");
        // The option labelled with modal_cancel is tapped in the first dialog, and the okBtn of
        // the dialog shown next confirms it. After idling, both the row and the stored messages
        // must be gone.
        Screens.tap(dialog(), main.getString(R.string.modal_cancel));
        dialog().findViewById(R.id.okBtn).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(Screens.texts(main).contains("Bruno"));
        assertTrue(messages().isEmpty());

        peer.sendStanza(toMe("ci sei?"));
        assertTrue(StandIns.await(() -> Screens.texts(main).contains("ci sei?")));
        List<Message> stored = messages();
        // Exactly one stored message proves that the old message went with the deletion and that
        // the new one was stored once.
        assertEquals(1, stored.size());
        assertEquals("ci sei?", ((TextMessage) stored.get(0)).getTextMessage());
    }
}
