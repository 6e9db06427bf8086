/*
 * Message for a picture kept on local storage as a full image and a thumbnail, each under its own
 * file name. The save methods first record the name on the message and then hand the data to
 * StorageUtility, as raw bytes, a compressed copy, or a path to an existing file. load and
 * loadThumb read back whatever names are current. thumb and url are not set by the constructor and
 * remain null until their setters are called.
 */
package it.wind.windtalk.DataModel.Messaging;

import it.wind.windtalk.DataModel.Thread;
import it.wind.windtalk.Foundations.Utils.StorageUtility;
import it.wind.windtalk.Services.Server.Attachment.AttachmentDownloader;

import java.io.File;
import java.util.Date;

public class ImageMessage extends Message {

    /* ATTRIBUTES */
    private String thumb;
    private String url;
    private String filename;
    private String filenameThumb;
    private String caption;

    /* Handle storage */
    private StorageUtility storageUtility;

    /* CONSTRUCTOR */
    public ImageMessage(Thread thread, Date sendDate, String filename, String filenameThumb, String caption, String senderAccountIdentifier, final AttachmentDownloader attachmentDownloader, String serverMessageId, int statusMessage, String messageArchivedId) {
        super(thread, sendDate, senderAccountIdentifier, attachmentDownloader, serverMessageId, statusMessage, messageArchivedId);
        this.filename = filename;
        this.filenameThumb = filenameThumb;
        this.caption = caption;
        this.storageUtility = StorageUtility.getInstance();
    }

    /* ACCESS */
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

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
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
     * Save Bitmap
     * @param data bitmap data
     */
    public String saveCompressed(byte[] data, String filename) {
        // Unlike save, this returns the value produced by saveImageCompressedToStorage, so the
        // caller receives that result.
        this.filename = filename;
        return storageUtility.saveImageCompressedToStorage(data, filename);
    }

    /**
     * Save Bitmap
     * @param data bitmap data
     */
    public void save(byte[] data, String filename) {
        // Updating filename before writing means load() afterwards targets the new name. This
        // method does not touch any file stored under the previous name.
        this.filename = filename;
        storageUtility.saveImageToStorage(data, filename);
    }

    /**
     * Save Bitmap
     * @param originalPath bitmap path
     */
    public void save(String originalPath, String filename) {
        // Same as the byte variant, but it passes a source path instead of bytes.
        this.filename = filename;
        storageUtility.saveImageToStorage(originalPath, filename);
    }

    /**
     * Save Bitmap
     * @param data bitmap thumb data
     */
    public void saveThumb(byte[] data, String filenameThumb) {
        // Writes through saveThumbToStorage and updates filenameThumb, which loadThumb uses;
        // filename is unaffected.
        this.filenameThumb = filenameThumb;
        storageUtility.saveThumbToStorage(data, filenameThumb);
    }

    /**
     * Load image
     * @return file
     */
    public File load() {
        return storageUtility.loadFileImageFromStorage(filename);
    }

    /**
     * Load thumb
     * @return file
     */
    public File loadThumb() {
        return storageUtility.loadFileThumbFromStorage(filenameThumb);
    }
}
