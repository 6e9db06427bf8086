/*
 * Represents a video message item whose file is fetched from the server and kept in video storage.
 * download runs the helper service's download operation for getValue(). On success it dismisses
 * the progress dialog, saves non-null bytes under getFilename() and reports to the optional caller
 * result. load and isDownloaded look up that filename in video storage.
 */
package it.wind.windtalk.DataModel.Messaging.generic.items;

import it.wind.windtalk.DataModel.Messaging.generic.GenericMessageItem;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Foundations.Utils.StorageUtility;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.Services.Server.ServerOperationsFactory;

import java.io.File;

public class VideoMessageItem extends GenericMessageItem {

    public VideoMessageItem(String caption, Action action, ActionTrigger actionTrigger, ActionTarget actionTarget, String actionTargetUrl, String value) {
        super(ItemType.VIDEO, caption, action, actionTrigger, actionTarget, actionTargetUrl, value);
    }

    @Override
    public void download(final OperationResult result) {
        ServerOperationsFactory.getHelperService()
                .createDownloadFileOperation(getValue())
                .execute(new OperationResult() {
            @Override
            public void onSuccess(Object bundle) {
                // The dialog is dismissed on every success callback, including one with a null
                // payload.
                Utils.dismissProgressDialog();
                byte[] data = (byte[]) bundle;
                // A null payload counts as failure and is passed on to result.failed unchanged.
                if (data!=null)
                {
                    StorageUtility.getInstance().saveVideoToStorage(data, getFilename());
                    if (result!=null)
                        result.succeded(bundle);
                }
                else
                {
                    if (result!=null)
                        result.failed(bundle);
                }
            }

            @Override
            public void onFail(Object bundle) {
                if (result!=null)
                    result.failed(bundle);
            }
        });
    }

    @Override
    protected void save(byte[] data, String filename) {

    }

    @Override
    public boolean isDownloaded() {
        // Hits storage on each call: true once video storage returns a file for this filename.
        return load()!=null;
    }

    @Override
    public File load() {
        return StorageUtility.getInstance().loadFileVideoFromStorage(getFilename());
    }
}
