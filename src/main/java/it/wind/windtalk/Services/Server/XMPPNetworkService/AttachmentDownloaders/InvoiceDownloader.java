/*
 * Downloads an invoice file from a URL and saves it with saveInvoiceToStorage under getFilename(),
 * reporting the result to the inherited events listener. Unlike the other downloaders in this
 * package, start does not issue the request directly but posts it to the UI thread of the
 * application's current activity. The request's callbacks then dismiss the progress dialog and
 * signal completion or failure.
 */
package it.wind.windtalk.Services.Server.XMPPNetworkService.AttachmentDownloaders;

import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Foundations.Utils.StorageUtility;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.Services.Server.Attachment.AttachmentDownloader;
import it.wind.windtalk.Services.Server.ServerOperationsFactory;
import it.wind.windtalk.Utilities.Application;

public class InvoiceDownloader extends AttachmentDownloader {

    private String url;
    private StorageUtility storageUtility;

    public InvoiceDownloader(String filename, String url) {
        // Invoices have no thumbnail, so the base class gets a null thumbnail filename.
        super(filename, null);
        this.url = url;
        storageUtility = StorageUtility.getInstance();
    }

    @Override
    protected void onDownloadStarted() {
        start(url, getFilename());
    }

    private void start(final String mUrl, final String mFilename) {
        // If there is no Application instance or no current activity, nothing is posted: no
        // request is made and the listener receives neither onDownloadCompleted nor
        // onDownloadFailed.
        if (Application.getInstance() != null && Application.getInstance().getCurrentActivity() != null) {
            Application.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    ServerOperationsFactory.getHelperService().createDownloadFileOperation(mUrl).execute(new OperationResult() {

                        @Override
                        public void onSuccess(Object object) {
                            Utils.dismissProgressDialog();

                            byte[] response = (byte[]) object;

                            // A null body counts as a failure; only non-null bytes are written to
                            // storage.
                            if (response != null) {

                                storageUtility.saveInvoiceToStorage(response, mFilename);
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
            });
        }
    }

    @Override
    protected void onDownloadCanceled() {
        Logger.d("MESSAGE_RECEIVED onDownloadCanceled");
        getEventsListener().onDownloadFailed();
    }

    public String getUrl() {
        return url;
    }
}
