/*
 * Realm model for one attachment message row: an integer key plus nine string fields covering
 * body, attachment type, thumbnail, attachment id, case id, secret, file name and MIME type. Its
 * accessors only read and write the backing fields and add no checks. The field names match the
 * constants in AttachmentMessages, so renaming a field here means renaming its constant too.
 */
package it.wind.windtalk.Services.Device.Database;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * 
 * Realm model describing the fields of the attachment message table.
 *
 */

public class AttachmentMessagesTable  extends RealmObject {
	
	/**
	 * The key must be unique per row. As an int it defaults to 0 when never set, so two unset
	 * objects collide when Realm inserts them as new rows.
	 */
	@PrimaryKey
	private int identifier;
	/**
	 * Each String column accepts null, since no annotation here forbids it.
	 */
	private String body;
	private String attachmentType;
	private String attachmentThumb;
	private String attachmentId;
	private String caseid;
	private String secret;
	private String filename;
	private String mimetype;
	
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
	/**
	 * Callers pick the key value, because this model does not generate keys.
	 */
	public int getIdentifier() {
		return identifier;
	}
	public void setIdentifier(int identifier) {
		this.identifier = identifier;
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
	
	/**
	 * Returned exactly as stored, with no decoding or masking in this class.
	 */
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
	
	
	
}
