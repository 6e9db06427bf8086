package it.wind.windtalk.Services.Device;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import io.realm.RealmList;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;
import it.wind.windtalk.DataModel.Messaging.generic.GenericMessageItem;
import it.wind.windtalk.DataModel.OptionBalance;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Services.Device.Database.AttachmentMessagesTable;
import it.wind.windtalk.Services.Device.Database.CreditTransferMessagesTable;
import it.wind.windtalk.Services.Device.Realm.Database.AudioMessagesTable;
import it.wind.windtalk.Services.Device.Realm.Database.ContactsMessagesTable;
import it.wind.windtalk.Services.Device.Realm.Database.GoldenTicketMessageTable;
import it.wind.windtalk.Services.Device.Realm.Database.ImageMessagesTable;
import it.wind.windtalk.Services.Device.Realm.Database.InvioCreditoMessagesTable;
import it.wind.windtalk.Services.Device.Realm.Database.LocationMessagesTable;
import it.wind.windtalk.Services.Device.Realm.Database.MessagesTable;
import it.wind.windtalk.Services.Device.Realm.Database.OptionBalanceTable;
import it.wind.windtalk.Services.Device.Realm.Database.PreviewUrlMessagesTable;
import it.wind.windtalk.Services.Device.Realm.Database.SaldoMessagesTable;
import it.wind.windtalk.Services.Device.Realm.Database.SeguimiMessagesTable;
import it.wind.windtalk.Services.Device.Realm.Database.StickerMessageTable;
import it.wind.windtalk.Services.Device.Realm.Database.TextMessagesTable;
import it.wind.windtalk.Services.Device.Realm.Database.VideoMessagesTable;
import it.wind.windtalk.Services.Device.Realm.Database.genericMessage.GenericMessageItemTable;
import it.wind.windtalk.Services.Device.Realm.Database.genericMessage.GenericMessagesTable;
import it.wind.windtalk.Services.Device.Realm.RealmContext;
import it.wind.windtalk.Services.Device.Realm.RealmManager;
import it.wind.windtalk.Services.Device.Realm.RealmReadOperation;
import it.wind.windtalk.Services.Server.OutputParameters;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Read-side facade over the Realm message tables. It turns stored rows into HashMaps keyed by
 * fixed string names, one map per message, with type-specific keys added according to the TYPE
 * code.
 */
public class LocalDatabaseFacade {

	//region PRIVATE PROPERTIES

	/**
	 * Manager per l'accesso al Realm.
	 */
	private RealmManager manager = RealmManager.getManager();

	//endregion

	//region PRIVATE METHODS
	/**
	 * Metodo per il retrieve, in un formato propitario HashMap, di una lista di messaggi.
	 * @param realmContext Canale per l'accesso al database.
	 * @param hashMessages Struttura dati in cui inserire i messaggi.
	 * @param dbMessages Lista dei messaggi nel casting dedicato all'accesso al database.
	 */
	private void transformMessages(
			RealmContext realmContext,
			List<HashMap<String, Object>> hashMessages,
			List<MessagesTable> dbMessages) {
		/*
		 * Per tutti i messaggi da trasformare...
		 */
		for (MessagesTable messageFilter : dbMessages) {
			/*
			 * Inizializzazione di un nuovo messaggio.
			 */
			HashMap<String, Object> messageHashMap = new HashMap<>();
			/*
			 * recupero l'identificativo mittente del messaggio.
			 */
			String senderIdentifier =
					loadAccountIdentifierById(realmContext.getRealm(), messageFilter.getSenderId());
			/*
			 * Inserimento delle informazioni generali del messaggio.
			 */
			messageHashMap.put("SENDER_IDENTIFIER", senderIdentifier);
			// These general fields are written for every type, including messages that are later
			// dropped as invalid.
			messageHashMap.put("SEND_DATE", messageFilter.getSendDate());
			messageHashMap.put("TYPE", messageFilter.getType());
			messageHashMap.put("SERVER_MESSAGE_ID",
					messageFilter.getServerMessageId());
			messageHashMap.put("STATUS_MESSAGE", messageFilter.getStatusMessage());
			/*
			 * Estrazione delle informazioni specifiche del messaggio a seconda del tipo.
			 */
			TextMessagesTable textMessagesTable;
			LocationMessagesTable locationMessagesTable;
			AudioMessagesTable audioMessagesTable;
			ImageMessagesTable imageMessagesTable;
			VideoMessagesTable videoMessagesTable;
			SaldoMessagesTable saldoMessagesTable;
			ContactsMessagesTable contactsMessagesTable;
			InvioCreditoMessagesTable invioCreditoMessagesTable;
			SeguimiMessagesTable seguimiMessagesTable;
			AttachmentMessagesTable attachmentMessagesTable;
			CreditTransferMessagesTable creditTransferMessagesTable;
			StickerMessageTable stickerMessagesTable;
			GoldenTicketMessageTable goldenTicketMessagesTable;
			PreviewUrlMessagesTable previewUrlMessagesTable;
			GenericMessagesTable genericMessagesTable;
			// Types with no case here, such as 5, 10, 11, 13, 16, 17 and 20, fall through with
			// only the general fields and are still returned. Several types reuse the same keys
			// (FILENAME, URL, TEXT, LATITUDE, EXPIRED_DATE), so readers of the map must check TYPE
			// before reading them.
			switch (messageFilter.getType()) {
				case 0:
					/*
					 * Recupero la versione dedicata all'accesso al db del messaggio.
					 */
					textMessagesTable = loadTextMessage(messageFilter.getMessageId());
					// A missing text row or an empty text leaves TEXT_MESSAGE unset, so the
					// validity test below drops the message instead of showing an empty bubble.
					if ((textMessagesTable != null) && (!textMessagesTable.getTextMessage().isEmpty())) {
						/*
						 * Inserimento del testo del messaggio.
						 */
						messageHashMap.put(
								"TEXT_MESSAGE",
								textMessagesTable.getTextMessage());
					}
					break;
				case 1:
					/*
					 * Recupero la versione dedicata all'accesso al db del messaggio.
					 */
					locationMessagesTable = loadLocationMessage(messageFilter.getMessageId());
					/*
					 * Inserimento delle informazioni della posizione.
					 */
					messageHashMap.put("LATITUDE", locationMessagesTable.getLat());
					messageHashMap.put("LONGITUDE", locationMessagesTable.getLng());
					messageHashMap.put("TEXT", locationMessagesTable.getText());
					break;
				case 2:
					/*
					 * Recupero la versione dedicata all'accesso al db del messaggio.
					 */
					audioMessagesTable = loadAudioMessage(messageFilter.getMessageId());
					/*
					 * Inserimento delle informazioni dell'audio.
					 */
					messageHashMap.put("FILENAME", audioMessagesTable.getFilename());
					messageHashMap.put("URL", audioMessagesTable.getUrl());
					break;
				case 3:
					/*
					 * Recupero la versione dedicata all'accesso al db del messaggio.
					 */
					imageMessagesTable = loadImageMessage(messageFilter.getMessageId());
					/*
					 * Inserimento delle informazioni dell'immagine visualizzata.
					 */
					messageHashMap.put("FILENAME", imageMessagesTable.getFilename());
					messageHashMap.put(
							"FILENAME_THUMB",
							imageMessagesTable.getFilenameThumb());
					messageHashMap.put("URL", imageMessagesTable.getUrl());
					messageHashMap.put("THUMB", imageMessagesTable.getThumb());
					messageHashMap.put("CAPTION", imageMessagesTable.getCaption());
					break;
				case 4:
					/*
					 * Recupero la versione dedicata all'accesso al db del messaggio.
					 */
					videoMessagesTable = loadVideoMessage(messageFilter.getMessageId());
					/*
					 * Inserimento delle informazioni del video visualizzati.
					 */
					messageHashMap.put("FILENAME", videoMessagesTable.getFilename());
					messageHashMap.put(
							"FILENAME_THUMB",
							videoMessagesTable.getFilenameThumb());
					messageHashMap.put("URL", videoMessagesTable.getUrl());
					messageHashMap.put("THUMB", videoMessagesTable.getThumb());
					break;
				case 6:
					/*
					 * Recupero la versione dedicata all'accesso al db del messaggio.
					 */
					saldoMessagesTable = loadSaldoMessage(messageFilter.getMessageId());
					/*
					 * Inserimento delle informazioni relative al saldo.
					 */
					messageHashMap.put("MINUTI", saldoMessagesTable.getMinuti());
					messageHashMap.put("SMS", saldoMessagesTable.getSms());
					messageHashMap.put("CREDITO", saldoMessagesTable.getCredito());
					messageHashMap.put(
							"PIANO_TARIFFARIO",
							saldoMessagesTable.getPianoTariffario());
					messageHashMap.put(
							"PERCENTUALE_DATI",
							saldoMessagesTable.getPercentualeDati());
					messageHashMap.put(
							"DATE_OFFERTA",
							saldoMessagesTable.getDateOfferta());
					messageHashMap.put(
							"DATE_PROMOZIONE",
							saldoMessagesTable.getDatePromozione());
					messageHashMap.put("OFFERTA", saldoMessagesTable.getOfferta());
					messageHashMap.put(
							"INTERO_SMS",
							saldoMessagesTable.getInteroSms());
					messageHashMap.put("LINE", saldoMessagesTable.getLine());
					messageHashMap.put("HTML", saldoMessagesTable.getHtml());
					/*
					 * Da formato Realm a Hashmap porprietario per le opzioni residue.
					 */
					RealmList<OptionBalanceTable> optionsRealmList = saldoMessagesTable.getOptions();
					// Each stored option is copied into a new OptionBalance, with its JSON options
					// string parsed into a map.
					List<OptionBalance> optionsList = new ArrayList<>();
					for (OptionBalanceTable optionBalance : optionsRealmList) {
						OptionBalance optionBalanceObject = new OptionBalance();
						optionBalanceObject.setClassificazione(optionBalance.getClassificazione());
						optionBalanceObject.setExpire(optionBalance.getExpire());
						Gson gson = new Gson();
						// The anonymous TypeToken subclass keeps the HashMap<String, String> type
						// at runtime, which a plain class literal would lose to erasure. Gson
						// returns null for a null JSON string, so an option can end up with null
						// options.
						Type type = new TypeToken<HashMap<String, String>>(){}.getType();
						HashMap<String, String> map = gson.fromJson(optionBalance.getOptions(), type);
						optionBalanceObject.setOptions(map);
						optionBalanceObject.setPriority(optionBalance.getPriority());
						optionBalanceObject.setTitle(optionBalance.getTitle());
						optionsList.add(optionBalanceObject);
					}
					// OPTIONS is always present for type 6 and is an empty list when the balance
					// has no options.
					messageHashMap.put("OPTIONS", optionsList);
					break;
				case 7:
					/*
					 * Recupero la versione dedicata all'accesso al db del messaggio.
					 */
					contactsMessagesTable = loadContactsMessage(messageFilter.getMessageId());
					/*
					 * Inserimento delle informazioni del contatto.
					 */
					messageHashMap.put("NAME", contactsMessagesTable.getName());
					messageHashMap.put("PHONE", contactsMessagesTable.getPhone());
					messageHashMap.put("EMAIL", contactsMessagesTable.getEmail());
					break;
				case 8:
					/*
					 * Recupero la versione dedicata all'accesso al db del messaggio.
					 */
					invioCreditoMessagesTable =
							loadInvioCreditoMessage(messageFilter.getMessageId());
					/*
					 * Inserimento dei parametri relativi all'invio del credito.
					 */
					messageHashMap.put(
							"INVIO_CREDITO_MESSAGE",
							invioCreditoMessagesTable.getInvioCreditoMessage());
					messageHashMap.put(
							"INVIO_CREDITO_ID_TRANSAZIONE",
							invioCreditoMessagesTable.getInvioCreditoIdTransazione());
					break;
				case 9:
					/*
					 * Inserimento del testo relativo all'evento di gruppo.
					 */
					messageHashMap.put(
							"TEXT_MESSAGE",
							loadInfoGroupMessage(messageFilter.getMessageId()).getTextMessage());
					break;
				case 12:
					/*
					 * Recupero la versione dedicata all'accesso al db del messaggio.
					 */
					seguimiMessagesTable = loadSeguimiMessage(messageFilter.getMessageId());
					/*
					 * Inserimento delle informazioni della posizione da seguire.
					 */
					messageHashMap.put("LATITUDE", seguimiMessagesTable.getLat());
					messageHashMap.put("LONGITUDE", seguimiMessagesTable.getLon());
					messageHashMap.put("TEXT", seguimiMessagesTable.getText());
					messageHashMap.put(
							"DURATION",
							seguimiMessagesTable.getDuration());
					Logger.i("message","ID:" + senderIdentifier + "*SEND_DATE:" +
                            messageFilter.getSendDate() + "*EXPIRED:" +
                            seguimiMessagesTable.getExpiredDate());
					messageHashMap.put("EXPIRED_DATE", seguimiMessagesTable.getExpiredDate());
					messageHashMap.put("STATUS_SEGUIMI", seguimiMessagesTable.getStatus());
					break;
				case 18:
					/*
					 * Recupero la versione dedicata all'accesso al db del messaggio.
					 */
					attachmentMessagesTable = loadAttachmentMessage(messageFilter.getMessageId());
					/*
					 * Estrazione della struttura dati di tutte le informazioni del messaggio.
					 */
					messageHashMap.put(
							"BODY",
							attachmentMessagesTable.getBody());
					messageHashMap.put(
							"ATTACHMENT_TYPE",
							attachmentMessagesTable.getAttachmentType());
					messageHashMap.put(
							"ATTACHMENT_THUMB",
							attachmentMessagesTable.getAttachmentThumb());
					messageHashMap.put(
							"ATTACHMENT_ID",
							attachmentMessagesTable.getAttachmentId());
					messageHashMap.put(
							"CASE_ID",
							attachmentMessagesTable.getCaseid());
					messageHashMap.put("SECRET", attachmentMessagesTable.getSecret());
					messageHashMap.put(
							"FILENAME",
							attachmentMessagesTable.getFilename());
					messageHashMap.put(
							"MIMETYPE",
							attachmentMessagesTable.getMimetype());
					break;
				case 19:
					/*
					 * Recupero la versione dedicata all'accesso al db del messaggio.
					 */
					creditTransferMessagesTable =
							loadCreditTransferMessage(messageFilter.getMessageId());
					/*
					 * Estrazione della struttura dati di tutte le informazioni del messaggio.
					 */
					messageHashMap.put(
							"CREDIT_RECEIVER",
							creditTransferMessagesTable.getReceiver());
					messageHashMap.put(
							"CREDIT_AMOUNT",
							creditTransferMessagesTable.getAmount());
					messageHashMap.put(
							"CREDIT_DONOR",
							creditTransferMessagesTable.getDonor());
					messageHashMap.put(
							"CREDIT_MESSAGE_ID",
							creditTransferMessagesTable.getMessageId());
					messageHashMap.put(
							"CREDIT_RESULT",
							creditTransferMessagesTable.getResult());
					messageHashMap.put(
							"CREDIT_TEXT",
							creditTransferMessagesTable.getText());
					break;
				case 14:
					/*
					 * Recupero la versione dedicata all'accesso al db del messaggio.
					 */
					stickerMessagesTable = loadStickerMessage(messageFilter.getMessageId());
					/*
					 * Estrazione della struttura dati di tutte le informazioni del messaggio.
					 */
					messageHashMap.put(
							"STICKER_SET_ID",
							stickerMessagesTable.getStickerSetId());
					messageHashMap.put(
							"STICKER_ID",
							stickerMessagesTable.getStickerId());
					messageHashMap.put(
							"STICKER_TEXT",
							stickerMessagesTable.getStickerText());
					break;
				case 15:
					/*
					 * Recupero la versione dedicata all'accesso al db del messaggio.
					 */
					goldenTicketMessagesTable =
							loadGoldenTicketMessage(messageFilter.getMessageId());
					/*
					 * Estrazione della struttura dati di tutte le informazioni del messaggio.
					 */
					messageHashMap.put(
							"ID",
							goldenTicketMessagesTable.getId());
					messageHashMap.put(
							"MSISDN",
							goldenTicketMessagesTable.getMsisdn());
					messageHashMap.put(
							"ROPZ_VENDOR",
							goldenTicketMessagesTable.getRopzVendor());
					messageHashMap.put(
							"CRM_CODE",
							goldenTicketMessagesTable.getCrmCode());
					messageHashMap.put(
							"TIPOLOGIA",
							goldenTicketMessagesTable.getTipologia());
					messageHashMap.put(
							"PREFISSO",
							goldenTicketMessagesTable.getPrefisso());
					messageHashMap.put(
							"PIN",
							goldenTicketMessagesTable.getPin());
					messageHashMap.put(
							"EXPIRED_DATE",
							goldenTicketMessagesTable.getDataScadenza());
					// This key comes from OutputParameters.OFFER rather than a literal, so
					// renaming that constant changes the key consumers must read.
					messageHashMap.put(
							OutputParameters.OFFER,
							goldenTicketMessagesTable.getOffer());
					messageHashMap.put(
							"TEXT",
							goldenTicketMessagesTable.getText());
					messageHashMap.put(
							"TICKET_TYPE",
							goldenTicketMessagesTable.getTicketType());
					break;
				case 21:
					/*
					 * Recupero la versione dedicata all'accesso al db del messaggio.
					 */
					previewUrlMessagesTable = loadPreviewUrlMessage(messageFilter.getMessageId());
					/*
					 * Estrazione della struttura dati di tutte le informazioni del messaggio.
					 */
					messageHashMap.put(
							"TITLE",
							previewUrlMessagesTable.getTitle());
					messageHashMap.put(
							"DESCRIPTION",
							previewUrlMessagesTable.getDescription());
					messageHashMap.put(
							"IMAGE_URL",
							previewUrlMessagesTable.getImageUrl());
					messageHashMap.put(
							"IMAGE_FILENAME",
							previewUrlMessagesTable.getImageFilename());
					messageHashMap.put(
							"SITE",
							previewUrlMessagesTable.getSite());
					messageHashMap.put(
							"TEXT_MESSAGE",
							previewUrlMessagesTable.getTextMessage());
					break;
				case 22:
					/*
					 * Recupero la versione dedicata all'accesso al db del messaggio.
					 */
					genericMessagesTable = loadGenericMessage(messageFilter.getMessageId());
					/*
					 * Estrazione della struttura dati di tutte le informazioni del messaggio.
					 */
					messageHashMap.put(
							"CLASS_ACTION",
							genericMessagesTable.getClassAction());
					messageHashMap.put(
							"STATUS",
							genericMessagesTable.getGenericMessageStatus());
					messageHashMap.put(
							"ROPZ",
							genericMessagesTable.getRopz());
					messageHashMap.put(
							"DISPLAY_MESSAGE",
							genericMessagesTable.getDisplayMessage());
					// ITEMS keeps the stored item order and is an empty list when the message has
					// no items.
					List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
					/*
					 * Riempimento della lista degli item.
					 */
					for(GenericMessageItemTable item : genericMessagesTable.getItems()){
						Map<String, Object> itemMap = new HashMap<>();
						GenericMessageItem.Action action;
						// Stored integer codes map to enum values: action 0 to 6, target 0 to 1,
						// trigger 0 to 2 and item type 0 to 5. Any other code throws
						// IllegalArgumentException, which leaves transformMessages and aborts the
						// whole load, not just this item.
						switch(item.getAction()){
							case 0:
								action = GenericMessageItem.Action.TEXT_CHANGE;
								break;
							case 1:
								action = GenericMessageItem.Action.IMAGE_CHANGE;
								break;
							case 2:
								action = GenericMessageItem.Action.IMAGE_OPEN;
								break;
							case 3:
								action = GenericMessageItem.Action.OPEN_BROWSER;
								break;
							case 4:
								action = GenericMessageItem.Action.HTTP_CALL_CONFIRM;
								break;
							case 5:
								action = GenericMessageItem.Action.HTTP_CALL;
								break;
							case 6:
								action = GenericMessageItem.Action.CHECKIN_ORDER;
								break;
							default:
								// Any code added to GenericMessageItem.Action must also get a case
								// here, otherwise stored items using it throw.
								throw  new IllegalArgumentException();
						}
						GenericMessageItem.ActionTarget target;
						switch (item.getTarget()){
							case 0:
								target = GenericMessageItem.ActionTarget.NEXT_ITEM;
								break;
							case 1:
								target = GenericMessageItem.ActionTarget.URL;
								break;
							default:
								throw new IllegalArgumentException();
						}
						GenericMessageItem.ActionTrigger trigger;
						switch(item.getTrigger()){
							case 0:
								trigger = GenericMessageItem.ActionTrigger.TAP;
								break;
							case 1:
								trigger = GenericMessageItem.ActionTrigger.DOUBLE_TAP;
								break;
							case 2:
								trigger = GenericMessageItem.ActionTrigger.LONG_PRESS;
								break;
							default:
								throw new IllegalArgumentException();
						}
						GenericMessageItem.ItemType type;
						switch (item.getType()){
							case 0:
								type = GenericMessageItem.ItemType.DEFAULT;
								break;
							case 1:
								type = GenericMessageItem.ItemType.IMAGE;
								break;
							case 2:
								type = GenericMessageItem.ItemType.VIDEO;
								break;
							case 3:
								type = GenericMessageItem.ItemType.ANIMATION;
								break;
							case 4:
								type = GenericMessageItem.ItemType.TEXT;
								break;
							case 5:
								type = GenericMessageItem.ItemType.AUDIO;
								break;
							default:
								throw  new IllegalArgumentException();
						}
						// Item maps hold enum values rather than the raw codes read from the
						// table.
						itemMap.put("TYPE", type);
						itemMap.put("ACTION", action);
						itemMap.put("TRIGGER", trigger);
						itemMap.put("TARGET", target);
						itemMap.put(
								"ACTION_TARGET_URL",
								item.getActionTargetUrl());
						itemMap.put("CAPTION", item.getCaption());
						itemMap.put("VALUE", item.getValue());
						items.add(itemMap);
					}
					// Case 22 is the last one in the switch, so no break is needed after it.
					messageHashMap.put("ITEMS", items);
			}
			/*
			 * Messaggio valido se di tipo diverso dal messaggio di testo.
			 */
			boolean validMessage = (messageFilter.getType() != 0);
			/*
			 * Messaggio valido se esiste il campo TEXT_MESSAGE.
			 */
			validMessage |= (messageHashMap.get("TEXT_MESSAGE") != null);
			if (validMessage) {
				/*
				 * Aggiungo il messaggio generato alla struttura dati da restituire.
				 */
				hashMessages.add(messageHashMap);
			}
		}
	}

	/**
	 * Separa i messaggi unici (indice 0) dai duplicati per SERVER_MESSAGE_ID (indice 1).
	 */
	private List<HashMap<String, Object>>[] filterDuplicateMessages(
			List<HashMap<String, Object>> messages) {
		// A null input yields null instead of an array. Both callers pass a list they have just
		// created, so they always get a two-element array and can index [0] directly.
		LinkedList<HashMap<String, Object>> filteredMessages[];
		Set<String> serverIdFilter = new HashSet<>();
		if (messages == null) {
			filteredMessages = null;
		} else {
			filteredMessages = new LinkedList[2];
			filteredMessages[0] = new LinkedList<>();
			filteredMessages[1] = new LinkedList<>();
			for (HashMap<String, Object> message : messages) {
				// Messages arrive in ascending sendDate order, so the earliest copy of each server
				// id stays in index 0 and later copies go to index 1. A HashSet accepts null, so
				// among messages with a null server id only the first is kept.
				String messageServerId = (String)message.get("SERVER_MESSAGE_ID");
				if (serverIdFilter.contains(messageServerId)) {
					filteredMessages[1].add(message);
				} else {
					filteredMessages[0].add(message);
					serverIdFilter.add(messageServerId);
				}
			}
		}
		return filteredMessages;
	}
	//endregion

	//region PUBLIC METHODS

	/**
	 * Metodo per il recupero di una lista di messaggi filtrati in base alla thread ed allo stato.
	 * @param threadId Identificativo della thread di riferimento.
	 * @param status Stato dei messaggi richiesti.
	 * @return Lista dei messaggi filtrati in base ai parametri.
	 */
	public List<HashMap<String, Object>> loadMessages(final int threadId, final int status) {
		// The cast is unchecked. The result is the LinkedList passed to setReturnedValue, holding
		// deduplicated messages in ascending sendDate order.
		return (List<HashMap<String, Object>>)manager.executeSync(new RealmReadOperation() {
			@Override
			protected boolean execute(RealmContext realmContext) {
				/*
				 * Inizializzazione struttura dati messaggi di output.
				 */
				List<HashMap<String, Object>> messagesList = new LinkedList<>();
				/*
				 * Query parametrica al database.
				 */
				RealmQuery<MessagesTable> messagesQuery =
						realmContext.getRealm().where(MessagesTable.class);
				// Only messages of the given thread that are not marked removed and whose
				// statusMessage equals status are returned. Sorting by sendDate both orders the
				// output and decides which duplicate survives.
				RealmResults<MessagesTable> messagesTables =
						messagesQuery
								.equalTo("threadId", threadId)
								.equalTo("removed", false)
								.equalTo("statusMessage", status)
								.findAllSorted(
										"sendDate",
										Sort.ASCENDING);
				/*
				 * Traformazioe dei messaggi estratti.
				 */
				transformMessages(realmContext, messagesList, messagesTables);
				/*
				 * Filtraggio dei messaggi duplicati.
				 */
				List<HashMap<String, Object>>[] filteredMessages =
						filterDuplicateMessages(messagesList);
				/*
				 * Vengono restituiti i messaggi validi.
				 */
				realmContext.setReturnedValue(filteredMessages[0]);
				// Returning true marks the operation as successful; the list is passed back
				// through setReturnedValue, not the return value.
				return true;
			}
		}).getResult();
	}
	
	/**
	 * Metodo per il recupero di una lista di messaggi di una thread.
	 * @param threadId Identificativo della thread di riferimento.
	 * @param fromIndex Limite superiore (escluso) degli indici da selezionare.
	 * @param toIndex Primo indice da selezionare.
	 * @return Lista di messaggi richiesti.
	 */
	public List<HashMap<String, Object>> loadMessages(final int threadId, final int fromIndex, final int toIndex) {
		return (List<HashMap<String, Object>>)manager.executeSync(new RealmReadOperation() {
			@Override
			protected boolean execute(RealmContext realmContext) {
				/*
				 * Verifica della validità dell'intervallo richiesto.
				 */
				if (ErrorManager.check(fromIndex >= toIndex)) {
					/*
					 * Inizializzazione struttura dati messaggi di output.
					 */
					List<HashMap<String, Object>> messagesList = new LinkedList<>();
					/*
					 * Query parametrica al database.
					 */
					RealmQuery<MessagesTable> messagesQuery =
							realmContext.getRealm().where(MessagesTable.class);
					// Unlike the status overload, every status is included, and the range is
					// applied to positions in this sorted result, not to raw database order.
					RealmResults<MessagesTable> messagesTables =
							messagesQuery
									.equalTo("threadId", threadId)
									.equalTo("removed", false)
									.findAllSorted("sendDate", Sort.ASCENDING);
					List<MessagesTable> messagesFilter = new LinkedList<>();
					// Takes sorted positions from toIndex (inclusive) to fromIndex (exclusive),
					// stopping early at the end of the results. For example, fromIndex 20 and
					// toIndex 10 select positions 10 to 19, or 10 to 14 if the thread has 15
					// messages. A toIndex past the end selects nothing.
					for (int i = toIndex; ((i < fromIndex) && (i < messagesTables.size())); ++i) {
						messagesFilter.add(messagesTables.get(i));
					}
					/*
					 * Traformazioe dei messaggi estratti.
					 */
					transformMessages(realmContext, messagesList, messagesFilter);
					/*
					 * Filtraggio dei messaggi duplicati.
					 */
					List<HashMap<String, Object>>[] filteredMessages =
							filterDuplicateMessages(messagesList);
					/*
					 * Vengono restituiti i messaggi validi.
					 */
					realmContext.setReturnedValue(filteredMessages[0]);
					return true;
				}
				// A rejected range returns false without calling setReturnedValue, so no list is
				// handed back for this operation.
				return false;
			}
		}).getResult();
	}
	//endregion
}
