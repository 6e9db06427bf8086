/*
 * Serializes chat messages into one comma-separated text line and parses such lines back into
 * key-value maps. encode writes a numeric type code, then a shared header built by encodeMessage
 * (thread kind, optional group id, send time, sender and server ids), then the fields of the
 * concrete message type, optionally gzip-compressed. decode reverses this: it optionally
 * decompresses, splits on commas that lie outside double quotes, reads the header with
 * decodeMessage, then reads type-specific fields in order from the index that decodeMessage
 * returns. The typed getters share one rule: an absent or unparsable field yields a fallback (-1,
 * false or empty string) instead of an exception, so the field order in encode and decode must
 * match position by position.
 */
package it.wind.windtalk.Utilities.MessageCoding;

import it.wind.windtalk.DataModel.Conversation;
import it.wind.windtalk.DataModel.Group;
import it.wind.windtalk.DataModel.Messaging.AttachmentMessage;
import it.wind.windtalk.DataModel.Messaging.AudioMessage;
import it.wind.windtalk.DataModel.Messaging.ContactsMessage;
import it.wind.windtalk.DataModel.Messaging.CreditTransferMessage;
import it.wind.windtalk.DataModel.Messaging.EventMessage;
import it.wind.windtalk.DataModel.Messaging.EventParticipationMessage;
import it.wind.windtalk.DataModel.Messaging.GoldenTicketMessage;
import it.wind.windtalk.DataModel.Messaging.GroupUserStatusMessage;
import it.wind.windtalk.DataModel.Messaging.ImageMessage;
import it.wind.windtalk.DataModel.Messaging.InfoGroupMessage;
import it.wind.windtalk.DataModel.Messaging.InvioCreditoMessage;
import it.wind.windtalk.DataModel.Messaging.LocationMessage;
import it.wind.windtalk.DataModel.Messaging.Message;
import it.wind.windtalk.DataModel.Messaging.PreviewUrlMessage;
import it.wind.windtalk.DataModel.Messaging.SeguimiMessage;
import it.wind.windtalk.DataModel.Messaging.StickerMessage;
import it.wind.windtalk.DataModel.Messaging.TextMessage;
import it.wind.windtalk.DataModel.Messaging.VideoMessage;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.Services.Server.OutputParameters;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Holds only static members; wire type codes are bare integers shared between the encode branches
 * and the decode switch, so a new message type needs one code used the same way in both.
 */
public class MessageCoder {

	public static final int NO_MESSAGE_ID	= -1;
	
	/**
	 * Key under which decode stores the thread kind; its values are the two codes below, which
	 * encodeMessage also writes as the first header field.
	 */
	public static final String THREAD_TYPE							= "THREAD_TYPE";
	public static final int THREAD_TYPE_CONVERSATION					= 0;
	public static final int THREAD_TYPE_GROUP						= 1;
	
	/**
	 * Returns null when m is null or compression fails. The instanceof checks run in order and the
	 * first match wins, so a subclass must be tested before its parent. An instance matching no
	 * branch yields an empty string when not compressed.
	 */
	public static String encode(Message m , boolean compress) {
		String result = null;
		
		if (ErrorManager.check(m != null)) {
			StringBuilder sb = new StringBuilder();
			if (m instanceof TextMessage) {
				// Each addField call takes a flag saying whether a comma follows; only the last
				// field of a message passes false, so no trailing separator is written.
				addField(0, sb, true); // text
				encodeMessage(sb, m);
				String textMessage = ((TextMessage)m).getTextMessage();
				addField(textMessage, sb, false);
			} else if (m instanceof PreviewUrlMessage) {
                addField(21, sb, true); // url preview
                encodeMessage(sb, m);
                // Decode case 21 reads these five fields in the same order: title, description,
                // image URL, site, then text.
                addField(((PreviewUrlMessage)m).getTitle(), sb, true);
                addField(((PreviewUrlMessage)m).getDescription(),  sb, true);
                addField(((PreviewUrlMessage)m).getImageUrl(), sb, true);
                addField(((PreviewUrlMessage)m).getSite(), sb, true);
                String textMessage = ((PreviewUrlMessage)m).getTextMessage();
                addField(textMessage, sb, false);
			}  else if (m instanceof LocationMessage) {
				addField(1, sb, true); // location
				encodeMessage(sb, m);
				addField(((LocationMessage)m).getText(), sb, true);
				addField(((LocationMessage)m).getLat(), sb, true);
				addField(((LocationMessage)m).getLng(), sb, false);
			} else if (m instanceof SeguimiMessage) {
				addField(12, sb, true); // seguimi
				encodeMessage(sb, m);
				addField(((SeguimiMessage)m).getText(), sb, true);
				addField(((SeguimiMessage)m).getLat(), sb, true);
				addField(((SeguimiMessage)m).getLng(), sb, true);
				addField(((SeguimiMessage)m).getDuration(), sb, true);
				// The expiry goes out as formatted text and decode parses it back with
				// Utils.getDatetime, so both helpers must agree on the format.
				addField(Utils.getFormattedDatetime(((SeguimiMessage)m).getExpiredDate()), sb, true);
				addField(((SeguimiMessage)m).getStatus(), sb, false);
			} else if (m instanceof AudioMessage) {
				addField(2, sb, true); // audio
				encodeMessage(sb, m);
				addField(((AudioMessage)m).getUrl(), sb, false);
			} else if (m instanceof ImageMessage) {
				addField(3, sb, true); // image
				encodeMessage(sb, m);
				addField(((ImageMessage)m).getUrl(), sb, true);
				addField(((ImageMessage)m).getThumb(), sb, true);
				String caption = ((ImageMessage)m).getCaption();
    			addField(caption, sb, false);
			} else if (m instanceof VideoMessage) {
				addField(4, sb, true); // video
				encodeMessage(sb, m);
				addField(((VideoMessage)m).getUrl(), sb, true);
				addField(((VideoMessage)m).getThumb(), sb, false);
			} else if (m instanceof ContactsMessage) {
				addField(7, sb, true); // contacts
				encodeMessage(sb, m);
				addField(((ContactsMessage)m).getName(), sb, true);
				addField(((ContactsMessage)m).getPhone(), sb, true);
				addField(((ContactsMessage)m).getEmail(), sb, false);
			} else if (m instanceof InvioCreditoMessage) {
				addField(8, sb, true); // invio credito
				encodeMessage(sb, m);
				addField(((InvioCreditoMessage)m).getInvioCreditoMessage(), sb, true);
				addField(((InvioCreditoMessage)m).getInvioCreditoIdTransazione(), sb, false);
			} else if (m instanceof CreditTransferMessage) {
				addField(19, sb, true); // credit transfer
				encodeMessage(sb, m);
				addField(((CreditTransferMessage)m).getReceiver(), sb, true);
				addField(((CreditTransferMessage)m).getAmount(), sb, false);
			} else if (m instanceof GroupUserStatusMessage) {
				addField(10, sb, true); // group user status
				encodeMessage(sb, m);
				addField(((GroupUserStatusMessage)m).getTextMessage(), sb, true);
				addField(((GroupUserStatusMessage)m).getUserid(), sb, true);
				addField(((GroupUserStatusMessage)m).getUsernickname(), sb, true);
				addField(((GroupUserStatusMessage)m).getOwnernickname(), sb, true);
				// The sender's account identifier is written again here, in the slot that decode
				// reads as GROUP_OWNER_ID.
				addField(m.getSenderAccountIdentifier(), sb, true); // group owner id
				addField(String.valueOf(((GroupUserStatusMessage)m).getOperation()), sb, true);
				// A trailing literal 10 is written; decode reads this last slot into TYPE,
				// replacing the value stored from the first field.
				addField(10, sb, false);
			} else if (m instanceof InfoGroupMessage) {
				addField(13, sb, true); // info group
				encodeMessage(sb, m);
				addField(((InfoGroupMessage)m).getTextMessage(), sb, false);
			} else if (m instanceof StickerMessage) {
				addField(14, sb, true); // sticker
				encodeMessage(sb, m);
				addField(((StickerMessage)m).getStickerSetId(), sb, true);
				addField(((StickerMessage)m).getStickerId(), sb, true);
				addField(((StickerMessage)m).getStickerText(), sb, false);
			} else if (m instanceof GoldenTicketMessage) {
				addField(15, sb, true); // ticket
				encodeMessage(sb, m);
				addField(((GoldenTicketMessage)m).getId(), sb, true);
				addField(((GoldenTicketMessage)m).getMsisdn(), sb, true);
				addField(((GoldenTicketMessage)m).getRopzVendor(), sb, true);
				addField(((GoldenTicketMessage)m).getPrefisso(), sb, true);
				addField(((GoldenTicketMessage)m).getCrmCode(), sb, true);
				addField(((GoldenTicketMessage)m).getTipologia(), sb, true);
				addField(((GoldenTicketMessage)m).getPin(), sb, true);
				// The expiry date goes through a day-month-year formatter, and decode keeps the
				// EXPIRED_DATE text as a string without parsing it.
				addField(Utils.getFormattedDatetimeGGMMYYYY(((GoldenTicketMessage)m).getDataScadenza()), sb, true);
				addField(((GoldenTicketMessage)m).getOffer(), sb, true);
				addField(((GoldenTicketMessage)m).getText(), sb, true);
				addField(((GoldenTicketMessage)m).getTicketType(), sb, false);
			}
			else if (m instanceof EventMessage) {
				addField(16, sb, true); // event
				encodeMessage(sb, m);
				addField(((EventMessage)m).getImageUrl(), sb, true);
				addField(((EventMessage)m).getName(), sb, true);
				// Start and end dates are written as formatted text, and decode case 16 stores
				// them back as strings, not Date objects.
				addField(Utils.getFormattedDatetime(((EventMessage)m).getStartDate()), sb, true);
				addField(Utils.getFormattedDatetime(((EventMessage)m).getEndDate()), sb, true);
				addField(((EventMessage)m).getLocation(), sb, true);
				addField(((EventMessage)m).getDescription(), sb, false);
			} else if (m instanceof EventParticipationMessage) {
				addField(17, sb, true); // event participation
				encodeMessage(sb, m);
				addField(((EventParticipationMessage)m).getEventId(), sb, true);
				addField(((EventParticipationMessage)m).getEventChoice(), sb, false);
			} else if (m instanceof AttachmentMessage) {
				addField(18, sb, true); // attachment
				encodeMessage(sb, m);
				addField(((AttachmentMessage)m).getBody(), sb, true);
				addField(((AttachmentMessage)m).getAttachmentType(), sb, true);
				addField(((AttachmentMessage)m).getAttachmentThumb(), sb, true);
				addField(((AttachmentMessage)m).getAttachmentId(), sb, true);
				addField(((AttachmentMessage)m).getCaseid(), sb, true);
				addField(((AttachmentMessage)m).getSecret(), sb, true);
				addField(((AttachmentMessage)m).getFilename(), sb, true);
				addField(((AttachmentMessage)m).getMimetype(), sb, false);
			}
			
			if (compress) {
			
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				try {
					// close() must run before out is read, since it finishes the deflate data and
					// writes the gzip trailer; reading earlier would give truncated output.
					GZIPOutputStream gzip = new GZIPOutputStream(out);
					gzip.write(sb.toString().getBytes("UTF-8"));
					gzip.close();
				} catch (IOException e) {
					ErrorManager.exception(e);
					return null;
				}
				try {
					// The compressed bytes become a String through UTF-8, and decode reverses this
					// with getBytes("UTF-8") before unzipping.
					result = out.toString("UTF-8");
				} catch (UnsupportedEncodingException e) {
					ErrorManager.exception(e);
				}
			} else {
				result = sb.toString();
			}
		}
		
		return result;
	}
	
	/**
	 * Writes the header shared by all types: thread kind, the group server id for groups only, the
	 * send time in milliseconds, then sender account, server message and archived ids. Every field
	 * here carries a trailing comma because type-specific fields always follow. For a thread that
	 * is neither a Conversation nor a Group it logs a warning and writes no header fields.
	 */
	private static void encodeMessage(StringBuilder sb, Message m) {
		it.wind.windtalk.DataModel.Thread thread = m.getThread();
		if (thread instanceof Conversation) {
			addField(THREAD_TYPE_CONVERSATION,  sb, true);
		} else if (thread instanceof Group) {
			addField(THREAD_TYPE_GROUP,  sb, true);
			addField(((Group)thread).getServerId(),  sb, true);
		} else {
			ErrorManager.error("", ErrorManager.Severity.WARNING);
			return;
		}
		// getSendDate() must be non-null; the time goes out as epoch milliseconds, which
		// decodeMessage turns back into a Date.
		addField(m.getSendDate().getTime(), sb, true);
		addField(m.getSenderAccountIdentifier(), sb, true);
		addField(m.getServerMessageId(), sb, true);
		addField(m.getMessageArchivedId(), sb, true);
	}
	
	/**
	 * Appends a finished token and, when asked, the separator comma; all addField overloads go
	 * through here.
	 */
	private static void addGenericField(String field, StringBuilder sb, boolean addComma) {
		sb.append(field);
		if (addComma)
			sb.append(",");
	}

	// add string field
	private static void addField(String field, StringBuilder sb, boolean addComma) {
		// Strings are always quoted, with null written as an empty pair of quotes and each inner
		// double quote replaced by two single quotes, so say "hi" becomes "say ''hi''". This keeps
		// quotes balanced, so the splitting regex in decode never treats a comma inside a field as
		// a separator.
		addGenericField("\"" + (field == null ? "" : field.replace("\"", "''")) + "\"", sb, addComma);
	}
	
	// add int field
	private static void addField(int field, StringBuilder sb, boolean addComma) {
		// Integers are written unquoted in plain decimal form, e.g. 12 or -1.
		addGenericField("" + field, sb, addComma);
	}
	
	// add long field
	private static void addField(long field, StringBuilder sb, boolean addComma) {
		addGenericField("" + field, sb, addComma);
	}
	
	// add double field
	private static void addField(double field, StringBuilder sb, boolean addComma) {
		// Double.toString is used, so 45.5 is written as 45.5 while very small or large values
		// take exponent form, e.g. 1.0E-5; Double.parseDouble in decode accepts both.
		addGenericField("" + field, sb, addComma);
	}
	
	// add date field
	private static void addField(Date field, StringBuilder sb, boolean addComma) {
		// A Date is written unquoted as its toString text, and a null Date as the word null.
		addGenericField(field + "", sb, addComma);
	}
	
	// add boolean field
	private static void addField(boolean field, StringBuilder sb, boolean addComma) {
		// Booleans are written as 1 or 0, the form getBoolean reads back, where any nonzero
		// integer counts as true.
		addGenericField((field ? 1 : 0) + "", sb, addComma);
	}
	
	/**
	 * Returns null when the input is null, decompression fails, the header is rejected or the type
	 * field is missing or not a number. Otherwise it returns a map keyed by upper-case field names
	 * plus TYPE and the header keys.
	 */
	public static HashMap<String, Object> decode(String encMessage, boolean compressed) {
		HashMap<String, Object> result = null;
		
		if (ErrorManager.check(encMessage != null)) {
			// decompress if message is compressed
			if (compressed) {
				try {
					// The string is turned back into bytes with UTF-8, mirroring encode, then
					// unzipped and read as a UTF-8 character stream.
					GZIPInputStream gis = new GZIPInputStream(new ByteArrayInputStream(encMessage.getBytes("UTF-8")));
					BufferedReader bf = new BufferedReader(new InputStreamReader(gis, "UTF-8"));
					encMessage = "";
					String line;
					// readLine drops line terminators, so text spread over several lines is joined
					// without them; lines a and b become ab.
					while ((line=bf.readLine())!=null) {
						encMessage+= line;
					}
				} catch (UnsupportedEncodingException e) {
					ErrorManager.exception(e);
					return null;
				} catch (IOException e) {
					ErrorManager.exception(e);
					return null;
				}
			}
		
			// split message on commas outside quotes
			String[] split = encMessage.split(",(?=([^\"]*\"[^\"]*\")*[^\"]*$)", -1);
			result = new HashMap<String, Object>();
			// The header starts at index 1 because index 0 holds the type code; the returned index
			// points at the first type-specific field, or is -1 if the header was rejected.
			int index = decodeMessage(result, split, 1);
			if (index == -1) {
				result = null;
			} else {
				// getInteger returns -1 for both a missing and an unparsable type, and case -1
				// below turns that into a null result.
				int messageType = getInteger(split, 0);
				result.put("TYPE", messageType);
				switch (messageType) {
					case -1:
						// type missing or not a number
						ErrorManager.error("", ErrorManager.Severity.WARNING);
						result = null;
					break;
					case 0: { // text
						// Each getter call advances index by one, so the put order must match the
						// order encode wrote the fields; a missing trailing field reads as an
						// empty string or -1 instead of failing.
						String textMessage = getString(split, index++);
						result.put("TEXT_MESSAGE", textMessage);
					} break;
					case 1: { // location
						result.put("TEXT", getString(split, index++));
						result.put("LATITUDE", getDouble(split, index++));
						result.put("LONGITUDE", getDouble(split, index++));
					} break;
					case 2: { // audio
						result.put("URL", getString(split, index++));
					} break;
					case 3: { // image
						result.put("URL", getString(split, index++));
						result.put("THUMB", getString(split, index++));
						String caption = getString(split, index++);
            			result.put("CAPTION", caption);
					} break;
					case 4: { // video
						result.put("URL", getString(split, index++));
						result.put("THUMB", getString(split, index++));
					} break;
					case 7: { // contacts
						result.put("NAME", getString(split, index++));
						result.put("PHONE", getString(split, index++));
						result.put("EMAIL", getString(split, index++));
					} break;
					case 8: { // invio credito
						result.put("INVIO_CREDITO_MESSAGE", getString(split, index++));
						result.put("INVIO_CREDITO_ID_TRANSAZIONE", getString(split, index++));
					} break;
					case 19: { // credit transfer
						result.put("CREDIT_DONOR", getString(split, index++));
						result.put("CREDIT_RECEIVER", getString(split, index++));
						// The amount is kept as text here, not parsed as a number.
						result.put("CREDIT_AMOUNT", getString(split, index++));
						result.put("CREDIT_MESSAGE_ID", getString(split, index++));
					} break;
					case 10: { // group user status
						result.put("TEXT_MESSAGE", getString(split, index++));
						result.put("GROUP_USER", getString(split, index++));
						result.put("GROUP_USER_NICKNAME", getString(split, index++));
						result.put("GROUP_OWNER_NICKNAME", getString(split, index++));
						result.put("GROUP_OWNER_ID", getString(split, index++));
						result.put("GROUP_USER_OPERATION", getString(split, index++));
						// This final slot overwrites the TYPE entry set above; with encode's
						// trailing 10 the value stays 10.
						result.put("TYPE", getInteger(split, index++));
					} break;
					case 13: { // info group
						result.put("TEXT_MESSAGE", getString(split, index++));
					} break;
					case 14: { // sticker
						result.put("STICKER_SET_ID", getString(split, index++));
						result.put("STICKER_ID", getString(split, index++));
						result.put("STICKER_TEXT", getString(split, index++));
					} break;
					case 15: { // ticket
						result.put("ID", getString(split, index++));
						result.put("MSISDN", getString(split, index++));
						result.put("ROPZ_VENDOR", getString(split, index++));
						result.put("PREFISSO", getString(split, index++));
						result.put("CRM_CODE", getString(split, index++));
						result.put("TIPOLOGIA", getString(split, index++));
						result.put("PIN", getString(split, index++));
						result.put("EXPIRED_DATE", getString(split, index++));
						// The offer value is stored under the key constant from OutputParameters
						// instead of a literal key.
						result.put(OutputParameters.OFFER, getString(split, index++));
						result.put("TEXT", getString(split, index++));
						result.put("TICKET_TYPE", getString(split, index++));
					}break;
					
					case 12: { // seguimi
						result.put("TEXT", 		getString(split, index++));
						result.put("LATITUDE", 	getDouble(split, index++));
						result.put("LONGITUDE",	getDouble(split, index++));
						// A missing or unparsable duration becomes -1L, and a missing expiry
						// reaches Utils.getDatetime as an empty string.
						result.put("DURATION",	getLong(split, index++));
						result.put("EXPIRED_DATE", Utils.getDatetime(getString(split, index++)));
						result.put("STATUS_SEGUIMI",	getString(split, index++));
					} break;
					
					case 16: { // event
						result.put("IMAGE_URL", getString(split, index++));
						result.put("NAME", getString(split, index++));
						result.put("START_DATE", getString(split, index++));
						result.put("END_DATE", getString(split, index++));
						result.put("LOCATION", getString(split, index++));
						result.put("DESCRIPTION", getString(split, index++));

					} break;
					
					case 17: { // event participation
						result.put("EVENT_ID", getString(split, index++));
						result.put("EVENT_CHOICE", getString(split, index++));
					} break;
                    
					case 18: { // attachment
						result.put("BODY", getString(split, index++));
						result.put("ATTACHMENT_TYPE", getString(split, index++));
						result.put("ATTACHMENT_THUMB", getString(split, index++));
						result.put("ATTACHMENT_ID", getString(split, index++));
						result.put("CASE_ID", getString(split, index++));
						result.put("SECRET", getString(split, index++));
						result.put("FILENAME", getString(split, index++));
						result.put("MIMETYPE", getString(split, index++));
					} break;

                    case 21: { // url preview
                        result.put("TITLE", getString(split, index++));
                        result.put("DESCRIPTION", getString(split, index++));
                        result.put("IMAGE_URL", getString(split, index++));
                        result.put("SITE", getString(split, index++));
                        String textPreviewMessage = getString(split, index++);
                        result.put("TEXT_MESSAGE", textPreviewMessage);
                    }break;
						
					case 22: // error
						result.put("CLASS_ACTION", getString(split, index++));	
						result.put("ROPZ", getString(split, index++));
						result.put("DISPLAY_MESSAGE", getString(split, index++));
					break;
						
						// Unknown codes fall through, leaving only TYPE and the header entries in
						// the map.
						default:
						break;
						}
				}
			}
		
			return result;
		} // end decode
	
	/**
	 * Reads the header written by encodeMessage into m and returns the index just past it, or -1
	 * when the thread kind is neither 0 nor 1 or the send time is missing or not a number. For a
	 * group, the server identifier sits between the thread kind and the send time and shifts every
	 * later field by one: a conversation header spans indexes 1 to 5 and returns 6, while a group
	 * header spans 1 to 6 and returns 7.
	 */
	private static int decodeMessage(Map<String, Object> m, String[] split, int index) {
		int result;
		int threadType = getInteger(split, index++);
		m.put(THREAD_TYPE, threadType);
		if (threadType == THREAD_TYPE_CONVERSATION) {
			m.put(THREAD_TYPE, THREAD_TYPE_CONVERSATION);
		} else if (threadType == THREAD_TYPE_GROUP) {
			m.put(THREAD_TYPE, THREAD_TYPE_GROUP);
			m.put("GROUP_SERVER_IDENTIFIER", getString(split, index++));
		} else {
			ErrorManager.error("", ErrorManager.Severity.WARNING);
			return -1;
		}
		long sendDateTime = getLong(split, index++);
		// -1 is getLong's fallback, so a send time of exactly -1 ms is also rejected.
		if (ErrorManager.check(sendDateTime != -1)) {
			m.put("SEND_DATE", new Date(sendDateTime));
			m.put("ACCOUNT_IDENTIFIER", getString(split, index++));
			m.put("SERVER_MESSAGE_ID", getString(split, index++));
			m.put("MESSAGE_ARCHIVED_ID", getString(split, index++));
			result = index;
		} else {
			result = -1;
		}
		return result;
	}
	
	/**
	 * Follows the same fallback pattern as the other getters: false when the array is null, the
	 * index is past the end or the text is not an integer; otherwise a nonzero value means true.
	 */
	private static boolean getBoolean(String[] split, int index) {
		boolean result = false;
		if (!ErrorManager.check(split != null)) return result;
		if (!ErrorManager.check(index < split.length)) return result;
		try {
			result = Integer.parseInt(split[index]) != 0;
		} catch (NumberFormatException e) {
			// keep the default value
		} catch (Throwable e) {
			// keep the default value
		}
		return result;
	}
		
	/**
	 * Returns -1 for a null array, an out-of-range index or non-numeric text, so callers cannot
	 * tell a real -1 from an absent field.
	 */
	private static int getInteger(String[] split, int index) {
		int result = -1;
		if (!ErrorManager.check(split != null)) return result;
		if (!ErrorManager.check(index < split.length)) return result;
		try {
			// The quotes are not stripped here, so a quoted field such as "5" fails
			// Integer.parseInt and falls back to -1.
			result = Integer.parseInt(split[index]);
		} catch (NumberFormatException e) {
			// keep the default value
		} catch (Throwable e) {
			// keep the default value
		}
		return result;
	}
	
	/**
	 * Same contract as getInteger with a long result, used for the send time and the type 12
	 * duration.
	 */
	private static long getLong(String[] split, int index) {
		long result = -1;
		if (!ErrorManager.check(split != null))
			return result;
		if (!ErrorManager.check(index < split.length))
			return result;
		try {
			result = Long.parseLong(split[index]);
		} catch (NumberFormatException e) {
			// keep the default value
		} catch (Throwable e) {
			// keep the default value
		}
		return result;
	}
	
	/**
	 * Same -1 fallback, so a latitude or longitude of exactly -1 cannot be told apart from a
	 * missing one.
	 */
	private static double getDouble(String[] split, int index) {
		double result = -1;
		if (!ErrorManager.check(split != null)) return result;
		if (!ErrorManager.check(index < split.length)) return result;
		try {
			result = Double.parseDouble(split[index]);
		} catch (NumberFormatException e) {
			// keep the default value
		} catch (Throwable e) {
			// keep the default value
		}
		return result;
	}
	
	// strips the surrounding quotes
	private static String getString(String[] split, int index) {
		// Yields an empty string for a null array or an index past the end.
		String result = "";
		
		if (ErrorManager.check(split != null))
			if (ErrorManager.check(index < split.length))
				result = split[index].replaceAll("^\"", "").replaceAll("\"$", "");
			
		return result;
	}
}
