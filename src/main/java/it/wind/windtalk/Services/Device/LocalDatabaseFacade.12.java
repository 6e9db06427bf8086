package it.wind.windtalk.Services.Device;
import io.realm.RealmList;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import it.wind.windtalk.DataModel.StickerObject;
import it.wind.windtalk.DataModel.StickersSetClass;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.R;
import it.wind.windtalk.Services.Device.Realm.Database.AccountTable;
import it.wind.windtalk.Services.Device.Realm.Database.GoldenTicketMessageTable;
import it.wind.windtalk.Services.Device.Realm.Database.GroupsTable;
import it.wind.windtalk.Services.Device.Realm.Database.InfoGroupMessagesTable;
import it.wind.windtalk.Services.Device.Realm.Database.LocationTable;
import it.wind.windtalk.Services.Device.Realm.Database.MessagesTable;
import it.wind.windtalk.Services.Device.Realm.Database.MunicipalsTable;
import it.wind.windtalk.Services.Device.Realm.Database.StickerMessageTable;
import it.wind.windtalk.Services.Device.Realm.Database.StickerTable;
import it.wind.windtalk.Services.Device.Realm.Database.StickersSetTable;
import it.wind.windtalk.Services.Device.Realm.Database.ThreadsTable;
import it.wind.windtalk.Services.Device.Realm.Database.genericMessage.GenericMessagesTable;
import it.wind.windtalk.Services.Device.Realm.RealmContext;
import it.wind.windtalk.Services.Device.Realm.RealmDeleteOperation;
import it.wind.windtalk.Services.Device.Realm.RealmManager;
import it.wind.windtalk.Services.Device.Realm.RealmReadOperation;
import it.wind.windtalk.Services.Device.Realm.RealmWriteOperation;
import it.wind.windtalk.Services.Device.Tables.DBContact;
import it.wind.windtalk.Services.Device.Tables.DBLocation;
import it.wind.windtalk.Utilities.Application;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Each public method wraps its work in one Realm operation run synchronously through the shared
 * RealmManager: reads, writes and deletes each use their own operation type. The private helpers
 * take an existing RealmContext and must be called from inside such an operation.
 */
public class LocalDatabaseFacade
{
    // PRIVATE MEMBERS ----------------------------------------------------------------------------
    private RealmManager manager = RealmManager.getManager();

    // STICKER ------------------------------------------------------------------------------------
    public ArrayList<StickersSetClass> loadStickerSet()
    {
        ArrayList<StickersSetClass> result;

        // Each row is copied into plain StickersSetClass and StickerObject instances, which are
        // not tied to the Realm instance the operation used. With no sticker sets, the result is
        // an empty list, not null.
        result = (ArrayList<StickersSetClass>)this.manager.executeSync(new RealmReadOperation()
        {
            @Override
            protected boolean execute(RealmContext realmContext)
            {
                RealmResults<StickersSetTable> allStickersSet = realmContext.getRealm().where(StickersSetTable.class).findAll();

                ArrayList<StickersSetClass> stickersSetClasses = new ArrayList<StickersSetClass>();

                for (StickersSetTable stickersSetTable : allStickersSet)
                {
                    StickersSetClass stickersSetClass = new StickersSetClass();

                    stickersSetClass.setStickerSetName(stickersSetTable.getStickerSetName());
                    // The set id is read once and stamped on every sticker below. Each
                    // StickerObject takes its set id from the parent row, not from the sticker
                    // row.
                    String stickerSetId = stickersSetTable.getStickerSetId();
                    stickersSetClass.setStickerSetId(stickerSetId);
                    stickersSetClass.setStickerSetVersion(stickersSetTable.getStickerSetVersion());
                    stickersSetClass.setStickerSetAuthor(stickersSetTable.getStickerSetAuthor());
                    stickersSetClass.setStickerSetEnabled(stickersSetTable.isStickerSetEnabled());

                    RealmList<StickerTable> stickersTable = stickersSetTable.getStickers();

                    ArrayList<StickerObject> stickers = new ArrayList<StickerObject>();

                    for (StickerTable stickerTable : stickersTable)
                    {
                        StickerObject stickerObject = new StickerObject();
                        stickerObject.setStickerId(stickerTable.getStickerId());
                        stickerObject.setStickerText(stickerTable.getStickerText());
                        stickerObject.setStickerSetId(stickerSetId);

                        stickers.add(stickerObject);
                    }

                    stickersSetClass.setStickers(stickers);

                    stickersSetClasses.add(stickersSetClass);
                }

                realmContext.setReturnedValue(stickersSetClasses);
                return true;
            }
        }).getResult(); // recupero il valore calcolato

        return result;
    }

    public Boolean createStickerMessage(
        final String accountIdentifier,
        final String stickerSetId,
        final String stickerId,
        final String stickerText,
        final int threadId,
        final String serverMessageId,
        final int statusMessage,
        final String messageArchivedId,
        final Date messageSendDate)
    {
        return this.manager.executeSync(new RealmWriteOperation()
        {
            @Override
            protected boolean execute(RealmContext realmContext)
            {
                // Each failed check returns false before any object is queued in the context list.
                // Only these four values are required; the thread and server fields are passed on
                // as given.
                if (!ErrorManager.check(accountIdentifier != null))
                {
                    return false;
                }

                if (!ErrorManager.check(stickerSetId != null))
                {
                    return false;
                }

                if (!ErrorManager.check(stickerId != null))
                {
                    return false;
                }

                if (!ErrorManager.check(stickerText != null))
                {
                    return false;
                }

                int identifier = 1;

                // Realm's max returns null on an empty table. Unboxing that null throws, the catch
                // swallows it, and identifier stays 1. Otherwise the next free value is used: a
                // max of 41 gives 42.
                try
                {
                    Number number = realmContext.getRealm().where(StickerMessageTable.class).max("identifier");

                    identifier = (int) ((Long) number + 1L);
                }
                catch (Exception e)
                {
                    Logger.printStackTrace(e);
                }

                // The sticker row is queued first, then the message entry is created with the same
                // identifier. That shared value is how loadStickerMessage finds this row again.
                StickerMessageTable stickerMessagesTable = new StickerMessageTable();
                stickerMessagesTable.setIdentifier(identifier);
                stickerMessagesTable.setStickerId(stickerId);
                stickerMessagesTable.setStickerSetId(stickerSetId);
                stickerMessagesTable.setStickerText(stickerText);

                realmContext.getRealmObjectList().add(stickerMessagesTable);

                int id = loadIdByAccountIdentifier(realmContext.getRealm(), accountIdentifier);

                // The value 14 is what marks this entry as a sticker message when passed to
                // createMessage; the golden-ticket path passes 15. The sticker text is passed as
                // the final argument.
                createMessage(
                    realmContext,
                    accountIdentifier,
                    id,
                    identifier,
                    threadId,
                    14,
                    serverMessageId,
                    statusMessage,
                    messageArchivedId,
                    messageSendDate,
                    stickerText);

                return true;
            }
        }).completed();
    }

    /**
     * This returns the Realm row itself, not a copy. When no row matches, execute returns false
     * and no value is set.
     */
    public StickerMessageTable loadStickerMessage(final int identifier)
    {
        return (StickerMessageTable)this.manager.executeSync(new RealmReadOperation()
        {
            @Override
            protected boolean execute(RealmContext realmContext)
            {
                StickerMessageTable stickerMessageTable = loadStickerMessageImmediate(realmContext, identifier);

                if (stickerMessageTable == null)
                {
                    return false;
                }

                realmContext.setReturnedValue(stickerMessageTable);
                return true;
            }
        }).getResult();
    }

    // NOT THREADED: da chiamare dentro un'operazione Realm già avviata
    private StickerMessageTable loadStickerMessageImmediate(RealmContext realmContext, int identifier)
    {
        // Returns null when no row has this identifier.
        RealmQuery<StickerMessageTable> stickerMessageQuery = realmContext.getRealm().where(StickerMessageTable.class);

        StickerMessageTable stickerMessageTable = stickerMessageQuery.equalTo("identifier", identifier).findFirst();

        if (stickerMessageTable == null)
        {
            return null;
        }

        return stickerMessageTable;
    }

    /**
     * deleteFromRealm only works inside a Realm write transaction, so this must run within an
     * already open write or delete operation. It returns false and deletes nothing when no row
     * matches.
     */
    private Boolean removeConversationStickerMessage(RealmContext realmContext, int identifier)
    {
        RealmQuery<StickerMessageTable> stickerMessageQuery = realmContext.getRealm().where(StickerMessageTable.class);

        StickerMessageTable stickerMessageTable = stickerMessageQuery.equalTo("identifier", identifier).findFirst();

        if (stickerMessageTable == null)
        {
            return false;
        }

        stickerMessageTable.deleteFromRealm();

        return true;
    }

    // GOLDEN_TICKET ------------------------------------------------------------------------------------
    public boolean createGoldenTicketMessage(
        final String senderAccountIdentifier,
        final String id,
        final String msisdn,
        final String ropzVendor,
        final String crmCode,
        final String tipologia,
        final String prefisso,
        final String pin,
        final Date dataScadenza,
        final String offer,
        final String copy,
        final String ticketType,
        final int threadId,
        final String serverMessageId,
        final int statusMessage,
        final String messageArchivedId,
        final Date messageSendDate)
    {
        return manager.executeSync(new RealmWriteOperation()
        {
            @Override
            protected boolean execute(RealmContext realmContext)
            {
                // Only the sender, msisdn, expiry date and pin are required. The other ticket
                // fields, including id and ticketType, are stored even when null.
                if (!ErrorManager.check(senderAccountIdentifier != null))
                {
                    return false;
                }

                if (!ErrorManager.check(msisdn != null))
                {
                    return false;
                }

                if (!ErrorManager.check(dataScadenza != null))
                {
                    return false;
                }

                if (!ErrorManager.check(pin != null))
                {
                    return false;
                }

                int identifier = 1;

                // This uses the same max-plus-one rule as sticker messages, with its own counter.
                // An empty table yields 1, and a max of 7 yields 8.
                try
                {
                    Number number = realmContext.getRealm().where(GoldenTicketMessageTable.class).max("identifier");

                    identifier = (int) ((Long) number + 1L);
                }
                catch (Exception e)
                {
                    Logger.printStackTrace(e);
                }

                GoldenTicketMessageTable goldenTicketMessageTable = new GoldenTicketMessageTable();
                goldenTicketMessageTable.setIdentifier(identifier);
                goldenTicketMessageTable.setId(id);
                goldenTicketMessageTable.setMsisdn(msisdn);
                goldenTicketMessageTable.setCrmCode(crmCode);
                goldenTicketMessageTable.setRopzVendor(ropzVendor);
                goldenTicketMessageTable.setTipologia(tipologia);
                goldenTicketMessageTable.setPrefisso(prefisso);
                goldenTicketMessageTable.setPin(pin);
                goldenTicketMessageTable.setDataScadenza(dataScadenza);
                goldenTicketMessageTable.setOffer(offer);
                // The copy argument is stored as the ticket's text.
                goldenTicketMessageTable.setText(copy);
                goldenTicketMessageTable.setTicketType(ticketType);

                realmContext.getRealmObjectList().add(goldenTicketMessageTable);

                int idMessage = loadIdByAccountIdentifier(realmContext.getRealm(), senderAccountIdentifier);

                // The text passed to createMessage is a fixed resource string, not the ticket's
                // copy text.
                createMessage(
                    realmContext,
                    senderAccountIdentifier,
                    idMessage,
                    identifier,
                    threadId,
                    15,
                    serverMessageId,
                    statusMessage,
                    messageArchivedId,
                    messageSendDate,
                    Application.getInstance().getResources().getString(R.string.last_message_golden_ticket));

                return true;
            }
        }).completed();
    }

    public GoldenTicketMessageTable loadGoldenTicketMessage(final int identifier)
    {
        return (GoldenTicketMessageTable)manager.executeSync(new RealmReadOperation()
        {
            @Override
            protected boolean execute(RealmContext realmContext)
            {
                RealmQuery<GoldenTicketMessageTable> goldenTicketTableMessageQuery = realmContext.getRealm().where(GoldenTicketMessageTable.class);
                GoldenTicketMessageTable goldenTicketMessageTable = goldenTicketTableMessageQuery.equalTo("identifier", identifier).findFirst();

                if (goldenTicketMessageTable == null)
                {
                    return false;
                }

                realmContext.setReturnedValue(goldenTicketMessageTable);
                return true;
            }
        }).getResult();
    }

    /**
     * Like the other removal helpers, this needs an open write transaction. It returns false when
     * no ticket has this identifier.
     */
    private Boolean removeConversationGoldenTicketMessage(RealmContext realmContext, int identifier)
    {
        RealmQuery<GoldenTicketMessageTable> goldenTicketMessageTableRealmQuery = realmContext.getRealm().where(GoldenTicketMessageTable.class);
        GoldenTicketMessageTable goldenTicketMessageTable = goldenTicketMessageTableRealmQuery.equalTo("identifier", identifier).findFirst();

        if (goldenTicketMessageTable == null)
        {
            return false;
        }

        goldenTicketMessageTable.deleteFromRealm();

        return true;
    }

    // STICKER_SET --------------------------------------------------------------------------------
    public StickersSetClass loadStickerSetById(final String stickerSetIdentifier)
    {
        // The lookup is by stickerSetId and returns a plain copy built the same way as in
        // loadStickerSet. It yields no value when the id is unknown.
        return (StickersSetClass)this.manager.executeSync(new RealmReadOperation()
        {
            @Override
            protected boolean execute(RealmContext realmContext)
            {
                RealmQuery<StickersSetTable> stickersSetQuery = realmContext.getRealm().where(StickersSetTable.class);
                StickersSetTable stickersSet = stickersSetQuery.equalTo("stickerSetId", stickerSetIdentifier).findFirst();

                if (stickersSet == null)
                {
                    return false;
                }

                StickersSetClass stickersSetClass = new StickersSetClass();

                stickersSetClass.setStickerSetName(stickersSet.getStickerSetName());
                String stickerSetId = stickersSet.getStickerSetId();
                stickersSetClass.setStickerSetId(stickerSetId);
                stickersSetClass.setStickerSetVersion(stickersSet.getStickerSetVersion());
                stickersSetClass.setStickerSetAuthor(stickersSet.getStickerSetAuthor());
                stickersSetClass.setStickerSetEnabled(stickersSet.isStickerSetEnabled());

                RealmList<StickerTable> stickersTable = stickersSet.getStickers();

                ArrayList<StickerObject> stickers = new ArrayList<StickerObject>();

                for (StickerTable stickerTable : stickersTable)
                {

                    StickerObject stickerObject = new StickerObject();
                    stickerObject.setStickerId(stickerTable.getStickerId());
                    stickerObject.setStickerText(stickerTable.getStickerText());
                    stickerObject.setStickerSetId(stickerSetId);

                    stickers.add(stickerObject);
                }

                stickersSetClass.setStickers(stickers);

                realmContext.setReturnedValue(stickersSetClass);
                return true;
            }
        }).getResult();
    }

    public boolean deleteStickerSet(final String stickerSetIdentifier)
    {
        return this.manager.executeSync(new RealmDeleteOperation()
        {
            @Override
            protected boolean execute(RealmContext realmContext)
            {
                RealmQuery<StickersSetTable> stickersSetQuery = realmContext.getRealm().where(StickersSetTable.class);

                StickersSetTable stickersSet = stickersSetQuery.equalTo("stickerSetId", stickerSetIdentifier).findFirst();

                if (!ErrorManager.check(stickersSet != null))
                {
                    return false;
                }

                // Only the set's sticker list is emptied. The StickersSetTable row itself is left
                // in place.
                stickersSet.getStickers().clear();

                return true;
            }
        }).completed();
    }

    // MUNICIPAL -------------------------------------------------------------------------------
    public boolean existMunicipal(final String accountIdentifier)
    {
        return this.manager.executeSync(new RealmReadOperation()
        {
            @Override
            protected boolean execute(RealmContext realmContext)
            {
                // A null identifier ends the operation with false before any query runs.
                if (!ErrorManager.check(accountIdentifier != null))
                {
                    return false;
                }

                RealmQuery<MunicipalsTable> municipalsQuery = realmContext.getRealm().where(MunicipalsTable.class);
                // The account identifier is compared against the municipal's nome field. The
                // returned value is true only when such a row exists.
                MunicipalsTable municipalTable = municipalsQuery.equalTo("nome", accountIdentifier).findFirst();

                boolean exists = false;
                if (municipalTable != null)
                {
                    exists = true;
                }

                realmContext.setReturnedValue(exists);

                return true;
            }
        }).toBoolean();
    }

    // THREADS -------------------------------------------------------------------------------

    // recupero l'identificatore corretto del gruppo
    public int getThreadGroupIdentifier(final int identifier)
    {
        return this.manager.executeSync(new RealmReadOperation()
        {
            @Override
            protected boolean execute(RealmContext realmContext)
            {
                // The thread is found by its groupId, and the thread's own identifier is returned.
                // When no thread has that groupId, execute returns false and no value is set.
                RealmQuery<ThreadsTable> threadsQuery = realmContext.getRealm().where(ThreadsTable.class);
                ThreadsTable threadTable = threadsQuery.equalTo("groupId", identifier).findFirst();

                if (threadTable == null)
                {
                    return false;
                }

                realmContext.setReturnedValue(threadTable.getIdentifier());

                return true;
            }
        }).toInt();
    }

    // GROUPS -------------------------------------------------------------------------------------
    // aggiorno lo stato di iscrizione del gruppo
    public boolean updateSubscribeGroupStatus(final String serverIdentifier, final boolean subscribe, final Date subscribeTime, final String subscribeToken)
    {
        return this.manager.executeSync(new RealmWriteOperation()
        {
            @Override
            protected boolean execute(RealmContext realmContext)
            {
                // The time and token are required. serverIdentifier is not checked and is used
                // directly in the query.
                if (!ErrorManager.check(subscribeTime != null))
                {
                    return false;
                }

                if (!ErrorManager.check(subscribeToken != null))
                {
                    return false;
                }

                RealmQuery<GroupsTable> groupsQuery = realmContext.getRealm().where(GroupsTable.class);
                GroupsTable groupsTable = groupsQuery.equalTo("serverIdentifier", serverIdentifier).findFirst();

                if (groupsTable == null)
                {
                    return false;
                }

                // All three subscription fields change together. The row is then queued in the
                // context list, as the other write operations do with their rows.
                groupsTable.setSubscribed(subscribe);
                groupsTable.setSubscribedTime(subscribeTime);
                groupsTable.setSubscribedToken(subscribeToken);

                realmContext.getRealmObjectList().add(groupsTable);

                return true;
            }
        }).completed();
    }

    public DBContact getContact(final String senderIdentifier)
    {
        return (DBContact)this.manager.executeSync(new RealmReadOperation()
        {
            @Override
            protected boolean execute(RealmContext realmContext)
            {
                // The contact is built from the account's nickname, avatar and personal status,
                // and it also carries the account row itself. An unknown sender yields no value.
                AccountTable accountTable = getAccountByAccountIdentifier(senderIdentifier, realmContext.getRealm());

                if (accountTable == null)
                {
                    return false;
                }

                DBContact dbContact = new DBContact(accountTable.getNickname(), accountTable.getAvatar(), accountTable.getPersonalStatus(), accountTable);

                realmContext.setReturnedValue(dbContact);
                return true;
            }
        }).getResult();
    }

    // tolgo dalle mie conversazioni il messaggio gruppo INFO_GROUP con l'ID specificato
    private Boolean removeConversationGroupInfoMessage(RealmContext realmContext, int identifier)
    {
        // This needs an open write transaction. It returns false when no INFO_GROUP row has this
        // identifier.
        RealmQuery<InfoGroupMessagesTable> infoGroupMessageQuery = realmContext.getRealm().where(InfoGroupMessagesTable.class);

        InfoGroupMessagesTable infoGroupMessagesTable = infoGroupMessageQuery.equalTo("identifier", identifier).findFirst();

        if (infoGroupMessagesTable == null)
        {
            return false;
        }

        infoGroupMessagesTable.deleteFromRealm();

        return true;
    }

    // LOCATION -----------------------------------------------------------------------------------
    public Boolean createLocation(final String longitude, final String latitude, final Date date)
    {
        return this.manager.executeSync(new RealmWriteOperation()
        {
            @Override
            protected boolean execute(RealmContext realmContext)
            {
                // All three values are required. Coordinates are stored as strings, exactly as
                // received.
                if (!ErrorManager.check(longitude != null))
                {
                    return false;
                }

                if (!ErrorManager.check(latitude != null))
                {
                    return false;
                }

                if (!ErrorManager.check(date != null))
                {
                    return false;
                }

                LocationTable locationTable = new LocationTable();

                // A random UUID is used as the identifier, so each call adds a new row. Repeated
                // coordinates are never merged.
                locationTable.setIdentifier(UUID.randomUUID().toString());
                locationTable.setLongitude(longitude);
                locationTable.setLatitude(latitude);
                locationTable.setDate(date);

                realmContext.getRealmObjectList().add(locationTable);

                return true;
            }
        }).completed();
    }

    public List<DBLocation> loadLocations()
    {
        return (List<DBLocation>)this.manager.executeSync(new RealmReadOperation()
        {
            @Override
            protected boolean execute(RealmContext realmContext)
            {
                // Only longitude, latitude and date are copied; the row identifier is not carried
                // into DBLocation. An empty table gives an empty list.
                RealmQuery<LocationTable> locationQuery = realmContext.getRealm().where(LocationTable.class);

                RealmResults<LocationTable> locationTables = locationQuery.findAll();

                List<DBLocation> dbLocations = new ArrayList<DBLocation>();

                for (LocationTable locationTable : locationTables)
                {
                    DBLocation dbLocation = new DBLocation();

                    dbLocation.setLongitude(locationTable.getLongitude());
                    dbLocation.setLatitude(locationTable.getLatitude());
                    dbLocation.setDate(locationTable.getDate());

                    dbLocations.add(dbLocation);
                }

                realmContext.setReturnedValue(dbLocations);

                return true;
            }
        }).getResult();
    }

    public boolean removeAllLocations()
    {
        return this.manager.executeSync(new RealmDeleteOperation()
        {
            @Override
            protected boolean execute(RealmContext realmContext)
            {
                RealmQuery<LocationTable> locationQuery = realmContext.getRealm().where(LocationTable.class);

                RealmResults<LocationTable> locationTables = locationQuery.findAll();

                // Rows are not deleted here. The context is flagged for deletion, and every
                // location row is queued in its object list. With no locations, nothing is queued
                // and the operation still returns true.
                realmContext.setDelete(true);

                for (LocationTable locationTable : locationTables)
                {
                    // salvo la relazione nella classe di contexto

                    realmContext.getRealmObjectList().add(locationTable);
                }

                return true;
            }
        }).completed();
    }

    // UPDATE -------------------------------------------------------------------------------------

    public boolean updateGenericMessageStatus(final int threadId, final String serverMessageId, final int genericMessageStatus)
    {
        return this.manager.executeSync(new RealmWriteOperation()
        {
            @Override
            protected boolean execute(RealmContext realmContext)
            {
                realmContext.getRealm();

                // The lookup takes two steps. First the message row is found by thread and server
                // message id. Then the generic message whose identifier equals that row's
                // messageId is found.
                RealmQuery<MessagesTable> messagesQuery = realmContext.getRealm().where(MessagesTable.class);

                MessagesTable messagesTable = messagesQuery.equalTo
                    ("threadId", threadId).equalTo("serverMessageId", serverMessageId).findFirst();

                if (messagesTable == null)
                {
                    return false;
                }

                RealmQuery<GenericMessagesTable> genericMessagesTableRealmQuery = realmContext.getRealm().where(GenericMessagesTable.class);

                GenericMessagesTable genericMessagesTable =
                    genericMessagesTableRealmQuery.equalTo("identifier", messagesTable.getMessageId()).findFirst();

                // If either row is missing, nothing is changed and false is returned.
                if (genericMessagesTable == null)
                {
                    return false;
                }

                genericMessagesTable.setGenericMessageStatus(genericMessageStatus);

                // The updated row is queued in the context list, like other rows changed in write
                // operations.
                realmContext.getRealmObjectList().add(genericMessagesTable);

                return true;
            }
        }).completed();
    }


}
