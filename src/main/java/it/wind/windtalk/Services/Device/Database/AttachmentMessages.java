/*
 * Constant column names for the attachment message table. Each value is spelled exactly like a
 * field declared in AttachmentMessagesTable, so code that names columns through these constants
 * reaches those model fields.
 */
package it.wind.windtalk.Services.Device.Database;

public class AttachmentMessages {
		
		// Database fields
		public static final String COLUMN_NAME_IDENTIFIER = "identifier";
		public static final String COLUMN_NAME_BODY = "body";
		public static final String COLUMN_NAME_ATTACHMENT_TYPE = "attachmentType";
		public static final String COLUMN_NAME_ATTACHMENT_THUMB = "attachmentThumb";
		public static final String COLUMN_NAME_ATTACHMENT_ID = "attachmentId";
		public static final String COLUMN_NAME_CASEID = "caseid";
		public static final String COLUMN_NAME_SECRET = "secret";
		public static final String COLUMN_NAME_FILENAME = "filename";
		public static final String COLUMN_NAME_MIMETYPE = "mimetype";
}
