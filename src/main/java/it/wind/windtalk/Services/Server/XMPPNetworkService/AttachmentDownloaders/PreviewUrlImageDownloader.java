/*
 * Downloads the image shown in a URL preview and stores it with saveImageToStorage under
 * getFilename(). start checks its inputs first, then issues one asynchronous request whose
 * callbacks dismiss the progress dialog and report completion or failure to the inherited events
 * listener. Cancellation is also reported as a failure.
 */
package it.wind.windtalk.Services.Server.XMPPNetworkService.AttachmentDownloaders;

import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Foundations.Utils.StorageUtility;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.Services.Server.Attachment.AttachmentDownloader;
import it.wind.windtalk.Services.Server.ServerOperationsFactory;

public class PreviewUrlImageDownloader extends AttachmentDownloader {

    private String url;
    private StorageUtility storageUtility;

    public PreviewUrlImageDownloader(String filename, String url) {
        // No thumbnail is kept for previews, so the base class gets a null thumbnail filename.
        super(filename, null);
        this.url = url;
        storageUtility = StorageUtility.getInstance();
    }

    @Override
    protected void onDownloadStarted() {
        start(url, getFilename());
    }

    private void start(final String url, final String filename) {

        // A null url or filename fails at once through onDownloadFailed and returns before any
        // request is made.
        if (!ErrorManager.check((url != null) && (filename != null))) {
            getEventsListener().onDownloadFailed();
            return;
        }

        ServerOperationsFactory.getHelperService().createDownloadFileOperation(url).execute(new OperationResult() {

            @Override
            public void onSuccess(Object object) {

                Utils.dismissProgressDialog();

                byte[] response = (byte[]) object;

                // Only a non-null body is saved; an empty array still passes this check.
                if (response != null) {

                    storageUtility.saveImageToStorage(response, filename);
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
        getEventsListener().onDownloadFailed();
    }

    public String getUrl() {
        return url;
    }
}
