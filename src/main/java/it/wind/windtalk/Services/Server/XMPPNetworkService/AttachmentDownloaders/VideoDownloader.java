/*
 * Downloads a video attachment together with its thumbnail, in a fixed order: the thumbnail is
 * fetched and saved first, and only then is the video itself requested and saved. Both files are
 * stored through StorageUtility, under getFilenameThumb() and getFilename() respectively. The
 * events listener hears onDownloadCompleted only after both steps succeed, and onDownloadFailed
 * once from whichever step fails first.
 */
package it.wind.windtalk.Services.Server.XMPPNetworkService.AttachmentDownloaders;

import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Foundations.Utils.StorageUtility;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.Services.Server.Attachment.AttachmentDownloader;
import it.wind.windtalk.Services.Server.ServerOperationsFactory;

public class VideoDownloader extends AttachmentDownloader {

    private String url;
    private String thumb;
    private StorageUtility storageUtility;

    public VideoDownloader(String filename, String filenameThumb, String url, String thumb) {
        super(filename, filenameThumb);
        this.url = url;
        this.thumb = thumb;
        storageUtility = StorageUtility.getInstance();
    }

    @Override
    protected void onDownloadStarted() {
        Logger.hardLong("onDownloadStarted");

        // The first request targets the thumbnail URL, not the video URL.
        ServerOperationsFactory.getHelperService().createDownloadFileOperation(thumb).execute(new OperationResult() {

            @Override
            public void onSuccess(Object object) {
                Utils.dismissProgressDialog();

                byte[] response = (byte[]) object;

                if (response != null) {

                    // The thumbnail is saved before the video request starts, so a failed
                    // thumbnail stops the whole download and the video is never requested.
                    storageUtility.saveThumbToStorage(response, getFilenameThumb());

                    ServerOperationsFactory.getHelperService().createDownloadFileOperation(url).execute(new OperationResult() {

                        @Override
                        public void onSuccess(Object object) {
                            // The dialog is dismissed again here because each of the two requests
                            // has its own callbacks; the first dismissal happens when the
                            // thumbnail arrives.
                            Utils.dismissProgressDialog();

                            byte[] response = (byte[]) object;

                            if (response != null) {

                                storageUtility.saveVideoToStorage(response, getFilename());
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

                } else {
                    // A null thumbnail body ends the process with a single failure, without trying
                    // the video.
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

    public String getThumb() {
        return thumb;
    }

    public String getUrl() {
        return url;
    }
}
