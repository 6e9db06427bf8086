package it.wind.windtalk.Services.Device;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import it.wind.windtalk.DataModel.Municipals;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.R;
import it.wind.windtalk.Services.Device.Database.AttachmentMessagesTable;
import it.wind.windtalk.Services.Device.Realm.Database.ContactsMessagesTable;
import it.wind.windtalk.Services.Device.Realm.Database.MessagesTable;
import it.wind.windtalk.Services.Device.Realm.Database.MunicipalsTable;
import it.wind.windtalk.Services.Device.Realm.Database.SaldoMessagesTable;
import it.wind.windtalk.Services.Device.Realm.Database.ThreadsTable;
import it.wind.windtalk.Services.Device.Realm.Database.TicketsTable;
import it.wind.windtalk.Services.Device.Realm.Database.VideoMessagesTable;
import it.wind.windtalk.Services.Device.Realm.RealmContext;
import it.wind.windtalk.Services.Device.Realm.RealmDeleteOperation;
import it.wind.windtalk.Services.Device.Realm.RealmManager;
import it.wind.windtalk.Services.Device.Realm.RealmReadOperation;
import it.wind.windtalk.Services.Device.Realm.RealmWriteOperation;
import it.wind.windtalk.Utilities.Application;
import java.util.Date;
import java.util.List;

/**
 * Synchronous facade over the Realm store. Each public method runs exactly one read, write or
 * delete operation through the shared manager and converts its outcome with completed(), toInt()
 * or toBoolean().
 */
public class LocalDatabaseFacade {

    /**
     * One shared manager instance; every operation in this class goes through it.
     */
    private RealmManager manager = RealmManager.getManager();

    public Boolean createVideoMessage(final String accountIdentifier, final String filename,
                                      final String filenameThumb, final String url,
                                      final String thumb, final int threadId,
                                      final String serverMessageId, final int statusMessage,
                                      final String messageArchivedId, final Date messageSendDate) {
        return manager.executeSync(
                new RealmWriteOperation() {
                    @Override
                    protected boolean execute(final RealmContext realmContext) {
                        // Checks run in order, and the first null returns false before any
                        // identifier is read or any row is queued.
                        if (!ErrorManager.check(accountIdentifier != null)) {
                            return false;
                        } else if (!ErrorManager.check(filename != null)) {
                            return false;
                        } else if (!ErrorManager.check(filenameThumb != null)) {
                            return false;
                        } else if (!ErrorManager.check(thumb != null)) {
                            return false;
                        } else if (!ErrorManager.check(url != null)) {
                            return false;
                        } else {

                            int identifierLoaded = 1;

                            try {
                                // Next identifier is the current maximum plus one; for a maximum
                                // of 41 the new row gets 42. On an empty table max returns null
                                // and unboxing it throws, so the catch leaves the default of 1.
                                // The sum is done in long and narrowed to int, so a maximum of
                                // Integer.MAX_VALUE would wrap to Integer.MIN_VALUE.
                                identifierLoaded = (int) (
                                        ((long) realmContext.getRealm()
                                                .where(VideoMessagesTable.class)
                                                .max("identifier")) + (long) 1
                                );
                            } catch (Exception e) {
                                Logger.printStackTrace(e);
                            }

                            int identifier = identifierLoaded;

                            VideoMessagesTable videoMessagesTable = new VideoMessagesTable();
                            videoMessagesTable.setIdentifier(identifier);
                            videoMessagesTable.setFilename(filename);
                            videoMessagesTable.setFilenameThumb(filenameThumb);
                            videoMessagesTable.setUrl(url);
                            videoMessagesTable.setThumb(thumb);
                            // The detail row is only queued on the context here; the write
                            // operation persists the queued objects.
                            realmContext.getRealmObjectList().add(videoMessagesTable);

                            int id = loadIdByAccountIdentifier(realmContext.getRealm(), accountIdentifier);
                            // Each create method passes a different fixed code in this position:
                            // 4, 6, 7 and 18. The identifier just given to the detail row is
                            // passed along with it.
                            createMessage(
                                    realmContext,
                                    accountIdentifier, id, identifier, threadId,
                                    4,
                                    serverMessageId, statusMessage, messageArchivedId, messageSendDate,
                                    Application.getInstance().getResources().getString(R.string.last_message_video)
                            );

                            return true;
                        }
                    }
                }
        ).completed();
    }

    public Boolean createSaldoMessage(final String accountIdentifier, final String interoSms,
                                      final String minuti, final String sms,
                                      final String credito, final String pianoTariffario,
                                      final String percentualeDati, final List<String> date,
                                      final String offerta, final String html, final int threadId,
                                      final String serverMessageId, final int statusMessage,
                                      final String messageArchivedId, final Date messageSendDate) {

        return manager.executeSync(
                new RealmWriteOperation() {
                    @Override
                    protected boolean execute(final RealmContext realmContext) {
                        // Only accountIdentifier is required here; every other saldo field may be
                        // null and is stored as given.
                        if (!ErrorManager.check(accountIdentifier != null)) {
                            return false;
                        } else {
                            int identifierLoaded = 1;

                            try {
                                identifierLoaded = (int) ((long) realmContext.getRealm()
                                        .where(SaldoMessagesTable.class)
                                        .max("identifier") + (long) 1);
                            } catch (Exception e) {
                                Logger.printStackTrace(e);
                            }

                            int identifier = identifierLoaded;

                            SaldoMessagesTable saldoMessagesTable = new SaldoMessagesTable();
                            saldoMessagesTable.setIdentifier(identifier);
                            saldoMessagesTable.setInteroSms(interoSms);
                            saldoMessagesTable.setMinuti(minuti);
                            saldoMessagesTable.setSms(sms);
                            saldoMessagesTable.setCredito(credito);
                            saldoMessagesTable.setPianoTariffario(pianoTariffario);
                            saldoMessagesTable.setPercentualeDati(percentualeDati);
                            saldoMessagesTable.setHtml(html);

                            try {
                                // Only positions 2 and 3 are read, so a non-empty list needs at
                                // least 4 entries. With exactly 3, dateOfferta is set before
                                // get(3) throws and datePromozione stays unset. A null list also
                                // throws inside this try. Both cases are reported as recoverable
                                // and the saldo row is still stored.
                                if (date.size() > 0) {
                                    saldoMessagesTable.setDateOfferta(date.get(2));
                                    saldoMessagesTable.setDatePromozione(date.get(3));
                                }
                            } catch (Exception e) {
                                ErrorManager.exception(e, ErrorManager.Severity.RECOVERABLE);
                            }

                            saldoMessagesTable.setOfferta(offerta);
                            realmContext.getRealmObjectList().add(saldoMessagesTable);


                            int id = loadIdByAccountIdentifier(realmContext.getRealm(), accountIdentifier);
                            createMessage(
                                    realmContext,
                                    accountIdentifier, id, identifier, threadId,
                                    6,
                                    serverMessageId, statusMessage, messageArchivedId, messageSendDate,
                                    Application.getInstance().getResources().getString(R.string.last_message_saldo)
                            );

                            return true;
                        }
                    }
                }
        ).completed();
    }

    public Boolean createContactMessage(final String accountIdentifier, final String name,
                                        final String phone, final String email, final int threadId,
                                        final String serverMessageId, final int statusMessage,
                                        final String messageArchivedId, final Date messageSendDate) {

        return manager.executeSync(
                new RealmWriteOperation() {
                    @Override
                    protected boolean execute(final RealmContext realmContext) {
                        if (!ErrorManager.check(accountIdentifier != null)) {
                            return false;
                        } else if (!ErrorManager.check(name != null)) {
                            return false;
                        } else if (!ErrorManager.check(phone != null)) {
                            return false;
                        } else if (!ErrorManager.check(email != null)) {
                            return false;
                        } else {

                            int identifierLoaded = 1;

                            try {
                                identifierLoaded = (int) ((long) realmContext.getRealm()
                                        .where(ContactsMessagesTable.class)
                                        .max("identifier") + (long) 1);
                            } catch (Exception e) {
                                Logger.printStackTrace(e);
                            }

                            int identifier = identifierLoaded;

                            ContactsMessagesTable contactsMessagesTable = new ContactsMessagesTable();
                            contactsMessagesTable.setIdentifier(identifier);
                            contactsMessagesTable.setName(name);
                            contactsMessagesTable.setPhone(phone);
                            contactsMessagesTable.setEmail(email);
                            realmContext.getRealmObjectList().add(contactsMessagesTable);

                            int id = loadIdByAccountIdentifier(realmContext.getRealm(), accountIdentifier);
                            createMessage(
                                    realmContext,
                                    accountIdentifier, id, identifier, threadId,
                                    7,
                                    serverMessageId, statusMessage, messageArchivedId, messageSendDate,
                                    Application.getInstance().getResources().getString(R.string.last_message_contact)
                            );

                            return true;
                        }
                    }
                }
        ).completed();
    }

    public Boolean createAttachmentMessage(final String accountIdentifier,
                                           final String body,
                                           final String attachmentType,
                                           final String attachmentThumb,
                                           final String attachmentId,
                                           final String caseid,
                                           final String secret,
                                           final String filename,
                                           final String mimetype,
                                           final int threadId,
                                           final String serverMessageId,
                                           final int statusMessage,
                                           final String messageArchivedId,
                                           final Date messageSendDate) {

        return manager.executeSync(new RealmWriteOperation() {
            @Override
            protected boolean execute(final RealmContext realmContext) {

                // attachmentThumb is the only string not checked and may be null.
                if (!ErrorManager.check(accountIdentifier != null)) {
                    return false;
                } else if (!ErrorManager.check(body != null)) {
                    return false;
                } else if (!ErrorManager.check(attachmentType != null)) {
                    return false;
                } else if (!ErrorManager.check(attachmentId != null)) {
                    return false;
                } else if (!ErrorManager.check(caseid != null)) {
                    return false;
                } else if (!ErrorManager.check(secret != null)) {
                    return false;
                } else if (!ErrorManager.check(filename != null)) {
                    return false;
                } else if (!ErrorManager.check(mimetype != null)) {
                    return false;
                } else {

                    int identifierLoaded = 1;

                    try {
                        identifierLoaded = (int) ((long) realmContext.getRealm()
                                .where(AttachmentMessagesTable.class)
                                .max("identifier") + (long) 1);
                    } catch (Exception e) {
                        Logger.printStackTrace(e);
                    }

                    int identifier = identifierLoaded;

                    AttachmentMessagesTable attachmentMessagesTable = new AttachmentMessagesTable();
                    attachmentMessagesTable.setIdentifier(identifier);
                    attachmentMessagesTable.setBody(body);
                    attachmentMessagesTable.setAttachmentType(attachmentType);
                    attachmentMessagesTable.setAttachmentThumb(attachmentThumb);
                    attachmentMessagesTable.setAttachmentId(attachmentId);
                    attachmentMessagesTable.setCaseid(caseid);
                    attachmentMessagesTable.setSecret(secret);
                    attachmentMessagesTable.setFilename(filename);
                    attachmentMessagesTable.setMimetype(mimetype);
                    realmContext.getRealmObjectList().add(attachmentMessagesTable);

                    int id = loadIdByAccountIdentifier(realmContext.getRealm(), accountIdentifier);
                    createMessage(
                            realmContext,
                            accountIdentifier,
                            id,
                            identifier,
                            threadId,
                            18,
                            serverMessageId,
                            statusMessage,
                            messageArchivedId,
                            messageSendDate,
                            Application.getInstance().getResources().getString(R.string.last_message_attachment)
                    );

                    return true;
                }
            }
        }).completed();
    }

    public Boolean createTicket(final String municipal, final String nome, final String prezzo, final String costoRichiesta,
                                final String durata, final int ordinamento, final boolean isLeaf, final String msg,
                                final String sequenza, final String data, final String orario, final boolean msgRecived, final Date dateMsgSend,
                                final String codiceDiVerifica, final String regex, final String colore, final String validitaValore,
                                final String validitaUnita, final String sender, final String sms, final String note,
                                final String specialPrice) {
        return manager.executeSync(new RealmWriteOperation() {
            @Override
            protected boolean execute(RealmContext realmContext) {

                // Every string and the send date are required; ordinamento, isLeaf and msgRecived
                // are primitives and need no check.
                if (!ErrorManager.check(municipal != null)) {
                    return false;
                } else if (!ErrorManager.check(nome != null)) {
                    return false;
                } else if (!ErrorManager.check(prezzo != null)) {
                    return false;
                } else if (!ErrorManager.check(costoRichiesta != null)) {
                    return false;
                } else if (!ErrorManager.check(durata != null)) {
                    return false;
                } else if (!ErrorManager.check(msg != null)) {
                    return false;
                } else if (!ErrorManager.check(sequenza != null)) {
                    return false;
                } else if (!ErrorManager.check(data != null)) {
                    return false;
                } else if (!ErrorManager.check(orario != null)) {
                    return false;
                } else if (!ErrorManager.check(dateMsgSend != null)) {
                    return false;
                } else if (!ErrorManager.check(codiceDiVerifica != null)) {
                    return false;
                } else if (!ErrorManager.check(regex != null)) {
                    return false;
                } else if (!ErrorManager.check(colore != null)) {
                    return false;
                } else if (!ErrorManager.check(validitaValore != null)) {
                    return false;
                } else if (!ErrorManager.check(validitaUnita != null)) {
                    return false;
                } else if (!ErrorManager.check(sender != null)) {
                    return false;
                } else if (!ErrorManager.check(sms != null)) {
                    return false;
                } else if (!ErrorManager.check(note != null)) {
                    return false;
                } else if (!ErrorManager.check(specialPrice != null)) {
                    return false;
                } else {

                    int identifierLoaded = 1;

                    try {
                        identifierLoaded = (int) ((long) realmContext.getRealm()
                                .where(TicketsTable.class)
                                .max("identifier") + (long) 1);
                    } catch (Exception e) {
                        Logger.printStackTrace(e);
                    }

                    int identifier = identifierLoaded;

                    TicketsTable ticketsTable = new TicketsTable();
                    ticketsTable.setIdentifier(identifier);
                    ticketsTable.setMunicipal(municipal);
                    ticketsTable.setNome(nome);
                    ticketsTable.setPrezzo(prezzo);
                    ticketsTable.setCostoRichiesta(costoRichiesta);
                    ticketsTable.setDurata(durata);
                    ticketsTable.setOrdinamento(ordinamento);
                    ticketsTable.setLeaf(isLeaf);
                    ticketsTable.setMsg(msg);
                    ticketsTable.setMsgRecived(msgRecived);
                    ticketsTable.setSequenza(sequenza);
                    ticketsTable.setData(data);
                    ticketsTable.setOrario(orario);
                    ticketsTable.setDateMsgSend(dateMsgSend);
                    ticketsTable.setCodiceDiVerifica(codiceDiVerifica);
                    ticketsTable.setRegex(regex);
                    ticketsTable.setValiditaUnita(validitaUnita);
                    ticketsTable.setValiditaValore(validitaValore);
                    ticketsTable.setColore(colore);
                    ticketsTable.setSender(sender);
                    ticketsTable.setSms(sms);
                    ticketsTable.setNote(note);
                    ticketsTable.setSpecialPrice(specialPrice);
                    realmContext.getRealmObjectList().add(ticketsTable);

                    RealmQuery<ThreadsTable> threadsQuery = realmContext.getRealm().where(ThreadsTable.class);

                    // municipal is used as the account identifier to find the ticket thread. If no
                    // thread matches, the ticket is still stored and the method returns true.
                    int loadedIdbyAccountIdentifier = loadIdByAccountIdentifier(realmContext.getRealm(), municipal);
                    ThreadsTable thread = threadsQuery.equalTo("accountId", loadedIdbyAccountIdentifier).findFirst();

                    if (thread != null) {
                        String userAccountIdentifier = loadUserAccountIdentifierImmediate(realmContext);
                        // The unread count goes up only for tickets whose municipal differs from
                        // the current user's account identifier. The last message date and text
                        // are updated in either case.
                        if (!municipal.toString().equals(userAccountIdentifier)){
                            int currentCount = thread.getUnReadMessagesCount();
                            int newCount = currentCount + 1;
                            thread.setUnReadMessagesCount(newCount);
                        }

                        thread.setLastMessageDate(dateMsgSend);
                        thread.setLastMessageString(Application.getInstance().getResources().getString(R.string.last_message_ticket));
                        // The thread is queued with the ticket so the same write operation saves
                        // the changed count, date and text.
                        realmContext.getRealmObjectList().add(thread);
                    }

                    return true;
                }
            }
        }).completed();
    }

    /**
     * Deletes every ticket for the municipal directly in the realm, and returns true even when
     * none match.
     */
    private boolean removeTicketsImmediate(RealmContext realmContext, String municipal) {
        RealmResults<TicketsTable> tickets = realmContext.getRealm().where(TicketsTable.class)
                .equalTo("municipal", municipal)
                .findAll();
        tickets.deleteAllFromRealm();

        return true;
    }

    public Boolean removeTickets(final String municipal) {
        return manager.executeSync(new RealmDeleteOperation() {
            @Override
            protected boolean execute(RealmContext realmContext) {
                // A null municipal returns false without running any query.
                return ErrorManager.check(municipal != null)
                        ? removeTicketsImmediate(realmContext, municipal) : false;
            }
        }).completed();
    }

    public Boolean removeTicket(final String municipal, final int index) {
        return manager.executeSync(new RealmDeleteOperation() {
            @Override
            protected boolean execute(RealmContext realmContext) {
                if (!ErrorManager.check(municipal != null)) {
                    return false;
                }

                boolean found = false;

                RealmQuery<TicketsTable> ticketsQuery = realmContext.getRealm().where(TicketsTable.class);

                RealmResults<TicketsTable> tickets =
                        ticketsQuery.equalTo("municipal", municipal).findAll();

                // index is a position in this query's result order, not a ticket identifier. A
                // negative index, or one at or past the result size, matches nothing, deletes
                // nothing and still returns true.
                for (int i = 0; i < tickets.size(); i++) {
                    if (i == index) {
                        // The ticket is not deleted here. It is flagged and queued on the context
                        // for the delete operation to act on, so tickets.get(i) can still be read
                        // below.
                        realmContext.setDelete(true);
                        realmContext.getRealmObjectList().add(tickets.get(i));

                        // found is never set to true, so this condition reduces to "i is the last
                        // index and there is more than one ticket". Only then is the thread's last
                        // message date moved to the removed ticket's send date; otherwise the
                        // method returns true without touching the thread. With 3 tickets, index 2
                        // updates the thread, while index 0 or 1 does not; with a single ticket,
                        // index 0 does not.
                        if (!ErrorManager.check((i == tickets.size() - 1) && tickets.size() != 1 ? true : found)) {
                            return true;
                        } else {

                            RealmQuery<ThreadsTable> threadsQuery = realmContext.getRealm().where(ThreadsTable.class);

                            int loadedIdbyAccountIdentifier = loadIdByAccountIdentifier(realmContext.getRealm(), municipal);
                            ThreadsTable thread = threadsQuery.equalTo("accountId", loadedIdbyAccountIdentifier).findFirst();

                            if (thread != null) {
                                thread.setLastMessageDate(tickets.get(i).getDateMsgSend());
                                // The thread was read from the realm through a query and is
                                // written back with copyToRealmOrUpdate.
                                realmContext.getRealm().copyToRealmOrUpdate(thread);
                            }

                            return true;
                        }
                    }
                }

                return true;
            }
        }).completed();
    }

    public Boolean createMunicipals(final List<Municipals> municipalses) {

        return manager.executeSync(new RealmWriteOperation() {
            @Override
            protected boolean execute(RealmContext realmContext) {

                if (!ErrorManager.check(municipalses != null)) {
                    return false;
                } else {

                    for (Municipals municipal : municipalses) {

                        // The first entry with a missing required field stops the loop and returns
                        // false; entries before it have already gone through createObject.
                        // website, numeroTelefono, note and ordinamento are not checked. A null
                        // element in the list throws at getNome.
                        if (!ErrorManager.check(municipal.getNome() != null)) {
                            return false;
                        } else if (!ErrorManager.check(municipal.getPathImmagineLogo() != null)) {
                            return false;
                        } else if (!ErrorManager.check(municipal.getInfo() != null)) {
                            return false;
                        } else if (!ErrorManager.check(municipal.getLocalita() != null)) {
                            return false;
                        } else if (!ErrorManager.check(municipal.getPartitaIva() != null)) {
                            return false;
                        } else if (!ErrorManager.check(municipal.getRagioneSociale() != null)) {
                            return false;
                        } else {

                            RealmQuery<MunicipalsTable> municipalsQuery = realmContext
                                    .getRealm()
                                    .where(MunicipalsTable.class);

                            // Entries whose nome already exists are skipped rather than updated.
                            // Rows created earlier in this same loop are visible to this query, so
                            // a name repeated within the list is inserted only once.
                            MunicipalsTable checkMunicipals = municipalsQuery.equalTo("nome", municipal.getNome()).findFirst();

                            if (checkMunicipals == null) {

                                int identifierLoaded = 1;

                                try {
                                    // Recomputed on every iteration after the previous
                                    // createObject, so new names added to an empty table get 1, 2,
                                    // 3 in list order.
                                    identifierLoaded = (int) ((long) realmContext.getRealm()
                                            .where(MunicipalsTable.class)
                                            .max("identifier") + (long) 1);
                                } catch (Exception e) {
                                    Logger.printStackTrace(e);
                                }

                                int identifier = identifierLoaded;

                                // Unlike the message tables, this row is created directly in the
                                // realm before its fields are set, which is why the next
                                // iteration's max query and name check can see it.
                                MunicipalsTable municipalsTable =
                                        realmContext.getRealm().createObject(MunicipalsTable.class);

                                municipalsTable.setIdentifier(identifier);
                                municipalsTable.setNome(municipal.getNome());
                                municipalsTable.setInfo(municipal.getInfo());
                                municipalsTable.setPathImmagineLogo(municipal.getPathImmagineLogo());
                                municipalsTable.setWebsite(municipal.getWebsite());
                                municipalsTable.setLocalita(municipal.getLocalita());
                                municipalsTable.setNumeroTelefono(municipal.getNumeroTelefono());
                                municipalsTable.setOrdinamento(municipal.getOrdinamento());
                                municipalsTable.setNote(municipal.getNote());
                                municipalsTable.setPartitaIva(municipal.getPartitaIva());
                                municipalsTable.setRagioneSociale(municipal.getRagioneSociale());

                                realmContext.getRealmObjectList().add(municipalsTable);
                            }
                        }
                    }

                    return true;
                }
            }
        }).completed();
    }

    public int getMessagesCount(final int threadId) {
        return manager.executeSync(new RealmReadOperation() {
            @Override
            protected boolean execute(RealmContext realmContext) {

                RealmQuery<MessagesTable> messagesQuery = realmContext.getRealm()
                        .where(MessagesTable.class);
                // Rows flagged as removed are not counted. The long count is narrowed to int for
                // the returned value.
                long messagesCount = messagesQuery
                        .equalTo("threadId", threadId)
                        .equalTo("removed", false)
                        .count();

                realmContext.setReturnedValue((int) messagesCount);

                return true;
            }
        }).toInt();
    }

    public boolean existMessages(final int threadId) {
        return manager.executeSync(new RealmReadOperation() {
            @Override
            protected boolean execute(RealmContext realmContext) {

                RealmQuery<MessagesTable> messageQuery = realmContext.getRealm().where(MessagesTable.class);
                // Uses the same filter as getMessagesCount: true only when at least one
                // non-removed message exists in the thread.
                MessagesTable message = messageQuery
                        .equalTo("threadId", threadId)
                        .equalTo("removed", false)
                        .findFirst();

                realmContext.setReturnedValue(message != null);
                return true;
            }
        }).toBoolean();
    }
}
