/*
 * Message subtype for a generic attachment. Besides the common fields handed to Message, it keeps
 * the text body, attachment type, thumbnail reference, attachment id, case id, secret, file name
 * and MIME type as plain strings set by the constructor and replaceable through setters. Only the
 * thumbnail is tied to local storage: loadThumb reduces the stored thumbnail reference to a file
 * name and asks StorageUtility for it. The attachment downloader passed in is kept by Message, not
 * by this class.
 */
package it.wind.windtalk.DataModel.Messaging;

import it.wind.windtalk.DataModel.Thread;
import it.wind.windtalk.Foundations.Utils.StorageUtility;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.Services.Server.Attachment.AttachmentDownloader;

import java.io.File;
import java.util.Date;

public class AttachmentMessage extends Message {

    /* ATTRIBUTES */
    private String body;
    private String attachmentType;
    private String attachmentThumb;
    private String attachmentId;
    private String caseid;
    private String secret;
    private String filename;
    private String mimetype;

    /* Handle storage */
    private StorageUtility storageUtility;


    /* CONSTRUCTORS */
    public AttachmentMessage(Thread thread, Date sendDate, String body, String attachmentType, String attachmentThumb, String attachmentId, String caseid, String secret, String filename, String mimetype,  final AttachmentDownloader attachmentDownloader, String senderAccountIdentifier, String serverMessageId, int statusMessage,  String messageArchivedId) {
        // Common fields go to Message first, including the downloader, which the base class
        // exposes through getDownloader.
        super(thread, sendDate, senderAccountIdentifier, attachmentDownloader, serverMessageId, statusMessage, messageArchivedId);
        this.body = body;
        this.attachmentType = attachmentType;
        this.attachmentThumb = attachmentThumb;
        this.attachmentId = attachmentId;
        this.caseid = caseid;
        this.secret = secret;
        this.filename = filename;
        this.mimetype = mimetype;
        // StorageUtility is fetched from getInstance() once here and reused by loadThumb instead
        // of being looked up on each call.
        this.storageUtility = StorageUtility.getInstance();
    }

    /* ACCESS */
    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getAttachmentType() {
        return attachmentType;
    }

    public void setAttachmentType(String attachmentType) {
        this.attachmentType = attachmentType;
    }

    public String getAttachmentThumb() {
        return attachmentThumb;
    }

    public void setAttachmentThumb(String attachmentThumb) {
        this.attachmentThumb = attachmentThumb;
    }

    public String getAttachmentId() {
        return attachmentId;
    }

    public void setAttachmentId(String attachmentId) {
        this.attachmentId = attachmentId;
    }

    public String getCaseid() {
        return caseid;
    }

    public void setCaseid(String caseid) {
        this.caseid = caseid;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getMimetype() {
        return mimetype;
    }

    public void setMimetype(String mimetype) {
        this.mimetype = mimetype;
    }

    /**
     * Load thumb file
     * @return file
     */
    public File loadThumb() {
        // The thumbnail reference is passed through Utils.getFileName first, so only the name it
        // returns is used as the storage key. The file is read from thumbnail storage through
        // loadFileThumbFromStorage, the same call ImageMessage.loadThumb uses.
        return storageUtility.loadFileThumbFromStorage(Utils.getFileName(attachmentThumb));
    }
}
