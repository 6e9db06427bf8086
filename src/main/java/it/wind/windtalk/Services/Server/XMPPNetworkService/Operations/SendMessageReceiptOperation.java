/*
 * Acknowledges a received message in one of two ways. Generic messages get a custom "x" extension
 * of type broadcast_receipt, carrying the receive time and message id, addressed to the account
 * from UtilsContact.getPUSHKEEN_AI(). All other messages get a standard delivery receipt sent back
 * to the chat's participant. Either way, a chat for accountIdentifier must exist in the
 * environment, and a null message id fails before any lookup.
 */
package it.wind.windtalk.Services.Server.XMPPNetworkService.Operations;

import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.Foundations.Utils.UtilsContact;
import it.wind.windtalk.Services.Server.ServerException;
import it.wind.windtalk.Services.Server.Session.XMPP.Environment.XMPPChat;
import it.wind.windtalk.Services.Server.Session.XMPP.Environment.XMPPEnvironment;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.jxmpp.util.XmppStringUtils;

public class SendMessageReceiptOperation extends AbstractXMPPOperation {

    private String accountIdentifier;
    private String messageId;
    private String from;
    /**
     * Selects the receipt form: the custom broadcast extension, or the standard delivery receipt.
     */
    private final boolean isGenericMessage;

    public SendMessageReceiptOperation(XMPPEnvironment environment, String accountIdentifier, String messageServerId, boolean isGenericMessage) {
        super(environment);
        this.accountIdentifier = accountIdentifier;
        this.messageId = messageServerId;
        this.isGenericMessage = isGenericMessage;
    }

    @Override
    protected void onExecute(OperationResult result) throws ServerException {
        if (this.messageId == null) {
            if (result != null) {
                result.failed(null);
            }
            return;
        }

        // This lookup gates both branches, even though the generic branch then swaps in a
        // different chat.
        XMPPChat chat = getEnvironment().getChat(accountIdentifier);
        if (ErrorManager.check(chat != null)) {
            try {

                if ( isGenericMessage ) {

                    Message messageReceipt = new Message();

                    DefaultExtensionElement messageReceiptExtension =
                            new org.jivesoftware.smack.packet.DefaultExtensionElement("x", null);

                    messageReceiptExtension.setValue("type", "broadcast_receipt");
                    // The receive time is the decimal string of getTime() on the current datetime
                    // from Utils.
                    messageReceiptExtension.setValue("received_at", String.valueOf(Utils.getDatetime().getTime()));
                    messageReceiptExtension.setValue("message_id", this.messageId);
                    messageReceipt.addExtension(messageReceiptExtension);


                    XMPPTCPConnection xmppConnection = getEnvironment().getConnection().getXMPPConnection();

                    String pushKeenAccountIdentiifer = UtilsContact.getPUSHKEEN_AI();
                    // The chat variable is reused for the push account's chat. When no such chat
                    // exists, the stanza is sent raw on the connection below.
                    chat = getEnvironment().getChat(pushKeenAccountIdentiifer);
                    // completeJidFrom joins the local part and the domain as local@domain.
                    String pushKeenUserJid = org.jxmpp.util.XmppStringUtils.completeJidFrom(pushKeenAccountIdentiifer, "203.0.113.10");

                    messageReceipt.setTo(pushKeenUserJid);

                    if (chat != null) {
                        chat.getXMPPChat().sendMessage(messageReceipt);
                    } else {
                        // Without a chat object, the message type and sender are set by hand
                        // before the stanza goes straight onto the connection.
                        messageReceipt.setType(Message.Type.chat);
                        messageReceipt.setFrom(xmppConnection.getUser());
                        xmppConnection.sendStanza(messageReceipt);
                    }

                } else {
                    Message messageReceipt = new Message();
                    // The receipt goes back to the participant of the original chat. It references
                    // messageId so the sender can match it, and its body is left empty.
                    messageReceipt.setTo(chat.getXMPPChat().getParticipant());
                    DeliveryReceipt dr = new DeliveryReceipt(this.messageId);
                    messageReceipt.setBody("");
                    messageReceipt.addExtension(dr);
                    chat.getXMPPChat().sendMessage(messageReceipt);
                }

                // A null result means no notification is wanted.
                if (result == null)
                    return;

            } catch (SmackException.NotConnectedException e) {
                // Only NotConnectedException is handled here, with the exception passed as the
                // failure payload. Other exceptions leave the method.
                Logger.printStackTrace(e);
                if (result != null)
                    result.failed(e);
                return;
            }

            if (result != null)
                result.succeded(null);
        } else if (result != null) {
            result.failed(null);
        }
    }

    @Override
    public void stop() {

    }

    @Override
    public void reset() {

    }
}
