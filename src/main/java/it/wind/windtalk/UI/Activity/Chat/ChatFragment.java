package it.wind.windtalk.UI.Activity.Chat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.location.LocationManager;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.squareup.picasso.Picasso;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import github.ankushsachdeva.emojicon.EmojiconGridView;
import github.ankushsachdeva.emojicon.EmojiconsPopup;
import github.ankushsachdeva.emojicon.emoji.Emojicon;

import it.wind.windtalk.Application.Manager.FindMeManager;
import it.wind.windtalk.Application.Services.LocationService;
import it.wind.windtalk.DataModel.ContactBook.Contact;
import it.wind.windtalk.DataModel.ContactBook.ContactEventsListener;
import it.wind.windtalk.DataModel.ContactBook.Contacts.StandardContact;
import it.wind.windtalk.DataModel.Conversation;
import it.wind.windtalk.DataModel.Group;
import it.wind.windtalk.DataModel.Messaging.AttachmentMessage;
import it.wind.windtalk.DataModel.Messaging.ContactsMessage;
import it.wind.windtalk.DataModel.Messaging.CreditTransferMessage;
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
import it.wind.windtalk.DataModel.Services;
import it.wind.windtalk.DataModel.Shop;
import it.wind.windtalk.DataModel.ShopsWind;
import it.wind.windtalk.DataModel.StickerObject;
import it.wind.windtalk.DataModel.ThreadEventsListener;
import it.wind.windtalk.DataModel.ThreadsManagerEventListener;
import it.wind.windtalk.DataModel.User;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Events.EventsDispatcherListener;
import it.wind.windtalk.Foundations.Events.GlobalEventsDispatcher;
import it.wind.windtalk.Foundations.Execution.Queue.DirectAsyncOperation;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Foundations.TrackerHelper;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Foundations.Utils.SharedPreferencesUtils;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.Foundations.Utils.UtilsAvatar;
import it.wind.windtalk.Foundations.Utils.UtilsContact;
import it.wind.windtalk.Foundations.Utils.UtilsVideo;
import it.wind.windtalk.R;
import it.wind.windtalk.Services.Device.QueueCenter;
import it.wind.windtalk.Services.Server.HttpNetworkService.Models.Response.GoldenTicketResponseModel;
import it.wind.windtalk.Services.Server.ServerOperationsFactory;
import it.wind.windtalk.UI.Activity.BaseFragment;
import it.wind.windtalk.UI.Activity.Chat.Adapter.ChatAdapter;
import it.wind.windtalk.UI.Activity.Chat.Adapter.ViewHolder.MediaPlayerManager;
import it.wind.windtalk.UI.Activity.Chat.Helper.AudioManager;
import it.wind.windtalk.UI.Activity.ContactDetail.ContactDetailActivity;
import it.wind.windtalk.UI.Activity.CreditTransfer.CreditTransferActivity;
import it.wind.windtalk.UI.Activity.Forward.ForwardActivity;
import it.wind.windtalk.UI.Activity.Seguimi.SeguimiMapActivity;
import it.wind.windtalk.UI.Activity.SendPosition.SendPositionActivity;
import it.wind.windtalk.UI.Activity.SharePosition.SharePositionActivity;
import it.wind.windtalk.UI.Activity.Shop.ShopLocationActivity;
import it.wind.windtalk.UI.Activity.WindTalkCommon;
import it.wind.windtalk.UI.Dialog.AddContactDialog;
import it.wind.windtalk.UI.Dialog.GoldenTicketScratch;
import it.wind.windtalk.UI.Dialog.HookedListChoiceDialog;
import it.wind.windtalk.UI.Dialog.InfoDialog;
import it.wind.windtalk.UI.Dialog.LoadingDialog;
import it.wind.windtalk.UI.Events.RecyclerViewTouchListener;
import it.wind.windtalk.UI.View.CustomEditText;
import it.wind.windtalk.UI.View.PreviewImageActivity;
import it.wind.windtalk.UI.View.PreviewVideoActivity;
import it.wind.windtalk.UI.View.Stickers.StickersGridView;
import it.wind.windtalk.UI.View.Stickers.StickersPopup;
import it.wind.windtalk.UI.View.events.OnItemClickListener;
import it.wind.windtalk.Utilities.Application;
import it.wind.windtalk.Utilities.CustomTypefaceSpan;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.jivesoftware.smackx.chatstates.ChatState;

public class ChatFragment extends BaseFragment implements View.OnClickListener, TextWatcher, OnItemClickListener, View.OnTouchListener {

    public  static final String TAG = ChatFragment.class.getSimpleName();
    /**
     * Bundle key that newInstance writes and onCreate reads back; both sides must use this same
     * constant or identifier stays null and every lookup in onCreate fails.
     */
    private static final String IDENTIFIER_PARAM = "identifier";
    /**
     * Request code for the system contact picker started from the contact tile; onActivityResult
     * matches it to build a ContactsMessage.
     */
    private static final int CONTACT_PICKER_RESULT = 1001;
    /**
     * Request code passed to Utils.goToForResult when the long-press menu opens ForwardActivity.
     */
    private static final int MESSAGE_FORWARDS_RESULT = 1002;
    /**
     * Tag value stored on attachmentRelativeLayout while the attachment panel is closed; a click
     * on the attach button opens the panel only when it sees this value.
     */
    private static final String TAG_ATTACH = "TAG_ATTACH";
    /**
     * Tag value stored while the attachment panel is open; the emoticon button, the edit-text
     * touch handler and both popup dismiss listeners read it to decide whether to close the panel
     * or leave the close icon in place.
     */
    private static final String TAG_CANCEL = "TAG_CANCEL";
    /**
     * Static, so one value is shared by every ChatFragment instance; the keyboard-detection layout
     * listener sets it false while the soft keyboard appears open and true when it closes.
     */
    private static boolean goToLastMessage = true;

    private Toolbar toolbar;

    /**
     * Conversation or Group resolved from identifier; conversations are tried first, then groups.
     * When both lookups miss, initializeElements finishes the activity and onResume returns early,
     * so most methods assume it is non-null.
     */
    private it.wind.windtalk.DataModel.Thread thread;
    /**
     * Contact-book entry for identifier; for groups and unknown identifiers it may be null, so
     * each block check guards it before calling isBlocked.
     */
    private Contact contact;
    /**
     * Set only by addContactEventsListener, which onResume calls for conversations with
     * non-special contacts; besides being removed in onPause, its non-null value gates the
     * composing and gone chat states sent from onTextChanged and onStop.
     */
    private ContactEventsListener listener;
    private ChatAdapter chatAdapter;
    /**
     * Root view inflated in onCreateView; showViewIsJoined and AudioManager.init look up their
     * child views inside it.
     */
    private View view;


    private RecyclerView chatRecyclerView;
    private CustomEditText messageEditText;
    private RelativeLayout sendRelativeLayout;
    private RelativeLayout attachmentRelativeLayout;
    private RelativeLayout attachmentContainer;

    private RelativeLayout emoticonRelativeLayout;
    private ImageButton emoticonImageButton;

    private View chatGamification;
    private ImageView chatGamificationIcon;

    private ImageButton voiceImageButton;

    private AudioManager audioManager;

    // controllo se stiamo facendo il down
    private float downX = -1;
    /**
     * Screen position of a pending ACTION_DOWN on the message list, kept with downX; -1 means no
     * down is pending, and both are reset to -1 after each up or repeated down.
     */
    private float downY = -1;

    /**
     * Account or group identifier from the arguments; it selects the thread, contact, shop and all
     * the special-contact branches (support, feedback, gamification).
     */
    private String identifier;
    /**
     * Height of the attachment panel measured once after the first layout; the panel is hidden by
     * a bottom margin of minus this height and shown by a margin of 0.
     */
    private int attachmentContainerHeight;

    //lista scelte
    private HookedListChoiceDialog hookedListChoiceDialog;

    /**
     * Input method service fetched in onCreate and used by closeKeyboard and keyboardIsOpen.
     */
    private InputMethodManager imm;

    /**
     * Path of the video ready to send, set when compression finishes or is skipped;
     * onActivityResult consumes it for VIDEO_PREVIEW_CODE and clears it after sending or on
     * cancel.
     */
    private String videoPath = null;

    /**
     * Delays userStoppedTyping; afterTextChanged clears and re-posts it on every edit so the
     * paused state fires 2000 ms after the last keystroke.
     */
    private Handler mHandler = null;
    /**
     * Debounces link-preview lookups: each edit cancels the pending lookup and schedules a new one
     * 1000 ms later.
     */
    private Handler previewHandler = null;

    /**
     * True when identifier matches a shop from ShopsWind; it hides the credit tile and skips the
     * last-access refresh in onResume.
     */
    private boolean isShopWind;

    /**
     * Preview built from the first link in the typed text; it is kept only after setData succeeds
     * with a non-empty title, and the send button then sends it in place of a plain TextMessage.
     */
    private Message previewUrlMessage = null;

    /**
     * Normalized URL (always with a scheme) of the current preview; the debounced lookup refetches
     * only when the first link in the text differs from it.
     */
    private String completeUrl;
    private RelativeLayout relativeLayoutPreviewContainer;
    private TextView textViewTitle;
    private TextView textViewDescription;
    private ImageView imageViewImage;

    /**
     * Single shared slot for the block-notify, add-contact and location-privacy dialogs; each
     * builder dismisses any showing instance before replacing it, so at most one is on screen.
     */
    private AddContactDialog addContactDialog = null;

    /**
     * True when the trimmed text is empty; setSendMessageButtonVisibility swaps the send button
     * with the attach and microphone buttons on this flag.
     */
    private boolean hideSendMessageButton = true;

    /**
     * Set true when the first winner, loser or already_winner ticket opens the scratch dialog;
     * later tickets in the same fragment instance take the duplicate branch, which only closes the
     * loading dialog and logs.
     */
    private boolean showGame = false;
    /**
     * In-flight guard for loadActivetionGoldenTicketDialog, so repeated long presses start one
     * activation info request; both callbacks clear it.
     */
    private boolean showDialog = false;
    /**
     * Thumbnail handed over by onVideoRetrieved; the VIDEO_PREVIEW_CODE result falls back to
     * ThumbnailUtils when it is null and clears it after use.
     */
    private Bitmap thumbRealVideo = null;
    private InfoDialog infoDialog = null;
    private GoldenTicketScratch goldenTicketScratchDialog = null;
    private GoldenTicketMessage goldenTicketMessage = null;


    /**
     * Progress dialog opened by onVideoRetrieved; encoder progress callbacks rewrite its message
     * with the current percentage.
     */
    private ProgressDialog compressProgressDialog;

    /**
     * When true, onStart reloads the stored history through showStorico, which clears it; it
     * starts true and the credit tile sets it again, so history reloads only on the first start
     * and after a credit transfer.
     */
    private boolean scrollStorico = true;


    /**
     * Shared callback for every user-sent message: success is ignored because delivery updates
     * arrive through threadEventsListener, failure shows a toast.
     */
    OperationResult sendMessageOperationResult = new OperationResult() {
        @Override
        protected void onSuccess(Object obj) {

        }

        @Override
        protected void onFail(Object obj) {
            Utils.showToast("Errore durante l'invio del messaggio.");
        }
    };


    /**
     * Registered on the thread manager in onResume and removed in onPause; only
     * onGroupInvitationReceived acts, and only for the group this screen shows.
     */
    ThreadsManagerEventListener threadsManagerEventListener = new ThreadsManagerEventListener() {
        @Override
        public void onThreadsLoadStarted() {

        }

        @Override
        public void onThreadsLoaded() {

        }

        @Override
        public void onThreadLoaded(it.wind.windtalk.DataModel.Thread thread) {

        }

        @Override
        public void onThreadCreated(it.wind.windtalk.DataModel.Thread thread) {

        }

        @Override
        public void onThreadRemoved(it.wind.windtalk.DataModel.Thread thread) {

        }

        @Override
        public void onGroupCreated(Group group) {

        }

        @Override
        public void onGroupInvitationReceived(Group group) {
            try {
                // The instanceof check comes first so the Group cast and getServerId comparison
                // run only for group threads.
                if (thread instanceof Group && ((Group) thread).getServerId().equals(group.getServerId())) {
                    // Window of at most the last 20 messages: with 35 messages toIndex is 15 and
                    // getMessages(35, 15) is read; with 12 messages toIndex is clamped to 0.
                    int toIndex = group.getMessagesCount() - 20 >= 0 ? group.getMessagesCount() - 20 : 0;
                    final List<Message> messages = group.getMessages(group.getMessagesCount(), toIndex);
                    // View and adapter work is posted to the UI thread; the messages list is read
                    // before posting and captured as final.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showViewIsJoined(((Group) thread).toJoin());
                            chatAdapter.setMessagesList(messages);
                        }
                    });
                }
            } catch (Exception e) {
                ErrorManager.exception(e);
            }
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
    };

    /**
     * Registered on the thread in onResume and removed in onPause; it feeds incoming messages,
     * send results, chat states, group changes and receipts into the adapter and toolbar.
     */
    ThreadEventsListener threadEventsListener = new ThreadEventsListener() {
        @Override
        public void onMessageReceived(it.wind.windtalk.DataModel.Thread sender, final Message message) {

            // Routing depends on identifier: the gamification chat handles golden tickets, the two
            // assistance chats dismiss the loading dialog, and every other chat just adds the
            // message.
            if(ErrorManager.check(message != null)) {

                    if (identifier.equalsIgnoreCase(UtilsContact.getGAMIFICATION_AI())) {
                        // Only a GoldenTicketMessage whose sender is the gamification account
                        // takes the ticket path; anything else from this chat is added as a normal
                        // message.
                        if (message instanceof GoldenTicketMessage && message.getSenderAccountIdentifier().equalsIgnoreCase(Application.getInstance().getResources().getString(R.string.gamification_account_identifier))) {
                            goldenTicketMessage = (GoldenTicketMessage) message;
                            String typeTicket = goldenTicketMessage.getTicketType();
                            // For these three ticket types the message is not added here;
                            // showGoldenTicketScratchDialog adds it once the scratch animation
                            // ends.
                            if (typeTicket != null && (typeTicket.equalsIgnoreCase("winner") || typeTicket.equalsIgnoreCase("loser") || typeTicket.equalsIgnoreCase("already_winner"))) {
                                // loser selects the LOSE scratch dialog; winner and already_winner
                                // both select GOLDEN.
                                if (!showGame) {
                                    showGame = true;
                                    if (typeTicket.equalsIgnoreCase("loser")) {
                                        showGoldenTicketScratchDialog(GoldenTicketScratch.DIALOG_TYPE.LOSE);
                                    } else {
                                        showGoldenTicketScratchDialog(GoldenTicketScratch.DIALOG_TYPE.GOLDEN);
                                    }
                                } else {
                                    // Duplicate delivery path: only the loading dialog is closed,
                                    // so a second ticket neither reopens the scratch dialog nor
                                    // shows up in the list.
                                    Utils.dismissLoadingWindDialog();
                                    Logger.e(TAG, "---------------------ERROR LISTENER DUPLICATO--------------------");
                                }
                            } else if (typeTicket != null && typeTicket.equalsIgnoreCase("platinum")) {
                                Utils.dismissLoadingWindDialog();

                                TextMessage m = getTextMessage(goldenTicketMessage);

                                if (chatAdapter != null) {
                                    chatAdapter.setMessageList(goldenTicketMessage, getActivity(), false); // solo add
                                    chatAdapter.setMessageList(m, getActivity());
                                }
                            } else {
                                Utils.dismissLoadingWindDialog();
                                if (chatAdapter != null) {
                                    chatAdapter.setMessageList(message, getActivity());
                                }
                            }
                        } else {
                            Utils.dismissLoadingWindDialog();
                            if (chatAdapter != null) {
                                chatAdapter.setMessageList(message, getActivity());
                            }
                        }
                    } else if (identifier.equalsIgnoreCase(UtilsContact.getASSISTENZA_AI()) || identifier.equalsIgnoreCase(UtilsContact.getASSISTENZA_BUSINESS_AI())) {
                        Utils.dismissLoadingWindDialog();
                        if (chatAdapter != null) {
                            chatAdapter.setMessageList(message, getActivity(), false);
                        }
                    } else {
                        // Every other chat adds the message with the same false flag the
                        // assistance branch uses.
                        if (chatAdapter != null) {
                            chatAdapter.setMessageList(message, getActivity(), false);
                        }
                    }
            }
        }

        @Override
        public void onMessageSent(it.wind.windtalk.DataModel.Thread sender, Message message) {
            // Only non-null messages reach the adapter; updateMessage refreshes the bubble added
            // before sending.
            if(ErrorManager.check(message != null)) {

                if (chatAdapter != null) {
                    chatAdapter.updateMessage(message);
                }

                // fix momentaneo per aggiornamento credito

                if (message instanceof InvioCreditoMessage) {
                    // After a credit message is sent the whole window of the last 20 messages is
                    // reloaded, with the same clamping as in onGroupInvitationReceived.
                    int toIndexFix = sender.getMessagesCount() - 20 >= 0 ? sender.getMessagesCount() - 20 : 0;
                    final List<Message> messagesFix = sender.getMessages(sender.getMessagesCount(), toIndexFix);

                    if (chatAdapter != null) {
                        chatAdapter.setMessagesList(messagesFix);
                    }
                }
            }
        }

        @Override
        public void onMessageRemoved(it.wind.windtalk.DataModel.Thread sender, Message message) {

        }

        @Override
        public void onMessageSentFailed(it.wind.windtalk.DataModel.Thread sender, Message message) {
            // A failed send updates the existing bubble in the same way a successful one does, so
            // its shown state comes from the message.
            if (chatAdapter != null) {
                chatAdapter.updateMessage(message);
            }
        }

        @Override
        public void onStateChanged(final it.wind.windtalk.DataModel.Thread sender, final ChatState chatState) {
            // Returns early when the fragment is detached or its activity is finishing, since the
            // subtitle update needs resources and the activity.
            if (!isAdded() || getActivity() == null || getActivity().isFinishing()) {
                return;
            } else {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (chatState != null) {
                                String chatStateNameString = "";
                                // composing shows the typing string; any other state rebuilds the
                                // last-access subtitle from the sender's contact.
                                if (chatState.equals(ChatState.composing)) {
                                    try {
                                        chatStateNameString = getResources().getString(R.string.is_typing);
                                    } catch (Exception e) {
                                        Logger.e(TAG, e.getMessage());
                                    }
                                } else {
                                    // The sender is treated as a Conversation; any exception
                                    // inside this runnable, a failed cast included, goes to
                                    // ErrorManager instead of the UI thread.
                                    Contact contact = ((Conversation) sender).getContact();
                                    long lastAccess = contact.getLastAccess();
                                    // A last access of 0 with a status other than OFFLINE is shown
                                    // as online; otherwise the timestamp is formatted.
                                    if (lastAccess == 0 && !contact.getStatus().equals(StandardContact.Status.OFFLINE)) {
                                        chatStateNameString = getString(R.string.message_online);
                                    } else {
                                        // getLastAccessString returns two parts that fill the two
                                        // placeholders of R.string.last_access; a null result
                                        // leaves the subtitle empty.
                                        String[] valueLastAccess = Utils.getLastAccessString(lastAccess);


                                        if (valueLastAccess != null) {
                                            chatStateNameString = String.format(getResources().getString(R.string.last_access), valueLastAccess[0], valueLastAccess[1]);
                                        } else {
                                            chatStateNameString = "";
                                        }
                                    }
                                }
                                // The subtitle is set only when the host is a ChatActivity.
                                if (getActivity() instanceof ChatActivity) {
                                    ((ChatActivity) getActivity()).setActionBarSubTitle(chatStateNameString);
                                }
                            }
                        } catch (Exception e){
                            ErrorManager.exception(e);
                        }
                    }

                });
            }
        }

        @Override
        public void onGroupUserRevoked(it.wind.windtalk.DataModel.Thread sender) {
            // Membership changes reload the last 20 messages and refresh the joined or disabled
            // compose panel.
            updateMessages();
        }

        @Override
        public void onGroupUserAdded(it.wind.windtalk.DataModel.Thread sender) {
            updateMessages();
        }

        @Override
        public void onGroupSubjcetUpdate(it.wind.windtalk.DataModel.Thread sender, final String subject, final byte[] avatar) {
            try {
                // updateAvatarAndSubject posts its own UI work; the try only covers posting it.
                updateAvatarAndSubject(subject, avatar);
            } catch (Exception e){
                ErrorManager.exception(e);
            }
        }

        @Override
        public void onDeliveryMessageReceiptReceived(it.wind.windtalk.DataModel.Thread sender, Message message) {
            // Delivery receipts only refresh the status of a bubble already in the adapter.
            if (chatAdapter != null) {
                chatAdapter.updateStatusMessage(message);
            }
        }

        @Override
        public void onGroupUserJoinError(it.wind.windtalk.DataModel.Thread sender) {
            // The alert is posted on the UI thread; its button finishes the activity only if it is
            // still alive and is a ChatActivity.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showAlertDialog(getActivity(), R.string.title_error, R.string.error_join, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (getActivity() != null && !getActivity().isFinishing() && getActivity() instanceof ChatActivity) {
                                    getActivity().finish();
                                }
                            }
                        });
                    }
                });
            }
        }

        @Override
        public void onUpdateSeguimiMessage(it.wind.windtalk.DataModel.Thread sender, Message message) {
            if (chatAdapter != null) {
                // Refreshes the Seguimi bubble in place with the updated message.
                chatAdapter.updateSeguimiMessage(message);
            }
        }
    };

    /**
     * Only supported way to create the fragment: the identifier travels in the arguments Bundle,
     * which is kept with the fragment across recreation.
     */
    public static ChatFragment newInstance(String identifier) {
        ChatFragment chatFragment = new ChatFragment();
        Bundle args = new Bundle();
        args.putString(IDENTIFIER_PARAM, identifier);
        chatFragment.setArguments(args);
        return chatFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            identifier = getArguments().getString(IDENTIFIER_PARAM);
        }

        // Conversation lookup comes first; a group lookup runs only when no conversation matches.
        thread = User.getRegisteredUser().getThreadManager().getConversation(identifier);


        if(thread == null) {
            thread = User.getRegisteredUser().getThreadManager().getGroup(identifier);
        }

        // The contact is looked up independently of the thread type, so it is null when identifier
        // belongs to no contact.
        contact = User.getRegisteredUser().getContactBook().getContact(identifier);


        imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);

        // Reset before the shop lookup so a non-shop identifier always ends false.
        isShopWind = false;
        Shop s = ShopsWind.getShopsWind().getShopWind(identifier);

        if(s != null) {
            // The host is cast to ChatActivity here and the shop address replaces the subtitle.
            isShopWind = true;
            ((ChatActivity) getActivity()).setActionBarSubTitle(s.getAddress());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null inflater is reported through ErrorManager.check and no view is created.
        if(!ErrorManager.check(inflater != null)) {
            return null;

        } else {
            view = inflater.inflate(R.layout.fragment_chat, container, false);
            // Runs after view is assigned, since initializeElements finds every child view inside
            // it.
            initializeElements();
            return view;
        }
    }

    private void initializeElements() {

        if (thread instanceof Group) {
            // A group still to be joined is entered first, using the date of its last received
            // message, or its creation date when none was received.
            if (((Group) thread).toJoin()) {
                Calendar calend = Calendar.getInstance();
                Date d = ((Group) thread).getDateLastMessageReceived();

                if (d != null) {
                    calend.setTime(d);
                } else {
                    calend.setTime(thread.getCreationDate());
                }

                ((Group) thread).enter(null, calend.getTime());
            }

            // Shows the compose panel or the disabled banner from the group's toJoin flag.
            showViewIsJoined(((Group) thread).toJoin());
        }

        // AudioManager is created and bound to the view before the null-thread check, so it exists
        // even on the path that finishes the activity.
        audioManager = new AudioManager(thread, this);
        audioManager.init(view);
        mHandler = new Handler();
        previewHandler = new Handler();
        // With no conversation or group for identifier the screen cannot work, so the host
        // activity is closed.
        if(thread == null) {
            getActivity().finish();
        } else {

            chatRecyclerView = (RecyclerView) view.findViewById(R.id.chatRecyclerView);
            messageEditText = (CustomEditText) view.findViewById(R.id.messageEditText);
            messageEditText.addTextChangedListener(this);
            messageEditText.setOnTouchListener(this);

            // Both popups are created here, before initEmojicon and initStickers configure them
            // and before any click handler touches them.
            popup = new EmojiconsPopup(view, getActivity());
            stickerPopup = new StickersPopup(view, getActivity());

            // Root view whose visible frame is compared with the window height to tell whether the
            // soft keyboard is open.
            final View mView = view.findViewById(R.id.ChatRootView);

            // rileva l'apertura della tastiera
            mView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Logger.d(this.getClass().getSimpleName() + " - onGlobalLayout");
                    //r will be populated with the coordinates of your view that area still visible.
                    Rect r = new Rect();
                    mView.getWindowVisibleDisplayFrame(r);

                    // Height hidden below the visible frame: a root 1920 px tall with r.top 72 and
                    // r.bottom 1100 gives 1920 - 1172 = 748, which counts as an open keyboard.
                    int heightDiff = mView.getRootView().getHeight() - (r.bottom + r.top);
                    if (heightDiff > 100) { // if more than 100 pixels, its probably a keyboard...
                        if (goToLastMessage == true) {
                            goToLastMessage = false;
                        }
                    } else {
                        // Any difference of 100 px or less counts as keyboard closed.
                        goToLastMessage = true;
                    }
                }
            });

            emoticonImageButton = (ImageButton) view.findViewById(R.id.emoticonImageButton);

            // Link preview card with its close button, image, title and description; it stays
            // hidden until a preview lookup returns a title.
            relativeLayoutPreviewContainer = (RelativeLayout) view.findViewById(R.id.relativeLayoutPreviewContainer);
            ImageView imageViewClose = (ImageView) relativeLayoutPreviewContainer.findViewById(R.id.imageViewClose);
            imageViewImage = (ImageView) relativeLayoutPreviewContainer.findViewById(R.id.imageViewImage);
            textViewTitle = (TextView) relativeLayoutPreviewContainer.findViewById(R.id.textViewTitle);
            textViewDescription = (TextView) relativeLayoutPreviewContainer.findViewById(R.id.textViewDescription);
            imageViewClose.setOnClickListener(this);

            attachmentRelativeLayout = (RelativeLayout) view.findViewById(R.id.attachmentRelativeLayout);
            emoticonRelativeLayout = (RelativeLayout) view.findViewById(R.id.emoticonRelativeLayout);
            emoticonRelativeLayout.setOnClickListener(this);

            View messageContainer = view.findViewById(R.id.chatComposePanelLinearLayout);

            attachmentRelativeLayout.setOnClickListener(this);
            // Starts in the closed state; clicks on this button and on the emoticon button branch
            // on this tag.
            attachmentRelativeLayout.setTag(TAG_ATTACH);

            sendRelativeLayout = (RelativeLayout) view.findViewById(R.id.sendRelativeLayout);
            sendRelativeLayout.setOnClickListener(this);

            voiceImageButton = (ImageButton) view.findViewById(R.id.voiceImageButton);
            RelativeLayout voiceRelativeLayout = (RelativeLayout) view.findViewById(R.id.voiceRelativeLayout);

            // Touch, not click, so onTouch sees the down, move and up events that drive voice
            // recording.
            voiceRelativeLayout.setOnTouchListener(this);

            chatGamification = view.findViewById(R.id.chatGamification);

            chatGamificationIcon = (ImageView) view.findViewById(R.id.chatGamificationIcon);


            chatRecyclerView.setHasFixedSize(true);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            chatRecyclerView.setLayoutManager(linearLayoutManager);
            // The adapter starts empty; the history arrives from showStorico in onStart, and this
            // fragment is passed as the adapter's two callback arguments.
            chatAdapter = new ChatAdapter(new ArrayList<Message>(), thread, this, this);

            chatRecyclerView.setAdapter(chatAdapter);
            // Sticky date headers are drawn from the same adapter that supplies the rows.
            chatRecyclerView.addItemDecoration(new StickyRecyclerHeadersDecoration(chatAdapter));
            // Taps and long presses on rows reach onItemClick and onItemLongClick of this
            // fragment.
            chatRecyclerView.addOnItemTouchListener(new RecyclerViewTouchListener(getContext(), chatRecyclerView, this));


            attachmentContainer = (RelativeLayout) view.findViewById(R.id.attachmentContainer);
            ViewTreeObserver vto = attachmentContainer.getViewTreeObserver();


            // Runs once after the first layout: it records the panel height and hides the panel
            // with a negative margin, then removes itself so later layouts, such as opening the
            // panel with margin 0, do not hide it again.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout()
                {

                    attachmentContainerHeight = attachmentContainer.getHeight();
                    updateMargin(-attachmentContainerHeight);

                    ViewTreeObserver obs = attachmentContainer.getViewTreeObserver();

                    // removeOnGlobalLayoutListener exists from API 16; older versions use the
                    // older spelled method.
                    if (Build.VERSION.SDK_INT >= 16) {
                        obs.removeOnGlobalLayoutListener(this);
                    } else {
                        obs.removeGlobalOnLayoutListener(this);
                    }

                }

            });
            // layout degli allegati
            RelativeLayout photoRelativeLayout = (RelativeLayout) view.findViewById(R.id.photoRelativeLayout);
            RelativeLayout videoRelativeLayout = (RelativeLayout) view.findViewById(R.id.videoRelativeLayout);
            RelativeLayout positionRelativeLayout = (RelativeLayout) view.findViewById(R.id.positionRelativeLayout);
            RelativeLayout contactRelativeLayout = (RelativeLayout) view.findViewById(R.id.contactRelativeLayout);
            RelativeLayout documentRelativeLayout = (RelativeLayout) view.findViewById(R.id.documentRelativeLayout);
            RelativeLayout creditRelativeLayout = (RelativeLayout) view.findViewById(R.id.creditRelativeLayout);
            LinearLayout secondIconsLinearLayout = (LinearLayout) view.findViewById(R.id.secondIconsLinearLayout);


            // Support chats hide the second row of tiles and relabel the video tile as documents;
            // its click then shows a not-implemented toast in onClick.
            if(UtilsContact.isSupport(identifier)) {
                secondIconsLinearLayout.setVisibility(View.GONE);

                ImageView videoImageView = (ImageView) videoRelativeLayout.findViewById(R.id.videoImageView);
                TextView videoTextView = (TextView) videoRelativeLayout.findViewById(R.id.videoTextView);
                videoImageView.setImageResource(R.drawable.ic_documenti_allegati);
                videoTextView.setText(getActivity().getResources().getString(R.string.att_document));

            }

            photoRelativeLayout.setOnClickListener(this);
            videoRelativeLayout.setOnClickListener(this);
            positionRelativeLayout.setOnClickListener(this);
            contactRelativeLayout.setOnClickListener(this);
            documentRelativeLayout.setOnClickListener(this);

            // The credit tile is hidden for groups, the feedback and gamification accounts, shops,
            // postpaid users and business users; only in other chats does it get a click listener.
            if (thread instanceof Group || identifier.equals(getResources().getString(R.string.feedback_account_identifier)) || identifier.equals(getResources().getString(R.string.gamification_account_identifier)) || isShopWind || User.getRegisteredUser().isPostPaid() || User.isBusiness()) {
                creditRelativeLayout.setVisibility(View.GONE);
            } else {
                creditRelativeLayout.setOnClickListener(this);
            }

            // The gamification chat replaces the compose bar with the game button and enables it
            // straight away.
            if (identifier.equals(getResources().getString(R.string.gamification_account_identifier))) {
                messageContainer.setVisibility(View.GONE);
                chatGamification.setVisibility(View.VISIBLE);
                enableGameButton();
            }

            //init emicon
            initEmojicon();
            //init sticker
            initStickers();

            // Hides the keyboard on a tap in the list: an ACTION_UP within 10 px of the pending
            // ACTION_DOWN on both axes counts as a tap, so a down at (200, 500) and an up at (205,
            // 495) hides it while an up at (200, 530) does not.
            chatRecyclerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        // Coordinates are taken relative to the focused view; with no focused view
                        // this throws and the catch only logs, so the keyboard stays as it is.
                        View w = getActivity().getCurrentFocus();
                        int scrcoords[] = new int[2];
                        w.getLocationOnScreen(scrcoords);
                        float x = event.getRawX() + w.getLeft() - scrcoords[0];
                        float y = event.getRawY() + w.getTop() - scrcoords[1];

                        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_DOWN) {
                            // A down is recorded only when none is pending; an up, or a second
                            // down, runs the tap check and clears the pending position.
                            if (downX == -1 && event.getAction() == MotionEvent.ACTION_DOWN) {
                                downX = x;
                                downY = y;
                            } else {
                                if (event.getAction() == MotionEvent.ACTION_UP && ((downX - 10) <= x && x <= (downX + 10)) && ((downY - 10) <= y && y <= (downY + 10))) {
                                    Utils.hideSoftKeyboard(getActivity());
                                }
                                downX = -1;
                                downY = -1;
                            }
                        }
                    } catch (Exception e) {
                        Logger.e(TAG, e.getMessage());
                    }
                    // Returns false so the RecyclerView still receives the event and scrolls
                    // normally.
                    return false;
                }
            });

            // Toolbar belongs to the host activity, not to this fragment's view; setImageAvatar
            // loads the avatar into it.
            toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        }
    }

    /**
     * Called instead of sending or opening attachments when the contact is blocked; it offers to
     * unblock through AddContactDialog and does nothing if the activity is gone.
     */
    private void checkBlockedUser() {
        if (getActivity() != null && !getActivity().isFinishing() && contact != null && contact.isBlocked()) {
            // faccio l'unblock dell'utente

            if (addContactDialog != null && addContactDialog.isShowing()) {
                addContactDialog.dismiss();
            }

            // The first listener runs unblockUserAction and closes the dialog, the second only
            // closes it.
            addContactDialog = new AddContactDialog(false, false, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    unblockUserAction();
                    if(addContactDialog != null) {
                        addContactDialog.dismiss();
                    }

                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(addContactDialog != null) {
                        addContactDialog.dismiss();
                    }
                }
            }, getActivity(), AddContactDialog.DIALOG_TYPE.BLOCK_CONTACT_NOTIFY);
            addContactDialog.showOnlyOnce(getActivity().getSupportFragmentManager(), "AddContactDialog");

        }
    }

    /**
     * Asks the server to unblock the single contact (the false flag on blockContacts) behind a
     * progress dialog; the local blocked flag is cleared only on success.
     */
    private void unblockUserAction() {
        Utils.showProgressDialog(R.string.loading, getActivity());

        final ArrayList<String> contactToBlock = new ArrayList<String>();
        contactToBlock.add(contact.getAccountIdentifier());

        ServerOperationsFactory.getChatServerService().blockContacts(contactToBlock, false).execute(new OperationResult() {
            @Override
            public void onSuccess(Object obj) {
                Utils.dismissProgressDialog();
                contact.setBlocked(false);
            }

            @Override
            public void onFail(Object obj) {
                Utils.dismissProgressDialog();
                Utils.showToast(getActivity().getResources().getString(R.string.unblock_user_error));
            }
        });
    }

    /**
     * Each branch matches a result code and request code pair; cancelled image or video previews
     * only clear the pending paths.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);

        if (resultCode == Activity.RESULT_OK && requestCode == WindTalkCommon.PREVIEW_CODE) {

            // The preview screen returns the caption and the picked path; the path is used only
            // when filePath was not already set by the media retrieval step.
            String caption = result.getStringExtra("CaptionKey");
            String path = result.getStringExtra("PATH");


            if(filePath == null) {
                filePath = path;
            }

            // sendImageMessage reads filePath, so it must be set by this point.
            sendImageMessage(caption);

        } else if (resultCode == Activity.RESULT_OK && requestCode == WindTalkCommon.VIDEO_PREVIEW_CODE) {

            // The thumbnail comes from the compression step if present, or is generated from
            // videoPath; any failure leaves inputDataThumb null and the send is refused below.
            byte[] inputDataThumb = null;
            try {
             if (thumbRealVideo == null) {
                 thumbRealVideo = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
             }

             //**** trasformo bitmap in bytearray **** //
             inputDataThumb = UtilsAvatar.loadByteArray(thumbRealVideo);
            } catch(Exception e) {
                Logger.e(TAG, e.getMessage());
            }

            // Cleared in all cases so a later video never reuses this thumbnail.
            thumbRealVideo = null;

            // Fresh filenames for the video and its thumbnail, taken from two separate
            // Utils.getFilename calls.
            String filename = Utils.getFilename() + ".mp4";
            String filenameThumb = Utils.getFilename() + ".jpg";
            Message message = new VideoMessage(thread, Utils.getDatetime(), filename, filenameThumb, User.getRegisteredUser().getAccountIdentifier(), null, null, 4, null);

            // Sending needs both the video path and the thumbnail bytes; when either is missing
            // only an error toast is shown.
            if(videoPath != null && inputDataThumb != null) {

                ((VideoMessage) message).save(videoPath, filename);
                ((VideoMessage) message).saveThumb(inputDataThumb, filenameThumb);
                // Cleared right after saving, so a repeated result cannot send the same file
                // twice.
                videoPath = null;
                // Group and conversation branches run the same steps: add to the adapter, then
                // send.
                if(thread instanceof Group) {
                    if (chatAdapter != null) {
                        chatAdapter.setMessageList(message, getActivity());
                    }
                    thread.sendMessage(message, sendMessageOperationResult, false);
                } else {
                    if (chatAdapter != null) {
                        chatAdapter.setMessageList(message, getActivity());
                    }
                    thread.sendMessage(message, sendMessageOperationResult, false);

                }

                TrackerHelper.sendTracker("", TrackerHelper.CategoryName.SHARE.getCategoryName(), TrackerHelper.ActionName.VIDEO.getActionName(), getActivity());

            } else {
                Utils.showToast("Errore durante il caricamento");
            }
        } else if(resultCode == Activity.RESULT_CANCELED && (requestCode == WindTalkCommon.PREVIEW_CODE || requestCode == WindTalkCommon.VIDEO_PREVIEW_CODE)) {
            //per ripulire il path del video
            filePath = null;
            // Cleared together with filePath so the next pick starts with no leftover paths.
            videoPath = null;
        }
        //Contact picker
        else if (resultCode == Activity.RESULT_OK && requestCode == CONTACT_PICKER_RESULT) {
            // Utils.retrieveContactInfo returns a map with NAME, PHONES and EMAILS entries that
            // feed the add-contact dialog.
            Uri uriContact = result.getData();
            final HashMap<String, Object> info = Utils.retrieveContactInfo(uriContact);

            if(getActivity() != null && !getActivity().isFinishing()) {

                // Any dialog already in the shared slot is dismissed first so only one add-contact
                // dialog is shown.
                if (addContactDialog != null && addContactDialog.isShowing()) {
                    addContactDialog.dismiss();
                }

                addContactDialog = new AddContactDialog(true, true, (String) info.get("NAME"), (ArrayList<String>) info.get("PHONES"), (ArrayList<String>) info.get("EMAILS"), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The name comes from the picked contact, while the number and mail are
                        // the ones chosen in the dialog at confirm time.
                        Message message = new ContactsMessage(thread, Utils.getDatetime(), (String) info.get("NAME"), addContactDialog.getNumber(), addContactDialog.getMail(), User.getRegisteredUser().getAccountIdentifier(), null, 4, null);


                        if (chatAdapter != null) {
                            chatAdapter.setMessageList(message, getActivity());
                        }

                        thread.sendMessage(message, sendMessageOperationResult, false);


                        TrackerHelper.sendTracker("", TrackerHelper.CategoryName.SHARE.getCategoryName(), TrackerHelper.ActionName.CONTATTO.getActionName(), getActivity());

                        addContactDialog.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addContactDialog.dismiss();
                    }
                }, getActivity(), AddContactDialog.DIALOG_TYPE.ADD_CONTACT_TO_ADDRESSBOOK);
                addContactDialog.showOnlyOnce(getActivity().getSupportFragmentManager(), "AddContactDialog");

            }
        }
        // invio posizione GPS / SHARE POSITION o seguimi
        else if (resultCode == Activity.RESULT_OK && requestCode == WindTalkCommon.SEND_POSITION_CODE) {
            // The progress dialog shown here is dismissed on every path below: at once for plain
            // locations, in either callback for Seguimi.
            Utils.showProgressDialog(R.string.loading, getActivity());

            // Controllo se ho la chiave dei dati

            final boolean isSeguimi = result.getExtras().containsKey("isSeguimi") && result.getExtras().getBoolean("isSeguimi");

            // The Seguimi extra picks the message type; a plain location needs lat and lng extras,
            // which getCoordinateFromIntent checks.
            Message message = isSeguimi? getSeguimiMessage(result): getLocationMessage(result);

        /*
           verifico se sto facendo un seguimi sono o meno in un gruppo
          */
            if (isSeguimi) {
                // startSeguimi receives a set holding only this chat's contact.
                HashSet<Contact> contacts = new HashSet<>();
                contacts.add(contact);
                final Message seguimiMessage = message;

                Services.getInstance().startSeguimi(contacts, new OperationResult() {
                    @Override
                    public void onSuccess(Object obj) {
                        Logger.i("createGroupFindMe", "onSuccess");

                        // The Seguimi message is added and sent only after startSeguimi succeeds,
                        // and FindMeManager starts executing it right after.
                        Utils.dismissProgressDialog();

                        setMessageListAndSendMessage(seguimiMessage);

                        FindMeManager.getInstance().execute((SeguimiMessage) seguimiMessage);
                    }


                    @Override
                    public void onFail(Object obj) {
                        Utils.dismissProgressDialog();
                        // An error equal to the user_exist_in_group string means a Seguimi is
                        // already active with this contact; any other failure shows a generic
                        // retry toast.
                        if(obj != null && obj instanceof String && obj.equals(getString(R.string.user_exist_in_group))) {
                            Logger.i("createGroupFindMe" , "onFail User exist in Group");
                            Utils.showToast("Hai gi\u00e0 un seguimi attivo con questo contatto.");
                        } else {
                            Logger.i("createGroupFindMe" , "onFail");
                            Utils.showToast("Seguimi fallito. Riprova");
                        }

                    }


                });
            } else {
                Utils.dismissProgressDialog();
                // Both branches call setMessageListAndSendMessage, which adds, sends and tracks
                // the position.
                if (thread instanceof Group) {
                    setMessageListAndSendMessage(message);

                } else {
                    setMessageListAndSendMessage(message);

                }
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == SeguimiMapActivity.REQUEST_CODE) {
            // The map screen returns the server id of the Seguimi it showed and, optionally, its
            // new status.
            String serverMsgId = result.getStringExtra("SERVER_MESSAGE_ID");
            String status = result.getStringExtra("STATUS_SEGUIMI");

            if (chatAdapter != null) {

                // Every SeguimiMessage in the adapter with that server id is marked as expired
                // now, given the returned status when one is present, and redrawn.
                for (Message m : chatAdapter.getMessages()) {
                    if (m instanceof SeguimiMessage && m.getServerMessageId().equals(serverMsgId)) {
                        ((SeguimiMessage) m).setExpiredDate(Utils.getDatetime());
                        if (status != null) {
                            ((SeguimiMessage) m).setStatus(status);
                        }

                        chatAdapter.updateSeguimiMessage(m);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view id; a null view is reported and ignored.
        if(ErrorManager.check(v != null)) {
            if (v.getId() == R.id.sendRelativeLayout) {

                // A blocked contact gets the unblock dialog and nothing is sent.
                if(contact != null && contact.isBlocked()) {
                    // check del blocco
                    checkBlockedUser();
                } else {

                    String editTextMessage = messageEditText.getText().toString();

                    // Only an exactly empty text is skipped; the send button is visible only when
                    // the trimmed text is not empty.
                    if (!editTextMessage.equals("")) {

                        Message message = null;

                        // The preview is used only if its lookup produced a non-empty title; a new
                        // PreviewUrlMessage is built from its fields plus the current text, and
                        // the preview state is then reset.
                        if (previewUrlMessage != null && ((PreviewUrlMessage) previewUrlMessage).getTitle() != null && !((PreviewUrlMessage) previewUrlMessage).getTitle().isEmpty()) {
                            Logger.i("PREVIEWURLMESSAGE", "Title->" + ((PreviewUrlMessage) previewUrlMessage).getTitle() + " Desc->" + ((PreviewUrlMessage) previewUrlMessage).getDescription());
                            message = new PreviewUrlMessage(thread, Utils.getDatetime(), ((PreviewUrlMessage) previewUrlMessage).getTitle(), ((PreviewUrlMessage) previewUrlMessage).getDescription(), ((PreviewUrlMessage) previewUrlMessage).getImageUrl(), ((PreviewUrlMessage) previewUrlMessage).getImageFilename(), ((PreviewUrlMessage) previewUrlMessage).getSite(), editTextMessage, User.getRegisteredUser().getAccountIdentifier(), null, null, 4, null);
                            resetPreviewUrl();
                        } else {
                            // Otherwise a plain TextMessage carries the typed text.
                            message = new TextMessage(thread, Utils.getDatetime(), editTextMessage, User.getRegisteredUser().getAccountIdentifier(), null, 4, null);
                        }

                        // The bubble is added before sending so it shows at once; send results
                        // then update that same bubble.
                        if (chatAdapter != null) {
                            chatAdapter.setMessageList(message, getActivity());
                        }
                        thread.sendMessage(message, sendMessageOperationResult, false);
                        // Clearing the field fires the TextWatcher, which hides the send button
                        // again and restarts the typing timer.
                        messageEditText.setText("");

                        // Tracking is queued on QueueCenter.auxQueue so the click handler does not
                        // run it; support chats use the assistance category.
                        QueueCenter.auxQueue.enqueue(new DirectAsyncOperation() {
                            @Override
                            public void onExecute() {
                                if(UtilsContact.isSupport(identifier)) {
                                    TrackerHelper.sendTracker("",  TrackerHelper.CategoryName.AZIONI_ASSISTENZA.getCategoryName(), TrackerHelper.ActionName.MESSAGGIO.getActionName(), getActivity());
                                } else {
                                    TrackerHelper.sendTracker("", TrackerHelper.CategoryName.SHARE.getCategoryName(), TrackerHelper.ActionName.MESSAGGIO.getActionName(), getActivity());
                                }
                            }
                        });
                    }
                }
            } else if (v.getId() == R.id.attachmentRelativeLayout) {

                // The button only opens the panel; closing is done through the emoticon button,
                // which shows the close icon while the panel is open.
                String tag = (String) attachmentRelativeLayout.getTag();

                if (tag.equals(TAG_ATTACH)) {

                    if (contact != null && contact.isBlocked()) {
                        // check del blocco
                        checkBlockedUser();
                    } else {
                        attachmentRelativeLayout.setTag(TAG_CANCEL);
                        // The emoticon button turns into a close icon while the panel is open.
                        emoticonImageButton.setImageResource(R.drawable.ic_chiudi_talk);
                        // A margin of 0 lifts the panel into view; closeAttach hides it again with
                        // the negative height.
                        updateMargin(0);

                        // The keyboard is closed so it does not cover the opened panel.
                        if (keyboardIsOpen()) {
                            closeKeyboard();
                        }
                    }
                }

            } else if (v.getId() == R.id.photoRelativeLayout) {
                // Requires storage permission and a live activity; the panel is closed before the
                // camera or gallery choice is offered.
                if (Utils.checkSelfPermission_EXTERNAL_STORAGE() && isAdded() && getActivity() != null && !getActivity().isFinishing()) {
                    // chiudo il layout della scelta dell'attachment
                    closeAttach();

                    if (hookedListChoiceDialog != null && hookedListChoiceDialog.isShowing()) {
                        hookedListChoiceDialog.dismiss();
                    }
                    // takePicture and chooseImage report through onImageRetrieved or
                    // onImageRetrievedError; the dialog is closed after either choice.
                    hookedListChoiceDialog = new HookedListChoiceDialog(true, true, getActivity(),
                            new HookedListChoiceDialog.ListDialogOperationsCallback() {
                                @Override
                                public void onOperationClicked(HookedListChoiceDialog.DIALOG_OPERATIONS operation) {
                                    switch (operation) {
                                        case TAKE_PICTURE:
                                            takePicture();
                                            break;
                                        case CHOOSE_GALLERY:
                                            chooseImage();
                                            break;
                                    }
                                    hookedListChoiceDialog.dismiss();
                                }

                                @Override
                                public void dismissDialog() {

                                }
                            }, HookedListChoiceDialog.DIALOG_OPERATIONS.CHOOSE_GALLERY,
                            HookedListChoiceDialog.DIALOG_OPERATIONS.TAKE_PICTURE);
                    hookedListChoiceDialog.showOnlyOnce(getActivity().getSupportFragmentManager(), HookedListChoiceDialog.TAG);
                }
            } else if (v.getId() == R.id.videoRelativeLayout) {

                // In support chats this tile was relabelled as documents, so it only shows a
                // not-implemented toast.
                if(UtilsContact.isSupport(identifier)) {
                    Utils.showToast(R.string.not_implemented);
                } else if (Utils.checkSelfPermission_EXTERNAL_STORAGE() && isAdded() && getActivity() != null && !getActivity().isFinishing()) {
                    // chiudo il layout della scelta dell'attachment
                    closeAttach();

                    if (hookedListChoiceDialog != null && hookedListChoiceDialog.isShowing()) {
                        hookedListChoiceDialog.dismiss();
                    }
                    hookedListChoiceDialog = new HookedListChoiceDialog(true, true, getActivity(),
                            new HookedListChoiceDialog.ListDialogOperationsCallback() {
                                @Override
                                public void onOperationClicked(HookedListChoiceDialog.DIALOG_OPERATIONS operation) {
                                    switch (operation) {
                                        case TAKE_VIDEO:
                                            takeVideo();
                                            break;
                                        case CHOOSE_VIDEO_GALLERY:
                                            chooseVideo();
                                            break;
                                    }
                                    hookedListChoiceDialog.dismiss();
                                }

                                @Override
                                public void dismissDialog() {

                                }
                            }, HookedListChoiceDialog.DIALOG_OPERATIONS.CHOOSE_VIDEO_GALLERY,
                            HookedListChoiceDialog.DIALOG_OPERATIONS.TAKE_VIDEO);
                    hookedListChoiceDialog.showOnlyOnce(getActivity().getSupportFragmentManager(), HookedListChoiceDialog.TAG);
                }
            } else if (v.getId() == R.id.positionRelativeLayout) {
                // Needs the fine location permission; groups and support chats open
                // SharePositionActivity, other chats SendPositionActivity, and both return under
                // SEND_POSITION_CODE.
                if (Utils.checkSelfPermission_ACCESS_FINE_LOCATION(true)) {

                    // chiudo il layout della scelta dell'attachment
                    closeAttach();

                    //Share Position
                    Intent i = new Intent(getActivity(), !((thread instanceof Group) || UtilsContact.isSupport(identifier)) ?SendPositionActivity.class: SharePositionActivity.class);
                    startActivityForResult(i, WindTalkCommon.SEND_POSITION_CODE);
                }
            } else if (v.getId() == R.id.contactRelativeLayout) {

                // chiudo il layout della scelta dell'attachment
                closeAttach();

                // The result comes back in onActivityResult under CONTACT_PICKER_RESULT.
                Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(contactPickerIntent, CONTACT_PICKER_RESULT);
            } else if (v.getId() == R.id.documentRelativeLayout) {

                Utils.showToast(R.string.not_implemented);

            } else if (v.getId() == R.id.emoticonRelativeLayout) {
                // The emoticon button has three roles: close the open attachment panel, show the
                // unblock dialog, or toggle the emoji popup.
                String tag = (String) attachmentRelativeLayout.getTag();

                if (tag.equals(TAG_CANCEL)) {
                    closeAttach();
                } else if (contact != null && contact.isBlocked()) {
                    checkBlockedUser();
                } else if (!popup.isShowing()) {

                    // A showing sticker popup is closed first; the emoji popup is opened on the
                    // next press.
                    if (stickerPopup.isShowing()) {
                        stickerPopup.dismiss();
                    } else {

                        // With the keyboard open the popup is placed over it; otherwise the field
                        // is focused, the popup waits for the keyboard to appear and the keyboard
                        // is requested.
                        if (popup.isKeyBoardOpen()) {
                            popup.showAtBottom();
                            changeEmojiKeyboardIcon(emoticonImageButton, R.drawable.ic_action_keyboard);
                        } else {
                            messageEditText.setFocusableInTouchMode(true);
                            messageEditText.requestFocus();
                            popup.showAtBottomPending();
                            final InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.showSoftInput(messageEditText, InputMethodManager.SHOW_IMPLICIT);
                            changeEmojiKeyboardIcon(emoticonImageButton, R.drawable.ic_action_keyboard);
                        }
                    }
                } else {
                    // A second press while the emoji popup shows closes it; its dismiss listener
                    // restores the emoji icon.
                    popup.dismiss();
                }
            } else if (v.getId() == R.id.creditRelativeLayout) {

                // Set so the history reloads in onStart when the user returns from the credit
                // transfer screen.
                scrollStorico = true;

                // chiudo il layout della scelta dell'attachment
                closeAttach();
                // lancio l'activity del credito
                Utils.goTo(getActivity(), CreditTransferActivity.class, "AccountIdentifierKey", new String[] {identifier});
            } else if (v.getId() == R.id.imageViewClose) {
                // Closing the card drops the preview, but completeUrl is kept, so the same link is
                // not fetched again until the text holds a different one.
                if(relativeLayoutPreviewContainer != null) {
                    relativeLayoutPreviewContainer.setVisibility(View.GONE);
                }
                previewUrlMessage = null;
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Media pickers report back through mediaEventsListener, so this fragment receives image
        // and video results only while attached.
        mediaEventsListener = this;
        // The ON_REFRESH_VIEW event reloads the history; onDetach unregisters the same listener.
        GlobalEventsDispatcher.getInstance().registerListener("ON_REFRESH_VIEW", eventsDispatcherListener);

    }



    @Override
    public void onDetach() {
        super.onDetach();
        mediaEventsListener = null;
        GlobalEventsDispatcher.getInstance().unregisterListener("ON_REFRESH_VIEW", eventsDispatcherListener);
    }

    /**
     * Any ON_REFRESH_VIEW event, whatever its data, reloads the stored history with scrolling.
     */
    EventsDispatcherListener eventsDispatcherListener = new EventsDispatcherListener() {
        @Override
        public void onEvent(String key, Object data) {
            showStorico();
        }
    };


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(ErrorManager.check(v != null)) {

            // A tap on the text field while the attachment panel is open simulates the emoticon
            // button, whose TAG_CANCEL branch closes the panel.
            if (v.getId() == R.id.messageEditText) {
                // se si fa tap sull'input text cambia lo stato del pulsante +
                if(attachmentRelativeLayout != null && attachmentRelativeLayout.getTag().equals(TAG_CANCEL)) {
                    emoticonRelativeLayout.callOnClick();
                }
            } else if (v.getId() == R.id.voiceRelativeLayout) {

                // Voice recording is a press-and-hold gesture that starts only for an unblocked
                // contact with microphone permission.
                if(contact != null && contact.isBlocked()) {
                    // check del blocco
                    checkBlockedUser();
                } else {
                    if (Utils.checkSelfPermission_MIC()) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            if (!audioManager.isAudioVisible()) {
                                audioManager.showAudio();
                                // The raw X of the press is stored as the start of the slide
                                // gesture.
                                audioManager.setSlideStart((int) event.getRawX());
                            }
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            if (audioManager.isAudioVisible()) {
                                // Lifting the finger hides the recorder with false, the same call
                                // the slide path makes with true.
                                audioManager.hideAudio(false);
                            }
                        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                            if (audioManager.isAudioVisible()) {
                                // Slide distance is start minus current X: a start of 900 and a
                                // finger at 700 gives 200, while moving right gives a negative
                                // value that is clamped to 0.
                                int slide = audioManager.getSlideStart() - (int) event.getRawX();
                                if (slide < 0) {
                                    slide = 0;
                                }

                                // Beyond getSLIDE_LIMIT the recorder is hidden with true;
                                // otherwise the slide distance is forwarded to slideAudio.
                                if (slide > audioManager.getSLIDE_LIMIT()) {
                                    audioManager.hideAudio(true);
                                } else {
                                    audioManager.slideAudio(slide);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Always returns false so the touched view keeps its own handling, such as the field
        // taking focus.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The thread is resolved again if onCreate found none, in the same conversation-then-group
        // order.
        if(thread == null) {
            thread = User.getRegisteredUser().getThreadManager().getConversation(identifier);

            if(thread == null) {
                thread = User.getRegisteredUser().getThreadManager().getGroup(identifier);
            }
        }

        if (thread == null) {
            return;
        }

        // Listeners added here are removed in onPause, so events reach the fragment only while it
        // is resumed.
        thread.addEventsListener(threadEventsListener);
        User.getRegisteredUser().getThreadManager().addEventsListener(threadsManagerEventListener);

        // Contact events are followed only for conversations with non-special contacts, which also
        // sets the listener field used to gate chat states.
        if (thread instanceof Conversation && !UtilsContact.getInstance().isSpecialContact(identifier)) {
            addContactEventsListener();
        }

        // Last access is refreshed for ordinary contacts only, not for feedback, support,
        // gamification or shop identifiers; the subtitle is rewritten on success and on failure
        // alike.
        if (contact != null &&
                !contact.getAccountIdentifier().equals(getActivity().getResources().getString(R.string.feedback_account_identifier)) &&
                !contact.getAccountIdentifier().equals(User.getSupportAccountIdentifier()) &&
                !contact.getAccountIdentifier().equals(getActivity().getResources().getString(R.string.gamification_account_identifier)) && !isShopWind) {

            contact.updateLastAccess(new OperationResult() {
                @Override
                protected void onSuccess(Object obj) {
                    setTextViewLastAccess(contact);
                }

                @Override
                protected void onFail(Object obj) {

                    setTextViewLastAccess(contact);
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any voice message still playing when the screen leaves the foreground.
        MediaPlayerManager.getInstance().stopPlayer();

        // Removes the listeners added by onResume; the listener field itself stays set.
        if (contact != null && listener != null) {
            contact.removeEventsListener(listener);
        }

        if (thread != null) {
            thread.removeEventsListener(threadEventsListener);
        }
        User.getRegisteredUser().getThreadManager().removeEventsListener(threadsManagerEventListener);
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Tells non-special conversation contacts that this chat is active; any exception here
            // goes to ErrorManager and does not stop the draft and history steps below.
            if (!UtilsContact.getInstance().isSpecialContact(identifier)) {
                if (thread instanceof Conversation) {
                    thread.setCurrentState(((Conversation) thread).getContact().getAccountIdentifier(), ChatState.active, new OperationResult() {
                        @Override
                        protected void onSuccess(Object obj) {

                        }

                        @Override
                        protected void onFail(Object obj) {

                        }
                    });
                }
            }
        } catch (Exception e) {
            ErrorManager.exception(e);
        }

        if (thread == null) {
            return;
        }
        // The saved draft is restored into the field; setDraftMessage ignores a null draft.
        String draft = thread.loadDraft();
        setDraftMessage(draft);

        // Loads the history only on the first start or after the credit tile set scrollStorico
        // again.
        if(scrollStorico)
            showStorico(true);
    }

    @Override
    public void onStop() {
        super.onStop();

        try {
            // The gone state is sent only when the contact listener exists, that is for
            // non-special conversations.
            if (listener != null && !UtilsContact.getInstance().isSpecialContact(identifier)) {
                thread.setCurrentState(((Conversation) thread).getContact().getAccountIdentifier(), ChatState.gone, new OperationResult() {
                    @Override
                    protected void onSuccess(Object obj) {

                    }

                    @Override
                    protected void onFail(Object obj) {

                    }
                });
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Trimmed length decides the button state: "  " gives 0 and shows attach and microphone,
        // "ok" gives 2 and shows send.
        int size = messageEditText.getText().toString().trim().length();
        hideSendMessageButton = size==0;
        setSendMessageButtonVisibility();
        // Every change that leaves non-blank text sends composing, but only in chats where the
        // contact listener exists.
        if (listener != null && size > 0 && !UtilsContact.getInstance().isSpecialContact(identifier)) {
            thread.setCurrentState(((Conversation) thread).getContact().getAccountIdentifier(), ChatState.composing, new OperationResult() {
                @Override
                protected void onSuccess(Object obj) {

                }

                @Override
                protected void onFail(Object obj) {

                }
            });
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

        try {
            // Pending callbacks are cleared first, so only the last keystroke's timer can fire.
            mHandler.removeCallbacksAndMessages(null);
            // postdelay() method is adding the runnable userStoppedTyping with a specific timing of 2 seconds. It means that after 2000 milliseconds, the runnable named userStoppedTyping will do it's action.
            mHandler.postDelayed(userStoppedTyping, 2000);
        } catch(Exception e) {
            ErrorManager.exception(e);
        }

        // While a preview is active, the typed text must still contain its link or the preview is
        // dropped.
        if (completeUrl != null && messageEditText != null && messageEditText.getText() != null) {
            Logger.i("PREVIEWURLMESSAGE", "url PRE->" + completeUrl);
            String realUrl = "";
            try {
                URL url = new URL(completeUrl);
                Logger.i("PREVIEWURLMESSAGE", "url PROTOCOL->" + url.getProtocol());
                realUrl = completeUrl.toLowerCase().replaceFirst(url.getProtocol()+"://", "");
                Logger.i("PREVIEWURLMESSAGE", "url POST->" + realUrl);
            } catch (MalformedURLException e) {
            }
            // If the URL cannot be parsed, realUrl stays empty, which every text contains, so the
            // preview is kept.
            if (!messageEditText.getText().toString().toLowerCase().contains(realUrl)) {
                resetPreviewUrl();
            }
        }

        try {
            // Debounce: each edit cancels the pending lookup, so the fetch runs 1000 ms after the
            // user stops typing.
            previewHandler.removeCallbacksAndMessages(null);
            previewHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // An empty field drops any preview.
                        if (messageEditText != null && messageEditText.getText() != null && !messageEditText.getText().toString().isEmpty()) {
                            String textMessage = messageEditText.getText().toString();
                            // Only the first link found in the text is previewed.
                            List<String> links = Utils.extractLinks(textMessage);
                            if (!links.isEmpty()) {
                                String realUrl = links.get(0);

                                if (!realUrl.toLowerCase().startsWith("http")) {
                                    realUrl = "http://" + realUrl;
                                }

                                // The fetch starts only for a link different from the current one,
                                // so repeated edits around the same link do not refetch.
                                if (completeUrl == null || !realUrl.equals(completeUrl)) {

                                    completeUrl = realUrl;

                                    // A fresh preview replaces the old one before setData starts
                                    // loading the page data for completeUrl.
                                    previewUrlMessage = new PreviewUrlMessage(thread, Utils.getDatetime(), User.getRegisteredUser().getAccountIdentifier(), null, 4, null);
                                    ((PreviewUrlMessage) previewUrlMessage).setData(completeUrl, new OperationResult() {
                                        @Override
                                        protected void onSuccess(Object obj) {
                                            Logger.i("PREVIEWURLMESSAGE", "url->" + completeUrl);

                                            // The callback checks the field again, since a reset
                                            // or another lookup may have replaced it meanwhile.
                                            if (previewUrlMessage != null) {
                                                // The card is shown only when a non-empty title came
                                                // back; otherwise the preview is dropped while
                                                // completeUrl is kept.
                                                if (((PreviewUrlMessage) previewUrlMessage).getTitle() != null && !((PreviewUrlMessage) previewUrlMessage).getTitle().isEmpty()) {

                                                    if (relativeLayoutPreviewContainer != null) {
                                                        relativeLayoutPreviewContainer.setVisibility(View.VISIBLE);
                                                    }

                                                    if (textViewTitle != null) {
                                                        textViewTitle.setText(((PreviewUrlMessage) previewUrlMessage).getTitle());
                                                    }

                                                    if(textViewDescription != null && ((PreviewUrlMessage) previewUrlMessage).getDescription() != null) {
                                                        textViewDescription.setText(((PreviewUrlMessage) previewUrlMessage).getDescription());
                                                    }
                                                    if (imageViewImage != null) {
                                                        // The old image is cleared before the new one loads.
                                                        imageViewImage.setImageResource(0);
                                                    }
                                                    // Picasso loads the preview image on the UI thread,
                                                    // and only if load() gives a non-empty value and the
                                                    // activity is alive.
                                                    if (imageViewImage != null && ((PreviewUrlMessage) previewUrlMessage).load() != null && (((PreviewUrlMessage) previewUrlMessage).load().length() != 0 && getActivity() != null && !getActivity().isFinishing())) {
                                                        getActivity().runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                Picasso.with(imageViewImage.getContext()).load(((PreviewUrlMessage) previewUrlMessage).load()).placeholder(R.drawable.place_older_img).into(imageViewImage);
                                                            }
                                                        });
                                                    }
                                                    ((PreviewUrlMessage) previewUrlMessage).setTextMessage(textMessage);
                                                } else {
                                                    // Without a title the preview is not usable, so the
                                                    // send button falls back to a plain TextMessage.
                                                    previewUrlMessage = null;
                                                }
                                            }
                                        }

                                        @Override
                                        protected void onFail(Object obj) {
                                            // A failed lookup clears the URL, so the next edit can
                                            // try the same link again.
                                            resetPreviewUrl();
                                        }
                                    });
                                }
                            } else {
                                resetPreviewUrl();
                            }
                        } else {
                            resetPreviewUrl();
                        }
                    } catch (Exception e) {
                        ErrorManager.exception(e);
                    }
                }
            }, 1000);
        } catch (Exception e) {
            ErrorManager.exception(e);
        }
    }


    /**
     * Clears both the URL and the preview and hides the card; the send button then builds plain
     * text messages.
     */
    private void resetPreviewUrl() {
        completeUrl = null;
        previewUrlMessage = null;
        if(relativeLayoutPreviewContainer != null) {
            relativeLayoutPreviewContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a LocationMessage from the lat and lng extras; when they are missing the exception is
     * reported and the method returns null.
     */
    @NonNull
    private Message getLocationMessage(Intent result) {
        Message message = null;
        try {
            LatLng coordinate = getCoordinateFromIntent(result);

            String text = (String) result.getExtras().get("title");
            String address = (String) result.getExtras().get("snippet");

            // With a title the text is the title followed by a comma and the snippet; without one
            // it is the am_here string.
            text = text != null ? text + ", " + address : getActivity().getResources().getString(R.string.am_here);
            message = new LocationMessage(thread, Utils.getDatetime(), coordinate.latitude, coordinate.longitude, text, User.getRegisteredUser().getAccountIdentifier(), null, 4, null);

        } catch (IllegalArgumentException iae) {
            ErrorManager.exception(iae);
        }

        return message;
    }

    /**
     * Builds a Seguimi message from the lat, lng and duration extras with status NEW.
     */
    private Message getSeguimiMessage(Intent result) {
        Message message = null;
        Double latitude = (Double) result.getExtras().get("lat");
        Double longitude = (Double) result.getExtras().get("lng");
        long duration = (long) result.getExtras().get("duration");

        Calendar calendar = Calendar.getInstance();
        // Expiry is now plus the duration in milliseconds: a duration of 3600000 gives an expiry
        // one hour after the send time.
        calendar.setTimeInMillis(Utils.getDatetime().getTime() + duration);

        Date expiredDate = calendar.getTime();
        message = new SeguimiMessage(thread, Utils.getDatetime(), latitude, longitude, "", User.getRegisteredUser().getAccountIdentifier(), null, 4, null, duration, "NEW", expiredDate);

        return message;
    }

    /**
     * Returns the coordinate only when both lat and lng extras exist, and throws
     * IllegalArgumentException otherwise.
     */
    private LatLng getCoordinateFromIntent(Intent result) throws IllegalArgumentException {
        LatLng coordinate;
        if (result.getExtras().containsKey("lat") && result.getExtras().containsKey("lng")) {
            Double latitude = (Double) result.getExtras().get("lat");
            Double longitude = (Double) result.getExtras().get("lng");
            coordinate = new LatLng(latitude, longitude);
        } else {
            throw new IllegalArgumentException("Coordinate non presenti");
        }
        return coordinate;
    }

    /**
     * The image is compressed in place, then shown in the preview screen; its result arrives as
     * PREVIEW_CODE and ends in sendImageMessage.
     */
    @Override
    public void onImageRetrieved(final String path) {
        // Needs a path and a live activity; the work is posted to the UI thread because the
        // activity is started from there.
        if (ErrorManager.check(path != null) && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // comprimo l'immagine
                        UtilsAvatar.getCompressed(path);
                        Intent intent = new Intent(getActivity(), PreviewImageActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("PathImageKey", path);
                        bundle.putBoolean("HideCaptionKey", false);
                        bundle.putString("IdentifierKey", identifier);
                        bundle.putSerializable("StatusPreviewKey", PreviewImageActivity.StatusPreviewImage.SEND_IMAGE);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, WindTalkCommon.PREVIEW_CODE);
                    } catch (Exception e) {
                        ErrorManager.exception(e);
                    }
                }
            });
        }
    }

    /**
     * Image picker errors are logged as warnings and shown as a toast.
     */
    @Override
    public void onImageRetrievedError(String error) {
        ErrorManager.error(error, ErrorManager.Severity.WARNING);
        Utils.showToast(error);
    }

    /**
     * The thumbnail is kept for the send step and a progress dialog opens at 0 percent before
     * encoding begins on a new background thread.
     */
    @Override
    public void onVideoRetrieved(final String path, Bitmap thumbRealVideo) {
        this.thumbRealVideo = thumbRealVideo;
         // creo la barra di progresso
        compressProgressDialog = Utils.showCompressVideoProgressDialog(String.format(getResources().getString(R.string.compressing), "0"));

        // inizio conversione video
        Thread threadCreated = new Thread(new Runnable() {

            @Override
            public void run() {

                if (ErrorManager.check(path != null)) {

                    // The retriever is opened and released, each in its own try; only the encoder
                    // below produces the output.
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        retriever.setDataSource(path);
                    } catch (Exception e) {
                        ErrorManager.exception(e);
                    }
                    try {
                        retriever.release();
                    } catch (Exception e) {
                        ErrorManager.exception(e);
                    }

                    // Each encoder callback posts its UI work to the UI thread and most first
                    // check for a null activity, since the fragment may be detached while
                    // encoding.
                    UtilsVideo.EncodeVideoObserver encodeVideoObserver = new UtilsVideo.EncodeVideoObserver() {
                        @Override
                        public void onProgress(final int progress) {
                            final Activity activity = getActivity();
                            if (activity == null) {
                                return;
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Progress is written only while the fragment is added,
                                    // because getResources needs an attached fragment.
                                    if(compressProgressDialog != null && isAdded()) {
                                        String compressing = String.format(getResources().getString(R.string.compressing), "" + progress);
                                        compressProgressDialog.setMessage(compressing);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onSuccess(final String videoPathRetrieved) {
                            // success se 100 % e chiudo la barra di progresso
                            if (getActivity() != null) {

                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Utils.dismissCompressVideoProgressDialog();
                                        if (videoPathRetrieved != null) {
                                            // The encoded file becomes videoPath, and the file at
                                            // filePath is deleted before the preview opens.
                                            videoPath = videoPathRetrieved;
                                            try {
                                                File file = new File(filePath);
                                                file.delete();
                                            } catch (Exception e) {
                                                ErrorManager.exception(e);
                                            }
                                            Intent intent = new Intent(getActivity(), PreviewVideoActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putString("FullScreenVideoKey", videoPathRetrieved);
                                            bundle.putString("AccountIdentifierKey", thread instanceof Conversation ? identifier : null);
                                            bundle.putString("ServerIdentifierKey", thread instanceof Group ? identifier : null);
                                            intent.putExtras(bundle);
                                            // The preview returns as VIDEO_PREVIEW_CODE; the
                                            // account key is filled for conversations and the
                                            // server key for groups.
                                            startActivityForResult(intent, WindTalkCommon.VIDEO_PREVIEW_CODE);
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError() {
                            // errore
                            final Activity activity = getActivity();
                            if (activity == null) {
                                return;
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                            try {
                                // On failure the input file at path is deleted, the progress
                                // dialog closed and an error toast shown.
                                File file = new File(path);
                                file.delete();
                            } catch (Exception e) {
                                ErrorManager.exception(e);
                            }
                            Utils.dismissCompressVideoProgressDialog();
                            Utils.showToast("Errore durante la compressione del video");
                                }
                            });
                        }

                        @Override
                        public void onTranscodeNotNeeded(final String path) {
                            // When no transcoding is needed the original path is used as is and
                            // nothing is deleted.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Utils.dismissCompressVideoProgressDialog();
                                    if (path != null) {
                                        videoPath = path;

                                        Intent intent = new Intent(getActivity(), PreviewVideoActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("FullScreenVideoKey", path);
                                        bundle.putString("AccountIdentifierKey", thread instanceof Conversation ? identifier : null);
                                        bundle.putString("ServerIdentifierKey", thread instanceof Group ? identifier : null);
                                        intent.putExtras(bundle);
                                        startActivityForResult(intent, WindTalkCommon.VIDEO_PREVIEW_CODE);
                                    }
                                }
                            });
                        }
                        };
                    UtilsVideo utilsVideo = new UtilsVideo();
                    // Output goes to a new mp4 name under the external storage video folder built
                    // here.
                    String pathOut = android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/WindTalk/videos/" + Utils.getFilename() + ".mp4";
                    utilsVideo.convertVideo(path, pathOut, encodeVideoObserver);
                    }
                }
            });
        // Encoding runs off the UI thread; only the callbacks above touch views.
        threadCreated.start(); // starting the thread
    }

    @Override
    public void onVideoRetrievedError(String error) {
        // Closes the progress dialog in case it is open and shows the load error.
        Utils.dismissCompressVideoProgressDialog();
        Utils.showToast(R.string.load_video_error);
    }


    /**
     * Convenience form that always scrolls; used by the ON_REFRESH_VIEW listener.
     */
    public void showStorico() {
        showStorico(true);
    }
    public void showStorico(boolean scroll) {
         List<Message> messagesStored = null;
        if (thread != null && chatAdapter != null) {
            // Replaces the adapter's list with the whole stored history and clears scrollStorico
            // so onStart does not reload it again; with no thread or adapter nothing changes.
            messagesStored = thread.loadStorico();
            chatAdapter.setMessagesList(messagesStored, scroll);
            scrollStorico = false;
        }
    }

    public ChatAdapter getChatAdapter() {
        return chatAdapter;
    }

    /**
     * Uses the older text clipboard below API 11 and ClipData on newer versions, then confirms
     * with a toast.
     */
    private  void copyTextMessage(String textMessage) {
        if (Build.VERSION.SDK_INT < 11) {
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Application.getInstance().CLIPBOARD_SERVICE);
            clipboard.setText(textMessage);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity().getSystemService(Application.getInstance().CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData.newPlainText("Messaggio Copiato", textMessage);
            clipboard.setPrimaryClip(clip);
        }

        Utils.showToast("Messaggio Copiato");
    }

     public it.wind.windtalk.DataModel.Thread getThread() {
        return thread;
    }

    public Contact getConversationContact() {
        return this.contact;
    }

    /**
     * A null draft leaves the field unchanged; a set text fires the TextWatcher, and the cursor is
     * moved to the end.
     */
    public void setDraftMessage(String draft) {
        if(draft != null) {
            messageEditText.setText(draft);
            messageEditText.setSelection(messageEditText.getText().length());
        }
    }

    private void addContactEventsListener() {

        // A new listener is created on each call and stored in the field, so onPause always
        // removes the one added last.
        listener = new ContactEventsListener() {
            @Override
            public void onNicknameChanged(Contact sender) {
                setTextViewNickname(sender);
            }

            @Override
            public void onAvatarChanged(Contact sender) {
                setImageAvatar(sender);
            }


            @Override
            public void onDownloadAvatarFailed(Contact contact) {
            }

            @Override
            public void onChangeStatus(Contact contact) {
                // Status and last-access changes both rewrite the toolbar subtitle.
                setTextViewLastAccess(contact);
                // TODO Qui bisogna vedere qual'è lo stato del contatto
            }

            @Override
            public void onChangePersonalStatus(Contact contact) {

            }

            @Override
            public void onChangeLastAccess(Contact contact) {
                setTextViewLastAccess(contact);
            }
        };
        contact.addEventsListener(listener);
    }

    private void updateAvatarAndSubject(final String subject, final byte[] avatar) {
        if(getActivity() != null) {
            // Toolbar views are changed on the UI thread, and only while an activity exists.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Activity activity = getActivity();
                    View toolbar = activity.findViewById(R.id.toolbar);
                    SpannableString s = new SpannableString(subject);
                    // The subject is shown with CustomTypefaceSpan over its whole length.
                    s.setSpan(new CustomTypefaceSpan(), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // A null avatar keeps the current image; bytes that fail to decode show the
                    // placeholder.
                    if (avatar != null) {
                        Bitmap bitmap = UtilsAvatar.loadBitmap(avatar);
                        if (bitmap != null) {
                            ((ImageView) toolbar.findViewById(R.id.avatarToolbar)).setImageBitmap(bitmap);
                        } else {
                            ((ImageView) toolbar.findViewById(R.id.avatarToolbar)).setImageResource(R.drawable.img_wizard_photo);
                        }
                    }

                    ((TextView) toolbar.findViewById(R.id.titleToolbar)).setText(s);
                    // Reloads messages after the subject change; updateMessages posts its own UI
                    // work.
                    updateMessages();
                }
            });
        }
    }

    private void updateMessages() {
        try {
            // Same 20-message window as elsewhere: 8 messages give toIndex 0, 50 messages give
            // toIndex 30.
            int toIndex = thread.getMessagesCount() - 20 >= 0 ? thread.getMessagesCount() - 20 : 0;
            final List<Message> messages = thread.getMessages(thread.getMessagesCount(), toIndex);

            if(getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The joined state is refreshed only for groups, then the adapter gets the
                        // window.
                        if (thread instanceof Group) {
                            showViewIsJoined(((Group) thread).toJoin());
                        }
                        chatAdapter.setMessagesList(messages);
                    }
                });
            }
        } catch(Exception e) {
            ErrorManager.exception(e);
        }
    }

    private void showViewIsJoined(final boolean isJoined) {
        // true shows the compose panel and hides chatDisabled; false does the reverse. Callers
        // pass the group's toJoin value.
        if (isJoined) {
            view.findViewById(R.id.chatComposePanelLinearLayout).setVisibility(View.VISIBLE);
            view.findViewById(R.id.chatDisabled).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.chatComposePanelLinearLayout).setVisibility(View.GONE);
            view.findViewById(R.id.chatDisabled).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Synchronized on the fragment so two ticket events cannot build two dialogs at once; the
     * dialog is shown in the application's current activity rather than the host.
     */
    private synchronized void showGoldenTicketScratchDialog(GoldenTicketScratch.DIALOG_TYPE type) {

        Logger.i("GOLDEN TICKET", "showGoldenTicketScratchDialog start" + new Date().getTime());
        // Nothing is shown when there is no current activity or it is finishing.
        if(Application.getInstance().getCurrentActivity() == null || Application.getInstance().getCurrentActivity().isFinishing()) {
            return;
        } else {
            // A scratch dialog already showing is dismissed before the new one replaces it.
            if(goldenTicketScratchDialog != null && goldenTicketScratchDialog.isShowing()) {
                goldenTicketScratchDialog.dismiss();
            }

            goldenTicketScratchDialog = new GoldenTicketScratch(Application.getInstance().getCurrentActivity(), type, new GoldenTicketScratch.GoldenTicketListener() {
                @Override
                public void onAnimationEnd() {

                    if(goldenTicketScratchDialog != null) {
                        // At animation end the dialog is dismissed allowing state loss, since this
                        // may run after the activity saved its state.
                        goldenTicketScratchDialog.setDismiss();
                        if (goldenTicketScratchDialog != null && goldenTicketScratchDialog.isShowing() && getActivity() != null && !getActivity().isFinishing()) {
                            goldenTicketScratchDialog.dismissAllowingStateLoss();
                        }
                    }

                    // The ticket is added to the chat only after the animation; winner and
                    // already_winner tickets also get a TextMessage copy of their text.
                    if (chatAdapter != null && goldenTicketMessage != null) {
                        chatAdapter.setMessageList(goldenTicketMessage, getActivity());
                        if (goldenTicketMessage.getTicketType() != null &&
                                (goldenTicketMessage.getTicketType().equalsIgnoreCase("winner")
                                        || goldenTicketMessage.getTicketType().equalsIgnoreCase("already_winner"))) {
                            TextMessage m = getTextMessage(goldenTicketMessage);
                            chatAdapter.setMessageList(m, getActivity());
                        }
                    }
                }
            });
            Logger.i("GOLDEN TICKET", "showGoldenTicketScratchDialog showOnlyOnce start" + new Date().getTime());

            goldenTicketScratchDialog.showOnlyOnce(Application.getInstance().getCurrentActivity().getSupportFragmentManager(), GoldenTicketScratch.TAG);
            Logger.i("GOLDEN TICKET", "showGoldenTicketScratchDialog showOnlyOnce finish" + new Date().getTime());
        }
    }

    @NonNull
    private TextMessage getTextMessage(GoldenTicketMessage goldenTicketMessage) {
        // Copies thread, date, text and sender from the ticket; the server id gets a t suffix so
        // the copy keeps a separate id, for example abc becomes abct.
        return new TextMessage(goldenTicketMessage.getThread(), goldenTicketMessage.getSendDate(), goldenTicketMessage.getText(),
                goldenTicketMessage.getSenderAccountIdentifier(), goldenTicketMessage.getServerMessageId() + "t", 0, null);
    }

    @Override
    public void onItemClick(View view, int position) {
    }

    public RecyclerView getChatRecyclerView() {
        return chatRecyclerView;
    }

    @Override
    public void onItemLongClick(View view, final int position) {
        // Long presses are ignored when the list is missing or the activity is gone; any open
        // choice dialog is closed first.
        if(chatRecyclerView != null && getActivity() != null && !getActivity().isFinishing()) {
            if (hookedListChoiceDialog != null && hookedListChoiceDialog.isShowing()) {
                hookedListChoiceDialog.dismiss();
            }

            // A stale position outside the adapter's list is ignored.
            if (position < 0 || position >= chatAdapter.getMessages().size()) {
                return;
            } else {
                final Message message = chatAdapter.getMessages().get(position);

                // GenericMessage rows have no long-press menu.
                if (message instanceof GenericMessage) {
                    return;
                }

                // A ticket received from another account opens the activation flow instead of the
                // menu, and only for winner or already_winner types; false asks for the info step
                // first.
                if (message instanceof GoldenTicketMessage && !message.getSenderAccountIdentifier().equals(User.getRegisteredUser().getAccountIdentifier())) {
                    if (((GoldenTicketMessage) message).getTicketType() != null && (((GoldenTicketMessage) message).getTicketType().equalsIgnoreCase("winner") || ((GoldenTicketMessage) message).getTicketType().equalsIgnoreCase("already_winner"))) {
                        loadActivetionGoldenTicketDialog(message, false);
                    }
                    view.setActivated(false);
                } else {
                    // The row stays highlighted while the menu is open; every menu path clears it
                    // again.
                    view.setActivated(true);

                    hookedListChoiceDialog = new HookedListChoiceDialog(true, true, getActivity(),
                            new HookedListChoiceDialog.ListDialogOperationsCallback() {
                                @Override
                                public void onOperationClicked(HookedListChoiceDialog.DIALOG_OPERATIONS operation) {

                                    // Options passed as null are left out of the menu: copy only
                                    // for text and preview messages, forward for every type except
                                    // Seguimi, golden ticket, attachment and credit transfer, and
                                    // delete always.
                                    switch (operation) {
                                        case MESSAGE_COPY:
                                            if (message instanceof TextMessage) {
                                                copyTextMessage(((TextMessage) message).getTextMessage());
                                            } else if (message instanceof PreviewUrlMessage) {
                                                copyTextMessage(((PreviewUrlMessage) message).getTextMessage());
                                            }
                                            break;
                                        case MESSAGE_FORWARDS:
                                            if (message != null && message.getThread() != null) {
                                                // ForwardActivity receives the thread id and the
                                                // message's server id.
                                                String[] params = {""+message.getThread().getThreadId(), message.getServerMessageId()};
                                                Utils.goToForResult(getActivity(), ForwardActivity.class, "ForwardMessageKey", params, MESSAGE_FORWARDS_RESULT);
                                            }
                                            break;
                                        case MESSAGE_DELETE:
                                            // Deleting your own Seguimi that has not expired first
                                            // stops it through FindMeManager, then removes the
                                            // row.
                                            if(message instanceof SeguimiMessage && !Utils.getDatetime().after(((SeguimiMessage) message).getExpiredDate()) && message.getSenderAccountIdentifier().equals(User.getRegisteredUser().getAccountIdentifier()))
                                                FindMeManager.getInstance().stopSeguimi(null, ((Conversation) message.getThread()).getContact().getAccountIdentifier(), message.getServerMessageId(), true);
                                            // The row is removed from the adapter first, and the
                                            // returned message is then deleted from the thread's
                                            // storage.
                                            Message removedMessage = chatAdapter.removeMessage(position);
                                            thread.removeSingleMessage(removedMessage);
                                            break;
                                    }
                                    view.setActivated(false);
                                    hookedListChoiceDialog.dismiss();
                                }

                                @Override
                                public void dismissDialog() {
                                    view.setActivated(false);
                                }

                            }, (!(message instanceof TextMessage) && !(message instanceof PreviewUrlMessage)) ? null :
                            HookedListChoiceDialog.DIALOG_OPERATIONS.MESSAGE_COPY,
                            (message instanceof SeguimiMessage) || (message instanceof GoldenTicketMessage) || (message instanceof AttachmentMessage) || (message instanceof CreditTransferMessage)
                                    ? null : HookedListChoiceDialog.DIALOG_OPERATIONS.MESSAGE_FORWARDS,
                            HookedListChoiceDialog.DIALOG_OPERATIONS.MESSAGE_DELETE);
                    hookedListChoiceDialog.showOnlyOnce(getActivity().getSupportFragmentManager(), HookedListChoiceDialog.TAG);
                }
            }
        }
    }

    // STICKER

    private StickersPopup stickerPopup;

    /**
     * Swaps the emoticon button image; a null view is reported and ignored.
     */
    private void changeEmojiKeyboardIcon(ImageView iconToBeChanged, int drawableResourceId){
        if(ErrorManager.check(iconToBeChanged != null)) {
            iconToBeChanged.setImageResource(drawableResourceId);
        }
    }

    /**
     * Sets up the sticker popup; must run after stickerPopup is created in initializeElements.
     */
    private void initStickers() {

        stickerPopup.setSizeForSoftKeyboard();

        stickerPopup.setOnStickerClickedListener(new StickersGridView.OnStickerClickedListener() {

            @Override
            public void onStickerClicked(StickerObject sticker) {
                // A sticker tap sends at once: the bubble is added, then the message is sent and
                // tracked.
                Message message = new StickerMessage(thread, Utils.getDatetime(), sticker.getStickerSetId(), sticker.getStickerId(), sticker.getStickerText(), User.getRegisteredUser().getAccountIdentifier(), null, 4, null);

                if (chatAdapter != null) {
                    chatAdapter.setMessageList(message, getActivity());
                }

                thread.sendMessage(message, sendMessageOperationResult, false);

                //Tracking
                if(UtilsContact.isSupport(identifier)) {
                    TrackerHelper.sendTracker("", TrackerHelper.CategoryName.AZIONI_ASSISTENZA.getCategoryName(), TrackerHelper.ActionName.STICKER.getActionName(), getActivity());
                } else {
                    TrackerHelper.sendTracker("", TrackerHelper.CategoryName.SHARE.getCategoryName(), TrackerHelper.ActionName.STICKER.getActionName(), getActivity());
                }
            }
        });

        stickerPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // The emoji icon is restored only when the attachment panel is closed and the
                // emoji popup is not taking over.
                String tag = (String) attachmentRelativeLayout.getTag();
                if (!tag.equals(TAG_CANCEL) && !popup.isShowing())
                    changeEmojiKeyboardIcon(emoticonImageButton, R.drawable.ic_emoji_talk);
            }
        });

        //Check if soft keyboard is open
        stickerPopup.setOnSoftKeyboardOpenCloseListener(new StickersPopup.OnSoftKeyboardOpenCloseListener() {
            @Override
            public void onKeyboardOpen(int keyBoardHeight) {

            }

            @Override
            public void onKeyboardClose() {
                // The sticker popup closes together with the keyboard.
                if(stickerPopup.isShowing())
                    stickerPopup.dismiss();
            }
        });

        stickerPopup.setOnEmojiButtonListener(new StickersPopup.OnEmojiButtonListener() {
            @Override
            public void onEmojiButtonClicked(View view) {
                // Opens the emoji popup before dismissing this one, so the dismiss listener sees
                // the other popup showing and keeps the keyboard icon.
                if (!popup.isShowing()) {
                    popup.showAtBottom();
                    stickerPopup.dismiss();
                }
            }
        });

        stickerPopup.setOnStickerButtonListener(new StickersPopup.OnStickerButtonListener() {
            @Override
            public void onStickerButtonClicked(View view) {
                // Same order in reverse: the sticker popup is shown before the emoji popup is
                // dismissed.
                if (!stickerPopup.isShowing()) {
                    stickerPopup.showAtBottom();
                    popup.dismiss();
                }
            }
        });
    }

    // EMOTICON
    EmojiconsPopup popup;
    /**
     * Sets up the emoji popup; popup must already exist, which initializeElements ensures by
     * calling this after creating it.
     */
    private void initEmojicon() {

        popup.setSizeForSoftKeyboard();

        popup.setOnEmojiconClickedListener(new EmojiconGridView.OnEmojiconClickedListener() {

            @Override
            public void onEmojiconClicked(Emojicon emojicon) {
                // Selection offsets of -1 are clamped to 0, and min and max allow a selection made
                // backwards.
                int start = Math.max(messageEditText.getSelectionStart(), 0);
                int end = Math.max(messageEditText.getSelectionEnd(), 0);
                // The emoji replaces the selected range: text ciao with the cursor at 4 gets the
                // emoji appended, and the cursor moves to 4 plus the emoji's length.
                messageEditText.setText(messageEditText.getText().replace(Math.min(start, end), Math.max(start, end),
                        emojicon.getEmoji(), 0, emojicon.getEmoji().length()));
                messageEditText.setSelection(Math.min(start, end) + emojicon.getEmoji().length());
            }
        });

        popup.setOnEmojiconBackspaceClickedListener(new EmojiconsPopup.OnEmojiconBackspaceClickedListener() {

            @Override
            public void onEmojiconBackspaceClicked(View v) {
                // Backspace in the popup is forwarded as a DEL key event, so the field deletes as
                // the keyboard would.
                KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL);
                messageEditText.dispatchKeyEvent(event);
            }
        });

        // monitoriamo all'uscita delle emoji popup
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Restores the emoji icon unless the attachment panel is open or the sticker popup
                // replaced this one.
                String tag = (String) attachmentRelativeLayout.getTag();
                if(!tag.equals(TAG_CANCEL) && !stickerPopup.isShowing())
                    changeEmojiKeyboardIcon(emoticonImageButton, R.drawable.ic_emoji_talk);
            }
        });

        //Check if soft keyboard is open
        popup.setOnSoftKeyboardOpenCloseListener(new EmojiconsPopup.OnSoftKeyboardOpenCloseListener() {

            @Override
            public void onKeyboardOpen(int keyBoardHeight) {

            }

            @Override
            public void onKeyboardClose() {
                // The emoji popup closes together with the keyboard.
                if(popup.isShowing())
                    popup.dismiss();
            }
        });

        // servono x i cambi di pulsante
        popup.setOnEmojiButtonListener(new EmojiconsPopup.OnEmojiButtonListener() {
            @Override
            public void onEmojiButtonClicked(View view) {
                // Mirrors the sticker popup switch: show the new popup first, then dismiss the old
                // one.
                if (!popup.isShowing()) {
                    popup.showAtBottom();
                    stickerPopup.dismiss();
                }
            }
        });

        popup.setOnStickerButtonListener(new EmojiconsPopup.OnStickerButtonListener() {
            @Override
            public void onStickerButtonClicked(View view) {
                if (!stickerPopup.isShowing()) {
                    stickerPopup.showAtBottom();
                    popup.dismiss();
                }
            }
        });
    }


    /**
     * Returns the panel to the closed state: tag, emoji icon and a margin equal to minus the
     * measured height.
     */
    private void closeAttach(){
        attachmentRelativeLayout.setTag(TAG_ATTACH);
        emoticonImageButton.setImageResource(R.drawable.ic_emoji_talk);
        final int margin = -attachmentContainerHeight;
        updateMargin(margin);
    }


    /**
     * Hides the keyboard bound to the message field's window.
     */
    private void closeKeyboard(){
        imm.hideSoftInputFromWindow(messageEditText.getWindowToken(), 0);
    }



    /**
     * Uses isAcceptingText as the sign that the keyboard is open.
     */
    private boolean keyboardIsOpen(){
        return imm.isAcceptingText();
    }

    /**
     * Replaces the panel's layout params with wrap-content ones aligned to the parent bottom; a
     * height of 300 gives margin -300, pushing the panel fully below the edge, and 0 shows it.
     */
    private void updateMargin(int margin) {

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, margin);

            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);

        attachmentContainer.setLayoutParams(params);
    }

    /**
     * Posted 2000 ms after the last edit; sends paused to the other party of non-special
     * conversations.
     */
    Runnable userStoppedTyping = new Runnable() {
        public void run() {
            try {
                if (!UtilsContact.getInstance().isSpecialContact(identifier)) {
                    if (thread instanceof Conversation) {
                        thread.setCurrentState(((Conversation) thread).getContact().getAccountIdentifier(), ChatState.paused, new OperationResult() {
                            @Override
                            protected void onSuccess(Object obj) {

                            }

                            @Override
                            protected void onFail(Object obj) {

                            }
                        });
                    }
                }
            } catch(Exception e) {
                ErrorManager.exception(e);
            }
        }
    };

    /**
     * Builds and sends the ImageMessage for filePath with the given caption; with no filePath only
     * an error toast appears.
     */
    private void sendImageMessage(String caption) {


        String filename = null;
        // se sto sharando un immagine
        String filenameParsing = filePath != null ? Uri.parse(filePath).getLastPathSegment() : null;

        // The filename keeps the last segment of filePath, such as IMG_1.jpg, and a generated jpg
        // name is used only when that segment is missing or empty.
        if (filenameParsing != null && !filenameParsing.isEmpty()) {
            filename = filenameParsing;
        }else {
            filename = Utils.getFilename() + ".jpg";
        }

        // The thumbnail always gets its own generated name.
        String filenameThumb = Utils.getFilename() + ".jpg";
        // posso aggiungere il caption con extraparams
        Message message = new ImageMessage(thread, Utils.getDatetime(), filename, filenameThumb, caption, User.getRegisteredUser().getAccountIdentifier(), null, null, 4, null);

        if(filePath != null) {
            // The thumbnail is a scaled copy of the decoded file, turned into bytes and saved next
            // to the image.
            Bitmap source = BitmapFactory.decodeFile(filePath);

            Bitmap thumbImage = UtilsAvatar.createScaledBitmap(source);

            //**** trasformo bitmap in bytearray **** //
            byte[] byteThumb = UtilsAvatar.loadByteArray(thumbImage);
            ((ImageMessage) message).save(filePath, filename);
            ((ImageMessage) message).saveThumb(byteThumb, filenameThumb);
            // mostro l'immagine nella chat
            if (chatAdapter != null) {
                // The bubble appears first, then the send starts; support chats track under the
                // assistance category.
                chatAdapter.setMessageList(message, getActivity());
            }
            thread.sendMessage(message, sendMessageOperationResult, false);

            if(UtilsContact.isSupport(identifier)) {
                TrackerHelper.sendTracker("", TrackerHelper.CategoryName.AZIONI_ASSISTENZA.getCategoryName(), TrackerHelper.ActionName.FOTO.getActionName(), getActivity());
            } else {
                TrackerHelper.sendTracker("", TrackerHelper.CategoryName.SHARE.getCategoryName(), TrackerHelper.ActionName.FOTO.getActionName(), getActivity());
            }

        } else {
            Utils.showToast("Errore durante il caricamento");
        }
    }

    /**
     * Adds, sends and tracks a position or Seguimi message; exceptions are only logged.
     */
    private void setMessageListAndSendMessage(Message message) {
        try {
            if (chatAdapter != null) {
                chatAdapter.setMessageList(message, getActivity());
            }
            thread.sendMessage(message, sendMessageOperationResult, false);

            if(UtilsContact.isSupport(identifier)) {
                TrackerHelper.sendTracker("", TrackerHelper.CategoryName.AZIONI_ASSISTENZA.getCategoryName(), TrackerHelper.ActionName.POSIZIONE.getActionName(), getActivity());
            } else {
                TrackerHelper.sendTracker("", TrackerHelper.CategoryName.SHARE.getCategoryName(), TrackerHelper.ActionName.POSIZIONE.getActionName(), getActivity());
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
    }

    private void setTextViewLastAccess(final Contact contact) {
        // Works only while attached and alive; the subtitle is written on the UI thread.
        if(ErrorManager.check(contact != null) && isAdded() && getActivity() != null && !getActivity().isFinishing()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    String chatStateNameString = "";

                    long lastAccess = contact.getLastAccess();
                    Logger.i("lastAccess", "" + lastAccess);
                    // Same rule as the chat-state handler: 0 with a status other than OFFLINE
                    // means online.
                    if (lastAccess == 0 && !contact.getStatus().equals(StandardContact.Status.OFFLINE)) {


                        // isAdded is checked again inside the runnable, since the fragment may be
                        // detached before it runs.
                        if(isAdded()) {
                            chatStateNameString = getString(R.string.message_online);
                        }
                    } else {
                        String[] valueLastAccess = Utils.getLastAccessString(lastAccess);


                        if (valueLastAccess != null) {
                            if (isAdded()) {
                                String testString = String.format(Application.getInstance().getResources().getString(R.string.last_access), valueLastAccess[0], valueLastAccess[1]);
                                chatStateNameString = testString;
                            }
                        } else {
                            // Here an unknown last access sets a null subtitle, while the
                            // chat-state handler sets an empty one.
                            chatStateNameString = null;
                        }
                    }
                    // The host is cast to ChatActivity; a failed call is logged.
                    try {
                        ((ChatActivity) getActivity()).setActionBarSubTitle(chatStateNameString);
                    } catch(Exception e) {
                        Logger.hardLong(e.getMessage());
                    }
                }
            });
        }
    }

    private void setImageAvatar(final Contact contact) {
        if(ErrorManager.check(contact != null) && getActivity() != null) {

            // The avatar file is looked up on the thread pool, and Picasso loads it into the
            // toolbar in onPostExecute on the UI thread.
            new AsyncTask<Void, Void, Void>() {
                File fileAvatar = null;

                @Override
                protected Void doInBackground(Void... params) {
                    fileAvatar = contact.getThumbAvatarFile();
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);


                    ImageView avatarToolbar = (ImageView) toolbar.findViewById(R.id.avatarToolbar);
                    Picasso picasso = Picasso.with(avatarToolbar.getContext());

                    if (fileAvatar != null) {
                        // The cached image for this file is invalidated so a changed avatar at the
                        // same path is reloaded.
                        picasso.invalidate(fileAvatar);
                        picasso.load(fileAvatar).resizeDimen(R.dimen.large_image_avatar_preview_width, R.dimen.large_image_avatar_preview_height).centerCrop().placeholder(R.drawable.img_wizard_photo).into(avatarToolbar);
                    } else {
                        // Without a file the placeholder is loaded with the same size and crop.
                        picasso.load(R.drawable.img_wizard_photo).resizeDimen(R.dimen.large_image_avatar_preview_width, R.dimen.large_image_avatar_preview_height).centerCrop().into(avatarToolbar);
                    }

                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }
    }

    /**
     * Sets the toolbar title to the address-book nickname through the host cast as
     * ContactDetailActivity; exceptions are reported, not thrown.
     */
    private void setTextViewNickname(final Contact contact) {
        if(ErrorManager.check(contact != null) && isAdded() && getActivity() != null && !getActivity().isFinishing()) {

            try {
                ((ContactDetailActivity) getActivity()).setActionBarTitle(contact.getAddressBookNickname());
            } catch (Exception e) {
                ErrorManager.exception(e);
            }
        }
    }

    /**
     * Shows the activation text in an InfoDialog; accept either requests activation or opens the
     * shop locator, and both buttons are tracked with labels chosen by isWindPrep.
     */
    private void showActivetionGoldenTicketDialog(Message message, String text, boolean isWindPrep) {
        if (infoDialog != null && infoDialog.isShowing()) {
            infoDialog.dismiss();
        }

        // Any showing info dialog is replaced; isWindPrep selects the dialog type argument.
        infoDialog = InfoDialog.newInstance(false, true, null, text, isWindPrep ? 1 : 2, true);

        // Final copy so both click listeners can read the flag.
        final boolean _isWindPrep = isWindPrep;

        View.OnClickListener cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_isWindPrep) {
                    TrackerHelper.sendTracker(TrackerHelper.ScreenName.GIOCA_E_VINCI.getScreenName(), TrackerHelper.CategoryName.GOLDEN_TICKET.getCategoryName(),
                            TrackerHelper.ActionName.RICHIESTA_ATTIVAZIONE.getActionName(), TrackerHelper.LabelName.PRE_CNS_ANNULLA.getLabelName(), Application.getInstance().getApplicationContext());
                } else {
                    TrackerHelper.sendTracker(TrackerHelper.ScreenName.GIOCA_E_VINCI.getScreenName(), TrackerHelper.CategoryName.GOLDEN_TICKET.getCategoryName(),
                            TrackerHelper.ActionName.RICHIESTA_ATTIVAZIONE.getActionName(), TrackerHelper.LabelName.ALTRO_ANNULLA.getLabelName(), Application.getInstance().getApplicationContext());
                }
                infoDialog.dismiss();
            }
        };
        View.OnClickListener acceptListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This branch sends the confirmed activation request with true, behind a loading
                // dialog given 15000 and an error text.
                if (_isWindPrep) {
                    TrackerHelper.sendTracker(TrackerHelper.ScreenName.GIOCA_E_VINCI.getScreenName(), TrackerHelper.CategoryName.GOLDEN_TICKET.getCategoryName(),
                            TrackerHelper.ActionName.RICHIESTA_ATTIVAZIONE.getActionName(), TrackerHelper.LabelName.PRE_CNS_ATTIVA.getLabelName(), Application.getInstance().getApplicationContext());

                    Utils.showLoadingWindDialog(15000, Application.getInstance().getResources().getString(R.string.popup_info_text_error));
                    ServerOperationsFactory.getHelperService().createGetRequestActivateGoldenTicketOperation(User.getRegisteredUser().getAccountIdentifier(), true).execute(new OperationResult() {
                        @Override
                        public void onSuccess(Object obj) {

                            Utils.dismissLoadingWindDialog();

                            // A null or unexpected response shows the accept error text.
                            if (!ErrorManager.check(obj != null && obj instanceof GoldenTicketResponseModel)) {
                                showActivetionGoldenTicketDialogError(Application.getInstance().getString(R.string.popup_accept_text_error));
                            } else {


                                GoldenTicketResponseModel goldenTicketResponseModel = (GoldenTicketResponseModel) obj;
                                String text = goldenTicketResponseModel.getSuccess();
                                String error = goldenTicketResponseModel.getError();

                                Logger.d(TAG, "GetRequestActivateGoldenTicketHTTPOperation <ACCEPT> onSuccess obj: " + (text != null ? text : error != null ? error : ""));

                                // A non-empty success text is added as a TextMessage whose server
                                // id gets an a suffix, then saved to the database; otherwise the
                                // server error is shown as HTML.
                                if (text != null && !text.isEmpty()) {

                                    TextMessage m = new TextMessage(message.getThread(), Utils.getDatetime(), text, message.getSenderAccountIdentifier(), message.getServerMessageId() + "a", 7, null);
                                    chatAdapter.setMessageList(m, getActivity());
                                    try {
                                        thread.saveMessageOnDb(m);
                                    } catch (Exception e) {
                                        Logger.printStackTrace(e);
                                    }

                                    TrackerHelper.sendTracker(TrackerHelper.ScreenName.GIOCA_E_VINCI.getScreenName(), TrackerHelper.CategoryName.GOLDEN_TICKET.getCategoryName(),
                                            TrackerHelper.ActionName.PRESA_IN_CARICO_ATTIVAZIONE.getActionName(), TrackerHelper.LabelName.PRE_CNS.getLabelName(), Application.getInstance().getApplicationContext());

                                } else {
                                    showActivetionGoldenTicketDialogError(error, true);
                                }
                            }


                        }

                        @Override
                        public void onFail(Object obj) {
                            Utils.dismissLoadingWindDialog();
                            showActivetionGoldenTicketDialogError(Application.getInstance().getString(R.string.popup_accept_text_error));
                        }
                    });
                } else {
                    TrackerHelper.sendTracker(TrackerHelper.ScreenName.GIOCA_E_VINCI.getScreenName(), TrackerHelper.CategoryName.GOLDEN_TICKET.getCategoryName(),
                            TrackerHelper.ActionName.RICHIESTA_ATTIVAZIONE.getActionName(), TrackerHelper.LabelName.ALTRO_TROVA_NEGOZIO.getLabelName(), Application.getInstance().getApplicationContext());
                    // The other branch opens ShopLocationActivity from the application's current
                    // activity, if one exists.
                    FragmentActivity a = Application.getInstance().getCurrentActivity();

                    if (a != null) {
                        Utils.goTo(a, ShopLocationActivity.class);
                    }
                }

                // Accept closes the info dialog on both branches, whatever the request later
                // returns.
                if (infoDialog != null) {
                    infoDialog.dismiss();
                }
            }
        };
        infoDialog.setAcceptListener(acceptListener);
        infoDialog.setCancelListener(cancelListener);
        FragmentActivity current = Application.getInstance().getCurrentActivity();
        if (current != null) {
            infoDialog.showOnlyOnce(current.getSupportFragmentManager(), InfoDialog.TAG);
        }

    }



    /**
     * Shows a plain-text error dialog and keeps it in infoDialog.
     */
    private void showActivetionGoldenTicketDialogError(String text) {
        infoDialog = Utils.showInfoDialog(null, text, false, false);
    }

    /**
     * Same as the single-argument form, but the caller decides whether the text is HTML.
     */
    private void showActivetionGoldenTicketDialogError(String text, boolean isHtml) {
        infoDialog = Utils.showInfoDialog(null, text, isHtml, false);
    }

    /**
     * First activation step: asks the server for the info text (hasConfirm is false from a long
     * press) and shows it in showActivetionGoldenTicketDialog, whose accept repeats the request
     * with true.
     */
    private void loadActivetionGoldenTicketDialog(final Message message, boolean hasConfirm) {

        Logger.i("loadActivetionGoldenTicketDialog", "loadActivetionGoldenTicketDialog");

        // showDialog blocks new requests until this one answers.
        if (!showDialog) {
            showDialog = true;
            // isWindPrep is true when the ticket's tipologia equals R.string.tipologia_cb,
            // ignoring case; only then is the long press tracked.
            final boolean isWindPrep = ((GoldenTicketMessage) message).getTipologia().equalsIgnoreCase(Application.getInstance().getString(R.string.tipologia_cb));
            if (isWindPrep) {
                TrackerHelper.sendTracker(TrackerHelper.ScreenName.GIOCA_E_VINCI.getScreenName(), TrackerHelper.CategoryName.GOLDEN_TICKET.getCategoryName(),
                        TrackerHelper.ActionName.LONG_PRESS.getActionName(), TrackerHelper.LabelName.PRE_CNS.getLabelName(), Application.getInstance().getApplicationContext());
            }
            Utils.showLoadingWindDialog(15000, Application.getInstance().getResources().getString(R.string.popup_info_text_error));
            ServerOperationsFactory.getHelperService().createGetRequestActivateGoldenTicketOperation(User.getRegisteredUser().getAccountIdentifier(), hasConfirm).execute(new OperationResult() {
                @Override
                public void onSuccess(Object obj) {
                    // The guard is cleared as soon as any answer arrives.
                    showDialog = false;

                    Utils.dismissLoadingWindDialog();

                    if (!ErrorManager.check(obj != null && obj instanceof GoldenTicketResponseModel)) {
                        showActivetionGoldenTicketDialogError(Application.getInstance().getString(R.string.popup_info_text_error));
                    } else {


                        GoldenTicketResponseModel goldenTicketResponseModel = (GoldenTicketResponseModel) obj;
                        String text = goldenTicketResponseModel.getSuccess();
                        String error = goldenTicketResponseModel.getError();

                        Logger.d(TAG, "GetRequestActivateGoldenTicketHTTPOperation <INFO> onSuccess obj: " + (text != null ? text : error != null ? error : ""));

                        // A non-empty success text opens the activation dialog; otherwise the
                        // server error is shown as HTML.
                        if (text != null && !text.isEmpty()) {
                            showActivetionGoldenTicketDialog(message, text, isWindPrep);
                        } else {
                            showActivetionGoldenTicketDialogError(error, true);
                        }
                    }

                }

                @Override
                public void onFail(Object obj) {
                    showDialog = false;
                    Utils.dismissLoadingWindDialog();
                    Logger.d(TAG, "GetRequestActivateGoldenTicketHTTPOperation onFail");
                    showActivetionGoldenTicketDialogError(Application.getInstance().getString(R.string.popup_info_text_error));

                }
            });
        }
    }

    /**
     * Builds the game button listener: it needs location permission, GPS or network location
     * turned on, and the location service preference or the user's privacy consent before starting
     * the game.
     */
    private View.OnClickListener getOnClickGameListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Utils.checkSelfPermission_ACCESS_FINE_LOCATION(true)) {

                    final LocationManager manager = (LocationManager) Application.getInstance().getSystemService(Context.LOCATION_SERVICE);
                    // Either provider being enabled is enough; with both off an alert about
                    // enabling location is shown.
                    boolean locationOn = manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                    if (!locationOn) {
                        buildAlertMessageNoGps();
                    } else {
                        // With the service preference already on, the game starts right away;
                        // otherwise the privacy dialog asks first.
                        if (SharedPreferencesUtils.getInstance().isLocationServiceEnabled()) {
                            startTicketGameRequest();

                        } else {
                            if(getActivity() != null && !getActivity().isFinishing()) {

                                if (addContactDialog != null && addContactDialog.isShowing()) {
                                    addContactDialog.dismiss();
                                }

                                addContactDialog = new AddContactDialog(true, true, "", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (addContactDialog != null) {
                                            addContactDialog.dismiss();
                                        }
                                        // The dialog is closed before the game starts; cancelling
                                        // only closes it.
                                        startTicketGameRequest();
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (addContactDialog != null) {
                                            addContactDialog.dismiss();
                                        }
                                    }
                                }, getActivity(), AddContactDialog.DIALOG_TYPE.LOCATION_PRIVACY_LEGISLATION);
                                addContactDialog.showOnlyOnce(getActivity().getSupportFragmentManager(), "AddContactDialog");

                            }
                        }
                    }
                }
            }
        };
    }

    /**
     * Starts a game round by sending the hashtag text; the reply arrives later as a
     * GoldenTicketMessage in onMessageReceived, which closes the loading dialog.
     */
    private void startTicketGameRequest() {
        boolean serviceEnabled = SharedPreferencesUtils.getInstance().isLocationServiceEnabled();

        // Turns on the location service preference and starts LocationService if it was off.
        if (!serviceEnabled) {
            SharedPreferencesUtils.getInstance().setLocationServiceEnabled(true);
            LocationService.startService(Application.getInstance());
        }

        // The loading dialog is given 15000 and the game error text; its onTimeoutEnd only sends a
        // tracking event.
        LoadingDialog loading = Utils.showLoadingWindDialog(15000, Application.getInstance().getResources().getString(R.string.popup_game_text_error));
        loading.setTimeoutErrorListener(new LoadingDialog.TimeoutErrorListener() {
            @Override
            public void onTimeoutEnd() {

                TrackerHelper.sendTracker(TrackerHelper.ScreenName.GIOCA_E_VINCI.getScreenName(), TrackerHelper.CategoryName.GOLDEN_TICKET.getCategoryName(),
                        TrackerHelper.ActionName.KO_ELABORAZIONE.getActionName(), TrackerHelper.LabelName.MESSAGGIO_INVIATO_AL_CLIENTE.getLabelName(), getActivity());
            }
        });
        // The button is disabled so the user cannot start a second round while one is pending;
        // only the failure path enables it again here.
        disableGameButton();

        TrackerHelper.sendTracker(TrackerHelper.ScreenName.GIOCA_E_VINCI.getScreenName(), TrackerHelper.CategoryName.GOLDEN_TICKET.getCategoryName(),
                TrackerHelper.ActionName.GIOCA_ORA.getActionName(), getActivity());

        Message message = new TextMessage(thread, Utils.getDatetime(), Application.getInstance().getApplicationContext().getResources().getString(R.string.ht_grattaevinci), User.getRegisteredUser().getAccountIdentifier(), null, 4, null);
        // Marked with setSendInfoApp before sending, and the thread's last message date is set to
        // its send date first.
        message.setSendInfoApp(true);
        try {
            message.getThread().setLastMessageDate(message.getSendDate());
            // The message is sent without being added to the adapter, so no bubble is shown for
            // it.
            thread.sendMessage(message, new OperationResult() {
                @Override
                public void onSuccess(Object obj) {
                    Logger.d(TAG, "sendMessage #grattaevinci onSuccess");
                }

                @Override
                public void onFail(Object obj) {
                    Logger.d(TAG, "sendMessage #grattaevinci onFail");
                    // If the loading dialog is still showing on failure, it is replaced by the
                    // error dialog and the failure is tracked.
                    if (Utils.isShowWindDialog()) {
                        Utils.dismissLoadingWindDialog();
                        infoDialog = Utils.showInfoDialog(Application.getInstance().getResources().getString(R.string.popup_game_text_error));

                        TrackerHelper.sendTracker(TrackerHelper.ScreenName.GIOCA_E_VINCI.getScreenName(), TrackerHelper.CategoryName.GOLDEN_TICKET.getCategoryName(),
                                TrackerHelper.ActionName.KO_ELABORAZIONE.getActionName(), TrackerHelper.LabelName.MESSAGGIO_INVIATO_AL_CLIENTE.getLabelName(), getActivity());
                    }
                    // The button is re-enabled on the current activity's UI thread; any throwable
                    // there is only printed.
                    if (Application.getInstance().getCurrentActivity() != null && !Application.getInstance().getCurrentActivity().isFinishing()) {
                        Application.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    enableGameButton();
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            }, false);
        } catch (Exception e) {
            ErrorManager.exception(e);
        }
    }

    /**
     * Orange background, active icon and click listener; runs only while the fragment is added and
     * the game view exists.
     */
    private void enableGameButton() {
        if (isAdded() && chatGamification != null) {
            chatGamification.setBackgroundColor(getResources().getColor(R.color.orange));
            chatGamificationIcon.setImageResource(R.drawable.ic_giocavinci_pulsante);
            chatGamification.setOnClickListener(getOnClickGameListener());
        }
    }

    /**
     * Grey background, inactive icon and no click listener, so taps do nothing until
     * enableGameButton runs.
     */
    private void disableGameButton() {
        if (isAdded() && chatGamification != null) {
            chatGamification.setBackgroundColor(getResources().getColor(R.color.grey_light_credit_transfer));
            chatGamificationIcon.setImageResource(R.drawable.ic_giocavinci_pulsante_off);
            chatGamification.setOnClickListener(null);
        }
    }

    /**
     * Swaps the send button with the attach and microphone buttons based on hideSendMessageButton.
     */
    private void setSendMessageButtonVisibility() {
        if (hideSendMessageButton == false) {
            // Views change only when the state actually flips, so edits that keep the same state
            // leave the layout alone.
            if (sendRelativeLayout.getVisibility() != View.VISIBLE) {
                attachmentRelativeLayout.setVisibility(View.GONE);
                voiceImageButton.setVisibility(View.GONE);
                sendRelativeLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (sendRelativeLayout.getVisibility() != View.GONE) {
                attachmentRelativeLayout.setVisibility(View.VISIBLE);
                voiceImageButton.setVisibility(View.VISIBLE);
                sendRelativeLayout.setVisibility(View.GONE);
            }
        }
    }
}
