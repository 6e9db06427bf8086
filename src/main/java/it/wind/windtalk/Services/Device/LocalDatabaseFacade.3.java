package it.wind.windtalk.Services.Device;
import io.realm.RealmList;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import it.wind.windtalk.DataModel.Messaging.generic.GenericMessage;
import it.wind.windtalk.DataModel.Messaging.generic.GenericMessageItem;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Foundations.Utils.StorageUtility;
import it.wind.windtalk.Services.Device.Realm.Database.AccountTable;
import it.wind.windtalk.Services.Device.Realm.Database.GroupsTable;
import it.wind.windtalk.Services.Device.Realm.Database.GroupsUsersTable;
import it.wind.windtalk.Services.Device.Realm.Database.MessagesTable;
import it.wind.windtalk.Services.Device.Realm.Database.ThreadsTable;
import it.wind.windtalk.Services.Device.Realm.Database.genericMessage.GenericMessageItemTable;
import it.wind.windtalk.Services.Device.Realm.Database.genericMessage.GenericMessagesTable;
import it.wind.windtalk.Services.Device.Realm.RealmContext;
import it.wind.windtalk.Services.Device.Realm.RealmDeleteOperation;
import it.wind.windtalk.Services.Device.Realm.RealmManager;
import it.wind.windtalk.Services.Device.Realm.RealmReadOperation;
import it.wind.windtalk.Services.Device.Realm.RealmWriteOperation;
import it.wind.windtalk.Utilities.Utils;
import java.util.Date;
import java.util.List;

/**
 * Each public method wraps its work in a read, write or delete operation run synchronously by the
 * shared RealmManager. execute returns whether the operation completed. Rows to write or delete
 * are collected in the context's object list, and setDelete chooses which.
 */
public class LocalDatabaseFacade {
    private RealmManager manager = RealmManager.getManager();
    private StorageUtility storageUtility;

    public Boolean addGroupUsers(final String serverIdentifier, final List<String> groupUsers) {
        return manager.executeSync(new RealmWriteOperation() {
            @Override
            protected boolean execute(RealmContext realmContext) {
                boolean completion = false;
                if (ErrorManager.check(serverIdentifier != null) && ErrorManager.check(groupUsers != null)) {

                    // The group is matched by its server identifier; an unknown one leaves
                    // completion false.
                    RealmQuery<GroupsTable> groupsQuery = realmContext.getRealm().where(GroupsTable.class);
                    GroupsTable group = groupsQuery.equalTo("serverIdentifier", serverIdentifier).findFirst();

                    if (group != null) {

                        int groupId = group.getIdentifier();

                        int groupUserIdentifier;
                        {
                            groupUserIdentifier = 1;
                            try {
                                // max() is null on an empty table, so the unboxing throws and the
                                // caught exception leaves 1. Otherwise the next id is the stored
                                // maximum plus one, e.g. a maximum of 41 gives 42. The long is
                                // cast down to int.
                                groupUserIdentifier = (int) ((Long) realmContext.getRealm().where(GroupsUsersTable.class).max("identifier") + 1L);
                            } catch (Exception e) {
                                Logger.printStackTrace(e);
                            }
                        }

                        for (String groupUserAccountIdentifier : groupUsers) {

                            // This runs its own read through the manager and sees only stored
                            // rows, so a name listed twice in groupUsers is not caught by it.
                            if (!groupUserExist(groupUserAccountIdentifier, groupId)) {

                                GroupsUsersTable groupsUsersTable = new GroupsUsersTable();
                                groupsUsersTable.setIdentifier(groupUserIdentifier);
                                groupsUsersTable.setAccountId(loadIdByAccountIdentifier(realmContext.getRealm(), groupUserAccountIdentifier));
                                groupsUsersTable.setGroupId(groupId);
                                realmContext.getRealmObjectList().add(groupsUsersTable);
                                // max is read once before the loop, and rows queued in the context
                                // list are not in the realm yet, so the counter is advanced by
                                // hand. It moves only when a row is queued, which keeps ids
                                // consecutive, e.g. 42, 43, 44.
                                groupUserIdentifier++;
                            }
                        }

                        // completion is true once the group is found, even when every listed user
                        // was already a member. It is false only for a null argument or an unknown
                        // group.
                        completion = true;
                    }
                }
                return completion;
            }
        }).completed();
    }

    public Boolean removeGroupUsers(final String serverIdentifier, final List<String> groupUsers) {
        return manager.executeSync(new RealmDeleteOperation() {
            @Override
            protected boolean execute(RealmContext realmContext) {
                boolean completion = false;
                if (ErrorManager.check(serverIdentifier != null) && ErrorManager.check(groupUsers != null)) {

                    RealmQuery<GroupsTable> groupsQuery = realmContext.getRealm().where(GroupsTable.class);
                    GroupsTable group = groupsQuery.equalTo("serverIdentifier", serverIdentifier).findFirst();

                    if (group != null) {

                        int groupId = group.getIdentifier();
                        // From here on, objects added to the context list are taken as deletions.
                        realmContext.setDelete(true);
                        for (String groupUserAccountIdentifier : groupUsers) {

                            int accounID = loadIdByAccountIdentifier(realmContext.getRealm(), groupUserAccountIdentifier);
                            // a fresh query per user, conditions would otherwise accumulate
                            RealmQuery<GroupsUsersTable> groupsUsersQuery = realmContext.getRealm().where(GroupsUsersTable.class);
                            GroupsUsersTable groupsUser = groupsUsersQuery.equalTo("groupId", groupId).
                                    equalTo("accountId", accounID).findFirst();

                            if (groupsUser != null) {
                                realmContext.getRealmObjectList().add(groupsUser);
                            }
                        }
                        // completion is true once the group is found, even when none of the listed
                        // users had a membership row.
                        completion = true;
                    }
                }
                return completion;
            }
        }).completed();
    }

    private boolean groupUserExist(final String groupUserAccountIdentifier, final int groupId) {
        // A separate read through the manager, apart from any operation the caller is running.
        return manager.executeSync(new RealmReadOperation() {
            @Override
            protected boolean execute(RealmContext realmContext) {
                boolean completion;

                RealmQuery<GroupsUsersTable> groupsUsersQuery = realmContext.getRealm().where(GroupsUsersTable.class);
                GroupsUsersTable groupsUsers = groupsUsersQuery.equalTo("groupId", groupId).
                        equalTo("accountId", loadIdByAccountIdentifier(realmContext.getRealm(), groupUserAccountIdentifier)).findFirst();

                completion = groupsUsers != null;

                realmContext.setReturnedValue(completion);
                // The existence answer travels in the returned value read by toBoolean(). execute
                // always returns true, so the read itself always counts as completed.
                return true;
            }
        }).toBoolean();
    }

    public Boolean removeConversation(final int threadId) {
        return manager.executeSync(new RealmDeleteOperation() {
            @Override
            protected boolean execute(RealmContext realmContext) {
                boolean completion = false;

                RealmQuery<ThreadsTable> threadsQuery = realmContext.getRealm().where(ThreadsTable.class);
                ThreadsTable threadTable = threadsQuery.equalTo("identifier", threadId).findFirst();

                if (!ErrorManager.check(threadTable == null)) {

                    String accountIdentifier = loadAccountIdentifierById(realmContext.getRealm(), threadTable.getAccountId());

                    // An account name found among municipal entries has its tickets removed. Any
                    // other thread has its messages removed by thread id.
                    if (loadMunicipalByName(accountIdentifier).size() != 0) {
                        removeTicketsImmediate(realmContext, accountIdentifier);
                    } else {
                        // chat
                        removeMessagesImmediate(realmContext, threadTable.getIdentifier());
                    }
                    // in ogni casi anche se la commessa anche se la chat esiste ancora,non devo cancellarla.
                    // azzero i messaggi non letti e aggiorno la lista
                    threadTable.setUnReadMessagesCount(0);
                    // setDelete(false) switches the context from deleting to writing, so the
                    // thread added next is kept with its count reset rather than removed.
                    realmContext.setDelete(false);
                    realmContext.getRealmObjectList().add(threadTable);
                    completion = true;
                }
                return completion;
            }
        }).completed();
    }

    public Boolean removeGroup(final String serverIdentifier) {
        return manager.executeSync(new RealmDeleteOperation() {
            @Override
            protected boolean execute(RealmContext realmContext) {
                boolean completion = false;

                if (ErrorManager.check(serverIdentifier != null)) {

                    RealmQuery<GroupsTable> groupsQuery = realmContext.getRealm().where(GroupsTable.class);
                    GroupsTable group = groupsQuery.equalTo("serverIdentifier", serverIdentifier).findFirst();

                    if (group != null) {

                        // The avatar file below is deleted at once, before any database change, so
                        // it is gone even when the operation later reports false.
                        int groupId = group.getIdentifier();

                        // 1 cancello l' avatar del gruppo
                        storageUtility.deleteAvatarFromStorage(group.getAvatar());
                        // 2 cancello il gruppo
                        realmContext.setDelete(true);
                        realmContext.getRealmObjectList().add(group);

                        // recupero gli utenti che compongono il gruppo
                        RealmQuery<GroupsUsersTable> groupsUsersQuery = realmContext.getRealm().where(GroupsUsersTable.class);
                        RealmResults<GroupsUsersTable> groupsUsers = groupsUsersQuery.equalTo("groupId", groupId).findAll();
                        // cancello tutti i membri del gruppo.
                        realmContext.setDelete(true);
                        for (GroupsUsersTable groupUser : groupsUsers)
                            realmContext.getRealmObjectList().add(groupUser);

                        RealmQuery<ThreadsTable> threadsQuery = realmContext.getRealm().where(ThreadsTable.class);
                        ThreadsTable thread = threadsQuery.equalTo("groupId", groupId).findFirst();

                        if (thread != null) {
                            // cancello tutti i messaggi del lgruppo.
                            removeMessages(realmContext, thread.getIdentifier());
                            // cancello il thread.
                            realmContext.setDelete(true);
                            realmContext.getRealmObjectList().add(thread);
                            // completion turns true only when a thread exists for the group. A
                            // group without one returns false even though its row and members were
                            // already added to the delete list.
                            completion = true;
                        }
                    }
                }
                return completion;
            }
        }).completed();
    }

    public Boolean updateGroupOwner(final String ownerAccountIdentifier, final String serverIdentifier) {
        return manager.executeSync(new RealmWriteOperation() {
            @Override
            protected boolean execute(RealmContext realmContext) {
                boolean completion = false;

                if (ErrorManager.check(ownerAccountIdentifier != null) && ErrorManager.check(serverIdentifier != null)) {

                    RealmQuery<GroupsTable> groupsQuery = realmContext.getRealm().where(GroupsTable.class);
                    GroupsTable group = groupsQuery.equalTo("serverIdentifier", serverIdentifier).findFirst();

                    if (group != null) {
                        group.setOwnerAccountId(loadIdByAccountIdentifier(realmContext.getRealm(), ownerAccountIdentifier));
                        realmContext.getRealmObjectList().add(group);
                        completion = true;
                    }
                }
                return completion;
            }
        }).completed();
    }

    /**
     * synchronized serializes calls to this method on the same facade instance.
     */
    public synchronized Boolean updateGroupAvatar(final byte[] avatar, final String serverIdentifier) {
        return manager.executeSync(new RealmWriteOperation() {
            @Override
            protected boolean execute(RealmContext realmContext) {
                boolean completion = false;

                if (ErrorManager.check(avatar != null) && ErrorManager.check(serverIdentifier != null)) {

                    RealmQuery<GroupsTable> groupsQuery = realmContext.getRealm().where(GroupsTable.class);
                    GroupsTable group = groupsQuery.equalTo("serverIdentifier", serverIdentifier).findFirst();

                    if (group != null) {
                        // Only a file name is stored, built from the server identifier, e.g. "g7"
                        // gives "g7.jpg".
                        String filename = serverIdentifier + ".jpg";

                        // scrivo il nome del file nel db
                        group.setAvatar(filename);
                        realmContext.getRealmObjectList().add(group);
                        completion = true;
                    }
                }
                return completion;
            }
        }).completed();
    }

    public Boolean updateGroupName(final String name, final String serverIdentifier) {
        return manager.executeSync(new RealmWriteOperation() {
            @Override
            protected boolean execute(RealmContext realmContext) {
                boolean completion = false;
                if (ErrorManager.check(name != null) && ErrorManager.check(serverIdentifier != null)) {

                    RealmQuery<GroupsTable> groupsQuery = realmContext.getRealm().where(GroupsTable.class);
                    GroupsTable group = groupsQuery.equalTo("serverIdentifier", serverIdentifier).findFirst();

                    if (group != null) {
                        group.setName(name);
                        realmContext.getRealmObjectList().add(group);
                        completion = true;
                    }
                }
                return completion;
            }
        }).completed();
    }

    public boolean messageExist(final String serverMessageId) {
        return manager.executeSync(new RealmReadOperation() {
            @Override
            protected boolean execute(RealmContext realmContext) {
                boolean completion = false;

                if (ErrorManager.check(serverMessageId != null)) {

                    RealmQuery<MessagesTable> messageQuery = realmContext.getRealm().where(MessagesTable.class);
                    MessagesTable messages = messageQuery.equalTo("serverMessageId", serverMessageId).findFirst();
                    completion = messages != null;
                    realmContext.setReturnedValue(completion);
                    // execute reports false only for a null id. The existence answer itself is
                    // carried in the returned value.
                    completion = true;
                }
                return completion;
            }
        }).toBoolean();
    }

    public boolean messageExistByArchivedId(final String archivedMessageId) {
        return manager.executeSync(new RealmReadOperation() {
            @Override
            protected boolean execute(RealmContext realmContext) {
                boolean completion = false;

                // Unlike messageExist, a null id is not passed to ErrorManager; it only makes
                // execute return false.
                if (archivedMessageId != null) {

                    RealmQuery<MessagesTable> messageQuery = realmContext.getRealm().where(MessagesTable.class);
                    MessagesTable messages = messageQuery.equalTo("messageArchivedId", archivedMessageId).findFirst();
                    completion = messages != null;
                    realmContext.setReturnedValue(completion);
                    completion = true;
                }
                return completion;
            }
        }).toBoolean();
    }

    private Boolean createMessage(RealmContext realmContext, final String accountIdentifier, int senderId,
                                  int messageId, int threadId, int type, String serverMessageId, int statusMessage,
                                  String messageArchivedId, Date messageSendDate, String lastMessageString) {

        // Same id rule as for group users: stored maximum plus one, or 1 when the table is empty.
        int identifier = 1;
        try {
            identifier = (int) ((Long) realmContext.getRealm().where(MessagesTable.class).max("identifier") + 1L);
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }

        MessagesTable messagesTable = new MessagesTable();
        messagesTable.setIdentifier(identifier);
        messagesTable.setMessageId(messageId);
        messagesTable.setThreadId(threadId);
        messagesTable.setType(type);
        // A null send date is replaced by the current datetime.
        messagesTable.setSendDate(messageSendDate == null ? it.wind.windtalk.Foundations.Utils.Utils.getDatetime() : messageSendDate);
        messagesTable.setSenderId(senderId);
        messagesTable.setRemoved(false);

        if (serverMessageId != null)
            messagesTable.setServerMessageId(serverMessageId);

        if (messageArchivedId != null)
            messagesTable.setMessageArchivedId(messageArchivedId);

        messagesTable.setStatusMessage(statusMessage);
        realmContext.getRealmObjectList().add(messagesTable);
        Logger.i("createMessage", "" + messagesTable.getSenderId() + messagesTable.getSendDate());

        RealmQuery<ThreadsTable> threadsQuery = realmContext.getRealm().where(ThreadsTable.class);
        ThreadsTable table = threadsQuery.equalTo("identifier", threadId).findFirst();

        // The date stored on the message, including the default set above, is the one passed on,
        // so the thread's last date matches the message.
        updateLastMessageInThread(realmContext, threadId, accountIdentifier, serverMessageId, messagesTable.getSendDate(), lastMessageString, type);

        // The archived-id bookkeeping runs only for messages that carry one.
        if (messageArchivedId != null)
            updateArchivedIdSettingsTableImmediaty(realmContext, messageArchivedId);

        // Always returns true; a missing thread does not change the result.
        return true;
    }

    public Boolean updateLastMessageInThread(RealmContext realmContext, final int threadId, String accountIdentifier,
                                             final String serverMessageId, Date date, final String lastMessageString,
                                             final int type) {

        RealmQuery<ThreadsTable> threadsQuery = realmContext.getRealm().where(ThreadsTable.class);
        ThreadsTable threadsTable = threadsQuery.equalTo("identifier", threadId).findFirst();

        // With no thread for threadId nothing is queued, yet the method still returns true.
        if (threadsTable != null) {
            String userAccountIdentifier = loadUserAccountIdentifierImmediate(realmContext);
            // accountIdentifier must not be null here. The unread count grows only for messages
            // from someone other than the local user, so the user's own messages leave it
            // unchanged.
            if (!accountIdentifier.toString().equals(userAccountIdentifier)) {
                int currentCount = threadsTable.getUnReadMessagesCount();
                int newCount = currentCount + 1;
                threadsTable.setUnReadMessagesCount(newCount);
            }
            // A null server id keeps the thread's previous last-message id.
            if (serverMessageId != null)
                threadsTable.setLastMessageServerId(serverMessageId);
            threadsTable.setLastMessageDate(date);

            threadsTable.setLastMessageString(lastMessageString == null ? "" : lastMessageString);

            String senderGroup = loadNickContact(realmContext, accountIdentifier);
            // Without a nickname, the raw account identifier is shown as the last sender.
            if (senderGroup == null) {
                senderGroup = accountIdentifier;
            }
            threadsTable.setLastSenderGroup(senderGroup);
            realmContext.getRealmObjectList().add(threadsTable);
        }
        return true;
    }

    private String loadNickContact(RealmContext realmContext, String accountIdentifier) {
        AccountTable contact = getAccountByAccountIdentifier(accountIdentifier, realmContext.getRealm());
        // updateLastMessageInThread treats a null nickname as absent and falls back to the account
        // identifier.
        return contact.getNickname();
    }

    public boolean createGenericMessage(final GenericMessage message, final int threadId) {
        return manager.executeSync(new RealmWriteOperation() {
            @Override
            protected boolean execute(RealmContext realmContext) {
                // A null message throws rather than returning false.
                if (message == null)
                    throw new IllegalArgumentException();

                int identifierLoaded = 1;
                {
                    try {
                        // Same id rule for generic messages. This value is also reused as the
                        // message's messageId below.
                        identifierLoaded = (int) ((Long) realmContext.getRealm().where(GenericMessagesTable.class).max("identifier") + 1L);

                    } catch (Exception e) {
                        Logger.printStackTrace(e);
                    }
                }

                final int identifier = identifierLoaded;

                GenericMessagesTable table = new GenericMessagesTable();
                table.setIdentifier(identifier);
                table.setClassAction(message.getClassAction());
                table.setRopz(message.getRopz());
                table.setGenericMessageStatus(message.getGenericMessageStatus());
                table.setDisplayMessage(message.getDisplayMessage());

                int itemIdentifier = 1;
                {
                    try {
                        // Item ids are taken once from the stored maximum, or 1 when no item
                        // exists yet. They are then advanced per item below, because the queued
                        // items are not in the realm yet.
                        itemIdentifier = (int) ((Long) realmContext.getRealm().where(GenericMessageItemTable.class).max("identifier") + 1L);

                    } catch (Exception e) {
                        Logger.printStackTrace(e);
                    }
                }

                RealmList<GenericMessageItemTable> items = new RealmList<>();
                for (GenericMessageItem item : message.getItems()) {
                    GenericMessageItemTable itemTable = new GenericMessageItemTable();
                    itemTable.setIdentifier(itemIdentifier);

                    // These codes are stored as plain ints, so changing a value would change the
                    // meaning of rows already saved. An action, target, trigger or type not listed
                    // here throws, and nothing of the message is added to the context, since the
                    // table is queued only after the loop.
                    int actionCode;
                    switch (item.getAction()) {
                        case TEXT_CHANGE:
                            actionCode = 0;
                            break;
                        case IMAGE_CHANGE:
                            actionCode = 1;
                            break;
                        case IMAGE_OPEN:
                            actionCode = 2;
                            break;
                        case OPEN_BROWSER:
                            actionCode = 3;
                            break;
                        case HTTP_CALL_CONFIRM:
                            actionCode = 4;
                            break;
                        case HTTP_CALL:
                            actionCode = 5;
                            break;
                        case CHECKIN_ORDER:
                            actionCode = 6;
                            break;
                        default:
                            throw new IllegalArgumentException();
                    }

                    int targetCode;
                    switch (item.getTarget()) {
                        case NEXT_ITEM:
                            targetCode = 0;
                            break;
                        case URL:
                            targetCode = 1;
                            break;
                        default:
                            throw new IllegalArgumentException();
                    }

                    // A null trigger is stored as 0, the same code as TAP.
                    int triggerCode = 0;
                    if (item.getTrigger() != null) {
                        switch (item.getTrigger()) {
                            case TAP:
                                triggerCode = 0;
                                break;
                            case DOUBLE_TAP:
                                triggerCode = 1;
                                break;
                            case LONG_PRESS:
                                triggerCode = 2;
                                break;
                            default:
                                throw new IllegalArgumentException();
                        }
                    }

                    int typeCode;
                    switch (item.getType()) {
                        case DEFAULT:
                            typeCode = 0;
                            break;
                        case IMAGE:
                            typeCode = 1;
                            break;
                        case VIDEO:
                            typeCode = 2;
                            break;
                        case ANIMATION:
                            typeCode = 3;
                            break;
                        case TEXT:
                            typeCode = 4;
                            break;
                        case AUDIO:
                            typeCode = 5;
                            break;
                        default:
                            throw new IllegalArgumentException();
                    }

                    itemTable.setAction(actionCode);
                    itemTable.setActionTargetUrl(item.getActionTargetUrl());
                    itemTable.setCaption(item.getCaption());
                    itemTable.setTarget(targetCode);
                    itemTable.setTrigger(triggerCode);
                    itemTable.setType(typeCode);
                    itemTable.setValue(item.getValue());

                    items.add(itemTable);
                    itemIdentifier++;
                }

                table.setItems(items);
                realmContext.getRealmObjectList().add(table);
                int id = loadIdByAccountIdentifier(realmContext.getRealm(), message.getSenderAccountIdentifier());
                // The generic message's own identifier is passed as messageId, which ties the
                // MessagesTable row to the GenericMessagesTable row queued above. The display text
                // becomes the thread's last message string.
                createMessage(realmContext, message.getSenderAccountIdentifier(), id, identifier, threadId, 22, message.getServerMessageId(),
                        message.getStatusMessage(), message.getMessageArchivedId(), message.getSendDate(), message.getDisplayMessage());

                return true;
            }
        }).completed();
    }
}
