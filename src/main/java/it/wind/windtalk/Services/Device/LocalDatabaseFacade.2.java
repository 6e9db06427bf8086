package it.wind.windtalk.Services.Device;
import android.content.res.Resources;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import it.wind.windtalk.DataModel.ContactBook.Contact;
import it.wind.windtalk.DataModel.ShopsWind;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Foundations.Utils.StorageUtility;
import it.wind.windtalk.R;
import it.wind.windtalk.Services.Device.Realm.Database.AccountTable;
import it.wind.windtalk.Services.Device.Realm.Database.GroupsTable;
import it.wind.windtalk.Services.Device.Realm.Database.GroupsUsersTable;
import it.wind.windtalk.Services.Device.Realm.Database.MessagesTable;
import it.wind.windtalk.Services.Device.Realm.Database.ThreadsTable;
import it.wind.windtalk.Services.Device.Realm.Database.UserTable;
import it.wind.windtalk.Services.Device.Realm.RealmContext;
import it.wind.windtalk.Services.Device.Realm.RealmManager;
import it.wind.windtalk.Services.Device.Realm.RealmReadOperation;
import it.wind.windtalk.Services.Device.Realm.RealmWriteOperation;
import it.wind.windtalk.Services.Device.Tables.DBGroup;
import it.wind.windtalk.Services.Device.Tables.DBThread;
import it.wind.windtalk.Services.Server.OutputParameters;
import it.wind.windtalk.Utilities.Application;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Facade over the Realm database. Each public method runs one read or write operation
 * synchronously through RealmManager and unwraps its result.
 */
public class LocalDatabaseFacade
{
    /**
     * One minute in milliseconds, used to date preset first messages one minute earlier than the
     * reference date.
     */
    private int MINUTE = 60000;
    private RealmManager manager = RealmManager.getManager();
    private StorageUtility storageUtility;

    /**
     * Restituisce la lista di tutti i contatti presenti all'interno della rubrica
     * @return Lista di tutti i contatti presenti all'interno della rubrica
     */

    public List<HashMap<String, Object>> loadContacts() {
        return (List<HashMap<String, Object>>) manager.executeSync(new RealmReadOperation() {
            @Override
            protected boolean execute(RealmContext context) {
                Logger.i("Application", "loadContacts " + it.wind.windtalk.Foundations.Utils.Utils.getTimestamp());
                UserTable user = getUser(context.getRealm());
                Logger.i("Application", "loadContacts user" + it.wind.windtalk.Foundations.Utils.Utils.getTimestamp());
                // With no user row an empty list is returned rather than null, so callers can
                // always iterate the result.
                if(!ErrorManager.check(user != null))
                {
                    context.setReturnedValue(new ArrayList<HashMap<String, Object>>());
                    return true;
                }
                RealmQuery<AccountTable> accountQuery = context.getRealm().where(AccountTable.class);
                RealmResults<AccountTable> contacts = accountQuery.findAll();

                Logger.i("Application", "loadContacts after query" + it.wind.windtalk.Foundations.Utils.Utils.getTimestamp());

                List<HashMap<String, Object>> contactsList = new ArrayList<>();
                for (AccountTable contact : contacts) {
                    HashMap<String, Object> contactHashMap = new HashMap<>();

                    // Rows without an account identifier are skipped. A null nickname or personal
                    // status becomes an empty string, while the contact book name and avatar may
                    // still be null in the map.
                    if (contact != null && ErrorManager.check(contact.getAccountIdentifier() != null)) {
                        String nickname = "";
                        String personalStatus = "";

                        if (contact.getNickname() != null) {
                            nickname = contact.getNickname();
                        }

                        if (contact.getPersonalStatus() != null) {
                            personalStatus = contact.getPersonalStatus();
                        }

                        contactHashMap.put("ACCOUNT_IDENTIFIER", contact.getAccountIdentifier());
                        contactHashMap.put("NICKNAME", nickname);
                        contactHashMap.put("CONTACTBOOK_NAME", contact.getContactBookName());
                        contactHashMap.put("PERSONAL_STATUS", personalStatus);
                        contactHashMap.put("PERSISTENT", contact.isPersistent());
                        contactHashMap.put("BLOCKED", contact.isBlocked());
                        contactHashMap.put(OutputParameters.SERVER_FILENAME, contact.getAvatar());

                        // Skips the row whose identifier equals the current user's id, so the user
                        // never appears in the own contact list.
                        if (contact.getIdentifier() != user.getUserId()) {
                            contactsList.add(contactHashMap);
                        }
                    }
                }

                Logger.i("Application", "loadContacts return" + it.wind.windtalk.Foundations.Utils.Utils.getTimestamp());
                context.setReturnedValue(contactsList);
                return true;
            }
        }).getResult();
    }

    /**
     * Verifica la presenza di almeno una conversazione valida (ovvero con almeno un messaggio scambiato)
     * @return <tt>true</tt> se presente almeno una conversazione valida
     */
    public Boolean existValidThread() {
        return ((Boolean) manager.executeSync(new RealmReadOperation() {
            @Override
            protected boolean execute(RealmContext context) {
                // A thread counts as valid only once its lastMessageString is set. Threads created
                // without a preset message do not count.
                ThreadsTable threadsTable = context.getRealm().where(ThreadsTable.class).isNotNull("lastMessageString").findFirst();
                context.setReturnedValue(threadsTable != null);
                return true;
            }
        }).getResult()).booleanValue();
    }

    public List<DBThread> loadThreads() {
        return (List<DBThread>) manager.executeSync(new RealmReadOperation() {
            @Override
            protected boolean execute(RealmContext context) {
                RealmQuery<ThreadsTable> threadsQuery = context.getRealm().where(ThreadsTable.class);
                // Threads are sorted by last message date, newest first, and the result list keeps
                // that order.
                RealmResults<ThreadsTable> threadsTables = threadsQuery.findAllSorted("lastMessageDate", Sort.DESCENDING);
                List<DBThread> resultDBThreads = new ArrayList<>();
                for (ThreadsTable threadsTable : threadsTables) {
                    if (ErrorManager.check(threadsTable.getCreationDate() != null)) {
                        String groupIdentifierOrAccountIdentifier = null;
                        boolean isConversation = false;
                        // A positive account id marks a one-to-one conversation and a positive
                        // group id marks a group. If neither is positive, the thread is still
                        // added, with a null identifier and isConversation false.
                        if (threadsTable.getAccountId() > 0) {
                            groupIdentifierOrAccountIdentifier = loadAccountIdentifierById(context.getRealm(), threadsTable.getAccountId());
                            // A thread whose account or group row cannot be resolved is left out
                            // of the result instead of being returned with a null identifier.
                            if (!ErrorManager.check(groupIdentifierOrAccountIdentifier != null)) continue;
                            isConversation = true;
                        } else if (threadsTable.getGroupId() > 0) {
                            // This lookup runs its own synchronous read through the manager,
                            // nested inside the current read.
                            groupIdentifierOrAccountIdentifier = loadServerIdentifierByGroupId(threadsTable.getGroupId());
                            if (!ErrorManager.check(groupIdentifierOrAccountIdentifier != null)) continue;
                            isConversation = false;
                        }
                        resultDBThreads.add(new DBThread(groupIdentifierOrAccountIdentifier, isConversation, threadsTable, threadsTable.getLastMessageDate()));
                    }
                }

                context.setReturnedValue(resultDBThreads);
                return true;
            }
        }).getResult();
    }

    public boolean updateThreadArchived(final int threadId, final boolean isSetArchived) {
        return manager.executeSync( new RealmWriteOperation() {
            @Override
            protected boolean execute(RealmContext context) {
                RealmQuery<ThreadsTable> queryThreadsTable = context.getRealm().where(ThreadsTable.class);
                ThreadsTable threadsTable = queryThreadsTable.equalTo("identifier", threadId).findFirst();
                // Returns false when no thread has this id. Otherwise the changed thread is queued
                // so the write operation persists it.
                if (threadsTable == null) {
                    return false;
                } else {
                    threadsTable.setArchived(isSetArchived);
                    context.getRealmObjectList().add(threadsTable);
                    return true;
                }
            }
        }).completed();
    }

    private String loadAccountIdentifierById(Realm realm, int accountId)
    {
        AccountTable account = getAccountById(accountId, realm);
        if(!ErrorManager.check(account != null))
            return null;

        return account.getAccountIdentifier();
    }

    private int loadIdByAccountIdentifier(Realm realm, String accountIdentifier)
    {
        AccountTable account = getAccountByAccountIdentifier(accountIdentifier, realm);
        // Returns -1 for an unknown account identifier. Callers store this value as an account id
        // as it is.
        if(!ErrorManager.check(account != null))
            return -1;

        return account.getIdentifier();
    }

    public boolean groupExists(final String jidGroup) {

        return manager.executeSync(new RealmReadOperation() {
            @Override
            protected boolean execute(RealmContext context) {
                RealmQuery<GroupsTable> query = context.getRealm().where(GroupsTable.class);
                GroupsTable group = query.equalTo("serverIdentifier", jidGroup).findFirst();

                if (group != null) {
                    context.setReturnedValue(true);
                } else {
                    context.setReturnedValue(false);
                }

                return true;
            }
        }).toBoolean();
    }

    public int loadGroupIdByServerIdentifier(final String serverIdentifier) {

        return manager.executeSync(new RealmReadOperation() {
            @Override
            protected boolean execute(RealmContext context) {
                RealmQuery<GroupsTable> query = context.getRealm().where(GroupsTable.class);
                GroupsTable group = query.equalTo("serverIdentifier", serverIdentifier).findFirst();

                // For a missing group the returned value is set to -1 and the operation reports
                // failure.
                if (group == null) {
                    context.setReturnedValue(-1);
                    return false;
                }

                int identifier = group.getIdentifier();
                context.setReturnedValue(identifier);
                return true;
            }
        }).toInt();

    }

    private String loadServerIdentifierByGroupId(final int groupId) {

        return (String) manager.executeSync(new RealmReadOperation() {
            @Override
            protected boolean execute(RealmContext context) {
                RealmQuery<GroupsTable> query = context.getRealm().where(GroupsTable.class);
                GroupsTable group = query.equalTo("identifier", groupId).findFirst();

                // On a miss no returned value is set and the operation reports failure.
                if (group == null) {
                    return false;
                }

                String serverIdentifier = group.getServerIdentifier();
                context.setReturnedValue(serverIdentifier);
                return true;
            }
        }).getResult();
    }

    /**
     * Metodo di creazione thread relativo ad una nuova conversazione
     *
     * Questo metodo permette al sistema di creare un nuovo thread in relazione ad un account
     * @param accountIdentifier     Identificativo dell'account con il quale si vuole creare una
     *                              nuova conversazione
     * @param conversationDate      Data di creazione della nuova conversazione
     * @return                      <tt>true</tt> se il thread è stato creato correttamente,
     *                              <tt>false</tt> altrimenti
     */
    public Boolean createConversation(final String accountIdentifier, final Date conversationDate)
    {
        return manager.executeSync(new RealmWriteOperation()
        {
            @Override
            public boolean execute(RealmContext context)
            {
                // A null account identifier aborts the write before any row is created.
                if(!ErrorManager.check(accountIdentifier != null))
                    return false;

                int nextId = 1;
                try {
                    // The next thread id is the current maximum plus one, so a maximum of 41 gives
                    // 42. If the lookup throws, as it does on an empty table where there is no
                    // maximum, nextId stays 1.
                    nextId = (int) (context.getRealm().where(ThreadsTable.class).max("identifier").longValue() + 1);
                } catch (Exception error) {
                    error.getStackTrace();
                }
                // An unknown account identifier stores -1 as the thread's account id.
                int accountId = loadIdByAccountIdentifier(context.getRealm(), accountIdentifier);
                ThreadsTable threadsTable = new ThreadsTable();
                threadsTable.setIdentifier(nextId);
                threadsTable.setAccountId(accountId);
                threadsTable.setCreationDate(it.wind.windtalk.Foundations.Utils.Utils.getDatetime());
                threadsTable.setArchived(false);

                context.getRealmObjectList().add(threadsTable);

                // Il primo messaggio del thread precede di un minuto la data della conversazione
                Date groupsDate = it.wind.windtalk.Foundations.Utils.Utils.getDatetime();
                if (conversationDate != null) {
                    Logger.i("datetime***", "" + groupsDate);
                    // The preset first message is dated one minute before the conversation date,
                    // so 12:00:00 becomes 11:59:00. Without a conversation date the current
                    // datetime is kept.
                    groupsDate.setTime(conversationDate.getTime() - MINUTE);
                }
                Logger.i("datetime", "" + groupsDate);



                //Inserimento default account
                Resources resources = Application.getInstance().getResources();
                // Only the feedback account, shop accounts and the gamification account get a
                // preset first message and last-message fields. Any other account gets a thread
                // with no last message.
                if (accountIdentifier.equals(resources.getString(R.string.feedback_account_identifier))) {
                    String feedbackMessage = resources.getString(R.string.feedback_chat_message);
                    String defaultFeedbackServerId = resources.getString(R.string.feedback_chat_message_server_id);

                    threadsTable.setLastMessageServerId(defaultFeedbackServerId);
                    threadsTable.setLastMessageDate(groupsDate);
                    threadsTable.setLastMessageString(feedbackMessage);

                    // In each special branch the thread is also copied into the realm directly, in
                    // addition to being queued in the context's object list.
                    context.getRealm().copyToRealm(threadsTable);

                    createTextMessageImmediate(context, accountIdentifier, feedbackMessage, nextId, defaultFeedbackServerId, 7, null, groupsDate);

                    //Inserimento default shopsWind
                } else if (ShopsWind.getShopsWind().getShopWind(accountIdentifier) != null) {
                    String shopMessage = resources.getString(R.string.shop_chat_message);
                    String defaultShopServerId = resources.getString(R.string.shop_chat_message_server_id);

                    threadsTable.setLastMessageServerId(defaultShopServerId);
                    threadsTable.setLastMessageDate(groupsDate);
                    threadsTable.setLastMessageString(shopMessage);

                    context.getRealm().copyToRealm(threadsTable);

                    createTextMessageImmediate(context, accountIdentifier, shopMessage, nextId, defaultShopServerId, 7, null, groupsDate);

                } else if(accountIdentifier.equals(Application.getInstance().getResources().getString(R.string.gamification_account_identifier))) {

                    // These are the messages already stored for thread nextId that are not
                    // removed, oldest first. If there are any, the preset message is dated one
                    // minute before the earliest of them. A first message at 10:05:00 gives
                    // 10:04:00, so the preset message still sorts first.
                    RealmResults<MessagesTable> messagesTables = context.getRealm().where(MessagesTable.class)
                            .equalTo("threadId", nextId)
                            .equalTo("removed", false)
                            .findAllSorted("sendDate", Sort.ASCENDING);
                    Logger.i("allSorted", ""+messagesTables.size());
                    if (messagesTables != null && !messagesTables.isEmpty()) {
                        MessagesTable firstMessages = messagesTables.get(0);
                        Logger.i("allSorted", messagesTables.size()+"***date" +firstMessages.getSendDate());
                        groupsDate.setTime(firstMessages.getSendDate().getTime() - MINUTE);
                    }

                    String gamificationMessageServerId = resources.getString(R.string.gamification_chat_message_server_id);
                    String gamificationMessage = resources.getString(R.string.gamification_chat_message);

                    threadsTable.setLastMessageServerId(gamificationMessageServerId);
                    threadsTable.setLastMessageDate(groupsDate);
                    threadsTable.setLastMessageString(gamificationMessage);
                    context.getRealm().copyToRealm(threadsTable);
                    createTextMessage(accountIdentifier, gamificationMessage, nextId, gamificationMessageServerId, 7, null, groupsDate);
                }

                return true;
            }
        }).completed();
    }


    /**
     * Metodo che permette di effettuare la persistenza del nuovo gruppo sul realm
     *
     * @param serverIdentifier          Identificativo server del nuovo gruppo
     * @param name                      Nome del nuovo gruppo
     * @param avatar                    Immagine associata al nuovo gruppo
     * @param userAdministratorID       Identificativo server dell'utente amministratore
     * @param groupsUsers               Utenti partecipanti
     * @param joined                    Indica se l'utente ha aderito al gruppo
     * @return                          Identificativo del thread creato per il gruppo
     */
    public int createGroup(final String serverIdentifier, final String name, final byte[] avatar,
                           final String userAdministratorID, final Set<Contact> groupsUsers, final boolean joined) {
        // This convenience overload maps each contact to its account identifier. It passes a null
        // creation date, so the thread gets the current datetime.
        List<String> listaUtenti;
        listaUtenti = new ArrayList<String>(groupsUsers.size());
        for(Contact c : groupsUsers){
            listaUtenti.add(c.getAccountIdentifier());
        }
        return createGroup(serverIdentifier, name, avatar, userAdministratorID, null, listaUtenti, joined);
    }

    public int createGroup(final String serverIdentifier, final String name, final byte[] avatar, final String userAdministratorID, final Date creation, final List<String> userMembers, final boolean joined) {
        return manager.executeSync(new RealmWriteOperation() {
                    @Override
                    public boolean execute(RealmContext context) {
                        // A null server identifier, name, administrator or member list aborts the
                        // write with nothing queued. A null avatar is allowed and simply leaves
                        // the avatar unset.
                        if (!ErrorManager.check(serverIdentifier != null))
                            return false;

                        if (!ErrorManager.check(name != null))
                            return false;

                        if (!ErrorManager.check(userAdministratorID != null))
                            return false;

                        if (!ErrorManager.check(userMembers != null))
                            return false;

                        int nextGroupId = 1;
                        try {
                            // The next group id is the current maximum plus one, falling back to 1
                            // when the lookup throws.
                            nextGroupId = (int) (context.getRealm().where(GroupsTable.class).max("identifier").longValue() + 1);
                        } catch (Exception ex) {
                            Logger.printStackTrace(ex);
                        }

                        GroupsTable groupsTable = new GroupsTable();
                        groupsTable.setIdentifier(nextGroupId);             // ID gruppo Wind
                        groupsTable.setServerIdentifier(serverIdentifier);  // ID gruppo server
                        groupsTable.setJoined(joined);                      // joined yes o no

                        // Avatar del gruppo
                        if (avatar != null) {
                            // The avatar file is named after the server identifier, so the id
                            // "abc" gives "abc.jpg".
                            String avatarFileName = serverIdentifier + ".jpg";
                            storageUtility.saveAvatarToStorage(avatar, avatarFileName);
                            groupsTable.setAvatar(avatarFileName);
                        }

                        groupsTable.setName(name);

                        // An unknown administrator identifier stores -1 as the owner account id.
                        groupsTable.setOwnerAccountId(loadIdByAccountIdentifier(context.getRealm(), userAdministratorID));

                        context.getRealmObjectList().add(groupsTable);

             /* Creazione receipt per la tabella degli utenti appartenenti al gruppo */

                        int currentChatInTableId = 1;
                        try {
                            // Membership ids start at the current maximum plus one and are counted
                            // up locally, one per member. With a maximum of 10 and three members,
                            // the new rows get 11, 12 and 13.
                            currentChatInTableId = (int) (context.getRealm().where(GroupsUsersTable.class).max("identifier").longValue() + 1);
                        } catch (Exception ex) {
                            Logger.printStackTrace(ex);
                        }

                        // Creo le istanze per tutti gli utenti partecipanti al gruppo
                        for (String userIdentifier : userMembers) {
                            GroupsUsersTable groupsUsersTable = new GroupsUsersTable();
                            groupsUsersTable.setIdentifier(currentChatInTableId);
                            // A member whose account identifier is not found is stored with
                            // account id -1.
                            groupsUsersTable.setAccountId(loadIdByAccountIdentifier(context.getRealm(), userIdentifier));
                            groupsUsersTable.setGroupId(nextGroupId);

                            context.getRealmObjectList().add(groupsUsersTable);
                            currentChatInTableId += 1;
                        }

             /* Creazione della tupla relativa alla tabella del thread */
                        int nextThreadId = 1;
                        try {
                            // The next thread id is the current maximum plus one, falling back to
                            // 1 when the lookup throws.
                            nextThreadId = (int) (context.getRealm().where(ThreadsTable.class).max("identifier").longValue() + 1);
                        } catch (Exception ex) {
                            Logger.printStackTrace(ex);
                        }
                        ThreadsTable threadsTable = new ThreadsTable();
                        threadsTable.setIdentifier(nextThreadId);

                        threadsTable.setGroupId(nextGroupId);
                        threadsTable.setCreationDate(creation != null ? creation : it.wind.windtalk.Foundations.Utils.Utils.getDatetime());
                        context.getRealmObjectList().add(threadsTable);

                        // The caller receives the new thread id, not the group id.
                        context.setReturnedValue(nextThreadId);

                        return true;

                    }
                }
        ).toInt();
    }

    public DBGroup loadGroupByServerIdentifier(final String serverIdentifier)
    {
        Object obj = manager.executeSync(new RealmReadOperation()
        {
            @Override
            protected boolean execute(RealmContext context)
            {
                RealmQuery<GroupsTable> groupQuery = context.getRealm().where(GroupsTable.class);
                GroupsTable group = groupQuery.equalTo("serverIdentifier", serverIdentifier).findFirst();
                // For a missing group the operation reports failure and sets no DBGroup.
                if(ErrorManager.check(group != null))
                {
                    DBGroup dbGroup = new DBGroup(group,
                            loadAccountIdentifierById(context.getRealm(), group.getOwnerAccountId()),
                            loadGroupUsers(group.getIdentifier()));
                    context.setReturnedValue(dbGroup);
                    return true;
                }

                return false;
            }
        }).getResult();

        DBGroup group = null;
        // If the result is anything other than a DBGroup, for example because the group is
        // missing, this method returns null.
        if(obj instanceof DBGroup)
            group = (DBGroup) obj;

        return group;
    }

    public List<String> loadGroupUsers(final int groupId)
    {
        return (List<String>) manager.executeSync(new RealmReadOperation()
        {
            @Override
            protected boolean execute(RealmContext context)
            {
                RealmQuery<GroupsUsersTable> groupsUsersQuery = context.getRealm().where(GroupsUsersTable.class);
                RealmResults<GroupsUsersTable> groupsUsersTables = groupsUsersQuery.equalTo("groupId", groupId).findAll();
                List<String> users = new ArrayList<>(groupsUsersTables.size());
                for(GroupsUsersTable currUser : groupsUsersTables)
                {
                    // A membership row whose account is missing adds null. The list therefore has
                    // exactly one entry per membership row.
                    String accountIdentifier = loadAccountIdentifierById(context.getRealm(), currUser.getAccountId());
                    users.add(accountIdentifier);
                }

                context.setReturnedValue(users);
                return true;
            }
        }).getResult();
    }
}
