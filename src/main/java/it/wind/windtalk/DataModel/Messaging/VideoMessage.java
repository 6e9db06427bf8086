/*
 * Represents a video message whose file and thumbnail live in local storage, handled through the
 * StorageUtility singleton fetched at construction. The save methods record a filename and write
 * the data under it. load and loadThumb read back by whichever filename is currently set, so a
 * save or setter call changes what a later load finds.
 */
package it.wind.windtalk.DataModel.Messaging;

import it.wind.windtalk.Foundations.Utils.StorageUtility;
import it.wind.windtalk.Services.Server.Attachment.AttachmentDownloader;

import java.io.File;
import java.util.Date;

public class VideoMessage extends Message {

    /**
     * thumb and url are not set by the constructor and stay null until their setters run.
     */
    private String thumb;
    private String url;
    private String filename;
    private String filenameThumb;
    private StorageUtility storageUtility;

    public VideoMessage(it.wind.windtalk.DataModel.Thread thread, Date sendDate, String filename, String filenameThumb, String senderAccountIdentifier, AttachmentDownloader downloader, String serverMessageId, int statusMessage, String messageArchivedId) {
        super(thread, sendDate, senderAccountIdentifier, downloader, serverMessageId, statusMessage, messageArchivedId);

        this.filename = filename;
        this.filenameThumb = filenameThumb;
        storageUtility = StorageUtility.getInstance();
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFilenameThumb() {
        return filenameThumb;
    }

    public void setFilenameThumb(String filenameThumb) {
        this.filenameThumb = filenameThumb;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    /**
     * Updates the filename before writing, so a later load reads the copy stored under this name;
     * the source at originalPath is passed straight to storage.
     */
    public void save(String originalPath, String filename){
        this.filename = filename;
        storageUtility.saveVideoToStorage(originalPath, filename);
    }

    public void save(byte[] data, String filename){
        this.filename = filename;
        storageUtility.saveVideoToStorage(data, filename);
    }

    public void saveThumb(byte[] data, String filenameThumb){
        this.filenameThumb = filenameThumb;
        storageUtility.saveThumbToStorage(data, filenameThumb);
    }

    public File load(){
        // Uses the current filename, which is still the constructor's value if no save or
        // setFilename has run.
        return storageUtility.loadFileVideoFromStorage(filename);
    }

    public File loadThumb(){
        return storageUtility.loadFileThumbFromStorage(filenameThumb);
    }

}
