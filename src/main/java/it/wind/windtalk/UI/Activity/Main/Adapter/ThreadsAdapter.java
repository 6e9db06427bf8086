/*
 * Adapter behind the thread list: shows each conversation or group with name, last message,
 * avatar, unread badge and time, plus an optional footer row linking to the archived threads.
 * setThreads drops archived threads and counts them, then calls filter with the current search
 * query; filter rebuilds appThreads, which is the list that every position-based method reads, and
 * notifyChanged refreshes the view on the UI thread. Sticky headers split rows into threads that
 * have a last message and threads that don't. A row click either opens the chat or, inside
 * ForwardActivity, forwards shared or stored content to that thread, and a long press offers
 * archive or delete. The fields contact, shopWind and isConversation are written and read within
 * each bind, and thumbRealVideo carries a video frame from the forward click into the compression
 * callback.
 */
package it.wind.windtalk.UI.Activity.Main.Adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import github.ankushsachdeva.emojicon.emoji.Emojicon;

import it.wind.windtalk.DataModel.ContactBook.Contact;
import it.wind.windtalk.DataModel.Conversation;
import it.wind.windtalk.DataModel.Group;
import it.wind.windtalk.DataModel.Messaging.ContactMessage;
import it.wind.windtalk.DataModel.Messaging.GroupUserStatusMessage;
import it.wind.windtalk.DataModel.Messaging.ImageMessage;
import it.wind.windtalk.DataModel.Messaging.InvioCreditoMessage;
import it.wind.windtalk.DataModel.Messaging.Message;
import it.wind.windtalk.DataModel.Messaging.TextMessage;
import it.wind.windtalk.DataModel.Messaging.VideoMessage;
import it.wind.windtalk.DataModel.Shop;
import it.wind.windtalk.DataModel.ShopsWind;
import it.wind.windtalk.DataModel.Thread;
import it.wind.windtalk.DataModel.ThreadsManager;
import it.wind.windtalk.DataModel.User;
import it.wind.windtalk.Foundations.Errors.ErrorCodeMapper;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.Foundations.Utils.UtilsAvatar;
import it.wind.windtalk.Foundations.Utils.UtilsContact;
import it.wind.windtalk.Foundations.Utils.UtilsVideo;
import it.wind.windtalk.R;
import it.wind.windtalk.UI.Activity.Archived.ArchivedActivity;
import it.wind.windtalk.UI.Activity.Chat.ChatActivity;
import it.wind.windtalk.UI.Activity.Forward.ForwardActivity;
import it.wind.windtalk.UI.Activity.Main.Adapter.ViewHolder.ViewHolderSearch;
import it.wind.windtalk.UI.Activity.Main.MainActivity;
import it.wind.windtalk.UI.Activity.MyTicket.TicketActivity;
import it.wind.windtalk.UI.Dialog.AddContactDialog;
import it.wind.windtalk.UI.Dialog.HookedListChoiceDialog;
import it.wind.windtalk.UI.View.Typefaces;
import it.wind.windtalk.Utilities.Application;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Rows 0 to appThreads.size()-1 are threads, and position appThreads.size() is the archived
 * footer, which exists only when getItemCount counts it; header ids for the sticky-header library
 * come from getHeaderId.
 */
public class ThreadsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyRecyclerHeadersAdapter {

    /**
     * Non-archived threads from the last setThreads call; filter shows them as they are when the
     * query is empty.
     */
    private List<Thread> threads;
    /**
     * The list actually displayed; getItemCount, getItemViewType, the bind methods and getHeaderId
     * all index into it, and filter clears and refills it while holding its monitor.
     */
    private List<Thread> appThreads;
    /**
     * Set on each thread bind and read a few lines later to choose the avatar source for the same
     * row.
     */
    private boolean isConversation;
    /**
     * Contact of the conversation being bound; the avatar step of the same bind reads its
     * thumbnail file.
     */
    private Contact contact;
    private Activity activity;
    /**
     * Number of archived threads removed by setThreads; the footer row exists only while this is
     * above zero. For example, 10 threads with 3 archived give 7 thread rows plus the footer, so
     * getItemCount returns 8.
     */
    private int archivedThreadsNumber = 0;
    /**
     * View type for thread rows; FOOTER marks the single archived-summary row.
     */
    private static final int VIEW_HOLDER = 0;
    private static final int FOOTER = 10;
    /**
     * Shop matched to the contact being bound; the avatar step sets it back to null, so the match
     * doesn't carry into the next row bound.
     */
    private Shop shopWind = null;
    /**
     * Single confirmation dialog reused for both forwarding and deleting; any instance still
     * showing is dismissed before a new one is created.
     */
    private AddContactDialog addContactDialog = null;
    /**
     * Last query passed to filter; onBindHeaderViewHolder hides the header label while it is
     * empty.
     */
    private String charText = "";
    /**
     * First video frame grabbed on the forward click; the compression success callback uses it as
     * the thumbnail and only builds one from the converted file when it is null.
     */
    private Bitmap thumbRealVideo = null;
    /**
     * Long-press menu; a showing instance is dismissed before another is built.
     */
    private HookedListChoiceDialog hookedListChoiceDialog;


    /**
     * Both lists start empty, so the adapter shows no rows until setThreads or filter fills
     * appThreads.
     */
    public ThreadsAdapter(Activity activity) {
        this.activity = activity;
        this.threads = new ArrayList<>();
        this.appThreads = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        // With a null parent no layout can be inflated, so null is returned whenever
        // ErrorManager.check refuses the condition.
        if (!ErrorManager.check(parent != null)) {
            return vh;
        }

        Logger.i("ThreadsAdapter - onCreateViewHolder", "viewType " + viewType);
        // Only getItemViewType produces FOOTER, for the position just past the last thread.
        if (viewType == FOOTER) {
            View row_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.archived_layout, parent, false);
            row_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.goTo(activity, ArchivedActivity.class);
                }
            });
            vh = new ArchivedViewHolder(row_view);
        }
        else {
            View row_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_threads_list, parent, false);
            row_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }

            });
            vh = new ViewHolder(row_view);
        }
        return vh;
    }

    /**
     * Fills a footer or thread row from appThreads at the given position; any exception thrown
     * during binding is caught at the end and logged, which can leave a recycled row partly
     * updated.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        if (!ErrorManager.check(holder != null)) {
            return;
        }
        try {
            // The footer text is the archived string resource used as a format, with the count
            // passed as a string; with 3 archived threads the argument is "3".
            if (holder instanceof ArchivedViewHolder) {
                String archivedStringFormatted = activity.getResources().getString(R.string.archived);
                String archivedNumberFormatted = String.format(archivedStringFormatted, archivedThreadsNumber + "");
                ((ArchivedViewHolder) holder).archivedTextView.setText(archivedNumberFormatted);
            }
            else if (position < appThreads.size()) {

                // The thread is read inside its own try so that an index error or a null entry
                // ends this bind after reporting, instead of failing on the casts below.
                boolean condition = false;
                Thread thread = null;
                try {
                    thread = appThreads.get(position);
                    if (thread != null)
                        condition = true;
                    else
                        condition = false;
                }
                catch (Exception e) {
                    ErrorManager.error(e.getMessage(), ErrorManager.Severity.RECOVERABLE);
                    return;
                }
                if (!ErrorManager.check(condition)) {
                    return;
                }

                // Defaults used when the thread is neither a Conversation nor a Group.
                String nickname = "";
                String messageText = "";
                Date messageTime = null;
                ((ViewHolder) holder).senderGroupTextView.setVisibility(View.GONE);

                // Time and text of the last message feed the hour label and the message line;
                // either can be null.
                messageTime = thread.getLastMessageDate();
                messageText = thread.getLastMessageString();

                // For a conversation the name comes from the address book nickname. A contact
                // whose identifier maps to a shop is shown with the shop name resource and the
                // shop address in place of any message; otherwise a missing last message falls
                // back to the contact's personal status.
                if (thread instanceof Conversation) {
                    contact = ((Conversation) thread).getContact();
                    nickname = contact.getAddressBookNickname();

                    String identifier = contact.getAccountIdentifier();
                    shopWind = ShopsWind.getShopsWind().getShopWind(identifier);
                    if (shopWind != null) {
                        nickname = Application.getInstance().getString(R.string.negozio_wind);
                        messageText = shopWind.getAddress();
                    }
                    else if(messageText == null){
                        messageText = contact.getPersonalStatus();
                    }
                    isConversation = true;
                }
                else if (thread instanceof Group) {
                    Group group = (Group) thread;
                    nickname = group.getSubject();
                    String sender = thread.getLastSenderGroupString();
                    if (sender != null && !sender.equals("")) {
                        ((ViewHolder) holder).senderGroupTextView.setVisibility(View.VISIBLE);
                        ((ViewHolder) holder).senderGroupTextView.setText(sender);
                    }
                    isConversation = false;
                }

                if (nickname != null) {
                    ((ViewHolder) holder).nicknameTextView.setText(nickname);
                }

                // Emojicon.fromChars gets an empty string instead of null when neither a message
                // nor a status exists.
                if (messageText == null) {
                    messageText = "";
                }
                ((ViewHolder) holder).messageTextView.setText(Emojicon.fromChars(messageText).getEmoji());

                // Avatar file comes from the contact for conversations and from the group
                // otherwise, following the isConversation flag set above.
                File fileAvatar = null;
                if (isConversation)
                    fileAvatar = contact.getThumbAvatarFile();
                else
                    fileAvatar = ((Group) thread).getFileAvatar();

                // Avatar priority is the shop icon first, then the avatar file loaded through
                // Picasso, then the placeholder drawable; shopWind is cleared here once used.
                if (shopWind != null) {
                    shopWind = null;
                    ((ViewHolder) holder).avatarImageView.setImageResource(R.drawable.ic_negozi_avatar_chat);
                }
                else if (fileAvatar != null) {
                  // The Picasso load is started only while the activity is alive; when it is
                  // finishing, the image view keeps whatever it showed before.
                  if( activity !=null && !activity.isFinishing())
                    Picasso.with(((ViewHolder) holder).avatarImageView.getContext()).load(fileAvatar).resizeDimen(R.dimen.image_avatar_preview_width, R.dimen.image_avatar_preview_height).centerCrop().placeholder(R.drawable.img_wizard_photo).into(((ViewHolder) holder).avatarImageView);
                }
                else {
                    ((ViewHolder) holder).avatarImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.img_wizard_photo));
                }

                ((ViewHolder) holder).rowView.setOnClickListener(getOnClickListener(thread));
                ((ViewHolder) holder).rowView.setOnLongClickListener(getLongClickListener(thread));
                // With unread messages the badge shows the count and the message line turns bold
                // black; with zero both are reset to a hidden badge and light grey text, since a
                // recycled holder may still show another row's state.
                int messageCount = thread.getMessageUnReadCount();
                if (messageCount > 0) {
                    ((ViewHolder) holder).circleRelativeLayout.setVisibility(View.VISIBLE);
                    ((ViewHolder) holder).badgeTextView.setText(messageCount + "");
                    ((ViewHolder) holder).messageTextView.setTextColor(Application.getInstance().getResources().getColor(android.R.color.black));
                    ((ViewHolder) holder).messageTextView.setTypeface(Typefaces.get(Application.getInstance(), "Roboto-Bold.ttf"));
                }
                else {
                    ((ViewHolder) holder).circleRelativeLayout.setVisibility(View.GONE);
                    ((ViewHolder) holder).messageTextView.setTextColor(Application.getInstance().getResources().getColor(R.color.grey_text));
                    ((ViewHolder) holder).messageTextView.setTypeface(Typefaces.get(Application.getInstance(), "Roboto-Light.ttf"));
                }

                // A message from today shows as "HH:mm", anything else as "d MMM"; both
                // day-of-year and year are compared, so a message from this calendar day last year
                // shows its date. For example, 09:05 today gives "09:05", while the 3rd of March
                // on an earlier day gives "3" followed by the short month name in the default
                // locale.
                String niceDateString = "";
                if (messageTime != null) {
                    Calendar now = Calendar.getInstance();

                    Calendar messageCalendar = Calendar.getInstance();
                    messageCalendar.setTime(messageTime);

                    SimpleDateFormat sdfDate = new SimpleDateFormat("d MMM");
                    SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");

                    if (now.get(Calendar.DAY_OF_YEAR) == messageCalendar.get(Calendar.DAY_OF_YEAR) && now.get(Calendar.YEAR) == messageCalendar.get(Calendar.YEAR)) {
                        niceDateString = sdfTime.format(messageTime);
                    }
                    else {
                        niceDateString = sdfDate.format(messageTime);
                    }
                }
                ((ViewHolder) holder).hourTextView.setText(niceDateString);
            }
        }
        catch (Exception e) {
            // Any failure while filling the row is only logged.
            Logger.printStackTrace(e);
        }
    }

    /**
     * Builds the row click handler: inside ForwardActivity a click asks for confirmation and
     * forwards content to the thread; anywhere else it opens the ticket screen or the chat for the
     * thread.
     */
    @NonNull
    private View.OnClickListener getOnClickListener(final Thread thread) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //In Forward Activity l'onClick devo avere come effetto il Forward dei messaggi
                if (activity instanceof ForwardActivity) {
                    // Ticket conversations are refused as forward targets with a toast before any
                    // dialog appears.
                    if (thread instanceof Conversation) {
                        Conversation conv = (Conversation) thread;
                        if (conv.isMyTicketThread()) {
                            Utils.showToast(R.string.cannot_forward);
                            return;
                        }
                    }

                    if (activity == null || activity.isFinishing())
                        return;

                    // Closes a confirmation left open by an earlier click so only one is shown.
                    if (addContactDialog != null && addContactDialog.isShowing()) {
                        addContactDialog.dismiss();
                    }

                    // Name shown in the confirmation dialog; stays empty for other thread types.
                    String threadNickname = "";
                    if (thread instanceof Conversation) {
                        threadNickname = ((Conversation) thread).getContact().getAddressBookNickname();
                    }
                    else if (thread instanceof Group) {
                        threadNickname = ((Group) thread).getSubject();
                    }

                    // Forward confirmation: the first listener runs on confirm and builds then
                    // sends the message, the second only closes the dialog.
                    addContactDialog = new AddContactDialog(true, true, threadNickname, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The dialog closes first; everything after builds the message to
                            // forward.
                            addContactDialog.dismiss();
                            final ForwardActivity forwardActivity = (ForwardActivity) activity;
                            Intent returnIntent = new Intent();
                            if (forwardActivity == null) {
                                Utils.showToast(R.string.forward_error);
                                activity.finish();
                            }
                            else {
                                // RESULT_OK is set before the content is checked, so the caller
                                // receives OK even when the forward later fails with a toast.
                                forwardActivity.setResult(Activity.RESULT_OK, returnIntent);
                                // One-element array so the anonymous callbacks below, including
                                // the asynchronous compression observer, can assign the message
                                // they build.
                                final Message[] message = new Message[1];
                                message[0] = null;
                                // externalUri holds a media URI for the media type and the text
                                // itself for the text type; when neither type matches, a stored
                                // message is forwarded instead.
                                String externalUri = forwardActivity.getExternalMessage();
                                String externalType = forwardActivity.getExternalMessageType();
                                forwardActivity.getExternalMessageMediaText();

                                // Shared media branch: the content is classified as an image, a
                                // video (by .mp4 or .3gp path), or anything else.
                                if (externalType != null && externalType.equals(Application.getInstance().getResources().getString(R.string.external_message_type_media))) {
                                    if (externalUri != null) {
                                        // The file path comes from the content resolver lookup,
                                        // falling back to the raw URI path when that returns null.
                                        Uri uri = Uri.parse(externalUri);
                                        String mediaFilePath = Utils.getRealPathFromURI(uri);
                                        if (mediaFilePath == null) {
                                            mediaFilePath = uri.getPath();
                                        }

                                        if (!ErrorManager.check(mediaFilePath != null)) {
                                            Utils.showToast(R.string.share_media_error);
                                            return;
                                        }

                                        // Image detection first checks the MIME type for "image",
                                        // then the URI path extension; for example a URI whose
                                        // MIME type is "image/png" is an image, and so is a path
                                        // ending in "photo.jpg" with no MIME type.
                                        boolean isImage = false;

                                        ContentResolver cR = activity.getContentResolver();
                                        String mime = cR.getType(Uri.parse(externalUri));

                                        if (mime != null && mime.contains("image")) {
                                            isImage = true;
                                        }

                                        if (!isImage) {
                                            if (uri.getPath().endsWith(".jpg") || uri.getPath().endsWith(".png")) {
                                                isImage = true;
                                            }
                                        }

                                        // Reading the bytes may fail; b then stays null, the
                                        // message is set to null below, and sendMessageTo shows
                                        // the forward error.
                                        if (isImage) {
                                            byte[] b = null;
                                            try {
                                                InputStream iStream = Application.getInstance().getContentResolver().openInputStream(Uri.parse(externalUri));
                                                b = Utils.getBytes(iStream);

                                            }
                                            catch (Exception e) {
                                                Logger.hardLong(e.getMessage());
                                            }

                                            // The name falls back to a generated one with ".jpg"
                                            // when the URI has no last segment; the thumbnail
                                            // always gets a separate generated name.
                                            String filenameImage = uri.getLastPathSegment();
                                            if (filenameImage == null || filenameImage.isEmpty()) {
                                                filenameImage = Utils.getFilename() + ".jpg";
                                            }
                                            String filenameImageThumb = Utils.getFilename() + ".jpg";
                                            String caption = "";

                                            // An image message is built with an empty caption and
                                            // the registered user as sender before its files are
                                            // saved.
                                            message[0] = new ImageMessage(null, Utils.getDatetime(), filenameImage, null, caption, User.getRegisteredUser().getAccountIdentifier(), null, null, 4, null);

                                            // The full image is saved compressed first, and the
                                            // 200x200 thumbnail is decoded from that saved file,
                                            // so the thumbnail always matches the stored copy.
                                            if (b != null) {
                                                String pathImage = ((ImageMessage) message[0]).saveCompressed(b, filenameImage);
                                                Bitmap thumbImage = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(pathImage), 200, 200);
                                                byte[] byteThumb = UtilsAvatar.loadByteArray(thumbImage);
                                                ((ImageMessage) message[0]).saveThumb(byteThumb, filenameImageThumb);
                                            }
                                            else message[0] = null;

                                            // Without storage permission sendMessageTo is not
                                            // called, so nothing is sent and the forward activity
                                            // stays open.
                                            if (Utils.checkSelfPermission_EXTERNAL_STORAGE())
                                                sendMessageTo(message, thread);

                                        }
                                        //+++BLOCCO PER LA GESTIONE DEI VIDEO+++
                                        else if (mediaFilePath.endsWith(".mp4") || mediaFilePath.endsWith(".3gp")) {

                                            //Nel caso di inoltro di video in case conversation
                                            if (thread instanceof Conversation && UtilsContact.isSupport(((Conversation) thread).getContact().getAccountIdentifier())) {
                                                // Video can't be forwarded to a support contact; the
                                                // click stops here with a toast.
                                                Utils.showToast(R.string.cannot_forward);
                                                return;
                                            }
                                            // The progress dialog opens before compression starts;
                                            // onSuccess and onError dismiss it through Utils.
                                            final String compressingMessage = activity.getResources().getString(R.string.compressing);
                                            final ProgressDialog compressProgressDialog = Utils.showCompressVideoProgressDialog(compressingMessage);
                                            // Reads the video duration and the frame at time 0
                                            // into thumbRealVideo; any exception is logged and the
                                            // retriever is released in every case.
                                            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                            try {
                                                retriever.setDataSource(mediaFilePath);

                                                String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                                // A null or non-numeric duration throws here, which
                                                // skips the frame grab below.
                                                Long.parseLong(time);
                                                thumbRealVideo = retriever.getFrameAtTime(0); //unit in microsecond
                                            }
                                            catch (Exception e) {
                                                Logger.printStackTrace(e);
                                            }
                                            finally {
                                                try {
                                                    retriever.release();
                                                }
                                                catch (Exception e) {
                                                    Logger.printStackTrace(e);
                                                }
                                            }
                                            // Final copy of the source path so the anonymous task
                                            // can read it.
                                            final String path = mediaFilePath;
                                            // The conversion runs in the task's background method,
                                            // off the UI thread.
                                            AsyncTask asyncTask = new AsyncTask() {
                                                @Override
                                                protected Void doInBackground(Object[] params) {

                                                    // Observer for the conversion: success and
                                                    // not-needed both lead to saving and sending a video
                                                    // message, and error clears the message.
                                                    UtilsVideo.EncodeVideoObserver observer = new UtilsVideo.EncodeVideoObserver() {
                                                        @Override
                                                        public void onTranscodeNotNeeded(String transcodeVideoPath) {
                                                            onSuccess(transcodeVideoPath);
                                                        }

                                                        @Override
                                                        public void onSuccess(String path) {
                                                            // Reads the converted file's bytes through a file
                                                            // URI and takes the thumbnail from thumbRealVideo
                                                            // or, when that is null, from the file at mini size;
                                                            // both byte arrays are needed or the message becomes
                                                            // null and sendMessageTo reports the forward error.
                                                            Utils.dismissCompressVideoProgressDialog();

                                                            Uri mediaUri = Uri.parse(new File("file://" + path).toString());
                                                            byte[] imageByte = null, imageByteThumb = null;
                                                            try {
                                                                InputStream iStream = Application.getInstance().getContentResolver().openInputStream(mediaUri);
                                                                imageByte = Utils.getBytes(iStream);

                                                                if (thumbRealVideo == null)
                                                                    thumbRealVideo = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);

                                                                imageByteThumb = UtilsAvatar.loadByteArray(thumbRealVideo);
                                                            }
                                                            catch (Exception e) {
                                                                ErrorManager.exception(e);
                                                            }

                                                            // Video and thumbnail each get their own generated
                                                            // file name.
                                                            String filenameVideo = Utils.getFilename() + ".mp4";
                                                            String filenameVideoThumb = Utils.getFilename() + ".jpg";

                                                            message[0] = new VideoMessage(null, Utils.getDatetime(), filenameVideo, filenameVideoThumb, User.getRegisteredUser().getAccountIdentifier(), null, null, 4, null);
                                                            if (imageByte != null && imageByteThumb != null) {
                                                                ((VideoMessage) message[0]).save(imageByte, filenameVideo);
                                                                ((VideoMessage) message[0]).saveThumb(imageByteThumb, filenameVideoThumb);
                                                            }
                                                            else message[0] = null;

                                                            //Invia messaggio se i permessi sono settati
                                                            if (Utils.checkSelfPermission_EXTERNAL_STORAGE())
                                                                sendMessageTo(message, thread);

                                                        }

                                                        @Override
                                                        public void onError() {
                                                            Utils.dismissCompressVideoProgressDialog();
                                                            Utils.showToast("Errore durante la compressione del video");
                                                            message[0] = null;
                                                        }

                                                        @Override
                                                        public void onProgress(int progress) {
                                                            if (compressProgressDialog != null) {
                                                                compressProgressDialog.setMessage(compressingMessage);
                                                            }
                                                        }
                                                    };

                                                    UtilsVideo videoConverter = new UtilsVideo();
                                                    // Converted output goes to a fixed folder on
                                                    // external storage under a generated name.
                                                    String outputPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WindTalk/videos/" + Utils.getFilename() + ".mp4";
                                                    videoConverter.convertVideo(path, outputPath, observer);

                                                    return null;
                                                }
                                            };

                                            // Started without parameters; the click returns right
                                            // away while compression continues.
                                            asyncTask.execute();
                                        }

                                        //+++FINE BLOCCO PER LA GESTIONE DEI VIDEO+++
                                        else {
                                            // Media that is neither image nor video gives a null
                                            // message, so sendMessageTo closes the activity with
                                            // the forward error toast.
                                            message[0] = null;
                                            sendMessageTo(message, thread);
                                        }
                                    }

                                }
                                else if (externalType != null && externalType.equals(Application.getInstance().getResources().getString(R.string.external_message_type_text))) {
                                    // Text shares forward the text carried in externalUri; an
                                    // empty or missing text does nothing beyond closing the
                                    // dialog.
                                    if (externalUri != null && !externalUri.isEmpty()) {
                                        message[0] = new TextMessage(null, Utils.getDatetime(), externalUri, User.getRegisteredUser().getAccountIdentifier(), null, 4, null);
                                        sendMessageTo(message, thread);
                                    }
                                }
                                else {
                                    // Forwards a stored message found by the ForwardActivity's
                                    // thread id and server message id. Video, contact and credit
                                    // messages can't go to a support contact.
                                    message[0] = User.getRegisteredUser().getThreadManager().loadForwardMessage(forwardActivity.getThreadId(), forwardActivity.getServerMessageId());
                                    if (thread instanceof Conversation && UtilsContact.isSupport(((Conversation) thread).getContact().getAccountIdentifier()) && (message[0] instanceof VideoMessage || message[0] instanceof ContactMessage || message[0] instanceof InvioCreditoMessage)) {
                                        Utils.showToast(R.string.cannot_forward);
                                        return;
                                    }
                                    else if (message[0] != null) {
                                        // Clearing the server id and resetting the status makes
                                        // the copy go out as a new message.
                                        message[0].setServerMessageId(null);
                                        message[0].setStatusMessage(4);

                                        //Invia messaggio se i permessi sono settati
                                        if (Utils.checkSelfPermission_EXTERNAL_STORAGE())
                                            sendMessageTo(message, thread);
                                    }
                                }
                            }
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Cancel only closes the confirmation dialog.
                            if (addContactDialog != null) {
                                addContactDialog.dismiss();
                            }

                        }
                    }, activity, AddContactDialog.DIALOG_TYPE.FORWARD_MESSAGE);

                    // The activity must be a FragmentActivity for this cast to hold.
                    addContactDialog.showOnlyOnce(((FragmentActivity) activity).getSupportFragmentManager(), "AddContactDialog");
                }
                else if (thread instanceof Conversation) {
                    Conversation conv = (Conversation) thread;
                    if (conv.isMyTicketThread()) {
                        Utils.goTo(Application.getInstance().getCurrentActivity(), TicketActivity.class, "MUNICIPAL", conv.getMunicipal().getNome());
                    }
                    else {
                        Contact contact = ((Conversation) thread).getContact();

                        // A conversation with no contact is reported and doesn't open a chat.
                        boolean contactCondition = contact == null ? false : true;
                        if (ErrorManager.check(contactCondition))
                            Utils.goTo(Application.getInstance().getCurrentActivity(), ChatActivity.class, "IDENTIFIER_PARAM", contact.getAccountIdentifier());
                    }
                }
                else if (thread instanceof Group) {
                    Utils.goTo(Application.getInstance().getCurrentActivity(), ChatActivity.class, "IDENTIFIER_PARAM", ((Group) thread).getServerId());
                }
            }
        };
    }

    /**
     * Builds the long-press handler that offers archive and delete for a thread.
     */
    @NonNull
    private View.OnLongClickListener getLongClickListener(final Thread thread) {
        return new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // Returning false in forward mode leaves the long press unhandled, so no menu
                // appears there.
                if (activity instanceof ForwardActivity) {
                    return false;
                }

                // A finishing activity can't host the dialog; the event is still consumed.
                if (activity == null || activity.isFinishing())
                    return true;

                if (hookedListChoiceDialog != null && hookedListChoiceDialog.isShowing()) {
                    hookedListChoiceDialog.dismiss();
                }

                // Menu with exactly two operations, archive and delete; the callback acts on the
                // chosen one and then closes the menu.
                hookedListChoiceDialog = new HookedListChoiceDialog(true, true, activity, new HookedListChoiceDialog.ListDialogOperationsCallback() {
                    @Override
                    public void onOperationClicked(HookedListChoiceDialog.DIALOG_OPERATIONS operation) {
                        // Thread manager of the registered user, used by both operations.
                        ThreadsManager threadManager = User.getRegisteredUser().getThreadManager();

                        switch (operation) {
                            // Archiving stores the flag, sets it in memory, updates the manager,
                            // and then reloads the list from getSingleChatThreads; setThreads then
                            // drops the now archived thread and raises the footer count by one.
                            case CHAT_ARCHIVE:
                                try {
                                    thread.updateArchived(true);
                                    thread.setArchived(true);
                                    threadManager.updateArchivedThread(thread);
                                    setThreads(threadManager.getSingleChatThreads());
                                }
                                catch (Exception e) {
                                    ErrorManager.exception(e);
                                }
                                break;
                            // Deleting closes the menu and asks for confirmation with the delete
                            // variant of the same dialog.
                            case MESSAGE_DELETE:

                                if (hookedListChoiceDialog != null) {
                                    hookedListChoiceDialog.dismiss();
                                }

                                if (activity == null || activity.isFinishing())
                                    break;

                                if (addContactDialog != null && addContactDialog.isShowing()) {
                                    addContactDialog.dismiss();
                                }

                                addContactDialog = new AddContactDialog(true, true, "", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        // Every path below dismisses this progress dialog,
                                        // directly or in an async callback.
                                        Utils.showProgressDialog(R.string.loading, activity);
                                        // Groups are removed in one of three ways: a group with
                                        // toJoin false is only removed locally; with a known owner
                                        // a leave message is sent first; with no owner the group's
                                        // owner is changed before local removal.
                                        if (thread instanceof Group) {
                                            try {

                                                final String serverId = ((Group) thread).getServerId();
                                                final Contact owner = ((Group) thread).getOwner();
                                                if (!((Group) thread).toJoin()) {
                                                    threadManager.removeThread(thread);
                                                    Utils.dismissProgressDialog();
                                                }
                                                else if (owner != null) {

                                                    Message leaveMessage = new GroupUserStatusMessage(thread, Utils.getDatetime(), Application.getInstance().getString(R.string.you_leave_group_msg), User.getRegisteredUser().getAccountIdentifier(), null, User.getRegisteredUser().getAccountIdentifier(), User.getRegisteredUser().getAccountNickname(), owner.getAddressBookNickname(), GroupUserStatusMessage.OPERATION.LEAVE, 4, null);
                                                    try {
                                                        // The thread's last message date is moved to the
                                                        // leave message's send date before sending.
                                                        leaveMessage.getThread().setLastMessageDate(leaveMessage.getSendDate());
                                                    }
                                                    catch (Exception e) {
                                                        ErrorManager.exception(e);
                                                    }

                                                    thread.sendMessage(leaveMessage, new OperationResult() {
                                                        @Override
                                                        protected void onSuccess(Object obj) {
                                                            // After the leave message is sent, the group is
                                                            // removed from the database, its notifications are
                                                            // unsubscribed, it is marked not joined, and it is
                                                            // dropped from the manager.
                                                            if (thread != null && threadManager != null && thread instanceof Group) {
                                                                ((Group) thread).removeGroupOnDBAndUnsubscribeNotification(serverId);
                                                                ((Group) thread).setJoined(false);
                                                                threadManager.removeThread(thread);
                                                            }

                                                            Utils.dismissProgressDialog();
                                                        }

                                                        @Override
                                                        protected void onFail(Object obj) {
                                                            // When the leave message fails the group stays in
                                                            // the list and a connection error is shown.
                                                            Utils.showToast(R.string.connection_error);
                                                            Utils.dismissProgressDialog();
                                                        }
                                                    }, false);
                                                }
                                                else {
                                                    ((Group) thread).changeOwner(serverId, new OperationResult() {
                                                        // The group is removed locally only after the owner
                                                        // change succeeds.
                                                        public void onSuccess(Object obj) {
                                                            threadManager.removeThread(thread);
                                                            Utils.dismissProgressDialog();
                                                        }

                                                        public void onFail(Object obj) {
                                                            // A failed owner change keeps the group and reports
                                                            // a recoverable error.
                                                            ErrorManager.error(ErrorCodeMapper.getErrorMessage(4), ErrorManager.Severity.RECOVERABLE);
                                                            Utils.dismissProgressDialog();
                                                        }
                                                    });
                                                }
                                            }
                                            catch (Exception e) {
                                                ErrorManager.exception(e);
                                            }

                                        }
                                        // Conversations are removed straight away with no server
                                        // exchange.
                                        if (thread instanceof Conversation) {
                                            try {
                                                threadManager.removeThread(thread);
                                            }
                                            catch (Exception e) {
                                                ErrorManager.exception(e);
                                            }
                                            Utils.dismissProgressDialog();
                                        }
                                        // The confirmation closes right after the removal is
                                        // started, while a group's async callbacks may still be
                                        // pending.
                                        addContactDialog.dismiss();
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Cancel leaves the thread untouched.
                                        addContactDialog.dismiss();
                                    }
                                }, activity, AddContactDialog.DIALOG_TYPE.DELETE_THREAD);

                                // The delete confirmation uses the same fragment tag as the
                                // forward one.
                                addContactDialog.showOnlyOnce(((FragmentActivity) activity).getSupportFragmentManager(), "AddContactDialog");
                                break;
                            default:
                                break;
                        }
                        // Runs after either operation, so the menu closes even though delete
                        // already dismissed it.
                        hookedListChoiceDialog.dismiss();
                    }

                    @Override
                    public void dismissDialog() {

                    }
                }, HookedListChoiceDialog.DIALOG_OPERATIONS.CHAT_ARCHIVE, HookedListChoiceDialog.DIALOG_OPERATIONS.MESSAGE_DELETE);
                // The activity must be a FragmentActivity for the menu to be shown.
                hookedListChoiceDialog.showOnlyOnce(((FragmentActivity) activity).getSupportFragmentManager(), HookedListChoiceDialog.TAG);
                return true;
            }
        };
    }

    /**
     * Holds the views of one thread row, looked up once when the row is inflated.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView nicknameTextView, messageTextView, hourTextView, badgeTextView, senderGroupTextView;
        public ImageView avatarImageView;
        public RelativeLayout circleRelativeLayout;

        public View rowView;

        public ViewHolder(View v) {
            super(v);
            this.nicknameTextView = (TextView) v.findViewById(R.id.nicknameTextView);
            this.senderGroupTextView = (TextView) v.findViewById(R.id.senderGroupTextView);
            this.messageTextView = (TextView) v.findViewById(R.id.messageTextView);
            this.avatarImageView = (ImageView) v.findViewById(R.id.avatarImageView);
            this.circleRelativeLayout = (RelativeLayout) v.findViewById(R.id.circleRelativeLayout);
            this.badgeTextView = (TextView) v.findViewById(R.id.badgeTextView);
            this.hourTextView = (TextView) v.findViewById(R.id.hourTextView);
            // Whole row view, which gets the click and long-click listeners on each bind.
            this.rowView = v;
        }
    }

    /**
     * Holds the views of the archived footer row; only archivedTextView is written by the adapter.
     */
    public class ArchivedViewHolder extends RecyclerView.ViewHolder {

        private TextView archivedTextView;
        private RelativeLayout archivedRelativeLayout;
        public View  archivedRowView;

        public ArchivedViewHolder(View v) {
            super(v);
            this.archivedTextView = (TextView) v.findViewById(R.id.archivedTextView);
            this.archivedRelativeLayout = (RelativeLayout) v.findViewById(R.id.archivedRelativeLayout);
            this.archivedRowView = v;
        }
    }

    @Override
    public int getItemViewType(int position) {
        Logger.i("ThreadsAdapter - getItemViewType", "getItemViewType " + position + "**appThreads.size() " + appThreads.size());
        if (position == appThreads.size()) {
            return FOOTER;
        }
        return VIEW_HOLDER;
    }

    @Override
    public int getItemCount() {
        synchronized (appThreads) {
            int size = 0;
            size = appThreads.size();

            if (archivedThreadsNumber > 0) {
                size = size + 1;//FOOTER
            }
            return size;
        }
    }

    @Override
    public long getHeaderId(int position) {
        long sectionIdRes = 0L;
        if (position >= 0 && position < appThreads.size()) {
            Thread thread = appThreads.get(position);
            if (thread.getLastMessageString() == null) {
                sectionIdRes = 1L; //Altri contatti
            }
            else {
                sectionIdRes = 0L; //Chat
            }
        }
        return sectionIdRes;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_search, parent, false);
        return new ViewHolderSearch(view) {
        };
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewholder, int position) {

        if (viewholder instanceof ViewHolderSearch) {

            Resources resources = activity.getResources();
            TextView field = ((ViewHolderSearch) viewholder).fieldTextView;

            if (position >= 0 && position < appThreads.size()) {
                field.setVisibility(charText == null || charText.isEmpty() ? View.GONE : View.VISIBLE);
                Thread thread = appThreads.get(position);
                field.setText(thread.getLastMessageString() == null ? resources.getString(R.string.search_others_contacts) : resources.getString(R.string.search_chat));
            }
            else {
                field.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Finishes the forward activity first, then either shows the forward error for a null message
     * or opens the recipient's chat and sends the message there. The message is stamped with this
     * thread, the current date and the registered user as sender before the asynchronous send.
     */
    private void sendMessageTo(final Message[] message, final Thread thread) {
        if (!ErrorManager.check(message != null)) {
            return;
        }
        if (!ErrorManager.check(thread != null)) {
            return;
        }

        Logger.hardLong("FORWARD-> sendMessageTo");
        activity.finish();
        if (message[0] == null)
            Utils.showToast(R.string.forward_error);
        else {
            // Recipient id is the contact's account identifier for a conversation and the server
            // id for a group.
            String messageTo = null;
            if (thread instanceof Conversation)
                messageTo = ((Conversation) thread).getContact().getAccountIdentifier();
            else if (thread instanceof Group)
                messageTo = ((Group) thread).getServerId();
            Utils.goTo(activity, ChatActivity.class, "IDENTIFIER_PARAM", messageTo);
            message[0].setThread(thread);
            message[0].setSendDate(Utils.getDatetime());
            message[0].setSenderAccountIdentifier(User.getRegisteredUser().getAccountIdentifier());
            thread.sendMessage(message[0], sendMessageOperationResult, false);
        }
    }

    /**
     * Shared result for forwarded sends: success does nothing and failure only shows a toast.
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
     * Keeps only non-archived threads, stores how many were dropped, and reapplies the search
     * query from MainActivity's SearchView, or an empty query elsewhere, through filter. For
     * example, 12 threads with 2 archived leave 10 in threads and set archivedThreadsNumber to 2.
     */
    public synchronized void setThreads(List<Thread> threads) {

        boolean checkParameter = false;
        if (threads != null) {
            checkParameter = true;
        }

        // A null list leaves the adapter as it was.
        if (!ErrorManager.check(checkParameter)) {
            return;
        }

        this.threads = new ArrayList<>();
        for (Thread thread : threads) {
            if (!thread.isArchived()) {
                this.threads.add(thread);
            }
        }
        archivedThreadsNumber = threads.size() - this.threads.size();

        SearchView searchView = null;
        if (activity instanceof MainActivity)
            searchView = ((MainActivity) activity).getSearchView();

        String filter = searchView != null ? searchView.getQuery().toString() : "";

        filter(filter);
    }

    public void filter(String charText) {

        // A null query is refused and leaves the displayed list unchanged.
        if (!ErrorManager.check(charText != null)) {
            return;
        }
        // Stored before lowercasing, so the header visibility test sees the query as typed.
        this.charText = charText;
        List<Thread> tmpThreads = null;
        if (!charText.isEmpty()) {
            tmpThreads = new ArrayList<>(User.getRegisteredUser().getThreadManager().getAllThreads());
        }
        else {
            tmpThreads = this.threads;
        }

        // Lowercased with the default locale, the same locale used on the names below.
        charText = charText.toLowerCase(Locale.getDefault());
        // The clear and refill happen under the appThreads lock, so getItemCount never reads the
        // list part way through a rebuild.
        synchronized (appThreads) {
        appThreads.clear();
        // Synchronized view over the same list, so additions land in appThreads itself.
        List<Thread> changeThreads = Collections.synchronizedList(this.appThreads);
        if (charText.length() == 0) {
            changeThreads.addAll(tmpThreads);
        }
        else {
            for (Thread wp : tmpThreads) {
                String threadName = "";
                if (wp instanceof Conversation) {
                    Conversation conv = (Conversation) wp;
                    threadName = conv.getContact().getAddressBookNickname();
                }
                else if (wp instanceof Group) {
                    Group group = (Group) wp;
                    threadName = group.getSubject();
                }
                // Threads with no name, or of other types whose name stays empty, are kept only
                // when the query would match an empty string, which a non-empty query never does.
                if (threadName != null && threadName.toLowerCase(Locale.getDefault()).contains(charText)) {
                    changeThreads.add(wp);
                }
            }
        }
        }
        // Called after the lock is released; the refresh itself is posted to the UI thread.
        notifyChanged();
    }

    /**
     * Posts notifyDataSetChanged to the UI thread so filter can be called from any thread; nothing
     * happens once the activity is finishing.
     */
    public void notifyChanged() {
        if(activity !=null && !activity.isFinishing())
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Any exception during the refresh is only printed.
                        notifyDataSetChanged();
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
    }
}
