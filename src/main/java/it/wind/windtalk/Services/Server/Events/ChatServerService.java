package it.wind.windtalk.Services.Server.Events;

import it.wind.windtalk.Foundations.Process.Async.AsyncOperation;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.chatstates.ChatState;

/**
 * Chat operations built on Smack types (Presence, ChatState). Most methods return an
 * AsyncOperation to run. The observing methods return ServerObservingServiceInterface instances.
 * createInitializeChat and removeChat act directly and return nothing.
 */
public interface ChatServerService {

    /**
     * Creates asynchronous operation which send a presence status and and an optional custom Subject status
     *
     * @param status            normal, away, dnd, chat are the standard Presence Type
     * @param subject           optional custom status message displayed in Main
     * @return                  AsyncOperation to perform
     */
    AsyncOperation sendPresence(Presence.Type status, String subject);

    /**
     * Update Own Last Access with the given server time (for example, on setting on, after connection)
     *
     * @param serverTime        string for server timestamp
     * @return                  AsyncOperation to perform
     */
    AsyncOperation updateLastAccess(String serverTime);

    /**
     * Send Avatar Event notification carrying an avatar image in base 64 string
     *
     * @param base64            base 64 image string
     * @return                  AsyncOperation to perform
     */
    AsyncOperation createUploadAvatarEvent(String base64);

    /**
     * Create the service used to retrieve the user's rooms
     * @return
     */
    AsyncOperation getRooms();

    /**
     * Create a AsyncOperation for delivery message receipt
     * @param remoteAddress
     * @param stanzaId
     * @param delivered
     * @return
     */
    AsyncOperation createMessageReceiptSendService(String remoteAddress, String stanzaId, boolean delivered);

    /**
     * Create a AsyncOperation for send a state
     */
    AsyncOperation createCurrentStateService(String remoteAddress, ChatState state);

    /**
     * Create a AsyncOperation for send a busy message
     * @return
     */
    AsyncOperation sendBusy();


    /**
     * Get blocking contact list
     * @return
     */
    AsyncOperation getBlockingList();

    /**
     * Insert Contact(s) in the Block list server side
     * @param block
     * @return
     */
    AsyncOperation blockContacts(ArrayList list, Boolean block);


    /**
     * Open the local chat
     * @param remoteAddress
     */
    void createInitializeChat(String remoteAddress);


    /**
     * Remove the local opened chat
     * @param remoteAddress
     */
    void removeChat(String remoteAddress);

    /**
     * Create a Message Event Service for xmpp stack
     * @return
     */
    AsyncOperation createMessageSendService(String remoteAddress, HashMap<String, Object> messageDetail);

    /**
     * Takes the same arguments as createMessageSendService: a remote address and a map of message
     * fields.
     */
    AsyncOperation createGeneralMessageSendService(String remoteAddress, HashMap<String, Object> messageDetail);


    /**
     * Create a observing service for receive offline messages
     * @return
     */
    ServerObservingServiceInterface offlineMessagesObservingService();

    /**
     * Create a observing service for receive delivery message
     * @return
     */
    ServerObservingServiceInterface deliveryMessageReceptObservingService();


    /**
     * Create a observing service for s-Message events
     * @return
     */
    ServerObservingServiceInterface createMessageObservingService(String type);

    /**
     * Add the support contact to user's roster
     * @return
     */
    AsyncOperation createAddSupportXMPPOperation();


    /**
     * Returns an observing service for contact updates. Callers attach listeners through
     * addEventListener.
     */
    ServerObservingServiceInterface createContactUpdateObservingService();

    /**
     * Returns an observing service for conversation creation.
     */
    ServerObservingServiceInterface createConversationCreationObservingService();


    /**
     * Creates a group from a configuration node, its raw configuration bytes and a room node, on
     * behalf of account.
     */
    AsyncOperation createGroupCreationOperation(String configNode, byte[] configData, String roomNode, String account);

    AsyncOperation createGroupMessageSendService(String conversationId, HashMap<String, Object> messageDetail);

    /**
     * Observes messages for the single group named by identifier.
     */
    ServerObservingServiceInterface createMessageGroupObservingService(String identifier);

    AsyncOperation getMembers(String mucJid);

    /**
     * Joins the group. lastAccess and from are passed along with the join.
     */
    AsyncOperation joinGroupOperation(String identifier, Date lastAccess,  String from);

    /**
     * allUser is passed through to the leave operation.
     */
    AsyncOperation leaveGroupOperation(String roomIdentifier, boolean allUser);

    ServerObservingServiceInterface createGroupInvitationObservingService();

    AsyncOperation updateSubjectGroupOperation(String roomIdentifier, String subject);

    /**
     * The inviter identifier goes together with the whole list of addresses to add.
     */
    AsyncOperation createGroupAddUsersOperation(String groupIdentifier, String inviterIdentifier, List<String> remoteAddresses);

    AsyncOperation createGroupRemoveUsersOperation(String groupIdentifier, List<String> remoteAddresses);

    AsyncOperation changeOwnerGroupOperation(String account, String roomIdentifier, String newOwner);

    /**
     * base64Image is a byte array, not a String.
     */
    AsyncOperation updateAvatarGroupOperation(String account, byte[] base64Image, String roomIdentifier, String ticketId);

}
