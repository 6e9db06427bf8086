/*
 * Constant column names for the credit transfer message table. Each value matches a field name in
 * CreditTransferMessagesTable.
 */
package it.wind.windtalk.Services.Device.Database;

public class CreditTransferMessages {

	// Database fields
	public static final String COLUMN_NAME_IDENTIFIER="identifier";
	public static final String COLUMN_NAME_DONOR="donor";
	public static final String COLUMN_NAME_RECEIVER="receiver";
	public static final String COLUMN_NAME_AMOUNT="amount";
	public static final String COLUMN_NAME_MESSAGEID="messageId";
	public static final String COLUMN_NAME_RESULT="result";
	public static final String COLUMN_NAME_TEXT="text";
		
}
