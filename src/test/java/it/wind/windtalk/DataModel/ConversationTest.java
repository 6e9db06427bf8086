/*
 * The test registers a user, adds one contact and makes sure one conversation with it exists. It
 * then sends a text while StandIns.heldSends collects the queued element, checks the stored
 * message and the element's operation type, and finally calls the element's result by hand. The
 * status checks come before and after that call, because only the call moves the message from
 * sending to sent.
 */
package it.wind.windtalk.DataModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import it.wind.windtalk.DataModel.ContactBook.Contact;
import it.wind.windtalk.DataModel.Messaging.Message;
import it.wind.windtalk.DataModel.Messaging.TextMessage;
import it.wind.windtalk.Foundations.Execution.Queue.ExecutionQueueInterface;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.Services.Server.XMPPNetworkService.Operations.MessageSendXMPPOperation;
import it.wind.windtalk.StandIns;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A text typed in a conversation is stored as sending (status 4, the clock in the chat), queued
 * as the chat server's send operation for the contact, and stored as sent (status 0) once that
 * operation reports the server's acknowledgement.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationTest {

    private static final String ME = "00393330000001";
    private static final String ANNA = "00393331112222";

    @Test
    public void sentTextGoesThroughTheChatOperationAndIsStoredAsSent() throws Exception {
        User.registerUser(ME, "secret", null);
        User.getRegisteredUser().getContactBook().addContact(ANNA, "Anna", "Anna", null, true, null);
        Contact anna = User.getRegisteredUser().getContactBook().getContact(ANNA);
        ThreadsManager threads = User.getRegisteredUser().getThreadManager();
        // The conversation is created only when none exists for the contact, so the lookup by
        // identifier below finds an existing one reused rather than a second one.
        if (!threads.conversationExists(anna)) {
            threads.createNewConversation(anna, true);
        }
        Conversation conversation = (Conversation) threads.getConversation(ANNA);

        // The test takes the operation instead of the chat server.
        final TextMessage text = new TextMessage(conversation, Utils.getDatetime(), "ci vediamo alle 8?", ME, null, Message.STATUS_SENDING, null);
        // heldSends is given the count 1 and the action that queues the send; the first element it
        // returns is the one completed below.
        ExecutionQueueInterface.QueueElement element = StandIns.heldSends(1, () -> conversation.sendMessage(text, null, false)).get(0);

        List<Message> sending = conversation.getMessages(Message.STATUS_SENDING);
        assertEquals(1, sending.size());
        assertEquals("ci vediamo alle 8?", ((TextMessage) sending.get(0)).getTextMessage());

        assertTrue(element.getOperation() instanceof MessageSendXMPPOperation);

        // The acknowledgement echoes the id the message already carries under SERVER_MESSAGE_ID,
        // so the final check shows the sent copy keeps that same id.
        HashMap<String, Object> acknowledged = new HashMap<>();
        acknowledged.put("SERVER_MESSAGE_ID", text.getServerMessageId());
        element.getResult().succeded(acknowledged);

        assertEquals(0, conversation.getMessages(Message.STATUS_SENDING).size());
        List<Message> stored = conversation.getMessages(Message.STATUS_SENT);
        assertEquals(1, stored.size());
        assertEquals(text.getServerMessageId(), stored.get(0).getServerMessageId());
    }
}
