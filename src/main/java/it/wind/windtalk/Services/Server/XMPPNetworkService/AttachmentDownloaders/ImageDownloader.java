/*
 * Downloads an image attachment and, separately, its thumbnail, saving each to its own storage
 * area. onDownloadStarted fetches the full image to getFilename(), while the public
 * onThumbDownloadStarted fetches the thumbnail to getFilenameThumb(). Both go through the shared
 * start method, which reports to the same listener callbacks, so a completion or failure does not
 * say which of the two it was. The thumbDownloading flag is state shared between
 * onThumbDownloadStarted and the request callbacks.
 */
package it.wind.windtalk.Services.Server.XMPPNetworkService.AttachmentDownloaders;

import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Foundations.Utils.StorageUtility;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.Services.Server.Attachment.AttachmentDownloader;
import it.wind.windtalk.Services.Server.ServerOperationsFactory;

public class ImageDownloader extends AttachmentDownloader {

    private String url;
    private String thumb;
    /**
     * True while a thumbnail request is in flight; it is cleared on every outcome of that request
     * so that a later call can retry.
     */
    private boolean thumbDownloading = false;
    private StorageUtility storageUtility;

    public ImageDownloader(String filename, String filenameThumb, String url, String thumb) {
        super(filename, filenameThumb);
        this.url = url;
        this.thumb = thumb;
        storageUtility = StorageUtility.getInstance();
    }

    public void onThumbDownloadStarted() {
        // Repeated calls while a thumbnail request is pending start no second request.
        if (!thumbDownloading) {
            start(thumb, getFilenameThumb(), true);
            thumbDownloading = true;
        }
    }

    @Override
    protected void onDownloadStarted() {
        start(url, getFilename(), false);
    }

    private void start(final String mUrl, final String mFilename, final boolean isThumb) {
        ServerOperationsFactory.getHelperService().createDownloadFileOperation(mUrl).execute(new OperationResult() {


            @Override
            public void onSuccess(Object object) {
                Utils.dismissProgressDialog();


                byte[] response = (byte[]) object;

                if (response != null) {

                    // isThumb picks the storage call: thumbnails go to saveThumbToStorage, full
                    // images to saveImageToStorage.
                    if (isThumb) {
                        storageUtility.saveThumbToStorage(response, mFilename);
                        thumbDownloading = false;
                    } else {
                        storageUtility.saveImageToStorage(response, mFilename);
                    }
                    getEventsListener().onDownloadCompleted();
                } else {
                    getEventsListener().onDownloadFailed();
                    if (isThumb) {
                        thumbDownloading = false;
                    }
                }

            }

            @Override
            public void onFail(Object object) {
                Utils.dismissProgressDialog();
                getEventsListener().onDownloadFailed();
                if (isThumb) {
                    thumbDownloading = false;
                }
            }
        });
    }

    @Override
    protected void onDownloadCanceled() {
        Logger.d("MESSAGE_RECEIVED onDownloadCanceled");
        getEventsListener().onDownloadFailed();
    }

    public String getThumb() {
        return thumb;
    }


    public String getUrl() {
        return url;
    }
}
