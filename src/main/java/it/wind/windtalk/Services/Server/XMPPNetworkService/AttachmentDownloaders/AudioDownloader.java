/*
 * Downloads an audio attachment from a URL and stores it locally, reporting the outcome to the
 * events listener inherited from AttachmentDownloader. onDownloadStarted issues one asynchronous
 * file request, and its success path saves the bytes under getFilename() before signalling
 * completion. A null body, a failed request or a cancellation all end in onDownloadFailed.
 */
package it.wind.windtalk.Services.Server.XMPPNetworkService.AttachmentDownloaders;

import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Foundations.Utils.StorageUtility;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.Services.Server.Attachment.AttachmentDownloader;
import it.wind.windtalk.Services.Server.ServerOperationsFactory;

public class AudioDownloader extends AttachmentDownloader {

    private String url;
    private StorageUtility storageUtility;


    public AudioDownloader(String filename, String url) {
        // Audio has no thumbnail, so the thumbnail filename passed to the base class is null.
        super(filename, null);
        this.url = url;
        storageUtility = StorageUtility.getInstance();
    }

    @Override
    protected void onDownloadStarted() {
        Logger.hardLong("onDownloadStarted");

        ServerOperationsFactory.getHelperService().createDownloadFileOperation(url).execute(new OperationResult() {

            @Override
            public void onSuccess(Object object) {
                // The progress dialog is dismissed before the body is inspected, so it closes on
                // every outcome.
                Utils.dismissProgressDialog();

                byte[] response = (byte[]) object;

                if (response != null) {

                    storageUtility.saveAudioToStorage(response, getFilename());
                    getEventsListener().onDownloadCompleted();
                } else {
                    getEventsListener().onDownloadFailed();
                }

            }

            @Override
            public void onFail(Object object) {
                Utils.dismissProgressDialog();
                getEventsListener().onDownloadFailed();
            }
        });
    }

    @Override
    protected void onDownloadCanceled() {
        Logger.hardLong("onDownloadCanceled");
        getEventsListener().onDownloadFailed();
    }

    public String getUrl() {
        return url;
    }
}
