/*
 * Message subtype for audio kept on local storage under a file name. save records the name and
 * writes the bytes through StorageUtility, and load reads the file back by the current name. url
 * is not set by the constructor and stays null until setUrl is called.
 */
package it.wind.windtalk.DataModel.Messaging;

import it.wind.windtalk.DataModel.Thread;
import it.wind.windtalk.Foundations.Utils.StorageUtility;
import it.wind.windtalk.Services.Server.Attachment.AttachmentDownloader;

import java.io.File;
import java.util.Date;

public class AudioMessage extends Message {

    private String url;
    private String filename;

    /* Handle storage */
    private StorageUtility storageUtility;

    /* CONSTRUCTOR */
    public AudioMessage(Thread thread, Date sendDate, String filename, String senderAccountIdentifier, final AttachmentDownloader attachmentDownloader, String serverMessageId, int statusMessage, String messageArchivedId) {
        super(thread, sendDate, senderAccountIdentifier, attachmentDownloader, serverMessageId, statusMessage, messageArchivedId);
        this.filename = filename;
        this.storageUtility = StorageUtility.getInstance();
    }

    /* ACCESS */
    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Save audio data
     * @param data the data to save
     * @param filename the name of the file
     */
    public void save(byte[] data, String filename) {
        // Recording the name here is what lets a later load() find this file; the argument
        // replaces any name given earlier.
        this.filename = filename;
        storageUtility.saveAudioToStorage(data, filename);
    }

    /**
     * Load audio file
     * @return file
     */
    public File load() {
        // Uses whatever filename currently holds, from the constructor or from the latest save.
        return storageUtility.loadAudioFromStorage(filename);
    }
}
