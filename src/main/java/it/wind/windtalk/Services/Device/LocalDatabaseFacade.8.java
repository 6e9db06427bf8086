package it.wind.windtalk.Services.Device;
import android.content.res.Resources;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;
import it.wind.windtalk.DataModel.User;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.R;
import it.wind.windtalk.Services.Device.Realm.Database.GoldenTicketMessageTable;
import it.wind.windtalk.Services.Device.Realm.Database.InfoGroupMessagesTable;
import it.wind.windtalk.Services.Device.Realm.Database.MessagesTable;
import it.wind.windtalk.Services.Device.Realm.Database.MunicipalsTable;
import it.wind.windtalk.Services.Device.Realm.Database.PreviewUrlMessagesTable;
import it.wind.windtalk.Services.Device.Realm.Database.StickerMessageTable;
import it.wind.windtalk.Services.Device.Realm.Database.TextMessagesTable;
import it.wind.windtalk.Services.Device.Realm.Database.TicketsTable;
import it.wind.windtalk.Services.Device.Realm.Database.genericMessage.GenericMessagesTable;
import it.wind.windtalk.Services.Device.Realm.RealmContext;
import it.wind.windtalk.Services.Device.Realm.RealmManager;
import it.wind.windtalk.Services.Device.Realm.RealmReadOperation;
import it.wind.windtalk.Services.Device.Realm.RealmWriteOperation;
import it.wind.windtalk.Services.Device.Tables.DBMunicipal;
import it.wind.windtalk.Utilities.Application;
import it.wind.windtalk.Utilities.Utils;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Class describing a reference to a database that has structure and use same keywords to refers to columns and so on
 *
 * As SINGLETON it shouldn't to increment reference to singleton instances
 */
public class LocalDatabaseFacade {


    // PRIVATE VARIABLES ======================================================

    private RealmManager manager = RealmManager.getManager();

    /**
     * Milliseconds in one minute (60 * 1000). It is used to place a message one minute before the
     * oldest live message in a thread, so that message sorts first by sendDate.
     */
    private int MINUTE = 60000;


    // PUBLIC METHODS =========================================================

    public HashMap<String, DBMunicipal> loadMunicipalsHash()
    {
        return (HashMap<String, DBMunicipal>) manager.executeSync(new RealmReadOperation() {
            @Override
            protected boolean execute(RealmContext realmContext) {
                RealmQuery<MunicipalsTable> municipalsQuery = realmContext.getRealm().where(MunicipalsTable.class);
                RealmResults<MunicipalsTable> municipalsTables = municipalsQuery.findAll();
                // Sized to the row count up front, since each row adds at most one entry.
                HashMap<String, DBMunicipal> municipals = new HashMap<>(municipalsTables.size());
                for (MunicipalsTable municipalsTable: municipalsTables)
                    municipals.put(municipalsTable.getNome(), new DBMunicipal(municipalsTable));
                realmContext.setReturnedValue(municipals);
                return true;
            }
        }).getResult();
    }
    /**
     * Builds a name-to-name map, so callers can test whether a name exists or read it back.
     * Duplicate names collapse into one entry.
     */
    public HashMap<String, String> loadMunicipalsName()
    {
        return (HashMap<String, String>) manager.executeSync(new RealmReadOperation() {
            @Override
            protected boolean execute(RealmContext realmContext) {
                RealmQuery<MunicipalsTable> municipalsQuery = realmContext.getRealm().where(MunicipalsTable.class);
                RealmResults<MunicipalsTable> municipals = municipalsQuery.findAll();
                List<MunicipalsTable> municipalsTables = new ArrayList<>(municipals);
                HashMap<String, String> hashMaps = new HashMap<>(municipalsTables.size());
                for (MunicipalsTable municipalsTable: municipalsTables)
                    hashMaps.put(municipalsTable.getNome(), municipalsTable.getNome());
                realmContext.setReturnedValue(hashMaps);
                return true;
            }
        }).getResult();
    }
    /**
     * Counts tickets whose "municipal" field equals the given name. A null name makes the
     * operation report failure, and no value is set.
     */
    public int loadTicketsCountByMunicipal(final String nameMunicipal){
        return manager.executeSync(new RealmReadOperation() {
            @Override
            protected boolean execute(RealmContext realmContext) {
                boolean success = false;
                if(ErrorManager.check(nameMunicipal != null)){
                    RealmQuery<TicketsTable> ticketsQuery = realmContext.getRealm().where(TicketsTable.class);
                    long ticketsCount = ticketsQuery.equalTo("municipal", nameMunicipal).count();
                    // Realm returns a long. The cast keeps only the low 32 bits, so counts above
                    // Integer.MAX_VALUE would wrap.
                    realmContext.setReturnedValue((int)ticketsCount);
                    success = true;
                }
                return success;
            }
        }).toInt();
    }
    /**
     * Returns the municipal's fields under upper-case keys. A null name makes the operation fail.
     * An unknown name still succeeds, with an empty map.
     */
    public HashMap<String,Object> loadMunicipalByName(final String nameMunicipal)
    {
        return (HashMap<String, Object>) manager.executeSync(new RealmReadOperation() {
            @Override
            protected boolean execute(RealmContext realmContext) {
                boolean success = false;
                if (ErrorManager.check(nameMunicipal != null)) {
                    RealmQuery<MunicipalsTable> municipalsQuery = realmContext.getRealm().where(MunicipalsTable.class);
                    MunicipalsTable municipalTable = municipalsQuery.equalTo("nome", nameMunicipal).findFirst();
                    HashMap<String,Object> municipalHashMap = new HashMap<>();
                    if(municipalTable != null){
                        municipalHashMap.put("NOME", municipalTable.getNome());
                        municipalHashMap.put("INFO", municipalTable.getInfo());
                        municipalHashMap.put("PATH_IMMAGINE_LOGO", municipalTable.getPathImmagineLogo());
                        municipalHashMap.put("WEBSITE", municipalTable.getWebsite());
                        municipalHashMap.put("LOCALITA", municipalTable.getLocalita());
                        municipalHashMap.put("NUMERO_TELEFONO", municipalTable.getNumeroTelefono());
                        municipalHashMap.put("ORDINAMENTO", municipalTable.getOrdinamento());
                        municipalHashMap.put("NOTE", municipalTable.getNote());
                        municipalHashMap.put("PARTITA_IVA", municipalTable.getPartitaIva());
                        municipalHashMap.put("RAGIONE_SOCIALE", municipalTable.getRagioneSociale());
                    }
                    realmContext.setReturnedValue(municipalHashMap);
                    success = true;
                }
                return success;
            }
        }).getResult();
    }

    /**
     * Restores, moves or flags one of the built-in chat messages identified by serverMessageId.
     * The lookup only matches rows with removed == false, so an already removed message is treated
     * as missing. Success stays true whenever serverMessageId is non-null, even if nothing is
     * created or changed.
     */
    public boolean updateSupportRemoveMessage(final int threadId, final String accountIdentifier, final String serverMessageId, final boolean removed){
        return manager.executeSync(new RealmWriteOperation() {
            @Override
            protected boolean execute(RealmContext realmContext) {
                boolean success = true;
                if(!ErrorManager.check(serverMessageId != null)){
                    success = false;
                }else{
                    RealmQuery<MessagesTable> messagesQuery = realmContext.getRealm().where(MessagesTable.class);
                    MessagesTable welcomeMessage = messagesQuery.equalTo("threadId", threadId)
                            .equalTo("serverMessageId", serverMessageId)
                            .equalTo("removed", false)
                            .findFirst();
                    Resources resources = Application.getInstance().getResources();
                    // No live message has this id. A new text message is created only for the four
                    // known resource ids, and the removed flag is not applied to it.
                    if (welcomeMessage == null) {
                        RealmResults<MessagesTable> allSorted = realmContext.getRealm().where(MessagesTable.class)
                                .equalTo("threadId", threadId)
                                .equalTo("removed", false)
                                .findAllSorted("sendDate", Sort.ASCENDING);
                        Logger.i("allSorted", "" + allSorted.size());
                        Date datetime = it.wind.windtalk.Foundations.Utils.Utils.getDatetime();
                        // Dated one minute before the current oldest live message, so it appears
                        // first. Example: oldest sent at 10:00:00.000 gives 09:59:00.000. With no
                        // live messages, the current time from getDatetime() is kept.
                        if (allSorted != null && !allSorted.isEmpty()) {
                            MessagesTable message = allSorted.get(0);
                            datetime.setTime(message.getSendDate().getTime() - MINUTE);
                        }
                        if (serverMessageId.equals(resources.getString(R.string.assistenza_chat_message_server_id)))
                            createTextMessage(User.getSupportAccountIdentifier(), User.getSupportMessage(), threadId, resources.getString(R.string.assistenza_chat_message_server_id), 7, null, datetime);
                        else if (serverMessageId.equals(resources.getString(R.string.feedback_chat_message_server_id)))
                            createTextMessage(accountIdentifier, resources.getString(R.string.feedback_chat_message), threadId, resources.getString(R.string.feedback_chat_message_server_id), 7, null, datetime);
                        else if (serverMessageId.equals(resources.getString(R.string.gamification_chat_message_server_id))) {
                            createTextMessage(accountIdentifier, resources.getString(R.string.gamification_chat_message), threadId, resources.getString(R.string.gamification_chat_message_server_id), 7, null, datetime);
                        } else if (serverMessageId.equals(resources.getString(R.string.shop_chat_message_server_id))) {
                            createTextMessage(accountIdentifier, resources.getString(R.string.shop_chat_message), threadId, resources.getString(R.string.shop_chat_message_server_id), 7, null, datetime);
                        }
                    } else {
                        // Only the gamification message is moved back in time when it already
                        // exists. The other built-in messages just get the removed flag.
                        if (serverMessageId.equals(resources.getString(R.string.gamification_chat_message_server_id))) {
                            RealmResults<MessagesTable> allSorted = realmContext.getRealm().where(MessagesTable.class)
                                    .equalTo("threadId", threadId)
                                    .equalTo("removed", false)
                                    .findAllSorted("sendDate", Sort.ASCENDING);
                            Logger.i("allSorted", "" + allSorted.size());
                            Date datetime = it.wind.windtalk.Foundations.Utils.Utils.getDatetime();
                            if (allSorted != null && !allSorted.isEmpty()) {
                                MessagesTable message = allSorted.get(0);
                                // It is already the oldest, so this returns before setRemoved. In
                                // this case the removed argument has no effect.
                                if (message.getServerMessageId().equals(welcomeMessage.getServerMessageId())) {
                                    return success; //the welcome message is already the oldest one
                                }
                                datetime.setTime(message.getSendDate().getTime() - MINUTE);
                            }
                            welcomeMessage.setSendDate(datetime);
                        }
                        welcomeMessage.setRemoved(removed);
                        // The changed row goes into the context's object list, as in
                        // removeMessage.
                        realmContext.getRealmObjectList().add(welcomeMessage);
                    }
                }
                return success;
            }
        }).completed();
    }

    /**
     * Marks one live message as removed, deletes its type-specific detail row and refreshes the
     * thread's last-message summary. It returns false for a null id or when no live message
     * matches.
     */
    public Boolean removeMessage(final int threadId, final String serverMessageId)
    {
        return manager.executeSync(new RealmWriteOperation() {
            @Override
            protected boolean execute(RealmContext realmContext) {
                boolean success = false;
                if (ErrorManager.check(serverMessageId != null)) {
                    RealmQuery<MessagesTable> messagesQuery = realmContext.getRealm().where(MessagesTable.class);
                    MessagesTable message = messagesQuery
                            .equalTo("threadId", threadId)
                            .equalTo("removed", false)
                            .equalTo("serverMessageId", serverMessageId)
                            .findFirst();
                    if (message != null) {
                        int messageId = message.getMessageId();
                        int type = message.getType();
                        if (type == 0) {
                            // The support welcome text is kept in its detail table, so it can be
                            // shown again if the message is restored. Only the MessagesTable row
                            // is flagged.
                            if(!message.getServerMessageId().equals(Application.getInstance().getResources().getString(R.string.assistenza_chat_message_server_id)))
                                removeConversationTextMessage(realmContext, messageId);
                        }
                        else if (type == 1)
                            removeConversationLocationMessage(realmContext, messageId);
                        else if (type == 12)
                            removeConversationSeguimiMessage(realmContext, messageId);
                        else if (type == 2)
                            removeConversationAudioMessage(realmContext, messageId);
                        else if (type == 3)
                            removeConversationImageMessage(realmContext, messageId);
                        else if (type == 4)
                            removeConversationVideoMessage(realmContext, messageId);
                        else if (type == 6)
                            removeConversationSaldoMessage(realmContext, messageId);
                        else if (type == 7)
                            removeConversationContactsMessage(realmContext, messageId);
                        else if (type == 8)
                            removeConversationInvioCreditoMessage(realmContext, messageId);
                        else if (type == 14)
                            removeConversationStickerMessage(realmContext, messageId);
                        else if (type == 15)
                            removeConversationGoldenTicketMessage(realmContext, messageId);
                        else if (type == 18)
                            removeConversationAttachmentMessage(realmContext, messageId);
                        else if (type == 22)
                            removeGenericMessage(realmContext, messageId);

                        //mark this message as removed
                        message.setRemoved(true);
                        // The flag must be set before updateThreadWithLastMessage runs. That query
                        // skips removed rows, so this message can no longer be picked as the
                        // thread's last one.
                        realmContext.getRealmObjectList().add(message);
                        //change the last message of thread with older one
                        updateThreadWithLastMessage(realmContext, message, threadId);
                        success = true;
                    }
                }
                return success;
            }
        }).toBoolean();
    }

    /**
     * Recomputes the thread summary from the newest live message, sorted by sendDate in descending
     * order. If every message is removed, the thread is left unchanged.
     */
    private void updateThreadWithLastMessage(RealmContext realmContext, MessagesTable message, int threadId){
        RealmQuery<MessagesTable> lastMessageQuery = realmContext.getRealm().where(MessagesTable.class);
        RealmResults<MessagesTable> lastMessagesListTable = lastMessageQuery.equalTo("threadId", threadId)
                .equalTo("removed", false)
                .findAllSorted("sendDate", Sort.DESCENDING);
        if (!lastMessagesListTable.isEmpty()) {
            MessagesTable lastMessagesTable = lastMessagesListTable.first();
            int type = lastMessagesTable.getType();
            // Types without a case below, for example 20, keep this empty preview text.
            String lastMessageString = "";
            switch (type) {
                case 0: {
                    TextMessagesTable textMessagesTable = loadTextMessageImmediate(realmContext, lastMessagesTable.getMessageId());
                    lastMessageString = textMessagesTable.getTextMessage();
                    break;
                }
                case 1: {
                    lastMessageString = Application.getInstance().getResources().getString(R.string.last_message_location);
                    break;
                }
                case 12: {
                    lastMessageString = Application.getInstance().getResources().getString(R.string.last_message_seguimi);
                    break;
                }
                case 2: {
                    lastMessageString = Application.getInstance().getResources().getString(R.string.last_message_audio);
                    break;
                }
                case 3: {
                    lastMessageString = Application.getInstance().getResources().getString(R.string.last_message_image);
                    break;
                }
                case 4: {
                    lastMessageString = Application.getInstance().getResources().getString(R.string.last_message_video);
                    break;
                }
                case 6: {
                    lastMessageString = Application.getInstance().getResources().getString(R.string.last_message_saldo);
                    break;
                }
                case 7: {
                    lastMessageString = Application.getInstance().getResources().getString(R.string.last_message_contact);
                    break;
                }
                case 8: {
                    lastMessageString = Application.getInstance().getResources().getString(R.string.last_message_credito);
                    break;
                }
                // Type 19 reuses the same preview string as type 8.
                case 19: {
                    lastMessageString = Application.getInstance().getResources().getString(R.string.last_message_credito);
                    break;
                }
                case 14: {
                    StickerMessageTable stickerMessageTable = loadStickerMessageImmediate(realmContext, lastMessagesTable.getMessageId());
                    lastMessageString = stickerMessageTable.getStickerText();
                    break;
                }
                // This lookup does not take realmContext, unlike the other detail loads here.
                case 15: {
                    GoldenTicketMessageTable goldenTicketMessageTable = loadGoldenTicketMessage(lastMessagesTable.getMessageId());
                    // A missing ticket row gives the error preview. ticketType is compared
                    // ignoring case, and other ticket types fall back to the ticket text, or ""
                    // when it is null.
                    if (goldenTicketMessageTable != null)
                        if (goldenTicketMessageTable.getTicketType().equalsIgnoreCase("winner") || goldenTicketMessageTable.getTicketType().equalsIgnoreCase("already_winner"))
                            lastMessageString = Application.getInstance().getResources().getString(R.string.last_message_golden_ticket);
                        else if (goldenTicketMessageTable.getTicketType().equalsIgnoreCase("platinum"))
                            lastMessageString = Application.getInstance().getResources().getString(R.string.last_message_platinum_ticket);
                        else {
                            if (goldenTicketMessageTable.getText() != null)
                                lastMessageString = goldenTicketMessageTable.getText();
                            else
                                lastMessageString = "";
                        }
                    else
                        lastMessageString = Application.getInstance().getResources().getString(R.string.last_message_error_ticket);
                    break;
                }
                case 9: {
                    InfoGroupMessagesTable infoGroupMessagesTable = loadInfoGroupMessageImmediate(realmContext, lastMessagesTable.getMessageId());
                    lastMessageString = infoGroupMessagesTable.getTextMessage();
                    break;
                }
                case 16: {
                    lastMessageString = Application.getInstance().getResources().getString(R.string.last_message_event);
                    break;
                }
                case 18: {
                    lastMessageString = Application.getInstance().getResources().getString(R.string.last_message_attachment);
                    break;
                }
                case 22: {
                    GenericMessagesTable genericMessagesTable = loadGenericMessageImmediate(realmContext, lastMessagesTable.getMessageId());
                    lastMessageString = genericMessagesTable.getDisplayMessage();
                    break;
                }
                case 21: {
                    PreviewUrlMessagesTable previewUrlMessagesTable = loadPreviewUrlMessageImmediate(realmContext, lastMessagesTable.getMessageId());
                    lastMessageString = previewUrlMessagesTable.getTextMessage();
                    break;
                }
            }
            //account identifier of who sent the message
            updateLastMessageInThread(realmContext, threadId, loadAccountIdentifierById(realmContext.getRealm(), lastMessagesTable.getSenderId()), lastMessagesTable.getServerMessageId(), lastMessagesTable.getSendDate(), lastMessageString, type);
        }
    }
    /**
     * Deletes every message of the thread, including rows already flagged as removed.
     * Type-specific detail rows are deleted first, because their ids are read from the message
     * rows before those rows are deleted.
     */
    private boolean removeMessagesImmediate(RealmContext realmContext, int threadId){
        RealmQuery<MessagesTable> messagesQuery = realmContext.getRealm().where(MessagesTable.class);
        RealmResults<MessagesTable> messagesTables = messagesQuery.equalTo("threadId", threadId).findAll();
        for(MessagesTable message : messagesTables){
            int messageId = message.getMessageId();
            int type = message.getType();
            if (type == 0)
                removeConversationTextMessage(realmContext, messageId);
            else if (type == 1)
                removeConversationLocationMessage(realmContext, messageId);
            else if (type == 12)
                removeConversationSeguimiMessage(realmContext, messageId);
            else if (type == 2)
                removeConversationAudioMessage(realmContext, messageId);
            else if (type == 3)
                removeConversationImageMessage(realmContext, messageId);
            else if (type == 4)
                removeConversationVideoMessage(realmContext, messageId);
            else if (type == 6)
                removeConversationSaldoMessage(realmContext, messageId);
            else if (type == 7)
                removeConversationContactsMessage(realmContext, messageId);
            else if (type == 8)
                removeConversationInvioCreditoMessage(realmContext, messageId);
            else if (type == 19)
                removeConversationCreditTransferMessage(realmContext, messageId);
            else if (type == 14)
                removeConversationStickerMessage(realmContext, messageId);
            else if (type == 18)
                removeConversationAttachmentMessage(realmContext, messageId);
            else if (type == 9)
                removeConversationGroupInfoMessage(realmContext, messageId);
            else if (type == 22)
                removeGenericMessage(realmContext, messageId);
        }
        // The RealmResults must still be valid here, so no message row may be deleted inside the
        // loop above.
        messagesTables.deleteAllFromRealm();
        return true;
    }
    /**
     * Runs removeMessagesImmediate in its own synchronous write operation.
     */
    public Boolean removeMessages(RealmContext realmContext, final int threadId)
    {
        return manager.executeSync(new RealmWriteOperation() {
            @Override
            protected boolean execute(RealmContext realmContext) {
                return removeMessagesImmediate(realmContext, threadId);
            }
        }).completed();
    }

    /**
     * Deletes the text detail row whose identifier is the message id. It returns false when no
     * such row exists, which is not treated as an error.
     */
    private Boolean removeConversationTextMessage(RealmContext realmContext, int identifier)
    {
        Boolean deleted;
        RealmQuery<TextMessagesTable> textMessageQuery = realmContext.getRealm().where(TextMessagesTable.class);
        TextMessagesTable textMessage = textMessageQuery.equalTo("identifier", identifier).findFirst();
        if(textMessage == null)
            deleted = false;
        else {
            textMessage.deleteFromRealm();
            deleted = true;
        }
        return deleted;
    }
    /**
     * Same contract as removeConversationTextMessage, for preview-URL detail rows.
     */
    private Boolean removeConversationPreviewUrlMessage(RealmContext realmContext, int identifier) {
        Boolean deleted;
        RealmQuery<PreviewUrlMessagesTable> previewUrlMessageQuery = realmContext.getRealm().where(PreviewUrlMessagesTable.class);
        PreviewUrlMessagesTable previewUrlMessagesTable = previewUrlMessageQuery.equalTo("identifier", identifier).findFirst();
        if(previewUrlMessagesTable == null)
            deleted = false;
        else {
            previewUrlMessagesTable.deleteFromRealm();
            deleted = true;
        }
        return deleted;
    }

}
