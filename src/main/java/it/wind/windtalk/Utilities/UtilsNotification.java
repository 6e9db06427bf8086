/*
 * Builds and posts the app's one chat notification for incoming messages that arrive in three
 * shapes: a Message object, a push Bundle, or a HashMap of message fields. Each public entry first
 * runs the matching shouldDisplayNotification overload, which drops the user's own messages and
 * messages for the chat now on screen. Where the entry builds its own text, it reduces the message
 * to a short preview by kind, prefixes the sender name (and group subject), and passes it to
 * sendNotification. sendNotification keeps earlier lines in SharedPreferencesUtils, so each call
 * extends one notification and counts its lines.
 */
package it.wind.windtalk.Utilities;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationCompat;

import it.wind.windtalk.DataModel.ContactBook.Contact;
import it.wind.windtalk.DataModel.Conversation;
import it.wind.windtalk.DataModel.Group;
import it.wind.windtalk.DataModel.Messaging.AttachmentMessage;
import it.wind.windtalk.DataModel.Messaging.AudioMessage;
import it.wind.windtalk.DataModel.Messaging.ContactsMessage;
import it.wind.windtalk.DataModel.Messaging.CreditTransferMessage;
import it.wind.windtalk.DataModel.Messaging.EventMessage;
import it.wind.windtalk.DataModel.Messaging.GoldenTicketMessage;
import it.wind.windtalk.DataModel.Messaging.ImageMessage;
import it.wind.windtalk.DataModel.Messaging.InvioCreditoMessage;
import it.wind.windtalk.DataModel.Messaging.LocationMessage;
import it.wind.windtalk.DataModel.Messaging.Message;
import it.wind.windtalk.DataModel.Messaging.PreviewUrlMessage;
import it.wind.windtalk.DataModel.Messaging.SeguimiMessage;
import it.wind.windtalk.DataModel.Messaging.StickerMessage;
import it.wind.windtalk.DataModel.Messaging.TextMessage;
import it.wind.windtalk.DataModel.Messaging.VideoMessage;
import it.wind.windtalk.DataModel.Messaging.generic.GenericMessage;
import it.wind.windtalk.DataModel.Shop;
import it.wind.windtalk.DataModel.ShopsWind;
import it.wind.windtalk.DataModel.User;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Foundations.Utils.SharedPreferencesUtils;
import it.wind.windtalk.R;
import it.wind.windtalk.Services.Device.LocalDatabaseFacade;
import it.wind.windtalk.Services.Device.Tables.DBContact;
import it.wind.windtalk.UI.Activity.Chat.ChatFragment;
import it.wind.windtalk.UI.Activity.Main.MainActivity;

import java.util.HashMap;

/**
 * Holds no per-instance state; the sender marker and the accumulated notification text live in
 * SharedPreferencesUtils, so they survive across instances and process restarts.
 */
public class UtilsNotification {

    /**
     * Every post reuses this id, so a new notify replaces the visible notification instead of
     * adding another beside it.
     */
    public static final int NOTIFICATION_ID = 1;

    private static UtilsNotification utilsNotification;

    /**
     * Lazily creates the single instance; synchronized so that two threads calling it for the
     * first time still end up sharing one object.
     */
    public static synchronized UtilsNotification getInstance() {
        if (utilsNotification == null) {
            utilsNotification = new UtilsNotification();
        }
        return utilsNotification;
    }

    /**
     * Runs the visibility check, maps the message kind to preview text, updates the stored sender
     * marker, resolves a display name and posts the result. Unlisted kinds produce no
     * notification.
     */
    public void showNotificationMessage(Message message) {

        if (shouldDisplayNotification(message)) {
            Resources res = Application.getInstance().getResources();

            if (message != null) {
                String title = res.getString(R.string.app_name);

                // Stays null for kinds not listed below, and that null makes the method post
                // nothing. The first matching instanceof branch wins, so if one of these types
                // extends another, the earlier check decides the text.
                String textMessage = null;
                if (message instanceof TextMessage) {
                    textMessage = ((TextMessage) message).getTextMessage();
                } else if (message instanceof PreviewUrlMessage) {
                    textMessage = ((PreviewUrlMessage) message).getTextMessage();
                } else if (message instanceof ImageMessage) {
                    textMessage = "Immagine";
                } else if (message instanceof LocationMessage) {
                    textMessage = "Posizione";
                } else if (message instanceof ContactsMessage) {
                    textMessage = "Contatto";
                } else if (message instanceof InvioCreditoMessage) {
                    textMessage = "Invio credito";
                } else if (message instanceof CreditTransferMessage) {
                    textMessage = "Credito";
                } else if (message instanceof AudioMessage) {
                    textMessage = "Registrazione Audio";
                } else if (message instanceof VideoMessage) {
                    textMessage = "Video";
                } else if (message instanceof SeguimiMessage) {
                    textMessage = "Seguimi";
                } else if (message instanceof StickerMessage) {
                    textMessage = ((StickerMessage) message).getStickerText();
                } else if (message instanceof EventMessage) {
                    textMessage = "Evento";
                } else if (message instanceof GoldenTicketMessage) {
                    GoldenTicketMessage goldenTicketMessage = (GoldenTicketMessage) message;
                    // Only a ticket type equal to "platinum", in any letter case, gets a text.
                    // Other ticket types leave textMessage null and show nothing.
                    if (goldenTicketMessage.getTicketType() != null && goldenTicketMessage.getTicketType().equalsIgnoreCase("platinum")) {
                        textMessage = "Hai vinto un Samsung Galaxy S7";
                    }
                } else if (message instanceof AttachmentMessage) {
                    textMessage = "Allegato";
                } else if(message instanceof GenericMessage){
                    textMessage = ((GenericMessage) message).getDisplayMessage();
                }

                if (textMessage != null) {

                    User user = User.getRegisteredUser();

                    // The stored marker records either the one sender of all pending notifications
                    // or "MORE". A group counts as one sender through its server id, so messages
                    // from different members of one group keep a single marker.
                    String senderNotification = SharedPreferencesUtils.getInstance().getSenderNotification();

                    String sender;

                    if (message.getThread() instanceof Group) {
                        sender = ((Group) message.getThread()).getServerId();
                    } else {
                        sender = message.getSenderAccountIdentifier();
                    }

                    // Remember the single sender, or "MORE" once notifications come from different senders
                    if (senderNotification != null && senderNotification.isEmpty()) {
                        SharedPreferencesUtils.getInstance().setSenderNotification(sender);
                    } else {
                        if (senderNotification != null && !senderNotification.equals(sender)) {
                            SharedPreferencesUtils.getInstance().setSenderNotification("MORE");
                        }
                    }

                    // The contact and the shop are looked up by the individual sender, even in
                    // groups, so the name shows the member rather than the group.
                    Contact contact = user.getContactBook().getContact(message.getSenderAccountIdentifier());

                    Shop wind = ShopsWind.getShopsWind().getShopWind(message.getSenderAccountIdentifier());

                    String senderName;

                    // Precedence: the shop label string resource wins, then the address-book
                    // nickname, then the raw account identifier as a last resort.
                    if (wind != null) {
                        senderName = Application.getInstance().getResources().getString(R.string.negozio_wind);
                    } else if (contact != null){
                        senderName = contact.getAddressBookNickname();
                    } else {
                        senderName = message.getSenderAccountIdentifier();
                    }

                    boolean isGroupNotification = false;

                    if (message.getThread() instanceof Group) {
                        isGroupNotification = true;
                        // Example: sender name "S", group subject "Team" and text "Ciao" give
                        // "S@'Team' : Ciao". A one-to-one chat would give "S: Ciao".
                        String prfx = senderName + "@'" + ((Group) message.getThread()).getSubject() + "' : ";
                        textMessage = prfx + textMessage;
                    } else {
                        textMessage = senderName + ": " + textMessage;
                    }

                    sendNotification(textMessage, title, isGroupNotification);
                }
            }
        }
    }

    /**
     * Returns true only when the sender is known, a receiver or group id is present, the sender is
     * not the current account, and no open, non-finishing activity shows a ChatFragment for the
     * same conversation.
     */
    private boolean shouldDisplayNotification(Message message){

        boolean res = false;

        String senderIdentifier = message.getSenderAccountIdentifier();

        if(senderIdentifier != null){

            // The registered user's account id serves as the receiver. It is read a second time
            // below for the self-message check.
            String receiverIdentifier = User.getRegisteredUser().getAccountIdentifier();

            String groupServerIdentifier = null;
            if (message.getThread() instanceof Group) {
                groupServerIdentifier = ((Group) message.getThread()).getServerId();
            }

            if(receiverIdentifier != null || groupServerIdentifier != null){

                String currentAccountIdentifier = User.getRegisteredUser().getAccountIdentifier();
                if(!currentAccountIdentifier.equals(senderIdentifier)){

                    res = true;
                    // The result is already true at this point. With no current activity, or one
                    // that is finishing, the open-chat check is skipped and the notification is
                    // shown.
                    FragmentActivity activity = Application.getInstance().getCurrentActivity();
                    if(activity != null && !activity.isFinishing()){

                        // Looks up the fragment by ChatFragment.TAG in the current activity only.
                        // A chat shown under another tag or in another activity does not suppress
                        // the notification.
                        ChatFragment chatFragment = (ChatFragment) activity.getSupportFragmentManager().findFragmentByTag(ChatFragment.TAG);
                        if(chatFragment != null && chatFragment.getThread() != null){

                            String currentConversationIdentifier = null;
                            if(chatFragment.getThread() instanceof Conversation){
                                currentConversationIdentifier = ((Conversation) chatFragment.getThread()).getContact().getAccountIdentifier();
                            }else if(chatFragment.getThread() instanceof Group){
                                currentConversationIdentifier = ((Group) chatFragment.getThread()).getServerId();
                            }

                            // No notification for the chat that is currently open
                            if(currentConversationIdentifier != null){

                                // The first test matches an open one-to-one chat with the sender.
                                // The second matches an open group with the message's group.
                                // Because the first test also runs for group messages, a group
                                // message is suppressed too when its author's one-to-one chat is
                                // open.
                                if(currentConversationIdentifier.equals(senderIdentifier) || (groupServerIdentifier != null && groupServerIdentifier.equals(currentConversationIdentifier))){
                                    res = false;
                                }
                            }

                        }
                    }
                }
            }
        }

        return res;
    }

    /**
     * Handles a push payload that already holds display text. "msg" is required, "title" falls
     * back to the app name, and the mere presence of "channel" marks it as a group notification
     * for sound, preview and enable settings.
     */
    public void showNotification(Bundle data) {
        Application context = Application.getInstance();
        if (shouldDisplayNotification(data)) {
            String msg = data.getString("msg", null);
            if (msg != null) {
                Logger.hardLong("Received notification NO MSG: "+msg);

                String title = data.getString("title", context.getResources().getString(R.string.app_name));
                String channel = data.getString("channel", null);
                sendNotification(msg, title, channel != null);
            }
        }
    }

    /**
     * Any payload that contains a "message_type" key is never shown, whatever its value. Other
     * payloads need "senderIdentifier", plus "receiver" or "channel".
     */
    private boolean shouldDisplayNotification(Bundle data){

        boolean res = false;

        if(!data.containsKey("message_type")){

            String senderIdentifier = data.getString("senderIdentifier", null);

            if(senderIdentifier != null){

                String receiverIdentifier = data.getString("receiver", null);
                String groupServerIdentifier = data.getString("channel", null);

                if(receiverIdentifier != null || groupServerIdentifier != null){

                    String currentAccountIdentifier = null;
                    // Checks registration before reading the user, so with no registered user the
                    // id stays null and the method returns false.
                    if(User.isUserRegistered()) {
                        currentAccountIdentifier = User.getRegisteredUser().getAccountIdentifier();
                    }
                    if(currentAccountIdentifier != null){

                        if(!currentAccountIdentifier.equals(senderIdentifier)){

                            res = true;
                            FragmentActivity activity = Application.getInstance().getCurrentActivity();

                            if(activity != null && !activity.isFinishing()){

                                ChatFragment chatFragment = (ChatFragment) activity.getSupportFragmentManager().findFragmentByTag(ChatFragment.TAG);

                                if(chatFragment != null && chatFragment.getThread() != null){

                                    String currentConversationIdentifier = null;

                                    if(chatFragment.getThread() instanceof Conversation){
                                        currentConversationIdentifier = ((Conversation) chatFragment.getThread()).getContact().getAccountIdentifier();
                                    }else if(chatFragment.getThread() instanceof Group){
                                        currentConversationIdentifier = ((Group) chatFragment.getThread()).getServerId();
                                    }

                                    if(currentConversationIdentifier != null){

                                        // Uses the same matching rule as the Message overload,
                                        // with the bundle's "channel" value as the group id.
                                        if(currentConversationIdentifier.equals(senderIdentifier) || (groupServerIdentifier != null && groupServerIdentifier.equals(currentConversationIdentifier))){
                                            res = false;
                                        }
                                    }

                                }
                            }
                        }
                    }
                }
            }
        }

        return res;
    }

    /**
     * Synchronized on the singleton because it reads the stored text, appends to it and writes it
     * back. Without that, two concurrent posts could each read the same old text and one line
     * would be lost.
     */
    private synchronized void sendNotification(String message, String title, boolean isGroupNotification) {

        Application context = Application.getInstance();


        String formatSingular = "%s %s";
        int numbersNotification = 1;
        String stringNotification = "nuovo messaggio";
        // Defaults the summary to "1 nuovo messaggio". It changes below only when the accumulated
        // text has more than one line.
        String msgWithNumberNotification = String.format(formatSingular, String.valueOf(numbersNotification), stringNotification);

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Tapping opens MainActivity. FLAG_ONE_SHOT lets the PendingIntent fire once, and request
        // code 0 with the same intent makes every post share that one PendingIntent.
        Intent intent = new Intent(Application.getInstance(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);

        int notificationColor = context.getResources().getColor(R.color.orange_wind);

        Uri uriConversationNotification = SharedPreferencesUtils.getInstance().getConversationTone();
        Uri uriGroupNotification = SharedPreferencesUtils.getInstance().getGroupTone();
        String messageNotification = SharedPreferencesUtils.getInstance().getNotificationMessage();

        // When previews are turned off for this kind of chat, the content is replaced by a generic
        // text before accumulation. The stored history then holds that text instead of the real
        // message.
        if((isGroupNotification && !SharedPreferencesUtils.getInstance().getGroupPreviewMessagge()) || (!isGroupNotification && !SharedPreferencesUtils.getInstance().getConversationPreviewMessagge())) {
            message = "Nuovo Messaggio";
        }
        // Pending notification lines are kept and extended; each line counts as one message
        String largeTextMessage = message;
        // Example: the stored text is "A: hi" and the new message is "B: yo", so the result is "A:
        // hi\nB: yo". Split on "\n", that gives 2 lines and the summary "2 nuovi messaggi". A
        // message with its own line breaks adds one count per line.
        if(messageNotification != null && !messageNotification.isEmpty()) {
            largeTextMessage = messageNotification + "\n" + message;
        }
        String formatMultiple = "%s %s";
        if(largeTextMessage.contains("\n")) {
            String[] array = largeTextMessage.split("\n");
            int totalNumbersNotification = array.length;
            if(totalNumbersNotification > 1) {
                stringNotification = "nuovi messaggi";
                msgWithNumberNotification = String.format(formatMultiple, String.valueOf(totalNumbersNotification), stringNotification);
            }
        }

        // The expanded view shows every accumulated line, while the collapsed text and the summary
        // show only the count. The ticker carries just the newest message. The sound depends on
        // whether the message is a group or a one-to-one chat, and vibration always uses the
        // default pattern.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_notification_talk)
                        .setLargeIcon(bm)
                        .setContentTitle(title)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(largeTextMessage)
                                .setSummaryText(msgWithNumberNotification))
                        .setTicker(message)
                        .setColor(notificationColor)
                        .setDefaults(Notification.DEFAULT_VIBRATE)
                        .setSound((!isGroupNotification) ? uriConversationNotification : uriGroupNotification)
                        .setAutoCancel(true)
                        .setContentText(msgWithNumberNotification);

        mBuilder.setContentIntent(contentIntent);

        // Posts and stores the new text only when notifications are enabled for this kind. When
        // they are disabled, the line is dropped and never counted later.
        if((isGroupNotification && SharedPreferencesUtils.getInstance().getGroupNotification()) || (!isGroupNotification && SharedPreferencesUtils.getInstance().getConversationNotification())) {
            mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
            SharedPreferencesUtils.getInstance().setNotificationMessage(largeTextMessage);
        }

    }

    /**
     * Does the same work as the Message overload, but reads numeric type codes and string keys
     * from a map, and resolves names through the local database instead of the contact book and
     * the shop lookup.
     */
    public void showNotificationMessage(HashMap<String, Object> mapMessage) {

        if (shouldDisplayNotification(mapMessage)) {
            Resources res = Application.getInstance().getResources();

            if (mapMessage != null) {
                String title = res.getString(R.string.app_name);

                String textMessage = null;

                // "TYPE" must map to an Integer. A missing key makes the cast to int throw on
                // unboxing.
                int messageType = (int) mapMessage.get("TYPE");

                // Types 0 and 21 carry their text in TEXT_MESSAGE
                if (messageType == 0 || messageType == 21) {
                    textMessage = (String) mapMessage.get("TEXT_MESSAGE");
                } else if (messageType == 3) {
                    textMessage = "Immagine";
                } else if (messageType == 1) {
                    textMessage = "Posizione";
                } else if (messageType == 7) {
                    textMessage = "Contatto";
                } else if (messageType == 2) {
                    textMessage = "Registrazione Audio";
                } else if (messageType == 4) {
                    textMessage = "Video";
                } else if (messageType == 12) {
                    textMessage = "Seguimi";
                } else if (messageType == 14) {
                    textMessage = (String) mapMessage.get("STICKER_TEXT");
                } else if (messageType == 15) {
                    textMessage = "Golden Ticket";
                    String ticketType = (String) mapMessage.get("TICKET_TYPE");
                    if (ticketType != null && ticketType.equalsIgnoreCase("platinum")) {
                        textMessage = "Hai vinto un Samsung Galaxy S7";
                    }
                } else if (messageType == 8) {
                    textMessage = "Invio credito";
                } else if (messageType == 19) {
                    textMessage = "Invio credito";
                } else if (messageType == 18) {
                    textMessage = "Allegato";
                } else if(messageType == 22){
                    textMessage = (String) mapMessage.get("DISPLAY_MESSAGE");
                }

                if (textMessage != null) {

                    String senderNotification = SharedPreferencesUtils.getInstance().getSenderNotification();

                    String sender = (String) mapMessage.get("SENDER_IDENTIFIER");

                    // "THREAD_TYPE" must also be an Integer. With value 1, both the sender marker
                    // and the prefix use group semantics.
                    int type = (int) mapMessage.get("THREAD_TYPE");

                    // Thread type 1 is a group
                    if (type == 1) {
                        sender = (String) mapMessage.get("GROUP_SERVER_IDENTIFIER");
                    }

                    if (senderNotification != null && senderNotification.isEmpty()) {
                        SharedPreferencesUtils.getInstance().setSenderNotification(sender);
                    } else {
                        if (senderNotification != null && !senderNotification.equals(sender)) {
                            SharedPreferencesUtils.getInstance().setSenderNotification("MORE");
                        }
                    }


                    // Starts from the raw identifier. A stored address-book name replaces it, and
                    // the nickname is used only when that name is null.
                    String senderName = (String) mapMessage.get("SENDER_IDENTIFIER");

                    DBContact dbDBContact = LocalDatabaseFacade.getInstance().getContact(senderName);

                    if (dbDBContact != null) {
                        if (dbDBContact.getContactBookName() != null) {
                            senderName = dbDBContact.getContactBookName();
                        } else if (dbDBContact.getNickname() != null) {
                            senderName = dbDBContact.getNickname();
                        }
                    }

                    boolean isGroupNotification = false;
                    if (type == 1) {
                        isGroupNotification = true;
                        // The subject is joined through string concatenation. A missing "SUBJECT"
                        // entry therefore appears as the text "null" in the prefix.
                        String prfx = senderName + "@'" + mapMessage.get("SUBJECT") + "' : ";
                        textMessage = prfx + textMessage;
                    } else {
                        textMessage = senderName + ": " + textMessage;
                    }

                    sendNotification(textMessage, title, isGroupNotification);
                }
            }
        }
    }

    /**
     * Unlike the Message overload, the own account id comes from the local database rather than
     * the registered user, and that same value is used for the self-message check.
     */
    private boolean shouldDisplayNotification(HashMap<String, Object> mapMessage){

        boolean res = false;

        String senderIdentifier = (String) mapMessage.get("SENDER_IDENTIFIER");

        if(senderIdentifier != null){

            String receiverIdentifier = LocalDatabaseFacade.getInstance().loadUserAccountIdentifier();

            String groupServerIdentifier = null;

            int type = (int) mapMessage.get("THREAD_TYPE");

            if (type == 1) {
                groupServerIdentifier = (String) mapMessage.get("GROUP_SERVER_IDENTIFIER");
            }

            if(receiverIdentifier != null || groupServerIdentifier != null){

                // The call is made on the non-null sender, so a null receiver id just compares
                // unequal and the message stays eligible.
                if(!senderIdentifier.equals(receiverIdentifier)){

                    res = true;
                    FragmentActivity activity = Application.getInstance().getCurrentActivity();
                    if(activity != null && !activity.isFinishing()){

                        // Applies the same open-chat suppression as the other overloads, with
                        // "GROUP_SERVER_IDENTIFIER" as the group id when the thread type is 1.
                        ChatFragment chatFragment = (ChatFragment) activity.getSupportFragmentManager().findFragmentByTag(ChatFragment.TAG);
                        if(chatFragment != null && chatFragment.getThread() != null){

                            String currentConversationIdentifier = null;
                            if(chatFragment.getThread() instanceof Conversation){
                                currentConversationIdentifier = ((Conversation) chatFragment.getThread()).getContact().getAccountIdentifier();
                            }else if(chatFragment.getThread() instanceof Group){
                                currentConversationIdentifier = ((Group) chatFragment.getThread()).getServerId();
                            }

                            if(currentConversationIdentifier != null){

                                if(currentConversationIdentifier.equals(senderIdentifier) || (groupServerIdentifier != null && groupServerIdentifier.equals(currentConversationIdentifier))){
                                    res = false;
                                }
                            }

                        }
                    }
                }
            }
        }

        return res;
    }

}
