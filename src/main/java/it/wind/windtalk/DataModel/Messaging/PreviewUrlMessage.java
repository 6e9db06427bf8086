/*
 * Message holding a link preview: title, description, site, preview image URL and local image file
 * name, plus the text containing the link. setData starts an asynchronous crawl with TextCrawler,
 * and the callback copies any non-null fields. If an image was found, the callback downloads the
 * first one, saves it under a generated .jpg name, and then reports to the OperationResult stored
 * by setData. The callback reports to whatever the result field holds when it fires, which is the
 * value from the latest setData.
 */
package it.wind.windtalk.DataModel.Messaging;

import android.text.TextUtils;

import com.leocardz.link.preview.library.LinkPreviewCallback;
import com.leocardz.link.preview.library.SourceContent;
import com.leocardz.link.preview.library.TextCrawler;

import it.wind.windtalk.DataModel.Thread;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Foundations.Utils.StorageUtility;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.Services.Server.Attachment.AttachmentDownloader;
import it.wind.windtalk.Services.Server.ServerOperationsFactory;

import java.io.File;
import java.util.Date;
import java.util.List;

public class PreviewUrlMessage extends Message {

    public static String TAG = PreviewUrlMessage.class.getSimpleName();

    private String title;
    private String description;
    private String imageUrl;
    private String imageFilename;
    private String site;
    private String textMessage;
    /**
     * Callback from the latest setData, read by linkPreviewCallback when the crawl ends; it may be
     * null, so each use is checked.
     */
    private OperationResult result;

    /* CONSTRUCTOR for incoming */
    public PreviewUrlMessage(Thread thread, Date sendDate, String senderAccountIdentifier, String serverMessageId, int statusMessage, String messageArchivedId) {
        super(thread, sendDate, senderAccountIdentifier, null, serverMessageId, statusMessage, messageArchivedId);

    }

    public PreviewUrlMessage(Thread thread, Date sendDate, String title, String description, String imageUrl, String imageFilename, String site, String textMessage, String senderAccountIdentifier, final AttachmentDownloader attachmentDownloader, String serverMessageId, int statusMessage,  String messageArchivedId) {
        super(thread, sendDate, senderAccountIdentifier, attachmentDownloader, serverMessageId, statusMessage, messageArchivedId);
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
        this.imageFilename = imageFilename;
        this.site = site;
        this.textMessage = textMessage;
    }

    /* ACCESS */
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageFilename() {
        return imageFilename;
    }

    public void setImageFilename(String imageFilename) {
        this.imageFilename = imageFilename;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public String getTextMessage() {
        return textMessage;
    }

    public void setTextMessage(String textMessage) {
        this.textMessage = textMessage;
    }

    public File load() {
        // Returns null without touching storage when no image name is set, as after a crawl with
        // no images or a failed download.
        return imageFilename == null ? null : StorageUtility.getInstance().loadFileImageFromStorage(imageFilename);
    }

    private TextCrawler textCrawler = new TextCrawler();

    LinkPreviewCallback linkPreviewCallback = new LinkPreviewCallback() {
        @Override
        public void onPre() {
        }

        @Override
        public void onPos(SourceContent sourceContent, boolean isNull) {
            // A preview counts only when the crawler returned content with a non-empty final URL;
            // otherwise the caller's result is failed. sourceContent is read only after isNull has
            // been checked.
            if (!isNull && !sourceContent.getFinalUrl().equals("")) {
                // Dati ottenuti
                String title = sourceContent.getTitle();
                String description = sourceContent.getDescription();
                List<String> images = sourceContent.getImages();
                // The page's canonical URL becomes the site field.
                String site = sourceContent.getCannonicalUrl();

                // A null value leaves the current field unchanged rather than clearing it.
                if (title != null)
                    setTitle(title);

                if (description != null)
                    setDescription(description);

                if (site != null)
                    setSite(site);

                // Immagine presente
                if (images != null && !images.isEmpty()) {
                    // Only the first image is used: from a list of three, just images.get(0) is
                    // stored and downloaded.
                    setImageUrl(images.get(0));
                    // Scarica immagine; la preview è valida anche se il download fallisce
                    downloadImage(images.get(0), new OperationResult() {
                        @Override
                        protected void onSuccess(Object obj) {
                            if (PreviewUrlMessage.this.result != null)
                                PreviewUrlMessage.this.result.succeded(null);
                        }

                        @Override
                        protected void onFail(Object obj) {
                            if (PreviewUrlMessage.this.result != null)
                                PreviewUrlMessage.this.result.succeded(null);
                        }
                    });
                }else {
                    // With no image, the preview succeeds at once with only the text fields
                    // filled.
                    if (result != null)
                        result.succeded(null);
                }//end else

            } else {
                // Preview con errore
                if (result != null)
                    result.failed(null);
            }
        }
    };

    /**
     * A null or empty url fails at once, without changing result or starting a crawl. Otherwise
     * result is stored before makePreview so the callback can reach it.
     */
    public void setData(String url, final OperationResult result) {

        if (!TextUtils.isEmpty(url)) {
            this.result = result;
            textCrawler.makePreview(linkPreviewCallback, url);
        } else {
            // Errore
            if (result != null)
                result.failed(null);
        }
    }

    private void downloadImage(String url, final OperationResult result) {
        // If ErrorManager.check returns false for either argument, the method returns without
        // downloading or calling result.
        if (ErrorManager.check(url != null) && ErrorManager.check(result != null) ) {
            ServerOperationsFactory.getHelperService().createDownloadFileOperation(url).execute(new OperationResult() {
                @Override
                protected void onSuccess(Object data) {
                    if (ErrorManager.check(data != null)) {
                        byte[] file = (byte[]) data;
                        // For a byte array, a name is built from Utils.getFilename plus .jpg,
                        // stored on the message, saved through StorageUtility, and then success is
                        // reported; setting the name first lets load() find the file afterwards.
                        if (file != null) {
                            // Create image filename
                            String filename = Utils.getFilename() + ".jpg";

                            // Set Local filename
                            setImageFilename(filename);

                            // Save image
                            StorageUtility.getInstance().saveImageToStorage(file, filename);

                            // Finish

                            if (result != null)
                                result.succeded(null);
                        } else {
                            // Image has problem
                            if (result != null)
                                result.failed(null);
                        }
                    }
                }

                @Override
                protected void onFail(Object data) {
                    // Failure goes to the result passed into downloadImage, which in onPos is the
                    // wrapper that forwards success either way.
                    if (result != null)
                        result.failed(null);
                }
            });
        }
    }

}//end class PreviewUrlMessage
