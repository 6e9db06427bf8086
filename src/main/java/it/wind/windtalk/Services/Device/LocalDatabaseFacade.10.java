package it.wind.windtalk.Services.Device;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import io.realm.RealmList;
import io.realm.RealmQuery;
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
import it.wind.windtalk.Services.Device.Realm.Database.InfoGroupMessagesTable;
import it.wind.windtalk.Services.Device.Realm.Database.InvioCreditoMessagesTable;
import it.wind.windtalk.Services.Device.Realm.Database.LocationMessagesTable;
import it.wind.windtalk.Services.Device.Realm.Database.MessagesTable;
import it.wind.windtalk.Services.Device.Realm.Database.OptionBalanceTable;
import it.wind.windtalk.Services.Device.Realm.Database.PreviewUrlMessagesTable;
import it.wind.windtalk.Services.Device.Realm.Database.SaldoMessagesTable;
import it.wind.windtalk.Services.Device.Realm.Database.SeguimiMessagesTable;
import it.wind.windtalk.Services.Device.Realm.Database.StickerMessageTable;
import it.wind.windtalk.Services.Device.Realm.Database.TicketsTable;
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
import java.util.List;
import java.util.Map;

/**
 * Read-only access to the local Realm store. Each method wraps its query in a RealmReadOperation
 * run through RealmManager.executeSync. It hands its value back through setReturnedValue, and the
 * return flag marks success.
 */
public class LocalDatabaseFacade {
    /**
     * This is the shared RealmManager instance, not one owned by this facade.
     */
    private RealmManager manager = RealmManager.getManager();

    /**
     * Loads one info group message by identifier. A value is set only when the row exists;
     * otherwise the operation returns false.
     */
    public InfoGroupMessagesTable loadInfoGroupMessage(final int identifier) {
        // Eseguiamo una operazione di lettura su Realm
        return (InfoGroupMessagesTable) manager.executeSync(new RealmReadOperation() {
            @Override
            protected boolean execute(RealmContext realmContext) {
                // Carichiamo il messaggio con l'identifier dato
                InfoGroupMessagesTable textMessageTableQuery = loadInfoGroupMessageImmediate(realmContext, identifier);
                // Controlliamo se sia nullo
                if (textMessageTableQuery != null) {
                    // Non è nullo quindi andiamo a settare il risultato da restituire
                    realmContext.setReturnedValue(textMessageTableQuery);
                    return true;
                }
                return false;
            }
        }).getResult();
    }

    /**
     * Counts the tickets whose municipal field equals the given name exactly.
     */
    public int getTicketsCount(final String nameMunicipal) {
        return manager.executeSync(new RealmReadOperation() {
            @Override
            protected boolean execute(RealmContext realmContext) {
                RealmQuery<TicketsTable> ticketsTableRealmQuery = realmContext.getRealm().where(TicketsTable.class);
                long result = ticketsTableRealmQuery.equalTo("municipal", nameMunicipal).count();
                // Realm counts as long. The cast to int wraps only past the int range.
                realmContext.setReturnedValue((int) result);
                return true;
            }
        }).toInt();
    }

    public int getLastThreadIdentifier() {
        return manager.executeSync(new RealmReadOperation() {
            @Override
            protected boolean execute(RealmContext realmContext) {
                int result = 1;
                try {
                    // The next thread identifier is the highest stored identifier plus one: a
                    // maximum of 41 gives 42. Any exception here, such as having no rows to take a
                    // maximum from, is logged and leaves the default of 1. The long is cast to
                    // int, so values above the int range wrap.
                    result = (int) (realmContext.getRealm().where(InfoGroupMessagesTable.class).max("identifier").longValue() + 1);
                } catch (Exception e) {
                    Logger.printStackTrace(e);
                }
                realmContext.setReturnedValue(result);
                return true;
            }
        }).toInt();
    }

    /**
     * Builds a map for one message in a thread. The common keys are SENDER_IDENTIFIER, SEND_DATE,
     * TYPE, SERVER_MESSAGE_ID and STATUS_MESSAGE. Further keys depend on TYPE, and option and item
     * lists hold plain objects rather than Realm rows.
     */
    public HashMap<String, Object> loadMessageByServerMessageId(final int threadId, final String serverMessageId) {
        return (HashMap) manager.executeSync(new RealmReadOperation() {
            @Override
            protected boolean execute(RealmContext realmContext) {
                // A null server message id ends the read with false and sets no returned value,
                // before any query is run.
                if (!ErrorManager.check(serverMessageId != null)) {
                    return false;
                }
                RealmQuery<MessagesTable> messageQuery = realmContext.getRealm().where(MessagesTable.class);
                // Only rows not flagged as removed are matched. If several rows share threadId and
                // serverMessageId, findFirst returns just one of them.
                MessagesTable message = messageQuery.equalTo("threadId", threadId).equalTo("serverMessageId", serverMessageId).equalTo("removed", false).findFirst();
                // An unknown or removed message also ends with false and no value.
                if (message == null) {
                    return false;
                }
                HashMap<String, Object> result = new HashMap<>();
                // The sender is stored as an internal id on the message, so it is translated to an
                // account identifier with the same Realm instance.
                String senderId = loadAccountIdentifierById(realmContext.getRealm(), message.getSenderId());

                // The resolved sender id and send date are written to the log for every message
                // loaded.
                Logger.i("message","ID:" + senderId + "*SEND_DATE:" + message.getSendDate());
                result.put("SENDER_IDENTIFIER", senderId);
                result.put("SEND_DATE", message.getSendDate());
                result.put("TYPE", message.getType());
                result.put("SERVER_MESSAGE_ID", message.getServerMessageId());
                result.put("STATUS_MESSAGE", message.getStatusMessage());
                // The message type code picks the detail table and the extra keys. An unlisted
                // type falls to default, so the map holds only the five common keys. Each branch
                // dereferences its loaded detail row, so it assumes that a row exists for
                // messageId.
                switch (message.getType()) {
                    case 0: {
                        result.put("TEXT_MESSAGE", loadTextMessage(message.getMessageId()).getTextMessage());
                        break;
                    }
                    case 3: {
                        ImageMessagesTable imageMessagesTable = loadImageMessage(message.getMessageId());
                        result.put("FILENAME", imageMessagesTable.getFilename());
                        result.put("FILENAME_THUMB", imageMessagesTable.getFilenameThumb());
                        result.put("URL", imageMessagesTable.getUrl());
                        result.put("THUMB", imageMessagesTable.getThumb());
                        result.put("CAPTION", imageMessagesTable.getCaption());
                        break;
                    }
                    case 4: {
                        VideoMessagesTable videoMessagesTable = loadVideoMessage(message.getMessageId());
                        result.put("FILENAME", videoMessagesTable.getFilename());
                        result.put("FILENAME_THUMB", videoMessagesTable.getFilenameThumb());
                        result.put("URL", videoMessagesTable.getUrl());
                        result.put("THUMB", videoMessagesTable.getThumb());
                        break;
                    }
                    case 2: {
                        AudioMessagesTable audioMessagesTable = loadAudioMessage(message.getMessageId());
                        result.put("FILENAME", audioMessagesTable.getFilename());
                        result.put("URL", audioMessagesTable.getUrl());
                        break;
                    }
                    case 6: {
                        SaldoMessagesTable saldoMessagesTable = loadSaldoMessage(message.getMessageId());
                        result.put("MINUTI", saldoMessagesTable.getMinuti());
                        result.put("SMS", saldoMessagesTable.getSms());
                        result.put("CREDITO", saldoMessagesTable.getCredito());
                        result.put("PIANO_TARIFFARIO", saldoMessagesTable.getPianoTariffario());
                        result.put("PERCENTUALE_DATI", saldoMessagesTable.getPercentualeDati());
                        result.put("DATE_OFFERTA", saldoMessagesTable.getDateOfferta());
                        result.put("DATE_PROMOZIONE", saldoMessagesTable.getDatePromozione());
                        result.put("OFFERTA", saldoMessagesTable.getOfferta());
                        result.put("INTERO_SMS", saldoMessagesTable.getInteroSms());
                        result.put("LINE", saldoMessagesTable.getLine());
                        result.put("HTML", saldoMessagesTable.getHtml());
                        // Options are copied into plain OptionBalance objects, so the result does
                        // not hold Realm-managed rows.
                        RealmList<OptionBalanceTable> realmOption = saldoMessagesTable.getOptions();
                        List<OptionBalance> options = new ArrayList<>();
                        // An empty options list still stores OPTIONS, as an empty list, never as
                        // null.
                        for (OptionBalanceTable realmOptionItem : realmOption) {
                            OptionBalance optionItem = new OptionBalance();
                            optionItem.setClassificazione(realmOptionItem.getClassificazione());
                            optionItem.setExpire(realmOptionItem.getExpire());
                            // A new Gson and TypeToken are built for every option item. The parsed
                            // type is always HashMap<String, String>.
                            Gson gson = new Gson();
                            Type type = new TypeToken<HashMap<String, String>>() {
                            }.getType();
                            // The options column holds a JSON object of string pairs, which is
                            // rebuilt here as a HashMap. A null string from the column gives a
                            // null map.
                            HashMap<String, String> hashMapFromJson = gson.fromJson(realmOptionItem.getOptions(), type);
                            optionItem.setOptions(hashMapFromJson);
                            optionItem.setPriority(realmOptionItem.getPriority());
                            optionItem.setTitle(realmOptionItem.getTitle());
                            options.add(optionItem);
                        }
                        result.put("OPTIONS", options);
                        break;
                    }
                    case 1: {
                        LocationMessagesTable locationMessagesTable = loadLocationMessage(message.getMessageId());
                        result.put("LATITUDE", locationMessagesTable.getLat());
                        result.put("LONGITUDE", locationMessagesTable.getLng());
                        result.put("TEXT", locationMessagesTable.getText());
                        break;
                    }
                    case 12: {
                        SeguimiMessagesTable seguimiMessagesTable = loadSeguimiMessage(message.getMessageId());
                        // LATITUDE, LONGITUDE and TEXT reuse the key names of the case 1 branch.
                        // Here the longitude comes from getLon rather than getLng.
                        result.put("LATITUDE", seguimiMessagesTable.getLat());
                        result.put("LONGITUDE", seguimiMessagesTable.getLon());
                        result.put("TEXT", seguimiMessagesTable.getText());
                        result.put("DURATION", seguimiMessagesTable.getDuration());
                        result.put("EXPIRED_DATE", seguimiMessagesTable.getExpiredDate());
                        result.put("STATUS_SEGUIMI", seguimiMessagesTable.getStatus());
                        break;
                    }
                    case 7: {
                        ContactsMessagesTable contactsMessagesTable = loadContactsMessage(message.getMessageId());
                        result.put("NAME", contactsMessagesTable.getName());
                        result.put("PHONE", contactsMessagesTable.getPhone());
                        result.put("EMAIL", contactsMessagesTable.getEmail());
                        break;
                    }
                    case 18: {
                        AttachmentMessagesTable attachmentMessagesTable = loadAttachmentMessage(message.getMessageId());
                        result.put("BODY", attachmentMessagesTable.getBody());
                        result.put("ATTACHMENT_TYPE", attachmentMessagesTable.getAttachmentType());
                        result.put("ATTACHMENT_THUMB", attachmentMessagesTable.getAttachmentThumb());
                        result.put("ATTACHMENT_ID", attachmentMessagesTable.getAttachmentId());
                        result.put("CASE_ID", attachmentMessagesTable.getCaseid());
                        result.put("SECRET", attachmentMessagesTable.getSecret());
                        result.put("FILENAME", attachmentMessagesTable.getFilename());
                        result.put("MIMETYPE", attachmentMessagesTable.getMimetype());
                        break;
                    }
                    case 9: {
                        // This calls the public loader, which starts its own executeSync inside
                        // the current read operation.
                        InfoGroupMessagesTable infoGroupMessagesTable = loadInfoGroupMessage(message.getMessageId());
                        result.put("TEXT_MESSAGE", infoGroupMessagesTable.getTextMessage());
                        break;
                    }
                    case 15: {
                        GoldenTicketMessageTable goldenTicketMessageTable = loadGoldenTicketMessage(message.getMessageId());
                        result.put("ID", goldenTicketMessageTable.getId());
                        result.put("MSISDN", goldenTicketMessageTable.getMsisdn());
                        result.put("ROPZ_VENDOR", goldenTicketMessageTable.getRopzVendor());
                        result.put("CRM_CODE", goldenTicketMessageTable.getCrmCode());
                        result.put("TIPOLOGIA", goldenTicketMessageTable.getTipologia());
                        result.put("PREFISSO", goldenTicketMessageTable.getPrefisso());
                        result.put("PIN", goldenTicketMessageTable.getPin());
                        // EXPIRED_DATE is the same key the case 12 branch uses, so callers must
                        // read it according to TYPE.
                        result.put("EXPIRED_DATE", goldenTicketMessageTable.getDataScadenza());
                        // This key comes from OutputParameters.OFFER, unlike the literal keys
                        // around it, so any reader of the map must use that same constant.
                        result.put(OutputParameters.OFFER, goldenTicketMessageTable.getOffer());
                        result.put("TEXT", goldenTicketMessageTable.getText());
                        result.put("TICKET_TYPE", goldenTicketMessageTable.getTicketType());
                        break;
                    }
                    case 8: {
                        InvioCreditoMessagesTable invioCreditoMessagesTable = loadInvioCreditoMessage(message.getMessageId());
                        result.put("INVIO_CREDITO_MESSAGE", invioCreditoMessagesTable.getInvioCreditoMessage());
                        result.put("INVIO_CREDITO_ID_TRANSAZIONE", invioCreditoMessagesTable.getInvioCreditoIdTransazione());
                        break;
                    }
                    case 14: {
                        StickerMessageTable stickerMessagesTable = loadStickerMessage(message.getMessageId());
                        result.put("STICKER_SET_ID", stickerMessagesTable.getStickerSetId());
                        result.put("STICKER_ID", stickerMessagesTable.getStickerId());
                        result.put("STICKER_TEXT", stickerMessagesTable.getStickerText());
                        break;
                    }
                    case 21: {
                        PreviewUrlMessagesTable previewUrlMessagesTable = loadPreviewUrlMessage(message.getMessageId());
                        result.put("TITLE", previewUrlMessagesTable.getTitle());
                        result.put("DESCRIPTION", previewUrlMessagesTable.getDescription());
                        result.put("IMAGE_URL", previewUrlMessagesTable.getImageUrl());
                        result.put("IMAGE_FILENAME", previewUrlMessagesTable.getImageFilename());
                        result.put("SITE", previewUrlMessagesTable.getSite());
                        result.put("TEXT_MESSAGE", previewUrlMessagesTable.getTextMessage());
                        break;
                    }
                    case 19: {
                        CreditTransferMessagesTable creditTransferMessagesTable = loadCreditTransferMessage(message.getMessageId());
                        result.put("CREDIT_RECEIVER", creditTransferMessagesTable.getReceiver());
                        result.put("CREDIT_AMOUNT", creditTransferMessagesTable.getAmount());
                        result.put("CREDIT_DONOR", creditTransferMessagesTable.getDonor());
                        // CREDIT_MESSAGE_ID is the credit transfer row's own message id, separate
                        // from SERVER_MESSAGE_ID above.
                        result.put("CREDIT_MESSAGE_ID", creditTransferMessagesTable.getMessageId());
                        result.put("CREDIT_RESULT", creditTransferMessagesTable.getResult());
                        result.put("CREDIT_TEXT", creditTransferMessagesTable.getText());
                        break;
                    }
                    case 22: {
                        GenericMessagesTable genericMessagesTable = loadGenericMessage(message.getMessageId());
                        result.put("CLASS_ACTION", genericMessagesTable.getClassAction());
                        result.put("STATUS", genericMessagesTable.getGenericMessageStatus());
                        result.put("ROPZ", genericMessagesTable.getRopz());
                        result.put("DISPLAY_MESSAGE", genericMessagesTable.getDisplayMessage());
                        List<Map<String, Object>> allGenericMessageItems = new ArrayList<>();
                        // Items are copied in the order the Realm list returns them.
                        for (GenericMessageItemTable genericMessageItemTable : genericMessagesTable.getItems()) {
                            Map<String, Object> genericMessageItem = new HashMap<>();
                            GenericMessageItem.Action action;
                            // Stored action codes 0 to 6 map to enum constants in this order. Any
                            // other code throws IllegalArgumentException, which aborts the whole
                            // load, not just this item. The target, trigger and type switches
                            // below follow the same rule.
                            switch (genericMessageItemTable.getAction()) {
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
                                default: {
                                    throw new IllegalArgumentException();
                                }
                            }
                            GenericMessageItem.ActionTarget actionTarget;
                            switch (genericMessageItemTable.getTarget()) {
                                case 0:
                                    actionTarget = GenericMessageItem.ActionTarget.NEXT_ITEM;
                                    break;
                                case 1:
                                    actionTarget = GenericMessageItem.ActionTarget.URL;
                                    break;
                                default: {
                                    throw new IllegalArgumentException();
                                }
                            }
                            GenericMessageItem.ActionTrigger actionTrigger;
                            switch (genericMessageItemTable.getTrigger()) {
                                case 0:
                                    actionTrigger = GenericMessageItem.ActionTrigger.TAP;
                                    break;
                                case 1:
                                    actionTrigger = GenericMessageItem.ActionTrigger.DOUBLE_TAP;
                                    break;
                                case 2:
                                    actionTrigger = GenericMessageItem.ActionTrigger.LONG_PRESS;
                                    break;
                                default: {
                                    throw new IllegalArgumentException();
                                }
                            }
                            GenericMessageItem.ItemType itemType;
                            switch (genericMessageItemTable.getType()) {
                                case 0:
                                    itemType = GenericMessageItem.ItemType.DEFAULT;
                                    break;
                                case 1:
                                    itemType = GenericMessageItem.ItemType.IMAGE;
                                    break;
                                case 2:
                                    itemType = GenericMessageItem.ItemType.VIDEO;
                                    break;
                                case 3:
                                    itemType = GenericMessageItem.ItemType.ANIMATION;
                                    break;
                                case 4:
                                    itemType = GenericMessageItem.ItemType.TEXT;
                                    break;
                                case 5:
                                    itemType = GenericMessageItem.ItemType.AUDIO;
                                    break;
                                default: {
                                    throw new IllegalArgumentException();
                                }
                            }
                            // Each item map holds the enum values, not the raw stored codes, next
                            // to the URL, caption and value strings.
                            genericMessageItem.put("TYPE", itemType);
                            genericMessageItem.put("ACTION", action);
                            genericMessageItem.put("TRIGGER", actionTrigger);
                            genericMessageItem.put("TARGET", actionTarget);
                            genericMessageItem.put("ACTION_TARGET_URL", genericMessageItemTable.getActionTargetUrl());
                            genericMessageItem.put("CAPTION", genericMessageItemTable.getCaption());
                            genericMessageItem.put("VALUE", genericMessageItemTable.getValue());
                            allGenericMessageItems.add(genericMessageItem);
                            // ITEMS is stored inside the loop, so a generic message with no items
                            // leaves no ITEMS key at all, while every other pass just stores the
                            // same list again.
                            result.put("ITEMS", allGenericMessageItems);
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }

                // Every type, known or not, reaches this point and reports success.
                realmContext.setReturnedValue(result);
                return true;
            }
        }).getResult();
    }

}
