/*
 * Models a group chat thread tied to a multi-user room, keeping its members, owner, subject,
 * avatar and membership flag in memory and mirroring changes into the local database keyed by
 * serverId. A successful join in enter starts a single observing service, whose listener turns
 * room events into received messages, subject updates, chat state changes and revocations.
 * Membership changes asked for by the user first run a chat server operation, and only on success
 * touch the member set, the database and the thread listeners. Notices arriving in the room take
 * the other path, through onUserStatusChanged. The messageService field is the shared state,
 * guarded by the synchronized startObserving and stopObserving pair.
 */
package it.wind.windtalk.DataModel;

import it.wind.windtalk.DataModel.ContactBook.Contact;
import it.wind.windtalk.DataModel.Messaging.GroupUserStatusMessage;
import it.wind.windtalk.DataModel.Messaging.Message;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Process.Async.AsyncOperation;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Foundations.Utils.StorageUtility;
import it.wind.windtalk.Foundations.Utils.UtilsAvatar;
import it.wind.windtalk.Services.Server.Events.ObservingServiceListener;
import it.wind.windtalk.Services.Server.Events.ServerObservingServiceInterface;
import it.wind.windtalk.Services.Server.Events.ServerEventsDefinition;
import it.wind.windtalk.Services.Server.ServerOperationsFactory;
import it.wind.windtalk.Services.Server.Session.XMPP.Helpers.GroupsSessionHelper;
import it.wind.windtalk.Utilities.Application;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jivesoftware.smackx.chatstates.ChatState;

/**
 * Group chat: an XMPP multi-user room whose server id names the thread. It keeps the members
 * (the registered user is never among them), the owner (null when it is the registered user),
 * subject, avatar, whether the user is still a member (joined) and the notification topic
 * subscription. Entering the room joins it through GroupsSessionHelper and then starts the
 * group's message observing service; membership changes go through the group operations of the
 * chat server service and are stored through the local database.
 */
public class Group extends Thread {

    /**
     * Log tag, the simple class name of Group.
     */
    private static final String TAG = Group.class.getSimpleName();

    /**
     * Key of every database update made here, and also the id used for the avatar file, the
     * observing service and the notification topic.
     */
    private String serverId;
    private String subject;
    private byte[] avatar;
    /**
     * Updated by ADMIN notices and by changeOwner.
     */
    private Contact owner;
    /**
     * Cleared by a revocation event, exit, changeOwner, removeUserFromAdmin and REMOVE or LEAVE
     * notices naming the registered user; read through toJoin.
     */
    private boolean joined;
    private boolean subscribed;
    private Date subscribedTime;
    private String subscribedToken;
    private Date lastMessageDateTime;
    /**
     * Members are matched by account identifier through findUser, so neither addUsers(Collection)
     * nor an ADD notice adds a second contact whose identifier is already present; setContacts
     * replaces the set without this check.
     */
    private Set<Contact> users = new HashSet<>();
    /**
     * Non-null only between startObserving and stopObserving; null means the room is not observed,
     * so a later join can start a new service.
     */
    private ServerObservingServiceInterface messageService = null;

    /**
     * A single listener instance, so stopObserving removes exactly the listener that
     * startObserving added.
     */
    private final ObservingServiceListener messageListener = new ObservingServiceListener() {
        @Override
        public void onEvent(String event, Object parameter) {
            // Every branch reads the payload as a map, so the event is dropped unless
            // ErrorManager.check accepts a non-null parameter.
            if (!ErrorManager.check(parameter != null)) {
                return;
            }
            HashMap<String, Object> map = (HashMap<String, Object>) parameter;
            if (event.equals("NEW_MESSAGE")) {
                String sender = (String) map.get("SENDER_MESSAGE");
                // A membership notice is applied to the member set and the database before the
                // message is passed to receiveMessage.
                Message message = Conversation.fromEvent(Group.this, map, sender);
                if (message instanceof GroupUserStatusMessage) {
                    onUserStatusChanged((GroupUserStatusMessage) message);
                }
                // fromEvent can return null, and such a payload is not received.
                if (message != null) {
                    receiveMessage(message);
                }
            } else if (event.equals(ServerEventsDefinition.SUBJECT_UPDATE)) {
                String newSubject = (String) map.get("GROUP_SERVER_SUBJECT");
                // Only a real change is stored and announced; a repeated event with the same
                // subject text does nothing.
                if (newSubject != null && !newSubject.equals(subject)) {
                    subject = newSubject;
                    getDatabase().updateGroupName(newSubject, serverId);
                    fireOnGroupSubjectUpdate(newSubject, avatar);
                }
            } else if (event.equals("STATE_CHANGED")) {
                onStateChanged((ChatState) map.get("CURRENT_STATE"));
            } else if (event.equals("MEMBERSHIP_REVOKED")) {
                // The flag is cleared in memory and in the database before the listeners hear of
                // the revocation.
                setJoined(false);
                getDatabase().updateGroupJoined(false, serverId);
                fireOnGroupUserRevoked();
            } else if (event.equals("GROUP_USER_ERROR")) {
                fireOnGroupJoinError();
            }
        }
    };

    /**
     * Constructor for a group loaded together with its last-message summary, which goes to the
     * Thread superclass; the member set starts empty and is filled by addUsers(Collection) or
     * setContacts.
     */
    public Group(String serverId, String subject, byte[] avatar, Contact owner, Date creationDate, int threadId, Date lastMessageDateTime, boolean archived, boolean joined, Date lastMessageDate, String lastMessageServerId, String lastMessageString, String lastSenderGroup, boolean subscribed, Date subscribedTime, String subscribedToken) {
        super(creationDate, threadId, archived, lastMessageDate, lastMessageServerId, lastMessageString, lastSenderGroup);
        this.serverId = serverId;
        this.subject = subject;
        this.avatar = avatar;
        this.owner = owner;
        this.lastMessageDateTime = lastMessageDateTime;
        this.joined = joined;
        this.subscribed = subscribed;
        this.subscribedTime = subscribedTime;
        this.subscribedToken = subscribedToken;
    }

    /**
     * Constructor without last-message data, so lastMessageDateTime stays null.
     */
    public Group(String serverId, String subject, byte[] avatar, Contact owner, Date creationDate, int threadId, boolean archived, boolean joined, boolean subscribed, Date subscribedTime, String subscribedToken) {
        super(creationDate, threadId, archived);
        this.serverId = serverId;
        this.subject = subject;
        this.avatar = avatar;
        this.owner = owner;
        this.joined = joined;
        this.subscribed = subscribed;
        this.subscribedTime = subscribedTime;
        this.subscribedToken = subscribedToken;
    }

    //=============================================================================== ACCESS

    public String getServerId() {
        return serverId;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public byte[] getAvatar() {
        return avatar;
    }

    /**
     * The stored avatar file of the group, written from the avatar bytes when it is missing.
     */
    public File getFileAvatar() {
        // When the file is missing and avatar bytes are held, they are saved and the lookup is
        // repeated; with null avatar bytes the result can still be null or a file that does not
        // exist.
        File file = UtilsAvatar.getFile(serverId);
        if ((file == null || !file.exists()) && avatar != null) {
            StorageUtility.getInstance().saveAvatarToStorage(avatar, serverId);
            file = UtilsAvatar.getFile(serverId);
        }
        return file;
    }

    public Contact getOwner() {
        return owner;
    }

    public Date getLastMessageDateTime() {
        return lastMessageDateTime;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public Date getSubscribedTime() {
        return subscribedTime;
    }

    public String getSubscribedToken() {
        return subscribedToken;
    }

    /**
     * True while the registered user is a member of the room, so the group can be entered and
     * written to.
     */
    public boolean toJoin() {
        return joined;
    }

    public void setJoined(boolean joined) {
        this.joined = joined;
    }

    public Set<Contact> getUsers() {
        return users;
    }

    public void setContacts(Set<Contact> contacts) {
        // Copies the given set, so later changes to the caller's set do not change the members.
        this.users = new HashSet<>(contacts);
    }

    public boolean hasUser(Contact contact) {
        // A null contact is never a member; otherwise membership is decided by account identifier
        // alone.
        return contact != null && findUser(contact.getAccountIdentifier()) != null;
    }

    private Contact findUser(String accountIdentifier) {
        for (Contact user : users) {
            // Linear scan over the members, returning the first one whose identifier matches.
            if (user.getAccountIdentifier().equals(accountIdentifier)) {
                return user;
            }
        }
        return null;
    }

    public Date getDateLastMessageReceived() {
        // Read from the database by threadId on every call, not kept in a field.
        return getDatabase().getDateLastMessageReceived(threadId);
    }

    @Override
    public String getIdentifier() {
        return serverId;
    }

    //=============================================================================== ROOM

    /**
     * Joins the room, asking the history since historySince, then observes its messages. A group
     * not subscribed to its notification topic is subscribed once joined.
     */
    public void enter(String password, Date historySince) {
        // Observing starts only in onSuccess, so a failed join starts no service and is reported
        // only as a join error.
        GroupsSessionHelper.getInstance().join(this, new OperationResult() {
            @Override
            public void onSuccess(Object o) {
                startObserving();
                // The notification topic is requested only when the stored flag says the group is
                // not subscribed yet.
                if (!subscribed) {
                    Application.getInstance().getGcmManager().subscribeToNotificationsChannel(serverId);
                }
            }

            @Override
            public void onFail(Object o) {
                fireOnGroupJoinError();
            }
        }, historySince);
    }

    private synchronized void startObserving() {
        // The guard makes a second successful join reuse the running service instead of adding the
        // listener again.
        if (messageService == null) {
            messageService = ServerOperationsFactory.getChatServerService().createMessageGroupObservingService(serverId);
            messageService.addEventListener(messageListener);
            messageService.start();
        }
    }

    private synchronized void stopObserving() {
        if (messageService != null) {
            // A failing stop is reported but does not prevent the listener removal and the reset
            // of the field.
            try {
                messageService.stop();
            } catch (Exception e) {
                ErrorManager.exception(e);
            }
            messageService.removeEventListener(messageListener);
            messageService = null;
        }
    }

    /**
     * Leaves the room; the user is then no longer a member of it. result may be null.
     */
    public void exit(final OperationResult result) {
        // Local state changes only after the server confirms; on failure joined and observing stay
        // as they were and only result is told.
        ServerOperationsFactory.getChatServerService().leaveGroupOperation(serverId, true).execute(new OperationResult() {
            @Override
            public void onSuccess(Object o) {
                setJoined(false);
                getDatabase().updateGroupJoined(false, serverId);
                stopObserving();
                if (result != null) result.succeded(o);
            }

            @Override
            public void onFail(Object o) {
                if (result != null) result.failed(o);
            }
        });
    }

    /**
     * The owner leaves: ownership goes to the first other member, whose grant also revokes the
     * registered user's membership. A group with no other member is simply left.
     */
    public void changeOwner(final String serverId, final OperationResult result) {
        // With no other member there is nobody to hand ownership to, so the owner just leaves
        // through exit.
        if (users.isEmpty()) {
            exit(result);
            return;
        }
        // users is a HashSet, so the first member is whichever one its iteration yields, not the
        // earliest added.
        final Contact newOwner = users.iterator().next();
        // The serverId used here and in the database update is the parameter, which shadows the
        // field; the operation gets the new owner's and the registered user's identifiers.
        ServerOperationsFactory.getChatServerService().changeOwnerGroupOperation(serverId, newOwner.getAccountIdentifier(), User.getRegisteredUser().getAccountIdentifier()).execute(new OperationResult() {
            @Override
            public void onSuccess(Object o) {
                // On success the new owner is stored and the registered user is marked as no
                // longer joined, then observing stops.
                owner = newOwner;
                getDatabase().updateGroupOwner(newOwner.getAccountIdentifier(), serverId);
                setJoined(false);
                getDatabase().updateGroupJoined(false, serverId);
                stopObserving();
                if (result != null) result.succeded(o);
            }

            @Override
            public void onFail(Object o) {
                if (result != null) result.failed(o);
            }
        });
    }

    /**
     * Deletes the database rows for the given id and unsubscribes from the topic named by
     * prefixing that id; the observing service is not touched.
     */
    public void removeGroupOnDBAndUnsubscribeNotification(String serverId) {
        getDatabase().removeGroup(serverId);
        Application.getInstance().getGcmManager().unsubscribeFromNotificationsChannel("accountIdentifier_" + serverId);
    }

    /**
     * The owner removed the registered user from the group (stanzaId is the id of that notice).
     */
    public void removeUserFromAdmin(String serverGroupId, String stanzaId) {
        Logger.d(TAG, "removed from " + serverGroupId + " by the owner (" + stanzaId + ")");
        // Membership ends in memory, in the database and for the notification topic, and observing
        // stops before the listeners are told.
        setJoined(false);
        getDatabase().updateGroupJoined(false, serverGroupId);
        Application.getInstance().getGcmManager().unsubscribeFromNotificationsChannel("accountIdentifier_" + serverGroupId);
        stopObserving();
        fireOnGroupUserRevoked();
    }

    //=============================================================================== MEMBERS

    /**
     * Adds members already known to the room, without asking the server (loading from the
     * database).
     */
    public void addUsers(Collection<Contact> contacts) {
        // Null contacts and contacts already present are skipped, and nothing is written to the
        // database or sent to the server.
        for (Contact contact : contacts) {
            if (contact != null && !hasUser(contact)) {
                users.add(contact);
            }
        }
    }

    /**
     * Invites the contacts into the room, then records them as members. With notify, the thread
     * listeners hear of the new members.
     */
    public void addUsers(final Collection<Contact> contacts, final boolean notify, final OperationResult result) {
        // Computed once and reused for both the server request and the database insert, so both
        // see the same list; for example contacts a, null, b give ["a", "b"].
        final List<String> identifiers = identifiers(contacts);
        AsyncOperation operation = ServerOperationsFactory.getChatServerService().createGroupAddUsersOperation(serverId, User.getRegisteredUser().getAccountIdentifier(), identifiers);
        operation.execute(new OperationResult() {
            @Override
            public void onSuccess(Object o) {
                // The in-memory add skips existing members, but addGroupUsers receives every
                // identifier that was sent.
                addUsers(contacts);
                getDatabase().addGroupUsers(serverId, identifiers);
                if (notify) fireOnGroupUserAdded();
                if (result != null) result.succeded(o);
            }

            @Override
            public void onFail(Object o) {
                if (result != null) result.failed(o);
            }
        });
    }

    /**
     * Revokes the contacts' membership of the room, then drops them from the members. With
     * notify, the thread listeners hear of it.
     */
    public void removeUsers(final Set<Contact> contacts, final boolean notify, final OperationResult result) {
        // Null contacts are dropped before the server request, as in addUsers.
        final List<String> identifiers = identifiers(contacts);
        ServerOperationsFactory.getChatServerService().createGroupRemoveUsersOperation(serverId, identifiers).execute(new OperationResult() {
            @Override
            public void onSuccess(Object o) {
                // The private overload removes matching members from memory and the identifiers
                // from the database.
                removeUsers(identifiers);
                if (notify) fireOnGroupUserRevoked();
                if (result != null) result.succeded(o);
            }

            @Override
            public void onFail(Object o) {
                if (result != null) result.failed(o);
            }
        });
    }

    private void removeUsers(List<String> identifiers) {
        for (String identifier : identifiers) {
            // Identifiers with no matching member are skipped in memory, while the database
            // removal still receives the whole list.
            Contact user = findUser(identifier);
            if (user != null) {
                users.remove(user);
            }
        }
        getDatabase().removeGroupUsers(serverId, identifiers);
    }

    /**
     * Keeps the iteration order of the collection and skips null contacts.
     */
    private static List<String> identifiers(Collection<Contact> contacts) {
        List<String> identifiers = new ArrayList<>();
        for (Contact contact : contacts) {
            if (contact != null) {
                identifiers.add(contact.getAccountIdentifier());
            }
        }
        return identifiers;
    }

    /**
     * Applies a membership notice received in the room: a member added, removed or gone, or a new
     * owner. A notice about the registered user himself ends his membership.
     */
    private void onUserStatusChanged(GroupUserStatusMessage message) {
        String userId = message.getUserid();
        // A notice without a user or an operation is ignored.
        if (userId == null || message.getOperation() == null) {
            return;
        }
        // Decides whether the notice changes the registered user's own membership or the member
        // set.
        boolean me = userId.equals(User.getRegisteredUser().getAccountIdentifier());
        switch (message.getOperation()) {
            case ADD:
                // An unknown user is first added to the contact book with the notice's nickname so
                // that a Contact can be stored; if the lookup still fails, no member is added.
                Contact contact = User.getRegisteredUser().getContactBook().getContact(userId);
                if (contact == null) {
                    User.getRegisteredUser().getContactBook().addContact(userId, message.getUsernickname(), null, null, false, null);
                    contact = User.getRegisteredUser().getContactBook().getContact(userId);
                }
                if (!me && contact != null && !hasUser(contact)) {
                    users.add(contact);
                    List<String> added = new ArrayList<>();
                    added.add(userId);
                    getDatabase().addGroupUsers(serverId, added);
                }
                // Fired for every ADD notice, including those naming the registered user or an
                // existing member.
                fireOnGroupUserAdded();
                break;
            case REMOVE:
            case LEAVE:
                // REMOVE and LEAVE are handled alike: for the registered user only the joined flag
                // changes, while another user is dropped from memory and the database.
                if (me) {
                    setJoined(false);
                    getDatabase().updateGroupJoined(false, serverId);
                } else {
                    List<String> removed = new ArrayList<>();
                    removed.add(userId);
                    removeUsers(removed);
                }
                fireOnGroupUserRevoked();
                break;
            case ADMIN:
                // owner becomes null both when the registered user is the new owner and when the
                // contact book has no entry for userId, while the database stores userId in either
                // case.
                owner = me ? null : User.getRegisteredUser().getContactBook().getContact(userId);
                getDatabase().updateGroupOwner(userId, serverId);
                break;
        }
    }

    //=============================================================================== THREAD

    @Override
    protected AsyncOperation getSendMessageOperation(HashMap<String, Object> mapMessages) {
        // Messages go out through the room's send service, keyed by serverId.
        return ServerOperationsFactory.getChatServerService().createGroupMessageSendService(serverId, mapMessages);
    }

    @Override
    void onMessageSending(Message message) {
        // Each outgoing message is saved in this hook; the sent and failed hooks later update its
        // status by server message id.
        saveMessageOnDb(message);
    }

    @Override
    void onMessageSent(Message message) {
        // Only the status is written, located by the server message id.
        getDatabase().updateStatusMessage(message.getStatusMessage(), message.getServerMessageId());
    }

    @Override
    void onMessageSendFailed(Message message) {
        // A failed send stores its status the same way as a successful one.
        getDatabase().updateStatusMessage(message.getStatusMessage(), message.getServerMessageId());
    }

    @Override
    void onMessageRemoved(Message message) {
        // A removal is only logged; no database row changes here.
        Logger.d(TAG, "message removed " + message.getServerMessageId());
    }

    @Override
    void onMessageRemoveFailed(Message message) {
        Logger.d(TAG, "message not removed " + message.getServerMessageId());
    }

    @Override
    void onMessageReSent(Message message) {
        // A resent message ends like a first send, with its status written the same way.
        onMessageSent(message);
    }

    @Override
    void onMessageReSendFailed(Message message) {
        // A failed resend is recorded like a failed first send.
        onMessageSendFailed(message);
    }

    @Override
    void onStateChanged(ChatState state) {
        // Room chat states are passed straight to the thread listeners.
        fireOnStateChanged(state);
    }

    @Override
    public List<Message> getMessages(int status) {
        // Database rows of this thread with the given status become messages through
        // Conversation.fromDatabase.
        return Conversation.fromDatabase(this, getDatabase().loadMessages(threadId, status));
    }

    @Override
    public List<Message> getMessages(int maxSize, int minSize) {
        // Both limits are passed to the database query unchanged.
        return Conversation.fromDatabase(this, getDatabase().loadMessages(threadId, maxSize, minSize));
    }

    /**
     * Room messages get no delivery receipts.
     */
    @Override
    public void resendDeliveryReceiptMessages() {
    }

    /**
     * Stops observing the room and deletes the group, its members and its messages from the
     * database.
     */
    @Override
    public void remove() {
        // Observing stops before the rows are deleted; the notification topic is left as it is.
        stopObserving();
        getDatabase().removeGroup(serverId);
    }
}
