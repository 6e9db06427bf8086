/*
 * Fills a chat row that shows a link preview: the site, title and description cut to fixed
 * lengths, the message text, a tap target that opens the first link in the message, and a preview
 * image. The image comes from a local file when the message already has one. Otherwise the image
 * view is hidden, a listener is attached to the message's downloader and the download is started,
 * and the listener later draws the file. The message is stored as a tag on the image view so that
 * a late download result can check that this holder still shows the same message.
 */
package it.wind.windtalk.UI.Activity.Chat.Adapter.ViewHolder;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import it.wind.windtalk.DataModel.Messaging.Message;
import it.wind.windtalk.DataModel.Messaging.PreviewUrlMessage;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.R;
import it.wind.windtalk.Services.Server.Attachment.AttachmentDownloader;
import it.wind.windtalk.Services.Server.XMPPNetworkService.AttachmentDownloaders.PreviewUrlImageDownloader;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public class ViewHolderPreviewUrl extends BaseViewHolder {

    public ImageView imageViewImage;
    public TextView textViewSite;
    public TextView textViewTitle;
    public TextView textViewDescription;
    public TextView textViewMessage;
    public LinearLayout linearLayoutPreviewContainer;

    public ViewHolderPreviewUrl(View view) {
        super(view);

        imageViewImage = (ImageView) view.findViewById(R.id.imageViewImage);
        textViewSite = (TextView) view.findViewById(R.id.textViewSite);
        textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
        textViewDescription = (TextView) view.findViewById(R.id.textViewDescription);
        textViewMessage = (TextView) view.findViewById(R.id.textViewMessage);
        linearLayoutPreviewContainer = (LinearLayout) view.findViewById(R.id.linearLayoutPreviewContainer);
    }

    /**
     * Expects a non-null message and activity. Anything that is not a PreviewUrlMessage leaves the
     * views untouched apart from the tag. A field whose value is null keeps the text its view
     * already had.
     */
    public void init(final Message message, final Activity activity) {

        // Set before any check so that the download callback below can compare this tag with its
        // own message and drop a result meant for a message this holder no longer shows.
        imageViewImage.setTag(R.id.imageViewImage, message);

        if (ErrorManager.check(message != null))
            if (ErrorManager.check(activity != null))
                if (message instanceof PreviewUrlMessage) {

                    PreviewUrlMessage previewUrlMessage = (PreviewUrlMessage) message;

                    String title = previewUrlMessage.getTitle();
                    String description = previewUrlMessage.getDescription();
                    // A null file means the image is not on disk yet, and control goes to the
                    // download branch further down.
                    final File fileImage = previewUrlMessage.load();
                    String site = previewUrlMessage.getSite();
                    String textMessage = previewUrlMessage.getTextMessage();


                    if (title != null) {
                        // A title of 50 characters or more keeps its first 49 and gains an
                        // ellipsis, so a 60-character title becomes 49 + 3 = 52 characters.
                        if (title.length() >= 50)
                            title = title.substring(0, 49) + "...";

                        textViewTitle.setText(title);
                    }

                    if (description != null) {
                        // Same rule with a limit of 100: a 150-character description becomes its
                        // first 99 characters plus "...".
                        if (description.length() >= 100)
                            description = description.substring(0, 99) + "...";

                        textViewDescription.setText(description);
                    }

                    if (site != null) {
                        // Limit of 30: a 40-character site name shows as 29 characters plus "...".
                        if (site.length() >= 30)
                            site = site.substring(0, 29) + "...";

                        textViewSite.setText(site);
                    }

                    if (textMessage != null)
                        textViewMessage.setText(textMessage);


                    // Only the first link found in the text becomes the tap target. When there is
                    // no link, any earlier listener is cleared.
                    List<String> links = Utils.extractLinks(textMessage);
                    if (!links.isEmpty()) {
                        String url = links.get(0);
                        if (!url.toLowerCase().startsWith("http"))
                            url = "http://" + url;

                        final String finalUrl = url;

                        linearLayoutPreviewContainer.setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        // Apro il link in un browser esterno
                                        Uri uri = Uri.parse(finalUrl);
                                        // ACTION_VIEW hands the URI to whichever installed app
                                        // handles it.
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                        if (activity != null)
                                            activity.startActivity(intent);
                                    }
                                }
                        );
                    } else {
                        linearLayoutPreviewContainer.setOnClickListener(null);
                    }

                    // Mostro l'immagine della preview se presente, altrimenti la scarico dal server
                    imageViewImage.setVisibility(View.VISIBLE);

                    // With the file on disk, the image is drawn at once, resized to the preview
                    // dimensions and centre-cropped, with a placeholder shown while Picasso loads
                    // it. Nothing is posted when the activity is finishing.
                    if (fileImage != null) {
                        if (activity != null && !activity.isFinishing()) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Picasso.with(imageViewImage.getContext())
                                            .load(fileImage)
                                            .resizeDimen(R.dimen.image_avatar_preview_width, R.dimen.image_avatar_preview_height)
                                            .centerCrop()
                                            .placeholder(R.drawable.place_older_img)
                                            .into(imageViewImage);


                                }
                            });
                        }
                    } else {
                        // No file yet, so the row shows no image until a download completes.
                        if (activity != null && !activity.isFinishing()) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    imageViewImage.setVisibility(View.GONE);
                                }
                            });
                        }

                        // Without a downloader there is nothing to wait for. Returning here also
                        // skips the download start at the end of the method.
                        if (previewUrlMessage.getDownloader() == null)
                            return;

                        // The downloader is cast to PreviewUrlImageDownloader, so it must be of
                        // that type. The listener is attached only when the downloader has a
                        // non-empty URL.
                        if (((PreviewUrlImageDownloader) previewUrlMessage.getDownloader()).getUrl() != null && !((PreviewUrlImageDownloader) previewUrlMessage.getDownloader()).getUrl().isEmpty()) {
                            // Registered before startDownload is called below, so the completion
                            // event reaches this listener.
                            previewUrlMessage.getDownloader().setListener(new AttachmentDownloader.EventsListener() {
                                @Override
                                public void onDownloadProgress(int toDownload, int downloaded) {
                                    Logger.hardLong("Download in corso...");
                                }

                                @Override
                                public void onDownloadCompleted() {

                                    try {
                                        // Reads the file again from the message, because the file
                                        // captured when the row was bound was null.
                                        final File fileImage = ((PreviewUrlMessage) message).load();

                                        if (fileImage != null)
                                            if (activity != null && !activity.isFinishing()) {
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Drops the result if the holder has since been
                                                        // bound to another message, which would otherwise
                                                        // show this message's picture.
                                                        if (imageViewImage.getTag(R.id.imageViewImage) != message)
                                                            return;

                                                        imageViewImage.setVisibility(View.VISIBLE);

                                                        Picasso.with(imageViewImage.getContext())
                                                                .load(fileImage)
                                                                .resizeDimen(R.dimen.image_avatar_preview_width, R.dimen.image_avatar_preview_height)
                                                                .centerCrop()
                                                                .into(imageViewImage);

                                                    }
                                                });

                                            }
                                    } catch (Exception e) {
                                        // Any failure while loading is logged and reported to
                                        // ErrorManager instead of being passed back to the
                                        // downloader.
                                        Logger.d("MESSAGE_RECEIVED imageMessage onDownloadCompleted Exception");
                                        Logger.hardLong(e.getMessage());
                                        ErrorManager.exception(e);
                                    }

                                    // Logged whether or not the image was shown.
                                    Logger.hardLong("Download completato");
                                }

                                @Override
                                public void onDownloadFailed() {
                                    Logger.d("MESSAGE_RECEIVED imageMessage onDownloadFailed");
                                    // The user sees a toast, and the image view stays hidden.
                                    Utils.showToast("Errore durante il download dell'immagine");
                                    Logger.hardLong("Errore durante il download");
                                }
                            });
                        }
                    }

                    // The download starts only when no file exists, a downloader exists, the
                    // storage permission check (called with false) passes and the message has an
                    // image file name. A FileNotFoundException from startDownload is logged and
                    // reported.
                    if (fileImage == null && previewUrlMessage.getDownloader() != null)
                        if (Utils.checkSelfPermission_EXTERNAL_STORAGE(false)) {
                            try {
                                if (previewUrlMessage.getImageFilename() != null) {
                                    previewUrlMessage.getDownloader().startDownload();
                                }
                            } catch (FileNotFoundException e) {
                                Logger.hardLong(e.getMessage());
                                ErrorManager.exception(e);
                            }
                        }


                }
    }
}
