/*
 * Keeps the current user's chat threads, both one-to-one conversations and groups, in memory,
 * loads them from the local database at construction, and keeps them in step with server and
 * session events. The constructor starts three server observing services and a dispatcher
 * listener, adds a listener of its own and then calls loadThreads, so later thread, group and
 * invitation events pass through updateFilteredThreads, which decides what sits in
 * filteredThreads. Each thread is held in the threads list and also in conversations (by account
 * identifier) or groups (by server identifier). Group creation asks the server first, with up to
 * five attempts, before the database and maps change, and loadForwardMessage rebuilds a stored
 * message object from its database row by type code.
 */
package it.wind.windtalk.DataModel;

import android.support.v4.app.FragmentActivity;

import it.wind.windtalk.DataModel.ContactBook.Contact;
import it.wind.windtalk.DataModel.ContactBook.ContactBook;
import it.wind.windtalk.DataModel.Exception.FindMeGroupNotFound;
import it.wind.windtalk.DataModel.Messaging.AttachmentMessage;
import it.wind.windtalk.DataModel.Messaging.AudioMessage;
import it.wind.windtalk.DataModel.Messaging.ContactsMessage;
import it.wind.windtalk.DataModel.Messaging.CreditTransferMessage;
import it.wind.windtalk.DataModel.Messaging.EventMessage;
import it.wind.windtalk.DataModel.Messaging.GoldenTicketMessage;
import it.wind.windtalk.DataModel.Messaging.ImageMessage;
import it.wind.windtalk.DataModel.Messaging.InfoGroupMessage;
import it.wind.windtalk.DataModel.Messaging.InvioCreditoMessage;
import it.wind.windtalk.DataModel.Messaging.LocationMessage;
import it.wind.windtalk.DataModel.Messaging.Message;
import it.wind.windtalk.DataModel.Messaging.PreviewUrlMessage;
import it.wind.windtalk.DataModel.Messaging.SaldoMessage;
import it.wind.windtalk.DataModel.Messaging.SeguimiMessage;
import it.wind.windtalk.DataModel.Messaging.StickerMessage;
import it.wind.windtalk.DataModel.Messaging.TextMessage;
import it.wind.windtalk.DataModel.Messaging.VideoMessage;
import it.wind.windtalk.DataModel.Session.SessionEventsListener;
import it.wind.windtalk.Foundations.Errors.ErrorCodeMapper;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Events.EventsDispatcher;
import it.wind.windtalk.Foundations.Events.EventsDispatcherListener;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Foundations.Utils.UtilsContact;
import it.wind.windtalk.R;
import it.wind.windtalk.Services.Device.LocalDatabaseFacade;
import it.wind.windtalk.Services.Device.QueueCenter;
import it.wind.windtalk.Services.Device.Tables.DBGroup;
import it.wind.windtalk.Services.Device.Tables.DBMunicipal;
import it.wind.windtalk.Services.Device.Tables.DBThread;
import it.wind.windtalk.Services.Server.Events.ObservingServiceListener;
import it.wind.windtalk.Services.Server.Events.ServerObservingServiceInterface;
import it.wind.windtalk.Services.Server.OutputParameters;
import it.wind.windtalk.Services.Server.ServerOperationsFactory;
import it.wind.windtalk.Services.Server.XMPPNetworkService.AttachmentDownloaders.AudioDownloader;
import it.wind.windtalk.Services.Server.XMPPNetworkService.AttachmentDownloaders.ImageDownloader;
import it.wind.windtalk.Services.Server.XMPPNetworkService.AttachmentDownloaders.PreviewUrlImageDownloader;
import it.wind.windtalk.Services.Server.XMPPNetworkService.AttachmentDownloaders.VideoDownloader;
import it.wind.windtalk.Utilities.Application;
import it.wind.windtalk.Utilities.Gcm.GcmManager;
import it.wind.windtalk.Utilities.Profiler;
import it.wind.windtalk.Utilities.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class ThreadsManager {
    /**
     * Caps group creation attempts: tryGroupCreation retries while retryCount < MAX_RETRIES_COUNT
     * - 1 and retryCount starts at 0, so a server call that keeps failing is tried five times in
     * all (counts 0 to 4) before the caller's result fails.
     */
    private static final int MAX_RETRIES_COUNT = 5;
    private static final String TAG = ThreadsManager.class.getSimpleName();
    /**
     * Every loaded or created thread, conversations and groups alike; resendingMessages,
     * onMessageReceive, getThread, getAllThreads and the other scans walk this list, while the
     * maps below give keyed lookup.
     */
    private List<Thread> threads = new ArrayList<>();
    /**
     * Threads shown in the chat list, keyed by Thread.getIdentifier(); only updateFilteredThreads
     * writes it, and getSingleChatThreads returns its sorted values.
     */
    private HashMap<String, Thread> filteredThreads = new HashMap<>();
    /**
     * Conversations keyed by the contact's account identifier, which conversationExists,
     * getConversation(String) and the delivery receipt handler rely on.
     */
    private HashMap<String, Thread> conversations = new HashMap<>();
    /**
     * Groups keyed by server identifier; createGroupFromInvitation uses it to tell a new
     * invitation from one for a group already on the device.
     */
    private HashMap<String, Thread> groups = new HashMap<>();
    /**
     * Receivers of the fire* methods; the constructor adds one of its own that routes thread and
     * group events into updateFilteredThreads.
     */
    private List<ThreadsManagerEventListener> listeners = new ArrayList<>();

    /**
     * The three observing services are created and started once in initListener; their callbacks
     * carry the server-driven flow of new remote chats, group invitations and delivery receipts.
     */
    private ServerObservingServiceInterface service;
    private ServerObservingServiceInterface groupCreationListenerService;
    private ServerObservingServiceInterface deliveryMessageReceiptListenerService;

    private LocalDatabaseFacade database = null;
    private User user = null;
    /**
     * Number of stored threads from loadThreads not yet settled; loadThreads counts down groups
     * and contact-less conversations, and the conversation service callback counts down the rest.
     */
    private int loadingThreadsCounter = 0;
    /**
     * Set once the counter falls to zero or below; the CREATE_LOCAL_CHAT callback also checks it
     * so onThreadsLoaded is not fired a second time.
     */
    private boolean threadsLoaded = false;
    /**
     * Read only through getMunicipals, which falls back to the database whenever this map is null
     * or empty.
     */
    private HashMap<String, DBMunicipal> municipals = null;
    /**
     * Holds the thread built or found in the current loadThreads iteration; it is read after the
     * if/else to refresh the filter and resend pending messages.
     */
    Thread newThread = null;

    //Costruttore di ThreadsManager
    public ThreadsManager(User user) {
        // With a null user nothing is set up: no services start and no threads load. Otherwise the
        // services are started before loadThreads, so CREATE_LOCAL_CHAT events that follow the
        // chat initialisation requests sent during the load already find the callback that counts
        // them down.
        if(ErrorManager.check(user != null)) {
            this.user = user;
            database = LocalDatabaseFacade.getInstance();
            initListener(user);
            // The manager listens to its own events: created, removed, group-created and
            // invitation events each re-run updateFilteredThreads on the affected thread so the
            // chat list follows them, and the other callbacks do nothing here.
            addEventsListener(new ThreadsManagerEventListener() {
                @Override
                public void onThreadsLoadStarted() {

                }

                @Override
                public void onThreadsLoaded() {
                }

                @Override
                public void onThreadLoaded(Thread thread) {

                }

                @Override
                public void onThreadCreated(Thread thread) {
                    Utils.logMethod(TAG);
                    updateFilteredThreads(thread);
                }

                @Override
                public void onThreadRemoved(Thread thread) {
                    // removeThread sets the message count to -1 before this fires, so the filter
                    // takes its no-messages branch and drops the thread unless it is a
                    // conversation whose account has stored tickets.
                    updateFilteredThreads(thread);
                }

                @Override
                public void onGroupCreated(Group group) {
                    updateFilteredThreads(group);
                }

                @Override
                public void onGroupInvitationReceived(Group group) {
                    updateFilteredThreads(group);
                }

                @Override
                public void onMessagesReceived() {

                }

                @Override
                public void onDeleteAccount() {

                }

                @Override
                public void onDeleteAccountError() {

                }

                @Override
                public void onThreadsUpdated() {

                }
            });
            loadThreads();
            // On connect the send queue is cleared and every thread queues its pending sends and
            // delivery receipts again; on disconnect the queue is only cleared. Clearing first
            // leaves the queue holding only what resendingMessages puts back.
            user.getSession().addEventsListener(new SessionEventsListener() {
                @Override
                public void chatConnected() {
                    QueueCenter.sendMessagesQueue.clear();
                    resendingMessages();
                }

                @Override
                public void chatDisconnected() {
                    QueueCenter.sendMessagesQueue.clear();
                }
            });
        }
    }

    //Reinvio tutti i messaggi non inviati
    private void resendingMessages() {
        // Runs over whatever threads are in the list at connect time; each thread handles both its
        // unsent messages and its pending delivery receipts.
        for(Thread thread:threads) {
            thread.resendSendingMessages();
            thread.resendDeliveryReceiptMessages();
        }
    }

    private void initListener(User user) {
        service = ServerOperationsFactory.getChatServerService().createConversationCreationObservingService();
        service.addEventListener(new ObservingServiceListener() {
            @Override
            public void onEvent(String event, Object parameter) {
                // The conversation creation service passes the account identifier as a String
                // parameter; a null parameter is reported and the event is ignored.
                String userString = (String) parameter;

                if (ErrorManager.check(userString != null)) {
                    // A remote peer opened a chat: a known contact gets a conversation only when
                    // none exists yet, and an unknown sender is first added to the contact book.
                    // createdLocally is false, so no initialise-chat request is sent back to the
                    // server.
                    if (event.equals("CREATE_REMOTE_CHAT")) {
                        Contact contact = ThreadsManager.this.user.getContactBook().getContact(userString);
                        if (contact != null) {

                            if (!ThreadsManager.this.conversationExists(contact))
                                ThreadsManager.this.createNewConversation(contact, false);
                        } else {
                            //aggiunge nuovo contatto
                            user.getContactBook().addContact(userString, userString.startsWith("0039") ? userString.substring(4, userString.length()) : userString, null, null, false, null);
                            // The contact is read back after adding; if it is still missing, no
                            // conversation is created.
                            Contact c = user.getContactBook().getContact(userString);
                            if (c != null && !ThreadsManager.this.conversationExists(c)) {
                                ThreadsManager.this.createNewConversation(c, false);
                            }
                        }
                    } else if (event.equals("CREATE_LOCAL_CHAT")) {
                        // Each CREATE_LOCAL_CHAT event settles one conversation counted in
                        // loadThreads. Once the count reaches zero or below, the threads count as
                        // loaded, and onThreadsLoaded fires if it has not fired yet.
                        ThreadsManager.this.loadingThreadsCounter--;
                        if (ThreadsManager.this.loadingThreadsCounter <= 0) {
                            if (!ThreadsManager.this.threadsLoaded)
                                ThreadsManager.this.fireThreadsLoadedEvent();
                            ThreadsManager.this.threadsLoaded = true;
                        }
                    }
                }
            }
        });
        service.start();

        // Invitation events carry a map of group fields; createGroupFromInvitation either builds a
        // new group or re-enables the one already held under the same server identifier.
        groupCreationListenerService = ServerOperationsFactory.getChatServerService().createGroupInvitationObservingService();
        groupCreationListenerService.addEventListener(new ObservingServiceListener() {
            @Override
            public void onEvent(String event, Object parameter) {
                if (ErrorManager.check(parameter != null)) {
                    HashMap<String, Object> groupData = (HashMap) parameter;
                    String serverId = (String) groupData.get("GROUP_SERVER_IDENTIFIER");
                    String subject = (String) groupData.get("SUBJECT");
                    String owner = (String) groupData.get("OWNER_ACCOUNT_IDENTIFIER");
                    String messageArchivedId = (String) groupData.get("MESSAGE_ARCHIVED_ID");
                    Date creationDate = (Date) groupData.get("CREATION_DATE");
                    List<String> groupUsers = (List<String>) groupData.get("GROUP_USERS");
                    Date lastMessageDate = (Date) groupData.get("LAST_MESSAGE_DATE");
                    byte[] avatar = (byte[]) groupData.get("AVATAR");
                    Logger.hardLong("hostedRooms - onEvent" + serverId + " roomname->" + subject);
                    Group group = createGroupFromInvitation(serverId, subject, avatar, owner, creationDate, groupUsers);
                    if (ErrorManager.check(group != null)) {
                        Message message;
                        // If the group's owner has an address-book nickname and is someone other
                        // than the registered user, the added-by-owner info message is used, tied
                        // to the archived message id; otherwise the you-created-the-group message
                        // is used. A null message, as when formatting throws, is not posted.
                        if (group.getOwner() != null && group.getOwner().getAddressBookNickname() != null
                                && !group.getOwner().getAccountIdentifier().equals(User.getRegisteredUser().getAccountIdentifier()))
                            message = createMessageUserAdded(group, messageArchivedId, lastMessageDate);
                        else
                            message = createMessageNewGroupCreated(group, lastMessageDate);
                        if (message != null) {
                            group.receiveMessage(message);
                        }
                        fireGroupInvitationReceivedEvent(group);
                        group.enter(null, lastMessageDate);
                    }
                }
            }
        });
        groupCreationListenerService.start();

        // Delivery receipts: the stored message with the server id gets status 6 first; then, if a
        // conversation exists for the sender, the message is rebuilt with loadForwardMessage and
        // handed to that thread's receipt listeners. An unknown sender still updates the database
        // but only logs a warning, and any exception in the handler is reported instead of
        // reaching the service.
        deliveryMessageReceiptListenerService = ServerOperationsFactory.getChatServerService().deliveryMessageReceptObservingService();
        deliveryMessageReceiptListenerService.addEventListener(new ObservingServiceListener() {
            @Override
            public void onEvent(String event, Object parameter) {
                if (ErrorManager.check(parameter != null)) {
                    try {
                        HashMap<String, Object> groupData = (HashMap) parameter;
                        String serverMessageId = (String) groupData.get("SERVER_MESSAGE_ID");
                        String senderMessage = (String) groupData.get("SENDER_MESSAGE");
                        database.updateStatusMessage(6, serverMessageId);
                        // The lookup uses only the conversations map, keyed by the sender's
                        // account identifier.
                        Thread thread = getConversation(senderMessage);
                        if (thread != null) {
                            Message message = loadForwardMessage(thread.getThreadId(), serverMessageId);
                            if (message != null) {
                                thread.fireDeliveryMessageReceptReceivedEvent(message);
                            }
                        }else{
                            ErrorManager.error("Thread for delivery receipt not found.", ErrorManager.Severity.WARNING);
                        }
                    } catch (Exception e) {
                        Logger.hardLong("deliveryMessageReceiptListenerService ERROR");
                        ErrorManager.exception(e);
                    }
                }
            }
        });
        deliveryMessageReceiptListenerService.start();

        // When a contact is trashed, the ON_USER_TRASHED event removes it from every group that
        // lists it.
        EventsDispatcher.getInstance().registerListener("ON_USER_TRASHED", new EventsDispatcherListener() {
            @Override
            public void onEvent(String eventName, Object param) {
                if(ErrorManager.check(param != null)) {
                    ThreadsManager.this.removeContactFromGroups((Contact) param);
                }
            }
        });
    }

    //Funzione di supporto per eliminare il contatto dai gruppi
    private void removeContactFromGroups(Contact contact) {
        // Works on the sorted copy from getGroup, so removals triggered here cannot disturb the
        // iteration. Each group holding the contact is asked to remove a one-element set, and a
        // failure is reported as recoverable with the mapped message for error code 4.
        if(ErrorManager.check(contact != null)) {
            List<Thread> groups = getGroup();
            for(Thread thread:groups) {
                if(ErrorManager.check(thread instanceof Group)) {
                    Group group = (Group)thread;
                    if(group.hasUser(contact)) {
                        Set<Contact> contacts = new HashSet<>();
                        contacts.add(contact);
                        group.removeUsers(contacts, true, new OperationResult() {
                            @Override
                            public void onSuccess(Object obj) {
                            }

                            @Override
                            public void onFail(Object obj) {
                                ErrorManager.error(ErrorCodeMapper.getErrorMessage(4),
                                        ErrorManager.Severity.RECOVERABLE);
                            }
                        });
                    }
                }
            }
        }
    }

    //Controllo completamente i threads (quando carico le conversazioni)
    public boolean areThreadsLoaded() { return threadsLoaded; }

    /**
     * Builds the info message for an invitation from another owner: the resource string is
     * formatted with the owner's nickname, given a random UUID as its identifier, the registered
     * user as sender and the archived message id. Any exception is reported and null is returned,
     * which the invitation handler skips.
     */
    private Message createMessageUserAdded(Group group, String messageArchivedId, Date sendDate) {
        InfoGroupMessage message = null;
        try {
            String string = Application.getInstance().getResources().getString(R.string.admin_add_user_msg);
            String msg = String.format(string, group.getOwner().getAddressBookNickname());
            message = new InfoGroupMessage(group, sendDate, msg, User.getRegisteredUser().getAccountIdentifier()
                    , UUID.randomUUID().toString(), 0, messageArchivedId);
        }
        catch (Exception e) {
            ErrorManager.exception(e);
        }
        return message;
    }

    //ADD,REMOVE,NOTIFICAzioni per eventi associati ad ThreadsManagerEventListener
    public void addEventsListener(ThreadsManagerEventListener listener) {
        // Null listeners are rejected, but duplicates are not checked, so a listener added twice
        // receives each event twice.
        if(ErrorManager.check(listener != null)) {
            listeners.add(listener);
        }
    }

    public void removeEventsListener(ThreadsManagerEventListener listener) {
        // List.remove drops only the first matching entry, so a listener added twice needs two
        // removals.
        if(ErrorManager.check(listener != null)) {
            listeners.remove(listener);
        }
    }

    /**
     * Every fire method iterates over a copy of listeners, so a listener may add or remove
     * listeners inside its callback without a ConcurrentModificationException; a null thread is
     * reported and nothing fires.
     */
    private void fireThreadCreatedEvent(Thread thread) {
        if(ErrorManager.check(thread != null)) {
            List<ThreadsManagerEventListener> threadsManagerEventListeners = new ArrayList<>(listeners);
            for(ThreadsManagerEventListener listener:threadsManagerEventListeners) {
                listener.onThreadCreated(thread);
            }
        }
    }

    /**
     * Called from the end of loadThreads or from the CREATE_LOCAL_CHAT callback; the callback
     * checks threadsLoaded first, so this runs once per load.
     */
    private void fireThreadsLoadedEvent() {
        List<ThreadsManagerEventListener> threadsManagerEventListeners = new ArrayList<>(listeners);
        for(ThreadsManagerEventListener listener:threadsManagerEventListeners) {
            listener.onThreadsLoaded();
        }
    }

    private void fireThreadsLoadStartedEvent() {
        List<ThreadsManagerEventListener> threadsManagerEventListeners = new ArrayList<>(listeners);
        for(ThreadsManagerEventListener listener:threadsManagerEventListeners) {
            listener.onThreadsLoadStarted();
        }
    }

    private void fireThreadLoadedEvent(Thread thread) {
        List<ThreadsManagerEventListener> threadsManagerEventListeners = new ArrayList<>(listeners);
        for(ThreadsManagerEventListener listener:threadsManagerEventListeners) {
            listener.onThreadLoaded(thread);
        }
    }

    /**
     * Raised only by updateFilteredThreads, and only when filteredThreads actually changed.
     */
    private void fireThreadsUpdatedEvent() {
        List<ThreadsManagerEventListener> threadsManagerEventListeners = new ArrayList<>(listeners);
        for(ThreadsManagerEventListener listener:threadsManagerEventListeners) {
            listener.onThreadsUpdated();
        }
    }

    private void fireThreadRemovedEvent(Thread thread) {
        if(ErrorManager.check(thread != null)) {
            List<ThreadsManagerEventListener> threadsManagerEventListeners = new ArrayList<>(listeners);
            for(ThreadsManagerEventListener listener:threadsManagerEventListeners) {
                listener.onThreadRemoved(thread);
            }
        }
    }

    private void fireGroupCreateEvent(Group group){
        if(ErrorManager.check(group != null)) {
            List<ThreadsManagerEventListener> threadsManagerEventListeners = new ArrayList<>(listeners);
            for(ThreadsManagerEventListener listener:threadsManagerEventListeners) {
                listener.onGroupCreated(group);
            }
        }
    }

    private void fireGroupInvitationReceivedEvent(Group group){
        if(ErrorManager.check(group != null)) {
            List<ThreadsManagerEventListener> threadsManagerEventListeners = new ArrayList<>(listeners);
            for(ThreadsManagerEventListener listener:threadsManagerEventListeners) {
                listener.onGroupInvitationReceived(group);
            }
        }
    }

    private void fireOnMessagesReceivedEvent(){
        List<ThreadsManagerEventListener> threadsManagerEventListeners = new ArrayList<>(listeners);
        for (ThreadsManagerEventListener listener:threadsManagerEventListeners) {
            listener.onMessagesReceived();
        }
    }

    /**
     * Copies the received thread's last message date onto each thread in a copy of the list that
     * has the same numeric thread id, then notifies listeners; the notification fires even when
     * thread is null.
     */
    public void onMessageReceive(Thread thread){
        if (thread != null){
            List<Thread> copyThreads = new ArrayList<>(threads);
            for (Thread t:copyThreads){
                if (t.getThreadId() == thread.getThreadId())
                t.setLastMessageDate(thread.getLastMessageDate());
            }
        }
        fireOnMessagesReceivedEvent();
    }

    //Crea una nuova conversazione con il contatto
    public Thread createNewConversation(Contact contact, boolean createdLocally) {
        Thread thread = null;
        if(ErrorManager.check(contact != null)) {
            if(ErrorManager.check(!conversationExists(contact))) {
                database.createConversation(contact.getAccountIdentifier(), null);
                HashMap<String, Object> conversation = database.getConversation(contact.getAccountIdentifier());
                if(conversation != null){
                    // THREAD_ID and ARCHIVED are unboxed directly, so the row must carry both,
                    // while LAST_MESSAGE_DATE_TIME is optional and stays null when absent.
                    int threadId = (int) conversation.get("THREAD_ID");
                    String accountIdentifier = (String) conversation.get("ACCOUNT_IDENTIFIER");
                    String groupServerIdentifier = (String) conversation.get("GROUP_SERVER_IDENTIFIER");
                    Date creationDate = (Date) conversation.get("CREATION_DATE");
                    boolean archived = (boolean) conversation.get("ARCHIVED");
                    Date lastMessageDate = (Date) conversation.get("LAST_MESSAGE_DATE");
                    String lastMessageServerId = (String) conversation.get("LAST_MESSAGE_SERVER_ID");
                    String lastMessageString = (String) conversation.get("LAST_MESSAGE_STRING");
                    String lastSenderGroupString = (String) conversation.get("LAST_SENDER_GROUP_STRING");
                    Date lastMessage = null;
                    if (conversation.get("LAST_MESSAGE_DATE_TIME") != null)
                        lastMessage = (Date) conversation.get("LAST_MESSAGE_DATE_TIME");
                    if (accountIdentifier != null) {
                        Logger.hardLong("loadThreads->CONVERSATION"+accountIdentifier);
                        // Only locally started chats ask the server to initialise the chat; the
                        // CREATE_REMOTE_CHAT handler passes false.
                        if(createdLocally) {
                            ServerOperationsFactory.getChatServerService().createInitializeChat(accountIdentifier);
                        }
                        createNewConversationAndAddThread(creationDate, contact, threadId, lastMessage, archived, lastMessageDate, lastMessageServerId, lastMessageString, lastSenderGroupString);
                    }
                    // Read back from the map rather than taken from the new Conversation, so a row
                    // without an account identifier yields null here.
                    thread = getConversation(accountIdentifier);
                    fireThreadCreatedEvent(thread);
                }
            }
        }
        return thread;
    }

    //Ottieni conversazione
    public Thread getConversation(String senderIdentifier) {
        // Keyed by account identifier; an unknown identifier gives null.
        return conversations.get(senderIdentifier);
    }

    //Ottieni conversazioni
    public List<Thread> getConversation() {
        // Sorting uses Thread's natural ordering; if it throws, the error is logged and the
        // unsorted copy is returned. The caller gets a fresh list, so changing it leaves the map
        // untouched.
        ArrayList<Thread> data = new ArrayList<>(conversations.values());
        try {
            Collections.sort(data);
        }
        catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return data;
    }

    //Ottieni gruppi
    public synchronized List<Thread> getGroup() {
        // Same copy-and-sort as getConversation, but synchronized on this manager, as are
        // updateFilteredThreads, getSingleChatThreads and getAllThreads.
        ArrayList<Thread> data = new ArrayList<>(groups.values());
        try {
            Collections.sort(data);
        }
        catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return data;
    }

    //Ottieni FindMe group
    public Group getFindMeGroup() throws FindMeGroupNotFound {
        // Reads groups through the registered user's manager rather than this instance, and
        // returns the first group whose server id starts with the FindMe group prefix from Utils;
        // with no match FindMeGroupNotFound is thrown. The cast to Group holds because groups only
        // ever stores Group instances.
        List<Thread> l_groups = User.getRegisteredUser().getThreadManager().getGroup();
        if (l_groups == null)
            throw new FindMeGroupNotFound();
        for (Thread g : l_groups) {
            Group g1 = ((Group) g);
            if (g1.getServerId().startsWith(it.wind.windtalk.Foundations.Utils.Utils.getNameGroupFollowMe())) {
                return g1;
            }
        }
        throw new FindMeGroupNotFound();
    }

    //Esiste un thread valido
    public boolean existValidThread(){
        // Answered by the database, not by the in-memory lists.
        return LocalDatabaseFacade.getInstance().existValidThread();
    }

    //Ottieni gruppo per identificativo server
    public Thread getGroup(String serverIdentifier) {
        // A null identifier is reported and gives null.
        return !ErrorManager.check(serverIdentifier != null) ? null : groups.get(serverIdentifier);
    }

    //Controllo se esiste una conversazione
    public boolean conversationExists(Contact contact) {
        // A null contact is reported and counts as having no conversation.
        return (ErrorManager.check(contact != null)) ? conversations.containsKey(contact.getAccountIdentifier()) : false;
    }

    //Ottieni il Thread
    public Thread getThread(String threadId) {
        // Linear search of threads by string identifier; the profiler is stopped and logged only
        // when the search finishes without a match, since a hit returns straight from the loop.
        Profiler profiler = new Profiler();
        profiler.start();

            if(ErrorManager.check(threadId != null)) {
                for (Thread thread : threads) {
                    if (thread.getIdentifier().equals(threadId)) {
                        return thread;
                    }
                }
                profiler.stop();
                profiler.log();
            }

        return null;
    }

    //CARICAMENTO THREAD
    private void loadThreads() {
        // Listeners hear the start before the three collections are replaced, so a second call
        // discards the in-memory threads built earlier.
        fireThreadsLoadStartedEvent();
        threads = new ArrayList<>();
        conversations = new HashMap<>();
        groups = new HashMap<>();
        List<DBThread> data = database.loadThreads();
        // The counter starts at the total number of stored threads. A group counts itself down
        // inside this loop. A conversation waits for a CREATE_LOCAL_CHAT event from the
        // conversation creation service. Example: 3 conversations and 2 groups start at 5 and end
        // the loop at 3. The loaded event is then skipped here, and it fires and the flag is set
        // only after three more events.
        loadingThreadsCounter = data.size();
        ContactBook contactBook = user.getContactBook();
        for(DBThread thread:data) {
            // A conversation whose contact is not in the book is skipped and counted down at once,
            // since no chat initialisation is requested for it.
            if(thread.isConversation()) {
                Contact contact = contactBook.getContact(thread.getIdentifier());
                if(contact == null) {
                    loadingThreadsCounter--;
                    continue;
                }
                // If the map already has a conversation for this account, no new one is built;
                // newThread keeps the existing instance, which is still run through the filter and
                // the resends below.
                newThread = getConversation(contact.getAccountIdentifier());
                if(newThread == null) {
                    ServerOperationsFactory.getChatServerService().createInitializeChat(thread.getIdentifier());
                    newThread = new Conversation(contact, thread.getCreationDate(), thread.getId()
                            , thread.getLastMessageDateTime(), thread.isArchived(),thread.getLastMessageDate(),
                            thread.getLastMessageServerId(), thread.getLastMessageString(), thread.getLastSenderGroup());

                    if (!conversations.containsKey(contact.getAccountIdentifier()))
                        threads.add(newThread);

                    conversations.put(contact.getAccountIdentifier(), newThread);
                }
            }
            else {
                DBGroup dbgroup = database.loadGroupByServerIdentifier(thread.getIdentifier());
                if (dbgroup == null) {
                    ErrorManager.error("DbGroup null");
                    return;
                }
                Contact ownerContact = contactBook.getContact(dbgroup.getOwnerAccountId());
                Set<Contact> usersList = new HashSet<>();
                // Members are copied into a set with the current user removed, so a group never
                // lists its own user; identifiers with no contact are reported and left out.
                Set<String> filteredUsersList = new HashSet<>(dbgroup.getUsers());
                filteredUsersList.remove(user.getAccountIdentifier());
                for (String userId: filteredUsersList) {
                    Contact userContact = contactBook.getContact(userId);
                    if (userContact == null) {
                        ErrorManager.exception(new InternalError());
                    }
                    else {
                        usersList.add(userContact);
                    }
                }
                newThread = new Group(thread.getIdentifier(), dbgroup.getName(), dbgroup.getAvatar(), ownerContact, thread.getCreationDate(), thread.getId()
                        , thread.getLastMessageDateTime(), thread.isArchived(), dbgroup.isJoined(),thread.getLastMessageDate(),
                        thread.getLastMessageServerId(), thread.getLastMessageString(), thread.getLastSenderGroup(), dbgroup.isSubscribed(), dbgroup.getSubscribedTime(), dbgroup.getSubscribedToken());

                ((Group)newThread).addUsers(usersList);
                threads.add(newThread);
                groups.put(thread.getIdentifier(), newThread);
                loadingThreadsCounter--;
            }
            // Every loaded thread, new or already present, goes through the filter and is asked to
            // resend its pending messages and delivery receipts.
            updateFilteredThreads(newThread);
            Thread t = newThread;
            t.resendSendingMessages();
            t.resendDeliveryReceiptMessages();
        }
        if(loadingThreadsCounter <= 0) {
            fireThreadsLoadedEvent();
            threadsLoaded = true;
        }
    }

    /**
     * Decides whether one thread belongs in the chat list and fires onThreadsUpdated only when
     * filteredThreads changed. Groups whose server id starts with "seguimi_" are never added; a
     * thread with messages is added; a group with a count of zero or below is removed; a
     * conversation without messages stays only if its account is in the municipals map with at
     * least one stored ticket. Example: a conversation with count 0 and 2 tickets is added, and
     * after its tickets reach 0 the next call removes it.
     */
    public synchronized void updateFilteredThreads(Thread thread) {
        if (thread == null) {
            ErrorManager.error("Null thread provided.");
            return;
        }
        boolean changed = false;

        // FindMe threads handling
        if (thread instanceof Group && ((Group) thread).getServerId().startsWith("seguimi_")) { //FindMe groups are never listed
            return;
        } else {

            // For chat threads (single conversation or groups)
            if (thread.getMessagesCount() <= 0) {

                if (thread instanceof Conversation) { //Conversation
                    String accountIdentifier = ((Conversation) thread).getContact().getAccountIdentifier();

                    //Check if it is subscribed to FindMe as employee
                    if (getMunicipals().containsKey(accountIdentifier)) {
                        if (database.loadTicketsCountByMunicipal(accountIdentifier) > 0) {
                            //FindMe subscription had previously tickets, thread is displayed.
                            if (filteredThreads.get(thread.getIdentifier()) == null) {
                                filteredThreads.put(thread.getIdentifier(), thread);
                                changed = true;
                            }
                        } else {
                            //no tickets in conversation
                            if (filteredThreads.get(thread.getIdentifier()) != null) {
                                filteredThreads.remove(thread.getIdentifier());
                                changed = true;
                            }
                        }
                    } else if (filteredThreads.get(thread.getIdentifier()) != null) {
                        //thread formerly subscribed to FindMe as Employee, but not subscribed anymore
                        filteredThreads.remove(thread.getIdentifier());
                        changed = true;
                    }
                } else { //Group
                    //group without messages is hidden
                    if (filteredThreads.get(thread.getIdentifier()) != null) {
                        filteredThreads.remove(thread.getIdentifier());
                        changed = true;
                    }
                }
            } else if (filteredThreads.get(thread.getIdentifier()) == null) { //thread has messages
                filteredThreads.put(thread.getIdentifier(), thread);
                changed = true;
            }

            if (changed) {
                fireThreadsUpdatedEvent();
            }
        }
    }

    /**
     * Builds the Conversation from row fields the caller already read; the list gets it only when
     * the account has no conversation yet, while the map entry is always set to this new instance.
     */
    public Conversation createNewConversationAndAddThread(Date creationDate, Contact contact, int threadId, Date lastMessage, boolean archived, Date lastMessageDate, String lastMessageServerId, String lastMessageString, String lastSenderGroupString) {
        Conversation conversation = new Conversation(contact, creationDate, threadId, lastMessage, archived, lastMessageDate, lastMessageServerId, lastMessageString, lastSenderGroupString);
        if (!conversations.containsKey(contact.getAccountIdentifier()))
            threads.add(conversation);
        conversations.put(contact.getAccountIdentifier(), conversation);
        return conversation;
    }

    //OTTIENE LE CONVERSAZIONI NELLA CHAT
    public synchronized List<Thread> getSingleChatThreads() {
        // Synchronized like updateFilteredThreads, so the copy is never taken partway through a
        // filter update on this manager.
        ArrayList<Thread> filteredThread = new ArrayList<>(filteredThreads.values());
        try {
            Collections.sort(filteredThread);
        }
        catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return filteredThread;
    }

    //OTTIENE I THREAD SENZA GLI SPECIALI
    public synchronized List<Thread> getAllThreads() {
        // Keeps every thread except conversations with special non-persistent contacts and groups
        // whose server id starts with "seguimi_"; a sort failure is reported and the unsorted list
        // returned.
        List<Thread> allThreads = new ArrayList<>();
        for(Thread thread:threads) {
            if(!(thread instanceof Conversation && UtilsContact.getInstance().isSpecialContactNotPersistent(((Conversation) thread).getContact().getAccountIdentifier())) &&
                    !(thread instanceof Group && (((Group)thread).getServerId().startsWith("seguimi_")))){
                allThreads.add(thread);
            }
        }
        try {
            Collections.sort(allThreads);
        }
        catch(Exception e) {
            ErrorManager.exception(e);
        }
        return allThreads;
    }

    //CREAZIONE DI UN NUOVO GRUPPO
    public void createNewGroup(String subject, byte[] avatar, Set<Contact> usersList, final OperationResult result, boolean byDefault) {
        // A null subject or user set fails the result with null and contacts no server. Otherwise
        // creation starts at retry count 0 with no owner, and byDefault picks a plain group (true)
        // or a "seguimi_" group (false).
        if (!ErrorManager.check(subject != null && usersList != null)) {
            if(result != null) {
                result.failed(null);
            }
            return;
        }
        groupCreationWithIdentifier(subject, avatar, null, usersList, result, 0, byDefault);
    }

    //CREAZIONE GRUPPO TRAMITE IDENTIFY (RETRY 5)
    private void groupCreationWithIdentifier(final String subject, final byte[] avatar, final Contact owner, final Set<Contact> usersList, final OperationResult result, final int retryCount, boolean byDefault) {
        // A fresh identifier is made for each attempt: true gives 32 random hex characters, false
        // gives "seguimi_" followed by the registered account and 10 random hex characters, e.g.
        // "seguimi_A_" plus ten hex digits for account A.
        if(byDefault) {
            tryGroupCreation(subject, avatar, owner, usersList, result, retryCount, it.wind.windtalk.Foundations.Utils.Utils.getRandomHexString(32));
        } else {
            tryGroupCreation(subject, avatar, owner, usersList, result, retryCount, String.format("seguimi_%s_%s", User.getRegisteredUser().getAccountIdentifier(), it.wind.windtalk.Foundations.Utils.Utils.getRandomHexString(10) ));
        }
    }

    private void tryGroupCreation(final String subject, final byte[] avatar, final Contact owner, final Set<Contact> usersList, final OperationResult result, final int retryCount, final String identifier) {
        // The server call comes first, and only on success are the database row and the Group
        // built. The group is entered, gets the you-created message and then its members are
        // added; it joins threads and groups and fires onGroupCreated only once that add succeeds.
        ServerOperationsFactory.getChatServerService().createGroupCreationOperation(subject, avatar, identifier, user.getAccountIdentifier()).execute(new OperationResult() {
            public String ownerIdentifier;

            @Override
            public void onSuccess(Object obj) {
                int threadId;
                // With no owner, as on the createNewGroup path, the registered user's account is
                // stored as owner in the database, while the Group object is built with the null
                // owner.
                if (owner == null) {
                    ownerIdentifier = User.getRegisteredUser().getAccountIdentifier();
                    threadId = database.createGroup(identifier, subject, avatar, ownerIdentifier, usersList, true);

                } else {
                    threadId = database.createGroup(identifier, subject, avatar, owner.getAccountIdentifier(), usersList, true);
                }
                final Group group = new Group(identifier, subject, avatar, owner, new Date(), threadId, false, true, false, null, null);
                // Entering and posting the created notice both happen before any member is added,
                // so the notice is the group's first message.
                group.enter(null, new Date());
                Message messageNewGroupCreated = createMessageNewGroupCreated(group, it.wind.windtalk.Foundations.Utils.Utils.getDatetime());
                group.receiveMessage(messageNewGroupCreated);
                group.addUsers(usersList, true, new OperationResult() {
                    @Override
                    public void onSuccess(Object obj) {
                        Logger.i("onSuccess", "tryGroupCreation");
                        threads.add(group);
                        groups.put(group.getServerId(), group);
                        fireGroupCreateEvent(group);
                        if(result != null) {
                            result.succeded(group);
                        }
                    }

                    @Override
                    public void onFail(Object obj) {
                        // Adding the members failed: the database row exists and the group was
                        // entered, but it is not put in threads or groups. A toast is shown on the
                        // UI thread when an activity is current, and the result fails with the
                        // group.
                        FragmentActivity activity = Application.getInstance().getCurrentActivity();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    it.wind.windtalk.Foundations.Utils.Utils.showToast("Gruppo creato ma errore nell'invito contatti");
                                }
                            });
                        }
                        if(result != null) {
                            result.failed(group);
                        }
                    }
                });
            }

            @Override
            public void onFail(Object obj) {
                // A non-null failure object means another attempt with a new identifier, keeping
                // the "seguimi_" kind by passing back whether the old identifier lacked that
                // prefix. Trace: attempts run with retryCount 0, 1, 2, 3, 4; at 4 the check 4 < 4
                // is false and the result fails with the last object. A null failure object gives
                // up at once with a toast.
                if(obj != null) {
                    if (retryCount < MAX_RETRIES_COUNT - 1) {
                        groupCreationWithIdentifier(subject, avatar, owner, usersList, result, retryCount + 1, !identifier.startsWith("seguimi_"));
                    } else if (result != null) {
                        result.failed(obj);
                    }
                }
                else{
                    FragmentActivity activity = Application.getInstance().getCurrentActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                it.wind.windtalk.Foundations.Utils.Utils.showToast("Gruppo non creato");
                            }
                        });
                    }
                    if(result != null) {
                        result.failed(obj);
                    }
                }
            }
        });
    }

    /**
     * Formats the you-created-group resource with the group subject; the message gets a random
     * UUID identifier, the registered user as sender and no archived id. A null group is reported
     * and gives null.
     */
    private Message createMessageNewGroupCreated(Group group, Date sendDate) {
        InfoGroupMessage infoGroupMessage = null;
        if (ErrorManager.check(group != null)) {
            String string = Application.getInstance().getResources().getString(R.string.you_create_group_msg);
            String msg = String.format(string, group.getSubject());
            infoGroupMessage = new InfoGroupMessage(group, sendDate, msg, User.getRegisteredUser().getAccountIdentifier(), UUID.randomUUID().toString(), 0, null);
        }
        return infoGroupMessage;
    }


    //CREAZIONE GRUPPO DA UN INVITO
    private Group createGroupFromInvitation(String serverId, String subject, byte[] avatar, String owner, Date creationDate, List<String> groupsUsers) {
        // Makes sure the owner and every member other than the current user exist as contacts,
        // then either adds a new group or re-enables the one held under the same server id.
        Logger.hardLong("hostedRooms - createGroupFromInvitation" + serverId + " roomname->" + subject);
        ContactBook book = user.getContactBook();
        Contact ownerContact = book.getContact(owner);
        Logger.i("owner",owner + "+" + owner.substring(4, owner.length()));
        // Same nickname rule as for remote chats: a leading "0039" is cut off, and an owner
        // missing from the book is added with that nickname and read back.
        String nicknameOwner = owner.startsWith("0039") ? owner.substring(4, owner.length()) : owner;
        if (ownerContact == null) {
            book.addContact(owner, nicknameOwner, null, null, false, null);
            ownerContact = book.getContact(owner);
        }
        // Members become a set of contacts with the current user left out; each unknown identifier
        // is added to the book and read back, so the set holds the new contact.
        Set<Contact> usersList = new HashSet<>();
        for (String userId: groupsUsers) {
            if (!userId.equals(user.getAccountIdentifier())) {
                Contact userContact = book.getContact(userId);
                Logger.i("userId",userId + "*" + userId.substring(4, userId.length()));

                if (userContact != null) {
                    usersList.add(userContact);
                } else {
                    String nicknameUser = userId.startsWith("0039") ? userId.substring(4, userId.length()) : userId;
                    book.addContact(userId, nicknameUser, null, null, false, null);
                    usersList.add(book.getContact(userId));
                }
            }
        }
        Group group = null;
        Logger.i("createGroupFromInvitation","serverId " + serverId);
        boolean groupExist = groups.containsKey(serverId);
        Logger.i("createGroupFromInvitation","groupExist " + groupExist);
        // A new server id gets its database row and thread id first, then a Group holding the
        // member contacts is put in both threads and groups.
        if (!groupExist) {
            int threadId = database.createGroup(serverId, subject, avatar, owner, creationDate, groupsUsers, true);
            group = new Group(serverId, subject, avatar, ownerContact, creationDate, threadId, false, true, false, null, null);
            group.setContacts(usersList);
            threads.add(group);
            groups.put(serverId, group);
        }else if (groups != null && groups.size()>0){ // il gruppo esiste già: viene riabilitato
            // For a known group only the name and joined flag are written, to the database and to
            // the object, and then notifications for its server id are subscribed.
            group = (Group) groups.get(serverId);
            database.updateGroupName(subject, serverId);
            group.setSubject(subject);
            database.updateGroupJoined(true,serverId);
            group.setJoined(true);
            Application application = Application.getInstance();
            GcmManager gcmManager = application.getGcmManager();
            gcmManager.subscribeToNotificationsChannel(serverId);
        }
        return group;
    }

    //CONTATTO ESISTE NEI THREADS
    public boolean contactExistInThreads(Contact contact) {
        // Scans a copy of threads; true when the contact is the partner of a conversation or a
        // member of any group, matched by account identifier. A null contact is reported and gives
        // false.
        boolean exists = false;
        if(ErrorManager.check(contact != null)) {
            List<Thread> copyThreads = new ArrayList<>(threads);
            for (Thread thread : copyThreads) {
                if (thread instanceof Conversation) {
                    if (((Conversation) thread).getContact().getAccountIdentifier().equals(contact.getAccountIdentifier())) {
                        return true;
                    }
                }
                else if(thread instanceof Group) {
                    for(Contact mContact:((Group)thread).getUsers()) {
                        if(mContact.getAccountIdentifier().equals(contact.getAccountIdentifier())) {
                            return true;
                        }
                    }
                }
            }
        }
        return exists;
    }

    //Eliminiamo il thread di una persona
    public void removeThread(Thread thread) {
        // After the thread removes itself, the count of -1 makes the filter listener treat it as a
        // thread without messages when onThreadRemoved fires.
        thread.remove();
        thread.setMessagesCount(-1);
        fireThreadRemovedEvent(thread);
    }

    //Aggiornare lo stato di archiviazione del Thread
    public void updateArchivedThread(Thread thr) {
        // Copies the archived flag onto the first held thread with the same numeric id; the
        // argument may be a different instance from the one held here.
        List<Thread> copyThreads = new ArrayList<>(threads);
        for(Thread thread : copyThreads) {
            if (thr.getThreadId() == thread.getThreadId()) {
                thread.setArchived(thr.isArchived());
                return;
            }
        }
    }

    //Ottieni ultimo identificativo dei thread
    public int getLastThreadsIdentifier() {
        return database.getLastThreadIdentifier();
    }

    //Carica ultimo SpoolId
    public String loadLastSpoolId() {
        return database.loadLastSpoolId();
    }

    //Ottieni il messaggio da inoltrare
    public Message loadForwardMessage(int threadId, String serverMessageId) {
        // Rebuilds a Message from the stored row matching the thread id and server message id,
        // choosing the subclass by the TYPE code. The rebuilt message has a null thread; a missing
        // row or a type code with no case here gives null, and media types get a downloader built
        // from the stored file names and URLs.
        Message message = null;
        HashMap<String, Object> dbMessage = database.loadMessageByServerMessageId(threadId, serverMessageId);
        if(ErrorManager.check(dbMessage != null)) {
            // TYPE is unboxed directly, so a row without it throws.
            int type = (int) dbMessage.get("TYPE");
            switch (type) {
                case 0:
                    message = new TextMessage(null, (Date) dbMessage.get("SEND_DATE"), (String) dbMessage.get("TEXT_MESSAGE"), (String) dbMessage.get("SENDER_IDENTIFIER"), (String) dbMessage.get("SERVER_MESSAGE_ID"), (Integer) dbMessage.get("STATUS_MESSAGE"), null);
                    break;
                case 1:
                    // Coordinates are parsed from their string form, so any stored value whose
                    // toString is a decimal number works.
                    message = new LocationMessage(null, (Date) dbMessage.get("SEND_DATE"), Double.parseDouble(dbMessage.get("LATITUDE").toString()), Double.parseDouble(dbMessage.get("LONGITUDE").toString()), (String) dbMessage.get("TEXT"), (String) dbMessage.get("SENDER_IDENTIFIER"), (String) dbMessage.get("SERVER_MESSAGE_ID"), (Integer) dbMessage.get("STATUS_MESSAGE"), null);
                    break;
                case 2:
                    message = new AudioMessage(null, (Date) dbMessage.get("SEND_DATE"), (String) dbMessage.get("FILENAME"), (String) dbMessage.get("SENDER_IDENTIFIER"), new AudioDownloader((String) dbMessage.get("FILENAME"), (String) dbMessage.get("URL")), (String) dbMessage.get("SERVER_MESSAGE_ID"), (Integer) dbMessage.get("STATUS_MESSAGE"), null);
                    break;
                case 3:
                    message = new ImageMessage(null, (Date) dbMessage.get("SEND_DATE"), (String) dbMessage.get("FILENAME"), (String) dbMessage.get("FILENAME_THUMB"), (String) dbMessage.get("CAPTION"), (String) dbMessage.get("SENDER_IDENTIFIER"), new ImageDownloader((String) dbMessage.get("FILENAME"), (String) dbMessage.get("FILENAME_THUMB"), (String) dbMessage.get("URL"), (String) dbMessage.get("THUMB")), (String) dbMessage.get("SERVER_MESSAGE_ID"), (Integer) dbMessage.get("STATUS_MESSAGE"), null);
                    break;
                case 4:
                    message = new VideoMessage(null, (Date) dbMessage.get("SEND_DATE"), (String) dbMessage.get("FILENAME"), (String) dbMessage.get("FILENAME_THUMB"), (String) dbMessage.get("SENDER_IDENTIFIER"), new VideoDownloader((String) dbMessage.get("FILENAME"), (String) dbMessage.get("FILENAME_THUMB"), (String) dbMessage.get("URL"), (String) dbMessage.get("THUMB")), (String) dbMessage.get("SERVER_MESSAGE_ID"), (Integer) dbMessage.get("STATUS_MESSAGE"), null);
                    break;
                case 6:
                    // The date list for SaldoMessage starts with two copies of the current time,
                    // followed by the stored offer and promotion dates, so its first two entries
                    // reflect when the message was rebuilt rather than when it was stored.
                    List<String> date = new ArrayList<>();
                    date.add(new Date().toString());
                    date.add(new Date().toString());
                    date.add((String) dbMessage.get("DATE_OFFERTA"));
                    date.add((String) dbMessage.get("DATE_PROMOZIONE"));
                    message = new SaldoMessage(null, (String) dbMessage.get("INTERO_SMS"), (Date) dbMessage.get("SEND_DATE"), (String) dbMessage.get("MINUTI"), (String) dbMessage.get("SMS"), (String) dbMessage.get("CREDITO"), (String) dbMessage.get("PIANO_TARIFFARIO"), (String) dbMessage.get("PERCENTUALE_DATI"), date, (String) dbMessage.get("OFFERTA"), (String) dbMessage.get("LINE"), (List<OptionBalance>) dbMessage.get("OPTIONS"), (String) dbMessage.get("HTML"), (String) dbMessage.get("SENDER_IDENTIFIER"), (String) dbMessage.get("SERVER_MESSAGE_ID"), (Integer) dbMessage.get("STATUS_MESSAGE"), null);
                    break;
                case 7:
                    message = new ContactsMessage(null, (Date) dbMessage.get("SEND_DATE"), (String) dbMessage.get("NAME"), (String) dbMessage.get("PHONE"), (String) dbMessage.get("EMAIL"), (String) dbMessage.get("SENDER_IDENTIFIER"), (String) dbMessage.get("SERVER_MESSAGE_ID"), (Integer) dbMessage.get("STATUS_MESSAGE"), null);
                    break;
                case 8:
                    message = new InvioCreditoMessage(null, (Date) dbMessage.get("SEND_DATE"), (String) dbMessage.get("INVIO_CREDITO_MESSAGE"), (String) dbMessage.get("INVIO_CREDITO_ID_TRANSAZIONE"), (String) dbMessage.get("SENDER_IDENTIFIER"), (String) dbMessage.get("SERVER_MESSAGE_ID"), (Integer) dbMessage.get("STATUS_MESSAGE"), null);
                    break;
                case 12:
                    message = new SeguimiMessage(null, (Date) dbMessage.get("SEND_DATE"), Double.parseDouble(dbMessage.get("LATITUDE").toString()), Double.parseDouble(dbMessage.get("LONGITUDE").toString()), (String) dbMessage.get("TEXT"), (String) dbMessage.get("SENDER_IDENTIFIER"), (String) dbMessage.get("SERVER_MESSAGE_ID"), (Integer) dbMessage.get("STATUS_MESSAGE"), null, (Long) dbMessage.get("DURATION"), (String) dbMessage.get("STATUS_SEGUIMI"), (Date) dbMessage.get("EXPIRED_DATE"));
                    break;
                case 14:
                    message = new StickerMessage(null, (Date) dbMessage.get("SEND_DATE"), (String) dbMessage.get("STICKER_SET_ID"), (String) dbMessage.get("STICKER_ID"), (String) dbMessage.get("STICKER_TEXT"), (String) dbMessage.get("SENDER_IDENTIFIER"), (String) dbMessage.get("SERVER_MESSAGE_ID"), (Integer) dbMessage.get("STATUS_MESSAGE"), null);
                    break;
                case 15:
                    message = new GoldenTicketMessage(null, (Date) dbMessage.get("SEND_DATE"), (String) dbMessage.get("SENDER_IDENTIFIER"), (String) dbMessage.get("SERVER_MESSAGE_ID"), (Integer) dbMessage.get("STATUS_MESSAGE"), null, (String) dbMessage.get("ID"), (String) dbMessage.get("MSISDN"), (String) dbMessage.get("ROPZ_VENDOR"), (String) dbMessage.get("CRM_CODE"), (String) dbMessage.get("TIPOLOGIA"), (String) dbMessage.get("PREFISSO"), (String) dbMessage.get("PIN"), (Date) dbMessage.get("EXPIRED_DATE"), (String) dbMessage.get(OutputParameters.OFFER), (String) dbMessage.get("TEXT"), (String) dbMessage.get("TICKET_TYPE"));
                    break;
                case 16:
                    message = new EventMessage(null, (Date) dbMessage.get("SEND_DATE"), (String) dbMessage.get("IMAGE_FILENAME"), (String) dbMessage.get("IMAGE_URL"), (String) dbMessage.get("NAME"), (Date) dbMessage.get("START_DATE"), (Date) dbMessage.get("END_DATE"), (String) dbMessage.get("LOCATION"), (String) dbMessage.get("DESCRIPTION"), (String) dbMessage.get("SENDER_IDENTIFIER"), (String) dbMessage.get("SERVER_MESSAGE_ID"), (Integer) dbMessage.get("STATUS_MESSAGE"), null, (Set<String>) dbMessage.get("PARTICIPANTS"), (Set<String>) dbMessage.get("NOT_PARTICIPANTS"));
                    break;
                case 18:
                    // The attachment's downloader is built only from the thumbnail, with its file
                    // name taken from the thumbnail path.
                    message = new AttachmentMessage(null, (Date) dbMessage.get("SEND_DATE"), (String) dbMessage.get("BODY"), (String) dbMessage.get("ATTACHMENT_TYPE"), (String) dbMessage.get("ATTACHMENT_THUMB"), (String) dbMessage.get("ATTACHMENT_ID"), (String) dbMessage.get("CASE_ID"), (String) dbMessage.get("SECRET"), (String) dbMessage.get("FILENAME"), (String) dbMessage.get("MIMETYPE"), new ImageDownloader("", it.wind.windtalk.Foundations.Utils.Utils.getFileName((String) dbMessage.get("ATTACHMENT_THUMB")), "", (String) dbMessage.get("ATTACHMENT_THUMB")), (String) dbMessage.get("SENDER_IDENTIFIER"), (String) dbMessage.get("SERVER_MESSAGE_ID"), (Integer) dbMessage.get("STATUS_MESSAGE"), null);
                    break;
                case 19:
                    message = new CreditTransferMessage(null, (Date) dbMessage.get("SEND_DATE"), (String) dbMessage.get("CREDIT_RECEIVER"), (String) dbMessage.get("CREDIT_AMOUNT"), (String) dbMessage.get("CREDIT_DONOR"), (String) dbMessage.get("CREDIT_MESSAGE_ID"), (String) dbMessage.get("CREDIT_RESULT"), (String) dbMessage.get("CREDIT_TEXT"), (String) dbMessage.get("SENDER_IDENTIFIER"), (String) dbMessage.get("SERVER_MESSAGE_ID"), (Integer) dbMessage.get("STATUS_MESSAGE"), null);
                    break;
                case 21:
                        // STATUS_MESSAGE is unboxed with intValue() here, so this case needs it
                        // non-null, while the other cases pass the Integer on.
                        message = new PreviewUrlMessage(null, (Date) dbMessage.get("SEND_DATE"), (String) dbMessage.get("TITLE"), (String) dbMessage.get("DESCRIPTION"), (String) dbMessage.get("IMAGE_URL"), (String) dbMessage.get("IMAGE_FILENAME"), (String) dbMessage.get("SITE"), (String) dbMessage.get("TEXT_MESSAGE"), (String) dbMessage.get("SENDER_IDENTIFIER"), new PreviewUrlImageDownloader((String) dbMessage.get("IMAGE_FILENAME"), (String) dbMessage.get("IMAGE_URL")),(String) dbMessage.get("SERVER_MESSAGE_ID"), ((Integer) dbMessage.get("STATUS_MESSAGE")).intValue(), null);
                    break;
            }
        }
        return message;
    }

    /**
     * Returns the field only when it holds entries and otherwise the map loaded from the database,
     * so a null or empty field costs a database read on every call.
     */
    public HashMap<String, DBMunicipal> getMunicipals() {
        return (municipals == null || municipals.isEmpty()) ? database.loadMunicipalsHash() : municipals;
    }
}
