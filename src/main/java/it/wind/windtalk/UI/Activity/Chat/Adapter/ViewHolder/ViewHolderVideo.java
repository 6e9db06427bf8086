/*
 * Shows one video message in a chat list row: it draws the cached thumbnail, and if the video file
 * is not yet on disk it starts or arms the message's downloader. Once the file exists, a tap opens
 * the media pager at this video's place in the thread's media list. All Picasso loads go through
 * the current activity's runOnUiThread, and only while that activity exists and is not finishing.
 * The bound-message field lets callbacks from a download started for an earlier message ignore a
 * holder that has since been reused for another one.
 */
package it.wind.windtalk.UI.Activity.Chat.Adapter.ViewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.squareup.picasso.Picasso;

import it.wind.windtalk.DataModel.Messaging.Message;
import it.wind.windtalk.DataModel.Messaging.VideoMessage;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Foundations.Utils.StorageUtility;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.R;
import it.wind.windtalk.Services.Server.Attachment.AttachmentDownloader;
import it.wind.windtalk.Services.Server.XMPPNetworkService.AttachmentDownloaders.VideoDownloader;
import it.wind.windtalk.UI.Activity.MediaActivity.MediaPagerActivity;
import it.wind.windtalk.Utilities.Application;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ViewHolderVideo extends BaseViewHolder {
    public ProgressBar progressBar;
    public ImageView messageVideoImageView;
    // Message this holder currently shows; download callbacks for any other message are ignored.
    private Message boundMessage;

    public ViewHolderVideo(View view) {
        super(view);
        this.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        this.messageVideoImageView = (ImageView) view.findViewById(R.id.messageVideoImageView);
    }

    /**
     * Rebinds the holder to a message and rebuilds its thumbnail, progress bar and tap handler for
     * that message's download state. Binding must happen first so a later download callback can
     * compare its own message with the current one.
     */
    public void init(final Message message) {
        boundMessage = message;
        // The bar starts hidden for every bind; only a progress callback for the still-bound
        // message shows it again.
        progressBar.setVisibility(View.GONE);
        if (ErrorManager.check(message != null)) {
            // The cast assumes the adapter only binds video messages to this holder type.
            VideoMessage videoMessage= (VideoMessage)message;
            final File fileImage= ((VideoMessage) message).loadThumb();

            // A missing thumbnail leaves the image view unchanged here; the placeholder below only
            // covers the case where the video itself is missing.
            if (fileImage!=null) {
                if (Application.getInstance().getCurrentActivity() != null && !Application.getInstance().getCurrentActivity().isFinishing()) {
                    Application.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Picasso.with(messageVideoImageView.getContext()).load(fileImage).resizeDimen(R.dimen.media_image_chat_width, R.dimen.media_image_chat_height)
                                    .centerCrop()
                                    .placeholder(R.drawable.place_older_img)
                                    .into(messageVideoImageView);
                        }
                    });
                }
            }


            File file= ((VideoMessage) message).load();

            // An empty file (length 0) counts as not downloaded, the same as a missing one.
            if (file==null || file.length()==0){

                if (Application.getInstance().getCurrentActivity()!=null && !Application.getInstance().getCurrentActivity().isFinishing()) {
                    Application.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Picasso.with(messageVideoImageView.getContext())
                                    .load(R.drawable.place_older_img).resizeDimen(R.dimen.media_image_chat_width, R.dimen.media_image_chat_height)
                                    .centerCrop()
                                    .placeholder(R.drawable.place_older_img)
                                    .into(messageVideoImageView);
                        }
                    });
                }

                // The listener is cleared first so a handler left from the previous bind never
                // fires. If there is no downloader, the view stays without a click action.
                messageVideoImageView.setOnClickListener(null);

                if (videoMessage.getDownloader()!=null) {
                    // A null or empty URL means there is nothing to fetch; that branch instead
                    // shows a "video removed" toast on tap.
                    if((((VideoDownloader)videoMessage.getDownloader()).getUrl()!=null &&
                            !((VideoDownloader)videoMessage.getDownloader()).getUrl().equals(""))) {

                        videoMessage.getDownloader().setListener(new AttachmentDownloader.EventsListener() {
                            @Override
                            public void onDownloadProgress(int read, int total) {
                                // The holder may have been recycled for another message while the
                                // download ran, so progress for a message no longer bound is
                                // dropped.
                                if (boundMessage != message) return;
                                progressBar.setVisibility(View.VISIBLE);
                                Logger.hardLong("Download in corso...");
                            }

                            @Override
                            public void onDownloadCompleted() {
                                // Same guard as for progress: only the holder still showing this
                                // message redraws its thumbnail and gains the open-media tap
                                // handler.
                                if (boundMessage != message) return;
                                try {
                                    // The thumbnail is read again because the download may have
                                    // just produced it.
                                    File fileImage = videoMessage.loadThumb();
                                    if (fileImage != null) {
                                        if (Application.getInstance().getCurrentActivity() != null && !Application.getInstance().getCurrentActivity().isFinishing()) {
                                            Application.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Picasso.with(messageVideoImageView.getContext()).load(fileImage).resizeDimen(R.dimen.media_image_chat_width, R.dimen.media_image_chat_height)
                                                            .centerCrop()
                                                            .placeholder(R.drawable.place_older_img)
                                                            .into(messageVideoImageView);
                                                }
                                            });
                                        }
                                    }
                                    progressBar.setVisibility(View.GONE);
                                    
                                    // The tap handler is installed only after the download
                                    // completes, so a tap before then has no open action.
                                    messageVideoImageView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (Utils.checkSelfPermission_EXTERNAL_STORAGE()) {

                                                List<HashMap<String, Object>> listMedia = message.getThread().getMedia();

                                                int position = 0;

                                                if (listMedia == null) {
                                                    listMedia = new ArrayList<>();
                                                } else {
                                                    for (int i = 0; i < listMedia.size(); i++) {
                                                        String media = (String) listMedia.get(i).get("VIDEO_MEDIA");

                                                        // The loop keeps the last match. For example, with
                                                        // entries [photo, video "a", video "b"] and filename
                                                        // "b", the position is 2. With no match the pager
                                                        // opens at 0.
                                                        if (media != null && media.equals(videoMessage.getFilename().toString())) {
                                                            position = i;
                                                        }
                                                    }
                                                }

                                                StorageUtility storageUtility = StorageUtility.getInstance();
                                                String title = Application.getInstance().getCurrentActivity().getResources().getString(R.string.media);
                                                Utils.goTo(Application.getInstance().getCurrentActivity(), MediaPagerActivity.class, "MEDIA", "POSITION", "TITLE", storageUtility.loadPathsByFileNameList(Application.getInstance(), listMedia), position, title);

                                            }
                                        }
                                    });

                                } catch (Exception e) {
                                    progressBar.setVisibility(View.GONE);
                                    Logger.hardLong(e.getMessage());
                                    ErrorManager.exception(e);
                                }
                                Logger.hardLong("Download completato");
                            }

                            @Override
                            public void onDownloadFailed() {
                                // The progress bar is touched only for the still-bound message,
                                // but the failure toast is shown whatever the holder now displays.
                                if (boundMessage == message) progressBar.setVisibility(View.GONE);
                                Utils.showToast("Errore durante il download dell'immagine");
                                Logger.hardLong("Errore durante il download");
                            }
                        });
                        // This call passes false and the later tap handler passes true. With the
                        // first flag the check alone decides whether the download starts now.
                        // Otherwise a tap repeats the check with the other flag and starts the
                        // download only if it then passes.
                        if (Utils.checkSelfPermission_EXTERNAL_STORAGE(false)) {
                            try {
                                videoMessage.getDownloader().startDownload();
                            } catch (FileNotFoundException e) {
                                Logger.hardLong(e.getMessage());
                                ErrorManager.exception(e);
                            }
                        } else {
                            messageVideoImageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    if (Utils.checkSelfPermission_EXTERNAL_STORAGE(true)) {
                                        try {
                                            videoMessage.getDownloader().startDownload();
                                        } catch (FileNotFoundException e) {
                                            Logger.hardLong(e.getMessage());
                                            ErrorManager.exception(e);
                                        }
                                    }
                                }
                            });
                        }
                    }else{
                            messageVideoImageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Utils.showToast(R.string.video_removed);
                                }
                            });
                    }
                }

            }else{

                // The file is already on disk, so a tap opens the media pager directly, given the
                // storage-permission check passes; the position lookup is the same as after a
                // completed download.
                messageVideoImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(Utils.checkSelfPermission_EXTERNAL_STORAGE()) {

                            List<HashMap<String, Object>> listMedia = message.getThread().getMedia();

                            int position = 0;

                            if (listMedia == null) {
                                listMedia = new ArrayList<>();
                            } else {
                                for (int i = 0; i < listMedia.size(); i++) {
                                    String media = (String) listMedia.get(i).get("VIDEO_MEDIA");

                                    if (media != null && media.equals(videoMessage.getFilename().toString())) {
                                        position = i;
                                    }
                                }
                            }

                            StorageUtility storageUtility = StorageUtility.getInstance();
                            String title = Application.getInstance().getCurrentActivity().getResources().getString(R.string.media);
                            Utils.goTo(Application.getInstance().getCurrentActivity(), MediaPagerActivity.class, "MEDIA", "POSITION", "TITLE", storageUtility.loadPathsByFileNameList(Application.getInstance(), listMedia), position, title);
                        }
                    }
                });
            }

        }
    }
}
