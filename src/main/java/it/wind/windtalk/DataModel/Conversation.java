/*
 * Binds one contact's chat to the hooks of the Thread base class and turns raw maps into Message
 * objects. An incoming stanza reaches messageListener as a HashMap; fromEvent chooses the message
 * kind from the keys present; the message then goes to receiveMessage, followed by
 * sendDeliveryReceipt. Stored rows come back through fromDatabase, which chooses the kind from the
 * TYPE code instead. messageService is the shared state: startObserving fills it when it is
 * missing, remove tears it down and rebuilds it, and it stays null whenever creation fails.
 */
package it.wind.windtalk.DataModel;

import com.google.gson.Gson;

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
import it.wind.windtalk.DataModel.Messaging.Message;
import it.wind.windtalk.DataModel.Messaging.PreviewUrlMessage;
import it.wind.windtalk.DataModel.Messaging.SaldoMessage;
import it.wind.windtalk.DataModel.Messaging.SeguimiMessage;
import it.wind.windtalk.DataModel.Messaging.StickerMessage;
import it.wind.windtalk.DataModel.Messaging.TextMessage;
import it.wind.windtalk.DataModel.Messaging.VideoMessage;
import it.wind.windtalk.DataModel.Messaging.generic.GenericMessage;
import it.wind.windtalk.DataModel.Messaging.generic.GenericMessageItem;
import it.wind.windtalk.DataModel.Messaging.generic.items.AnimationMessageItem;
import it.wind.windtalk.DataModel.Messaging.generic.items.AudioMessageItem;
import it.wind.windtalk.DataModel.Messaging.generic.items.DefaultMessageItem;
import it.wind.windtalk.DataModel.Messaging.generic.items.ImageMessageItem;
import it.wind.windtalk.DataModel.Messaging.generic.items.TextMessageItem;
import it.wind.windtalk.DataModel.Messaging.generic.items.VideoMessageItem;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Execution.Queue.RetryPolicy.CountedRetry;
import it.wind.windtalk.Foundations.Process.Async.AsyncOperation;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.Services.Device.QueueCenter;
import it.wind.windtalk.Services.Device.Realm.Database.Messages;
import it.wind.windtalk.Services.Server.Attachment.AttachmentDownloader;
import it.wind.windtalk.Services.Server.Events.ObservingServiceListener;
import it.wind.windtalk.Services.Server.Events.ServerObservingServiceInterface;
import it.wind.windtalk.Services.Server.HttpNetworkService.Models.Response.GenericMessageItemResponseModel;
import it.wind.windtalk.Services.Server.HttpNetworkService.Models.Response.GenericMessageResponseModel;
import it.wind.windtalk.Services.Server.OutputParameters;
import it.wind.windtalk.Services.Server.ServerOperationsFactory;
import it.wind.windtalk.Services.Server.XMPPNetworkService.AttachmentDownloaders.AudioDownloader;
import it.wind.windtalk.Services.Server.XMPPNetworkService.AttachmentDownloaders.ImageDownloader;
import it.wind.windtalk.Services.Server.XMPPNetworkService.AttachmentDownloaders.PreviewUrlImageDownloader;
import it.wind.windtalk.Services.Server.XMPPNetworkService.AttachmentDownloaders.VideoDownloader;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jivesoftware.smackx.chatstates.ChatState;

/**
 * One-to-one chat with a contact. Messages go out through the chat operation the server factory
 * gives, are stored through the local database, and come in through the message observing
 * service started for the contact, which also reports the contact's chat states. A delivery
 * receipt is sent for every message received; a message whose receipt went out is stored with
 * status 7, one still waiting for it keeps status 5.
 */
public class Conversation extends Thread {

    private static final String TAG = Conversation.class.getSimpleName();

    /**
     * The contact's account identifier serves as the chat address, as this conversation's
     * identifier, as the municipal key, and as the sender of every incoming message.
     */
    private Contact contact;
    /**
     * This value is only stored and returned here. It is kept apart from the lastMessageDate
     * handed to the base class.
     */
    private Date lastMessageDateTime;
    /**
     * The field is null until startObserving succeeds, and it is set back to null after a failed
     * start or in remove. Other code reads it only under that rule.
     */
    private ServerObservingServiceInterface messageService = null;

    /**
     * A single final listener instance is used, so remove can detach exactly the object that
     * startObserving attached.
     */
    private final ObservingServiceListener messageListener = new ObservingServiceListener() {
        @Override
        public void onEvent(String event, Object parameter) {
            // A null parameter stops here, before the cast below could fail.
            if (!ErrorManager.check(parameter != null)) {
                return;
            }
            // The parameter must be a HashMap. Any other type throws ClassCastException at this
            // cast.
            HashMap<String, Object> map = (HashMap<String, Object>) parameter;
            if (event.equals("NEW_MESSAGE")) {
                // The contact's account identifier is passed as the sender, so every message that
                // arrives in this chat is attributed to the contact.
                Message message = fromEvent(Conversation.this, map, contact.getAccountIdentifier());
                if (message != null) {
                    // A null result means no message kind matched or building failed. In that case
                    // nothing is received and no receipt goes out.
                    receiveMessage(message);
                    // sendDeliveryReceipt does nothing unless the message has a server id and
                    // still has status STATUS_RECEIVED. A map that arrived with another status
                    // gets no receipt.
                    sendDeliveryReceipt(message);
                }
            } else if (event.equals("STATE_CHANGED")) {
                // CURRENT_STATE must hold a ChatState. A missing key passes null on to the state
                // hooks.
                onStateChanged((ChatState) map.get("CURRENT_STATE"));
            }
        }
    };

    public Conversation(Contact contact, Date creationDate, int threadId, Date lastMessageDateTime, boolean archived, Date lastMessageDate, String lastMessageServerId, String lastMessageString, String lastSenderGroup) {
        super(creationDate, threadId, archived, lastMessageDate, lastMessageServerId, lastMessageString, lastSenderGroup);
        this.contact = contact;
        this.lastMessageDateTime = lastMessageDateTime;
        // Observing starts during construction, so a conversation can receive messages as soon as
        // it exists, provided the chat service is ready.
        startObserving();
    }

    /**
     * Starts the message observing service of the contact's chat. The service exists only once the
     * chat is open on the connection, so this is tried again before each send while it is missing.
     */
    private synchronized void startObserving() {
        // The call does nothing while a service is already in place, or when there is no contact.
        // This makes the repeated calls from getSendMessageOperation and remove cheap.
        if (messageService == null && contact != null) {
            try {
                messageService = ServerOperationsFactory.getChatServerService().createMessageObservingService(contact.getAccountIdentifier());
                if (messageService != null) {
                    // The listener is added before start, so events the service reports right
                    // after starting are not lost.
                    messageService.addEventListener(messageListener);
                    messageService.start();
                }
            } catch (Exception e) {
                ErrorManager.exception(e);
                // Resetting the field after any failure lets the next startObserving call try
                // again from scratch.
                messageService = null;
            }
        }
    }

    public Contact getContact() {
        return contact;
    }

    public Date getLastMessageDateTime() {
        return lastMessageDateTime;
    }

    /**
     * A "my ticket" thread is the conversation with a municipality that sells SMS tickets.
     */
    public boolean isMyTicketThread() {
        // The database is queried on every call; the answer is not cached.
        return getDatabase().existMunicipal(contact.getAccountIdentifier());
    }

    public Municipals getMunicipal() {
        // The contact's account identifier is used as the municipal name in this lookup.
        return Services.getInstance().loadMunicipalByName(contact.getAccountIdentifier());
    }

    @Override
    public String getIdentifier() {
        return contact.getAccountIdentifier();
    }

    @Override
    protected AsyncOperation getSendMessageOperation(HashMap<String, Object> mapMessages) {
        // The observer is retried before each send, so a chat that has opened since the last
        // attempt gets its listener now.
        startObserving();
        return ServerOperationsFactory.getChatServerService().createMessageSendService(contact.getAccountIdentifier(), mapMessages);
    }

    @Override
    void onMessageSending(Message message) {
        // The message is written to the database here. The sent and failed hooks later change only
        // its stored status, matched by server message id.
        saveMessageOnDb(message);
    }

    @Override
    void onMessageSent(Message message) {
        // Both this hook and the failed hook write whatever status the message currently carries.
        // The outcome shows only in that value.
        getDatabase().updateStatusMessage(message.getStatusMessage(), message.getServerMessageId());
    }

    @Override
    void onMessageSendFailed(Message message) {
        getDatabase().updateStatusMessage(message.getStatusMessage(), message.getServerMessageId());
    }

    @Override
    void onMessageRemoved(Message message) {
        // Removal hooks only log; the database is not touched in either case.
        Logger.d(TAG, "message removed " + message.getServerMessageId());
    }

    @Override
    void onMessageRemoveFailed(Message message) {
        Logger.d(TAG, "message not removed " + message.getServerMessageId());
    }

    @Override
    void onMessageReSent(Message message) {
        // A resend that succeeds is recorded exactly like a first send that succeeds.
        onMessageSent(message);
    }

    @Override
    void onMessageReSendFailed(Message message) {
        onMessageSendFailed(message);
    }

    @Override
    void onStateChanged(ChatState state) {
        fireOnStateChanged(state);
    }

    @Override
    public List<Message> getMessages(int status) {
        // Rows are loaded by threadId and status and then built by fromDatabase. Rows of a kind
        // with no message class are dropped, so the list can be shorter than the rows loaded.
        return fromDatabase(this, getDatabase().loadMessages(threadId, status));
    }

    @Override
    public List<Message> getMessages(int maxSize, int minSize) {
        // maxSize and minSize are passed to the facade unchanged and in this order; this method
        // does not check them.
        return fromDatabase(this, getDatabase().loadMessages(threadId, maxSize, minSize));
    }

    /**
     * Sends the receipts still owed for the received messages (status 5).
     */
    @Override
    public void resendDeliveryReceiptMessages() {
        // Each message gets its own queued receipt operation. After a receipt succeeds, the
        // message's status leaves STATUS_RECEIVED, so a later call no longer picks it up.
        for (Message message : getMessages(Message.STATUS_RECEIVED)) {
            sendDeliveryReceipt(message);
        }
    }

    /**
     * Deletes the conversation's messages from the database. The thread stays and observes the
     * contact's chat anew, since the archive's delete has closed it: the contact's next message
     * opens it again.
     */
    @Override
    public void remove() {
        // Rows are deleted first, then the observer is rebuilt. This way the fresh listener sees
        // only messages that arrive after the deletion.
        getDatabase().removeConversation(threadId);
        ServerOperationsFactory.getChatServerService().createInitializeChat(contact.getAccountIdentifier());
        if (messageService != null) {
            try {
                // A failed stop is reported, but the listener is still detached and the field
                // still cleared.
                messageService.stop();
            } catch (Exception e) {
                ErrorManager.exception(e);
            }
            messageService.removeEventListener(messageListener);
            // Without this reset, the guard in startObserving would skip creating the new
            // observer.
            messageService = null;
        }
        startObserving();
    }

    private void sendDeliveryReceipt(final Message message) {
        // Without a server id there is nothing to acknowledge. Any status other than
        // STATUS_RECEIVED means the receipt was already sent or is not owed. For example, status 7
        // returns here.
        if (message.getServerMessageId() == null || message.getStatusMessage() != Message.STATUS_RECEIVED) {
            return;
        }
        // The last argument tells the receipt operation whether the message is a GenericMessage.
        AsyncOperation operation = ServerOperationsFactory.getChatServerService().createMessageReceiptSendService(contact.getAccountIdentifier(), message.getServerMessageId(), message instanceof GenericMessage);
        // The operation is queued on the chat service queue and retried up to the CountedRetry(5)
        // limit. If it finally fails, the message only gets a log line and stays at
        // STATUS_RECEIVED, so resendDeliveryReceiptMessages will try it again later.
        QueueCenter.chatServiceQueue.enqueue(operation, new OperationResult() {
            @Override
            public void onSuccess(Object o) {
                // The in-memory message and the stored row are both moved to STATUS_DELIVERY_SENT,
                // so the two cannot disagree.
                message.setStatusMessage(Message.STATUS_DELIVERY_SENT);
                getDatabase().updateStatusMessage(Message.STATUS_DELIVERY_SENT, message.getServerMessageId());
            }

            @Override
            public void onFail(Object o) {
                Logger.d(TAG, "delivery receipt not sent " + message.getServerMessageId());
            }
        }, new CountedRetry(5));
    }

    //=============================================================================== MESSAGE BUILDING

    private static String string(Map<String, Object> map, String key) {
        Object value = map.get(key);
        // This returns null when the key is absent or its value is null. Any other value goes
        // through toString, so the Integer 42 becomes "42".
        return value == null ? null : value.toString();
    }

    private static double number(Map<String, Object> map, String key) {
        Object value = map.get(key);
        // An absent value or empty text gives 0. Otherwise the text is parsed, so "45.07" gives
        // 45.07, while "abc" throws NumberFormatException. That exception is caught by fromEvent,
        // which returns null, or by the fromDatabase list loop, which skips the row.
        return value == null || value.toString().isEmpty() ? 0 : Double.parseDouble(value.toString());
    }

    private static Date date(Map<String, Object> map, String key) {
        Object value = map.get(key);
        // A Date value is returned as is. Anything else is parsed from its text by
        // Utils.getDatetime, and null stays null.
        if (value instanceof Date) return (Date) value;
        return value == null ? null : Utils.getDatetime(value.toString());
    }

    /**
     * Builds the message that an observing service reported with a NEW_MESSAGE event. The map
     * carries no type: the keys present tell it, as the services fill them for each kind of
     * stanza. Returns null for a map no message kind matches.
     */
    static Message fromEvent(Thread thread, HashMap<String, Object> map, String sender) {
        Date sendDate = date(map, "DATE_SEND_MESSAGE");
        // A missing or unparsable send date falls back to Utils.getDatetime called with no
        // argument.
        if (sendDate == null) sendDate = Utils.getDatetime();
        String serverId = string(map, "SERVER_MESSAGE_ID");
        String archivedId = string(map, "MESSAGE_ARCHIVED_ID");
        // Only an Integer status is used. Anything else defaults to STATUS_RECEIVED, which marks
        // the message as still owing a receipt.
        int status = map.get("STATUS_MESSAGE") instanceof Integer ? (Integer) map.get("STATUS_MESSAGE") : Message.STATUS_RECEIVED;
        Object downloader = map.get("ATTACHMENT_DOWNLOADER");

        try {
            // The downloader checks come before every key check, so a map that carries a
            // downloader is never taken for a key-based kind.
            if (downloader instanceof PreviewUrlImageDownloader) {
                PreviewUrlImageDownloader d = (PreviewUrlImageDownloader) downloader;
                return new PreviewUrlMessage(thread, sendDate, string(map, "TITLE"), string(map, "DESCRIPTION"), d.getUrl(), d.getFilename(), string(map, "SITE"), string(map, "TEXT_MESSAGE"), sender, d, serverId, status, archivedId);
            } else if (downloader instanceof ImageDownloader) {
                ImageDownloader d = (ImageDownloader) downloader;
                ImageMessage message = new ImageMessage(thread, sendDate, d.getFilename(), d.getFilenameThumb(), string(map, "CAPTION"), sender, d, serverId, status, archivedId);
                message.setUrl(d.getUrl());
                message.setThumb(d.getThumb());
                return message;
            } else if (downloader instanceof VideoDownloader) {
                VideoDownloader d = (VideoDownloader) downloader;
                VideoMessage message = new VideoMessage(thread, sendDate, d.getFilename(), d.getFilenameThumb(), sender, d, serverId, status, archivedId);
                message.setUrl(d.getUrl());
                message.setThumb(d.getThumb());
                return message;
            } else if (downloader instanceof AudioDownloader) {
                AudioDownloader d = (AudioDownloader) downloader;
                AudioMessage message = new AudioMessage(thread, sendDate, d.getFilename(), sender, d, serverId, status, archivedId);
                message.setUrl(d.getUrl());
                return message;
            } else if (map.containsKey("GROUP_USER_OPERATION")) {
                // An unknown or missing operation name makes valueOf throw. The error is reported,
                // operation stays null, and the message is still built.
                GroupUserStatusMessage.OPERATION operation = null;
                try {
                    operation = GroupUserStatusMessage.OPERATION.valueOf(string(map, "GROUP_USER_OPERATION"));
                } catch (Exception e) {
                    ErrorManager.exception(e);
                }
                return new GroupUserStatusMessage(thread, sendDate, string(map, "GROUP_INFO_MESSAGE"), sender, serverId, string(map, "GROUP_USER"), string(map, "GROUP_USER_NICKNAME"), string(map, "GROUP_OWNER_NICKNAME"), operation, status, archivedId);
            } else if (map.containsKey("ATTACHMENT_TYPE")) {
                // Only the thumbnail is downloadable here. The ImageDownloader gets empty strings
                // for the filename and url, and takes its thumb filename from the ATTACHMENT_THUMB
                // path.
                return new AttachmentMessage(thread, sendDate, string(map, "BODY"), string(map, "ATTACHMENT_TYPE"), string(map, "ATTACHMENT_THUMB"), string(map, "ATTACHMENT_ID"), string(map, "CASE_ID"), string(map, "SECRET"), string(map, "FILENAME"), string(map, "MIMETYPE"),
                        new ImageDownloader("", Utils.getFileName(string(map, "ATTACHMENT_THUMB")), "", string(map, "ATTACHMENT_THUMB")), sender, serverId, status, archivedId);
            } else if (map.containsKey("TICKET_TYPE")) {
                String expired = string(map, "EXPIRED_DATE");
                // EXPIRED_DATE is parsed with getDatetimeGGMMYYYY, not with the date helper that
                // the Seguimi branch uses.
                return new GoldenTicketMessage(thread, sendDate, sender, serverId, status, archivedId, string(map, "ID"), string(map, "MSISDN"), string(map, "ROPZ_VENDOR"), string(map, "CRM_CODE"), string(map, "TIPOLOGIA"), string(map, "PREFISSO"), string(map, "PIN"),
                        expired == null ? null : Utils.getDatetimeGGMMYYYY(expired), string(map, OutputParameters.OFFER), string(map, "TEXT"), string(map, "TICKET_TYPE"));
            } else if (map.containsKey("STICKER_SET_ID")) {
                return new StickerMessage(thread, sendDate, string(map, "STICKER_SET_ID"), string(map, "STICKER_ID"), string(map, "STICKER_TEXT"), sender, serverId, status, archivedId);
            } else if (map.containsKey("INVIO_CREDITO_MESSAGE")) {
                return new InvioCreditoMessage(thread, sendDate, string(map, "INVIO_CREDITO_MESSAGE"), string(map, "INVIO_CREDITO_ID_TRANSAZIONE"), sender, serverId, status, archivedId);
            } else if (map.containsKey("CREDIT_RECEIVER")) {
                return new CreditTransferMessage(thread, sendDate, string(map, "CREDIT_RECEIVER"), string(map, "CREDIT_AMOUNT"), string(map, "CREDIT_DONOR"), string(map, "CREDIT_MESSAGE_ID"), string(map, "CREDIT_RESULT"), string(map, "CREDIT_TEXT"), sender, serverId, status, archivedId);
            } else if (map.containsKey("DURATION")) {
                String duration = string(map, "DURATION");
                // A duration of "3600" becomes 3600L, and a null or empty one becomes 0. Text such
                // as "3600.5" makes Long.parseLong throw, so the whole message comes back null.
                return new SeguimiMessage(thread, sendDate, number(map, "LATITUDE"), number(map, "LONGITUDE"), string(map, "TEXT"), sender, serverId, status, archivedId,
                        duration == null || duration.isEmpty() ? 0 : Long.parseLong(duration), string(map, "STATUS_SEGUIMI"), date(map, "EXPIRED_DATE"));
            } else if (map.containsKey("LATITUDE")) {
                return new LocationMessage(thread, sendDate, number(map, "LATITUDE"), number(map, "LONGITUDE"), string(map, "TEXT"), sender, serverId, status, archivedId);
            } else if (map.containsKey("START_DATE")) {
                // A new event arrives with no image filename and with empty participant sets. Only
                // a message loaded from the database carries those values.
                return new EventMessage(thread, sendDate, null, string(map, "IMAGE_URL"), string(map, "NAME"), date(map, "START_DATE"), date(map, "END_DATE"), string(map, "LOCATION"), string(map, "DESCRIPTION"), sender, serverId, status, archivedId, new HashSet<String>(), new HashSet<String>());
            } else if (map.containsKey("EVENT_CHOICE")) {
                return new EventParticipationMessage(thread, sendDate, string(map, "EVENT_ID"), string(map, "EVENT_CHOICE"), sender, serverId, status, archivedId);
            } else if (map.containsKey("PHONE")) {
                return new ContactsMessage(thread, sendDate, string(map, "NAME"), string(map, "PHONE"), string(map, "EMAIL"), sender, serverId, status, archivedId);
            } else if (map.containsKey("HTML")) {
                // A balance message from an event carries only its HTML. Every other field is null
                // or an empty list.
                return new SaldoMessage(thread, null, sendDate, null, null, null, null, null, new ArrayList<String>(), null, null, new ArrayList<OptionBalance>(), string(map, "HTML"), sender, serverId, status, archivedId);
            } else if (map.containsKey("CLASS_ACTION")) {
                List<GenericMessageItem> items = new ArrayList<>();
                String itemsString = string(map, "ITEMS");
                // A null ITEMS gives no model and so an empty item list. Malformed JSON makes Gson
                // throw, which turns the whole message into null.
                GenericMessageResponseModel model = itemsString == null ? null : new Gson().fromJson(itemsString, GenericMessageResponseModel.class);
                if (model != null && model.getItems() != null) {
                    for (GenericMessageItemResponseModel item : model.getItems()) {
                        items.add(item(GenericMessageItem.ItemType.fromString(item.getType()), item.getCaption(), GenericMessageItem.Action.fromString(item.getAction()),
                                GenericMessageItem.ActionTrigger.fromString(item.getTrigger()), GenericMessageItem.ActionTarget.fromString(item.getActionTarget()), item.getActionTargetURL(), item.getValue()));
                    }
                }
                return new GenericMessage(thread, sendDate, sender, null, serverId, status, archivedId, string(map, "CLASS_ACTION"), string(map, "ROPZ"), items, string(map, "DISPLAY_MESSAGE"));
            } else if (map.containsKey("TEXT_MESSAGE")) {
                // TEXT_MESSAGE is checked last, so any of the kinds above wins over plain text
                // when their key is also present.
                return new TextMessage(thread, sendDate, string(map, "TEXT_MESSAGE"), sender, serverId, status, archivedId);
            }
        } catch (Exception e) {
            // A failure while building is reported and ends in the same null as a map that matches
            // no kind.
            ErrorManager.exception(e);
        }
        return null;
    }

    private static GenericMessageItem item(GenericMessageItem.ItemType type, String caption, GenericMessageItem.Action action, GenericMessageItem.ActionTrigger trigger, GenericMessageItem.ActionTarget target, String url, String value) {
        // A null type makes the enum switch throw NullPointerException. Any type without its own
        // class gets a DefaultMessageItem.
        switch (type) {
            case IMAGE:
                return new ImageMessageItem(caption, action, trigger, target, url, value);
            case VIDEO:
                return new VideoMessageItem(caption, action, trigger, target, url, value);
            case ANIMATION:
                return new AnimationMessageItem(caption, action, trigger, target, url, value);
            case TEXT:
                return new TextMessageItem(caption, action, trigger, target, url, value);
            case AUDIO:
                return new AudioMessageItem(caption, action, trigger, target, url, value);
            default:
                return new DefaultMessageItem(caption, action, trigger, target, url, value);
        }
    }

    /**
     * Builds the messages of a thread from the rows the database facade returns (one map per
     * message, its kind in TYPE). Rows of a kind with no message class here are skipped.
     */
    static List<Message> fromDatabase(Thread thread, List<HashMap<String, Object>> rows) {
        List<Message> messages = new ArrayList<>();
        // A null row list gives an empty result, not an exception.
        if (rows == null) {
            return messages;
        }
        for (HashMap<String, Object> m : rows) {
            // Each row is wrapped in its own try, so a bad row, for example one whose TYPE is
            // missing, drops only that row.
            try {
                Message message = fromDatabase(thread, m);
                if (message != null) {
                    messages.add(message);
                }
            } catch (Exception e) {
                ErrorManager.exception(e);
            }
        }
        return messages;
    }

    private static Message fromDatabase(Thread thread, HashMap<String, Object> m) {
        // Row values are already typed, unlike in fromEvent. A SEND_DATE that is not a Date throws
        // ClassCastException here.
        Date sendDate = (Date) m.get("SEND_DATE");
        String sender = string(m, "SENDER_IDENTIFIER");
        String serverId = string(m, "SERVER_MESSAGE_ID");
        // A missing status reads as 0.
        int status = m.get("STATUS_MESSAGE") == null ? 0 : (Integer) m.get("STATUS_MESSAGE");
        String filename = string(m, "FILENAME");
        String filenameThumb = string(m, "FILENAME_THUMB");
        // A missing TYPE makes the unboxing throw NullPointerException, so the caller's loop skips
        // the row.
        switch ((Integer) m.get("TYPE")) {
            case Messages.TYPE_TEXT:
                // No stored row restores an archived id; every branch passes null for it.
                return new TextMessage(thread, sendDate, string(m, "TEXT_MESSAGE"), sender, serverId, status, null);
            case Messages.TYPE_LOCATION:
                return new LocationMessage(thread, sendDate, number(m, "LATITUDE"), number(m, "LONGITUDE"), string(m, "TEXT"), sender, serverId, status, null);
            case Messages.TYPE_AUDIO: {
                AudioMessage message = new AudioMessage(thread, sendDate, filename, sender, new AudioDownloader(filename, string(m, "URL")), serverId, status, null);
                message.setUrl(string(m, "URL"));
                return message;
            }
            case Messages.TYPE_IMAGE: {
                ImageMessage message = new ImageMessage(thread, sendDate, filename, filenameThumb, string(m, "CAPTION"), sender, new ImageDownloader(filename, filenameThumb, string(m, "URL"), string(m, "THUMB")), serverId, status, null);
                message.setUrl(string(m, "URL"));
                message.setThumb(string(m, "THUMB"));
                return message;
            }
            case Messages.TYPE_VIDEO: {
                VideoMessage message = new VideoMessage(thread, sendDate, filename, filenameThumb, sender, new VideoDownloader(filename, filenameThumb, string(m, "URL"), string(m, "THUMB")), serverId, status, null);
                message.setUrl(string(m, "URL"));
                message.setThumb(string(m, "THUMB"));
                return message;
            }
            case Messages.TYPE_SALDO: {
                // The list always has four entries, in this order: two strings of the current
                // time, then DATE_OFFERTA and DATE_PROMOZIONE.
                List<String> dates = new ArrayList<>();
                dates.add(new Date().toString());
                dates.add(new Date().toString());
                dates.add(string(m, "DATE_OFFERTA"));
                dates.add(string(m, "DATE_PROMOZIONE"));
                return new SaldoMessage(thread, string(m, "INTERO_SMS"), sendDate, string(m, "MINUTI"), string(m, "SMS"), string(m, "CREDITO"), string(m, "PIANO_TARIFFARIO"), string(m, "PERCENTUALE_DATI"), dates, string(m, "OFFERTA"), string(m, "LINE"), (List<OptionBalance>) m.get("OPTIONS"), string(m, "HTML"), sender, serverId, status, null);
            }
            case Messages.TYPE_CONTACTS:
                return new ContactsMessage(thread, sendDate, string(m, "NAME"), string(m, "PHONE"), string(m, "EMAIL"), sender, serverId, status, null);
            case Messages.TYPE_INVIO_CREDITO:
                return new InvioCreditoMessage(thread, sendDate, string(m, "INVIO_CREDITO_MESSAGE"), string(m, "INVIO_CREDITO_ID_TRANSAZIONE"), sender, serverId, status, null);
            case Messages.TYPE_GROUP_INFO:
                // Group info rows build a message only in a Group thread. In a Conversation they
                // return null and are skipped.
                return thread instanceof Group ? new InfoGroupMessage((Group) thread, sendDate, string(m, "TEXT_MESSAGE"), sender, serverId, status, null) : null;
            case Messages.TYPE_SEGUIMI:
                // DURATION goes through number and is then cast to long, so "3600" gives 3600.0
                // and then 3600, and any fraction is cut off.
                return new SeguimiMessage(thread, sendDate, number(m, "LATITUDE"), number(m, "LONGITUDE"), string(m, "TEXT"), sender, serverId, status, null, (long) number(m, "DURATION"), string(m, "STATUS_SEGUIMI"), (Date) m.get("EXPIRED_DATE"));
            case Messages.TYPE_STICKER:
                return new StickerMessage(thread, sendDate, string(m, "STICKER_SET_ID"), string(m, "STICKER_ID"), string(m, "STICKER_TEXT"), sender, serverId, status, null);
            case Messages.TYPE_GOLDEN_TICKET:
                return new GoldenTicketMessage(thread, sendDate, sender, serverId, status, null, string(m, "ID"), string(m, "MSISDN"), string(m, "ROPZ_VENDOR"), string(m, "CRM_CODE"), string(m, "TIPOLOGIA"), string(m, "PREFISSO"), string(m, "PIN"), (Date) m.get("EXPIRED_DATE"), string(m, OutputParameters.OFFER), string(m, "TEXT"), string(m, "TICKET_TYPE"));
            case Messages.TYPE_EVENT:
                // The participant sets are taken from the row as they are, so they can be null
                // here, unlike the empty sets built in fromEvent.
                return new EventMessage(thread, sendDate, string(m, "IMAGE_FILENAME"), string(m, "IMAGE_URL"), string(m, "NAME"), (Date) m.get("START_DATE"), (Date) m.get("END_DATE"), string(m, "LOCATION"), string(m, "DESCRIPTION"), sender, serverId, status, null, (Set<String>) m.get("PARTICIPANTS"), (Set<String>) m.get("NOT_PARTICIPANTS"));
            case Messages.TYPE_ATTACHMENT: {
                AttachmentDownloader downloader = new ImageDownloader("", Utils.getFileName(string(m, "ATTACHMENT_THUMB")), "", string(m, "ATTACHMENT_THUMB"));
                return new AttachmentMessage(thread, sendDate, string(m, "BODY"), string(m, "ATTACHMENT_TYPE"), string(m, "ATTACHMENT_THUMB"), string(m, "ATTACHMENT_ID"), string(m, "CASE_ID"), string(m, "SECRET"), filename, string(m, "MIMETYPE"), downloader, sender, serverId, status, null);
            }
            case Messages.TYPE_CREDIT:
                return new CreditTransferMessage(thread, sendDate, string(m, "CREDIT_RECEIVER"), string(m, "CREDIT_AMOUNT"), string(m, "CREDIT_DONOR"), string(m, "CREDIT_MESSAGE_ID"), string(m, "CREDIT_RESULT"), string(m, "CREDIT_TEXT"), sender, serverId, status, null);
            case Messages.TYPE_PREVIEW_URL:
                return new PreviewUrlMessage(thread, sendDate, string(m, "TITLE"), string(m, "DESCRIPTION"), string(m, "IMAGE_URL"), string(m, "IMAGE_FILENAME"), string(m, "SITE"), string(m, "TEXT_MESSAGE"), sender, new PreviewUrlImageDownloader(string(m, "IMAGE_FILENAME"), string(m, "IMAGE_URL")), serverId, status, null);
            case Messages.TYPE_WIND_GENERIC: {
                List<GenericMessageItem> items = new ArrayList<>();
                List<Map<String, Object>> rows = (List<Map<String, Object>>) m.get("ITEMS");
                // The null check sits in the loop condition, so a missing ITEMS list simply gives
                // an empty item list.
                for (int i = 0; rows != null && i < rows.size(); i++) {
                    Map<String, Object> row = rows.get(i);
                    // Stored items already hold enum values, so they are cast here rather than
                    // parsed from strings as in fromEvent.
                    items.add(item((GenericMessageItem.ItemType) row.get("TYPE"), string(row, "CAPTION"), (GenericMessageItem.Action) row.get("ACTION"), (GenericMessageItem.ActionTrigger) row.get("TRIGGER"), (GenericMessageItem.ActionTarget) row.get("TARGET"), string(row, "ACTION_TARGET_URL"), string(row, "VALUE")));
                }
                GenericMessage message = new GenericMessage(thread, sendDate, sender, null, serverId, status, null, string(m, "CLASS_ACTION"), string(m, "ROPZ"), items, string(m, "DISPLAY_MESSAGE"));
                // STATUS is applied only when it is an Integer. Otherwise the GenericMessage keeps
                // the status its constructor gave it.
                if (m.get("STATUS") instanceof Integer) {
                    message.setStatus((Integer) m.get("STATUS"));
                }
                return message;
            }
            default:
                // Any TYPE code not listed above yields null, and the caller's loop drops that
                // row.
                return null;
        }
    }
}
