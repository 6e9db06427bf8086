/*
 * Drives a RecyclerView list of contacts. setContactBook stores and sorts the full contact book.
 * filter then refills appContacts with the matching subset, and only that subset is bound and
 * counted. Each bound row shows a nickname, a status, an avatar and its own click handler. A click
 * on a service account opens that account's screen, and a click on an ordinary contact opens a
 * chat. Inside ForwardActivity the click instead shows a confirmation dialog, builds an image,
 * video, text or reloaded message, and passes it to sendMessageTo, which posts it into the
 * contact's conversation.
 */
package it.wind.windtalk.UI.Activity.Main.Adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import it.wind.windtalk.DataModel.ContactBook.Contact;
import it.wind.windtalk.DataModel.Messaging.ContactMessage;
import it.wind.windtalk.DataModel.Messaging.ImageMessage;
import it.wind.windtalk.DataModel.Messaging.InvioCreditoMessage;
import it.wind.windtalk.DataModel.Messaging.Message;
import it.wind.windtalk.DataModel.Messaging.TextMessage;
import it.wind.windtalk.DataModel.Messaging.VideoMessage;
import it.wind.windtalk.DataModel.ThreadsManager;
import it.wind.windtalk.DataModel.User;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Foundations.Utils.SharedPreferencesUtils;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.Foundations.Utils.UtilsAvatar;
import it.wind.windtalk.Foundations.Utils.UtilsContact;
import it.wind.windtalk.Foundations.Utils.UtilsVideo;
import it.wind.windtalk.R;
import it.wind.windtalk.UI.Activity.Chat.ChatActivity;
import it.wind.windtalk.UI.Activity.Forward.ForwardActivity;
import it.wind.windtalk.UI.Activity.InviteFriends.InviteFriendsActivity;
import it.wind.windtalk.UI.Activity.Main.MainActivity;
import it.wind.windtalk.UI.Activity.MyTicket.TicketsListActivity;
import it.wind.windtalk.UI.Activity.Shop.ShopWindActivity;
import it.wind.windtalk.UI.Dialog.AddContactDialog;
import it.wind.windtalk.Utilities.Application;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Rows come from appContacts, not contacts, so every position refers to the filtered list. The
 * click handlers share the addContactDialog and thumbRealVideo fields across rows.
 */
public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ViewHolder> {

    /**
     * The host activity, used to load drawables and as the starting point when opening
     * ChatActivity. It is assigned only when the constructor receives a non-null activity.
     */
    private Activity activity;
    /**
     * The full, sorted contact book. setContactBook replaces it as a whole, and filter reads it
     * but never changes it.
     */
    private List<Contact> contacts;
    /**
     * The filtered list that is actually displayed. filter clears and refills this same instance
     * in place, so getItemCount and onBindViewHolder always read the current filter result.
     */
    private List<Contact> appContacts;
    /**
     * The most recent forward confirmation dialog. It is kept so that a later click can dismiss a
     * dialog that is still showing before creating a new one, and so that the dialog's own buttons
     * can dismiss it.
     */
    private AddContactDialog addContactDialog;
    /**
     * The first frame of the video being forwarded. It is captured on the click path before
     * compression starts and read in the compression success callback. When it is still null
     * there, a thumbnail is built from the compressed file instead. Within this class it is only
     * ever assigned, never cleared.
     */
    private Bitmap thumbRealVideo = null;

    /**
     * Listener utilizzato per i vari eventi del messaggio (spedito, inviato, ...)
     */
    OperationResult sendMessageOperationResult = new OperationResult() {
        // A successful send adds no feedback here.
        @Override
        protected void onSuccess(Object caller) {

        }

        // The same callback object is passed to every conversation.sendMessage call in
        // sendMessageTo, so any failed send shows this one toast.
        @Override
        protected void onFail(Object caller) {
            Utils.showToast("Errore durante l'invio del messaggio.");
        }
    };

    /**
     * When activity is null, ErrorManager.check fails and both lists stay unassigned. A non-null
     * activity is therefore a precondition for every other method, since they all read the lists.
     */
    public ContactsAdapter(AppCompatActivity activity) {
        if (ErrorManager.check(activity != null)) {
            this.activity = activity;
            this.contacts = new ArrayList<>();
            this.appContacts = new ArrayList<>();
        }
    }

    /**
     * Inflates the row layout with attachToRoot set to false, because RecyclerView attaches the
     * row itself. Returns null when parent is null.
     */
    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

        if (ErrorManager.check(parent != null)) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_contacts_list, parent, false);

            // onBindViewHolder sets a new listener on every bind, replacing this empty one.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            return new ViewHolder(view);
        } else {
            return null;
        }
    }

    /**
     * Fills a recycled row from appContacts at the given position and installs a click handler
     * that captures that row's contact. Negative positions and a null holder are ignored.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        if (ErrorManager.check(holder != null) && position >= 0) {
            // Prendo l'oggetto alla posizione position e lo setto nel ViewHolder
            final Contact appContact;
            try {
                // filter clears and refills appContacts before its notifyDataSetChanged runs on
                // the UI thread. A bind in between can therefore ask for a position past the end;
                // this check returns early, and the row keeps its previous content until the
                // refresh arrives.
                if (position >= appContacts.size()) {
                    return;
                }
                appContact = appContacts.get(position);
            } catch (Exception e) {
                ErrorManager.error(e.getMessage(), ErrorManager.Severity.RECOVERABLE);
                return;
            }
            holder.nicknameTextView.setText(appContact.getAddressBookNickname());

            // Starts from the contact's own status. The chain below replaces it for special
            // accounts by comparing the account identifier with string resources. The first match
            // wins, and the support test is checked first.
            String personalStatus = appContact.getPersonalStatus();

            if (UtilsContact.isSupport(appContact.getAccountIdentifier()))
                personalStatus = Application.getInstance().getResources().getString(R.string.assistenza_status);
            else if (appContact.getAccountIdentifier().equals(Application.getInstance().getApplicationContext().getResources().getString(R.string.my_ticket_account_identifier)))
                personalStatus = SharedPreferencesUtils.getInstance().getTextSubtitleTicket();
            else if (appContact.getAccountIdentifier().equals(Application.getInstance().getApplicationContext().getResources().getString(R.string.feedback_account_identifier)))
                personalStatus = Application.getInstance().getResources().getString(R.string.feedback_status);
            else if (appContact.getAccountIdentifier().equals(Application.getInstance().getApplicationContext().getResources().getString(R.string.gamification_account_identifier)))
                personalStatus = Application.getInstance().getResources().getString(R.string.gamification_status);
            else if (appContact.getAccountIdentifier().equals(Application.getInstance().getApplicationContext().getResources().getString(R.string.negozi_wind_account_identifier)))
                personalStatus = Application.getInstance().getResources().getString(R.string.negozi_wind_status);
            else if (appContact.getAccountIdentifier().equals(Application.getInstance().getApplicationContext().getResources().getString(R.string.invita_amici_account_identifier)))
                personalStatus = Application.getInstance().getResources().getString(R.string.invita_amici_account_status);

            // A null status is shown as an empty string, so a recycled row never keeps the
            // previous contact's status text.
            holder.statusTextView.setText(personalStatus == null ? "" : personalStatus);

            File fileAvatar = appContact.getThumbAvatarFile();
            if (fileAvatar != null) {
                // Picasso loads the thumbnail file asynchronously, resizes it to the preview
                // dimension resources, center-crops it, and shows the wizard photo until it
                // arrives. Calling into() on the same ImageView cancels any earlier request still
                // pending for it.
                Picasso.with(holder.avatarImageView.getContext())
                        .load(fileAvatar)
                        .resizeDimen(R.dimen.image_avatar_preview_width, R.dimen.image_avatar_preview_height)
                        .centerCrop()
                        .placeholder(R.drawable.img_wizard_photo)
                        .into(holder.avatarImageView);
            } else {
                // The placeholder is set explicitly when there is no file, so a recycled row does
                // not show the avatar of the contact it was last bound to.
                holder.avatarImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.img_wizard_photo));
            }

            // The support account and the five service accounts from the status chain are drawn in
            // orange, and everyone else in black. Both branches set the color, because rows are
            // reused.
            if (UtilsContact.isSupport(appContact.getAccountIdentifier()) || appContact.getAccountIdentifier().equals(Application.getInstance().getApplicationContext().getResources().getString(R.string.my_ticket_account_identifier))
                    || appContact.getAccountIdentifier().equals(Application.getInstance().getApplicationContext().getResources().getString(R.string.feedback_account_identifier))
                    || appContact.getAccountIdentifier().equals(Application.getInstance().getApplicationContext().getResources().getString(R.string.gamification_account_identifier))
                    || appContact.getAccountIdentifier().equals(Application.getInstance().getApplicationContext().getResources().getString(R.string.negozi_wind_account_identifier))
                    || appContact.getAccountIdentifier().equals(Application.getInstance().getApplicationContext().getResources().getString(R.string.invita_amici_account_identifier)))
                holder.nicknameTextView.setTextColor(Application.getInstance().getResources().getColor(R.color.orange_wind));
            else
                holder.nicknameTextView.setTextColor(Application.getInstance().getResources().getColor(R.color.black));

            // Memorizzo il listener sulla view
            holder.view.setOnClickListener(new View.OnClickListener() {
                // Chooses the action from the captured contact's account identifier and the type
                // of the current activity. Any exception is reported through ErrorManager at the
                // end instead of propagating out of the click.
                @Override
                public void onClick(View v) {
                    try {
                        // The ticket, invite-friends and shop accounts each open their own screen.
                        // When the current activity is ForwardActivity they refuse with a
                        // cannot_forward toast instead.
                        if (appContact.getAccountIdentifier().equals(Application.getInstance().getApplicationContext().getString(R.string.my_ticket_account_identifier))) {
                            if (Application.getInstance().getCurrentActivity() instanceof ForwardActivity) {
                                Utils.showToast(R.string.cannot_forward);
                            } else {
                                Utils.goTo(Application.getInstance().getCurrentActivity(), TicketsListActivity.class);
                            }
                        } else if (appContact.getAccountIdentifier().equals(Application.getInstance().getApplicationContext().getString(R.string.invita_amici_account_identifier))) {
                            if (Application.getInstance().getCurrentActivity() instanceof ForwardActivity) {
                                Utils.showToast(R.string.cannot_forward);
                            } else {
                                Utils.goTo(Application.getInstance().getCurrentActivity(), InviteFriendsActivity.class);
                            }
                        } else if (appContact.getAccountIdentifier().equals(Application.getInstance().getApplicationContext().getString(R.string.negozi_wind_account_identifier))) {
                            if (Application.getInstance().getCurrentActivity() instanceof ForwardActivity) {
                                Utils.showToast(R.string.cannot_forward);
                            } else {
                                Utils.goTo(Application.getInstance().getCurrentActivity(), ShopWindActivity.class);
                            }
                        } else {
                            // Ordinary contacts, including support accounts, either receive a
                            // forwarded message when the current screen is ForwardActivity, or
                            // otherwise open a chat.
                            if (Application.getInstance().getCurrentActivity() instanceof ForwardActivity) {
                                // L'inoltro di un messaggio
                                if (Application.getInstance().getCurrentActivity() != null && !Application.getInstance().getCurrentActivity().isFinishing()) {
                                    // Dismisses a dialog left over from an earlier tap before
                                    // replacing the field with a new one.
                                    if (addContactDialog != null && addContactDialog.isShowing()) {
                                        addContactDialog.dismiss();
                                    }

                                    // The first listener confirms and performs the forward, and
                                    // the second only dismisses. The dialog shows the contact's
                                    // nickname and uses the FORWARD_MESSAGE type.
                                    addContactDialog = new AddContactDialog(true, true, appContact.getAddressBookNickname(), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // On confirm, the result is set to RESULT_OK on the
                                            // forwarding screen. The message is then built
                                            // according to the external message type: media, text,
                                            // or neither. Neither means an in-app message
                                            // identified by thread id and server message id.
                                            addContactDialog.dismiss();
                                            ForwardActivity forwardActivity = (ForwardActivity) Application.getInstance().getCurrentActivity();
                                            Intent returnIntent = new Intent();
                                            forwardActivity.setResult(Activity.RESULT_OK, returnIntent);

                                            if (forwardActivity == null) {
                                                Utils.showToast(R.string.forward_error);
                                                Application.getInstance().getCurrentActivity().finish();
                                            } else {
                                                // A one-element array is used so that the anonymous
                                                // video observer below can assign the message. Java
                                                // only lets inner classes capture effectively final
                                                // locals.
                                                final Message[] message = new Message[1];
                                                message[0] = null;
                                                String externalMessage = forwardActivity.getExternalMessage();
                                                String externalMessageType = forwardActivity.getExternalMessageType();
                                                forwardActivity.getExternalMessageMediaText();
                                                // The media branch. The shared string is treated as
                                                // a URI, and its content is classified as an image,
                                                // a video, or something else.
                                                if (externalMessageType != null && externalMessageType.equals(Application.getInstance().getResources().getString(R.string.external_message_type_media))) {
                                                    if (externalMessage != null) {
                                                        Uri uri = Uri.parse(externalMessage);
                                                        String realPath;
                                                        // A filesystem path resolved from the URI is
                                                        // preferred; when none is found, the URI's own path
                                                        // component is used. If both are null, a
                                                        // share_media_error toast is shown and nothing is
                                                        // sent.
                                                        if (Utils.getRealPathFromURI(uri) == null)
                                                            realPath = uri.getPath();
                                                        else
                                                            realPath = Utils.getRealPathFromURI(uri);
                                                        if (!ErrorManager.check(realPath != null)) {
                                                            Utils.showToast(R.string.share_media_error);
                                                        } else {
                                                            // A file counts as an image when the resolver's MIME
                                                            // type contains "image". When it does not, a path
                                                            // ending in .jpg or .png also counts. For example, a
                                                            // file URI ending in photo.png with no known type
                                                            // becomes an image through its extension.
                                                            ContentResolver contentResolver = Application.getInstance().getCurrentActivity().getContentResolver();
                                                            String mimeType = contentResolver.getType(Uri.parse(externalMessage));
                                                            boolean isAnImage = (mimeType != null && mimeType.contains("image"));
                                                            if (!isAnImage) {
                                                                if (uri.getPath().endsWith(".jpg") || uri.getPath().endsWith(".png")) {
                                                                    isAnImage = true;
                                                                }
                                                            }
                                                            if (isAnImage) {
                                                                // If the stream cannot be read, inputData stays
                                                                // null. The message is then set to null below, and
                                                                // sendMessageTo reports forward_error.
                                                                byte[] inputData = null;
                                                                try {
                                                                    InputStream iStream = Application.getInstance().getContentResolver().openInputStream(Uri.parse(externalMessage));
                                                                    inputData = Utils.getBytes(iStream);
                                                                } catch (Exception ex) {
                                                                    ErrorManager.exception(ex);
                                                                    inputData = null;
                                                                }
                                                                // The image keeps its source file name when the URI
                                                                // has a last segment. Otherwise it gets a generated
                                                                // name plus ".jpg". The thumbnail always gets its
                                                                // own generated name.
                                                                String filename = uri.getLastPathSegment();
                                                                if (filename == null || filename.isEmpty())
                                                                    filename = Utils.getFilename() + ".jpg";
                                                                String filenameThumb = Utils.getFilename() + ".jpg";
                                                                final String caption = "";

                                                                // Builds the image message with an empty caption,
                                                                // the current time, the registered user as author
                                                                // and status 4. The same status 4 is used for the
                                                                // text and reloaded messages below.
                                                                message[0] = new ImageMessage(
                                                                        null,
                                                                        Utils.getDatetime(),
                                                                        filename,
                                                                        null,
                                                                        caption,
                                                                        User.getRegisteredUser().getAccountIdentifier(),
                                                                        null,
                                                                        null,
                                                                        4,
                                                                        null
                                                                );
                                                                if (inputData != null) {
                                                                    //Comprimiamo l'immagine
                                                                    String path = ((ImageMessage) message[0]).saveCompressed(inputData, filename);
                                                                    Bitmap thumbImage = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(path), 200, 200);
                                                                    byte[] byteThumb = UtilsAvatar.loadByteArray(thumbImage);
                                                                    ((ImageMessage) message[0]).saveThumb(byteThumb, filenameThumb);
                                                                } else {
                                                                    message[0] = null;
                                                                }
                                                                // Sending requires the external storage permission
                                                                // check to pass. When it fails, nothing is sent and
                                                                // the forwarding screen is not finished.
                                                                if (Utils.checkSelfPermission_EXTERNAL_STORAGE())
                                                                    sendMessageTo(message, appContact);
                                                            } else if (realPath.endsWith(".mp4") || realPath.endsWith(".3gp")) {
                                                                if (UtilsContact.isSupport(appContact.getAccountIdentifier())) {
                                                                    Utils.showToast(R.string.cannot_forward);
                                                                } else {
                                                                    final String text = Application.getInstance().getCurrentActivity().getResources().getString(R.string.compressing);
                                                                    // The compressing string is shown first and reused
                                                                    // below as a format pattern filled with the integer
                                                                    // progress value.
                                                                    final ProgressDialog compressProgressDialog = Utils.showCompressVideoProgressDialog(text);
                                                                    //Getting the thumbnail
                                                                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                                                    try {
                                                                        retriever.setDataSource(realPath);
                                                                        Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                                                                        thumbRealVideo = retriever.getFrameAtTime(0);
                                                                    } catch (Exception ex) {
                                                                        Logger.printStackTrace(ex);
                                                                    } finally {
                                                                        // The retriever is released in a finally block. Its
                                                                        // own try ensures that a failing release is only
                                                                        // logged.
                                                                        try {
                                                                            retriever.release();
                                                                        } catch (Exception ex) {
                                                                            Logger.printStackTrace(ex);
                                                                        }
                                                                    }

                                                                    // A final copy of realPath, so that the background
                                                                    // task can capture it.
                                                                    final String sourcePath = realPath;
                                                                    // Runs the conversion off the click thread. All
                                                                    // further steps, including building and sending the
                                                                    // video message, happen in the observer callbacks.
                                                                    AsyncTask asyncTask = new AsyncTask() {
                                                                        @Override
                                                                        protected Object doInBackground(Object[] params) {

                                                                            UtilsVideo.EncodeVideoObserver encodeVideoObserver = new UtilsVideo.EncodeVideoObserver() {

                                                                                @Override
                                                                                public void onProgress(int value) {
                                                                                    if (compressProgressDialog != null) {
                                                                                        // Updates the dialog text on each progress report,
                                                                                        // provided the dialog was created.
                                                                                        final String message = String.format(text, value);
                                                                                        compressProgressDialog.setMessage(message);
                                                                                    }
                                                                                }

                                                                                @Override
                                                                                public void onSuccess(String path) {
                                                                                    Utils.dismissCompressVideoProgressDialog();

                                                                                    // Turns the output path into a file-scheme URI so
                                                                                    // that the content resolver can open it like any
                                                                                    // other shared URI.
                                                                                    final Uri filePath = Uri.parse(new File("file://" + path).toString());

                                                                                    byte[] inputData;
                                                                                    byte[] inputDataThumb = null;
                                                                                    try {
                                                                                        InputStream iStream = Application.getInstance().getContentResolver().openInputStream(filePath);
                                                                                        inputData = Utils.getBytes(iStream);
                                                                                        // Falls back to a MINI_KIND thumbnail made from the
                                                                                        // compressed file only when no frame was captured
                                                                                        // before compression.
                                                                                        if (thumbRealVideo == null) {
                                                                                            thumbRealVideo = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
                                                                                        }
                                                                                        inputDataThumb = UtilsAvatar.loadByteArray(thumbRealVideo);
                                                                                    } catch (Exception e) {
                                                                                        Logger.hardLong(e.getMessage());
                                                                                        inputData = null;
                                                                                        inputDataThumb = null;
                                                                                    }
                                                                                    // Unlike images, videos always get generated names
                                                                                    // for both the video file and its thumbnail.
                                                                                    String filename = Utils.getFilename() + ".mp4";
                                                                                    String filenameThumb = Utils.getFilename() + ".jpg";
                                                                                    message[0] = new VideoMessage(
                                                                                            null,
                                                                                            Utils.getDatetime(),
                                                                                            filename,
                                                                                            filenameThumb,
                                                                                            User.getRegisteredUser().getAccountIdentifier(),
                                                                                            null,
                                                                                            null,
                                                                                            4,
                                                                                            null
                                                                                    );
                                                                                    // Both the video bytes and the thumbnail bytes are
                                                                                    // required. If either is missing, the message
                                                                                    // becomes null and sendMessageTo shows
                                                                                    // forward_error.
                                                                                    if (inputData != null && inputDataThumb != null) {
                                                                                        ((VideoMessage) message[0]).save(inputData, filename);
                                                                                        ((VideoMessage) message[0]).saveThumb(inputDataThumb, filenameThumb);

                                                                                    } else
                                                                                        message[0] = null;

                                                                                    if (Utils.checkSelfPermission_EXTERNAL_STORAGE())
                                                                                        sendMessageTo(message, appContact);

                                                                                }

                                                                                @Override
                                                                                public void onError() {
                                                                                    Utils.dismissCompressVideoProgressDialog();
                                                                                    Utils.showToast("Errore durante la compressione del video");
                                                                                    message[0] = null;
                                                                                }

                                                                                @Override
                                                                                public void onTranscodeNotNeeded(String path) {
                                                                                    onSuccess(path);
                                                                                }
                                                                            };
                                                                            UtilsVideo utilsVideo = new UtilsVideo();
                                                                            // The converted file goes to a videos folder under
                                                                            // external storage, with a generated name and a .mp4
                                                                            // extension.
                                                                            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WindTalk/videos/" + Utils.getFilename() + ".mp4";
                                                                            utilsVideo.convertVideo(sourcePath, path, encodeVideoObserver);
                                                                            return null;
                                                                        }
                                                                    };
                                                                    asyncTask.execute();
                                                                }
                                                            } else {
                                                                // Media that is neither image nor video is not sent.
                                                                // Passing null makes sendMessageTo finish the
                                                                // forwarding screen and show forward_error.
                                                                message[0] = null;
                                                                sendMessageTo(message, appContact);
                                                            }
                                                        }
                                                    }
                                                } else if (externalMessageType != null && externalMessageType.equals(Application.getInstance().getResources().getString(R.string.external_message_type_text))) {
                                                    if (externalMessage != null && !externalMessage.isEmpty()) {
                                                        message[0] = new TextMessage(
                                                                null,
                                                                Utils.getDatetime(),
                                                                externalMessage,
                                                                User.getRegisteredUser().getAccountIdentifier(),
                                                                null,
                                                                4,
                                                                null
                                                        );
                                                        sendMessageTo(message, appContact);
                                                    }
                                                } else {
                                                    // With no external type, the message stored in the
                                                    // app is reloaded using the thread id and server
                                                    // message id held by the forwarding screen.
                                                    message[0] =
                                                            User.getRegisteredUser().getThreadManager().loadForwardMessage(
                                                                    forwardActivity.getThreadId(),
                                                                    forwardActivity.getServerMessageId());
                                                    // Support accounts cannot receive video, contact or
                                                    // credit messages.
                                                    if (UtilsContact.isSupport(appContact.getAccountIdentifier()) && (message[0] instanceof VideoMessage || message[0] instanceof ContactMessage || message[0] instanceof InvioCreditoMessage)) {
                                                        Utils.showToast(R.string.cannot_forward);
                                                    }
                                                    else {
                                                        // Clearing the server id and setting status 4 makes
                                                        // the reloaded message go out as a new one in the
                                                        // target conversation.
                                                        message[0].setServerMessageId(null);
                                                        message[0].setStatusMessage(4);
                                                        if (Utils.checkSelfPermission_EXTERNAL_STORAGE())
                                                            sendMessageTo(message, appContact);
                                                    }
                                                }
                                            }
                                        }
                                    }, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            addContactDialog.dismiss();
                                        }
                                    }, Application.getInstance().getCurrentActivity(), AddContactDialog.DIALOG_TYPE.FORWARD_MESSAGE);
                                    addContactDialog.showOnlyOnce(Application.getInstance().getCurrentActivity().getSupportFragmentManager(), "AddContactDialog");
                                }
                            } else {
                                // L'avvio di una nuova chat
                                Utils.goTo(activity, ChatActivity.class, "IDENTIFIER_PARAM", appContact.getAccountIdentifier());
                            }
                        }
                    } catch (Exception e) {
                        ErrorManager.exception(e);
                    }
                }
            });
        }
    }

    /**
     * Counts only the filtered rows. Before the first setContactBook call this is zero.
     */
    @Override
    public int getItemCount() {
        return appContacts.size();
    }

    /**
     * Once both arguments are non-null, it always finishes the current activity, which is the
     * forwarding screen, before anything else. A null message only shows forward_error. Otherwise
     * it finds or creates the contact's conversation, opens the chat, stamps the message with
     * thread, send date and sender, and sends it with the shared result callback.
     */
    private void sendMessageTo(Message[] message, Contact appContact) {
        if (ErrorManager.check(message != null) && ErrorManager.check(appContact != null)) {
            Application.getInstance().getCurrentActivity().finish();
            if (message[0] == null) {
                Utils.showToast(R.string.forward_error);
            } else {
                it.wind.windtalk.DataModel.Thread conversation;
                // Se la conversazione esiste la recupero, altrimenti ne creo una nuova
                ThreadsManager manager = User.getRegisteredUser().getThreadManager();
                // Reuses an existing conversation looked up by account identifier. Otherwise it
                // creates a new one for the contact.
                if (manager.conversationExists(appContact))
                    conversation = manager.getConversation(appContact.getAccountIdentifier());
                else
                    conversation = manager.createNewConversation(appContact, true);
                if (ErrorManager.check(conversation != null)) {
                    // The chat screen is opened before the send call. Sending happens only when a
                    // conversation was obtained; otherwise nothing is sent.
                    Utils.goTo(activity, ChatActivity.class, "IDENTIFIER_PARAM", appContact.getAccountIdentifier());
                    message[0].setThread(conversation);
                    message[0].setSendDate(Utils.getDatetime());
                    message[0].setSenderAccountIdentifier(User.getRegisteredUser().getAccountIdentifier());
                    conversation.sendMessage(message[0], sendMessageOperationResult, false);
                }
            }
        }
    }

    /**
     * Keeps the caller's list itself and sorts it in place using Contact's natural ordering. If
     * sorting throws, the error is logged and the list stays in its original order. The current
     * search query from MainActivity's search view is then applied again, so a refreshed book
     * still respects what the user typed. Other hosts, or a missing search view, show all
     * contacts.
     */
    public void setContactBook(List<Contact> contacts) {
        if (ErrorManager.check(contacts != null)) {
            this.contacts = contacts;

            try {
                Collections.sort(this.contacts);
            } catch (Throwable t) {
                Logger.printStackTrace(t);
                t.printStackTrace();
            }

            SearchView searchView = null;
            if (activity instanceof MainActivity) {
                searchView = ((MainActivity) activity).getSearchView();
            }
            filter(searchView != null ? searchView.getQuery().toString() : "");
        }
    }

    /**
     * Rebuilds appContacts by case-insensitive substring match on the address-book nickname,
     * lowercasing with the default locale. For example, the query "MAR" becomes "mar" and matches
     * both "Maria" and "Omar". An empty query keeps every contact, and a null query changes
     * nothing.
     */
    public void filter(String charText) {

        if (ErrorManager.check(charText != null)) {

            charText = charText.toLowerCase(Locale.getDefault());
            appContacts.clear();
            // The synchronized wrapper writes through to appContacts, so the additions below fill
            // the displayed list itself.
            List<Contact> contacts = Collections.synchronizedList(this.appContacts);
            // Iterates over a copy of the full book rather than the field directly.
            ArrayList<Contact> realcontacts = new ArrayList<>(this.contacts);

            if (charText.length() == 0) {
                // Se la stringa di ricerca e' vuota riporto a video tutti i contatti
                contacts.addAll(realcontacts);
            } else {
                // Altrimenti recupero tutti i contatti il cui nickname contiene la stringa
                for (Contact appContact : realcontacts) {
                    // When the query is non-empty, every contact needs a non-null nickname,
                    // because toLowerCase is called on it.
                    if (appContact.getAddressBookNickname().toLowerCase(Locale.getDefault()).contains(charText)) {
                        contacts.add(appContact);
                    }
                }
            }
            // The refresh is posted to the UI thread, so the list has already changed before
            // RecyclerView is told about it.
            notifyChanged();
        }
    }

    /**
     * Posts notifyDataSetChanged to the current activity's UI thread. If there is no current
     * activity or it is finishing, nothing is posted, and the rows update only after a later
     * filter call.
     */
    private synchronized void notifyChanged() {
        // Notifico l'adapter
        if (Application.getInstance().getCurrentActivity() != null && !Application.getInstance().getCurrentActivity().isFinishing()) {
            Application.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        notifyDataSetChanged();
                    } catch (Exception e) {
                        ErrorManager.exception(e);
                    }
                }
            });
        }
    }

    /**
     * Classe che rappresenta la riga
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * The whole row. onBindViewHolder sets the per-contact click listener on it.
         */
        public View view;
        public ImageView avatarImageView;
        public TextView nicknameTextView;
        public TextView statusTextView;

        /**
         * Looks up the three child views once per row, so binding does not search the layout
         * again. The nickname and status ids refer to TextViews.
         */
        public ViewHolder(View view) {
            // Memorizzo il layout passato durante la creazione della classe
            super(view);
            this.view = view;
            nicknameTextView = (TextView) view.findViewById(R.id.nicknameEditText);
            avatarImageView = (ImageView) view.findViewById(R.id.avatarImageView);
            statusTextView = (TextView) view.findViewById(R.id.statusEditText);
        }
    }
}
