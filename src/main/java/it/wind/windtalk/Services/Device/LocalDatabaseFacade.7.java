package it.wind.windtalk.Services.Device;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Services.Device.Database.AttachmentMessagesTable;
import it.wind.windtalk.Services.Device.Database.CreditTransferMessagesTable;
import it.wind.windtalk.Services.Device.Realm.Database.AudioMessagesTable;
import it.wind.windtalk.Services.Device.Realm.Database.ContactsMessagesTable;
import it.wind.windtalk.Services.Device.Realm.Database.ImageMessagesTable;
import it.wind.windtalk.Services.Device.Realm.Database.InvioCreditoMessagesTable;
import it.wind.windtalk.Services.Device.Realm.Database.LocationMessagesTable;
import it.wind.windtalk.Services.Device.Realm.Database.MunicipalsTable;
import it.wind.windtalk.Services.Device.Realm.Database.PreviewUrlMessagesTable;
import it.wind.windtalk.Services.Device.Realm.Database.SaldoMessagesTable;
import it.wind.windtalk.Services.Device.Realm.Database.SeguimiMessagesTable;
import it.wind.windtalk.Services.Device.Realm.Database.TextMessagesTable;
import it.wind.windtalk.Services.Device.Realm.Database.TicketsTable;
import it.wind.windtalk.Services.Device.Realm.Database.VideoMessagesTable;
import it.wind.windtalk.Services.Device.Realm.Database.genericMessage.GenericMessagesTable;
import it.wind.windtalk.Services.Device.Realm.RealmContext;
import it.wind.windtalk.Services.Device.Realm.RealmManager;
import it.wind.windtalk.Services.Device.Realm.RealmReadOperation;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Read-only access to the local Realm store. Each public loader runs one RealmReadOperation
 * synchronously through the shared manager and returns what that operation stored with
 * setReturnedValue.
 */
public class LocalDatabaseFacade {
    /**
     * Taken once per facade instance from RealmManager.getManager(). Every loader goes through it.
     */
    private RealmManager manager = RealmManager.getManager();

    /**
     * Call this only inside an operation that owns realmContext. It returns null when no row has
     * this identifier. Otherwise it returns a new object, not the row the query found.
     */
    private TextMessagesTable loadTextMessageImmediate(RealmContext realmContext, final int identifier) {
        RealmQuery<TextMessagesTable> textMessageQuery = realmContext.getRealm().where(TextMessagesTable.class);
        // findFirst takes the first match, so if several rows share an identifier only one of them
        // is seen.
        TextMessagesTable textMessage = textMessageQuery.equalTo("identifier", identifier).findFirst();
        if (textMessage == null) {
            return null;
        } else {
            // Only the identifier and text are copied. Every other field of the returned object
            // keeps its value from construction, so callers can rely on these two alone.
            TextMessagesTable textMessagesTable = new TextMessagesTable();
            textMessagesTable.setIdentifier(textMessage.getIdentifier());
            textMessagesTable.setTextMessage(textMessage.getTextMessage());
            return textMessagesTable;
        }
    }

    /**
     * Looks up a text message by identifier. When nothing matches, the operation returns false and
     * sets no returned value, so the caller gets whatever getResult yields for an unfulfilled
     * read.
     */
    public TextMessagesTable loadTextMessage(final int identifier) {
        return manager.executeSync(new RealmReadOperation<TextMessagesTable>() {
            @Override
            protected boolean execute(RealmContext realmContext) {
                TextMessagesTable message = loadTextMessageImmediate(realmContext, identifier);
                if (message != null) {
                    realmContext.setReturnedValue(message);
                    return true;
                } else
                    return false;

            }
        }).getResult();
    }

    /**
     * Same contract as loadTextMessageImmediate: null when absent, otherwise a copy holding
     * identifier, title, description, image URL, image filename, site and text.
     */
    private PreviewUrlMessagesTable loadPreviewUrlMessageImmediate(RealmContext realmContext, final int identifier) {
        RealmQuery<PreviewUrlMessagesTable> previewUrlMessageQuery = realmContext.getRealm().where(PreviewUrlMessagesTable.class);
        PreviewUrlMessagesTable previewUrlMessage = previewUrlMessageQuery.equalTo("identifier", identifier).findFirst();
        if (previewUrlMessage == null) {
            return null;
        } else {
            PreviewUrlMessagesTable previewUrlMessagesTable = new PreviewUrlMessagesTable();
            previewUrlMessagesTable.setIdentifier(previewUrlMessage.getIdentifier());
            previewUrlMessagesTable.setTitle(previewUrlMessage.getTitle());
            previewUrlMessagesTable.setDescription(previewUrlMessage.getDescription());
            previewUrlMessagesTable.setImageUrl(previewUrlMessage.getImageUrl());
            previewUrlMessagesTable.setImageFilename(previewUrlMessage.getImageFilename());
            previewUrlMessagesTable.setSite(previewUrlMessage.getSite());
            previewUrlMessagesTable.setTextMessage(previewUrlMessage.getTextMessage());
            return previewUrlMessagesTable;
        }
    }

    /**
     * Looks up a preview URL message. A missing row ends the read with false and no returned
     * value.
     */
    public PreviewUrlMessagesTable loadPreviewUrlMessage(final int identifier) {
        return manager.executeSync(new RealmReadOperation<PreviewUrlMessagesTable>() {
            @Override
            protected boolean execute(RealmContext realmContext) {
                PreviewUrlMessagesTable message = loadPreviewUrlMessageImmediate(realmContext, identifier);
                if (message != null) {
                    realmContext.setReturnedValue(message);
                    return true;
                } else
                    return false;

            }
        }).getResult();
    }

    /**
     * The query and copy sit inline here instead of in a helper. Only the identifier, transaction
     * id and message text are copied into the returned object.
     */
    public InvioCreditoMessagesTable loadInvioCreditoMessage(final int identifier) {
        return manager.executeSync(new RealmReadOperation<InvioCreditoMessagesTable>() {
            @Override
            protected boolean execute(RealmContext realmContext) {
                RealmQuery<InvioCreditoMessagesTable> invioCreditoMessageQuery = realmContext.getRealm().where(InvioCreditoMessagesTable.class);
                InvioCreditoMessagesTable invioCreditoMessage = invioCreditoMessageQuery.equalTo("identifier", identifier).findFirst();
                if (invioCreditoMessage == null) {
                    return false;
                } else {
                    InvioCreditoMessagesTable invioCreditoMessagesTable = new InvioCreditoMessagesTable();
                    invioCreditoMessagesTable.setIdentifier(invioCreditoMessage.getIdentifier());
                    invioCreditoMessagesTable.setInvioCreditoIdTransazione(invioCreditoMessage.getInvioCreditoIdTransazione());
                    invioCreditoMessagesTable.setInvioCreditoMessage(invioCreditoMessage.getInvioCreditoMessage());
                    realmContext.setReturnedValue(invioCreditoMessagesTable);
                    return true;
                }
            }
        }).getResult();
    }

    /**
     * Returns a copy with identifier, receiver, amount, donor, message id, result and text. A
     * missing row ends the read with false.
     */
    public CreditTransferMessagesTable loadCreditTransferMessage(final int identifier) {
        return manager.executeSync(new RealmReadOperation<CreditTransferMessagesTable>() {
            @Override
            protected boolean execute(RealmContext realmContext) {
                RealmQuery<CreditTransferMessagesTable> creditTransferMessagesTableQuery = realmContext.getRealm().where(CreditTransferMessagesTable.class);
                CreditTransferMessagesTable creditTransferMessage = creditTransferMessagesTableQuery.equalTo("identifier", identifier).findFirst();
                if (creditTransferMessage == null) {
                    return false;
                } else {
                    CreditTransferMessagesTable creditTransferMessagesTable = new CreditTransferMessagesTable();
                    creditTransferMessagesTable.setIdentifier(creditTransferMessage.getIdentifier());
                    creditTransferMessagesTable.setReceiver(creditTransferMessage.getReceiver());
                    creditTransferMessagesTable.setAmount(creditTransferMessage.getAmount());
                    creditTransferMessagesTable.setDonor(creditTransferMessage.getDonor());
                    creditTransferMessagesTable.setMessageId(creditTransferMessage.getMessageId());
                    creditTransferMessagesTable.setResult(creditTransferMessage.getResult());
                    creditTransferMessagesTable.setText(creditTransferMessage.getText());
                    realmContext.setReturnedValue(creditTransferMessagesTable);
                    return true;
                }
            }
        }).getResult();
    }

    /**
     * Returns a copy with identifier, text, latitude and longitude. A missing row ends the read
     * with false.
     */
    public LocationMessagesTable loadLocationMessage(final int identifier) {
        return manager.executeSync(new RealmReadOperation<LocationMessagesTable>() {
            @Override
            protected boolean execute(RealmContext realmContext) {
                RealmQuery<LocationMessagesTable> locationMessageQuery = realmContext.getRealm().where(LocationMessagesTable.class);
                LocationMessagesTable locationMessage = locationMessageQuery.equalTo("identifier", identifier).findFirst();
                if (locationMessage == null) {
                    return false;
                } else {
                    LocationMessagesTable locationMessagesTable = new LocationMessagesTable();
                    locationMessagesTable.setIdentifier(locationMessage.getIdentifier());
                    locationMessagesTable.setText(locationMessage.getText());
                    locationMessagesTable.setLat(locationMessage.getLat());
                    locationMessagesTable.setLng(locationMessage.getLng());
                    realmContext.setReturnedValue(locationMessagesTable);
                    return true;
                }
            }
        }).getResult();
    }

    /**
     * Unlike the loaders above, this one and the ones after it return the queried row itself, not
     * a copy. A managed Realm object stays bound to its Realm instance and thread. Realm does not
     * allow reading it after that instance is closed or from another thread.
     */
    public SeguimiMessagesTable loadSeguimiMessage(final int identifier) {
        return manager.executeSync(new RealmReadOperation<SeguimiMessagesTable>() {
            @Override
            protected boolean execute(RealmContext realmContext) {
                RealmQuery<SeguimiMessagesTable> seguimiMessageQuery = realmContext.getRealm().where(SeguimiMessagesTable.class);
                SeguimiMessagesTable seguimiMessage = seguimiMessageQuery.equalTo("identifier", identifier).findFirst();
                if (seguimiMessage == null) {
                    return false;
                } else {
                    realmContext.setReturnedValue(seguimiMessage);
                    return true;
                }
            }
        }).getResult();
    }

    /**
     * Returns the managed row, not a copy. The same Realm binding applies as in
     * loadSeguimiMessage.
     */
    public AudioMessagesTable loadAudioMessage(final int identifier) {
        return manager.executeSync(new RealmReadOperation<AudioMessagesTable>() {
            @Override
            protected boolean execute(RealmContext realmContext) {
                RealmQuery<AudioMessagesTable> audioMessageQuery = realmContext.getRealm().where(AudioMessagesTable.class);
                AudioMessagesTable audioMessage = audioMessageQuery.equalTo("identifier", identifier).findFirst();
                if (audioMessage == null) {
                    return false;
                } else {
                    realmContext.setReturnedValue(audioMessage);
                    return true;
                }
            }
        }).getResult();
    }

    /**
     * Returns the managed row, not a copy. The same Realm binding applies as in
     * loadSeguimiMessage.
     */
    public ImageMessagesTable loadImageMessage(final int identifier) {
        return manager.executeSync(new RealmReadOperation<ImageMessagesTable>() {
            @Override
            protected boolean execute(RealmContext realmContext) {
                RealmQuery<ImageMessagesTable> imageMessageQuery = realmContext.getRealm().where(ImageMessagesTable.class);
                ImageMessagesTable imageMessage = imageMessageQuery.equalTo("identifier", identifier).findFirst();
                if (imageMessage == null) {
                    return false;
                } else {
                    realmContext.setReturnedValue(imageMessage);
                    return true;
                }
            }
        }).getResult();
    }

    /**
     * Returns the managed row, not a copy. The same Realm binding applies as in
     * loadSeguimiMessage.
     */
    public VideoMessagesTable loadVideoMessage(final int identifier) {
        return manager.executeSync(new RealmReadOperation<VideoMessagesTable>() {
            @Override
            protected boolean execute(RealmContext realmContext) {
                RealmQuery<VideoMessagesTable> videoMessageQuery = realmContext.getRealm().where(VideoMessagesTable.class);
                VideoMessagesTable videoMessage = videoMessageQuery.equalTo("identifier", identifier).findFirst();
                if (videoMessage == null) {
                    return false;
                } else {
                    realmContext.setReturnedValue(videoMessage);
                    return true;
                }
            }
        }).getResult();
    }

    /**
     * Returns the managed row, not a copy. The same Realm binding applies as in
     * loadSeguimiMessage.
     */
    public SaldoMessagesTable loadSaldoMessage(final int identifier) {
        return manager.executeSync(new RealmReadOperation<SaldoMessagesTable>() {
            @Override
            protected boolean execute(RealmContext realmContext) {
                RealmQuery<SaldoMessagesTable> saldoMessageQuery = realmContext.getRealm().where(SaldoMessagesTable.class);
                SaldoMessagesTable saldoMessage = saldoMessageQuery.equalTo("identifier", identifier).findFirst();
                if (saldoMessage == null) {
                    return false;
                } else {
                    realmContext.setReturnedValue(saldoMessage);
                    return true;
                }
            }
        }).getResult();
    }

    /**
     * Returns the managed row, not a copy. The same Realm binding applies as in
     * loadSeguimiMessage.
     */
    public AttachmentMessagesTable loadAttachmentMessage(final int identifier) {
        return manager.executeSync(new RealmReadOperation<AttachmentMessagesTable>() {
            @Override
            protected boolean execute(RealmContext realmContext) {
                RealmQuery<AttachmentMessagesTable> attachmentMessageQuery = realmContext.getRealm().where(AttachmentMessagesTable.class);
                AttachmentMessagesTable attachmentMessage = attachmentMessageQuery.equalTo("identifier", identifier).findFirst();
                if (attachmentMessage == null) {
                    return false;
                } else {
                    realmContext.setReturnedValue(attachmentMessage);
                    return true;
                }
            }
        }).getResult();
    }


    /**
     * Goes through loadGenericMessageImmediate and returns the managed row it finds, not a copy. A
     * missing row ends the read with false.
     */
    public GenericMessagesTable loadGenericMessage(final int identifier) {
        return manager.executeSync(new RealmReadOperation<GenericMessagesTable>() {
            @Override
            protected boolean execute(RealmContext realmContext) {
                GenericMessagesTable genericMessagesTable = loadGenericMessageImmediate(realmContext, identifier);
                if (genericMessagesTable == null) {
                    return false;
                } else {
                    realmContext.setReturnedValue(genericMessagesTable);
                    return true;
                }
            }
        }).getResult();
    }

    /**
     * Needs an open realmContext. Returns the managed row, or null when no row matches.
     */
    private GenericMessagesTable loadGenericMessageImmediate(RealmContext realmContext, final int identifier) {
        RealmQuery<GenericMessagesTable> genericMessageQuery = realmContext.getRealm().where(GenericMessagesTable.class);
        GenericMessagesTable genericMessage = genericMessageQuery.equalTo("identifier", identifier).findFirst();
        if (genericMessage == null) {
            return null;
        } else {
            return genericMessage;
        }
    }

    /**
     * Returns the managed row, not a copy. The same Realm binding applies as in
     * loadSeguimiMessage.
     */
    public ContactsMessagesTable loadContactsMessage(final int identifier) {
        return manager.executeSync(new RealmReadOperation<ContactsMessagesTable>() {
            @Override
            protected boolean execute(RealmContext realmContext) {
                RealmQuery<ContactsMessagesTable> contactsMessageQuery = realmContext.getRealm().where(ContactsMessagesTable.class);
                ContactsMessagesTable contactsMessages = contactsMessageQuery.equalTo("identifier", identifier).findFirst();
                if (contactsMessages == null) {
                    return false;
                } else {
                    realmContext.setReturnedValue(contactsMessages);
                    return true;
                }
            }
        }).getResult();
    }

    /**
     * Tickets for one municipal as a list of maps, one map per row, ordered by dateMsgSend from
     * oldest to newest. Callers read values by these map keys, so renaming a key breaks every
     * reader of it, even where the key differs from the getter's name.
     */
    public List<HashMap<String, Object>> loadTickets(final String nameMunicipal) {
        return manager.executeSync(new RealmReadOperation<List<HashMap<String, Object>>>() {
            @Override
            protected boolean execute(RealmContext realmContext) {
                // The query runs only when ErrorManager.check accepts the non-null test. Otherwise
                // the read ends with false and no list is stored.
                if (ErrorManager.check(nameMunicipal != null)) {
                    RealmQuery<TicketsTable> ticketsQuery = realmContext.getRealm().where(TicketsTable.class);
                    // The match on municipal is exact. No matching row gives an empty list, and
                    // the read still returns true.
                    RealmResults<TicketsTable> ticketsTables = ticketsQuery.equalTo("municipal", nameMunicipal).findAllSorted("dateMsgSend", Sort.ASCENDING);
                    // The list is presized to the row count; for example, 12 matching tickets give
                    // an ArrayList with capacity 12.
                    List<HashMap<String, Object>> hashMaps = new ArrayList<>(ticketsTables.size());
                    HashMap<String, Object> ticketHashMap;
                    // Each managed row's values are read into a plain HashMap, so the returned
                    // list holds no Realm objects.
                    for(TicketsTable ticketsTable : ticketsTables) {
                        ticketHashMap = new HashMap<>();
                        ticketHashMap.put("MUNICIPAL", ticketsTable.getMunicipal());
                        ticketHashMap.put("NOME", ticketsTable.getNome());
                        ticketHashMap.put("NOTE", ticketsTable.getNote());
                        ticketHashMap.put("IMPORTO", ticketsTable.getPrezzo());
                        ticketHashMap.put("SPECIAL_PRICE", ticketsTable.getSpecialPrice());
                        ticketHashMap.put("COSTO_RICHIESTA", ticketsTable.getCostoRichiesta());
                        ticketHashMap.put("VALIDITA", ticketsTable.getDurata());
                        ticketHashMap.put("ORDINAMENTO", ticketsTable.getOrdinamento());
                        ticketHashMap.put("IS_LEAF", ticketsTable.isLeaf());
                        ticketHashMap.put("MSG", ticketsTable.getMsg());
                        ticketHashMap.put("PROGRESSIVO", ticketsTable.getSequenza());
                        ticketHashMap.put("DATA_EMISSIONE", ticketsTable.getData());
                        ticketHashMap.put("ORA_EMISSIONE", ticketsTable.getOrario());
                        ticketHashMap.put("MSG_RECIVED", ticketsTable.isMsgRecived());
                        ticketHashMap.put("DATE_SEND_MESSAGE", ticketsTable.getDateMsgSend());
                        ticketHashMap.put("CODICE_VERIFICA", ticketsTable.getCodiceDiVerifica());
                        ticketHashMap.put("REGEX ", ticketsTable.getRegex());
                        ticketHashMap.put("PATH_IMMAGINE_TICKET", ticketsTable.getColore());
                        ticketHashMap.put("VALIDITA_VALORE", ticketsTable.getValiditaValore());
                        ticketHashMap.put("VALIDITA_UNITA", ticketsTable.getValiditaUnita());
                        ticketHashMap.put("TICKET_SENDER", ticketsTable.getSender());
                        ticketHashMap.put("TICKET_SMS", ticketsTable.getSms());
                        hashMaps.add(ticketHashMap);
                    }
                    realmContext.setReturnedValue(hashMaps);
                    return true;
                } else {
                    return false;
                }
            }
        }).getResult();
    }

    /**
     * All municipals as maps, one map per row, with no filter applied.
     */
    public List<HashMap<String, Object>> loadMunicipals() {
        return manager.executeSync(new RealmReadOperation<List<HashMap<String, Object>>>() {
            @Override
            protected boolean execute(RealmContext realmContext) {
                RealmQuery<MunicipalsTable> municipalsQuery = realmContext.getRealm().where(MunicipalsTable.class);
                // findAll has no sort, so list order is whatever Realm returns. Callers that need
                // an order must sort, for example by the ORDINAMENTO value.
                RealmResults<MunicipalsTable> municipalsTables = municipalsQuery.findAll();
                // Presized to the row count, as in loadTickets.
                List<HashMap<String, Object>> hashMaps = new ArrayList<>(municipalsTables.size());
                HashMap<String, Object> municipalHashMap;
                for(MunicipalsTable municipalsTable : municipalsTables) {
                    municipalHashMap = new HashMap<>();
                    municipalHashMap.put("NOME", municipalsTable.getNome());
                    municipalHashMap.put("INFO", municipalsTable.getInfo());
                    municipalHashMap.put("PATH_IMMAGINE_LOGO", municipalsTable.getPathImmagineLogo());
                    municipalHashMap.put("WEBSITE", municipalsTable.getWebsite());
                    municipalHashMap.put("LOCALITA", municipalsTable.getLocalita());
                    municipalHashMap.put("NUMERO_TELEFONO", municipalsTable.getNumeroTelefono());
                    municipalHashMap.put("ORDINAMENTO", municipalsTable.getOrdinamento());
                    municipalHashMap.put("NOTE", municipalsTable.getNote());
                    municipalHashMap.put("PARTITA_IVA", municipalsTable.getPartitaIva());
                    municipalHashMap.put("RAGIONE_SOCIALE", municipalsTable.getRagioneSociale());
                    hashMaps.add(municipalHashMap);
                }
                // Always true: an empty table yields an empty list, not a failed read.
                realmContext.setReturnedValue(hashMaps);
                return true;
            }
        }).getResult();
    }
}
