package it.wind.windtalk.Services.Device;

import io.realm.RealmList;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import it.wind.windtalk.DataModel.StickerObject;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Services.Device.Database.CreditTransferMessagesTable;
import it.wind.windtalk.Services.Device.Realm.Database.MessagesTable;
import it.wind.windtalk.Services.Device.Realm.Database.SeguimiMessagesTable;
import it.wind.windtalk.Services.Device.Realm.Database.SettingsTable;
import it.wind.windtalk.Services.Device.Realm.Database.StickerTable;
import it.wind.windtalk.Services.Device.Realm.Database.StickersSetTable;
import it.wind.windtalk.Services.Device.Realm.Database.TextMessagesTable;
import it.wind.windtalk.Services.Device.Realm.Database.ThreadsTable;
import it.wind.windtalk.Services.Device.Realm.RealmContext;
import it.wind.windtalk.Services.Device.Realm.RealmManager;
import it.wind.windtalk.Services.Device.Realm.RealmReadOperation;
import it.wind.windtalk.Services.Device.Realm.RealmWriteOperation;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Each public method wraps a read or write operation run synchronously by RealmManager. Write
 * operations add every row they change or create to the context's object list.
 */
public class LocalDatabaseFacade {

    private RealmManager manager = RealmManager.getManager();

    // ##############################SETTINGS TABLE###################################################
    // ###############################################################################################

    public String loadLastSpoolId() {
        // Returns the stored spool id. Fails without setting a value when no settings row exists.
        return (String) manager.executeSync(new RealmReadOperation() {
            @Override
            protected boolean execute(RealmContext realmContext) {
                RealmQuery<SettingsTable> realmQuery = realmContext.getRealm().where(SettingsTable.class);
                SettingsTable result = realmQuery.findFirst();
                if(result == null) {
                    return false;
                }
                String spoolId = result.getSpoolId();
                Logger.i("loadSpoolId 0", " " + spoolId);
                // An empty or null spool id falls back to the message archived id, and that id is
                // returned even when it is empty or null itself.
                if (spoolId == null || spoolId.equals("")) {
                    spoolId = result.getMessageArchivedId();
                    if (spoolId != null && !spoolId.equals("")) {
                        // The fallback id is saved through a separate updateSpoolId write, started
                        // while this read is still running. It is saved only when it is non-empty.
                        updateSpoolId(spoolId);
                    }
                }
                realmContext.setReturnedValue(spoolId);
                return true;
            }
        }).getResult();
    }
    
    public boolean clearSpoolId() {
        // Reports success even when there is no settings row.
        return manager.executeSync(new RealmWriteOperation() {
            @Override
            protected boolean execute(RealmContext realmContext) {
                RealmQuery<SettingsTable> realmQuery = realmContext.getRealm().where(SettingsTable.class);
                SettingsTable result = realmQuery.findFirst();

                if(result != null) {
                    // The spool id is cleared to an empty string, which loadLastSpoolId treats as
                    // unset and answers with the archived id.
                    result.setSpoolId("");
                }
                realmContext.getRealmObjectList().add(result);
                return true;
            }
        }).completed();
    }
    
    public boolean updateSpoolId(final String spoolId) {
        return manager.executeSync(new RealmWriteOperation() {
            @Override
            protected boolean execute(RealmContext realmContext) {
                if (!ErrorManager.check(spoolId != null)) {
                    return false;
                }
                Logger.i("updateSpoolIdBefore", " " + spoolId);
                RealmQuery<SettingsTable> realmQuery = realmContext.getRealm().where(SettingsTable.class);
                SettingsTable result = realmQuery.findFirst();
                // Unlike updateArchivedIdSettingsTableImmediaty, this never creates the settings
                // row, so it fails until one exists.
                if(result != null) {
                    result.setSpoolId(spoolId);
                    realmContext.getRealmObjectList().add(result);
                    Logger.i("updateSpoolId", " " + spoolId);
                    return true;
                }
                return false;
            }
        }).completed();
    }
    
    public boolean updateArchivedIdSettingsTable(final String archivedId) {
        // Runs the shared update inside a write operation of its own.
        return manager.executeSync(new RealmWriteOperation() {
            @Override
            protected boolean execute(RealmContext realmContext) {
                return updateArchivedIdSettingsTableImmediaty(realmContext, archivedId);
            }
        }).completed();
    }

    /**
     * Takes an existing context so the update can join a write already in progress instead of
     * starting a new one.
     */
    private boolean updateArchivedIdSettingsTableImmediaty(RealmContext realmContext, String archivedId) {
        if (!ErrorManager.check(archivedId != null)) {
            return false;
        }
        RealmQuery<SettingsTable> realmQuery = realmContext.getRealm().where(SettingsTable.class);
        SettingsTable result = realmQuery.findFirst();
        // The archived id is the only setting that creates the settings row when it is missing.
        if(result == null) {
            result = new SettingsTable();
        }
        result.setMessageArchivedId(archivedId);
        Logger.i("SpoolId", "updateArchivedIdSettingsTableImmediaty" + archivedId);
        realmContext.getRealmObjectList().add(result);
        return true;
    }

    public boolean messageArchivedIdExist(final String messageArchivedId) {
        return manager.executeSync(new RealmReadOperation() {
            @Override
            protected boolean execute(RealmContext realmContext) {
                // A null id makes the read fail with a warning instead of answering false.
                if (!ErrorManager.check(messageArchivedId != null, ErrorManager.Severity.WARNING)) {
                    return false;
                }

                RealmQuery<MessagesTable> realmQuery = realmContext.getRealm().where(MessagesTable.class);
                MessagesTable result = realmQuery.equalTo("messageArchivedId", messageArchivedId).findFirst();
                if (result != null) {
                    realmContext.setReturnedValue(true);
                } else {
                    realmContext.setReturnedValue(false);
                }

                return true;
            }
        }).toBoolean();
    }

    public boolean conversationExists(final String accountIdentifier) {
        return manager.executeSync(new RealmReadOperation() {
            @Override
            protected boolean execute(RealmContext realmContext) {
                if (!ErrorManager.check(accountIdentifier != null, ErrorManager.Severity.WARNING)) {
                    return false;
                }

                RealmQuery<ThreadsTable> realmQuery = realmContext.getRealm().where(ThreadsTable.class);
                // Only the accountId column is matched, so a thread that has just a group id is
                // not found here.
                ThreadsTable result = realmQuery.equalTo("accountId", loadIdByAccountIdentifier(realmContext.getRealm(), accountIdentifier)).findFirst();
                if (result != null) {
                    realmContext.setReturnedValue(true);
                } else {
                    realmContext.setReturnedValue(false);
                }

                return true;
            }
        }).toBoolean();
    }

    public HashMap<String, Object> getConversation(final String accountIdentifier) {
        return (HashMap<String, Object>) manager.executeSync(new RealmReadOperation() {
            @Override
            protected boolean execute(RealmContext realmContext) {
                if (!ErrorManager.check(accountIdentifier != null)) {
                    return false;
                }

                HashMap<String, Object> threadHashMap = new HashMap<String, Object>();
                int accountID = loadIdByAccountIdentifier(realmContext.getRealm(), accountIdentifier);
                RealmQuery<ThreadsTable> realmQuery = realmContext.getRealm().where(ThreadsTable.class);
                ThreadsTable result = realmQuery.equalTo("accountId", accountID).findFirst();
                // A missing thread is not a failure: the operation succeeds without setting a
                // value, so the map built here is never returned.
                if (result == null) {
                    return true;
                }

                // A thread without a creation date fails the whole read, because that date is also
                // the fallback for LAST_MESSAGE_DATE_TIME.
                if (!ErrorManager.check(result.getCreationDate() != null)) {
                    return false;
                }
                threadHashMap.put("CREATION_DATE", result.getCreationDate());
                // These warn when neither or both of account id and group id are set, but the map
                // is still built.
                ErrorManager.check(result.getAccountId() != 0 || result.getGroupId() != 0, ErrorManager.Severity.WARNING);
                ErrorManager.check(!(result.getAccountId() > 0 && result.getGroupId() > 0), ErrorManager.Severity.WARNING);

                threadHashMap.put("LAST_MESSAGE_DATE", result.getLastMessageDate());
                threadHashMap.put("LAST_MESSAGE_SERVER_ID", result.getLastMessageServerId());
                threadHashMap.put("LAST_MESSAGE_STRING", result.getLastMessageString());
                threadHashMap.put("LAST_SENDER_GROUP_STRING", result.getLastSenderGroup());

                // The caller's identifier is stored under ACCOUNT_IDENTIFIER or
                // GROUP_SERVER_IDENTIFIER depending on which id is positive. It is stored under
                // neither when both are zero.
                if (result.getAccountId() > 0) {
                    threadHashMap.put("ACCOUNT_IDENTIFIER", accountIdentifier);
                } else if (result.getGroupId() > 0) {
                    threadHashMap.put("GROUP_SERVER_IDENTIFIER", accountIdentifier);
                }

                threadHashMap.put("THREAD_ID", result.getIdentifier());
                threadHashMap.put("ARCHIVED", result.isArchived());

                RealmQuery<MessagesTable> realmQueryMax = realmContext.getRealm().where(MessagesTable.class);
                // LAST_MESSAGE_DATE_TIME is the newest send date among non-removed messages in the
                // thread, or the creation date when there are none.
                Date maximumDateResult = realmQueryMax.equalTo("threadId", result.getIdentifier()).equalTo("removed", false).maximumDate("sendDate");

                if (maximumDateResult != null) {
                    threadHashMap.put("LAST_MESSAGE_DATE_TIME", maximumDateResult);
                } else {
                    threadHashMap.put("LAST_MESSAGE_DATE_TIME", result.getCreationDate());
                }

                realmContext.setReturnedValue(threadHashMap);
                return true;
            }
        }).getResult();
    }

    public String loadDraft(final int threadId) {
        return (String) manager.executeSync(new RealmReadOperation() {
            @Override
            protected boolean execute(RealmContext realmContext) {
                RealmQuery<ThreadsTable> realmQuery = realmContext.getRealm().where(ThreadsTable.class);
                ThreadsTable result = realmQuery.equalTo("identifier", threadId).findFirst();
                // A missing thread fails the read, so no draft value is set.
                if(result == null) {
                    return false;
                }
                String draft = result.getDraft();
                realmContext.setReturnedValue(draft);

                return true;
            }
        }).getResult();
    }

    public boolean saveDraft(final int threadId, final String draft) {
        return manager.executeSync(new RealmWriteOperation() {

            @Override
            protected boolean execute(RealmContext realmContext) {
                // A null draft is rejected, so clearing a draft needs an empty string. An unknown
                // thread id fails the write.
                if (!ErrorManager.check(draft != null)) {
                    return false;
                }

                RealmQuery<ThreadsTable> realmQuery = realmContext.getRealm().where(ThreadsTable.class);
                ThreadsTable result = realmQuery.equalTo("identifier", threadId).findFirst();
                if (result != null) {
                    result.setDraft(draft);
                    realmContext.getRealmObjectList().add(result);

                    return true;
                }
                return false;

            }
        }).completed();
    }
    
    public boolean clearSendingMessages() {
        return manager.executeSync(new RealmWriteOperation() {
            @Override
            protected boolean execute(RealmContext realmContext) {
                RealmQuery<MessagesTable> realmQuery = realmContext.getRealm().where(MessagesTable.class);
                // Messages left in status 4 are put back to status 1
                RealmResults<MessagesTable> results = realmQuery.equalTo("statusMessage", 4).findAll();
                for(MessagesTable result : results) {
                    result.setStatusMessage(1);
                    realmContext.getRealmObjectList().add(result);
                }
                // Succeeds even when no message is in status 4, and it applies to all threads.
                return true;
            }
        }).completed();
    }

    public Date getDateLastMessageReceived(final int threadId) {
        return (Date) manager.executeSync(new RealmReadOperation() {
            @Override
            protected boolean execute(RealmContext realmContext) {
                String userAccountIdentifier = loadUserAccountIdentifierImmediate(realmContext);

                int userAccountId = loadIdByAccountIdentifier(realmContext.getRealm(), userAccountIdentifier);
                ArrayList<HashMap<String, Object>> messagesReceived = new ArrayList<HashMap<String, Object>>();
                RealmQuery<MessagesTable> realmQuery = realmContext.getRealm().where(MessagesTable.class);
                // The newest send date among non-removed messages in the thread. With no such
                // message, the read fails and sets no value.
                Date result = realmQuery.equalTo("threadId", threadId).equalTo("removed", false).maximumDate("sendDate");
                if (result != null) {
                    realmContext.setReturnedValue(result);
                    return true;
                }
                return false;
            }
        }).getResult();
    }

    public boolean updateArchivedId(final String archivedId, final String messageStanzaId) {
        return manager.executeSync(new RealmWriteOperation() {
            @Override
            protected boolean execute(RealmContext realmContext) {
                if (!ErrorManager.check(messageStanzaId != null) ||
                        !ErrorManager.check(archivedId != null)) {
                    return false;
                }

                RealmQuery<MessagesTable> realmQuery = realmContext.getRealm().where(MessagesTable.class);
                // Matches by server message id across all threads and updates only the first hit.
                MessagesTable result = realmQuery.equalTo("serverMessageId", messageStanzaId).findFirst();
                if (result != null) {
                    result.setMessageArchivedId(archivedId);
                    realmContext.getRealmObjectList().add(result);
                    return true;
                }

                return false;
            }
        }).completed();
    }

    public boolean updateDateMessage(final int threadId, final String serverMessageId, final Date date) {
        return manager.executeSync(new RealmWriteOperation() {
            @Override
            protected boolean execute(RealmContext realmContext) {
                if (!ErrorManager.check(serverMessageId != null)) {
                    return false;
                }

                RealmQuery<MessagesTable> realmQuery = realmContext.getRealm().where(MessagesTable.class);
                MessagesTable result = realmQuery.equalTo("threadId", threadId).equalTo("serverMessageId", serverMessageId).findFirst();

                if (result != null) {
                    MessagesTable row = result;
                    // The date is not null-checked, so a null date clears both the message send
                    // date and the thread's last message date.
                    row.setSendDate(date);
                    realmContext.getRealmObjectList().add(row);

                    RealmQuery<ThreadsTable> realmQuery2 = realmContext.getRealm().where(ThreadsTable.class);
                    ThreadsTable result2 = realmQuery2.equalTo("identifier", threadId).findFirst();

                    // The message date is saved even when the thread row is missing, and the call
                    // still reports success.
                    if (result2 != null) {
                        ThreadsTable row2 = result2;
                        row2.setLastMessageDate(date);
                        realmContext.getRealmObjectList().add(row2);
                    }

                    return true;
                }
                return false;
            }
        }).completed();
    }

    // ##############################TEXT MESSAGES TABLE###################################################
    // ###############################################################################################

    public boolean updateTextMessage(final int threadId, final String serverMessageId, final String textMessage) {
        return manager.executeSync(new RealmWriteOperation() {
            @Override
            protected boolean execute(RealmContext realmContext) {
                if (!ErrorManager.check(serverMessageId != null)) {
                    return false;
                }

                RealmQuery<MessagesTable> realmQuery = realmContext.getRealm().where(MessagesTable.class);
                MessagesTable result = realmQuery.equalTo("threadId", threadId).equalTo("serverMessageId", serverMessageId).findFirst();

                if (result != null) {
                    // The text row is found through the message's local messageId, not through the
                    // server id given by the caller.
                    TextMessagesTable textMessagesTable = loadTextMessage(result.getMessageId());
                    textMessagesTable.setTextMessage(textMessage);
                    realmContext.getRealmObjectList().add(textMessagesTable);
                    return true;

                }
                return false;
            }
        }).completed();
    }

    // ##############################CREDIT_TRANSFER TABLE###################################################
    // ###############################################################################################

    public boolean updateCreditTransfertMessage(final int threadId, final String serverMessageId, final String donor, final String receiver
            , final String amount, final String messageId, final String result, final String text) {
        return manager.executeSync(new RealmWriteOperation() {
            @Override
            protected boolean execute(RealmContext realmContext) {
                if (!ErrorManager.check(serverMessageId != null)) {
                    return false;
                }

                RealmQuery<MessagesTable> realmQuery = realmContext.getRealm().where(MessagesTable.class);
                MessagesTable resultMessagesTable = realmQuery.equalTo("threadId", threadId).equalTo("serverMessageId", serverMessageId).findFirst();

                if (resultMessagesTable != null) {
                    CreditTransferMessagesTable creditTransferMessageTable = loadCreditTransferMessage(resultMessagesTable.getMessageId());

                    // A message without a credit transfer row makes the update fail, and every
                    // field is overwritten, including with nulls.
                    if (creditTransferMessageTable != null) {
                        creditTransferMessageTable.setDonor(donor);
                        creditTransferMessageTable.setReceiver(receiver);
                        creditTransferMessageTable.setAmount(amount);
                        creditTransferMessageTable.setMessageId(messageId);
                        creditTransferMessageTable.setResult(result);
                        creditTransferMessageTable.setText(text);
                        realmContext.getRealmObjectList().add(creditTransferMessageTable);
                        return true;
                    }

                }
                return false;
            }
        }).completed();
    }
    
    // ##############################SEGUIMI TABLE###################################################
    // ###############################################################################################

	public boolean updateExpiredDateSeguimiMessage(final Date expiredDatetime, final String serverMessageId, final String status) {
		return manager.executeSync(new RealmWriteOperation() {
			@Override
			protected boolean execute(RealmContext realmContext) {
				if (!ErrorManager.check(serverMessageId != null)) {
					return false;
				}

				RealmQuery<MessagesTable> realmQuery = realmContext.getRealm().where(MessagesTable.class);
				// The message is matched by server id alone, with no thread filter, so the first
				// match across all threads is updated.
				MessagesTable result = realmQuery.equalTo("serverMessageId", serverMessageId).findFirst();

				if (result != null) {
					SeguimiMessagesTable seguimiMessagesTable = loadSeguimiMessage(result.getMessageId());

					Logger.i("message", "EXPIRED" + String.valueOf(expiredDatetime) + "*SEND DATE" + result.getSendDate() + " status:" + status);
					// The expiry date is always overwritten, even with null, while a null status
					// leaves the stored status unchanged.
					seguimiMessagesTable.setExpiredDate(expiredDatetime);
					if(status != null) {
						seguimiMessagesTable.setStatus(status);
					} else {
						Logger.i("updateExpiredDateSeguimiMessage", "status == null");
					}
					realmContext.getRealmObjectList().add(seguimiMessagesTable);
					return true;
				}
				return false;
			}
		}).completed();
	}

    // ##############################STICKER SETS TABLE###################################################
    // ###############################################################################################

    public boolean addStickerSet(final String stickerSetId, final String stickerSetName, final String stickerSetAuthor,
                                 final boolean stickerSetEnable, final int stickerSetVersion, final ArrayList<StickerObject> stickers) {
        return manager.executeSync(new RealmWriteOperation() {
            @Override
            protected boolean execute(RealmContext realmContext) {
                int identifierLoaded = 1;
                try {
                    // When the sticker set table is empty, max() has nothing to return, so
                    // unboxing throws and the caught exception leaves the identifier at 1.
                    // Otherwise the new set gets the current maximum plus one.
                    identifierLoaded = (int) ((Long) realmContext.getRealm().where(StickersSetTable.class).max("identifier") + 1L);
                } catch (Exception e) {
                    Logger.printStackTrace(e);
                }
                final int identifier = identifierLoaded;
                final StickersSetTable stickerSet = new StickersSetTable();
                stickerSet.setIdentifier(identifier);
                stickerSet.setStickerSetId(stickerSetId);
                stickerSet.setStickerSetName(stickerSetName);
                stickerSet.setStickerSetAuthor(stickerSetAuthor);
                stickerSet.setStickerSetVersion(stickerSetVersion);
                stickerSet.setStickerSetEnabled(stickerSetEnable);

                RealmList<StickerTable> stickersTable = new RealmList<>();

                for (int i = 0; i < stickers.size(); i++) {
                    int stickerIdentifier = 1;
                    try {
                        Long max = (Long) realmContext.getRealm().where(StickerTable.class).max("identifier");
                        if (max != null) {
                            // The new stickers are only added to the context list, not queried
                            // back, so adding i keeps their ids distinct within one call. With a
                            // max of 10, three stickers get 11, 12 and 13; with an empty table
                            // they get 1, 2 and 3.
                            stickerIdentifier = (int) (max.longValue() + i + 1);
                        } else {
                            stickerIdentifier = i + 1;
                        }
                    } catch (Exception e) {
                        Logger.printStackTrace(e);
                    }
                    final StickerTable stickerTable = new StickerTable();
                    stickerTable.setIdentifier(stickerIdentifier);
                    stickerTable.setStickerId(stickers.get(i).getStickerId());
                    stickerTable.setStickerText(stickers.get(i).getStickerText());
                    stickersTable.add(stickerTable);
                    realmContext.getRealmObjectList().add(stickerTable);
                }

                stickerSet.setStickers(stickersTable);
                realmContext.getRealmObjectList().add(stickerSet);
                return true;
            }
        }).completed();
    }

}
