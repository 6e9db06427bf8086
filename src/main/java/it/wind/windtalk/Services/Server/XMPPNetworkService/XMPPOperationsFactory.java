/*
 * Hands out, from one lazily created shared instance, the asynchronous operations and observing
 * listeners that the server-service interfaces ask for, each built over the XMPP environment held
 * in this instance. setEnvironment has to run before the factory methods, because every operation
 * and listener receives the environment reference as it stands at creation time, and the chat
 * methods dereference it directly. The application context, read when the instance is first built,
 * is passed on to the operations whose constructors take one. createInitializeChat and removeChat
 * act on the environment at once instead of returning an object, and createMessageObservingService
 * yields a listener only after a chat exists for the given identifier.
 */
package it.wind.windtalk.Services.Server.XMPPNetworkService;

import android.content.Context;

import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Process.Async.AsyncOperation;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Services.Server.Events.ChatServerService;
import it.wind.windtalk.Services.Server.Events.ConnectionServerService;
import it.wind.windtalk.Services.Server.Events.ContactBookUpdateService;
import it.wind.windtalk.Services.Server.Events.OfflineMessagesServerService;
import it.wind.windtalk.Services.Server.Events.ServerObservingServiceInterface;
import it.wind.windtalk.Services.Server.Events.USerProfileManagementServerService;
import it.wind.windtalk.Services.Server.Session.XMPP.Environment.XMPPChat;
import it.wind.windtalk.Services.Server.Session.XMPP.Environment.XMPPEnvironment;
import it.wind.windtalk.Services.Server.XMPPNetworkService.ObservingServices.ChatManagerServiceListener;
import it.wind.windtalk.Services.Server.XMPPNetworkService.ObservingServices.ContactUpdateServiceListener;
import it.wind.windtalk.Services.Server.XMPPNetworkService.ObservingServices.DeliveryMessageReceiptServiceListener;
import it.wind.windtalk.Services.Server.XMPPNetworkService.ObservingServices.GroupInvitationServiceListener;
import it.wind.windtalk.Services.Server.XMPPNetworkService.ObservingServices.MessageGroupServiceListener;
import it.wind.windtalk.Services.Server.XMPPNetworkService.ObservingServices.MessageServiceListener;
import it.wind.windtalk.Services.Server.XMPPNetworkService.ObservingServices.OfflineMessagesServiceListener;
import it.wind.windtalk.Services.Server.XMPPNetworkService.Operations.AddGroupUsersOperation;
import it.wind.windtalk.Services.Server.XMPPNetworkService.Operations.AddSupportXMPPOperation;
import it.wind.windtalk.Services.Server.XMPPNetworkService.Operations.AuthenticationXMPPOperation;
import it.wind.windtalk.Services.Server.XMPPNetworkService.Operations.BlockContactListXMPPOperation;
import it.wind.windtalk.Services.Server.XMPPNetworkService.Operations.ChangeOwnerGroupOperation;
import it.wind.windtalk.Services.Server.XMPPNetworkService.Operations.CheckMsisdnTypeXMPPOperation;
import it.wind.windtalk.Services.Server.XMPPNetworkService.Operations.ConnectXMPPOperation;
import it.wind.windtalk.Services.Server.XMPPNetworkService.Operations.ContactAddToRosterXMPPOperation;
import it.wind.windtalk.Services.Server.XMPPNetworkService.Operations.ContactBookUpdateXMPPOperation;
import it.wind.windtalk.Services.Server.XMPPNetworkService.Operations.ContactRemoveFromRosterXMPPOperation;
import it.wind.windtalk.Services.Server.XMPPNetworkService.Operations.ContactUpdateLastAccessXMPPOperation;
import it.wind.windtalk.Services.Server.XMPPNetworkService.Operations.ContactUpdateXMPPOperation;
import it.wind.windtalk.Services.Server.XMPPNetworkService.Operations.CurrentStateXMPPOperation;
import it.wind.windtalk.Services.Server.XMPPNetworkService.Operations.DisconnectXMPPOperation;
import it.wind.windtalk.Services.Server.XMPPNetworkService.Operations.GeneralMessageSendXMPPOperation;
import it.wind.windtalk.Services.Server.XMPPNetworkService.Operations.GetBlockingListXMPPOperation;
import it.wind.windtalk.Services.Server.XMPPNetworkService.Operations.GetMemberGroupOperation;
import it.wind.windtalk.Services.Server.XMPPNetworkService.Operations.GetOldRoomsXMPPOperation;
import it.wind.windtalk.Services.Server.XMPPNetworkService.Operations.GroupMessageSendXMPPOperation;
import it.wind.windtalk.Services.Server.XMPPNetworkService.Operations.JoinGroupOperation;
import it.wind.windtalk.Services.Server.XMPPNetworkService.Operations.LeaveGroupOperation;
import it.wind.windtalk.Services.Server.XMPPNetworkService.Operations.LoadUserProfileXMPPOperation;
import it.wind.windtalk.Services.Server.XMPPNetworkService.Operations.MessageSendXMPPOperation;
import it.wind.windtalk.Services.Server.XMPPNetworkService.Operations.NewGroupXMPPOperation;
import it.wind.windtalk.Services.Server.XMPPNetworkService.Operations.OfflineMessagesXMPPOperation;
import it.wind.windtalk.Services.Server.XMPPNetworkService.Operations.RemoveGroupUsersOperation;
import it.wind.windtalk.Services.Server.XMPPNetworkService.Operations.SendBusyOperation;
import it.wind.windtalk.Services.Server.XMPPNetworkService.Operations.SendMessageReceiptOperation;
import it.wind.windtalk.Services.Server.XMPPNetworkService.Operations.SendPresenceOperation;
import it.wind.windtalk.Services.Server.XMPPNetworkService.Operations.UpdateAvatarGroupXMPPOperation;
import it.wind.windtalk.Services.Server.XMPPNetworkService.Operations.UpdateSubjectGroupXMPPOperation;
import it.wind.windtalk.Services.Server.XMPPNetworkService.Operations.UpdateUserProfileXMPPOperation;
import it.wind.windtalk.Services.Server.XMPPNetworkService.Operations.UploadEventAvatarXMPPOperation;
import it.wind.windtalk.Utilities.Application;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.chatstates.ChatState;

/**
 * The XMPP Operations Factory.
 */
//Singleton Class
public class XMPPOperationsFactory implements USerProfileManagementServerService,
        ChatServerService,
        ContactBookUpdateService,
        OfflineMessagesServerService,
        ConnectionServerService {

    private static final String USER_PASSWORD = "PASSWORD";

    /**
     * Holds the single shared factory; it stays null until the first getInstance call builds it,
     * and it is never reset in this class.
     */
    private static XMPPOperationsFactory instance = null;
    /**
     * Starts as null and is replaced only through setEnvironment; each factory method hands this
     * reference to the object it builds, so anything created before setEnvironment receives null.
     */
    private XMPPEnvironment xmppEnvironment = null;

    /**
     * Keep the identifier and password from the latest createAuthenticationOperation call, each
     * call overwriting the previous pair.
     */
    private String authenticationPhoneNumber;
    private String authenticationPassword;

    /**
     * Caches the listener returned by offlineMessagesObservingService, replaced on each call to
     * that method.
     */
    private OfflineMessagesServiceListener offlineMessagesServiceListener = null;

    /**
     * Read once, when the instance is constructed, so every operation that takes a context gets
     * this same object.
     */
    private Context context = Application.getInstance();

    /**
     * The private constructor
     */
    private XMPPOperationsFactory() {
    }

    /**
     * The lazy getter.
     */
    public static XMPPOperationsFactory getInstance() {
        // On the first call no instance exists, so one is created; every later call skips this
        // branch and returns that same object.
        if (instance == null) {
            instance = new XMPPOperationsFactory();
        }
        return instance;
    }

    /**
     * Set the used XMPP Environment.
     *
     * @param environment the Environment
     */
    public void setEnvironment(XMPPEnvironment environment) {
        // The environment is stored only when ErrorManager.check accepts the non-null test;
        // otherwise the field keeps its previous value.
        if (ErrorManager.check(environment != null)) {
            this.xmppEnvironment = environment;
        }
    }

    //=============================================================================== AUTHENTICATION

    /**
     * Builds the authentication operation.
     *
     * @param accountIdentifier the account identifier
     * @param accountPassword   the account password
     * @return An instance of AsyncOperation
     */
    @Override
    public AsyncOperation createAuthenticationOperation(String accountIdentifier, String accountPassword) {
        // The credentials are recorded before the operation is built, so they reflect this request
        // even if building the operation fails.
        this.authenticationPhoneNumber = accountIdentifier;
        this.authenticationPassword = accountPassword;
        // The account identifier is written to the debug log with a ConnectionListener prefix,
        // which ties this entry to connection-related logging.
        Logger.d("ConnectionListener createAuthenticationOperation[" + accountIdentifier + "]");

        // The same identifier and password go to the operation together with the current
        // environment.
        return new AuthenticationXMPPOperation(xmppEnvironment, accountIdentifier, accountPassword);
    }

    @Override
    public AsyncOperation createUploadAvatarEvent(String avatarUri) {
        // Only the avatar URI and the environment reach the operation.
        return new UploadEventAvatarXMPPOperation(xmppEnvironment, avatarUri);
    }

    //=============================================================================== LOAD USER PROFILE

    /**
     * Builds the load user profile operation.
     *
     * @param accountIdentifier the account identifier
     * @param accountPassword   the account password
     * @return An instance of AsyncOperation
     */
    @Override
    public AsyncOperation createUserProfileLoadOperation(String accountIdentifier, String accountPassword) {
        return new LoadUserProfileXMPPOperation(xmppEnvironment);
    }

    /**
     * Builds the update user profile operation.
     *
     * @return An instance of AsyncOperation
     */
    @Override
    public AsyncOperation createUserProfileUpdateOperation(String avatarUri, String nickname, String status, boolean updateAvatar) {
        // All four profile values are forwarded unchanged; the updateAvatar flag travels with the
        // URI so the operation receives both.
        return new UpdateUserProfileXMPPOperation(xmppEnvironment, avatarUri, nickname, status, updateAvatar);
    }

    @Override
    public AsyncOperation checkMsisdnTypeOperation() {
        // Builds the check over the environment alone; no parameters are involved.
        return new CheckMsisdnTypeXMPPOperation(xmppEnvironment);
    }

    @Override
    public AsyncOperation createAddSupportXMPPOperation() {
        // This operation receives the shared application context in addition to the environment.
        return new AddSupportXMPPOperation(xmppEnvironment, context);
    }

    //=============================================================================== SERVICES

    /**
     * Builds the contact book update service.
     *
     * @param added       the added contacts
     * @param removed     the removed contacts
     * @param unavailable the unavailable contacts
     * @return An instance of AsyncOperation
     */
    @Override
    public AsyncOperation createContactBookUpdateService(List<HashMap<String, Object>> added, List<HashMap<String, Object>> removed, List<HashMap<String, Object>> unavailable) {
        // The three contact lists are passed as given, together with the shared context; each
        // entry is a map of contact fields keyed by string.
        return new ContactBookUpdateXMPPOperation(xmppEnvironment, added, removed, unavailable, context);
    }

    /**
     * Builds the contact update service.
     *
     * @param contactIdentifier the contact data (indeed an HashMap)
     * @return An instance of AsyncOperation
     */
    @Override
    public AsyncOperation createContactUpdateService(HashMap<String, Object> contactIdentifier) {
        // Although named an identifier, the argument is a map of contact data and is passed on
        // whole.
        return new ContactUpdateXMPPOperation(xmppEnvironment, contactIdentifier);
    }

    /**
     * Builds the add contact service.
     *
     * @param contactIdentifier the contact data
     * @return An instance of AsyncOperation
     */
    @Override
    public AsyncOperation createUserFriendshipAdd(HashMap<String, Object> contactIdentifier) {
        // Adding a contact needs only the environment and the contact map, with no context.
        return new ContactAddToRosterXMPPOperation(xmppEnvironment, contactIdentifier);
    }

    /**
     * Builds the remove contact service.
     *
     * @param contactIdentifier the contact data
     * @return An instance of AsyncOperation
     */
    @Override
    public AsyncOperation createUserFriendshipRemove(HashMap<String, Object> contactIdentifier) {
        // Unlike the add operation, removal also receives the shared application context.
        return new ContactRemoveFromRosterXMPPOperation(xmppEnvironment, contactIdentifier, context);
    }

    @Override
    public ServerObservingServiceInterface createGroupInvitationObservingService() {
        // Each call builds a separate listener over the current environment, so two calls give two
        // independent listeners.
        GroupInvitationServiceListener service = new GroupInvitationServiceListener(xmppEnvironment);
        return service;
    }

    //=============================================================================== MESSAGES

    /**
     * Builds the send message service.
     *
     * @param accountIdentifier the account identifier
     * @param message           the message
     * @return An instance of AsyncOperation
     */
    @Override
    public AsyncOperation createMessageSendService(String accountIdentifier, HashMap<String, Object> message) {
        // One-to-one sends receive the shared context as well as the recipient identifier and the
        // message map.
        return new MessageSendXMPPOperation(xmppEnvironment, accountIdentifier, message, context);
    }

    @Override
    public AsyncOperation createMessageReceiptSendService(String accountIdentifier, String messageServerId, boolean isGenericMessage) {
        // The receipt refers to a message by its server-side id, and isGenericMessage is forwarded
        // to the operation unchanged.
        return new SendMessageReceiptOperation(xmppEnvironment, accountIdentifier, messageServerId, isGenericMessage);
    }

    @Override
    public AsyncOperation createGeneralMessageSendService(String accountIdentifier, HashMap<String, Object> message) {
        // A null recipient makes this method return null in place of an operation, so callers must
        // handle a null result.
        if (!ErrorManager.check(accountIdentifier != null)) {
            return null;
        }

        return new GeneralMessageSendXMPPOperation(xmppEnvironment, accountIdentifier, message);
    }

    /**
     * Builds the current state service.
     *
     * @param accountIdentifier the account identifier
     * @param state             the state
     * @return An instance of AsyncOperation
     */
    @Override
    public AsyncOperation createCurrentStateService(String accountIdentifier, ChatState state) {
        // The chat state value is passed through as given, with no check on the identifier.
        return new CurrentStateXMPPOperation(xmppEnvironment, accountIdentifier, state);
    }

    @Override
    public ServerObservingServiceInterface deliveryMessageReceptObservingService() {
        // A new receipt listener is built on every call, over whatever environment is current.
        DeliveryMessageReceiptServiceListener deliveryMessageReceipt = new DeliveryMessageReceiptServiceListener(xmppEnvironment);
        return deliveryMessageReceipt;
    }

    @Override
    public AsyncOperation createGroupMessageSendService(String accountIdentifier, HashMap<String, Object> message) {
        // Group sends receive the shared context, like one-to-one sends, together with the
        // identifier and message map.
        return new GroupMessageSendXMPPOperation(xmppEnvironment, accountIdentifier, message, context);
    }

    @Override
    public AsyncOperation updateLastAccess(String accountIdentifier) {
        // Only the environment and the account identifier go to the last-access update.
        return new ContactUpdateLastAccessXMPPOperation(xmppEnvironment, accountIdentifier);
    }

    @Override
    public void createInitializeChat(String accountIdentifier) {
        // Requires a non-null environment, since it is dereferenced without a check; the chat is
        // created only when both the underlying XMPP connection and the chat manager exist, and
        // otherwise the call does nothing.
        if (xmppEnvironment.getConnection().getXMPPConnection() != null && xmppEnvironment.getChatManager() != null)
            xmppEnvironment.createChat(accountIdentifier);
    }

    @Override
    public void removeChat(String accountIdentifier) {
        // Only the chat manager is tested here, not the connection; when it is null the call does
        // nothing.
        if (xmppEnvironment.getChatManager() != null) {
            xmppEnvironment.destroyChat(accountIdentifier);
        }
    }

    //=============================================================================== OBSERVING SERVICES

    /**
     * Builds the contact update observing service.
     *
     * @return An instance of ServerObservingServiceInterface
     */
    @Override
    public ServerObservingServiceInterface createContactUpdateObservingService() {
        // A new contact-update listener is created on each call.
        return new ContactUpdateServiceListener(xmppEnvironment);
    }

    @Override
    public ServerObservingServiceInterface createConversationCreationObservingService() {
        // Each call yields a new conversation-creation listener over the current environment.
        ChatManagerServiceListener service = new ChatManagerServiceListener(xmppEnvironment);
        return service;
    }

    @Override
    public ServerObservingServiceInterface createMessageObservingService(String accountIdentifier) {
        // The chat lookup decides the result: with no chat for the identifier the method returns
        // null instead of a listener, so createInitializeChat has to succeed first for that
        // identifier.
        XMPPChat chat = xmppEnvironment.getChat(accountIdentifier);
        return chat != null ? new MessageServiceListener(xmppEnvironment, accountIdentifier) : null;
    }

    @Override
    public ServerObservingServiceInterface createMessageGroupObservingService(String accountIdentifier) {
        // Unlike the one-to-one case, no chat lookup is done, so a listener is always constructed
        // for the group identifier.
        return new MessageGroupServiceListener(xmppEnvironment, accountIdentifier);
    }

    /**
     * Builds the offline messages observing service.
     *
     * @return An instance of ServerObservingServiceInterface
     */
    @Override
    public ServerObservingServiceInterface offlineMessagesObservingService() {
        // The listener comes from OfflineMessagesServiceListener.getInstance rather than a
        // constructor, is stored in the field, and that stored reference is returned.
        this.offlineMessagesServiceListener = OfflineMessagesServiceListener.getInstance(xmppEnvironment);
        return this.offlineMessagesServiceListener;
    }

    /**
     * Builds the make UID.
     *
     * @param accountIdentifier the account identifier
     * @return the user identifier
     */
    private String makeUid(String accountIdentifier) {
        // Returns its argument unchanged; for example an identifier "abc" gives back "abc".
        return accountIdentifier;
    }

    //=============================================================================== GROUP MANAGEMENT

    @Override
    public AsyncOperation createGroupCreationOperation(String name, byte[] avatar, String subject, String userIdentifier) {
        // The group name, avatar bytes and subject reach the operation; userIdentifier is not
        // forwarded to it.
        return new NewGroupXMPPOperation(xmppEnvironment, name, avatar, subject);
    }

    @Override
    public AsyncOperation createGroupAddUsersOperation(String roomId, String userIdentifier, List<String> listParticipants) {
        // The room id, the acting user and the participant list are forwarded in that order.
        return new AddGroupUsersOperation(xmppEnvironment, roomId, userIdentifier, listParticipants);
    }

    @Override
    public AsyncOperation joinGroupOperation(String roonId, Date lastJoin, String userIdentifier) {
        // The last join date travels with the room id and user so the operation receives all
        // three.
        return new JoinGroupOperation(xmppEnvironment, roonId, lastJoin, userIdentifier);
    }

    @Override
    public AsyncOperation leaveGroupOperation(String roomId, boolean userIdentifier) {
        // The boolean named userIdentifier is passed through as it stands, after the room id.
        return new LeaveGroupOperation(xmppEnvironment, roomId, userIdentifier);
    }

    @Override
    public AsyncOperation loadOfflineMessages(String userIdentifier, String password) {
        // This operation receives its own identifier and password rather than reading the stored
        // authentication fields.
        return new OfflineMessagesXMPPOperation(xmppEnvironment, userIdentifier, password);
    }

    @Override
    public AsyncOperation sendPresence(Presence.Type available, String onlineMode) {
        // The presence type and online mode string are forwarded unchanged.
        return new SendPresenceOperation(xmppEnvironment, available, onlineMode);
    }

    @Override
    public AsyncOperation sendBusy() {
        // Needs only the environment; no arguments are involved.
        return new SendBusyOperation(xmppEnvironment);
    }

    @Override
    public AsyncOperation createGroupRemoveUsersOperation(String roomId, List<String> listParticipants) {
        // Removal takes only the room and the participant list, with no acting user identifier,
        // unlike adding users.
        return new RemoveGroupUsersOperation(xmppEnvironment, roomId, listParticipants);
    }

    @Override
    public AsyncOperation updateSubjectGroupOperation(String newSubject, String roomId) {
        // The parameter order here is subject first, then room id, and it is kept the same in the
        // constructor call.
        return new UpdateSubjectGroupXMPPOperation(xmppEnvironment, newSubject, roomId);
    }

    @Override
    public AsyncOperation getRooms() {
        // Built over the environment alone, with no room or user argument.
        return new GetOldRoomsXMPPOperation(xmppEnvironment);
    }

    @Override
    public AsyncOperation updateAvatarGroupOperation(String avatarUri, byte[] avatar, String roomId, String userIdentifier) {
        // Both the avatar URI and the raw avatar bytes are forwarded, together with the room and
        // the user.
        return new UpdateAvatarGroupXMPPOperation(xmppEnvironment, avatarUri, avatar, roomId, userIdentifier);
    }

    @Override
    public AsyncOperation createConnectionOperation() {
        // The connect operation takes only the environment, so setEnvironment must have run for it
        // to have one.
        return new ConnectXMPPOperation(xmppEnvironment);
    }

    @Override
    public AsyncOperation createDisconnectionOperation() {
        // Disconnection, like connection, depends only on the stored environment.
        return new DisconnectXMPPOperation(xmppEnvironment);
    }

    @Override
    public AsyncOperation getBlockingList() {
        // Built over the environment alone.
        return new GetBlockingListXMPPOperation(xmppEnvironment);
    }

    @Override
    public AsyncOperation blockContacts(ArrayList user, Boolean blocked) {
        // The untyped list of users and the Boolean block flag are passed as given, with the
        // shared context; a null flag is not intercepted here.
        return new BlockContactListXMPPOperation(xmppEnvironment, user, blocked, context);
    }

    @Override
    public AsyncOperation changeOwnerGroupOperation(String subject, String userIdentifier, String roomId) {
        // Argument order is subject, user, room, and it is forwarded unchanged.
        return new ChangeOwnerGroupOperation(xmppEnvironment, subject, userIdentifier, roomId);
    }

    @Override
    public AsyncOperation getMembers(String roomId) {
        // Only the room id is needed to build the member query.
        return new GetMemberGroupOperation(xmppEnvironment, roomId);
    }
}
