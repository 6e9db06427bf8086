/*
 * Receives every stanza from the current XMPP connection and, in an operation on the inherited
 * queue, turns message archive traffic into offline-message events. An archive query result IQ
 * carries a result set whose count and last id drive paging. A count above 50 requests the next
 * batch through continueLoopOfflineMessages. Otherwise the stored spool id is cleared and, in the
 * foreground, available presence is sent. Archived messages arrive wrapped in a forwarded packet;
 * they are unwrapped and dispatched by kind to delivery receipt, one-to-one chat, group invitation
 * or group chat listeners. start must run to register the stanza listener, and it registers again
 * whenever the connection is renewed.
 */
package it.wind.windtalk.Services.Server.XMPPNetworkService.ObservingServices;

import it.wind.windtalk.Application.Foreground;
import it.wind.windtalk.DataModel.ContactBook.Contact;
import it.wind.windtalk.DataModel.ContactBook.ContactBook;
import it.wind.windtalk.DataModel.Services;
import it.wind.windtalk.DataModel.ThreadsManager;
import it.wind.windtalk.DataModel.User;
import it.wind.windtalk.DataModel.UserProfile;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Execution.Queue.DirectAsyncOperation;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.Services.Server.ServerOperationsFactory;
import it.wind.windtalk.Services.Server.Session.XMPP.Environment.DefaultConnectionEventsListener;
import it.wind.windtalk.Services.Server.Session.XMPP.Environment.XMPPChat;
import it.wind.windtalk.Services.Server.Session.XMPP.Environment.XMPPEnvironment;
import it.wind.windtalk.Services.Server.XMPPNetworkService.Provider.ArchivedExtension;
import it.wind.windtalk.Services.Server.XMPPNetworkService.Provider.MessageArchiveManagementExtension;
import it.wind.windtalk.Utilities.Application;
import it.wind.windtalk.Utilities.Profiler;

import java.io.StringReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.UnparsedIQ;
import org.jivesoftware.smackx.forward.packet.Forwarded;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.muc.packet.GroupChatInvitation;
import org.jivesoftware.smackx.muc.packet.MUCUser;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class OfflineMessagesServiceListener extends SynchronizedServiceListener implements StanzaListener {

    /**
     * Assigned by both getInstance and the constructor, so the most recently constructed object is
     * what getInstance returns afterwards; the lazy check is not synchronized.
     */
    private static OfflineMessagesServiceListener instance = null;

    /**
     * Chat listeners keyed by the participant's local part, e.g. a participant 'alice@host/res' is
     * stored under 'alice'; each set holds distinct listeners.
     */
    private Map<String, Set<OfflineChatMessagesEventsListener>> offlineChatMessagesEventListeners = new HashMap<String, Set<OfflineChatMessagesEventsListener>>();
    /**
     * Group chat listeners keyed by room address with everything from the first '/' removed.
     */
    private Map<String, Set<OfflineGroupChatMessagesEventsListener>> offlineGroupChatMessagesEventListeners = new HashMap<String, Set<OfflineGroupChatMessagesEventsListener>>();
    /**
     * Not keyed by chat: each invitation and receipt listener receives every matching offline
     * event.
     */
    private Set<OfflineGroupInvitationMessagesEventsListener> offlineGroupInvitationMessagesEventListeners = new HashSet<OfflineGroupInvitationMessagesEventsListener>();
    private Set<OfflineDeliveryReceiptMessagesEventsListener> offlineDeliveryReceiptMessagesEventListeners = new HashSet<OfflineDeliveryReceiptMessagesEventsListener>();
    private Set<OfflineCreateChatMessagesEventsListener> offlineCreateChatMessagesEventListeners = new HashSet<OfflineCreateChatMessagesEventsListener>();

    /**
     * Returns at once; all parsing and dispatch happen later, in a DirectAsyncOperation enqueued
     * on the inherited queue.
     */
    @Override
    public void processPacket(Stanza packet) throws SmackException.NotConnectedException {

        getQueue().enqueue(new DirectAsyncOperation() {
            @Override
            public void onExecute() {

                // Fetched once and reused below for the account status in the presence, the
                // contact book and the threads manager.
                User user = User.getRegisteredUser();

                try {

                    // UnparsedIQ exposes the child element's namespace and raw XML, which the
                    // archive branch parses itself with DOM.
                    if (packet instanceof UnparsedIQ) {

                        Profiler p = new Profiler();
                        p.start();

                        String nspace = ((UnparsedIQ) packet).getChildElementNamespace();
                        // Archive query result
                        if (nspace != null && nspace.equals("urn:xmpp:mam:tmp")) {

                            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
                            try {
                                // Disallowing doctype declarations keeps DTD and entity
                                // declarations out of the parse; a parser that rejects the feature
                                // name continues with its defaults.
                                builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                            } catch (ParserConfigurationException e) {
                                // Feature not supported by this parser
                            }

                            DocumentBuilder builder = builderFactory.newDocumentBuilder();
                            // A parse failure throws, is reported by the outer catch, and
                            // processing continues with the extension check further down.
                            Document document = builder.parse(new InputSource(new StringReader(((UnparsedIQ) packet).getContent().toString())));


                            Element rootElement = document.getDocumentElement();
                            // Only the first 'set' element found under the root is read; among its
                            // child nodes only 'last' and 'count' are used, and other nodes,
                            // including whitespace text, match no case.
                            NodeList nodeListSetItem = rootElement.getElementsByTagName("set");

                            // Stays null when the set has no 'last' child; the spool id is then
                            // not updated and a further page is requested from the creation date
                            // instead of an id.
                            String lastMessageId = null;


                            if (nodeListSetItem != null && nodeListSetItem.getLength() > 0) {
                                NodeList items = nodeListSetItem.item(0).getChildNodes();

                                if (items == null) {
                                    return;
                                }

                                String count = null;
                                for (int i = 0; i < items.getLength(); i++) {
                                    if (items != null && items.getLength() > 0) {

                                        switch (items.item(i).getNodeName()) {
                                            case "last":
                                                // The value is the element's first child text node;
                                                // an empty element has no child, and the resulting
                                                // NullPointerException is caught by the outer
                                                // handler.
                                                lastMessageId = items.item(i).getFirstChild().getNodeValue();
                                                Logger.hardLong("OFFLINE: lastMessageId**: " + lastMessageId);
                                                break;
                                            case "count":
                                                count = items.item(i).getFirstChild().getNodeValue();
                                                Logger.hardLong("OFFLINE: count**: " + count);
                                                break;
                                        }


                                    }
                                }
                                // Without a count, nothing is stored, paging stops and no presence
                                // is sent, even if 'last' was read.
                                if (count != null) {
                                    int c = Utils.stringToInt(count);

                                    if (lastMessageId != null) {
                                        // The page's last id is stored through Services whether or
                                        // not more pages follow.
                                        Services.getInstance().updateSpoolId(lastMessageId);
                                    }

                                    // Example: count '51' requests another page after
                                    // lastMessageId, while '50' or less ends paging and moves on
                                    // to presence.
                                    if (c > 50) {

                                        continueLoopOfflineMessages(lastMessageId);

                                    } else {
                                        Services.getInstance().clearSpoolId();


                                        // Presence is handled only while the app is in the
                                        // foreground; in the background the available flag is left
                                        // unchanged and no presence goes out.
                                        boolean isOnBackground = Foreground.get(Application.getInstance()).isBackground();
                                        Logger.i("background", "**********************************************" + isOnBackground);
                                        if (!isOnBackground) {
                                            try {
                                                // If the user is not yet marked available, one more
                                                // fetch starts from the thread manager's last spool
                                                // id; any exception there is only logged.
                                                if(!User.getRegisteredUser().isAvailable()){
                                                    String spoolMessageId = User.getRegisteredUser().getThreadManager().loadLastSpoolId();
                                                    continueLoopOfflineMessages(spoolMessageId);
                                                }
                                            } catch (Exception e) {
                                                Logger.printStackTrace(e);
                                            }
                                            // Set after the check above, so the extra fetch runs
                                            // only when the flag was still false; later
                                            // completions skip it while the flag stays set.
                                            User.getRegisteredUser().setIsAvailable(true);
                                            Presence presence = new Presence(Presence.Type.available);
                                            // Available presence with priority 128 and the user's
                                            // account status as its status text.
                                            presence.setPriority(128);
                                            presence.setStatus(user.getAccountStatus());
                                            try {
                                                if (getEnvironment().getConnection().getXMPPConnection() != null) {
                                                    getEnvironment().getConnection().getXMPPConnection().sendStanza(presence);
                                                }
                                            } catch (SmackException.NotConnectedException e) {
                                                // Not connected: the presence is dropped and the
                                                // operation ends without a retry.
                                                return;
                                            }
                                        }

                                    }
                                }
                            }


                            // A successfully parsed archive result ends the operation here,
                            // skipping the profiler log and the message extension handling below.
                            return;
                        }

                        // Reached only for raw IQs of other namespaces, which are timed, logged
                        // and then fall through to the extension check.
                        p.stop();
                        p.log("OFFLINE");
                    }

                } catch (Exception e) {
                    // Any failure in the IQ branch is reported here, and processing continues with
                    // the extension check below.
                    ErrorManager.exception(e);
                }


                // Archived messages carry the result extension under the same namespace; a stanza
                // without it is ignored from here on.
                MessageArchiveManagementExtension messageArchiveManagementExtension = (MessageArchiveManagementExtension) packet.getExtension("urn:xmpp:mam:tmp");

                if (messageArchiveManagementExtension != null) {
                    Logger.hardLong("ArchivedId - OFFLINE: MESSAGE**messageArchiveManagementExtension ID: " + messageArchiveManagementExtension.getId());
                    // The archived message is the forwarded payload; its delay information and an
                    // ArchivedExtension holding the archive id are attached, so downstream
                    // listeners see both.
                    Forwarded forwarded = messageArchiveManagementExtension.getForwardedPacket();
                    Message message = (Message) forwarded.getForwardedPacket();
                    message.addExtension(forwarded.getDelayInformation());
                    message.addExtension(new ArchivedExtension(messageArchiveManagementExtension.getId()));

                    Logger.hardLong("ArchivedId - OFFLINE: MESSAGE**: " + message + "TYPE=>" + message.getType());

                    ArchivedExtension archivedExtension;
                    try {

                        // Reads the just-added extension back only to log its id; a failure is
                        // logged and does not stop dispatch.
                        archivedExtension = (ArchivedExtension) message.getExtension("archived", "jabber:client");

                        if (archivedExtension != null) {
                            String archivedId = archivedExtension.getId();
                            Logger.hardLong("ArchivedId - OFFLINE: MESSAGE**archivedId: " + archivedId);
                        }
                    } catch (Exception e) {
                        Logger.e("ArchivedExtension", e);
                    }


                    // The sender comes from the delay information's from attribute; it fills the
                    // message's sender when missing and keys every lookup below.
                    String fromJid = forwarded.getDelayInformation().getFrom();
                    if (message.getFrom() == null) {
                        message.setFrom(fromJid);
                    }


                    // Receipts are checked first, so a receipt is never also dispatched as chat,
                    // invitation or group chat content.
                    DeliveryReceipt dr = DeliveryReceipt.from(message);
                    Logger.hardLong("OFFLINE: DeliveryReceipt**: " + dr);
                    if (dr != null) {
                        String id = dr.getId();
                        String to = message.getTo();
                        // Listeners get the sender, the message's to address and the receipt's id,
                        // which names the acknowledged message.
                        fireOfflinDeliveryReceiptMessageReceived(fromJid, to, id, message);

                    } else if (!(message.getType() == Message.Type.groupchat)) {


                        if (message.getType() == Message.Type.chat) {
                            // Chats are looked up by the sender's local part, e.g. 'alice@host'
                            // gives 'alice'; fromJid must contain '@' for this substring to
                            // succeed.
                            XMPPChat chat1 = getEnvironment().getChat(fromJid.substring(0, fromJid.indexOf("@")));
                            if (chat1 != null) {
                                fireOfflineChatMessageReceived(chat1.getXMPPChat(), message);
                            } else {

                                Logger.hardLong("OFFLINE: fromJid**: " + fromJid);
                                // No open chat yet: a contact and a conversation are ensured for
                                // the sender before the chat is looked up again.
                                String stripped = fromJid.substring(0, fromJid.indexOf("@"));

                                ContactBook contactBook = user.getContactBook();
                                ThreadsManager threadsManager = user.getThreadManager();
                                Contact contact = contactBook.getContact(stripped);
                                if (contact != null) {
                                    if (!threadsManager.conversationExists(contact)) {
                                        threadsManager.createNewConversation(contact, true);
                                    }
                                } else {
                                    // An unknown sender is added with its local part as id and as
                                    // phone number, minus a leading '0039', e.g. '0039123' gives
                                    // '123'.
                                    String tel = stripped;
                                    if(tel.startsWith("0039")){
                                        tel = tel.substring(4, tel.length());
                                    }
                                    contactBook.addContact(stripped, tel, null, null, false, null);
                                    Contact contactCreated = contactBook.getContact(stripped);
                                    if (contactCreated != null) {
                                        if (!threadsManager.conversationExists(contactCreated)) {
                                            threadsManager.createNewConversation(contactCreated, true);
                                        }
                                    }
                                }

                                // Second lookup after the contact and conversation work; if it
                                // still finds no chat, the message is not dispatched.
                                XMPPChat chat = getEnvironment().getChat(fromJid.substring(0, fromJid.indexOf("@")));
                                if (chat != null) {
                                    fireOfflineChatMessageReceived(chat.getXMPPChat(), message);
                                }
                            }
                        } else if (message.getType() == Message.Type.normal) {
                            // A normal-type message counts only as a group invitation when it
                            // carries a MUC user extension with an invite; any other normal
                            // message is ignored.
                            MUCUser mucUser = MUCUser.from(message);
                            if (mucUser != null && mucUser.getInvite() != null) {
                                MUCUser.Invite invite = mucUser.getInvite();
                                GroupChatInvitation invitation = GroupChatInvitation.from(message);
                                if (invitation != null) invitation.getRoomAddress();

                                // Without a live connection the invitation is not dispatched.
                                if (getEnvironment().getConnection().getXMPPConnection() != null) {

                                    // The room is resolved from the archived sender address, and
                                    // the password argument is passed as an empty string.
                                    MultiUserChat muc = MultiUserChatManager.getInstanceFor(getEnvironment().getConnection().getXMPPConnection()).getMultiUserChat(fromJid);
                                    fireOfflineGroupInvitationMessageReceived(getEnvironment().getConnection().getXMPPConnection(),
                                            muc, invite.getFrom(), invite.getReason(), "", message);
                                }
                            }
                        }
                    } else {
                        Logger.hardLong("OFFLINE: groupchat**: ");
                        // Group chat messages are dispatched by the sender's room address; the
                        // fire method strips any resource after '/'.
                        MultiUserChat multiUserChat = MultiUserChatManager.getInstanceFor(getEnvironment().getConnection().getXMPPConnection()).getMultiUserChat(fromJid);
                        fireOfflineGroupChatMessageReceived(multiUserChat, message);
                    }
                }

            }
        });
    }

    /**
     * Requests one batch of archived messages through the offline messages server service. Archive
     * result IQs handled by processPacket call back here while their count exceeds 50, which forms
     * the paging loop.
     */
    public void continueLoopOfflineMessages(final String lastMessageId) {
        Logger.e("initializeOfflineMessages", "continueLoopOfflineMessages ");

        String creationDate = null;
        // With no last id, the request starts from the user's creation date in UTC timestamp form;
        // with an id, the date stays null and only the id is sent.
        if (lastMessageId == null) {
            creationDate = it.wind.windtalk.Utilities.Utils.getStringDateFormatted(UserProfile.getInstance().loadUserCreationDate(), "yyyy-MM-dd'T'HH:mm:ss'Z'", false);
        }


        ServerOperationsFactory.getOfflineMessagesServerService().loadOfflineMessages(lastMessageId, creationDate).execute(new OperationResult() {
            @Override
            public void onSuccess(Object result) {
                Logger.e("initializeOfflineMessages", "initializeOfflineMessages SUCCESS");
            }

            @Override
            public void onFail(Object result) {
                Logger.e("initializeOfflineMessages", "initializeOfflineMessages ERROR " + result);

                // A failure retries at once with the same id for as long as
                // Services.canRetryLoopOfflineMessages returns true; there is no delay between
                // attempts.
                if (Services.getInstance().canRetryLoopOfflineMessages()) {
                    continueLoopOfflineMessages(lastMessageId);
                }
            }
        });
    }


    /**
     * Receives archived one-to-one messages for the participant it was registered under.
     */
    public interface OfflineChatMessagesEventsListener {

        void onOfflineMessageReceived(Message message);
    }

    /**
     * Receives archived group messages for the room it was registered under.
     */
    public interface OfflineGroupChatMessagesEventsListener {

        void onOfflineMessageReceived(Message message);
    }

    /**
     * From processPacket, room is resolved from the sender address and password is always an empty
     * string.
     */
    public interface OfflineGroupInvitationMessagesEventsListener {

        void onOfflineInvitationReceived(XMPPConnection connection, MultiUserChat room, String inviter, String reason, String password, Message message);
    }

    /**
     * fromid is the sender from the delay information, toid the message's to address and msgid the
     * acknowledged id.
     */
    public interface OfflineDeliveryReceiptMessagesEventsListener {

        void onOfflineReceiptReceived(String fromid, String toid, String msgid, Stanza packet);
    }

    public interface OfflineCreateChatMessagesEventsListener {

        public void onOfflineCreateChatReceived(Chat chat, boolean createLocally);
    }

    /**
     * The environment argument is used only when no instance exists yet; later calls ignore it.
     */
    public static OfflineMessagesServiceListener getInstance(XMPPEnvironment environment) {
        if (instance == null) {
            instance = new OfflineMessagesServiceListener(environment);
        }

        return instance;
    }

    /**
     * Assigns itself as the singleton, replacing any earlier instance, so constructing directly
     * also changes what getInstance returns.
     */
    public OfflineMessagesServiceListener(XMPPEnvironment environment) {
        super(environment, 10, 4);

        instance = this;
    }

    /**
     * A null chat or listener fails ErrorManager.check and nothing is registered. The key is the
     * participant before '@', the same key fireOfflineChatMessageReceived computes, so both must
     * strip it the same way.
     */
    public void addOfflineChatMessagesEventListener(Chat chat, OfflineChatMessagesEventsListener eventListener) {
        if (!ErrorManager.check(chat != null) || !ErrorManager.check(eventListener != null)) return;

        String part = chat.getParticipant();
        if (part.contains("@")) {
            part = part.substring(0, part.indexOf("@"));
        }

        Set<OfflineChatMessagesEventsListener> offlineEventsListenersForThisChat = offlineChatMessagesEventListeners.get(part);

        if (offlineEventsListenersForThisChat == null) {
            offlineEventsListenersForThisChat = new HashSet<OfflineChatMessagesEventsListener>();
            Logger.hardLong("OFFLINE addOfflineChatMessagesEventListener " + chat.getParticipant());
            offlineChatMessagesEventListeners.put(part, offlineEventsListenersForThisChat);
        }

        // The set ignores a listener already registered for the same participant.
        offlineEventsListenersForThisChat.add(eventListener);
    }

    public void removeOfflineChatMessagesEventListener(Chat chat, OfflineChatMessagesEventsListener eventListener) {
        if (!ErrorManager.check(chat != null) || !ErrorManager.check(eventListener != null)) return;

        String part = chat.getParticipant();
        if (part.contains("@")) {
            part = part.substring(0, part.indexOf("@"));
        }

        // Removes only the given listener from the set for this participant.
        Set<OfflineChatMessagesEventsListener> offlineEventsListenersForThisChat = offlineChatMessagesEventListeners.get(part);
        if (offlineEventsListenersForThisChat != null) {
            // An emptied set stays in the map under its key.
            offlineEventsListenersForThisChat.remove(eventListener);
        }
    }

    /**
     * Keyed by room address without resource, e.g. 'room@conf/nick' becomes 'room@conf', the same
     * form fireOfflineGroupChatMessageReceived computes.
     */
    public void addOfflineGroupChatMessagesEventListener(MultiUserChat muc, OfflineGroupChatMessagesEventsListener eventListener) {
        if (!ErrorManager.check(muc != null) || !ErrorManager.check(eventListener != null)) return;

        Logger.hardLong("getRoom->" + muc.getRoom());
        String roomId = muc.getRoom();
        if (roomId.contains("/")) {
            roomId = muc.getRoom().substring(0, muc.getRoom().indexOf("/")); // -> jid
        }
        Set<OfflineGroupChatMessagesEventsListener> offlineEventsListenersForThisChat = offlineGroupChatMessagesEventListeners.get(roomId);

        if (offlineEventsListenersForThisChat == null) {
            offlineEventsListenersForThisChat = new HashSet<OfflineGroupChatMessagesEventsListener>();
            offlineGroupChatMessagesEventListeners.put(roomId, offlineEventsListenersForThisChat);
        }

        offlineEventsListenersForThisChat.add(eventListener);
    }

    public void removeOfflineGroupChatMessagesEventListener(MultiUserChat muc, OfflineGroupChatMessagesEventsListener eventListener) {
        if (!ErrorManager.check(muc != null) || !ErrorManager.check(eventListener != null)) return;

        String roomId = muc.getRoom();
        if (roomId.contains("/")) {
            roomId = muc.getRoom().substring(0, muc.getRoom().indexOf("/"));
        }

        // Removes only the given listener from the set for this room.
        Set<OfflineGroupChatMessagesEventsListener> offlineEventsListenersForThisChat = offlineGroupChatMessagesEventListeners.get(roomId);
        if (offlineEventsListenersForThisChat != null) {
            offlineEventsListenersForThisChat.remove(eventListener);
        }
    }

    /**
     * A null listener fails ErrorManager.check; a listener already in the set is not added again.
     */
    public void addOfflineGroupInvitationMessagesEventListener(OfflineGroupInvitationMessagesEventsListener eventListener) {
        if (!ErrorManager.check(eventListener != null)) return;

        if (!offlineGroupInvitationMessagesEventListeners.contains(eventListener)) {
            offlineGroupInvitationMessagesEventListeners.add(eventListener);
        }
    }

    public void removeOfflineGroupInvitationMessagesEventListener(OfflineGroupInvitationMessagesEventsListener eventListener) {
        if (!ErrorManager.check(eventListener != null)) return;

        offlineGroupInvitationMessagesEventListeners.remove(eventListener);
    }

    /**
     * Unlike the other add methods, a null listener is skipped without going through ErrorManager.
     */
    public void addOfflineDeliveryReceiptMessagesEventListener(OfflineDeliveryReceiptMessagesEventsListener eventListener) {
        if (eventListener != null) {
            if (!offlineDeliveryReceiptMessagesEventListeners.contains(eventListener)) {
                offlineDeliveryReceiptMessagesEventListeners.add(eventListener);
            }
        }
    }

    public void removeOfflineDeliveryReceiptMessagesEventListener(OfflineDeliveryReceiptMessagesEventsListener eventListener) {
        if (!ErrorManager.check(eventListener != null)) return;

        offlineDeliveryReceiptMessagesEventListeners.remove(eventListener);
    }

    /**
     * A null or already registered listener fails one of the ErrorManager checks and is not added.
     */
    public void addOfflineCreateChatMessagesEventListener(OfflineCreateChatMessagesEventsListener eventListener) {
        if (!ErrorManager.check(eventListener != null) || !ErrorManager.check(!offlineCreateChatMessagesEventListeners.contains(eventListener)))
            return;

        offlineCreateChatMessagesEventListeners.add(eventListener);
    }

    public void removeOfflineCreateChatMessagesEventListener(OfflineCreateChatMessagesEventsListener eventListener) {
        if (!ErrorManager.check(eventListener != null)) return;

        offlineCreateChatMessagesEventListeners.remove(eventListener);
    }

    /**
     * Dispatches on the calling thread to each listener under the participant's local part; with
     * none registered, the message is dropped.
     */
    public void fireOfflineChatMessageReceived(Chat chat, Message message) {
        if (!ErrorManager.check(chat != null) || !ErrorManager.check(message != null)) return;

        String participant = chat.getParticipant();
        if(participant.contains("@")){
            participant = participant.substring(0, participant.indexOf("@"));
        }

        Set<OfflineChatMessagesEventsListener> offlineEventsListenersForThisChat = offlineChatMessagesEventListeners.get(participant);
        if (offlineEventsListenersForThisChat != null) {
            for (OfflineChatMessagesEventsListener o : offlineEventsListenersForThisChat) {
                o.onOfflineMessageReceived(message);
            }
        }
    }

    /**
     * Works like chat dispatch, keyed by room address without resource instead of local part.
     */
    public void fireOfflineGroupChatMessageReceived(MultiUserChat chat, Message message) {
        if (!ErrorManager.check(chat != null) || !ErrorManager.check(message != null)) return;

        String roomId = chat.getRoom();
        if (roomId.contains("/")) {
            roomId = chat.getRoom().substring(0, chat.getRoom().indexOf("/"));
        }
        Set<OfflineGroupChatMessagesEventsListener> offlineEventsListenersForThisChat = offlineGroupChatMessagesEventListeners.get(roomId);
        Logger.hardLong("OFFLINE: groupchat**: " + offlineEventsListenersForThisChat);
        if (offlineEventsListenersForThisChat != null) {

            Logger.i("ArchivedId - fireOfflineGroupChatMessageReceived", "listeners=>" + offlineEventsListenersForThisChat.size());
            for (OfflineGroupChatMessagesEventsListener o : offlineEventsListenersForThisChat) {
                o.onOfflineMessageReceived(message);
            }
        }
    }

    /**
     * Every invitation listener receives each invitation; there is no per-room filtering.
     */
    public void 
    fireOfflineGroupInvitationMessageReceived(XMPPConnection conn, MultiUserChat roomAddress, String inviter, String reason, String password, Message message) {
        if (!ErrorManager.check(message != null)) return;

        for (OfflineGroupInvitationMessagesEventsListener o : offlineGroupInvitationMessagesEventListeners) {
            o.onOfflineInvitationReceived(conn, roomAddress, inviter, reason, password, message);
        }
    }

    /**
     * Only a null packet is rejected; from, to and id are passed on even when null.
     */
    public void fireOfflinDeliveryReceiptMessageReceived(String from, String to, String id, Stanza packet) {
        if (!ErrorManager.check(packet != null)) return;

        for (OfflineDeliveryReceiptMessagesEventsListener o : offlineDeliveryReceiptMessagesEventListeners) {
            o.onOfflineReceiptReceived(from, to, id, packet);
        }
    }

    /**
     * Registers the stanza listener now and again on every connection renewal; invalidation is
     * ignored.
     */
    @Override
    public void start() {
        init();

        getEnvironment().getConnection().addEventsListener(new DefaultConnectionEventsListener() {
            @Override
            public void onInvalidated(it.wind.windtalk.Services.Server.Session.XMPP.Environment.XMPPConnection element) {
            }

            @Override
            public void onRenewed(it.wind.windtalk.Services.Server.Session.XMPP.Environment.XMPPConnection element) {
                OfflineMessagesServiceListener.this.init();
            }
        });
    }

    /**
     * Removes this listener only from the current connection; the events listener added in start
     * stays in place, so a renewal after stop registers it again.
     */
    @Override
    public void stop() {
        if (getEnvironment().getConnection().getXMPPConnection() != null) {
            getEnvironment().getConnection().getXMPPConnection().removeAsyncStanzaListener(this);
        }
    }

    /**
     * The accept-all filter passes every stanza on the connection to processPacket, which sorts by
     * type and extension itself. With no connection, nothing is registered until onRenewed calls
     * this again.
     */
    private void init() {
        StanzaFilter stanzaFilter = new StanzaFilter() {
            @Override
            public boolean accept(Stanza arg0) {
                return true;
            }
        };

        if (getEnvironment().getConnection().getXMPPConnection() != null) {
            XMPPConnection connection = getEnvironment().getConnection().getXMPPConnection();
            if (connection != null) {
                connection.addAsyncStanzaListener(this, stanzaFilter);
            }
        }
    }
}
