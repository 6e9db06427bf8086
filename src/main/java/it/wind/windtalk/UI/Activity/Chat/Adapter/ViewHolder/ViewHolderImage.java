/*
 * Binds an image chat message to a recycled row. It shows the local thumbnail through Picasso, or
 * a placeholder when no thumbnail file exists. When the thumbnail is missing, it attaches
 * callbacks to the message's downloader and starts the thumbnail download, and it separately
 * starts the full-image download when the full file is missing. Taps open a media pager positioned
 * on this image among the thread's media. boundMessage ties downloader callbacks to the current
 * binding, so a holder rebound to another message ignores stale events.
 */
package it.wind.windtalk.UI.Activity.Chat.Adapter.ViewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import it.wind.windtalk.DataModel.Messaging.ImageMessage;
import it.wind.windtalk.DataModel.Messaging.Message;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Foundations.Utils.StorageUtility;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.R;
import it.wind.windtalk.Services.Server.Attachment.AttachmentDownloader;
import it.wind.windtalk.Services.Server.XMPPNetworkService.AttachmentDownloaders.ImageDownloader;
import it.wind.windtalk.UI.Activity.BaseActivity;
import it.wind.windtalk.UI.Activity.MediaActivity.MediaPagerActivity;
import it.wind.windtalk.Utilities.Application;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class ViewHolderImage extends BaseViewHolder{

    public ImageView messageImageView;
    public GifImageView gifImageView;
    public View resendView;
    /**
     * Message from the latest init call, compared by identity in the downloader callbacks so a
     * recycled holder does not change its views for a message it no longer shows.
     */
    private Message boundMessage;


    public ViewHolderImage(View viewHeader) {
        super(viewHeader);
        messageImageView = (ImageView)viewHeader.findViewById(R.id.messageImageView);
        gifImageView = (GifImageView)viewHeader.findViewById(R.id.gifImageView);
        resendView = viewHeader.findViewById(R.id.resendView);

    }

    /**
     * The message must be an ImageMessage because it is cast without a check. textView may be null
     * and is then skipped. When activity is null or finishing, no Picasso load is posted, but
     * click listeners and downloads are still wired.
     */
    public void init(final Message message, TextView textView, final BaseActivity activity){

        if(ErrorManager.check(message != null)){

            boundMessage = message;
            // Hides the resend view and the spinner left from a previous binding; the spinner
            // becomes visible again only while a download is under way.
            resendView.setVisibility(View.INVISIBLE);
            gifImageView.setVisibility(View.INVISIBLE);

            final ImageMessage imageMessage = (ImageMessage)message;
            if (textView != null) {
                textView.setText(imageMessage.getCaption().toString());
            }

            // Both files are resolved up front: the thumbnail decides which branch runs, and the
            // full image decides at the end whether its download starts.
            final File fileImageThumb = ((ImageMessage) message).loadThumb();

            final File fileImage = ((ImageMessage) message).load();

            if (fileImageThumb != null) {
                if (activity!=null && !activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            // Without a thumbnail name, show the full image instead
                            Picasso.with(messageImageView.getContext())
                                    .load(((ImageMessage) message).getFilenameThumb().equals("") ? fileImage : fileImageThumb)
                                    .placeholder(R.drawable.place_older_img)
                                    .into(messageImageView);
                        }
                    });
                }
                // Tapping opens the media pager only when the storage permission check passes;
                // otherwise the tap does nothing.
                messageImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (Utils.checkSelfPermission_EXTERNAL_STORAGE()) {

                            List<HashMap<String,Object>>listMedia = message.getThread().getMedia();

                            // The position stays 0 when the thread has no media list or no entry
                            // matches. The loop does not stop at the first match, so duplicates
                            // resolve to the last one: entries "a.jpg", "b.jpg", "a.jpg" with file
                            // name "a.jpg" give position 2.
                            int position = 0;
                            if( listMedia == null){
                                listMedia = new ArrayList<>();
                            } else {
                                for (int i = 0; i < listMedia.size(); i++){

                                    // Entries without an IMAGE_MEDIA value are skipped; the cast
                                    // requires any present value to be a String.
                                    String string = (String) listMedia.get(i).get("IMAGE_MEDIA");
                                    if (string != null) {
                                        String string1 = listMedia.get(i).get("IMAGE_MEDIA").toString();
                                        if (string1.equals(imageMessage.getFilename().toString())) {
                                            position = i;
                                        }
                                    }

                                }

                            }

                            StorageUtility storageUtility = StorageUtility.getInstance();
                            String title = v.getContext().getResources().getString(R.string.media);
                            // Turns the file-name entries into path entries for the pager, while
                            // position is the index found in listMedia.
                            List<HashMap<String, Object>> image = storageUtility.loadPathsByFileNameList(Application.getInstance(),listMedia);

                            // The three keys pair in order with the three values: MEDIA with the
                            // path list, POSITION with the index, and TITLE with the localized
                            // title.
                            Utils.goTo(activity, MediaPagerActivity.class,
                                    "MEDIA", "POSITION",
                                    "TITLE", image,
                                    position, title);
                        }
                    }
                });

            } else {
                // With no local thumbnail, the placeholder itself is loaded, resized to the chat
                // media dimensions and centre-cropped.
                if (activity!=null && !activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            Picasso.with(messageImageView.getContext())
                                    .load(R.drawable.place_older_img)
                                    .resizeDimen(R.dimen.media_image_chat_width, R.dimen.media_image_chat_height)
                                    .centerCrop()
                                    .placeholder(R.drawable.place_older_img)
                                    .into(messageImageView);
                        }
                    });
                }
                // Drops any click listener left from an earlier binding, so a row without a
                // thumbnail cannot open the gallery.
                messageImageView.setOnClickListener(null);
                // Returning here also skips the full-image download check at the end of init.
                if(imageMessage.getDownloader() == null)
                    return;

                // A null or empty downloader URL is treated as a removed image: a tap only shows a
                // toast, and no thumbnail download starts.
                if(((ImageDownloader)imageMessage.getDownloader()).getUrl() == null || ((ImageDownloader)imageMessage.getDownloader()).getUrl().equals("")){
                    messageImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Utils.showToast(R.string.image_removed);
                        }
                    });
                }
                else {
                    imageMessage.getDownloader().setListener(new AttachmentDownloader.EventsListener() {
                        @Override
                        public void onDownloadProgress(int done, int total) {
                            // Progress only shows the spinner when the holder still shows this
                            // message; the log lines run either way.
                            if (boundMessage == message)
                                gifImageView.setVisibility(View.VISIBLE);
                            Logger.hardLong("Download in corso...");
                            Logger.d("MESSAGE_RECEIVED imageMessage Download in corso...");
                        }

                        @Override
                        public void onDownloadCompleted() {
                            // Completion for a message that is no longer bound exits without
                            // touching the views.
                            if (boundMessage != message)
                                return;
                            try {
                                // Reloads the thumbnail after the download. If it is still null,
                                // nothing changes and the spinner stays visible.
                                File fileImage = ((ImageMessage) message).loadThumb();

                                if (fileImage != null) {
                                    if (activity!=null && !activity.isFinishing()) {
                                        activity.runOnUiThread(new Runnable() {
                                            public void run() {


                                                Picasso.with(messageImageView.getContext())
                                                        .load(fileImage)
                                                        .into(messageImageView);
                                            }
                                        });
                                    }
                                    // The spinner is hidden here, outside the posted runnable, so
                                    // it does not wait for the Picasso load.
                                    gifImageView.setVisibility(View.INVISIBLE);
                                    // Same gallery wiring as the thumbnail branch above, installed
                                    // only once the thumbnail exists.
                                    messageImageView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            if (Utils.checkSelfPermission_EXTERNAL_STORAGE()) {

                                                List<HashMap<String,Object>>listMedia = message.getThread().getMedia();

                                                int position = 0;
                                                if( listMedia == null){
                                                    listMedia = new ArrayList<>();
                                                } else {
                                                    for (int i = 0; i < listMedia.size(); i++){

                                                        String string = (String) listMedia.get(i).get("IMAGE_MEDIA");

                                                        if(string != null) {
                                                            String imageSend = listMedia.get(i).get("IMAGE_MEDIA").toString();
                                                            String imageLoad = imageMessage.getFilename().toString();
                                                            if (imageSend.equals(imageLoad)) {
                                                                position = i;
                                                            }
                                                        }
                                                    }
                                                }
                                                StorageUtility storageUtility = StorageUtility.getInstance();
                                                String title = v.getContext().getResources().getString(R.string.media);
                                                List<HashMap<String, Object>> image = storageUtility.loadPathsByFileNameList(Application.getInstance(),listMedia);

                                                Utils.goTo(activity, MediaPagerActivity.class,
                                                        "MEDIA", "POSITION",
                                                        "TITLE", image,
                                                        position, title);

                                            }
                                        }
                                    });

                                }
                            } catch (Exception e) {
                                // Any exception while rebinding hides the spinner, is logged and
                                // is passed to ErrorManager; the "completed" log line still
                                // follows.
                                Logger.d("MESSAGE_RECEIVED imageMessage onDownloadCompleted Exception");
                                gifImageView.setVisibility(View.INVISIBLE);
                                Logger.hardLong(e.getMessage());
                                ErrorManager.exception(e);}
                            Logger.hardLong("Download completato");
                        }

                        @Override
                        public void onDownloadFailed() {
                            Logger.d("MESSAGE_RECEIVED imageMessage onDownloadFailed");
                            // Only the spinner is guarded by the binding check; the failure toast
                            // is shown even if the row now shows another message.
                            if (boundMessage == message)
                                gifImageView.setVisibility(View.INVISIBLE);
                            Utils.showToast("Errore durante il download dell'immagine");
                            Logger.hardLong("Errore durante il download");
                        }

                    });
                    // The spinner is shown before the thumbnail download is triggered, so it is
                    // visible before the first progress callback.
                    gifImageView.setVisibility(View.VISIBLE);
                    ((ImageDownloader)imageMessage.getDownloader()).onThumbDownloadStarted();
                }
            }
            // A missing full image starts its download when a downloader exists and the permission
            // check passes. A FileNotFoundException is logged and reported, and init then ends
            // normally.
            if (fileImage == null) {
                if((imageMessage.getDownloader()!=null)) {
                    if (Utils.checkSelfPermission_EXTERNAL_STORAGE(false))
                        try {
                            imageMessage.getDownloader().startDownload();
                        } catch (FileNotFoundException e) {
                            Logger.hardLong(e.getMessage());
                            ErrorManager.exception(e);
                        }
                }
            }

        }
    }

}
