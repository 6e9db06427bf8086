/*
 * Receives Google Cloud Messaging pushes, turns the encoded "fullMsg" payload into a key/value
 * map, and routes it to one of three places: a direct notification, the sender-keyed chat path or
 * the group path. The chat and group handlers find or create the sender contact and the
 * conversation thread. They then write thread id, thread type, status and send date into the same
 * map and pass it to saveMessageOnDb. saveMessageOnDb picks a LocalDatabaseFacade create method
 * from the numeric TYPE, or only updates the status of an already stored message. It then shows a
 * notification and, when the registered user is loaded in memory, refreshes the thread and fires a
 * view refresh event. The map is the state shared along the whole path, so keys written by earlier
 * steps are read by later ones.
 */
package it.wind.windtalk.Utilities.Gcm;

import android.os.Bundle;
import android.text.Html;

import com.google.android.gms.gcm.GcmListenerService;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;

import it.wind.windtalk.DataModel.ContactBook.Contact;
import it.wind.windtalk.DataModel.ContactBook.ContactBook;
import it.wind.windtalk.DataModel.Messaging.generic.GenericMessage;
import it.wind.windtalk.DataModel.Messaging.generic.GenericMessageItem;
import it.wind.windtalk.DataModel.Messaging.generic.items.AnimationMessageItem;
import it.wind.windtalk.DataModel.Messaging.generic.items.AudioMessageItem;
import it.wind.windtalk.DataModel.Messaging.generic.items.DefaultMessageItem;
import it.wind.windtalk.DataModel.Messaging.generic.items.ImageMessageItem;
import it.wind.windtalk.DataModel.Messaging.generic.items.TextMessageItem;
import it.wind.windtalk.DataModel.Messaging.generic.items.VideoMessageItem;
import it.wind.windtalk.DataModel.ThreadsManager;
import it.wind.windtalk.DataModel.User;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Events.GlobalEventsDispatcher;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Foundations.Utils.SharedPreferencesUtils;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.Foundations.Utils.UtilsContact;
import it.wind.windtalk.Services.Device.LocalDatabaseFacade;
import it.wind.windtalk.Services.Device.Tables.DBContact;
import it.wind.windtalk.Services.Device.Tables.DBGroup;
import it.wind.windtalk.Services.Server.HttpNetworkService.Models.Response.GenericMessageItemResponseModel;
import it.wind.windtalk.Services.Server.HttpNetworkService.Models.Response.GenericMessageResponseModel;
import it.wind.windtalk.Services.Server.OutputParameters;
import it.wind.windtalk.Utilities.MessageCoding.MessageCoder;
import it.wind.windtalk.Utilities.UtilsNotification;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class GcmListener extends GcmListenerService {

    /**
     * Tag for the log line written in saveMessageOnDb.
     */
    static final String TAG = GcmListener.class.getSimpleName();

    /**
     * Entry point for each push; it filters out bundles that carry nothing to store or show and
     * passes the rest to manageMessageNotification.
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {

        GoogleCloudMessaging.getInstance(this);

        Logger.hardLong("Gcm Listener, onMessageReceived -> "+data.toString());

        // An empty bundle is ignored, and so is any bundle holding a "message_type" key, whatever
        // its value.
        if (!data.isEmpty() && !data.containsKey("message_type")) {

            manageMessageNotification(data);
        }
    }

    /**
     * Send failures are only reported as warnings through ErrorManager, after the superclass
     * handling; nothing is retried here.
     */
    @Override
    public void onSendError(String msgId, String error) {
        super.onSendError(msgId, error);

        ErrorManager.error("onSendError" + msgId + " error-> " + error, ErrorManager.Severity.WARNING);
    }

    /**
     * Being synchronized, calls on the same service instance run one at a time, so the contact and
     * conversation lookups followed by inserts for two incoming messages do not interleave. If
     * "fullMsg" is present but is null, fails to decode, or comes without "senderIdentifier", the
     * message is dropped without a notification.
     */
    private synchronized void manageMessageNotification(Bundle data) {

        if (data.containsKey("fullMsg")) {

            String fullMsg = data.getString("fullMsg");

            if (fullMsg != null) {

                Logger.hardLong("fullMsg " + fullMsg);

                // The decoded map supplies keys such as TYPE, THREAD_TYPE, TEXT_MESSAGE and
                // SEND_DATE that the handlers and saveMessageOnDb read later.
                HashMap<String, Object> hashMessage = MessageCoder.decode(fullMsg, false);

                if (hashMessage != null) {

                    // The sender is taken from the bundle, not from the decoded payload, and
                    // stored under SENDER_IDENTIFIER, which every later step reads.
                    String senderIdentifier = (String) data.get("senderIdentifier");

                    if (senderIdentifier != null) {

                        hashMessage.put("SENDER_IDENTIFIER", senderIdentifier);

                        // Storing the device's own account identifier lets receiveGroupChatMessage
                        // recognise group messages this account sent itself.
                        String ownAccountIdentifier = LocalDatabaseFacade.getInstance().loadUserAccountIdentifier();

                        hashMessage.put(OutputParameters.USER_ACCOUNT_IDENTIFIER, ownAccountIdentifier);

                        if (data.containsKey("items")) {
                            // Removes one leading and one trailing double quote, so "\"{...}\""
                            // becomes {...}. This lets case 22 of saveMessageOnDb parse ITEMS as
                            // JSON with Gson. Quotes inside the string are kept.
                            String dataString = data.getString("items").replaceAll("^\"", "").replaceAll("\"$", "");
                            hashMessage.put("ITEMS",  dataString);
                        }

                        Integer typeMsg = (Integer) hashMessage.get("TYPE");

                        // TYPE 13 is never stored in the database. Its text goes into the bundle
                        // under "msg", the group server identifier is recorded as the notification
                        // sender in shared preferences, and the bundle itself is shown as a
                        // notification.
                        if(typeMsg == 13){
                            String msg = (String) hashMessage.get("TEXT_MESSAGE");

                            data.putString("msg", msg);

                            SharedPreferencesUtils.getInstance().setSenderNotification(
                                    (String) hashMessage.get("GROUP_SERVER_IDENTIFIER"));

                            UtilsNotification.getInstance().showNotification(data);
                        }else {

                            // THREAD_TYPE 0 goes to the sender-keyed chat path and 1 to the group
                            // path; any other value is dropped without saving or notifying.
                            Integer threadType = (Integer) hashMessage.get("THREAD_TYPE");

                            if (threadType == 0) {
                                receiveChatMessage(hashMessage);
                            } else if (threadType == 1) {
                                receiveGroupChatMessage(hashMessage);
                            }
                        }
                    }
                }
            }
        }else{

            // Bundles without "fullMsg" are shown as notifications exactly as received.
            UtilsNotification.getInstance().showNotification(data);
        }
    }

    /**
     * The message is dropped silently when no local group matches GROUP_SERVER_IDENTIFIER or when
     * that group has no thread. Otherwise the sender contact is ensured, the map is completed and
     * the message is saved.
     */
    private void receiveGroupChatMessage(HashMap<String, Object> hashMessage) {

        String groupServerIdentifier = (String) hashMessage.get("GROUP_SERVER_IDENTIFIER");
        LocalDatabaseFacade mLocalDatabaseFacade = LocalDatabaseFacade.getInstance();
        DBGroup dbGroup = mLocalDatabaseFacade.loadGroupByServerIdentifier(groupServerIdentifier);

        if (dbGroup != null) {

            String senderIdentifier = (String) hashMessage.get("SENDER_IDENTIFIER");
            // A value of -1 means the group has no thread yet; nothing is stored in that case.
            int threadId = mLocalDatabaseFacade.getThreadGroupIdentifier(dbGroup.getIdentifier());

            if (threadId != -1) {

                // Contatto del mittente del messaggio di gruppo:
                String ownAccountIdentifier = (String) hashMessage.get(OutputParameters.USER_ACCOUNT_IDENTIFIER);

                // The own account is never added as a contact, even when it appears as the sender
                // of a group message.
                if (!senderIdentifier.equals(ownAccountIdentifier)) {

                    DBContact senderContact = mLocalDatabaseFacade.getContact(senderIdentifier);

                    // An unknown sender is added to the device database with a first name equal to
                    // the identifier minus a leading "0039", so "0039123" becomes "123", while the
                    // full identifier stays the key.
                    if (senderContact == null) {

                        // Rimozione del prefisso 0039 dal numero di telefono:
                        String senderFistName = new String(senderIdentifier);

                        if (senderFistName.startsWith("0039")) {
                            senderFistName = senderFistName.substring(4, senderFistName.length());
                        }

                        // Aggiunta del contatto del mittente del messaggio nella rubrica del device:
                        mLocalDatabaseFacade.addContact(senderIdentifier, senderFistName, "", true, false, "default");
                    }
                }

                // THREAD_TYPE 1 makes saveMessageOnDb refresh the thread found by
                // GROUP_SERVER_IDENTIFIER. STATUS_MESSAGE 5 is the stored status of a new message.
                // DATE_SEND_MESSAGE copies SEND_DATE because saveMessageOnDb reads only the
                // former.
                hashMessage.put("THREAD_ID", threadId);
                hashMessage.put("THREAD_TYPE", 1);
                hashMessage.put("STATUS_MESSAGE", 5);
                hashMessage.put("DATE_SEND_MESSAGE", hashMessage.get("SEND_DATE"));
                hashMessage.put("SENDER_MESSAGE", senderIdentifier);
                hashMessage.put("SUBJECT", dbGroup.getName());

                saveMessageOnDb(hashMessage);
            }
        }
    }

    /**
     * For sender-keyed chats the conversation is identified by SENDER_IDENTIFIER. A message is
     * stored only when its sender is not blocked and its SERVER_MESSAGE_ID is not already in the
     * database.
     */
    private void receiveChatMessage(HashMap<String, Object> hashMessage) {

        if (ErrorManager.check(hashMessage != null)) {

            String senderIdentifier = (String) hashMessage.get("SENDER_IDENTIFIER");
            LocalDatabaseFacade localDatabaseFacade = LocalDatabaseFacade.getInstance();
            DBContact contact = localDatabaseFacade.getContact(senderIdentifier);

            // Messages from a blocked contact are discarded without any notification; unknown
            // senders count as not blocked.
            if (contact == null || !contact.isBlocked()) {

                // Rimozione del prefisso 0039 dal numero di telefono:
                String senderFistName = new String(senderIdentifier);

                if (senderFistName.startsWith("0039")) {
                    senderFistName = senderFistName.substring(4, senderFistName.length());
                }

                // With the registered user in memory, the new contact goes through the in-memory
                // ContactBook; otherwise it is written directly to the local database with the
                // same trimmed name.
                if (contact == null) {

                    if (User.userExistInMemory()) {

                        ContactBook cb = User.getRegisteredUser().getContactBook();

                        cb.addContact(senderIdentifier, senderFistName, null, null, false, null);

                    } else {

                        localDatabaseFacade.addContact(senderIdentifier, senderFistName, "", true, false, "default");
                    }
                }

                // The id stays 0 when the in-memory path cannot find the contact it just added, or
                // finds that ThreadsManager already has a conversation for it.
                int threadId = 0;

                // l'identificatore della conversazione è la SENDER_IDENTIFIER
                HashMap<String, Object> threadDetails = localDatabaseFacade.getConversation(senderIdentifier);

                // With no stored conversation, a user in memory gets a new conversation from
                // ThreadsManager, whose id is used. Otherwise the conversation is created in the
                // database, dated with the message's SEND_DATE, and read back to obtain its
                // THREAD_ID.
                if (threadDetails == null) {

                    if (User.userExistInMemory()) {

                        ContactBook contactBook = User.getRegisteredUser().getContactBook();
                        ThreadsManager threadManager = User.getRegisteredUser().getThreadManager();
                        Contact contactCreated = contactBook.getContact(senderIdentifier);

                        if (contactCreated != null && !threadManager.conversationExists(contactCreated)) {

                            it.wind.windtalk.DataModel.Thread conversationCreated = threadManager.createNewConversation(contactCreated, true);
                            threadId = conversationCreated.getThreadId();
                        }

                    } else {

                        Date date = (Date) hashMessage.get("SEND_DATE");
                        localDatabaseFacade.createConversation(senderIdentifier, date);
                        threadDetails = localDatabaseFacade.getConversation(senderIdentifier);
                        threadId = (int) threadDetails.get("THREAD_ID");
                    }

                } else {

                    threadId = (int) threadDetails.get("THREAD_ID");
                }

                //Se il messaggio non è presente nel db
                String messageStanzaId = (String) hashMessage.get("SERVER_MESSAGE_ID");

                boolean messageExist = localDatabaseFacade.messageExist(messageStanzaId);

                if (!messageExist) {
                    hashMessage.put("THREAD_ID", threadId);
                    hashMessage.put("THREAD_TYPE", 0);
                    hashMessage.put("STATUS_MESSAGE", 5);
                    hashMessage.put("DATE_SEND_MESSAGE", hashMessage.get("SEND_DATE"));
                    saveMessageOnDb(hashMessage);
                }
            }
        }
    }

    /**
     * The map must hold TYPE, STATUS_MESSAGE and THREAD_ID as non-null Integer values, and
     * THREAD_TYPE too when a user is in memory, because they are unboxed. DATE_SEND_MESSAGE must
     * be a Date. subject is always passed as null to the create methods.
     */
    public static void saveMessageOnDb(HashMap<String, Object> hashMessage) {

        if (ErrorManager.check(hashMessage != null)) {

            LocalDatabaseFacade databaseFacade = LocalDatabaseFacade.getInstance();

            // Recupero le informazioni del messaggio gia decoficate
            int type = (int) hashMessage.get("TYPE");
            String senderIdentifier = (String) hashMessage.get("SENDER_IDENTIFIER");
            String serverMessageId = (String) hashMessage.get("SERVER_MESSAGE_ID");
            Date sendDate = (Date) hashMessage.get("DATE_SEND_MESSAGE");
            int statusMessage = (int) hashMessage.get("STATUS_MESSAGE");
            int threadId = (int) hashMessage.get("THREAD_ID");
            String subject = null;
            String thumb = (String) hashMessage.get("THUMB");
            String url = (String) hashMessage.get("URL");

            // If the server id is already stored, only its status is set to 0, with no
            // notification or view refresh. A null id or an unknown id falls through to creating a
            // new message by TYPE.
            boolean exists = databaseFacade.messageExist(serverMessageId);
            Logger.i(TAG, "Gcm -----> " + serverMessageId + " " + exists);

            if (serverMessageId != null && exists) {
                databaseFacade.updateStatusMessage(0, serverMessageId);

            } else {

                // A TYPE with no case here, such as 5 or 9, stores nothing but still reaches the
                // notification and refresh steps below.
                switch (type) {
                    case 0:
                        String textMessage = (String) hashMessage.get("TEXT_MESSAGE");

                        // Text from special contacts is treated as HTML and flattened with
                        // Html.fromHtml. The result is written back into the map so the
                        // notification shows the converted text too.
                        if (UtilsContact.getInstance().isSpecialContact(senderIdentifier)) {
                            textMessage = String.valueOf(Html.fromHtml(textMessage));
                            hashMessage.put("TEXT_MESSAGE", textMessage);
                        }

                        databaseFacade.createTextMessage(senderIdentifier, textMessage, threadId, serverMessageId, statusMessage, subject, sendDate);
                        break;
                    case 1:
                        Double lng = (Double) hashMessage.get("LONGITUDE");
                        Double lat = (Double) hashMessage.get("LATITUDE");
                        String text = (String) hashMessage.get("TEXT");
                        // Location messages are always stored with a null URL, even when the
                        // payload carries one.
                        url = null;
                        databaseFacade.createLocationMessage(senderIdentifier, lng, lat, text, threadId, serverMessageId, statusMessage, url, sendDate);
                        break;
                    case 2:
                        // Local file names come from Utils.getFilename plus an extension, while
                        // the payload URL and THUMB are passed alongside them. Image and video
                        // cases call it twice to get separate main and thumbnail names.
                        String filenameAudio = Utils.getFilename() + ".mp4";
                        databaseFacade.createAudioMessage(senderIdentifier, filenameAudio, url, threadId, serverMessageId, statusMessage, subject, sendDate);
                        break;
                    case 3:
                        String caption = (String) hashMessage.get("CAPTION");
                        String filenameImage = Utils.getFilename() + ".jpg";
                        String filenameThumbImage = Utils.getFilename() + ".jpg";
                        databaseFacade.createImageMessage(senderIdentifier, filenameImage, filenameThumbImage, caption, url, thumb, threadId, serverMessageId, statusMessage, subject, sendDate);
                        break;
                    case 4:
                        String filenameThumbVideo = Utils.getFilename() + ".jpg";
                        String filenameVideo = Utils.getFilename() + ".mp4";
                        databaseFacade.createVideoMessage(senderIdentifier, filenameVideo, filenameThumbVideo, url, thumb, threadId, serverMessageId, statusMessage, subject, sendDate);
                        break;
                    case 7:
                        String name = (String) hashMessage.get("NAME");
                        String phone = (String) hashMessage.get("PHONE");
                        String email = (String) hashMessage.get("EMAIL");
                        databaseFacade.createContactMessage(senderIdentifier, name, phone, email, threadId, serverMessageId, statusMessage, subject, sendDate);
                        break;
                    case 8:
                        String invioCreditoText = hashMessage.get("INVIO_CREDITO_MESSAGE").toString();
                        String idTransferCredit = hashMessage.get("INVIO_CREDITO_ID_TRANSAZIONE").toString();
                        databaseFacade.createInvioCreditoMessage(senderIdentifier, invioCreditoText, idTransferCredit, threadId, serverMessageId, statusMessage, subject, sendDate);
                        break;
                    case 12:

                        double latSeguimi = (double) hashMessage.get("LATITUDE");
                        double lngSeguimi = (double) hashMessage.get("LONGITUDE");
                        String textSeguimi = hashMessage.get("TEXT").toString();
                        // The casts require the decoder to have produced a Double for each
                        // coordinate and a Long for DURATION; other boxed types throw
                        // ClassCastException. Here EXPIRED_DATE is read as a Date.
                        long durationSeguimi = (long) hashMessage.get("DURATION");
                        Date data = (Date) hashMessage.get("EXPIRED_DATE");
                        String statusSeguimi = hashMessage.get("STATUS_SEGUIMI").toString();

                        databaseFacade.createSeguimiMessage(senderIdentifier, lngSeguimi, latSeguimi, textSeguimi, threadId, serverMessageId, statusMessage, subject, sendDate, durationSeguimi, data, statusSeguimi);
                        break;
                    case 14:
                        String stickerSetId = hashMessage.get("STICKER_SET_ID").toString();
                        String stickerId = hashMessage.get("STICKER_ID").toString();
                        String stickerText = hashMessage.get("STICKER_TEXT").toString();

                        databaseFacade.createStickerMessage(senderIdentifier, stickerSetId, stickerId, stickerText, threadId, serverMessageId, statusMessage, subject, sendDate);
                        break;
                    case 15:

                        String idGoldenTicket = hashMessage.get("ID").toString();
                        String msisdnGoldenTicket = hashMessage.get("MSISDN").toString();
                        String ropzVendorGoldenTicket = hashMessage.get("ROPZ_VENDOR").toString();
                        String prefissoGoldenTicket = hashMessage.get("PREFISSO").toString();
                        String crmCodeGoldenTicket = hashMessage.get("CRM_CODE").toString();
                        String tipologiaGoldenTicket = hashMessage.get("TIPOLOGIA").toString();
                        String pinGoldenTicket = hashMessage.get("PIN").toString();
                        String offerGoldenTicket = hashMessage.get(OutputParameters.OFFER).toString();
                        String textGoldenTicket = (String) hashMessage.get("TEXT");
                        String ticketTypeGoldenTicket = (String) hashMessage.get("TICKET_TYPE");
                        // In this case EXPIRED_DATE is read as a String and parsed with
                        // Utils.getDatetimeGGMMYYYY, unlike case 12, where the same key holds a
                        // Date.
                        String expiredText = (String) hashMessage.get("EXPIRED_DATE");
                        Date dataGoldenTicket = Utils.getDatetimeGGMMYYYY(expiredText);

                        databaseFacade.createGoldenTicketMessage(senderIdentifier, idGoldenTicket, msisdnGoldenTicket, ropzVendorGoldenTicket, crmCodeGoldenTicket, tipologiaGoldenTicket, prefissoGoldenTicket, pinGoldenTicket,
                                dataGoldenTicket, offerGoldenTicket, textGoldenTicket, ticketTypeGoldenTicket, threadId, serverMessageId, statusMessage, subject, sendDate);
                        break;
                    case 18:

                        String body = hashMessage.get("BODY").toString();
                        String attachmentType = hashMessage.get("ATTACHMENT_TYPE").toString();
                        String attachmentThumb = hashMessage.get("ATTACHMENT_THUMB").toString();
                        String attachmentId = hashMessage.get("ATTACHMENT_ID").toString();
                        String caseid = hashMessage.get("CASE_ID").toString();
                        String secret = hashMessage.get("SECRET").toString();
                        String filename = hashMessage.get("FILENAME").toString();
                        String mimetype = hashMessage.get("MIMETYPE").toString();

                        databaseFacade.createAttachmentMessage(senderIdentifier, body, attachmentType, attachmentThumb, attachmentId, caseid, secret, filename, mimetype, threadId, serverMessageId, statusMessage, subject, sendDate);
                        break;
                    case 21:

                        String title = (String) hashMessage.get("TITLE");
                        String description = (String) hashMessage.get("DESCRIPTION");
                        String imageUrl = (String) hashMessage.get("IMAGE_URL");
                        String site = (String) hashMessage.get("SITE");
                        String textPreview = (String) hashMessage.get("TEXT_MESSAGE");

                        String imageFilename = null;
                        // A preview image file name is reserved only for a non-empty image URL;
                        // otherwise the stored file name stays null.
                        if (imageUrl != null && !imageUrl.isEmpty())
                            imageFilename = Utils.getFilename() + ".jpg";

                        databaseFacade.createPreviewUrlMessage(senderIdentifier, title, description, imageUrl, imageFilename, site, textPreview, threadId, serverMessageId, statusMessage, subject, sendDate);
                        break;
                    case 22:

                        // ITEMS is the bundle's "items" string, with its outer quotes removed in
                        // manageMessageNotification.
                        String classAction = hashMessage.get("CLASS_ACTION").toString();
                        String ropz = hashMessage.get("ROPZ").toString();
                        String itemsString = hashMessage.get("ITEMS").toString();
                        String displayMessage = hashMessage.get("DISPLAY_MESSAGE").toString();
                        Gson gson = new Gson();
                        GenericMessageResponseModel genericMessageResponseModel;

                        // On a parse failure the exception is logged and reported, then the method
                        // returns. No generic message is stored, no notification is shown and no
                        // view is refreshed.
                        try {
                            genericMessageResponseModel = gson.fromJson(itemsString, GenericMessageResponseModel.class);
                        } catch (Throwable e) {
                            Logger.i("Throwable",e+"");
                            ErrorManager.exception(e);
                            return;
                        }

                        List<GenericMessageItem> items = new ArrayList<>();

                        for (GenericMessageItemResponseModel item : genericMessageResponseModel.getItems()) {
                            String value = item.getValue();
                            String genericCaption = item.getCaption();
                            String actionTargetUrl = item.getActionTargetURL();

                            // Each item's string fields are mapped to enum values with fromString.
                            // The ItemType then picks which of the six item classes is built, all
                            // from the same caption, action, trigger, target, target URL and
                            // value.
                            GenericMessageItem.Action action = GenericMessageItem.Action.fromString(item.getAction());
                            GenericMessageItem.ActionTarget actionTarget = GenericMessageItem.ActionTarget.fromString(item.getActionTarget());
                            GenericMessageItem.ActionTrigger trigger = GenericMessageItem.ActionTrigger.fromString(item.getTrigger());
                            GenericMessageItem.ItemType genericItemType = GenericMessageItem.ItemType.fromString(item.getType());

                            switch (genericItemType) {
                                case IMAGE:
                                    items.add(new ImageMessageItem(genericCaption, action, trigger, actionTarget, actionTargetUrl, value));
                                    break;
                                case VIDEO:
                                    items.add(new VideoMessageItem(genericCaption, action, trigger, actionTarget, actionTargetUrl, value));
                                    break;
                                case ANIMATION:
                                    items.add(new AnimationMessageItem(genericCaption, action, trigger, actionTarget, actionTargetUrl, value));
                                    break;
                                case TEXT:
                                    items.add(new TextMessageItem(genericCaption, action, trigger, actionTarget, actionTargetUrl, value));
                                    break;
                                case AUDIO:
                                    items.add(new AudioMessageItem(genericCaption, action, trigger, actionTarget, actionTargetUrl, value));
                                    break;
                                case DEFAULT:
                                    items.add(new DefaultMessageItem(genericCaption, action, trigger, actionTarget, actionTargetUrl, value));
                                    break;
                            }
                        }

                        // The message's status is set to 0 after construction, before storing; the
                        // thread id is given to createGenericMessage separately.
                        GenericMessage genericMessage = new GenericMessage(null, sendDate, senderIdentifier, null, serverMessageId, statusMessage, null, classAction, ropz, items, displayMessage);
                        genericMessage.setStatus(0);
                        databaseFacade.createGenericMessage(genericMessage, threadId);
                        break;
                }

                // Notifies for every newly stored message, using the map as completed above,
                // including any HTML-converted text.
                UtilsNotification.getInstance().showNotificationMessage(hashMessage);

                // The refresh runs only with the registered user in memory. The thread is looked
                // up by SENDER_IDENTIFIER for type 0 or GROUP_SERVER_IDENTIFIER for type 1, then
                // updated and re-filtered. ON_REFRESH_VIEW is fired even when no thread is found.
                if (User.userExistInMemory()) {

                    String threadServerIdentifier = null;

                    Integer threadType = (int) hashMessage.get("THREAD_TYPE");

                    if (threadType == 0) {
                        threadServerIdentifier = (String) hashMessage.get("SENDER_IDENTIFIER");
                    } else if (threadType == 1) {
                        threadServerIdentifier = (String) hashMessage.get("GROUP_SERVER_IDENTIFIER");
                    }

                    if (threadServerIdentifier != null) {

                        it.wind.windtalk.DataModel.Thread thread = User.getRegisteredUser().getThreadManager().getThread(threadServerIdentifier);

                        if (thread != null) {
                            thread.update();
                            User.getRegisteredUser().getThreadManager().updateFilteredThreads(thread);
                        }
                    }

                    GlobalEventsDispatcher.getInstance().fireEvent("ON_REFRESH_VIEW", null);
                }
            }
        }
    }
}
