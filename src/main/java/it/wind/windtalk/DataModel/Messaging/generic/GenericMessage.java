/*
 * Models a server message built from GenericMessageItem entries plus an action class, a ropz value
 * and display text, with an integer status that advances as the message is handled. nextStatus
 * moves the status forward and writes it to the local database while it is below 2. save asks each
 * item that is not yet downloaded to download, handing all of them the same OperationResult.
 */
package it.wind.windtalk.DataModel.Messaging.generic;

import it.wind.windtalk.DataModel.Messaging.Message;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Services.Device.LocalDatabaseFacade;
import it.wind.windtalk.Services.Server.Attachment.AttachmentDownloader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GenericMessage extends Message {

    private String classAction;
    private String ropz;
    private List<GenericMessageItem> items;
    private int genericMessageStatus;
    private String displayMessage;

    public GenericMessage(it.wind.windtalk.DataModel.Thread thread, Date sendDate, String senderAccountIdentifier, AttachmentDownloader downloader, String serverMessageId, int statusMessage, String messageArchivedId, String classAction, String ropz, List<GenericMessageItem> items, String displayMessage) {
        super(thread, sendDate, senderAccountIdentifier, downloader, serverMessageId, statusMessage, messageArchivedId);
        this.classAction = classAction;
        this.ropz = ropz;
        this.items = items;
        // Every instance starts at status 0; setStatus is the only way to begin from another
        // value, and it does not write to the database.
        genericMessageStatus = 0;
        this.displayMessage = displayMessage;
    }

    public void setItems(List<GenericMessageItem> items) {
        this.items = items;
    }


    public int getGenericMessageStatus() {
        return genericMessageStatus;
    }

    public void setStatus(int status) {
        this.genericMessageStatus = status;
    }

    public void nextStatus(){
        // The in-memory value always increments, but only values below 2 are persisted: from 0 the
        // stored status becomes 1, while the step from 1 to 2 and any later step change memory
        // only. getThread() must be non-null here.
        genericMessageStatus++;
        if(genericMessageStatus < 2)
        LocalDatabaseFacade.getInstance().updateGenericMessageStatus(getThread().getThreadId(),getServerMessageId(), genericMessageStatus);
    }

    public String getClassAction() {
        return classAction;
    }

    public void setClassAction(String classAction) {
        this.classAction = classAction;
    }

    public String getRopz() {
        return ropz;
    }

    public void setRopz(String ropz) {
        this.ropz = ropz;
    }

    public List<GenericMessageItem> getItems() {
        return items;
    }

    /**
     * Overload taking ArrayList; a call with an ArrayList argument binds here as the more specific
     * type, but both overloads store the reference the same way.
     */
    public void setItems(ArrayList<GenericMessageItem> items) {
        this.items = items;
    }

    public String getDisplayMessage() {
        return displayMessage;
    }

    public void setDisplayMessage(String displayMessage){
        this.displayMessage = displayMessage;
    }

    public void save(OperationResult result) {
        // A null item list leaves nothing to download.
        if (items != null) {
            for (GenericMessageItem item : items) {
                if(!item.isDownloaded()) {
                    item.download(result);
                }
            }
        }
    }
}
