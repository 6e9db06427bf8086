/*
 * Realm model for a credit transfer message: an integer key, the donor and receiver, an amount, a
 * message id, a result and a text. Every non-key field is stored as a string, and each accessor
 * passes its value straight through.
 */
package it.wind.windtalk.Services.Device.Database;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * 
 * Realm model describing the fields of the credit transfer message table.
 *
 */

public class CreditTransferMessagesTable extends RealmObject {
	
	/**
	 * Keys must be unique. An unset key stays at 0, so callers should assign one before inserting
	 * a new row.
	 */
	@PrimaryKey
	private int identifier;
	private String donor;
	private String receiver;
	/**
	 * The amount is kept as text, so Realm compares and sorts it as a string rather than as a
	 * number.
	 */
	private String amount;
	private String messageId;
	/**
	 * The result is free text here; this class does not restrict it to a fixed set of values.
	 */
	private String result;
	private String text;
	
	public int getIdentifier() {
		return identifier;
	}
	public void setIdentifier(int identifier) {
		this.identifier = identifier;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getReceiver() {
		return receiver;
	}
	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}
	public String getMessageId() {
		return messageId;
	}
	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}
	public String getDonor() {
		return donor;
	}
	public void setDonor(String donor) {
		this.donor = donor;
	}
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	
	
}
