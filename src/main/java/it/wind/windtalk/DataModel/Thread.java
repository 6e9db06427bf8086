/*
 * Models one chat thread, either a one-to-one conversation or a group, kept in step with a local
 * database through LocalDatabaseFacade. Outgoing messages go through sendMessage, which flattens
 * each message into a keyed map, stores it, and enqueues a server operation supplied by the
 * subclass; on success it may also send a push notification through GcmManager. Incoming messages
 * go through receiveMessage, which removes duplicates by server id and archived id, stores new
 * ones with saveMessageOnDb and notifies listeners and the UI. Each instance registers its own
 * updateListener, so any fired sent, received or removed event reloads the cached unread count,
 * last date and last strings from the database.
 */
package it.wind.windtalk.DataModel;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.maps.model.LatLng;

import it.wind.windtalk.DataModel.ContactBook.Contact;
import it.wind.windtalk.DataModel.Messaging.AttachmentMessage;
import it.wind.windtalk.DataModel.Messaging.AudioMessage;
import it.wind.windtalk.DataModel.Messaging.ContactsMessage;
import it.wind.windtalk.DataModel.Messaging.CreditTransferMessage;
import it.wind.windtalk.DataModel.Messaging.EventMessage;
import it.wind.windtalk.DataModel.Messaging.EventParticipationMessage;
import it.wind.windtalk.DataModel.Messaging.GoldenTicketMessage;
import it.wind.windtalk.DataModel.Messaging.GroupUserStatusMessage;
import it.wind.windtalk.DataModel.Messaging.ImageMessage;
import it.wind.windtalk.DataModel.Messaging.InfoGroupMessage;
import it.wind.windtalk.DataModel.Messaging.InvioCreditoMessage;
import it.wind.windtalk.DataModel.Messaging.LocationMessage;
import it.wind.windtalk.DataModel.Messaging.LocationSendMessage;
import it.wind.windtalk.DataModel.Messaging.Message;
import it.wind.windtalk.DataModel.Messaging.PreviewUrlMessage;
import it.wind.windtalk.DataModel.Messaging.SaldoMessage;
import it.wind.windtalk.DataModel.Messaging.SeguimiMessage;
import it.wind.windtalk.DataModel.Messaging.StickerMessage;
import it.wind.windtalk.DataModel.Messaging.TextMessage;
import it.wind.windtalk.DataModel.Messaging.VideoMessage;
import it.wind.windtalk.DataModel.Messaging.generic.GenericMessage;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Execution.Queue.RetryPolicy.CountedRetry;
import it.wind.windtalk.Foundations.Process.Async.AsyncOperation;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Foundations.TrackerHelper;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.R;
import it.wind.windtalk.Services.Device.LocalDatabaseFacade;
import it.wind.windtalk.Services.Device.QueueCenter;
import it.wind.windtalk.Services.Server.OutputParameters;
import it.wind.windtalk.Services.Server.ServerOperationsFactory;
import it.wind.windtalk.Services.Server.XMPPNetworkService.AttachmentDownloaders.AudioDownloader;
import it.wind.windtalk.Services.Server.XMPPNetworkService.AttachmentDownloaders.ImageDownloader;
import it.wind.windtalk.Services.Server.XMPPNetworkService.AttachmentDownloaders.PreviewUrlImageDownloader;
import it.wind.windtalk.Services.Server.XMPPNetworkService.AttachmentDownloaders.VideoDownloader;
import it.wind.windtalk.Services.Server.XMPPNetworkService.Operations.CurrentStateXMPPOperation;
import it.wind.windtalk.Utilities.Application;
import it.wind.windtalk.Utilities.Gcm.GcmManager;
import it.wind.windtalk.Utilities.MessageCoding.MessageCoder;
import it.wind.windtalk.Utilities.UtilsNotification;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smackx.chatstates.ChatState;

/**
 * Base class for conversations and groups; subclasses supply the identifier, the server send
 * operation, message loading and the hooks run while sending. Instances sort by last message date
 * through compareTo.
 */
public abstract class Thread implements Comparable {

    // the thread id indexed by the database
    protected int threadId;

    // last message label for thread
    private String lastMessageString;

    // last sender group string
    private String lastSenderGroupString;

    // text labels
    private static final String IMAGE_TEXT = "Immagine";
    /**
     * Fixed preview labels used as push text by sendPush for message types that carry no text of
     * their own.
     */
    private static final String VIDEO_TEXT = "Video";
    private static final String AUDIO_TEXT = "Registrazione Audio";
    private static final String POSITION_TEXT= "Posizione";
    private static final String CONTACT_TEXT= "Contatto";
    private static final String CREDIT_TEXT= "Invio credito";
    private static final String SEGUIMI_TEXT= "Seguimi";
    /**
     * Cache of the last count read by getMessagesCount; each call to that getter reloads it from
     * the database.
     */
    private int messagesCount = 0;

    // creation date
    private Date creationDate = null;



    // the messages unread count
    private int messageUnReadCount;

    // the last message date
    private Date lastMessageDate;

    // archived flag
    protected boolean archived;

    // thread message stanzaId
    private String lastMessageServerId;

    // the related database
    private LocalDatabaseFacade database;

    /**
     * Registered on this thread by both constructors, so it is always the first listener. The
     * sent, received and removed events, plus group revocation, reload the cached fields and then
     * ask the ThreadManager to refresh its filtered list. A group user being added only reloads
     * the cache. Failures, chat states, subject changes, delivery receipts and join errors change
     * nothing here.
     */
    ThreadEventsListener updateListener = new ThreadEventsListener() {

        @Override
        public void onMessageReceived(Thread thread, Message message) {
            // Refreshes this instance's cache, while the thread passed to the callback is the one
            // handed to the ThreadManager.
            Thread.this.update();
            Logger.i("onMessageReceived - reloadThreads","onMessageReceived - "+ message.getSenderAccountIdentifier() + " - "+message.getClass());
            User.getRegisteredUser().getThreadManager().updateFilteredThreads(thread);
        }

        @Override
        public void onMessageSent(Thread thread, Message message) {
            Thread.this.update();
            Logger.i("onMessageSent - reloadThreads","onMessageSent");
            User.getRegisteredUser().getThreadManager().updateFilteredThreads(thread);
        }

        @Override
        public void onMessageRemoved(Thread thread, Message message) {
            Thread.this.update();
            Logger.i("onMessageRemoved - reloadThreads","onMessageRemoved");
            User.getRegisteredUser().getThreadManager().updateFilteredThreads(thread);
        }

        @Override
        public void onMessageSentFailed(Thread thread, Message message) {

        }

        @Override
        public void onStateChanged(Thread thread, ChatState chatState) {

        }

        @Override
        public void onGroupUserRevoked(Thread thread) {
            Thread.this.update();
            User.getRegisteredUser().getThreadManager().updateFilteredThreads(thread);
        }

        @Override
        public void onGroupUserAdded(Thread thread) {
            Thread.this.update();
        }

        @Override
        public void onGroupSubjcetUpdate(Thread thread, String subject, byte[] raw) {

        }

        @Override
        public void onDeliveryMessageReceiptReceived(Thread thread, Message message) {

        }

        @Override
        public void onGroupUserJoinError(Thread paramThread) {

        }

        @Override
        public void onUpdateSeguimiMessage(Thread paramThread, Message message){
            // The seguimi update does not reload the cache; it only tells the ThreadManager to
            // refresh its filtered list.
            Logger.i("onUpdateSeguimiMessage - reloadThreads","onUpdateSeguimiMessage");
            User.getRegisteredUser().getThreadManager().updateFilteredThreads(paramThread);
        }
    };


    /**
     * Reloads four cached values from the database in turn: unread count, last message date, last
     * message string and last sender group string. lastMessageServerId is not refreshed here. The
     * constructors and the updateListener call it, and so does sendMessage after it stores a new
     * outgoing message.
     */
    public void update(){
        this.setMessageUnReadCount(getDatabaseUnreadMessages());
        this.setLastMessageDate(getDatabaseLastMessageDate());
        this.setLastMessageString(getDatabaseLastMessageString());
        this.setLastSenderGroupString(getDatabaseLastSenderGroupString());
    }


    /**
     * the events listeners
     */
    private List<ThreadEventsListener> listeners = new ArrayList<ThreadEventsListener>();

    /**
     * A null listener is rejected through ErrorManager.check and is not added. Adding the same
     * listener twice makes it run twice for each event, because the list allows duplicates.
     */
    public void addEventsListener(ThreadEventsListener listener){
        if (ErrorManager.check(listener!=null)){
            this.listeners.add(listener);
        }
    }

    /**
     * List.remove drops only the first occurrence, so a listener that was added twice stays
     * registered once.
     */
    public void removeEventsListener(ThreadEventsListener listener){
        if (ErrorManager.check(listener!=null)){
            this.listeners.remove(listener);
        }
    }

    /**
     * Iterates over a copy of the listener list, so a listener may add or remove listeners from
     * inside onMessageSent without breaking the loop.
     */
    public void fireOnMessageSent(Message message){
        if (ErrorManager.check(message!=null)){
            List<ThreadEventsListener> threadEventsListeners = new ArrayList<>(this.listeners);
            for (ThreadEventsListener listener : threadEventsListeners) {
                listener.onMessageSent(this, message);
            }
        }
    }

    /**
     * Uses a copy of the listeners for the same reason as fireOnMessageSent. receiveMessage calls
     * it on message.getThread(), so the thread's own updateListener refreshes its cache before the
     * UI notification goes out.
     */
    public void fireOnMessageReceived(Message message){
        if (ErrorManager.check(message!=null)){
            List<ThreadEventsListener> threadEventsListeners = new ArrayList<>(this.listeners);
            for (ThreadEventsListener listener : threadEventsListeners) {
                listener.onMessageReceived(this, message);
            }
        }
    }


    /**
     * Iterates over the live listener list, so a listener must not add or remove listeners during
     * the callback, or the loop throws ConcurrentModificationException. The same holds for every
     * fire method below that lacks a copy.
     */
    public void fireUpdateSeguimiEvent(Message message) {
        if (ErrorManager.check(message != null)) {
            for (ThreadEventsListener listener : this.listeners) {
                listener.onUpdateSeguimiMessage(this, message);
            }
        }
    }

    public void fireOnStateChanged(ChatState chatState){
        if (ErrorManager.check(chatState!=null)){
            for (ThreadEventsListener listener : this.listeners) {
                listener.onStateChanged(this, chatState);
            }
        }
    }

    /**
     * Fires with no argument check. The default updateListener reloads the cache and refreshes the
     * ThreadManager's filtered list.
     */
    public void fireOnGroupUserRevoked() {
        for (ThreadEventsListener listener : this.listeners) {
            listener.onGroupUserRevoked(this);
        }
    }

    /**
     * The default updateListener only reloads the cache for this event.
     */
    public void fireOnGroupUserAdded() {
        for (ThreadEventsListener listener : this.listeners) {
            listener.onGroupUserAdded(this);
        }
    }

    /**
     * Passes the subject and the raw bytes on unchanged. No null check is made, so listeners must
     * accept nulls.
     */
    public void fireOnGroupSubjectUpdate(String subject, byte[] raw) {
        for (ThreadEventsListener listener : this.listeners) {
            listener.onGroupSubjcetUpdate(this, subject, raw);
        }
    }

    /**
     * removeSingleMessage calls this after it deletes the database row, so the updateListener's
     * reload already sees the row gone.
     */
    public void fireOnMessageRemoved(Message message){
        if (ErrorManager.check(message!= null)){
            for (ThreadEventsListener listener : this.listeners) {
                listener.onMessageRemoved(this, message);
            }
        }
    }

    public void fireOnMessageSentFailed(Message message){
        if (ErrorManager.check(message!=null)){
            for (ThreadEventsListener listener : this.listeners) {
                listener.onMessageSentFailed(this, message);
            }
        }
    }

    /**
     * The method name and the listener callback are spelled differently; both must be kept in step
     * with ThreadEventsListener.
     */
    public void fireDeliveryMessageReceptReceivedEvent(Message message) {
        if (ErrorManager.check(message!=null)){
            for (ThreadEventsListener listener : this.listeners) {
                listener.onDeliveryMessageReceiptReceived(this, message);
            }
        }
    }

    public void fireOnGroupJoinError(){
        for (ThreadEventsListener listener : this.listeners) {
            listener.onGroupUserJoinError(this);
        }
    }


    /**
     * The creator
     */

    public Thread(Date creationDate, int threadId, boolean archived) {
        // Every field, the database handle and the self-registered updateListener are set only
        // when the creation date passes the check. The closing update() call needs the database
        // handle, so it must stay after that assignment.
        if (ErrorManager.check(creationDate!=null)){
            this.creationDate = creationDate;
            this.threadId = threadId;
            this.archived = archived;
            this.database = LocalDatabaseFacade.getInstance();
            this.addEventsListener(updateListener);
            update();
        }
    }

    /**
     * The three last-message values passed in are stored first, but the closing update() reloads
     * the date, string and sender group string from the database, replacing them. Only
     * lastMessageStanzaId is kept as given.
     */
    public Thread(Date creationDate, int threadId, boolean archived, Date lastMessageDate, String lastMessageStanzaId, String lastMessageString, String lastSenderGroupString) {
        if (ErrorManager.check(creationDate!=null)){
            this.creationDate = creationDate;
            this.threadId = threadId;
            this.archived = archived;
            this.lastMessageDate = lastMessageDate;
            this.lastMessageServerId = lastMessageStanzaId;
            this.lastMessageString = lastMessageString;
            this.lastSenderGroupString = lastSenderGroupString;
            this.database = LocalDatabaseFacade.getInstance();
            this.addEventsListener(updateListener);
            update();
        }
    }

    /**
     * The creation utilities
     */

    public Date getCreationDate() {
        return creationDate;
    }

    /**
     * Queries the database on every call and overwrites the cached messagesCount, so a value set
     * through setMessagesCount lasts only until the next call here.
     */
    public int getMessagesCount() {
        messagesCount = database.getMessagesCount(threadId);
        return messagesCount;
    }

    public void setMessagesCount(int count){this.messagesCount = count;}

    /**
     * Asks the database directly, without touching messagesCount, so it can be cheaper than a full
     * count when only emptiness matters.
     */
    public boolean existMessages(){
        return database.existMessages(threadId);
    }

    /**
     * Returns the cached value, last loaded by update() or zeroed by resetUnreadMessages. It does
     * not query the database.
     */
    public int getMessageUnReadCount() {
        return messageUnReadCount;
    }

    public void setMessageUnReadCount(int messageUnReadCount) {
        this.messageUnReadCount = messageUnReadCount;
    }


    /**
     * The getDatabase* readers always query the database. The plain getters return cached fields
     * that update() fills from these readers.
     */
    public Date getDatabaseLastMessageDate() {
        return database.loadLastMessageDate(threadId);
    }


    public String getDatabaseLastMessageString(){
        return database.loadLastMessageString(threadId);
    }

    public String getDatabaseLastSenderGroupString(){
        return database.loadLastSenderGroupString(threadId);
    }

    /**
     * Cached value that update() sets from getDatabaseLastMessageString.
     */
    public String getLastMessageString() {
        return lastMessageString;
    }

    public void setLastMessageString(String lastMessageString) {
        this.lastMessageString = lastMessageString;
    }

    public String getLastSenderGroupString() {
        return lastSenderGroupString;
    }

    public void setLastSenderGroupString(String lastSenderGroupString) {
        this.lastSenderGroupString = lastSenderGroupString;
    }

    public Date getLastMessageDate() {
        return lastMessageDate;
    }

    public void setLastMessageDate(Date lastMessageDate) {
        this.lastMessageDate = lastMessageDate;
    }

    /**
     * Set only by the second constructor; neither update() nor sendMessage changes it.
     */
    public String getLastMessageServerId() {
        return lastMessageServerId;
    }

    // the account identifier abstract method


    public abstract String getIdentifier();

    /**
     * Sending logic
     */
    protected List<Message> getPendingMessages() {
        // Collects the messages in status 4 first, then those in status 1, and
        // resendSendingMessages sends them in that order. The status values themselves are defined
        // by the Message classes and the subclass getMessages.
        List<Message> messages = new ArrayList<>();
        messages.addAll(this.getMessages(4));
        messages.addAll(this.getMessages(1));
        return messages;
    }

    /**
     * Resends every pending message with isResending set to true, so sendMessage leaves
     * lastMessageDate alone for these messages.
     */
    public void resendSendingMessages() {
        List<Message> pendingMessages = getPendingMessages();
        sendMessages(pendingMessages);
    }

    /**
     * Each message gets its own no-op OperationResult. Success and failure are still reported
     * through onMessageSent, onMessageSendFailed and the listener events fired inside sendMessage.
     */
    private void sendMessages(List<Message> pendingMessages) {
        for (Message m : pendingMessages) {
            sendMessage(m, new OperationResult() {
                @Override
                public void onSuccess(Object result) {
                }

                @Override
                public void onFail(Object result) {
                }}, true);
        }
    }

    // the service method
    public void sendMessage(final Message message, final OperationResult resultM, final boolean isResending) {
        // Sending pipeline: build the parameter map, make sure a server message id exists, store
        // the message on first send, enqueue the subclass's operation with five counted retries,
        // then update status, hooks, listeners, push and resultM when the queue reports back. A
        // null message does nothing, and resultM is never called for it.
        if (ErrorManager.check(message!=null)) {

            // Keyed parameters read by the operation that getSendMessageOperation returns.
            // THREAD_ID comes from the message's own thread, not from this instance.
            HashMap<String, Object> mapMessage = new HashMap<String, Object>();
            mapMessage.put("THREAD_ID", message.getThread().getIdentifier());

            // The first matching instanceof branch wins, so a subclass of another message type
            // listed here must be tested before its parent. A type matched by none of the
            // branches, such as GenericMessage, gets no TYPE key and only THREAD_ID,
            // SERVER_MESSAGE_ID and possibly INFO_APP.
            if (message instanceof TextMessage) {
                String textMessage = ((TextMessage) message).getTextMessage();
                mapMessage.put("TEXT_MESSAGE", textMessage);
                mapMessage.put("TYPE", 0);
            } else if (message instanceof PreviewUrlMessage) {
                mapMessage.put("TITLE", ((PreviewUrlMessage) message).getTitle());
                mapMessage.put("DESCRIPTION", ((PreviewUrlMessage) message).getDescription());
                mapMessage.put("IMAGE_URL", ((PreviewUrlMessage) message).getImageUrl());
                mapMessage.put("IMAGE_FILENAME", ((PreviewUrlMessage) message).getImageFilename());
                mapMessage.put("SITE", ((PreviewUrlMessage) message).getSite());
                mapMessage.put("TEXT_MESSAGE", ((PreviewUrlMessage) message).getTextMessage());
                mapMessage.put("TYPE", 21);
            } else if (message instanceof LocationMessage) {
                mapMessage.put("LONGITUDE", ((LocationMessage) message).getLng());
                mapMessage.put("LATITUDE", ((LocationMessage) message).getLat());
                mapMessage.put("TEXT", ((LocationMessage) message).getText());
                mapMessage.put("TYPE", 1);
            } else if (message instanceof AudioMessage) {
                mapMessage.put("FILENAME", ((AudioMessage) message).getFilename());
                mapMessage.put("TYPE", 2);
            } else if (message instanceof ImageMessage) {
                mapMessage.put("FILENAME", ((ImageMessage) message).getFilename());
                mapMessage.put("FILENAME_THUMB", ((ImageMessage) message).getFilenameThumb());
                mapMessage.put("CAPTION", ((ImageMessage) message).getCaption());
                mapMessage.put("TYPE", 3);
            } else if (message instanceof VideoMessage) {
                mapMessage.put("FILENAME", ((VideoMessage) message).getFilename());
                mapMessage.put("FILENAME_THUMB", ((VideoMessage) message).getFilenameThumb());
                mapMessage.put("TYPE", 4);
            } else if (message instanceof ContactsMessage) {
                mapMessage.put("NAME", ((ContactsMessage) message).getName());
                mapMessage.put("PHONE", ((ContactsMessage) message).getPhone());
                mapMessage.put("EMAIL", ((ContactsMessage) message).getEmail());
                mapMessage.put("TYPE", 7);
            } else if (message instanceof InvioCreditoMessage) {
                mapMessage.put("INVIO_CREDITO_MESSAGE", ((InvioCreditoMessage) message).getInvioCreditoMessage());
                mapMessage.put("INVIO_CREDITO_ID_TRANSAZIONE",((InvioCreditoMessage) message).getInvioCreditoIdTransazione());
                mapMessage.put("SERVER_MESSAGE_ID",message.getServerMessageId());
                mapMessage.put("TYPE", 8);
            } else if (message instanceof CreditTransferMessage) {
                mapMessage.put("CREDIT_RECEIVER", ((CreditTransferMessage) message).getReceiver());
                mapMessage.put("CREDIT_AMOUNT", ((CreditTransferMessage) message).getAmount());
                mapMessage.put("TYPE", 19);
            } else if (message instanceof InfoGroupMessage) {
                mapMessage.put("TEXT_MESSAGE", ((InfoGroupMessage) message).getTextMessage());

                mapMessage.put("TYPE", 9);
            } else if (message instanceof GroupUserStatusMessage) {
                mapMessage.put("TEXT_MESSAGE", ((GroupUserStatusMessage) message).getTextMessage());
                mapMessage.put("GROUP_USER", ((GroupUserStatusMessage) message).getUserid());
                mapMessage.put("GROUP_USER_NICKNAME", ((GroupUserStatusMessage) message).getUsernickname());
                mapMessage.put("GROUP_OWNER_NICKNAME", ((GroupUserStatusMessage) message).getOwnernickname());
                mapMessage.put("GROUP_OWNER_ID", message.getSenderAccountIdentifier());
                mapMessage.put("GROUP_USER_OPERATION", ((GroupUserStatusMessage) message).getOperation());
                mapMessage.put("TYPE", 10);
            } else if(message instanceof SeguimiMessage){
                mapMessage.put("LONGITUDE", ((SeguimiMessage) message).getLng());
                mapMessage.put("LATITUDE", ((SeguimiMessage) message).getLat());
                mapMessage.put("TEXT", ((SeguimiMessage) message).getText());
                mapMessage.put("DURATION", ((SeguimiMessage) message).getDuration());
                mapMessage.put("EXPIRED_DATE", ((SeguimiMessage) message).getExpiredDate());
                mapMessage.put("STATUS_SEGUIMI", ((SeguimiMessage) message).getStatus());
                mapMessage.put("TYPE", 12);
            } else if(message instanceof StickerMessage){
                mapMessage.put("STICKER_SET_ID", ((StickerMessage) message).getStickerSetId());
                mapMessage.put("STICKER_ID", ((StickerMessage) message).getStickerId());
                mapMessage.put("STICKER_TEXT",((StickerMessage) message).getStickerText());
                mapMessage.put("TYPE", 14);
            } else if(message instanceof GoldenTicketMessage){
                mapMessage.put("ID", ((GoldenTicketMessage) message).getId());
                mapMessage.put("CRM_CODE", ((GoldenTicketMessage) message).getCrmCode());
                mapMessage.put("EXPIRED_DATE", ((GoldenTicketMessage) message).getDataScadenza());
                mapMessage.put("MSISDN",((GoldenTicketMessage) message).getMsisdn());
                mapMessage.put("PIN", ((GoldenTicketMessage) message).getPin());
                mapMessage.put("PREFISSO", ((GoldenTicketMessage) message).getPrefisso());
                mapMessage.put("ROPZ_VENDOR", ((GoldenTicketMessage) message).getRopzVendor());
                mapMessage.put("TIPOLOGIA", ((GoldenTicketMessage) message).getTipologia());
                mapMessage.put(OutputParameters.OFFER, ((GoldenTicketMessage) message).getOffer());
                mapMessage.put("TEXT",((GoldenTicketMessage) message).getText());
                mapMessage.put("TICKET_TYPE",((GoldenTicketMessage) message).getTicketType());
                mapMessage.put("TYPE", 15);
            } else if(message instanceof EventMessage){
                mapMessage.put("IMAGE_URL", ((EventMessage) message).getImageUrl());
                mapMessage.put("NAME", ((EventMessage) message).getName());
                mapMessage.put("START_DATE", ((EventMessage) message).getStartDate());
                mapMessage.put("END_DATE", ((EventMessage) message).getEndDate());
                mapMessage.put("LOCATION",((EventMessage) message).getLocation());
                mapMessage.put("DESCRIPTION", ((EventMessage) message).getDescription());
                mapMessage.put("TYPE", 16);
            } else if(message instanceof EventParticipationMessage){
                mapMessage.put("EVENT_ID", ((EventParticipationMessage) message).getEventId());
                mapMessage.put("EVENT_CHOICE", ((EventParticipationMessage) message).getEventChoice());
                mapMessage.put("TYPE", 17);
            }  else if(message instanceof SaldoMessage){
                mapMessage.put("TYPE", 6);
            }  else if(message instanceof AttachmentMessage){
                mapMessage.put("BODY", ((AttachmentMessage) message).getBody());
                mapMessage.put("ATTACHMENT_TYPE", ((AttachmentMessage) message).getAttachmentType());
                mapMessage.put("ATTACHMENT_THUMB", ((AttachmentMessage) message).getAttachmentThumb());
                mapMessage.put("ATTACHMENT_ID",((AttachmentMessage) message).getAttachmentId());
                mapMessage.put("CASE_ID", ((AttachmentMessage) message).getCaseid());
                mapMessage.put("SECRET", ((AttachmentMessage) message).getSecret());
                mapMessage.put("FILENAME", ((AttachmentMessage) message).getFilename());
                mapMessage.put("MIMETYPE", ((AttachmentMessage) message).getMimetype());
                mapMessage.put("TYPE", 18);
            }  else if(message instanceof LocationSendMessage){
                mapMessage.put("LONGITUDE", ((LocationSendMessage) message).getLongitude());
                mapMessage.put("LATITUDE", ((LocationSendMessage) message).getLatitude());
                mapMessage.put("DATE", ((LocationSendMessage) message).getDate());
                mapMessage.put("TYPE", 20);
            }
            //aggiunta stanzaId
            if (message.getServerMessageId() == null) {
                // Builds a local id from the send time in milliseconds, then the sender account
                // identifier, then Utils.getRandomHexString(5). For example, getTime() of 1500 and
                // sender "abc" give "1500abc" followed by the random hex. The message's sendDate
                // must be non-null, or this line throws.
                String stanzaId = message.getSendDate().getTime() + message.getSenderAccountIdentifier() + Utils.getRandomHexString(5);
                message.setServerMessageId(stanzaId);
            }
            // INFO_APP is added only when the message asks for it; otherwise the key is absent.
            if (message.isSendInfoApp()) {
                mapMessage.put("INFO_APP", true);
            }
            // A server id that is not yet in the database means a first send. The message is
            // marked status 4 and passed to onMessageSending, except for two cases. The first is a
            // text equal to R.string.ht_grattaevinci sent in a conversation with the account in
            // R.string.gamification_account_identifier. The second is a text equal to
            // R.string.star_fattura sent in a conversation with the account in
            // R.string.assistenza_business_account_identifier. Both comparisons ignore case.
            if (!database.messageExist(message.getServerMessageId())) {
                // add message
                message.setStatusMessage(4);
                if (!((message.getThread() instanceof Conversation)
                        && ((Conversation) message.getThread()).getContact().getAccountIdentifier().equalsIgnoreCase(Application.getInstance().getApplicationContext().getResources().getString(R.string.gamification_account_identifier))
                        && message instanceof TextMessage
                        && ((TextMessage) message).getTextMessage().equalsIgnoreCase(Application.getInstance().getApplicationContext().getResources().getString(R.string.ht_grattaevinci)))
                        && !((message.getThread() instanceof Conversation)
                        && ((Conversation) message.getThread()).getContact().getAccountIdentifier().equalsIgnoreCase(Application.getInstance().getApplicationContext().getResources().getString(R.string.assistenza_business_account_identifier))
                        && message instanceof TextMessage
                        && ((TextMessage) message).getTextMessage().equalsIgnoreCase(Application.getInstance().getApplicationContext().getResources().getString(R.string.star_fattura)))) {
                    // Subclass hook, normally where the outgoing message is persisted, for example
                    // through saveMessageOnDb. It runs before update(), so the cached last-message
                    // fields can include this message.
                    onMessageSending(message);
                }
                this.update();
            } else if (message.getStatusMessage() == 1) {
                // A resent message already in the database in status 1 is moved back to status 4,
                // but only on this object; no database write happens here.
                message.setStatusMessage(4);
            }
            // A resend keeps the original ordering. A first send moves this thread's last message
            // date to now, which changes its position in compareTo sorting.
            if (!isResending) {
                this.setLastMessageDate(Utils.getDatetime());
            }

            // Must come after the id generation above, so that the server operation always gets a
            // non-null SERVER_MESSAGE_ID.
            mapMessage.put("SERVER_MESSAGE_ID", message.getServerMessageId());
            // All sends share the "sendMessagesUpdate" queue from QueueCenter's chat manager.
            // CountedRetry(5) bounds the retries before onFail runs.
            QueueCenter.getChatManager().getQueue("sendMessagesUpdate").enqueue(this.getSendMessageOperation(mapMessage), new OperationResult() {

                @Override
                public void onSuccess(Object arg0) {
                    // The operation must return a HashMap. Its SERVER_MESSAGE_ID replaces the
                    // local one, so the server can change the id; a null map skips everything,
                    // resultM included.
                    HashMap<String, Object> mapMessage = (HashMap<String, Object>) arg0;
                    if (ErrorManager.check(mapMessage != null)) {
                        String serverMessageId = (String) mapMessage.get("SERVER_MESSAGE_ID");
                        message.setServerMessageId(serverMessageId);
                        // Status 0 is set for every type, including the saldo and credit messages
                        // that skip the steps below.
                        message.setStatusMessage(0);
                        // For SaldoMessage and InvioCreditoMessage, processing stops after the id
                        // and status change: onMessageSent, listeners, push and resultM are not
                        // run.
                        if (!(message instanceof SaldoMessage) && !(message instanceof InvioCreditoMessage)) {
                            onMessageSent(message);
                            fireOnMessageSent(message);

                            // Group user status and credit transfer messages trigger no push
                            // notification; every other type that gets here goes to sendPush.
                            if (!(message instanceof GroupUserStatusMessage) && !(message instanceof CreditTransferMessage)) {

                                sendPush(message,mapMessage);

                            }
                            // resultM is optional. When present, it gets the server's returned
                            // map.
                            if (resultM != null) {
                                resultM.succeded(arg0);
                            }
                        }
                    }
                }

                @Override
                public void onFail(Object arg0) {
                    // After the retries run out, the message goes back to status 4, so a later
                    // resendSendingMessages call picks it up again through getPendingMessages.
                    Logger.hardLong("sendMessagesQueue - onFail");
                    message.setServerMessageId(message.getServerMessageId());
                    message.setStatusMessage(4);
                    onMessageSendFailed(message);
                    fireOnMessageSentFailed(message);
                    if (resultM != null) {
                        resultM.failed(arg0);
                    }
                }
            }, new CountedRetry(5));
        }
    }

    /**
     * Sends a push notification after a successful send. The target is the contact's account for a
     * conversation, or a group channel for a group. Only types with a text or a fixed label
     * produce a push. For image, audio and video messages, it also copies the server-returned URL
     * and THUMB from mapMessage onto the message.
     */
    private void sendPush(Message message, HashMap<String, Object> mapMessage) {

        // At most one of the two targets gets set. A thread that is neither a Conversation nor a
        // Group leaves both null.
        String accountIdentifier = null;
        String groupChannelIdentifier = null;
        boolean ignorePush = false;

        Thread thread = message.getThread();

        if (thread instanceof Conversation) {
            accountIdentifier = ((Conversation) thread).getContact().getAccountIdentifier();
        }
        else if (thread instanceof Group) {

            // Matching is done on the lower-cased server id. Groups whose id starts with
            // "seguimi_" get no push. Any other group uses a channel, for example server id
            // "Team42" maps to "accountIdentifier_team42".
            String identifier = ((Group) thread).getServerId().toLowerCase();
            if (identifier.startsWith("seguimi_")) {
                ignorePush = true;
            } else {
                groupChannelIdentifier = "accountIdentifier_" + identifier;
            }

        }

        if (!ignorePush) {

            User registeredUser = User.getRegisteredUser();
            String tempText = null;

            try {

                // Types not listed here, such as golden ticket, event or attachment messages,
                // leave tempText null, so no push is sent for them.
                if (message instanceof TextMessage) {
                    tempText = ((TextMessage) message).getTextMessage();
                } else if (message instanceof PreviewUrlMessage) {
                    tempText = ((PreviewUrlMessage) message).getTextMessage();
                } else if (message instanceof ImageMessage) {

                    // URL and THUMB come from the map returned by the server operation, not from
                    // the map built in sendMessage, which never sets them.
                    String url = (String) mapMessage.get("URL");
                    String thumb = (String) mapMessage.get("THUMB");

                    ((ImageMessage) message).setUrl(url);
                    ((ImageMessage) message).setThumb(thumb);
                    tempText = IMAGE_TEXT;
                } else if (message instanceof LocationMessage) {
                    tempText = POSITION_TEXT;
                } else if (message instanceof ContactsMessage) {
                    tempText = CONTACT_TEXT;
                } else if (message instanceof InvioCreditoMessage) {
                    tempText = CREDIT_TEXT;
                } else if (message instanceof AudioMessage) {

                    String url = (String) mapMessage.get("URL");
                    ((AudioMessage) message).setUrl(url);
                    tempText = AUDIO_TEXT;
                } else if (message instanceof VideoMessage) {

                    String url = (String) mapMessage.get("URL");
                    String thumb = (String) mapMessage.get("THUMB");

                    ((VideoMessage) message).setUrl(url);
                    ((VideoMessage) message).setThumb(thumb);
                    tempText = VIDEO_TEXT;
                } else if (message instanceof SeguimiMessage) {
                    tempText = SEGUIMI_TEXT;
                } else if (message instanceof StickerMessage) {
                    tempText = ((StickerMessage) message).getStickerText();
                }

                // Builds the visible text from the sender's nickname. A group gives "nick@'team' :
                // Immagine" when the nickname is "nick", the subject "team" and the message an
                // image. A conversation gives "nick: Immagine".
                if (tempText != null) {

                    String niceGroupText = null;
                    if (groupChannelIdentifier != null) {
                        niceGroupText = registeredUser.getAccountNickname() + "@'" + ((Group) thread).getSubject() + "' : " + tempText;
                    }

                    tempText = registeredUser.getAccountNickname() + ": " + tempText;

                    if (niceGroupText != null) {
                        tempText = niceGroupText;
                    } else {
                        // Concatenating an empty string leaves the conversation text unchanged.
                        tempText = tempText + "";
                    }

                    GcmManager gcmManager = Application.getInstance().getGcmManager();
                    // The message is encoded with MessageCoder, its second argument false, and
                    // travels with the notification text.
                    String code = MessageCoder.encode(message, false);

                    // A conversation goes to the user's account. Otherwise the group channel built
                    // above is used.
                    if (accountIdentifier != null) {
                        gcmManager.sendFullTextualNotificationToUser(accountIdentifier, tempText, code);
                    } else {
                        gcmManager.sendFullTextualNotificationToChannel(groupChannelIdentifier, tempText, code);
                    }
                }

            } catch (Exception ex) {
                // Any exception in building or sending the push is reported through ErrorManager
                // and not rethrown. A push failure therefore never stops sendMessage's success
                // path, which calls resultM after this returns.
                ErrorManager.exception(ex);
            }

        }
    }

    // the abstract methos for on message sending
    abstract void onMessageSending(Message message);

    // the abstract methos for on message sent
    abstract void onMessageSent(Message message);

    // the abstract methos for on message sent failed
    abstract void onMessageSendFailed(Message message);

    // the abstract method for service operation
    protected abstract AsyncOperation getSendMessageOperation(HashMap<String, Object> mapMessages);

    /**
     * Message removing
     * abstract for specific for group / conversation
     */

    // the abstract methos for on message removed
    abstract void onMessageRemoved(Message message);

    // the abstract methos for on message remove failed
    abstract void onMessageRemoveFailed(Message message);


    /**
     * Message resending
     * abstract for specific for group / conversation
     */

    // Abstract method for getting messages
    abstract public List<Message> getMessages(int status);

    // Abstract method for re sending a single message
    abstract void onMessageReSent(Message message);

    // Abstract method for re sending a single message failed
    abstract void onMessageReSendFailed(Message message);


    /**
     * Core operations
     */
    private void enqueueMessage(Message message) {
    }

    // Thread id accessors
    public int getThreadId() {
        // Database key for all per-thread queries in this class. Changing it through setThreadId
        // points later queries at another row set.
        return threadId;
    }

    public void setThreadId(int threadId) {
        this.threadId = threadId;
    }

    /**
     * service method for current state
     */

    public synchronized void setCurrentState(String accountIdentifier, final ChatState state, final OperationResult result) {
        // Asks the chat service queue to invalidate queued CurrentStateXMPPOperation instances
        // before adding the new one, so the newest chat state replaces any still waiting. The
        // method is synchronized, so two callers cannot interleave the invalidate and enqueue
        // steps on this instance.
        QueueCenter.chatServiceQueue.invalidateClassOf(CurrentStateXMPPOperation.class);
        // The result callback is called without a null check in both branches, so callers must
        // pass a non-null OperationResult. Retries are bounded by CountedRetry(5).
        QueueCenter.chatServiceQueue.enqueue(ServerOperationsFactory.getChatServerService().createCurrentStateService(accountIdentifier, state), new OperationResult() {
            @Override
            public void onSuccess(Object o) {
                result.succeded(o);
            }

            @Override
            public void onFail(Object o) {
                result.failed(o);
            }
        }, new CountedRetry(5));
    }

    /**
     * Incoming states
     */
    abstract void onStateChanged(ChatState state);


    public void saveMessageOnDb(Message message) {
        // Persists a message by its concrete type. A type that matches none of the branches is not
        // saved. Each media branch requires the message's downloader, if any, to be the matching
        // downloader class, or the cast throws. A photo, video, voice note or link preview of the
        // user's has no downloader before its first send, which uploads its file: it is stored with
        // no URL or thumbnail yet, a link preview with its own image.
        Logger.d("Thread" + "receiveMessage message [" + message.getClass().getSimpleName() + "]status[" + message.getStatusMessage() + "]");

        // Text messages are stored with this thread's id, the message's server id, status,
        // archived id and send date, the same trailing fields most branches pass.
        if (message instanceof TextMessage) {
            database.createTextMessage(message.getSenderAccountIdentifier(), ((TextMessage) message).getTextMessage(), getThreadId(), message.getServerMessageId(), message.getStatusMessage(), message.getMessageArchivedId(), message.getSendDate());
        } else if (message instanceof PreviewUrlMessage) {
            // The image URL and filename come from the downloader when one exists, and otherwise
            // from the message's own image fields.
            PreviewUrlImageDownloader previewDownloader = (PreviewUrlImageDownloader) message.getDownloader();
            database.createPreviewUrlMessage(message.getSenderAccountIdentifier(), ((PreviewUrlMessage) message).getTitle(), ((PreviewUrlMessage) message).getDescription(),
                    previewDownloader != null ? previewDownloader.getUrl() : ((PreviewUrlMessage) message).getImageUrl(), previewDownloader != null ? previewDownloader.getFilename() : ((PreviewUrlMessage) message).getImageFilename(),
                    ((PreviewUrlMessage) message).getSite(), ((PreviewUrlMessage) message).getTextMessage(), getThreadId(), message.getServerMessageId(), message.getStatusMessage(), message.getMessageArchivedId(), message.getSendDate());
        } else if (message instanceof LocationMessage) {
            // Location messages are stored everywhere except in groups whose non-null server id
            // starts with Utils.getNameGroupFollowMe(). There they are skipped, and receiveMessage
            // handles them only as broadcasts.
            if(!(this instanceof Group) || ((Group) this).getServerId() == null || !((Group) this).getServerId().startsWith(Utils.getNameGroupFollowMe())) {
                database.createLocationMessage(message.getSenderAccountIdentifier(), ((LocationMessage) message).getLng(), ((LocationMessage) message).getLat(), ((LocationMessage) message).getText(), getThreadId(), message.getServerMessageId(), message.getStatusMessage(), message.getMessageArchivedId(), message.getSendDate());
            }
        } else if (message instanceof AudioMessage) {
            // Without a downloader, the audio row is stored with an empty string as the URL, not
            // null.
            database.createAudioMessage(message.getSenderAccountIdentifier(), ((AudioMessage) message).getFilename(), message.getDownloader() != null ? ((AudioDownloader) message.getDownloader()).getUrl() : "", getThreadId(), message.getServerMessageId(), message.getStatusMessage(), message.getMessageArchivedId(), message.getSendDate());
        } else if (message instanceof ImageMessage) {
            // The image and video branches store empty strings for the URL and thumbnail when
            // there is no downloader.
            ImageDownloader imageDownloader = (ImageDownloader) message.getDownloader();
            database.createImageMessage(message.getSenderAccountIdentifier(), ((ImageMessage) message).getFilename(), ((ImageMessage) message).getFilenameThumb(), ((ImageMessage) message).getCaption(), imageDownloader != null ? imageDownloader.getUrl() : "", imageDownloader != null ? imageDownloader.getThumb() : "", getThreadId(), message.getServerMessageId(), message.getStatusMessage(), message.getMessageArchivedId(), message.getSendDate());
        } else if (message instanceof VideoMessage) {
            VideoDownloader videoDownloader = (VideoDownloader) message.getDownloader();
            database.createVideoMessage(message.getSenderAccountIdentifier(), ((VideoMessage) message).getFilename(), ((VideoMessage) message).getFilenameThumb(), videoDownloader != null ? videoDownloader.getUrl() : "", videoDownloader != null ? videoDownloader.getThumb() : "", getThreadId(), message.getServerMessageId(), message.getStatusMessage(), message.getMessageArchivedId(), message.getSendDate());
        } else if (message instanceof SaldoMessage) {
            SaldoMessage saldoMessage=((SaldoMessage) message);
            // Saldo, credit transfer and generic messages are keyed by the message's own thread
            // id, not by this instance's threadId, unlike most other branches.
            database.createSaldoMessage(message.getSenderAccountIdentifier(), saldoMessage.getInteroSms(), saldoMessage.getMinuti(), saldoMessage.getSms(), saldoMessage.getBalance(), saldoMessage.getPianoTariffario(), saldoMessage.getPercentualeDati(), saldoMessage.getDate(), saldoMessage.getOfferta(), saldoMessage.getHtml(), message.getThread().getThreadId(), message.getServerMessageId(), message.getStatusMessage(), message.getMessageArchivedId(), message.getSendDate());
        } else if (message instanceof ContactsMessage) {
            ContactsMessage contactsMessage = (ContactsMessage) message;
            database.createContactMessage(message.getSenderAccountIdentifier(), contactsMessage.getName(), contactsMessage.getPhone(), contactsMessage.getEmail(), getThreadId(), message.getServerMessageId(), message.getStatusMessage(), message.getMessageArchivedId(), message.getSendDate());
        } else if (message instanceof InvioCreditoMessage) {
            database.createInvioCreditoMessage(message.getSenderAccountIdentifier(), ((InvioCreditoMessage) message).getInvioCreditoMessage(), ((InvioCreditoMessage) message).getInvioCreditoIdTransazione(), getThreadId(), message.getServerMessageId(), message.getStatusMessage(), message.getMessageArchivedId(), message.getSendDate());
        } else if (message instanceof CreditTransferMessage) {
            CreditTransferMessage creditTransferMessage = (CreditTransferMessage) message;
            database.createCreditTransfertMessage(message.getSenderAccountIdentifier(), creditTransferMessage.getReceiver(), creditTransferMessage.getAmount(), creditTransferMessage.getDonor(),
                    creditTransferMessage.getMessageId(), creditTransferMessage.getResult(), creditTransferMessage.getText(), message.getThread().getThreadId(), message.getServerMessageId(), message.getStatusMessage(), message.getMessageArchivedId(), message.getSendDate());
        } else if (message instanceof InfoGroupMessage) {
            Logger.d("Thread" + "receiveMessage message getTextMessage[" + ((InfoGroupMessage) message).getTextMessage() + "]status[" + message.getStatusMessage() + "]");

            // Uses the threadId field directly, which holds the same value getThreadId returns.
            database.createInfoGroupMessage(message.getSenderAccountIdentifier(), ((InfoGroupMessage) message).getTextMessage(), threadId, message.getServerMessageId(), message.getStatusMessage(), message.getMessageArchivedId(), message.getSendDate());

        } else if (message instanceof SeguimiMessage) {
            SeguimiMessage seguimiMessage = (SeguimiMessage) message;
            // Seguimi and sticker rows are stored with a null archived id, whatever the message
            // carries.
            database.createSeguimiMessage(message.getSenderAccountIdentifier(), seguimiMessage.getLng(), seguimiMessage.getLat(), seguimiMessage.getText(), getThreadId(), message.getServerMessageId(), message.getStatusMessage(), null, message.getSendDate(), seguimiMessage.getDuration(), seguimiMessage.getExpiredDate(), seguimiMessage.getStatus());

        } else if (message instanceof StickerMessage) {
            StickerMessage stickerMessage = (StickerMessage) message;
            database.createStickerMessage(message.getSenderAccountIdentifier(), stickerMessage.getStickerSetId(), stickerMessage.getStickerId(), stickerMessage.getStickerText(), getThreadId(), message.getServerMessageId(), message.getStatusMessage(), null, message.getSendDate());

        } else if (message instanceof GoldenTicketMessage) {
            GoldenTicketMessage goldenTicketMessage = (GoldenTicketMessage) message;
            database.createGoldenTicketMessage(message.getSenderAccountIdentifier(), goldenTicketMessage.getId(), goldenTicketMessage.getMsisdn(), goldenTicketMessage.getRopzVendor(),
                    goldenTicketMessage.getCrmCode(), goldenTicketMessage.getTipologia(), goldenTicketMessage.getPrefisso(), goldenTicketMessage.getPin(), goldenTicketMessage.getDataScadenza(),
                    goldenTicketMessage.getOffer(), goldenTicketMessage.getText(), goldenTicketMessage.getTicketType(),  getThreadId(), message.getServerMessageId(), message.getStatusMessage(), message.getMessageArchivedId(), message.getSendDate());

        } else if (message instanceof AttachmentMessage) {
            AttachmentMessage attachmentMessage = (AttachmentMessage) message;
            database.createAttachmentMessage(message.getSenderAccountIdentifier(), attachmentMessage.getBody(),
                    attachmentMessage.getAttachmentType(), attachmentMessage.getAttachmentThumb(), attachmentMessage.getAttachmentId(),
                    attachmentMessage.getCaseid(), attachmentMessage.getSecret(),attachmentMessage.getFilename(), attachmentMessage.getMimetype(),  getThreadId(), message.getServerMessageId(),
                    message.getStatusMessage(), message.getMessageArchivedId(), message.getSendDate());

        } else if (message instanceof GenericMessage) {
            // Generic messages are handed to the database whole, which extracts the fields itself.
            database.createGenericMessage((GenericMessage) message, message.getThread().getThreadId());

        } else if (message instanceof EventMessage) {
            EventMessage eventMessage = (EventMessage) message;
            database.createEventMessage(message.getSenderAccountIdentifier(), eventMessage.getImageFilename(), eventMessage.getImageUrl(), eventMessage.getName(), eventMessage.getStartDate(), eventMessage.getEndDate(),
                    eventMessage.getLocation(), eventMessage.getDescription(), getThreadId(), message.getServerMessageId(), message.getStatusMessage(), message.getMessageArchivedId(), message.getSendDate());

        } else if (message instanceof EventParticipationMessage) {
            EventParticipationMessage participationMessage = (EventParticipationMessage) message;
            // A participation message adds no message row. It updates the sender's participation
            // in the event EVENT_ID, marked as taking part only when the choice equals
            // EventParticipationMessage.PARTICIPANT.
            database.updateEventParticipation(getThreadId(), participationMessage.getEventId(), message.getSenderAccountIdentifier(), EventParticipationMessage.PARTICIPANT.equals(participationMessage.getEventChoice()));

        }
    }

    /**
     * Incoming message dispatcher. A known server id refreshes or updates the stored row,
     * depending on the type. A message that is unknown by its server id, or that is an event, is
     * saved unless its archived id is already stored or the sender is blocked. It then fires the
     * received event and notifies the UI.
     */
    public void receiveMessage(final Message message) {
        if (ErrorManager.check(message != null)) {
            Logger.i("StanzaId Receiver", "MESSAGE_RECEIVED receiveMessage[" + message.getSenderAccountIdentifier() + "->" + message + "]");
            // Without a server id, the message always counts as new here, and only the archived id
            // check below can reject it as a duplicate.
            boolean messageExist = false;
            if(message.getServerMessageId() != null) {
                messageExist = database.messageExist(message.getServerMessageId());
            }
            // For stored messages of other types, only groups react, by updating the row's date
            // and the cached last message date. Stored event messages fall through to the last
            // branch.
            if (messageExist && !(message instanceof SeguimiMessage) && !(message instanceof EventMessage) && !(message instanceof CreditTransferMessage)) {
                // already stored: for groups only the message date is refreshed
                if (message.getSendDate() != null && this instanceof Group) {
                    database.updateDateMessage(this.getThreadId(), message.getServerMessageId(), message.getSendDate());
                    this.setLastMessageDate(message.getSendDate());
                }
            } else if (messageExist && message instanceof SeguimiMessage) {
                // gestione message seguimi
                Logger.i("messageExist***SeguimiMessage", ((SeguimiMessage) message).getExpiredDate() + message.getServerMessageId() + "**" + message.getMessageArchivedId());
                // A seguimi message seen again first records its archived id, both on the message
                // row and in the settings table.
                if (message.getMessageArchivedId() != null) {
                    database.updateArchivedId(message.getMessageArchivedId(), message.getServerMessageId());
                    database.updateArchivedIdSettingsTable(message.getMessageArchivedId());
                }
                String status = ((SeguimiMessage) message).getStatus();
                // Only the STOP and EXPIRED statuses change anything. They update the expiry and
                // status of the stored row, fire the seguimi listeners and broadcast
                // UPDATE_EXPIRED_DATE with SEGUIMI_ID and SEGUIMI_STATUS through
                // LocalBroadcastManager.
                if (status != null && (status.equals("STOP") || status.equals("EXPIRED"))) {
                    database.updateExpiredDateSeguimiMessage(((SeguimiMessage) message).getExpiredDate(), message.getServerMessageId(), status);
                    this.fireUpdateSeguimiEvent(message);
                    Intent intent = new Intent("UPDATE_EXPIRED_DATE");
                    intent.putExtra("SEGUIMI_ID", message.getServerMessageId());
                    intent.putExtra("SEGUIMI_STATUS", status);
                    LocalBroadcastManager.getInstance(Application.getInstance()).sendBroadcast(intent);
                }
            } else if (messageExist && message instanceof CreditTransferMessage) {
                // gestione message credittransfer
                if (message.getMessageArchivedId() != null) {
                    // The archived id bookkeeping matches the seguimi branch above.
                    database.updateArchivedId(message.getMessageArchivedId(), message.getServerMessageId());
                    database.updateArchivedIdSettingsTable(message.getMessageArchivedId());
                }
                CreditTransferMessage messageCreditTranfer = (CreditTransferMessage) message;
                // The stored credit transfer row is overwritten with the donor, receiver, amount,
                // message id, result and text carried by the incoming message, keyed by the
                // message's thread id and server id.
                database.updateCreditTransfertMessage(message.getThread().threadId, messageCreditTranfer.getServerMessageId(), messageCreditTranfer.getDonor(), messageCreditTranfer.getReceiver(),
                        messageCreditTranfer.getAmount(), messageCreditTranfer.getMessageId(), messageCreditTranfer.getResult(), messageCreditTranfer.getText());
                // The updated transfer is then handed to Services so the waiting credit transfer
                // flow receives its response.
                Services.getInstance().receiveCreditTransferResponse(messageCreditTranfer);
            } else if (message.getMessageArchivedId() == null || !database.messageArchivedIdExist(message.getMessageArchivedId())) {
                // new message, or an event message already stored
                Contact contact = User.getRegisteredUser().getContactBook().getContact(message.getSenderAccountIdentifier());
                // A sender who is not in the contact book is accepted. Only a contact marked
                // blocked is dropped, silently, with nothing saved and no event fired.
                if (contact == null || !contact.isBlocked()) {
                    // save the message on db
                    saveMessageOnDb(message);
                    // Sets the field directly. The received event fired below runs update(), which
                    // then reloads this value from the database.
                    this.lastMessageDate = message.getSendDate();
                    // Golden tickets from the account in R.string.gamification_account_identifier
                    // with a non-null ticket type get extra handling: an extra text row, then
                    // tracking events.
                    if (message instanceof GoldenTicketMessage && message.getSenderAccountIdentifier().equalsIgnoreCase(Application.getInstance().getString(R.string.gamification_account_identifier))
                            && ((GoldenTicketMessage) message).getTicketType() != null) {
                        String ticketType = ((GoldenTicketMessage) message).getTicketType();
                        GoldenTicketMessage goldenTicketMessage = ((GoldenTicketMessage) message);
                        // For winner, already_winner and platinum tickets with non-empty text,
                        // that text is also stored as a separate TextMessage. Its server id is the
                        // ticket's id plus "t", for example "abc" becomes "abct", so the two rows
                        // keep distinct ids.
                        if ((ticketType.equalsIgnoreCase("winner") || ticketType.equalsIgnoreCase("already_winner") || ticketType.equalsIgnoreCase("platinum"))
                                && goldenTicketMessage.getText() != null && !goldenTicketMessage.getText().isEmpty()) {
                            TextMessage tm = new TextMessage(message.getThread(), message.getSendDate(), goldenTicketMessage.getText(),
                                    message.getSenderAccountIdentifier(), message.getServerMessageId() + "t", message.getStatusMessage(), null);
                            saveMessageOnDb(tm);
                        }
                        // Tracking needs a tipologia. The ticket counts as prepaid when the
                        // tipologia equals R.string.tipologia_cb, ignoring case, and that choice
                        // selects the label for the winner and already_winner events.
                        if (goldenTicketMessage.getTipologia() != null) {
                            boolean prepaid = ((GoldenTicketMessage) message).getTipologia().equalsIgnoreCase(Application.getInstance().getString(R.string.tipologia_cb));
                            // Winner sends ESITO_SOFFIO with a victory label, loser sends
                            // ESITO_SOFFIO with RIPROVA, and already_winner sends
                            // MESSAGGIO_GIÀ_VINTO. Platinum and any other type send no tracking
                            // event.
                            if (ticketType.equalsIgnoreCase("winner")) {
                                String labelName = "";
                                if (prepaid){
                                    labelName = TrackerHelper.LabelName.VITTORIA_PRE_CNS.getLabelName();
                                } else {
                                    labelName = TrackerHelper.LabelName.VITTORIA_ALTRO.getLabelName();
                                }
                                TrackerHelper.sendTracker("", TrackerHelper.CategoryName.GOLDEN_TICKET.getCategoryName(), TrackerHelper.ActionName.ESITO_SOFFIO.getActionName(), labelName, Application.getInstance().getApplicationContext());
                            } else if (ticketType.equalsIgnoreCase("loser")) {
                                TrackerHelper.sendTracker("", TrackerHelper.CategoryName.GOLDEN_TICKET.getCategoryName(), TrackerHelper.ActionName.ESITO_SOFFIO.getActionName(), TrackerHelper.LabelName.RIPROVA.getLabelName(), Application.getInstance().getApplicationContext());
                            } else if (ticketType.equalsIgnoreCase("already_winner")) {
                                String labelName = "";
                                if (prepaid){
                                    labelName = TrackerHelper.LabelName.GIÀ_VINTO_PRE_CNS.getLabelName();
                                } else {
                                    labelName = TrackerHelper.LabelName.GIÀ_VINTO_ALTRO.getLabelName();
                                }
                                TrackerHelper.sendTracker("", TrackerHelper.CategoryName.GOLDEN_TICKET.getCategoryName(), TrackerHelper.ActionName.MESSAGGIO_GIÀ_VINTO.getActionName(), labelName, Application.getInstance().getApplicationContext());
                            }
                        }
                    }
                    // fire the new incoming message
                    message.getThread().fireOnMessageReceived(message);
                    // In groups whose server id starts with "seguimi_", no notification is shown.
                    // Only location messages cause a FIND_ME_INTENT_ACTION broadcast, carrying the
                    // formatted send date, a LatLng position and the sender.
                    if (this instanceof Group && ((Group) message.getThread()).getServerId().startsWith("seguimi_")) {
                        Intent intent = new Intent("FIND_ME_INTENT_ACTION");
                        if (message instanceof LocationMessage) {
                            LocationMessage locationmessage = (LocationMessage) message;
                            intent.putExtra("BUNDLE_SEND_DATE_FIND_ME", Utils.getFormattedDatetimeString(locationmessage.getSendDate()));
                            intent.putExtra("BUNDLE_LOCATION_FIND_ME", new LatLng(locationmessage.getLat(), locationmessage.getLng()));
                            intent.putExtra("USER_FIND_ME", message.getSenderAccountIdentifier());
                            LocalBroadcastManager.getInstance(Application.getInstance()).sendBroadcast(intent);
                        }
                    } else {
                        // In every other thread, a notification is shown and the ThreadManager is
                        // told this thread received a message.
                        UtilsNotification.getInstance().showNotificationMessage(message);
                        User.getRegisteredUser().getThreadManager().onMessageReceive(this);
                    }
                }
            }
        }
    }


    /**
     * Sorting logic for the threads
     */
    @Override
    public int compareTo(Object o) {
        // Orders threads by descending last message date. With this thread at t=3 and the other at
        // t=5, the other's date is compared to this one's and gives a positive value, so this
        // thread sorts after the newer one.
        Date receivedSortValue =  null;
        // A null argument is treated like a thread with no last message date.
        if (o!=null){
            receivedSortValue = ((Thread)o).getLastMessageDate();
        }
        // Threads with no date sort after those with one: a null date on this side gives 1, and a
        // null date only on the other side gives -1. Two missing dates compare equal.
        if (receivedSortValue != null && this.lastMessageDate != null) {
            return receivedSortValue.compareTo(this.lastMessageDate);
        } else if (receivedSortValue == null && this.lastMessageDate == null) {
            return 0;
        } else {
            if (this.lastMessageDate == null) {
                return 1;
            }
            return -1;
        }
    }

    /**
     * Queries the database, unlike getMessageUnReadCount, which returns the cached value.
     */
    public int getDatabaseUnreadMessages() {
        return database.countUnreadMessages(threadId);
    }

    /**
     * Unread messages reset
     */

    public void resetUnreadMessages() {
        // Clears both the cached count and the stored unread state, so the UI and a later update()
        // agree.
        setMessageUnReadCount(0);
        database.resetUnreadMessages(threadId);
    }

    /**
     * Draft management
     */
    public void saveDraft(String text) {
        // Stores the draft text for this thread's id; loadDraft reads it back through the same
        // facade.
        database.saveDraft(threadId,text);
    }

    public String loadDraft() {
        return getDatabase().loadDraft(threadId);
    }

    /**
     * Archived management
     */
    public boolean isArchived() {
        // In-memory flag only. updateArchived writes the database separately, so a caller changing
        // the archived state must call both to keep them in step.
        return archived;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public void updateArchived(boolean state) {
        // Writes the archived state for this thread's row without touching the in-memory archived
        // field.
        database.updateThreadArchived(threadId, state);
    }

    /**
     *
     * @param message
     */
    public void removeSingleMessage(Message message) {
        // The row is removed by this thread's id and the message's server id. The removed event is
        // fired afterwards, so the updateListener's reload sees the row already gone.
        database.removeMessage(threadId,message.getServerMessageId());
        this.fireOnMessageRemoved(message);
    }

    public List<HashMap<String, Object>> getMedia() {
        // Each map holds one media row of this thread, as returned by the database facade.
        return database.getMediaThread(threadId);
    }

    /**
     * Removing logic
     */
    public abstract void remove();

    // the database manager method
    protected LocalDatabaseFacade getDatabase() {
        // Shared singleton handle from LocalDatabaseFacade.getInstance(), set in the constructors.
        return database;
    }

    public List<Message> loadStorico() {
        // Loads the latest twenty messages by passing the total count as the upper bound and
        // twenty less as the lower bound, clamped at zero. For example, 35 messages give
        // getMessages(35, 15), and 12 give getMessages(12, 0).
        int size = this.getMessagesCount();
        int min = 0;
        if (size - 20 >= 0) {
            min = size - 20;
        }
        return this.getMessages(size, min);
    }

    /**
     * Subclasses resend delivery receipts for their own messages; nothing in this class calls it.
     */
    public abstract void resendDeliveryReceiptMessages();

    /**
     * Range loader used by loadStorico with an upper and a lower bound on message position.
     */
    public abstract List<Message> getMessages(int maxSize, int minSize);
}
