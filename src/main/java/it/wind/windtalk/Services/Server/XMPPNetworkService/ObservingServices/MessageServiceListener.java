/*
 * Turns incoming XMPP messages for one account into application events. Messages reach
 * processMessage from three sources: Smack's chat message listener, the offline-message listener
 * and a push-event listener, all registered in init. Each message is queued as an operation that
 * drops delivery receipts and already-stored messages, then fires NEW_MESSAGE with a parameter map
 * for plain text or for an out-of-band extension type, or STATE_CHANGED for a chat state. start
 * must run before stop: start calls init and re-runs it whenever the chat is renewed, and stop
 * removes the registrations. The listener and pushListener fields hold the current registrations
 * so that a re-init can replace or keep them.
 */
package it.wind.windtalk.Services.Server.XMPPNetworkService.ObservingServices;

import android.text.Html;

import it.wind.windtalk.DataModel.Group;
import it.wind.windtalk.DataModel.Services;
import it.wind.windtalk.DataModel.User;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Events.EventsDispatcher;
import it.wind.windtalk.Foundations.Events.EventsDispatcherListener;
import it.wind.windtalk.Foundations.Execution.Queue.DirectAsyncOperation;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Foundations.Utils.SharedPreferencesUtils;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.Foundations.Utils.UtilsContact;
import it.wind.windtalk.R;
import it.wind.windtalk.Services.Server.OutputParameters;
import it.wind.windtalk.Services.Server.Session.XMPP.Environment.ChatEventsListener;
import it.wind.windtalk.Services.Server.Session.XMPP.Environment.XMPPChat;
import it.wind.windtalk.Services.Server.Session.XMPP.Environment.XMPPEnvironment;
import it.wind.windtalk.Services.Server.XMPPNetworkService.AttachmentDownloaders.AudioDownloader;
import it.wind.windtalk.Services.Server.XMPPNetworkService.AttachmentDownloaders.ImageDownloader;
import it.wind.windtalk.Services.Server.XMPPNetworkService.AttachmentDownloaders.PreviewUrlImageDownloader;
import it.wind.windtalk.Services.Server.XMPPNetworkService.AttachmentDownloaders.VideoDownloader;
import it.wind.windtalk.Services.Server.XMPPNetworkService.Provider.ArchivedExtension;
import it.wind.windtalk.Utilities.Application;

import java.util.HashMap;

import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.chatstates.ChatState;
import org.jivesoftware.smackx.chatstates.ChatStateListener;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;

/**
 * Implements ChatStateListener so Smack can deliver typing states straight to stateChanged, while
 * processMessage overrides the parent's message callback; every registration this instance makes
 * is bound to the single account passed at construction.
 */
public class MessageServiceListener extends SynchronizedServiceListener implements ChatStateListener {
    /**
     * Chat-state XML namespace, used to find the chat-state extension on messages that carry
     * neither a body nor an out-of-band extension.
     */
    public static final String NAMESPACE = "http://jabber.org/protocol/chatstates";

    /**
     * Key for getEnvironment().getChat in start, stop and init; each of them throws
     * IllegalArgumentException when no chat is found for it.
     */
    private String accountIdentifier;
    /**
     * Current offline-message callback; init removes the previous one before registering a new
     * one, so a renewal does not leave two callbacks delivering the same offline message twice.
     */
    private OfflineMessagesServiceListener.OfflineChatMessagesEventsListener listener = null;
    /**
     * Push callback, registered only while this is null; stop unregisters it and resets it to null
     * so that the next init registers a fresh one.
     */
    private EventsDispatcherListener pushListener = null;

    /**
     * Registers nothing; start has to be called before any message is received.
     */
    public MessageServiceListener(XMPPEnvironment environment, String accountIdentifier) {
        super(environment, 10, 10);
        this.accountIdentifier = accountIdentifier;
    }

    /**
     * The synchronized lock only covers enqueueing, so the method returns before the message is
     * examined, and the actual handling runs later inside onExecute using the final chat and
     * message references; the chat argument is not read by the handling code.
     */
    @Override
    public synchronized void processMessage(final org.jivesoftware.smack.chat.Chat chat, final Message message) {
        // All parsing and event firing happen inside this operation, so the order and thread in
        // which messages are handled is decided by the queue from getQueue, not by the caller.
        getQueue().enqueue(new DirectAsyncOperation() {
            @Override
            public void onExecute() {
                // A null message skips the whole body and fires no event.
                if (ErrorManager.check(message != null)) {

                    // check if the message is an attachment
                    ExtensionElement packetExtensionOOB = message.getExtension("jabber:x:oob");

                    // retrieve time delay
                    DelayInformation inlineDelayInformation = DelayInformation.from(message);

                    // Chat delivery receipt
                    DeliveryReceipt deliveryReceipt = DeliveryReceipt.from(message);

                    // Delivery receipts end here without any event; only messages without a
                    // receipt go on.
                    if (deliveryReceipt == null) {

                        //retrieve the id stanza of the archived message
                        String stanzaIdArchived = null;
                        // This initial value is always overwritten by the stored-message check
                        // below.
                        boolean isArchiveMessage = false;
                        // The archived extension is read through the two-argument lookup and
                        // assigned to ArchivedExtension; any exception, for example a
                        // ClassCastException if a different element type is registered under that
                        // name, is swallowed and stanzaIdArchived stays null.
                        try {
                            ArchivedExtension criteria = message.getExtension("archived", "jabber:client");
                            if (criteria != null) {
                                stanzaIdArchived = criteria.getId();
                            }
                        } catch (Exception e) {
                        }
                        /*Retrive Stanza ID
                        * if the message
                        *  is a normal message
                        *  will have an id corresponding to stanza id*/
                        String stanzaId = message.getStanzaId();

                        // we raise this variable to true if there is a value for the server ID
                        // and it already exists in the local db.
                        if (stanzaId != null && Services.getInstance().existMessage(stanzaId)) {
                            isArchiveMessage = true;
                        } else {
                            isArchiveMessage = false;
                        }
                        // handle new messages, or already stored messages that carry an archived id
                        if (!isArchiveMessage || stanzaIdArchived != null) {

                            // Together with the condition above, three cases result: a message
                            // whose stanza id is not stored yet is processed normally; a stored
                            // message with an archived id has both ids updated and is then
                            // processed again, so its events fire a second time; a stored message
                            // without an archived id is dropped silently. Example: stored stanza
                            // id "abc" with archived id "123" calls updateArchivedId("123",
                            // "abc"), records "123" in settings, then fires NEW_MESSAGE.
                            if (isArchiveMessage) {
                                // occurs only if the stanzaId is exist in the local database
                                // and the stanzaIdArchived is not null
                                // we checked the stanzaId existence before
                                Services.getInstance().updateArchivedId(stanzaIdArchived, stanzaId);
                                // we update the Settings table
                                Services.getInstance().updateArchivedIdSettingsTable(stanzaIdArchived);
                            }
                            // A missing stanza id is logged as the text "null" because of the
                            // string concatenation.
                            Logger.i("StanzaId Receiver", stanzaId + "");

                            //retrieve the message body
                            String messageText = message.getBody();

                            // check if the message is a common message
                            if (packetExtensionOOB == null && messageText != null) {

                                // Map for the plain-text path, used only when there is a body and
                                // no out-of-band extension.
                                HashMap<String, Object> parameters = new HashMap<String, Object>();

                                // Bodies from senders whose address contains one of four
                                // configured account identifiers are converted from HTML to plain
                                // text; because contains is used, a full address with domain and
                                // resource still matches. Bodies from all other senders are kept
                                // exactly as received.
                                if (message.getFrom().contains(Application.getInstance().getResources().getString(R.string.assistenza_account_identifier)) ||
                                        message.getFrom().contains(Application.getInstance().getResources().getString(R.string.assistenza_business_account_identifier)) ||
                                        message.getFrom().contains(Application.getInstance().getResources().getString(R.string.feedback_account_identifier)) ||
                                        message.getFrom().contains(Application.getInstance().getResources().getString(R.string.gamification_account_identifier))) {
                                    // String.valueOf turns the Spanned result of Html.fromHtml
                                    // into a plain String before it is checked and stored.
                                    messageText = String.valueOf(Html.fromHtml(messageText));
                                }

                                // An empty body, whether received that way or produced by the
                                // conversion above, fires no event.
                                if(!messageText.isEmpty()) {
                                    parameters.put("TEXT_MESSAGE", messageText);
                                    parameters.put("SERVER_MESSAGE_ID", stanzaId);
                                    parameters.put("MESSAGE_ARCHIVED_ID", stanzaIdArchived);
                                    parameters.put("FROM", message.getFrom());
                                    setSendDateMessage(inlineDelayInformation, parameters);
                                    // The same constant 5 is used on the attachment path too, so
                                    // both kinds of incoming message start with one status value.
                                    parameters.put("STATUS_MESSAGE", 5);

                                    // Consumers receive TEXT_MESSAGE, SERVER_MESSAGE_ID,
                                    // MESSAGE_ARCHIVED_ID (null without an archived extension),
                                    // FROM, DATE_SEND_MESSAGE and STATUS_MESSAGE.
                                    fireEvent("NEW_MESSAGE", parameters);
                                }
                            } else {
                                // The enclosing else is reached when an out-of-band extension is
                                // present, whether or not there is a body, or when the body is
                                // null; only the first of these is handled here.
                                if (packetExtensionOOB != null) {
                                    // Only DefaultExtensionElement instances are read; any other
                                    // element type under the out-of-band name fires no event.
                                    if (packetExtensionOOB instanceof DefaultExtensionElement) {
                                        // casting
                                        DefaultExtensionElement packetDefaultExtensionElement = ((DefaultExtensionElement) packetExtensionOOB);

                                        // Logs each child element name of the extension; nothing
                                        // else depends on it.
                                        for (String currentElement : packetDefaultExtensionElement.getNames()) {
                                            Logger.i("line_service - packetDefaultExtensionElement", "" + currentElement);
                                        }
                                        // Profile flags from the line-service sender are applied
                                        // before the type switch and independently of it, so they
                                        // take effect even when the extension carries no type.
                                        if (message.getFrom() != null && message.getFrom().contains(Application.getInstance().getResources().getString(R.string.line_service_account_identifier))) {
                                            String msisdn_type = packetDefaultExtensionElement.getValue("msisdn_type");
                                            if(msisdn_type != null) {
                                                // Only the exact value "Postpagato" changes the
                                                // preference, and only to true; any other value
                                                // leaves the stored flag as it was.
                                                if(msisdn_type.length() > 0 && msisdn_type.equals("Postpagato")){
                                                    SharedPreferencesUtils.getInstance().setPostPaid(true);
                                                }
                                            }
                                            // An absent msisdn_profile leaves the user untouched;
                                            // "Consumer" and "Corporate" select their setters; an
                                            // empty or any other value falls to the third setter.
                                            // Matching uses equals, so "consumer" in lowercase
                                            // goes to the third setter.
                                            String msisdn_profile = packetDefaultExtensionElement.getValue("msisdn_profile");
                                            if(msisdn_profile != null) {
                                                if(!msisdn_profile.isEmpty()){
                                                    if(msisdn_profile.equals("Consumer")) {
                                                        User.getRegisteredUser().setIsConsumer();
                                                    } else if(msisdn_profile.equals("Corporate")) {
                                                        User.getRegisteredUser().setIsBusiness();
                                                    } else {
                                                        User.getRegisteredUser().setNotWind();
                                                    }
                                                } else {
                                                    User.getRegisteredUser().setNotWind();
                                                }
                                            }
                                        }
                                        // type drives the switch below; an extension without it
                                        // ends handling with no event.
                                        String type = packetDefaultExtensionElement.getValue("type");

                                        if (type != null) {
                                            // Every value is read up front whatever the type;
                                            // getValue returns null for names the extension lacks,
                                            // so values a case does not use are simply null.
                                            String thumb = packetDefaultExtensionElement.getValue("thumb");
                                            String url = packetDefaultExtensionElement.getValue("url");
                                            String caption = packetDefaultExtensionElement.getValue("caption");
                                            String lat = packetDefaultExtensionElement.getValue("lat");
                                            String lng = packetDefaultExtensionElement.getValue("lng");
                                            String text = packetDefaultExtensionElement.getValue("text");
                                            String duration = packetDefaultExtensionElement.getValue("duration");
                                            String expired_date = packetDefaultExtensionElement.getValue("expired_date");
                                            String status = packetDefaultExtensionElement.getValue("status");
                                            String name = packetDefaultExtensionElement.getValue("name");
                                            String phone = packetDefaultExtensionElement.getValue("phone");
                                            String email = packetDefaultExtensionElement.getValue("email");
                                            String messageInvioCredito = packetDefaultExtensionElement.getValue("credito");
                                            String idTransazione = packetDefaultExtensionElement.getValue("idtransfer");
                                            String creditDonor = packetDefaultExtensionElement.getValue("donor");
                                            String creditReceiver = packetDefaultExtensionElement.getValue("receiver");
                                            String creditAmount = packetDefaultExtensionElement.getValue("amount");
                                            String creditMessageId = packetDefaultExtensionElement.getValue("message_id");
                                            String creditResult = packetDefaultExtensionElement.getValue("result");
                                            String sticker_set_id = packetDefaultExtensionElement.getValue("sticker_set_id");
                                            String sticker_id = packetDefaultExtensionElement.getValue("sticker_id");
                                            String serverGroupId = packetDefaultExtensionElement.getValue("serverGroupId");

                                            // golden ticket
                                            String golden_ticket_id = packetDefaultExtensionElement.getValue("id");
                                            String golden_ticket_msisdn = packetDefaultExtensionElement.getValue("msisdn");
                                            String golden_ticket_ropzVendor = packetDefaultExtensionElement.getValue("ropzVendor");
                                            String golden_ticket_crmCode = packetDefaultExtensionElement.getValue("crmCode");
                                            String golden_ticket_tipologia = packetDefaultExtensionElement.getValue("tipologia");
                                            String golden_ticket_prefisso = packetDefaultExtensionElement.getValue("prefisso");
                                            String golden_ticket_pin = packetDefaultExtensionElement.getValue("pin");
                                            String golden_ticket_expired_date = packetDefaultExtensionElement.getValue("dataScadenza");
                                            String golden_ticket_offer = packetDefaultExtensionElement.getValue("offer");
                                            String golden_ticket_ticket_type = packetDefaultExtensionElement.getValue("ticket_type");

                                            // saldo business
                                            String html_saldo_biz = packetDefaultExtensionElement.getValue("html");

                                            // attachment
                                            String attachment_type = packetDefaultExtensionElement.getValue("attachment-type");
                                            String attachment_thumb = packetDefaultExtensionElement.getValue("attachment-thumb");
                                            String attachment_id = packetDefaultExtensionElement.getValue("attachment-id");
                                            String caseid = packetDefaultExtensionElement.getValue("caseid");
                                            String filename = packetDefaultExtensionElement.getValue("filename");
                                            String mimetype = packetDefaultExtensionElement.getValue("mimetype");
                                            String secret = packetDefaultExtensionElement.getValue("secret");

                                            // preview_url
                                            String title = packetDefaultExtensionElement.getValue("title");
                                            String desc = packetDefaultExtensionElement.getValue("description");
                                            String image_url = packetDefaultExtensionElement.getValue("image_url");
                                            String site = packetDefaultExtensionElement.getValue("site");
                                            // Reads the same "text" element as text above, so
                                            // textLink always equals text.
                                            String textLink = packetDefaultExtensionElement.getValue("text");

                                            // broadcast_message
                                            String class_action = packetDefaultExtensionElement.getValue("class");
                                            String ropz = packetDefaultExtensionElement.getValue("ropz");
                                            String items = packetDefaultExtensionElement.getValue("items");
                                            String display_message = packetDefaultExtensionElement.getValue("display_message");

                                            // Keys shared by every case; each case except
                                            // adminRemovesUser adds its own keys and then fires
                                            // NEW_MESSAGE with this map.
                                            HashMap<String, Object> parameters = new HashMap<String, Object>();
                                            parameters.put("SERVER_MESSAGE_ID",stanzaId);
                                            parameters.put("MESSAGE_ARCHIVED_ID", stanzaIdArchived);
                                            parameters.put("FROM", message.getFrom());
                                            parameters.put("STATUS_MESSAGE", 5);
                                            setSendDateMessage(inlineDelayInformation, parameters);

                                            // A sender whose address contains the credit-service
                                            // identifier forces the transfer_credit case whatever
                                            // type says, but only when type was present, since a
                                            // missing type already ended handling above.
                                            if(message.getFrom().contains(UtilsContact.getCREDIT_SERVICE_AI())) {
                                                type = "transfer_credit";
                                            }

                                            // distinguish for the type
                                            switch (type) {
                                                case "image":
                                                    // Two separate Utils.getFilename calls name the full
                                                    // image and the thumbnail, both with a .jpg
                                                    // extension.
                                                    String filename_image = Utils.getFilename() + ".jpg";
                                                    String filename_thumb = Utils.getFilename() + ".jpg";

                                                    // The downloader only receives names and URLs; it
                                                    // travels in the event under ATTACHMENT_DOWNLOADER
                                                    // and is not run by this method.
                                                    ImageDownloader imageDownloader = new ImageDownloader(filename_image, filename_thumb, url, thumb);

                                                    parameters.put("ATTACHMENT_DOWNLOADER", imageDownloader);
                                                    // Only the image case passes a caption.
                                                    parameters.put("CAPTION", caption);

                                                    fireEvent("NEW_MESSAGE", parameters);

                                                    break;
                                                case "video":

                                                    // Video is stored as .mp4 with a .jpg thumbnail; no
                                                    // caption is passed.
                                                    String filename_video = Utils.getFilename() + ".mp4";
                                                    String filename_thumb_video = Utils.getFilename() + ".jpg";

                                                    VideoDownloader videoDownloader = new VideoDownloader(filename_video, filename_thumb_video, url, thumb);

                                                    parameters.put("ATTACHMENT_DOWNLOADER", videoDownloader);

                                                    fireEvent("NEW_MESSAGE", parameters);
                                                    break;
                                                case "audio":

                                                    // Audio gets a single .mp4 file and no thumbnail
                                                    // URL.
                                                    String filename_audio = Utils.getFilename() + ".mp4";
                                                    AudioDownloader audioDownloader = new AudioDownloader(filename_audio, url);

                                                    parameters.put("ATTACHMENT_DOWNLOADER", audioDownloader);

                                                    fireEvent("NEW_MESSAGE", parameters);
                                                    break;
                                                case "location":
                                                    parameters.put("LATITUDE", lat);
                                                    parameters.put("LONGITUDE", lng);
                                                    parameters.put("TEXT", text);

                                                    fireEvent("NEW_MESSAGE", parameters);
                                                    break;
                                                case "seguimi":
                                                    parameters.put("LATITUDE", lat);
                                                    parameters.put("LONGITUDE", lng);
                                                    parameters.put("TEXT", text);
                                                    parameters.put("DURATION", duration);
                                                    // Here EXPIRED_DATE is converted with
                                                    // Utils.getDatetime, whereas the goldenTicket case
                                                    // stores its EXPIRED_DATE as the raw string, so
                                                    // consumers get different value types under the same
                                                    // key.
                                                    parameters.put("EXPIRED_DATE", Utils.getDatetime(expired_date));
                                                    // The location-sharing status goes under its own key
                                                    // and does not replace STATUS_MESSAGE.
                                                    parameters.put("STATUS_SEGUIMI", status);

                                                    fireEvent("NEW_MESSAGE", parameters);
                                                    break;
                                                case "contact":

                                                    parameters.put("NAME", name);
                                                    parameters.put("PHONE", phone);
                                                    parameters.put("EMAIL", email);

                                                    fireEvent("NEW_MESSAGE", parameters);
                                                    break;
                                                // This type value contains a space and must match it
                                                // exactly.
                                                case "invio credito":
                                                    parameters.put("INVIO_CREDITO_MESSAGE", messageInvioCredito);
                                                    parameters.put("INVIO_CREDITO_ID_TRANSAZIONE", idTransazione);

                                                    fireEvent("NEW_MESSAGE", parameters);

                                                    break;
                                                // Reached either by this type value or by the
                                                // credit-service sender override above.
                                                case "transfer_credit":
                                                    parameters.put("CREDIT_RECEIVER", creditReceiver);
                                                    parameters.put("CREDIT_AMOUNT", creditAmount);
                                                    parameters.put("CREDIT_DONOR", creditDonor);
                                                    parameters.put("CREDIT_MESSAGE_ID", creditMessageId);
                                                    parameters.put("CREDIT_RESULT", creditResult);
                                                    parameters.put("CREDIT_TEXT", text);

                                                    fireEvent("NEW_MESSAGE", parameters);

                                                    break;
                                                case "goldenTicket":
                                                    parameters.put("ID", golden_ticket_id);
                                                    parameters.put("MSISDN", golden_ticket_msisdn);
                                                    parameters.put("ROPZ_VENDOR", golden_ticket_ropzVendor);
                                                    parameters.put("CRM_CODE", golden_ticket_crmCode);
                                                    parameters.put("TIPOLOGIA", golden_ticket_tipologia);
                                                    parameters.put("PREFISSO", golden_ticket_prefisso);
                                                    parameters.put("PIN", golden_ticket_pin);
                                                    parameters.put("EXPIRED_DATE", golden_ticket_expired_date);
                                                    // The offer key is taken from OutputParameters
                                                    // rather than a string literal.
                                                    parameters.put(OutputParameters.OFFER, golden_ticket_offer);
                                                    parameters.put("TEXT", text);
                                                    parameters.put("TICKET_TYPE", golden_ticket_ticket_type);

                                                    fireEvent("NEW_MESSAGE", parameters);
                                                    break;
                                                case "sticker":
                                                    parameters.put("STICKER_SET_ID", sticker_set_id);
                                                    parameters.put("STICKER_ID", sticker_id);
                                                    parameters.put("STICKER_TEXT", text);

                                                    fireEvent("NEW_MESSAGE", parameters);
                                                    break;
                                                // Fires no event: looks up the group by
                                                // serverGroupId through the registered user's thread
                                                // manager, casts it to Group and calls
                                                // removeUserFromAdmin with the group id and stanza
                                                // id, so it relies on that group being known
                                                // locally.
                                                case "adminRemovesUser":
                                                    Group gruppo = (Group) User.getRegisteredUser().getThreadManager().getGroup(serverGroupId);
                                                    gruppo.removeUserFromAdmin(serverGroupId, stanzaId);
                                                    break;
                                                // Three type values share one handling, each passing
                                                // the html element under HTML.
                                                case "line_summary":
                                                case "line_data_worklight":
                                                case "get_line_data_worklight":
                                                    parameters.put("HTML", html_saldo_biz);

                                                    fireEvent("NEW_MESSAGE", parameters);
                                                    break;
                                                case "attachment":
                                                    // BODY is the raw message body, which may be null
                                                    // here because this branch does not require a body,
                                                    // and it is not HTML-converted.
                                                    parameters.put("BODY", messageText);
                                                    parameters.put("ATTACHMENT_TYPE", attachment_type);
                                                    parameters.put("ATTACHMENT_THUMB", attachment_thumb);
                                                    parameters.put("ATTACHMENT_ID", attachment_id);
                                                    parameters.put("CASE_ID", caseid);
                                                    parameters.put("SECRET", secret);
                                                    parameters.put("FILENAME", filename);
                                                    parameters.put("MIMETYPE", mimetype);

                                                    fireEvent("NEW_MESSAGE", parameters);
                                                    break;
                                                case "preview_url":
                                                    // The preview image is named with .jpg and fetched
                                                    // from image_url by the downloader carried in the
                                                    // event; the link text goes under TEXT_MESSAGE, the
                                                    // same key plain-text messages use.
                                                    String filename_preview_url_image = Utils.getFilename() + ".jpg";
                                                    PreviewUrlImageDownloader previewUrlImageDownloader = new PreviewUrlImageDownloader(filename_preview_url_image, image_url);
                                                    parameters.put("TITLE", title);
                                                    parameters.put("DESCRIPTION", desc);
                                                    parameters.put("ATTACHMENT_DOWNLOADER", previewUrlImageDownloader);
                                                    parameters.put("SITE", site);
                                                    parameters.put("TEXT_MESSAGE", textLink);

                                                    fireEvent("NEW_MESSAGE", parameters);
                                                    break;
                                                // items is passed as the raw element string without
                                                // parsing.
                                                case "broadcast_message":
                                                    parameters.put("CLASS_ACTION", class_action);
                                                    parameters.put("ROPZ", ropz);
                                                    parameters.put("ITEMS", items);
                                                    parameters.put("DISPLAY_MESSAGE", display_message);

                                                    fireEvent("NEW_MESSAGE", parameters);
                                                    break;
                                            }
                                        }
                                    }
                                } else {
                                    // Reached only for a message with no out-of-band extension and
                                    // no body; the chat-state extension is looked up by namespace
                                    // alone.
                                    ExtensionElement chatStatesExtension = message.getExtension(MessageServiceListener.NAMESPACE);

                                    if (chatStatesExtension != null) {
                                        org.jivesoftware.smackx.chatstates.ChatState currentState = null;

                                        try {
                                            // The element name is used as the enum constant name,
                                            // so an element named "composing" maps to
                                            // ChatState.composing; a name with no matching
                                            // constant throws, is reported, and ends handling
                                            // without an event.
                                            currentState = org.jivesoftware.smackx.chatstates.ChatState.valueOf(chatStatesExtension.getElementName());
                                        } catch (Exception e) {
                                            ErrorManager.exception(e);
                                            // Returns from onExecute only; the queued operation
                                            // simply ends.
                                            return;
                                        }

                                        HashMap<String, Object> parameters = new HashMap<String, Object>();
                                        parameters.put("CURRENT_STATE", currentState);

                                        // Uses the same event name and key as stateChanged, so
                                        // consumers see one shape whether the state came in a
                                        // message or through the chat-state callback.
                                        fireEvent("STATE_CHANGED", parameters);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });

    }

    /**
     * Always puts DATE_SEND_MESSAGE: the delay stamp when the message carries delay information,
     * which offline or archived delivery adds, otherwise null; if reading the stamp throws, null
     * is stored and the exception is logged and reported.
     */
    private void setSendDateMessage(DelayInformation inlineDelayInformation, HashMap<String, Object> parameters) {
        try{
            parameters.put("DATE_SEND_MESSAGE", inlineDelayInformation != null ? inlineDelayInformation.getStamp() : null);
        } catch(Exception e) {
            Logger.printStackTrace(e);
            parameters.put("DATE_SEND_MESSAGE", null);
            ErrorManager.exception(e);
        }

    }

    /**
     * Runs init first, which registers all message listeners, then subscribes to chat renewals so
     * a renewed chat gets its listeners registered again through init.
     */
    @Override
    public void start() {
        // init
        init();

        // retrieve the session information
        final XMPPChat sessionInformations = getEnvironment().getChat(accountIdentifier);

        // Throws when the account has no chat, so start cannot succeed without a chat for
        // accountIdentifier.
        if (!ErrorManager.check(sessionInformations != null)) {
            throw new IllegalArgumentException();
        }

        sessionInformations.addEventsListener(new ChatEventsListener() {
            @Override
            public void onRenewed(XMPPChat element) {
                // Re-registers this as a message listener and swaps the offline callback; the push
                // callback stays as it is because pushListener is already set.
                init();
            }

            // Invalidation leaves all registrations in place until stop is called.
            @Override
            public void onInvalidated(XMPPChat element) { // do nothing
            }
        });
    }

    /**
     * Undoes the registrations made by init: the Smack message listener, the offline callback and
     * the push callback; it throws IllegalArgumentException when the account has no chat.
     */
    @Override
    public void stop() {
        // retrieve the session information
        XMPPChat chat = getEnvironment().getChat(accountIdentifier);

        if (!ErrorManager.check(chat != null)) {
            throw new IllegalArgumentException();
        }

        org.jivesoftware.smack.chat.Chat smackChat = chat.getXMPPChat();

        // stop receiving messages
        smackChat.removeMessageListener(this);
        // listener keeps its reference after removal, so a later init removes it once more before
        // creating a new one.
        OfflineMessagesServiceListener.getInstance(getEnvironment()).removeOfflineChatMessagesEventListener(smackChat, listener);
        EventsDispatcher.getInstance().unregisterListener("ON_PUSH_MESSAGE_RECEIVED", pushListener);
        // Resetting to null lets the next init register a new push callback.
        pushListener = null;
    }

    /**
     * Smack chat-state callback; unlike processMessage it fires STATE_CHANGED directly on the
     * calling thread instead of going through the queue.
     */
    @Override
    public void stateChanged(org.jivesoftware.smack.chat.Chat chat, org.jivesoftware.smackx.chatstates.ChatState state) {
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("CURRENT_STATE", state);

        fireEvent("STATE_CHANGED", parameters);
    }

    /**
     * Registers this for live messages, replaces the offline callback, and registers the push
     * callback only when none exists; throws IllegalArgumentException when the account has no
     * chat.
     */
    private void init() {
        final XMPPChat sessionInfo = getEnvironment().getChat(accountIdentifier);

        if (!ErrorManager.check(sessionInfo != null)) {
            throw new IllegalArgumentException();
        }

        // Both anonymous listeners capture this chat; the push callback keeps the chat captured
        // when it was created, because later init calls do not replace it.
        final Chat chat = sessionInfo.getXMPPChat();

        // start receiving messages
        sessionInfo.getXMPPChat().addMessageListener(this);

        // Skipped on the first init, when no callback exists yet.
        if (listener != null)
            OfflineMessagesServiceListener.getInstance(getEnvironment()).removeOfflineChatMessagesEventListener(chat, listener);
        listener = new OfflineMessagesServiceListener.OfflineChatMessagesEventsListener() {
            @Override
            public void onOfflineMessageReceived(Message message) {
                // Offline messages enter the same queued path as live ones, so the stored-stanza
                // check applies to them as well.
                processMessage(chat, message);
            }
        };

        OfflineMessagesServiceListener.getInstance(getEnvironment()).addOfflineChatMessagesEventListener(chat, listener);

        if (pushListener == null) {
            pushListener = new EventsDispatcherListener() {
                @Override
                public void onEvent(String eventName, Object param) {
                    // The event parameter is cast to a map that must hold a Smack Chat under CHAT
                    // and a Message under MESSAGE; push events for every chat arrive here and are
                    // filtered below.
                    HashMap<String, Object> params = (HashMap<String, Object>) param;

                    Chat chatNotification = (Chat) params.get("CHAT");
                    Message message = (Message) params.get("MESSAGE");

                    String chatParticipant = chatNotification.getParticipant();

                    if(chatParticipant.contains("@")) {
                        chatParticipant = chatParticipant.substring(0, chatParticipant.indexOf("@"));
                    }

                    String ownParticipant = chat.getParticipant();

                    if(ownParticipant.contains("@")) {
                        ownParticipant = ownParticipant.substring(0, ownParticipant.indexOf("@"));
                    }

                    // Matching notifications are processed with the notification's chat, not the
                    // captured one; all others are ignored.
                    if (ownParticipant.equals(chatParticipant)) {
                        processMessage(chatNotification, message);
                    }
                }
            };
            // Registered once while pushListener is null, so repeated init calls do not add
            // duplicate push callbacks.
            EventsDispatcher.getInstance().registerListener("ON_PUSH_MESSAGE_RECEIVED", pushListener);
        }
    }
}
