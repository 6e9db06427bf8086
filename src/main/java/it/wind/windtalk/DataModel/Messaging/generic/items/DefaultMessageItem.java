/*
 * Represents a default-type message item with no remote file. download reports success at once
 * with a null bundle, isDownloaded is always true and load returns null. Callers that download
 * before display therefore go on without any network or storage work.
 */
package it.wind.windtalk.DataModel.Messaging.generic.items;

import it.wind.windtalk.DataModel.Messaging.generic.GenericMessageItem;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;

import java.io.File;

public class DefaultMessageItem  extends GenericMessageItem {

    public DefaultMessageItem(String caption, Action action, ActionTrigger actionTrigger, ActionTarget actionTarget, String actionTargetUrl, String value) {
        super(ItemType.DEFAULT, caption, action, actionTrigger, actionTarget, actionTargetUrl, value);
    }

    @Override
    public void download(OperationResult result) {
        // A null result is accepted, and nothing is called then.
        if (result!=null)
            result.succeded(null);
    }

    @Override
    protected void save(byte[] data, String filename) {

    }

    @Override
    public boolean isDownloaded() {
        return true;
    }

    @Override
    public File load() {
        return null;
    }
}
