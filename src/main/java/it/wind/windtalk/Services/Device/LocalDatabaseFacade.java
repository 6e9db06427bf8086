package it.wind.windtalk.Services.Device;

import android.content.Context;
import io.realm.Realm;
import io.realm.RealmQuery;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Foundations.Utils.StorageUtility;
import it.wind.windtalk.Services.Device.Realm.Database.AccountTable;
import it.wind.windtalk.Services.Device.Realm.Database.UserTable;
import it.wind.windtalk.Services.Device.Realm.RealmContext;
import it.wind.windtalk.Services.Device.Realm.RealmDeleteOperation;
import it.wind.windtalk.Services.Device.Realm.RealmManager;
import it.wind.windtalk.Services.Device.Realm.RealmReadOperation;
import it.wind.windtalk.Services.Device.Realm.RealmWriteOperation;
import it.wind.windtalk.Utilities.Utils;
import java.util.Date;
import android.content.res.Resources;
import io.realm.RealmResults;
import io.realm.Sort;
import it.wind.windtalk.DataModel.ContactBook.Contact;
import it.wind.windtalk.DataModel.ShopsWind;
import it.wind.windtalk.R;
import it.wind.windtalk.Services.Device.Realm.Database.GroupsTable;
import it.wind.windtalk.Services.Device.Realm.Database.GroupsUsersTable;
import it.wind.windtalk.Services.Device.Realm.Database.MessagesTable;
import it.wind.windtalk.Services.Device.Realm.Database.ThreadsTable;
import it.wind.windtalk.Services.Device.Tables.DBGroup;
import it.wind.windtalk.Services.Device.Tables.DBThread;
import it.wind.windtalk.Services.Server.OutputParameters;
import it.wind.windtalk.Utilities.Application;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import io.realm.RealmList;
import it.wind.windtalk.DataModel.Messaging.generic.GenericMessage;
import it.wind.windtalk.DataModel.Messaging.generic.GenericMessageItem;
import it.wind.windtalk.Services.Device.Realm.Database.genericMessage.GenericMessageItemTable;
import it.wind.windtalk.Services.Device.Realm.Database.genericMessage.GenericMessagesTable;
import it.wind.windtalk.Services.Device.Database.CreditTransferMessagesTable;
import it.wind.windtalk.Services.Device.Realm.Database.AudioMessagesTable;
import it.wind.windtalk.Services.Device.Realm.Database.ImageMessagesTable;
import it.wind.windtalk.Services.Device.Realm.Database.InvioCreditoMessagesTable;
import it.wind.windtalk.Services.Device.Realm.Database.LocationMessagesTable;
import it.wind.windtalk.Services.Device.Realm.Database.PreviewUrlMessagesTable;
import it.wind.windtalk.Services.Device.Realm.Database.SeguimiMessagesTable;
import it.wind.windtalk.Services.Device.Realm.Database.TextMessagesTable;
import it.wind.windtalk.DataModel.Municipals;
import it.wind.windtalk.Services.Device.Database.AttachmentMessagesTable;
import it.wind.windtalk.Services.Device.Realm.Database.ContactsMessagesTable;
import it.wind.windtalk.Services.Device.Realm.Database.EventMessagesTable;
import it.wind.windtalk.Services.Device.Realm.Database.MunicipalsTable;
import it.wind.windtalk.Services.Device.Realm.Database.SaldoMessagesTable;
import it.wind.windtalk.Services.Device.Realm.Database.TicketsTable;
import it.wind.windtalk.Services.Device.Realm.Database.VideoMessagesTable;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import it.wind.windtalk.DataModel.OptionBalance;
import it.wind.windtalk.Services.Device.Realm.Database.GoldenTicketMessageTable;
import it.wind.windtalk.Services.Device.Realm.Database.OptionBalanceTable;
import it.wind.windtalk.Services.Device.Realm.Database.StickerMessageTable;
import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import it.wind.windtalk.DataModel.User;
import it.wind.windtalk.Services.Device.Realm.Database.InfoGroupMessagesTable;
import it.wind.windtalk.Services.Device.Tables.DBMunicipal;
import it.wind.windtalk.DataModel.StickerObject;
import it.wind.windtalk.Services.Device.Realm.Database.SettingsTable;
import it.wind.windtalk.Services.Device.Realm.Database.StickerTable;
import it.wind.windtalk.Services.Device.Realm.Database.StickersSetTable;
import it.wind.windtalk.DataModel.StickersSetClass;
import it.wind.windtalk.Services.Device.Realm.Database.LocationTable;
import it.wind.windtalk.Services.Device.Tables.DBContact;
import it.wind.windtalk.Services.Device.Tables.DBLocation;
import java.util.UUID;

/**
 * One object shared by the whole app through getInstance. It holds no chat data of its own beyond
 * the Realm manager and the storage helper, so every answer is read fresh from Realm on each call.
 */
public class LocalDatabaseFacade {

    /**
     * Has the value of the slot, in the array returned by filterDuplicateMessages, that holds the
     * repeated messages: those whose SERVER_MESSAGE_ID had already been seen earlier in the list.
     */
    private static final int FILTERED_DUPLICATED_MESSAGES = 1;

    /**
     * Has the value of the slot in that same array that holds the first message for each
     * SERVER_MESSAGE_ID; both loadMessages overloads return this slot to their callers.
     */
    private static final int FILTERED_UNIQUE_MESSAGES = 0;

    /**
     * Tag passed to Utils.logMethod when deleteUser wipes the whole database.
     */
    public static final String TAG = LocalDatabaseFacade.class.getSimpleName();

    /**
     * Lazily created shared object; both getInstance overloads read and set this one field,
     * without any locking around the check and the assignment.
     */
    private static LocalDatabaseFacade instance = null;

    /**
     * One minute in milliseconds, 60 × 1000. Welcome messages are dated one minute before a
     * reference time, for instance 10:00:00 becomes 09:59:00, so they sort ahead of it when
     * messages are ordered by sendDate.
     */
    private int MINUTE = 60000;

    /**
     * Manager per l'accesso al Realm.
     */
    private RealmManager manager;

    /**
     * Handles the files kept next to the rows: contact and group avatars, audio, image, video and
     * thumbnail files. Row removals that own a file delete the file first, using the name stored
     * on the row, and only then the row itself.
     */
    private StorageUtility storageUtility;
    
    /**
     * Used by getInstance() when no Context is given; StorageUtility then supplies its own
     * instance without one.
     */
    private LocalDatabaseFacade() {

        manager = RealmManager.getManager();

        storageUtility = StorageUtility.getInstance();
    }

    /**
     * Used by getInstance(Context); the Context is handed only to StorageUtility and is not kept
     * here.
     */
    private LocalDatabaseFacade(Context context) {

        manager = RealmManager.getManager();

        storageUtility = StorageUtility.getInstance(context);
    }

    /**
     * The first call of either overload creates the object and fixes which StorageUtility lookup
     * it uses; every later call returns that same object whatever overload is used.
     */
    public static LocalDatabaseFacade getInstance() {
        if (instance == null) {
            instance = new LocalDatabaseFacade();
        }
        return instance;
    }

    /**
     * The Context is used only if this call is the one that creates the instance; when
     * getInstance() already ran first, the Context passed here is ignored.
     */
    public static LocalDatabaseFacade getInstance(Context context) {
        if (instance == null) {
            instance = new LocalDatabaseFacade(context);
        }
        return instance;
    }

    /**
     * Returns the first UserTable row, or null when none exists. Every method that reads or
     * updates the device user relies on this single row, which createOrUpdateUserWithUserID
     * creates.
     */
    private UserTable getUser(Realm realm) {

        RealmQuery<UserTable> userQuery = realm.where(UserTable.class);

        UserTable userTable = userQuery.findFirst();

        return userTable;
    }

    /**
     * Returns null both for a null identifier and for an identifier no account has. On a match the
     * first AccountTable row with that accountIdentifier is returned, so if two rows share an
     * identifier the one Realm finds first wins.
     */
    private AccountTable getAccountByAccountIdentifier(String accountIdentifier, Realm realm) {

        if (!ErrorManager.check(accountIdentifier != null))
            return null;

        AccountTable account = realm.where(AccountTable.class).equalTo("accountIdentifier", accountIdentifier).findFirst();

        return account;
    }

    /**
     * Looks up by the numeric identifier column. The device user's own account is reached this
     * way, using the UserTable userId as the AccountTable identifier, so those two numbers must
     * agree for the profile methods to work.
     */
    private AccountTable getAccountById(int id, Realm realm) {

        RealmQuery<AccountTable> accountQuery = realm.where(AccountTable.class);

        AccountTable account = accountQuery.equalTo("identifier", id).findFirst();

        return account;
    }

    /**
     * Inserts a bare account row holding only a fresh identifier; the account identifier,
     * nickname, avatar and status are filled in later by the update methods, which find the row
     * through the user's userId.
     */
    public boolean createAccount() {

        RealmWriteOperation operation = new RealmWriteOperation() {

            @Override
            protected boolean execute(RealmContext realmContext) {

                Realm realm = realmContext.getRealm();

                // stays 1 when the table is still empty
                int identifier = 1;

                try {
                    // Example: with rows 1, 2 and 7 present the new row gets 8; gaps are never
                    // reused. Any failure of the read, including a maximum that is not a Long,
                    // leaves the default of 1 in place.
                    identifier = (int) ((Long) realm.where(AccountTable.class).max("identifier") + 1L);

                } catch (Exception e) {
                    Logger.printStackTrace(e);
                }

                AccountTable accountTable = new AccountTable();

                accountTable.setIdentifier(identifier);

                realmContext.getRealmObjectList().add(accountTable);

                return true;
            }
        };

        return manager.executeSync(operation).completed();
    }

    /**
     * Wipes every table in the Realm, not only UserTable: accounts, threads, messages, tickets,
     * municipals, settings, stickers and locations all go. Files kept by StorageUtility are not
     * touched by this method.
     */
    public boolean deleteUser() {

        Utils.logMethod(TAG);

        RealmWriteOperation operation = new RealmWriteOperation() {

            @Override
            protected boolean execute(RealmContext realmContext) {

                Realm realm = realmContext.getRealm();

                realm.deleteAll();

                return true;
            }
        };

        return manager.executeSync(operation).completed();
    }

    /**
     * Creates the single device user row or updates it. A negative userId or a null password makes
     * the operation return false without writing anything. On update only userId and password
     * change; the creation date and the profile-update flag keep their stored values.
     */
    public boolean createOrUpdateUserWithUserID(final int userId, final String password) {

        RealmWriteOperation operation = new RealmWriteOperation() {

            @Override
            protected boolean execute(RealmContext realmContext) {

                boolean result = false;

                // Zero is accepted as a userId; only negative values are rejected.
                if (ErrorManager.check(userId >= 0) == true && ErrorManager.check(password != null) == true) {

                    Realm realm = realmContext.getRealm();

                    UserTable user = getUser(realm);

                    if (user == null) {

                        UserTable userTable = new UserTable();

                        userTable.setUserId(userId);
                        userTable.setPassword(password);
                        userTable.setHasUserDoneProfileUpdate(false);
                        // The creation date is set once here, when the row is first made, and is
                        // later copied out by loadUserCreationDate.
                        userTable.setCreationDate(it.wind.windtalk.Foundations.Utils.Utils.getDatetime());

                        realmContext.getRealmObjectList().add(userTable);
                    }
                    else {

                        user.setUserId(userId);
                        user.setPassword(password);

                        realmContext.getRealmObjectList().add(user);
                    }

                    result = true;
                }

                return result;
            }
        };

        return manager.executeSync(operation).completed();
    }

    /**
     * Returns the device user's creation date; when no user row exists the read reports failure
     * and sets no value.
     */
    public Date loadUserCreationDate() {

        RealmReadOperation operation = new RealmReadOperation() {

            @Override
            protected boolean execute(RealmContext realmContext) {

                boolean result = false;

                Realm realm = realmContext.getRealm();

                UserTable user = getUser(realm);

                if (ErrorManager.check(user != null) == true) {

                    // A fresh Date is built from the stored milliseconds, so the caller gets its
                    // own object rather than the one held by the Realm row.
                    Date creationDate = new Date();

                    creationDate.setTime(user.getCreationDate().getTime());

                    realmContext.setReturnedValue(creationDate);

                    result = true;
                }

                return result;
            }
        };

        return (Date) manager.executeSync(operation).getResult();
    }

    /**
     * Returns the stored password of the device user; with no user row the read fails and sets no
     * value.
     */
    public String loadUserAccountPassword() {

        RealmReadOperation operation = new RealmReadOperation() {

            @Override
            protected boolean execute(RealmContext realmContext) {

                boolean result = false;

                Realm realm = realmContext.getRealm();

                UserTable user = getUser(realm);

                if (ErrorManager.check(user != null) == true) {

                    String password = user.getPassword();

                    realmContext.setReturnedValue(password);

                    result = true;
                }

                return result;
            }
        };

        return (String) manager.executeSync(operation).getResult();
    }

    /**
     * Replaces the stored password of the device user. A null password and a missing user row both
     * end with false and no change.
     */
    public boolean updateUserAccountPassword(final String password) {

        RealmWriteOperation operation = new RealmWriteOperation() {

            @Override
            protected boolean execute(RealmContext realmContext) {

                boolean result = false;

                if (ErrorManager.check(password != null) == true) {

                    Realm realm = realmContext.getRealm();

                    UserTable user = getUser(realm);

                    if (ErrorManager.check(user != null) == true) {

                        user.setPassword(password);

                        realmContext.getRealmObjectList().add(user);

                        result = true;
                    }
                }

                return result;
            }
        };

        return manager.executeSync(operation).completed();
    }

    /**
     * Reads the first AccountTable row, whatever account it is, rather than resolving the device
     * user through UserTable; its identifier is read back through toInt.
     */
    public int loadUserIdentifier() {

        RealmReadOperation operation = new RealmReadOperation() {

            @Override
            protected boolean execute(RealmContext realmContext) {

                boolean result = false;

                Realm realm = realmContext.getRealm();

                RealmQuery<AccountTable> accountQuery = realm.where(AccountTable.class);

                AccountTable accountTable = accountQuery.findFirst();

                if (ErrorManager.check(accountTable != null) == true) {

                    int identifier = accountTable.getIdentifier();

                    realmContext.setReturnedValue(identifier);

                    result = true;
                }

                return result;
            }
        };

        return manager.executeSync(operation).toInt();
    }

    /**
     * Registration here means only that at least one AccountTable row exists. Contacts added with
     * addContact are account rows too, so they count as well. The read always succeeds; only the
     * returned value varies.
     */
    public boolean isUserRegistered() {

        RealmReadOperation operation = new RealmReadOperation() {

            @Override
            protected boolean execute(RealmContext realmContext) {

                Realm realm = realmContext.getRealm();

                RealmQuery<AccountTable> accountQuery = realm.where(AccountTable.class);

                AccountTable accountTable = accountQuery.findFirst();

                boolean registered = (accountTable != null);

                realmContext.setReturnedValue(registered);

                return true;
            }
        };

        return manager.executeSync(operation).toBoolean();
    }

    /**
     * Resolves the device user's account identifier in three steps: the first UserTable row, then
     * the AccountTable row whose identifier equals its userId, then that row's accountIdentifier.
     * Null comes back when either row is missing. It takes a running operation's context and is
     * shared by addContact, updateLastMessageInThread, createTicket and
     * getDateLastMessageReceived.
     */
    private String loadUserAccountIdentifierImmediate(RealmContext realmContext) {

        String accountIdentifier = null;

        UserTable user = getUser(realmContext.getRealm());

        if (ErrorManager.check(user != null) == true) {

            AccountTable account = getAccountById(user.getUserId(), realmContext.getRealm());

            if (ErrorManager.check(account != null) == true) {

                accountIdentifier = account.getAccountIdentifier();
            }
        }

        return accountIdentifier;
    }

    /**
     * Wraps the lookup above in a read of its own; a null identifier is treated as a failed read
     * and no value is set.
     */
    public String loadUserAccountIdentifier() {

        RealmReadOperation operation = new RealmReadOperation() {

            @Override
            protected boolean execute(RealmContext realmContext) {

                boolean result = false;

                String accountIdentifier = loadUserAccountIdentifierImmediate(realmContext);

                if (accountIdentifier != null) {

                    realmContext.setReturnedValue(accountIdentifier);

                    result = true;
                }

                return result;
            }
        };

        return (String) manager.executeSync(operation).getResult();
    }


    /**
     * Avatar file name of the device user's own account, reached through the UserTable userId; no
     * value when the user row or the account row is missing.
     */
    public String loadUserAvatar() {

        RealmReadOperation operation = new RealmReadOperation() {

            @Override
            protected boolean execute(RealmContext realmContext) {

                boolean result = false;

                UserTable user = getUser(realmContext.getRealm());

                if (ErrorManager.check(user != null) == true) {

                    AccountTable account = getAccountById(user.getUserId(), realmContext.getRealm());

                    if (ErrorManager.check(account != null) == true) {

                        String avatar = account.getAvatar();

                        realmContext.setReturnedValue(avatar);

                        result = true;
                    }
                }

                return result;
            }
        };

        return (String) manager.executeSync(operation).getResult();
    }

    /**
     * Same lookup path as loadUserAvatar, returning the nickname of the device user's account.
     */
    public String loadUserNickname() {

        RealmReadOperation operation = new RealmReadOperation() {

            @Override
            protected boolean execute(RealmContext realmContext) {

                boolean result = false;

                UserTable user = getUser(realmContext.getRealm());

                if (ErrorManager.check(user != null) == true) {

                    AccountTable account = getAccountById(user.getUserId(), realmContext.getRealm());

                    if (ErrorManager.check(account != null) == true) {

                        String nickname = account.getNickname();

                        realmContext.setReturnedValue(nickname);

                        result = true;
                    }
                }

                return result;
            }
        };

        return (String) manager.executeSync(operation).getResult();
    }

    /**
     * Same lookup path, returning the personal status text of the device user's account.
     */
    public String loadUserAccountStatus() {

        RealmReadOperation operation = new RealmReadOperation() {

            @Override
            protected boolean execute(RealmContext realmContext) {

                boolean result = false;

                UserTable user = getUser(realmContext.getRealm());

                if (ErrorManager.check(user != null) == true) {

                    AccountTable account = getAccountById(user.getUserId(), realmContext.getRealm());

                    if (ErrorManager.check(account != null) == true) {

                        String accountStatus = account.getPersonalStatus();

                        realmContext.setReturnedValue(accountStatus);

                        result = true;
                    }
                }

                return result;
            }
        };

        return (String) manager.executeSync(operation).getResult();
    }

    /**
     * The user row's flag is handed back as the value and is also used as the operation's success
     * result, so a stored false gives a read that reports no success while its value is false. A
     * missing user gives no value at all.
     */
    public Boolean loadHasUserDoneProfileUpdate() {

        RealmReadOperation operation = new RealmReadOperation() {

            @Override
            protected boolean execute(RealmContext realmContext) {

                boolean result = false;

                UserTable user = getUser(realmContext.getRealm());

                if (ErrorManager.check(user != null) == true) {

                    Boolean isHasUserDoneProfileUpdate = user.isHasUserDoneProfileUpdate();

                    realmContext.setReturnedValue(isHasUserDoneProfileUpdate);

                    result = isHasUserDoneProfileUpdate;
                }

                return result;
            }
        };

        return manager.executeSync(operation).toBoolean();
    }

    /**
     * Changes the accountIdentifier of the device user's own account row, reached through
     * UserTable userId; false for a null argument, a missing user or a missing account.
     */
    public Boolean updateUserAccountIdentifier(final String accountIdentifier) {

        RealmWriteOperation operation = new RealmWriteOperation() {

            @Override
            protected boolean execute(RealmContext realmContext) {

                boolean result = false;

                if (ErrorManager.check(accountIdentifier != null) == true) {

                    UserTable user = getUser(realmContext.getRealm());

                    if (ErrorManager.check(user != null) == true) {

                        AccountTable account = getAccountById(user.getUserId(), realmContext.getRealm());

                        if (ErrorManager.check(account != null) == true) {

                            account.setAccountIdentifier(accountIdentifier);

                            realmContext.getRealmObjectList().add(account);

                            result = true;
                        }
                    }
                }

                return result;
            }
        };

        return manager.executeSync(operation).completed();
    }

    /**
     * Stores the given avatar file name on the device user's account. Unlike addContact, no ".jpg"
     * suffix is added here, so the caller passes the full file name.
     */
    public Boolean updateUserAvatar(final String avatar) {

        RealmWriteOperation operation = new RealmWriteOperation() {

            @Override
            protected boolean execute(RealmContext realmContext) {

                boolean result = false;

                if (ErrorManager.check(avatar != null) == true) {

                    UserTable user = getUser(realmContext.getRealm());

                    if (ErrorManager.check(user != null) == true) {

                        AccountTable account = getAccountById(user.getUserId(), realmContext.getRealm());

                        if (ErrorManager.check(account != null) == true) {

                            account.setAvatar(avatar);

                            realmContext.getRealmObjectList().add(account);

                            result = true;
                        }
                    }

                }

                return result;
            }
        };

        return manager.executeSync(operation).completed();
    }

    /**
     * Same path as the other account updates, replacing the nickname of the device user's account.
     */
    public Boolean updateUserNickname(final String nickname) {

        RealmWriteOperation operation = new RealmWriteOperation() {

            @Override
            protected boolean execute(RealmContext realmContext) {

                boolean result = false;

                if (ErrorManager.check(nickname != null) == true) {

                    UserTable user = getUser(realmContext.getRealm());

                    if (ErrorManager.check(user != null) == true) {

                        AccountTable account = getAccountById(user.getUserId(), realmContext.getRealm());

                        if (ErrorManager.check(account != null) == true) {

                            account.setNickname(nickname);

                            realmContext.getRealmObjectList().add(account);

                            result = true;
                        }
                    }
                }

                return result;
            }
        };

        return manager.executeSync(operation).completed();
    }

    /**
     * Same path, replacing the personal status text of the device user's account.
     */
    public Boolean updateUserAccountStatus(final String status) {

        RealmWriteOperation operation = new RealmWriteOperation() {

            @Override
            protected boolean execute(RealmContext realmContext) {

                boolean result = false;

                if (ErrorManager.check(status != null) == true) {

                    UserTable user = getUser(realmContext.getRealm());

                    if (ErrorManager.check(user != null) == true) {

                        AccountTable account = getAccountById(user.getUserId(), realmContext.getRealm());

                        if (ErrorManager.check(account != null) == true) {

                            account.setPersonalStatus(status);

                            realmContext.getRealmObjectList().add(account);

                            result = true;
                        }
                    }

                }

                return result;
            }
        };

        return manager.executeSync(operation).completed();
    }

    /**
     * Sets the profile-update flag on the device user row. The row is changed in place inside the
     * write operation and is not added to the object list, unlike the account updates above.
     */
    public Boolean updateHasUserDoneProfileUpdate(final Boolean hasUserDoneFirstAccess) {

        RealmWriteOperation operation = new RealmWriteOperation() {

            @Override
            protected boolean execute(RealmContext realmContext) {

                boolean result = false;

                if (ErrorManager.check(hasUserDoneFirstAccess != null) == true) {

                    UserTable user = getUser(realmContext.getRealm());

                    if (ErrorManager.check(user != null) == true) {

                        user.setHasUserDoneProfileUpdate(hasUserDoneFirstAccess);

                        result = true;
                    }

                }

                return result;
            }
        };

        return manager.executeSync(operation).completed();
    }

    /**
     * Adds a contact account or, when overwrite is true and an account with that identifier
     * exists, refreshes it. Every argument except avatarFilename must be non-null. The device
     * user's own identifier is refused, so the user never becomes a contact of itself. Each call
     * clears the blocked flag.
     */
    public Boolean addContact(final String accountIdentifier, final String nickname, final String status, final Boolean overwrite, final Boolean persistent, final String avatarFilename) {

        RealmWriteOperation operation = new RealmWriteOperation() {

            @Override
            protected boolean execute(RealmContext realmContext) {

                boolean result = false;

                // avatarFilename is optional: null or empty leaves any avatar already stored on a
                // reused row as it was.
                if (ErrorManager.check(accountIdentifier != null) == true &&
                        ErrorManager.check(nickname != null) == true &&
                        ErrorManager.check(status != null) == true &&
                        ErrorManager.check(overwrite != null) == true &&
                        ErrorManager.check(persistent != null) == true) {

                    String userAccountIdentifier = loadUserAccountIdentifierImmediate(realmContext);

                    // the user can't be added as a contact of itself
                    if (ErrorManager.check(userAccountIdentifier == null || !userAccountIdentifier.equals(accountIdentifier)) == true) {

                        AccountTable account = null;

                        // With overwrite false no lookup is made at all, so a new row is created
                        // even when the identifier already has one, and the same identifier can
                        // then sit on two rows.
                        if (overwrite) {

                            account = getAccountByAccountIdentifier(accountIdentifier, realmContext.getRealm());
                        }

                        int identifier = 1;

                        try {
                            // Computed on every call but used only when a new row is made below; a
                            // reused row keeps its own identifier.
                            identifier = (int) ((Long) realmContext.getRealm().where(AccountTable.class).max("identifier") + 1L);
                        } catch (Exception e) {
                            Logger.printStackTrace(e);
                        }

                        // Covers both cases that need a new row: overwrite was false, or the
                        // lookup found nothing.
                        if (account == null || !overwrite) {

                            account = new AccountTable();

                            account.setIdentifier(identifier);

                            account.setAccountIdentifier(accountIdentifier);
                        }

                        if (avatarFilename != null && !avatarFilename.isEmpty()) {

                            // The stored name gets a ".jpg" suffix: an avatarFilename of "abc" is
                            // saved as "abc.jpg".
                            String filename = avatarFilename + ".jpg";

                            account.setAvatar(filename);
                        }

                        account.setNickname(nickname);

                        account.setPersonalStatus(status);

                        account.setPersistent(persistent);

                        // Adding or refreshing a contact always unblocks it; updateContactBlocked
                        // is the way to block it again afterwards.
                        account.setBlocked(false);

                        realmContext.getRealmObjectList().add(account);

                        result = true;
                    }
                }

                return result;
            }
        };

        return manager.executeSync(operation).completed();
    }

    /**
     * Removes the contact's account row and its avatar file. The file is deleted right away,
     * before the row is queued for deletion. Threads, messages and group member rows that point at
     * the account's numeric identifier are not touched.
     */
    public Boolean removeContact(final String accountIdentifier) {

        RealmDeleteOperation operation = new RealmDeleteOperation() {

            @Override
            protected boolean execute(RealmContext realmContext) {

                boolean result = false;

                if (ErrorManager.check(accountIdentifier != null) == true) {

                    AccountTable account = getAccountByAccountIdentifier(accountIdentifier, realmContext.getRealm());

                    if (ErrorManager.check(account != null) == true) {

                        storageUtility.deleteAvatarFromStorage(account.getAvatar());

                        // Marks the rows queued by this operation for deletion instead of saving.
                        realmContext.setDelete(true);

                        realmContext.getRealmObjectList().add(account);

                        result = true;
                    }
                }

                return result;
            }
        };

        return manager.executeSync(operation).completed();
    }

    /**
     * True when any account row carries the identifier, including the device user's own account; a
     * null identifier makes the read fail.
     */
    public Boolean contactExists(final String accountIdentifier) {

        RealmReadOperation operation = new RealmReadOperation() {

            @Override
            protected boolean execute(RealmContext realmContext) {

                boolean result = false;

                if (ErrorManager.check(accountIdentifier != null) == true) {

                    AccountTable account = getAccountByAccountIdentifier(accountIdentifier, realmContext.getRealm());

                    realmContext.setReturnedValue(account != null);

                    result = true;
                }

                return result;
            }
        };

        return manager.executeSync(operation).toBoolean();
    }

    /**
     * Sets whether a contact is persistent; false on null arguments or when no account has the
     * identifier.
     */
    public Boolean updateContactPersistent(final String accountIdentifier, final Boolean persistent) {

        RealmWriteOperation operation = new RealmWriteOperation() {

            @Override
            protected boolean execute(RealmContext realmContext) {

                boolean result = false;

                if (ErrorManager.check(accountIdentifier != null) == true &&
                        ErrorManager.check(persistent != null) == true) {

                    AccountTable account = getAccountByAccountIdentifier(accountIdentifier, realmContext.getRealm());

                    if (ErrorManager.check(account != null) == true) {

                        account.setPersistent(persistent);

                        realmContext.getRealmObjectList().add(account);

                        result = true;
                    }
                }

                return result;
            }
        };

        return manager.executeSync(operation).completed();
    }

    /**
     * Stores the name the contact has in the phone's contact book; loadContacts reads it back
     * under CONTACTBOOK_NAME.
     */
    public Boolean updateContactContactBookName(final String accountIdentifier, final String contactBookName) {

        RealmWriteOperation operation = new RealmWriteOperation() {

            @Override
            protected boolean execute(RealmContext realmContext) {

                boolean result = false;

                if (ErrorManager.check(accountIdentifier != null) == true &&
                        ErrorManager.check(contactBookName != null) == true) {

                    AccountTable account = getAccountByAccountIdentifier(accountIdentifier, realmContext.getRealm());

                    if (ErrorManager.check(account != null) == true) {

                        account.setContactBookName(contactBookName);

                        realmContext.getRealmObjectList().add(account);

                        result = true;
                    }
                }

                return result;
            }
        };

        return manager.executeSync(operation).completed();
    }

    /**
     * Sets or clears the blocked flag of the contact found by identifier; false on null arguments
     * or an unknown identifier.
     */
    public Boolean updateContactBlocked(final String accountIdentifier, final Boolean blocked) {

        RealmWriteOperation operation = new RealmWriteOperation() {

            @Override
            protected boolean execute(RealmContext realmContext) {

                boolean result = false;

                if (ErrorManager.check(accountIdentifier != null) == true &&
                        ErrorManager.check(blocked != null) == true) {

                    AccountTable account = getAccountByAccountIdentifier(accountIdentifier, realmContext.getRealm());

                    if (ErrorManager.check(account != null) == true) {

                        account.setBlocked(blocked);

                        realmContext.getRealmObjectList().add(account);

                        result = true;
                    }
                }

                return result;
            }
        };

        return manager.executeSync(operation).completed();
    }


    /**
     * Restituisce la lista di tutti i contatti presenti all'interno della rubrica
     * @return Lista di tutti i contatti presenti all'interno della rubrica
     */

    public List<HashMap<String, Object>> loadContacts() {
        // Builds one map per contact from all account rows. With no device user an empty list is
        // still returned as a success. Rows with a null accountIdentifier are skipped, and the
        // user's own row is left out by comparing its identifier with the user's userId. Null
        // nicknames and statuses become empty strings; the contact-book name and avatar may stay
        // null.
        return (List<HashMap<String, Object>>) manager.executeSync(new RealmReadOperation() {
            @Override
            protected boolean execute(RealmContext context) {
                // The timestamps logged at the start, after the user lookup, after the query and
                // before returning bracket each step of the load.
                Logger.i("Application", "loadContacts " + it.wind.windtalk.Foundations.Utils.Utils.getTimestamp());
                UserTable user = getUser(context.getRealm());
                Logger.i("Application", "loadContacts user" + it.wind.windtalk.Foundations.Utils.Utils.getTimestamp());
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
                        // Can be null when updateContactContactBookName was never called for this
                        // contact.
                        contactHashMap.put("CONTACTBOOK_NAME", contact.getContactBookName());
                        contactHashMap.put("PERSONAL_STATUS", personalStatus);
                        contactHashMap.put("PERSISTENT", contact.isPersistent());
                        contactHashMap.put("BLOCKED", contact.isBlocked());
                        // The avatar file name goes under the server output key used elsewhere for
                        // file names, not under a key of its own.
                        contactHashMap.put(OutputParameters.SERVER_FILENAME, contact.getAvatar());

                        // Only the device user's own account is dropped here, because its
                        // identifier equals the userId.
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
        // A thread counts as valid once it has a last-message text; createMessage, createTicket
        // and createConversation's welcome branches all set that text. The first such thread found
        // is enough to answer true.
        return ((Boolean) manager.executeSync(new RealmReadOperation() {
            @Override
            protected boolean execute(RealmContext context) {
                ThreadsTable threadsTable = context.getRealm().where(ThreadsTable.class).isNotNull("lastMessageString").findFirst();
                context.setReturnedValue(threadsTable != null);
                return true;
            }
        }).getResult()).booleanValue();
    }

    /**
     * Lists threads newest first by last-message date, each wrapped in a DBThread with the
     * contact's account identifier or the group's server identifier. Rows without a creation date
     * are skipped, as are threads whose account or group can no longer be resolved.
     */
    public List<DBThread> loadThreads() {
        return (List<DBThread>) manager.executeSync(new RealmReadOperation() {
            @Override
            protected boolean execute(RealmContext context) {
                RealmQuery<ThreadsTable> threadsQuery = context.getRealm().where(ThreadsTable.class);
                RealmResults<ThreadsTable> threadsTables = threadsQuery.findAllSorted("lastMessageDate", Sort.DESCENDING);
                List<DBThread> resultDBThreads = new ArrayList<>();
                for (ThreadsTable threadsTable : threadsTables) {
                    if (ErrorManager.check(threadsTable.getCreationDate() != null)) {
                        String groupIdentifierOrAccountIdentifier = null;
                        boolean isConversation = false;
                        // A positive accountId marks a one-to-one thread; otherwise a positive
                        // groupId marks a group thread. A row with neither is still listed, with a
                        // null identifier and isConversation false.
                        if (threadsTable.getAccountId() > 0) {
                            groupIdentifierOrAccountIdentifier = loadAccountIdentifierById(context.getRealm(), threadsTable.getAccountId());
                            if (!ErrorManager.check(groupIdentifierOrAccountIdentifier != null)) continue;
                            isConversation = true;
                        } else if (threadsTable.getGroupId() > 0) {
                            // This lookup runs its own executeSync from inside the current read.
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

    /**
     * Sets the archived flag of the thread with the given identifier; an unknown thread returns
     * false and nothing is written.
     */
    public boolean updateThreadArchived(final int threadId, final boolean isSetArchived) {
        return manager.executeSync( new RealmWriteOperation() {
            @Override
            protected boolean execute(RealmContext context) {
                RealmQuery<ThreadsTable> queryThreadsTable = context.getRealm().where(ThreadsTable.class);
                ThreadsTable threadsTable = queryThreadsTable.equalTo("identifier", threadId).findFirst();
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

    /**
     * Maps a numeric account identifier to its string accountIdentifier, or null when no row has
     * it. Used to turn sender, owner and member ids back into identifiers when reading.
     */
    private String loadAccountIdentifierById(Realm realm, int accountId)
    {
        AccountTable account = getAccountById(accountId, realm);
        if(!ErrorManager.check(account != null))
            return null;

        return account.getAccountIdentifier();
    }

    /**
     * The reverse mapping. -1 comes back for an unknown or null identifier, and callers store that
     * -1 unchanged as accountId, senderId or ownerAccountId; for example a message from an unknown
     * sender is saved with senderId -1.
     */
    private int loadIdByAccountIdentifier(Realm realm, String accountIdentifier)
    {
        AccountTable account = getAccountByAccountIdentifier(accountIdentifier, realm);
        if(!ErrorManager.check(account != null))
            return -1;

        return account.getIdentifier();
    }

    /**
     * True when a group row with this server identifier exists; the read itself always succeeds,
     * even for a null identifier.
     */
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

    /**
     * Numeric group id for a server identifier; -1 with a failed read when no group matches.
     */
    public int loadGroupIdByServerIdentifier(final String serverIdentifier) {

        return manager.executeSync(new RealmReadOperation() {
            @Override
            protected boolean execute(RealmContext context) {
                RealmQuery<GroupsTable> query = context.getRealm().where(GroupsTable.class);
                GroupsTable group = query.equalTo("serverIdentifier", serverIdentifier).findFirst();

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

    /**
     * Server identifier for a numeric group id, with no value when the group is missing.
     * loadThreads calls it from inside its own read.
     */
    private String loadServerIdentifierByGroupId(final int groupId) {

        return (String) manager.executeSync(new RealmReadOperation() {
            @Override
            protected boolean execute(RealmContext context) {
                RealmQuery<GroupsTable> query = context.getRealm().where(GroupsTable.class);
                GroupsTable group = query.equalTo("identifier", groupId).findFirst();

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
        // Creates a one-to-one thread for the account and, for three special accounts, seeds it
        // with a welcome text message. The account is resolved to its numeric id, -1 when no
        // account row exists, and that value is stored as it is.
        return manager.executeSync(new RealmWriteOperation()
        {
            @Override
            public boolean execute(RealmContext context)
            {
                if(!ErrorManager.check(accountIdentifier != null))
                    return false;

                // Next thread identifier, the current maximum plus one, or 1 when the read fails,
                // for example on an empty table.
                int nextId = 1;
                try {
                    nextId = (int) (context.getRealm().where(ThreadsTable.class).max("identifier").longValue() + 1);
                } catch (Exception error) {
                    error.getStackTrace();
                }
                // Resolved after the identifier is taken; an unknown account leaves -1 in
                // accountId and the thread is still created.
                int accountId = loadIdByAccountIdentifier(context.getRealm(), accountIdentifier);
                ThreadsTable threadsTable = new ThreadsTable();
                threadsTable.setIdentifier(nextId);
                threadsTable.setAccountId(accountId);
                // The thread's creation date is always now; conversationDate only decides the
                // welcome message's date.
                threadsTable.setCreationDate(it.wind.windtalk.Foundations.Utils.Utils.getDatetime());
                threadsTable.setArchived(false);

                // The thread is queued first, so it is written even when none of the special
                // branches below applies.
                context.getRealmObjectList().add(threadsTable);

                // Il primo messaggio del thread precede di un minuto la data della conversazione
                Date groupsDate = it.wind.windtalk.Foundations.Utils.Utils.getDatetime();
                if (conversationDate != null) {
                    Logger.i("datetime***", "" + groupsDate);
                    // Example: a conversationDate of 12:00:00 gives a welcome message dated
                    // 11:59:00. Without a conversation date the welcome message is dated now.
                    groupsDate.setTime(conversationDate.getTime() - MINUTE);
                }
                Logger.i("datetime", "" + groupsDate);



                //Inserimento default account
                Resources resources = Application.getInstance().getResources();
                // The feedback, shop and gamification accounts are recognised by comparing with
                // string resources and with the shop lookup; any other account gets an empty
                // thread with no welcome.
                if (accountIdentifier.equals(resources.getString(R.string.feedback_account_identifier))) {
                    String feedbackMessage = resources.getString(R.string.feedback_chat_message);
                    String defaultFeedbackServerId = resources.getString(R.string.feedback_chat_message_server_id);

                    threadsTable.setLastMessageServerId(defaultFeedbackServerId);
                    threadsTable.setLastMessageDate(groupsDate);
                    threadsTable.setLastMessageString(feedbackMessage);

                    // copyToRealm stores the thread at once, so the welcome message's
                    // createMessage can find it by identifier when it updates the thread's last
                    // message.
                    context.getRealm().copyToRealm(threadsTable);

                    // The welcome message is written in this same operation through the in-context
                    // helper, with status 7 and the server id from the resources, so
                    // updateSupportRemoveMessage can later recognise it by that id.
                    createTextMessageImmediate(context, accountIdentifier, feedbackMessage, nextId, defaultFeedbackServerId, 7, null, groupsDate);

                    //Inserimento default shopsWind
                } else if (ShopsWind.getShopsWind().getShopWind(accountIdentifier) != null) {
                    String shopMessage = resources.getString(R.string.shop_chat_message);
                    String defaultShopServerId = resources.getString(R.string.shop_chat_message_server_id);

                    threadsTable.setLastMessageServerId(defaultShopServerId);
                    threadsTable.setLastMessageDate(groupsDate);
                    threadsTable.setLastMessageString(shopMessage);

                    context.getRealm().copyToRealm(threadsTable);

                    // Same pattern as the feedback branch, with the shop welcome text and its
                    // server id.
                    createTextMessageImmediate(context, accountIdentifier, shopMessage, nextId, defaultShopServerId, 7, null, groupsDate);

                } else if(accountIdentifier.equals(Application.getInstance().getResources().getString(R.string.gamification_account_identifier))) {

                    // Looks for messages already stored under the new thread identifier; when any
                    // exist, the welcome message is dated one minute before the earliest of them
                    // instead.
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
                    // Unlike the two branches above, this one uses createTextMessage, which runs
                    // in its own executeSync rather than the current context.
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
        // Convenience overload: turns the contact set into account identifiers and creates the
        // group with the current time as its creation date. The set's iteration order decides the
        // order of the member rows.
        List<String> listaUtenti;
        listaUtenti = new ArrayList<String>(groupsUsers.size());
        for(Contact c : groupsUsers){
            listaUtenti.add(c.getAccountIdentifier());
        }
        return createGroup(serverIdentifier, name, avatar, userAdministratorID, null, listaUtenti, joined);
    }

    /**
     * Stores a group, one member row per listed identifier and the group's thread in one write,
     * and returns the new thread identifier. A null serverIdentifier, name, administrator or
     * member list gives false with nothing stored. The administrator is stored by numeric id, -1
     * if unknown, and becomes a member only if also listed.
     */
    public int createGroup(final String serverIdentifier, final String name, final byte[] avatar, final String userAdministratorID, final Date creation, final List<String> userMembers, final boolean joined) {
        return manager.executeSync(new RealmWriteOperation() {
                    @Override
                    public boolean execute(RealmContext context) {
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
                            // Group identifiers follow the same maximum plus one rule,
                            // independently of thread and member identifiers.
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
                            // The avatar bytes are written to storage right away as
                            // serverIdentifier plus ".jpg", for instance "g42.jpg" for server id
                            // "g42"; updateGroupAvatar later records that same file name.
                            String avatarFileName = serverIdentifier + ".jpg";
                            storageUtility.saveAvatarToStorage(avatar, avatarFileName);
                            groupsTable.setAvatar(avatarFileName);
                        }

                        groupsTable.setName(name);

                        groupsTable.setOwnerAccountId(loadIdByAccountIdentifier(context.getRealm(), userAdministratorID));

                        // The group row is queued before its members and thread, all in this one
                        // operation.
                        context.getRealmObjectList().add(groupsTable);

             /* Creazione receipt per la tabella degli utenti appartenenti al gruppo */

                        int currentChatInTableId = 1;
                        try {
                            // The maximum is read once and counted up locally, since the member
                            // rows made in this loop sit only in the object list and a fresh
                            // maximum would not include them. Example: a maximum of 10 and three
                            // members gives 11, 12 and 13.
                            currentChatInTableId = (int) (context.getRealm().where(GroupsUsersTable.class).max("identifier").longValue() + 1);
                        } catch (Exception ex) {
                            Logger.printStackTrace(ex);
                        }

                        // Creo le istanze per tutti gli utenti partecipanti al gruppo
                        for (String userIdentifier : userMembers) {
                            GroupsUsersTable groupsUsersTable = new GroupsUsersTable();
                            groupsUsersTable.setIdentifier(currentChatInTableId);
                            // Members without an account row are stored with accountId -1.
                            groupsUsersTable.setAccountId(loadIdByAccountIdentifier(context.getRealm(), userIdentifier));
                            groupsUsersTable.setGroupId(nextGroupId);

                            context.getRealmObjectList().add(groupsUsersTable);
                            currentChatInTableId += 1;
                        }

             /* Creazione della tupla relativa alla tabella del thread */
                        int nextThreadId = 1;
                        try {
                            nextThreadId = (int) (context.getRealm().where(ThreadsTable.class).max("identifier").longValue() + 1);
                        } catch (Exception ex) {
                            Logger.printStackTrace(ex);
                        }
                        ThreadsTable threadsTable = new ThreadsTable();
                        threadsTable.setIdentifier(nextThreadId);

                        threadsTable.setGroupId(nextGroupId);
                        // The caller's creation date wins; the set-based overload passes null, so
                        // groups made through it are dated now.
                        threadsTable.setCreationDate(creation != null ? creation : it.wind.windtalk.Foundations.Utils.Utils.getDatetime());
                        context.getRealmObjectList().add(threadsTable);

                        // The thread identifier is the value read back through toInt.
                        context.setReturnedValue(nextThreadId);

                        return true;

                    }
                }
        ).toInt();
    }

    /**
     * Builds a DBGroup with the owner's account identifier and the member list, or null when no
     * group has this server identifier. loadGroupUsers runs its own executeSync from inside this
     * read.
     */
    public DBGroup loadGroupByServerIdentifier(final String serverIdentifier)
    {
        Object obj = manager.executeSync(new RealmReadOperation()
        {
            @Override
            protected boolean execute(RealmContext context)
            {
                RealmQuery<GroupsTable> groupQuery = context.getRealm().where(GroupsTable.class);
                GroupsTable group = groupQuery.equalTo("serverIdentifier", serverIdentifier).findFirst();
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
        // Any result that is not a DBGroup, including no value, is turned into null.
        if(obj instanceof DBGroup)
            group = (DBGroup) obj;

        return group;
    }

    /**
     * Account identifiers of a group's members, in Realm's order for the member rows. A member
     * whose account row is gone shows up as null in the list, and an unknown group gives an empty
     * list.
     */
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
                    String accountIdentifier = loadAccountIdentifierById(context.getRealm(), currUser.getAccountId());
                    users.add(accountIdentifier);
                }

                context.setReturnedValue(users);
                return true;
            }
        }).getResult();
    }


    /**
     * Adds members to an existing group, skipping accounts that already have a member row. False
     * for null arguments or an unknown server identifier; true otherwise, even when nobody new was
     * added.
     */
    public Boolean addGroupUsers(final String serverIdentifier, final List<String> groupUsers) {
        return manager.executeSync(new RealmWriteOperation() {
            @Override
            protected boolean execute(RealmContext realmContext) {
                boolean completion = false;
                if (ErrorManager.check(serverIdentifier != null) && ErrorManager.check(groupUsers != null)) {

                    RealmQuery<GroupsTable> groupsQuery = realmContext.getRealm().where(GroupsTable.class);
                    GroupsTable group = groupsQuery.equalTo("serverIdentifier", serverIdentifier).findFirst();

                    if (group != null) {

                        int groupId = group.getIdentifier();

                        int groupUserIdentifier;
                        {
                            groupUserIdentifier = 1;
                            try {
                                // Read once and counted up per added row, as in createGroup,
                                // because the new rows are not yet in Realm.
                                groupUserIdentifier = (int) ((Long) realmContext.getRealm().where(GroupsUsersTable.class).max("identifier") + 1L);
                            } catch (Exception e) {
                                Logger.printStackTrace(e);
                            }
                        }

                        for (String groupUserAccountIdentifier : groupUsers) {

                            // Only rows already in Realm are checked, through a separate read, so
                            // an identifier listed twice in groupUsers gets two rows.
                            if (!groupUserExist(groupUserAccountIdentifier, groupId)) {

                                GroupsUsersTable groupsUsersTable = new GroupsUsersTable();
                                groupsUsersTable.setIdentifier(groupUserIdentifier);
                                // Unknown accounts are stored with accountId -1.
                                groupsUsersTable.setAccountId(loadIdByAccountIdentifier(realmContext.getRealm(), groupUserAccountIdentifier));
                                groupsUsersTable.setGroupId(groupId);
                                realmContext.getRealmObjectList().add(groupsUsersTable);
                                groupUserIdentifier++;
                            }
                        }

                        completion = true;
                    }
                }
                return completion;
            }
        }).completed();
    }

    /**
     * Deletes the member rows of the listed accounts from a group. Accounts with no member row are
     * passed over silently. True whenever the group exists.
     */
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
                        realmContext.setDelete(true);
                        for (String groupUserAccountIdentifier : groupUsers) {

                            // Unknown accounts resolve to -1 and then match only member rows
                            // stored with accountId -1.
                            int accounID = loadIdByAccountIdentifier(realmContext.getRealm(), groupUserAccountIdentifier);
                            // a fresh query per user, conditions would otherwise accumulate
                            RealmQuery<GroupsUsersTable> groupsUsersQuery = realmContext.getRealm().where(GroupsUsersTable.class);
                            GroupsUsersTable groupsUser = groupsUsersQuery.equalTo("groupId", groupId).
                                    equalTo("accountId", accounID).findFirst();

                            if (groupsUser != null) {
                                realmContext.getRealmObjectList().add(groupsUser);
                            }
                        }
                        completion = true;
                    }
                }
                return completion;
            }
        }).completed();
    }

    /**
     * True when the group has a member row for the account; the account is resolved to its numeric
     * id first, -1 if unknown.
     */
    private boolean groupUserExist(final String groupUserAccountIdentifier, final int groupId) {
        return manager.executeSync(new RealmReadOperation() {
            @Override
            protected boolean execute(RealmContext realmContext) {
                boolean completion;

                RealmQuery<GroupsUsersTable> groupsUsersQuery = realmContext.getRealm().where(GroupsUsersTable.class);
                GroupsUsersTable groupsUsers = groupsUsersQuery.equalTo("groupId", groupId).
                        equalTo("accountId", loadIdByAccountIdentifier(realmContext.getRealm(), groupUserAccountIdentifier)).findFirst();

                completion = groupsUsers != null;

                realmContext.setReturnedValue(completion);
                return true;
            }
        }).toBoolean();
    }

    /**
     * Empties a thread without deleting it. For a municipal thread, recognised by the contact's
     * identifier naming a municipal, that municipal's tickets are deleted; for any other thread
     * its messages and their detail rows are. The thread row stays, with its unread count reset to
     * zero.
     */
    public Boolean removeConversation(final int threadId) {
        return manager.executeSync(new RealmDeleteOperation() {
            @Override
            protected boolean execute(RealmContext realmContext) {
                boolean completion = false;

                RealmQuery<ThreadsTable> threadsQuery = realmContext.getRealm().where(ThreadsTable.class);
                ThreadsTable threadTable = threadsQuery.equalTo("identifier", threadId).findFirst();

                if (!ErrorManager.check(threadTable == null)) {

                    // Group threads have no account, so the identifier comes back null and they
                    // take the message branch.
                    String accountIdentifier = loadAccountIdentifierById(realmContext.getRealm(), threadTable.getAccountId());

                    // loadMunicipalByName returns an empty map when no municipal has that name, so
                    // a non-empty map means a municipal thread.
                    if (accountIdentifier != null && loadMunicipalByName(accountIdentifier).size() != 0) {
                        removeTicketsImmediate(realmContext, accountIdentifier);
                    } else {
                        // chat
                        removeMessagesImmediate(realmContext, threadTable.getIdentifier());
                    }
                    // in ogni casi anche se la commessa anche se la chat esiste ancora,non devo cancellarla.
                    // azzero i messaggi non letti e aggiorno la lista
                    threadTable.setUnReadMessagesCount(0);
                    // The row is queued to be saved rather than deleted, so the thread survives
                    // this delete operation.
                    realmContext.setDelete(false);
                    realmContext.getRealmObjectList().add(threadTable);
                    completion = true;
                }
                return completion;
            }
        }).completed();
    }

    /**
     * Deletes a group with its avatar file, member rows, messages and thread. The result is true
     * only when the group's thread was found; a group without a thread is still queued for
     * deletion but the call reports false.
     */
    public Boolean removeGroup(final String serverIdentifier) {
        return manager.executeSync(new RealmDeleteOperation() {
            @Override
            protected boolean execute(RealmContext realmContext) {
                boolean completion = false;

                if (ErrorManager.check(serverIdentifier != null)) {

                    RealmQuery<GroupsTable> groupsQuery = realmContext.getRealm().where(GroupsTable.class);
                    GroupsTable group = groupsQuery.equalTo("serverIdentifier", serverIdentifier).findFirst();

                    if (group != null) {

                        int groupId = group.getIdentifier();

                        // 1 cancello l' avatar del gruppo
                        storageUtility.deleteAvatarFromStorage(group.getAvatar());
                        // 2 cancello il gruppo
                        realmContext.setDelete(true);
                        realmContext.getRealmObjectList().add(group);

                        // recupero gli utenti che compongono il gruppo
                        RealmQuery<GroupsUsersTable> groupsUsersQuery = realmContext.getRealm().where(GroupsUsersTable.class);
                        // Every member row of the group goes into the same delete list as the
                        // group row itself.
                        RealmResults<GroupsUsersTable> groupsUsers = groupsUsersQuery.equalTo("groupId", groupId).findAll();
                        // cancello tutti i membri del gruppo.
                        realmContext.setDelete(true);
                        for (GroupsUsersTable groupUser : groupsUsers)
                            realmContext.getRealmObjectList().add(groupUser);

                        RealmQuery<ThreadsTable> threadsQuery = realmContext.getRealm().where(ThreadsTable.class);
                        ThreadsTable thread = threadsQuery.equalTo("groupId", groupId).findFirst();

                        // The messages are removed through removeMessages, which runs a write
                        // operation of its own before this one finishes.
                        if (thread != null) {
                            // cancello tutti i messaggi del lgruppo.
                            removeMessages(realmContext, thread.getIdentifier());
                            // cancello il thread.
                            realmContext.setDelete(true);
                            realmContext.getRealmObjectList().add(thread);
                            completion = true;
                        }
                    }
                }
                return completion;
            }
        }).completed();
    }

    /**
     * Stores the new owner by numeric account id, -1 when the identifier has no account row.
     */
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
     * Records serverIdentifier plus ".jpg" as the group's avatar file name. The avatar bytes are
     * checked for null but are not written here; createGroup is the method that saves such a file.
     * The method is synchronized on this shared instance.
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

    /**
     * Renames the group found by server identifier; false for null arguments or an unknown group.
     */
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

    /**
     * The found flag travels as the returned value; the read succeeds whenever the id is non-null,
     * whether or not a message exists. All threads are searched.
     */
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
                    completion = true;
                }
                return completion;
            }
        }).toBoolean();
    }

    /**
     * Same as messageExist but keyed on messageArchivedId; a null id fails the read without going
     * through ErrorManager.
     */
    public boolean messageExistByArchivedId(final String archivedMessageId) {
        return manager.executeSync(new RealmReadOperation() {
            @Override
            protected boolean execute(RealmContext realmContext) {
                boolean completion = false;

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

    /**
     * Writes the MessagesTable row that ties a detail row to a thread, then updates the thread
     * summary and, when given, the archived id in the settings row. messageId is the detail row's
     * identifier in the table that type selects. Must run inside a write operation, as every
     * create method here arranges.
     */
    private Boolean createMessage(RealmContext realmContext, final String accountIdentifier, int senderId,
                                  int messageId, int threadId, int type, String serverMessageId, int statusMessage,
                                  String messageArchivedId, Date messageSendDate, String lastMessageString) {

        int identifier = 1;
        try {
            // Example: with message rows up to 120 the new row gets 121. Message identifiers are
            // shared by all threads.
            identifier = (int) ((Long) realmContext.getRealm().where(MessagesTable.class).max("identifier") + 1L);
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }

        MessagesTable messagesTable = new MessagesTable();
        messagesTable.setIdentifier(identifier);
        messagesTable.setMessageId(messageId);
        messagesTable.setThreadId(threadId);
        messagesTable.setType(type);
        // A null send date means now.
        messagesTable.setSendDate(messageSendDate == null ? it.wind.windtalk.Foundations.Utils.Utils.getDatetime() : messageSendDate);
        messagesTable.setSenderId(senderId);
        messagesTable.setRemoved(false);

        if (serverMessageId != null)
            messagesTable.setServerMessageId(serverMessageId);

        if (messageArchivedId != null)
            messagesTable.setMessageArchivedId(messageArchivedId);

        // statusMessage is stored as given; createConversation's welcome messages pass 7.
        messagesTable.setStatusMessage(statusMessage);
        realmContext.getRealmObjectList().add(messagesTable);
        Logger.i("createMessage", "" + messagesTable.getSenderId() + messagesTable.getSendDate());

        RealmQuery<ThreadsTable> threadsQuery = realmContext.getRealm().where(ThreadsTable.class);
        ThreadsTable table = threadsQuery.equalTo("identifier", threadId).findFirst();

        // Called with this row's send date, so the thread's last-message date becomes the new
        // message's date even when it is older than the current last message.
        updateLastMessageInThread(realmContext, threadId, accountIdentifier, serverMessageId, messagesTable.getSendDate(), lastMessageString, type);

        // The settings row then holds the archived id of the message stored most recently.
        if (messageArchivedId != null)
            updateArchivedIdSettingsTableImmediaty(realmContext, messageArchivedId);

        return true;
    }

    /**
     * Refreshes the thread summary after a message is stored or removed. When the sender is not
     * the device user the unread count goes up by one, for instance from 2 to 3. A null server id
     * keeps the previous lastMessageServerId, and a null text becomes "". Returns true even when
     * the thread does not exist.
     */
    public Boolean updateLastMessageInThread(RealmContext realmContext, final int threadId, String accountIdentifier,
                                             final String serverMessageId, Date date, final String lastMessageString,
                                             final int type) {

        RealmQuery<ThreadsTable> threadsQuery = realmContext.getRealm().where(ThreadsTable.class);
        ThreadsTable threadsTable = threadsQuery.equalTo("identifier", threadId).findFirst();

        if (threadsTable != null) {
            String userAccountIdentifier = loadUserAccountIdentifierImmediate(realmContext);
            // When the device user cannot be resolved, the comparison is against null and every
            // message counts as unread.
            if (!accountIdentifier.toString().equals(userAccountIdentifier)) {
                int currentCount = threadsTable.getUnReadMessagesCount();
                int newCount = currentCount + 1;
                threadsTable.setUnReadMessagesCount(newCount);
            }
            if (serverMessageId != null)
                threadsTable.setLastMessageServerId(serverMessageId);
            threadsTable.setLastMessageDate(date);

            threadsTable.setLastMessageString(lastMessageString == null ? "" : lastMessageString);

            // The sender is shown by the contact's nickname when one is stored, otherwise by the
            // raw account identifier.
            String senderGroup = loadNickContact(realmContext, accountIdentifier);
            if (senderGroup == null) {
                senderGroup = accountIdentifier;
            }
            threadsTable.setLastSenderGroup(senderGroup);
            realmContext.getRealmObjectList().add(threadsTable);
        }
        return true;
    }

    /**
     * Nickname of the account with this identifier, or null when there is no such account.
     */
    private String loadNickContact(RealmContext realmContext, String accountIdentifier) {
        AccountTable contact = getAccountByAccountIdentifier(accountIdentifier, realmContext.getRealm());
        return contact == null ? null : contact.getNickname();
    }

    /**
     * Stores a generic message: a GenericMessagesTable row with its items, then the type 22
     * MessagesTable row. A null message throws IllegalArgumentException out of the operation. The
     * enum-to-code tables below must match the reverse tables in transformMessages and
     * loadMessageByServerMessageId.
     */
    public boolean createGenericMessage(final GenericMessage message, final int threadId) {
        return manager.executeSync(new RealmWriteOperation() {
            @Override
            protected boolean execute(RealmContext realmContext) {
                if (message == null)
                    throw new IllegalArgumentException();

                int identifierLoaded = 1;
                {
                    try {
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
                        // Item identifiers start at the current maximum plus one and rise by one
                        // per item: with a maximum of 40 and three items they are 41, 42 and 43.
                        itemIdentifier = (int) ((Long) realmContext.getRealm().where(GenericMessageItemTable.class).max("identifier") + 1L);

                    } catch (Exception e) {
                        Logger.printStackTrace(e);
                    }
                }

                RealmList<GenericMessageItemTable> items = new RealmList<>();
                for (GenericMessageItem item : message.getItems()) {
                    GenericMessageItemTable itemTable = new GenericMessageItemTable();
                    itemTable.setIdentifier(itemIdentifier);

                    int actionCode;
                    // Each enum value maps to a fixed integer; a value with no case throws
                    // IllegalArgumentException and aborts the whole message, not just the item.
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

                    // A null trigger is stored as 0, the same code as TAP, so it is read back as
                    // TAP.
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

                // Items are attached through the message row's RealmList, and only that row is
                // queued; the items are not queued separately.
                table.setItems(items);
                realmContext.getRealmObjectList().add(table);
                int id = loadIdByAccountIdentifier(realmContext.getRealm(), message.getSenderAccountIdentifier());
                // The display message becomes the thread's last-message text.
                createMessage(realmContext, message.getSenderAccountIdentifier(), id, identifier, threadId, 22, message.getServerMessageId(),
                        message.getStatusMessage(), message.getMessageArchivedId(), message.getSendDate(), message.getDisplayMessage());

                return true;
            }
        }).completed();
    }

    /*
     * Saves the different kinds of chat messages (text, preview, credit, location, tracking, image,
     * audio) into the local Realm database.
     */


    private boolean createTextMessageImmediate(RealmContext realmContext, final String accountIdentifier, String text, int threadId, String serverMessageId,
                                               int statusMessage, String messageArchivedId, Date messageSendDate) {

        // Stores a text message inside an operation already running: a TextMessagesTable row and a
        // type 0 MessagesTable row. A null sender or text gives false with nothing written. The
        // text itself becomes the thread's last-message text.
        boolean toReturn;

        if (!ErrorManager.check(accountIdentifier != null)) {
            toReturn = false;
        } else if (!ErrorManager.check(text != null)) {
            toReturn = false;
        } else {
            // textMessage: next identifier is the current max + 1, or 1 if none can be read
            int identifier = 1;
            try {
                identifier = (int) ((Long) realmContext.getRealm().where(TextMessagesTable.class).max("identifier") + 1L);
            } catch (Exception e) {
                Logger.printStackTrace(e);
            }

            TextMessagesTable textMessagesTable = new TextMessagesTable();
            textMessagesTable.setIdentifier(identifier);
            textMessagesTable.setTextMessage(text);
            realmContext.getRealmObjectList().add(textMessagesTable);


            // The sender's numeric id, -1 for a sender with no account row.
            int id = loadIdByAccountIdentifier(realmContext.getRealm(), accountIdentifier);

            createMessage(realmContext, accountIdentifier, id, identifier, threadId, 0, serverMessageId, statusMessage, messageArchivedId, messageSendDate, text);

            toReturn = true;
        }

        return toReturn;
    }

    /**
     * Runs createTextMessageImmediate in a write operation of its own; the null checks here repeat
     * the helper's.
     */
    public Boolean createTextMessage(final String accountIdentifier, final String text, final int threadId, final String serverMessageId,
                                     final int statusMessage, final String messageArchivedId, final Date messageSendDate) {
        return manager.executeSync(new RealmWriteOperation() {
            @Override
            protected boolean execute(final RealmContext realmContext) {
                boolean toReturn;

                if (!ErrorManager.check(accountIdentifier != null)) {
                    toReturn = false;
                } else if (!ErrorManager.check(text != null)) {
                    toReturn = false;
                } else {
                    toReturn = createTextMessageImmediate(realmContext, accountIdentifier, text, threadId, serverMessageId,
                            statusMessage, messageArchivedId, messageSendDate);
                }

                return toReturn;
            }
        }).completed();
    }

    /**
     * Stores a link preview as a type 21 message; only the sender and text are required, and the
     * preview fields may be null. The text becomes the thread's last-message text.
     */
    private boolean createPreviewUrlMessageImmediate(RealmContext realmContext, final String accountIdentifier, String title, String description, String imageUrl, String imageFilename,
                                                     String site, String text, int threadId, String serverMessageId,
                                                     int statusMessage, String messageArchivedId, Date messageSendDate) {

        boolean toReturn;

        if (!ErrorManager.check(accountIdentifier != null)) {
            toReturn = false;
        } else if (!ErrorManager.check(text != null)) {
            toReturn = false;
        } else {
            // previewUrlMessage
            int identifier = 1;
            try {
                identifier = (int) ((Long) realmContext.getRealm().where(PreviewUrlMessagesTable.class).max("identifier") + 1L);
            } catch (Exception e) {
                Logger.printStackTrace(e);
            }

            PreviewUrlMessagesTable previewUrlMessagesTable = new PreviewUrlMessagesTable();
            previewUrlMessagesTable.setIdentifier(identifier);
            previewUrlMessagesTable.setTitle(title);
            previewUrlMessagesTable.setDescription(description);
            previewUrlMessagesTable.setImageUrl(imageUrl);
            previewUrlMessagesTable.setImageFilename(imageFilename);
            previewUrlMessagesTable.setSite(site);
            previewUrlMessagesTable.setTextMessage(text);
            realmContext.getRealmObjectList().add(previewUrlMessagesTable);

            int id = loadIdByAccountIdentifier(realmContext.getRealm(), accountIdentifier);

            createMessage(realmContext, accountIdentifier, id, identifier, threadId, 21, serverMessageId, statusMessage, messageArchivedId, messageSendDate, text);

            toReturn = true;
        }

        return toReturn;
    }

    /**
     * Runs createPreviewUrlMessageImmediate in a write operation of its own.
     */
    public Boolean createPreviewUrlMessage(final String accountIdentifier, final String title, final String description, final String imageUrl, final String imageFilename,
                                           final String site, final String text, final int threadId, final String serverMessageId,
                                           final int statusMessage, final String messageArchivedId, final Date messageSendDate) {
        return manager.executeSync(new RealmWriteOperation() {
            @Override
            protected boolean execute(final RealmContext realmContext) {
                boolean toReturn;

                if (!ErrorManager.check(accountIdentifier != null)) {
                    toReturn = false;
                } else if (!ErrorManager.check(text != null)) {
                    toReturn = false;
                } else {
                    toReturn = createPreviewUrlMessageImmediate(realmContext, accountIdentifier, title, description, imageUrl, imageFilename,
                            site, text, threadId, serverMessageId,
                            statusMessage, messageArchivedId, messageSendDate);
                }

                return toReturn;
            }
        }).completed();
    }

    /**
     * Stores or updates an InvioCredito message, type 8, keyed by serverMessageId. When no message
     * has that id a new detail row and message row are written; otherwise only the existing detail
     * row's text and transaction id are replaced. Either way the status is then set through
     * updateStatusMessage.
     */
    public Boolean createInvioCreditoMessage(final String accountIdentifier, final String invioCreditoText, final String invioCreditoIdTransazione, final int threadId, final String serverMessageId,
                                             final int statusMessage, final String messageArchivedId, final Date messageSendDate) {

        return manager.executeSync(new RealmWriteOperation() {
            @Override
            protected boolean execute(final RealmContext realmContext) {
                boolean toReturn;

                if (!ErrorManager.check(accountIdentifier != null)) {
                    toReturn = false;
                } else if (!ErrorManager.check(invioCreditoText != null)) {
                    toReturn = false;
                } else if (!ErrorManager.check(invioCreditoIdTransazione != null)) {
                    toReturn = false;
                } else {

                    RealmQuery<MessagesTable> realmQuery = realmContext.getRealm().where(MessagesTable.class);

                    // find if the messages exist already
                    MessagesTable results = realmQuery.equalTo("serverMessageId", serverMessageId).findFirst();

                    if (results == null) {


                        // invioCreditoMessage
                        int identifier = 1;
                        try {
                            identifier = (int) ((Long) realmContext.getRealm().where(InvioCreditoMessagesTable.class).max("identifier") + 1L);
                        } catch (Exception e) {
                            Logger.printStackTrace(e);
                        }

                        InvioCreditoMessagesTable invioCreditoMessagesTable = new InvioCreditoMessagesTable();
                        invioCreditoMessagesTable.setIdentifier(identifier);
                        invioCreditoMessagesTable.setInvioCreditoMessage(invioCreditoText);
                        invioCreditoMessagesTable.setInvioCreditoIdTransazione(invioCreditoIdTransazione);


                        realmContext.getRealmObjectList().add(invioCreditoMessagesTable);


                        int id = loadIdByAccountIdentifier(realmContext.getRealm(), accountIdentifier);

                        // The thread shows a fixed resource string rather than the message text.
                        createMessage(realmContext, accountIdentifier, id, identifier, threadId, 8, serverMessageId, statusMessage, messageArchivedId, messageSendDate, Application.getInstance().getResources().getString(R.string.last_message_credito));

                    } else {
                        // The existing message's messageId points at its detail row;
                        // loadInvioCreditoMessage returns a new object carrying that identifier,
                        // whose fields are replaced and which is then queued for saving.
                        InvioCreditoMessagesTable invioCreditoMessagesTable = loadInvioCreditoMessage(results.getMessageId());

                        invioCreditoMessagesTable.setInvioCreditoIdTransazione(invioCreditoIdTransazione);
                        invioCreditoMessagesTable.setInvioCreditoMessage(invioCreditoText);
                        realmContext.getRealmObjectList().add((invioCreditoMessagesTable));
                    }

                    // A separate write that sets the status of the first message with this server
                    // id.
                    updateStatusMessage(statusMessage, serverMessageId);


                    toReturn = true;
                }

                return toReturn;
            }
        }).completed();

    }


    /**
     * Stores or updates a credit transfer message, type 19, keyed by serverMessageId in the same
     * way as createInvioCreditoMessage. Only the sender, receiver and amount are required; donor,
     * messageId, result and text may be null.
     */
    public Boolean createCreditTransfertMessage(final String accountIdentifier, final String receiver, final String amount, final String donor, final String messageId, final String result, final String text, final int threadId, final String serverMessageId,
                                                final int statusMessage, final String messageArchivedId, final Date messageSendDate) {

        return manager.executeSync(new RealmWriteOperation() {
            @Override
            protected boolean execute(final RealmContext realmContext) {
                boolean toReturn;

                if (!ErrorManager.check(accountIdentifier != null)) {
                    toReturn = false;
                } else if (!ErrorManager.check(receiver != null)) {
                    toReturn = false;
                } else if (!ErrorManager.check(amount != null)) {
                    toReturn = false;
                } else {
                    RealmQuery<MessagesTable> realmQuery = realmContext.getRealm().where(MessagesTable.class);

                    // find if the messages exist already
                    MessagesTable results = realmQuery.equalTo("serverMessageId", serverMessageId).findFirst();

                    if (results == null) {


                        // creditTransferMessage
                        int identifier = 1;
                        try {
                            identifier = (int) ((Long) realmContext.getRealm().where(CreditTransferMessagesTable.class).max("identifier") + 1L);
                        } catch (Exception e) {
                            Logger.printStackTrace(e);
                        }

                        CreditTransferMessagesTable creditTransferMessagesTable = new CreditTransferMessagesTable();
                        creditTransferMessagesTable.setIdentifier(identifier);
                        creditTransferMessagesTable.setReceiver(receiver);
                        creditTransferMessagesTable.setAmount(amount);
                        creditTransferMessagesTable.setDonor(donor);
                        creditTransferMessagesTable.setMessageId(messageId);
                        creditTransferMessagesTable.setResult(result);
                        creditTransferMessagesTable.setText(text);

                        realmContext.getRealmObjectList().add(creditTransferMessagesTable);


                        int id = loadIdByAccountIdentifier(realmContext.getRealm(), accountIdentifier);

                        createMessage(realmContext, accountIdentifier, id, identifier, threadId, 19, serverMessageId, statusMessage, messageArchivedId, messageSendDate, Application.getInstance().getResources().getString(R.string.last_message_credito));

                    } else {
                        // Every detail field of the existing transfer is replaced, including with
                        // any nulls passed in.
                        CreditTransferMessagesTable creditTransferMessagesTable = loadCreditTransferMessage(results.getMessageId());

                        creditTransferMessagesTable.setReceiver(receiver);
                        creditTransferMessagesTable.setAmount(amount);
                        creditTransferMessagesTable.setDonor(donor);
                        creditTransferMessagesTable.setMessageId(messageId);
                        creditTransferMessagesTable.setResult(result);
                        creditTransferMessagesTable.setText(text);


                        realmContext.getRealmObjectList().add(creditTransferMessagesTable);
                    }

                    updateStatusMessage(statusMessage, serverMessageId);


                    toReturn = true;
                }

                return toReturn;
            }
        }).completed();

    }

    /**
     * Stores a location message, type 1. Coordinates are kept as text through Double.toString: a
     * latitude of 45.07 is stored as "45.07".
     */
    public Boolean createLocationMessage(final String accountIdentifier, final Double lng, final Double lat, final String text, final int threadId, final String serverMessageId,
                                         final int statusMessage, final String messageArchivedId, final Date messageSendDate) {

        return manager.executeSync(new RealmWriteOperation() {
            @Override
            protected boolean execute(final RealmContext realmContext) {
                boolean toReturn;

                if (!ErrorManager.check(accountIdentifier != null)) {
                    toReturn = false;
                } else if (!ErrorManager.check(lng != null)) {
                    toReturn = false;
                } else if (!ErrorManager.check(lat != null)) {
                    toReturn = false;
                } else if (!ErrorManager.check(text != null)) {
                    toReturn = false;
                } else {

                    // locationMessage
                    int identifier = 1;
                    try {
                        identifier = (int) ((Long) realmContext.getRealm().where(LocationMessagesTable.class).max("identifier") + 1L);
                    } catch (Exception e) {
                        Logger.printStackTrace(e);
                    }

                    LocationMessagesTable locationMessagesTable = new LocationMessagesTable();
                    locationMessagesTable.setIdentifier(identifier);
                    locationMessagesTable.setLat(lat.toString());
                    locationMessagesTable.setLng(lng.toString());
                    locationMessagesTable.setText(text.toString());


                    realmContext.getRealmObjectList().add(locationMessagesTable);


                    int id = loadIdByAccountIdentifier(realmContext.getRealm(), accountIdentifier);

                    // The thread shows the fixed location string.
                    createMessage(realmContext, accountIdentifier, id, identifier, threadId, 1, serverMessageId, statusMessage, messageArchivedId, messageSendDate, Application.getInstance().getResources().getString(R.string.last_message_location));

                    toReturn = true;
                }

                return toReturn;
            }
        }).completed();

    }

    /**
     * Stores a Seguimi message, type 12, with coordinates as text, a duration, an expiry date and
     * a status. Duration and expiry date are not checked and may be null; the status is required.
     */
    public Boolean createSeguimiMessage(final String accountIdentifier, final Double lng, final Double lat, final String text, final int threadId, final String serverMessageId,
                                        final int statusMessage, final String messageArchivedId, final Date messageSendDate, final Long duration, final Date expiredDate, final String status) {

        return manager.executeSync(new RealmWriteOperation() {
            @Override
            protected boolean execute(final RealmContext realmContext) {
                boolean toReturn;

                if (!ErrorManager.check(accountIdentifier != null)) {
                    toReturn = false;
                } else if (!ErrorManager.check(lng != null)) {
                    toReturn = false;
                } else if (!ErrorManager.check(lat != null)) {
                    toReturn = false;
                } else if (!ErrorManager.check(text != null)) {
                    toReturn = false;
                } else if (!ErrorManager.check(status != null)) {
                    toReturn = false;
                } else {

                    // seguimiMessage
                    int identifier = 1;
                    try {
                        identifier = (int) ((Long) realmContext.getRealm().where(SeguimiMessagesTable.class).max("identifier") + 1L);
                    } catch (Exception e) {
                        Logger.printStackTrace(e);
                    }

                    SeguimiMessagesTable seguimiMessagesTable = new SeguimiMessagesTable();
                    seguimiMessagesTable.setIdentifier(identifier);
                    seguimiMessagesTable.setLat(lat.toString());
                    seguimiMessagesTable.setLon(lng.toString());
                    seguimiMessagesTable.setText(text.toString());

                    seguimiMessagesTable.setDuration(duration);
                    seguimiMessagesTable.setExpiredDate(expiredDate);
                    seguimiMessagesTable.setStatus(status);


                    realmContext.getRealmObjectList().add(seguimiMessagesTable);


                    int id = loadIdByAccountIdentifier(realmContext.getRealm(), accountIdentifier);

                    createMessage(realmContext, accountIdentifier, id, identifier, threadId, 12, serverMessageId, statusMessage, messageArchivedId, messageSendDate, Application.getInstance().getResources().getString(R.string.last_message_seguimi));

                    toReturn = true;
                }

                return toReturn;
            }
        }).completed();

    }

    /**
     * Stores an image message, type 3. File name, thumb, caption and URL are required;
     * filenameThumb is optional and is left unset when null.
     */
    public Boolean createImageMessage(final String accountIdentifier, final String filename, final String filenameThumb, final String caption, final String url, final String thumb, final int threadId, final String serverMessageId,
                                      final int statusMessage, final String messageArchivedId, final Date messageSendDate) {

        return manager.executeSync(new RealmWriteOperation() {
            @Override
            protected boolean execute(final RealmContext realmContext) {
                boolean toReturn;

                if (!ErrorManager.check(accountIdentifier != null)) {
                    toReturn = false;
                } else if (!ErrorManager.check(filename != null)) {
                    toReturn = false;
                } else if (!ErrorManager.check(thumb != null)) {
                    toReturn = false;
                } else if (!ErrorManager.check(caption != null)) {
                    toReturn = false;
                } else if (!ErrorManager.check(url != null)) {
                    toReturn = false;
                } else {

                    // imageMessage
                    int identifier = 1;
                    try {
                        identifier = (int) ((Long) realmContext.getRealm().where(ImageMessagesTable.class).max("identifier") + 1L);
                    } catch (Exception e) {
                        Logger.printStackTrace(e);
                    }

                    ImageMessagesTable imageMessagesTable = new ImageMessagesTable();
                    imageMessagesTable.setIdentifier(identifier);
                    imageMessagesTable.setFilename(filename);
                    if (filenameThumb != null)
                        imageMessagesTable.setFilenameThumb(filenameThumb);
                    imageMessagesTable.setUrl(url);
                    imageMessagesTable.setThumb(thumb);
                    imageMessagesTable.setCaption(caption);

                    realmContext.getRealmObjectList().add(imageMessagesTable);


                    int id = loadIdByAccountIdentifier(realmContext.getRealm(), accountIdentifier);

                    createMessage(realmContext, accountIdentifier, id, identifier, threadId, 3, serverMessageId, statusMessage, messageArchivedId, messageSendDate, Application.getInstance().getResources().getString(R.string.last_message_image));

                    toReturn = true;
                }

                return toReturn;
            }
        }).completed();
    }

    /**
     * Stores an audio message, type 2; only the sender and file name are required, and the URL may
     * be null.
     */
    public Boolean createAudioMessage(final String accountIdentifier, final String filename, final String url, final int threadId, final String serverMessageId,
                                      final int statusMessage, final String messageArchivedId, final Date messageSendDate) {

        return manager.executeSync(new RealmWriteOperation() {
            @Override
            protected boolean execute(final RealmContext realmContext) {
                boolean toReturn;

                if (!ErrorManager.check(accountIdentifier != null)) {
                    toReturn = false;
                } else if (!ErrorManager.check(filename != null)) {
                    toReturn = false;
                } else {

                    // audioMessage
                    int identifier = 1;
                    try {
                        identifier = (int) ((Long) realmContext.getRealm().where(AudioMessagesTable.class).max("identifier") + 1L);
                    } catch (Exception e) {
                        Logger.printStackTrace(e);
                    }

                    AudioMessagesTable audioMessagesTable = new AudioMessagesTable();
                    audioMessagesTable.setIdentifier(identifier);
                    audioMessagesTable.setFilename(filename);
                    audioMessagesTable.setUrl(url);

                    realmContext.getRealmObjectList().add(audioMessagesTable);


                    int id = loadIdByAccountIdentifier(realmContext.getRealm(), accountIdentifier);

                    createMessage(realmContext, accountIdentifier, id, identifier, threadId, 2, serverMessageId, statusMessage, messageArchivedId, messageSendDate, Application.getInstance().getResources().getString(R.string.last_message_audio));

                    toReturn = true;
                }

                return toReturn;
            }
        }).completed();

    }




    /**
     * Stores a video message, type 4; every string argument except the archived id must be
     * non-null, including the thumbnail file name.
     */
    public Boolean createVideoMessage(final String accountIdentifier, final String filename,
                                      final String filenameThumb, final String url,
                                      final String thumb, final int threadId,
                                      final String serverMessageId, final int statusMessage,
                                      final String messageArchivedId, final Date messageSendDate) {
        return manager.executeSync(
                new RealmWriteOperation() {
                    @Override
                    protected boolean execute(final RealmContext realmContext) {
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
                            realmContext.getRealmObjectList().add(videoMessagesTable);

                            int id = loadIdByAccountIdentifier(realmContext.getRealm(), accountIdentifier);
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

    /**
     * Stores a Saldo message, type 6. Only the sender is checked; every other field may be null.
     */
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
                                // Reads entries 2 and 3 of date; entries 0 and 1 are not stored. A
                                // list of one to three entries, or a null list, throws inside the
                                // try: the error is reported as recoverable and both date fields
                                // stay unset while the rest of the message is still stored. An
                                // empty list skips the step.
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

    /**
     * Stores a shared contact card, type 7; name, phone and email are all required.
     */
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

    /**
     * Stores a group event (type 16). An event whose server message id the thread already holds is
     * an edit of it: its fields are replaced and who answered is kept.
     */
    public Boolean createEventMessage(final String accountIdentifier, final String imageFilename, final String imageUrl,
                                      final String name, final Date startDate, final Date endDate, final String location,
                                      final String description, final int threadId, final String serverMessageId,
                                      final int statusMessage, final String messageArchivedId, final Date messageSendDate) {

        return manager.executeSync(new RealmWriteOperation() {
            @Override
            protected boolean execute(final RealmContext realmContext) {
                if (!ErrorManager.check(accountIdentifier != null)) {
                    return false;
                }
                // An edit is recognised by an existing, non-removed type 16 message with the same
                // server id in the same thread; a null server id always means a new event.
                EventMessagesTable eventMessagesTable = loadEventMessageImmediate(realmContext, threadId, serverMessageId);
                boolean edit = eventMessagesTable != null;
                if (!edit) {
                    int identifier = 1;
                    try {
                        identifier = (int) ((Long) realmContext.getRealm().where(EventMessagesTable.class).max("identifier") + 1L);
                    } catch (Exception e) {
                        Logger.printStackTrace(e);
                    }
                    eventMessagesTable = new EventMessagesTable();
                    eventMessagesTable.setIdentifier(identifier);
                    // New events start with empty JSON arrays for both answer lists, which
                    // accountIdentifiers later parses into empty sets.
                    eventMessagesTable.setParticipants("[]");
                    eventMessagesTable.setNotParticipants("[]");
                }
                // On an edit every displayed field is replaced, including with nulls, while both
                // answer lists are kept.
                eventMessagesTable.setImageFilename(imageFilename);
                eventMessagesTable.setImageUrl(imageUrl);
                eventMessagesTable.setName(name);
                eventMessagesTable.setStartDate(startDate);
                eventMessagesTable.setEndDate(endDate);
                eventMessagesTable.setLocation(location);
                eventMessagesTable.setDescription(description);
                realmContext.getRealmObjectList().add(eventMessagesTable);

                // An edit writes no MessagesTable row, so the thread's last message, date and
                // unread count stay as they were.
                if (!edit) {
                    int id = loadIdByAccountIdentifier(realmContext.getRealm(), accountIdentifier);
                    createMessage(realmContext, accountIdentifier, id, eventMessagesTable.getIdentifier(), threadId, 16, serverMessageId, statusMessage,
                            messageArchivedId, messageSendDate, Application.getInstance().getResources().getString(R.string.last_message_event));
                }
                return true;
            }
        }).completed();
    }

    /**
     * Records an answer to a group event (type 17): the account moves to those who take part, or
     * to those who do not. eventId is the server message id of the event.
     */
    public Boolean updateEventParticipation(final int threadId, final String eventId, final String accountIdentifier, final boolean participant) {

        return manager.executeSync(new RealmWriteOperation() {
            @Override
            protected boolean execute(final RealmContext realmContext) {
                EventMessagesTable eventMessagesTable = loadEventMessageImmediate(realmContext, threadId, eventId);
                if (eventMessagesTable == null || !ErrorManager.check(accountIdentifier != null)) {
                    return false;
                }
                // Example: participants ["a","b"] and not-participants ["c"]; when "c" answers yes
                // both sets drop "c" and then participants gains it, giving ["a","b","c"] and [].
                // Answering twice is harmless, since the account leaves both sets before being
                // added. The JSON order follows the HashSet, not the order of answers.
                Set<String> participants = accountIdentifiers(eventMessagesTable.getParticipants());
                Set<String> notParticipants = accountIdentifiers(eventMessagesTable.getNotParticipants());
                participants.remove(accountIdentifier);
                notParticipants.remove(accountIdentifier);
                (participant ? participants : notParticipants).add(accountIdentifier);
                eventMessagesTable.setParticipants(new Gson().toJson(participants));
                eventMessagesTable.setNotParticipants(new Gson().toJson(notParticipants));
                realmContext.getRealmObjectList().add(eventMessagesTable);
                return true;
            }
        }).completed();
    }

    /**
     * The event stored in the thread under the server message id, or null.
     */
    private EventMessagesTable loadEventMessageImmediate(RealmContext realmContext, int threadId, String serverMessageId) {
        if (serverMessageId == null) {
            return null;
        }
        // Matches thread, server id, type 16 and not removed; the message's messageId is then the
        // EventMessagesTable identifier.
        MessagesTable message = realmContext.getRealm().where(MessagesTable.class).equalTo("threadId", threadId)
                .equalTo("serverMessageId", serverMessageId).equalTo("type", 16).equalTo("removed", false).findFirst();
        return message == null ? null : realmContext.getRealm().where(EventMessagesTable.class).equalTo("identifier", message.getMessageId()).findFirst();
    }

    /**
     * Parses a JSON array of account identifiers into a HashSet through Gson; "[]" gives an empty
     * set and repeated entries collapse into one.
     */
    private static Set<String> accountIdentifiers(String json) {
        return new Gson().fromJson(json, new TypeToken<HashSet<String>>(){}.getType());
    }

    /**
     * Adds the keys of an event message (type 16) to its map.
     */
    private void putEventMessage(RealmContext realmContext, HashMap<String, Object> messageHashMap, int identifier) {
        // PARTICIPANTS and NOT_PARTICIPANTS are put as Sets of account identifiers, not as JSON
        // text.
        EventMessagesTable eventMessagesTable = realmContext.getRealm().where(EventMessagesTable.class).equalTo("identifier", identifier).findFirst();
        messageHashMap.put("IMAGE_FILENAME", eventMessagesTable.getImageFilename());
        messageHashMap.put("IMAGE_URL", eventMessagesTable.getImageUrl());
        messageHashMap.put("NAME", eventMessagesTable.getName());
        messageHashMap.put("START_DATE", eventMessagesTable.getStartDate());
        messageHashMap.put("END_DATE", eventMessagesTable.getEndDate());
        messageHashMap.put("LOCATION", eventMessagesTable.getLocation());
        messageHashMap.put("DESCRIPTION", eventMessagesTable.getDescription());
        messageHashMap.put("PARTICIPANTS", accountIdentifiers(eventMessagesTable.getParticipants()));
        messageHashMap.put("NOT_PARTICIPANTS", accountIdentifiers(eventMessagesTable.getNotParticipants()));
    }

    /**
     * Stores an attachment message, type 18. Every string except attachmentThumb must be non-null.
     */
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

    /**
     * Stores a municipal ticket and updates the municipal's thread summary. Tickets are kept apart
     * from messages: no MessagesTable row is written, and the thread is found through the
     * municipal name used as an account identifier. Every string argument, and dateMsgSend, must
     * be non-null.
     */
    public Boolean createTicket(final String municipal, final String nome, final String prezzo, final String costoRichiesta,
                                final String durata, final int ordinamento, final boolean isLeaf, final String msg,
                                final String sequenza, final String data, final String orario, final boolean msgRecived, final Date dateMsgSend,
                                final String codiceDiVerifica, final String regex, final String colore, final String validitaValore,
                                final String validitaUnita, final String sender, final String sms, final String note,
                                final String specialPrice) {
        return manager.executeSync(new RealmWriteOperation() {
            @Override
            protected boolean execute(RealmContext realmContext) {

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

                    int loadedIdbyAccountIdentifier = loadIdByAccountIdentifier(realmContext.getRealm(), municipal);
                    // When no thread exists for the municipal, the ticket is stored alone with no
                    // summary change.
                    ThreadsTable thread = threadsQuery.equalTo("accountId", loadedIdbyAccountIdentifier).findFirst();

                    if (thread != null) {
                        String userAccountIdentifier = loadUserAccountIdentifierImmediate(realmContext);
                        // Same rule as updateLastMessageInThread: the unread count rises only when
                        // the sender, here the municipal, is not the device user.
                        if (!municipal.toString().equals(userAccountIdentifier)){
                            int currentCount = thread.getUnReadMessagesCount();
                            int newCount = currentCount + 1;
                            thread.setUnReadMessagesCount(newCount);
                        }

                        // The ticket's send date becomes the thread's last-message date, even when
                        // it is older than the current one.
                        thread.setLastMessageDate(dateMsgSend);
                        // The thread shows a fixed ticket string rather than any ticket detail.
                        thread.setLastMessageString(Application.getInstance().getResources().getString(R.string.last_message_ticket));
                        realmContext.getRealmObjectList().add(thread);
                    }

                    return true;
                }
            }
        }).completed();
    }

    /**
     * Deletes every ticket of the municipal directly with deleteAllFromRealm rather than through
     * the object list, so it must run inside an operation that already holds a write transaction.
     * Always true, even when there was nothing to delete.
     */
    private boolean removeTicketsImmediate(RealmContext realmContext, String municipal) {
        RealmResults<TicketsTable> tickets = realmContext.getRealm().where(TicketsTable.class)
                .equalTo("municipal", municipal)
                .findAll();
        tickets.deleteAllFromRealm();

        return true;
    }

    /**
     * Deletes all tickets of a municipal; false only for a null name.
     */
    public Boolean removeTickets(final String municipal) {
        return manager.executeSync(new RealmDeleteOperation() {
            @Override
            protected boolean execute(RealmContext realmContext) {
                return ErrorManager.check(municipal != null)
                        ? removeTicketsImmediate(realmContext, municipal) : false;
            }
        }).completed();
    }

    /**
     * Deletes the ticket at position index among the municipal's tickets, counted in the order
     * findAll returns them. A negative or too large index deletes nothing and still returns true.
     */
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

                for (int i = 0; i < tickets.size(); i++) {
                    if (i == index) {
                        realmContext.setDelete(true);
                        realmContext.getRealmObjectList().add(tickets.get(i));

                        // found is never set to true, so this condition reduces to "i is the last
                        // index and there is more than one ticket". Only then is the thread's last
                        // message date moved to the preceding ticket's send date; otherwise the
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
                                thread.setLastMessageDate(tickets.get(i - 1).getDateMsgSend());
                                // The thread is saved directly with copyToRealmOrUpdate rather
                                // than being queued.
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

    /**
     * Adds municipals not yet stored, matching by nome; existing ones are left as they are. The
     * first entry for which getNome, getPathImmagineLogo, getInfo, getLocalita, getPartitaIva or
     * getRagioneSociale is null ends the call with false. Website, phone number, ordering and note
     * may be null.
     */
    public Boolean createMunicipals(final List<Municipals> municipalses) {

        return manager.executeSync(new RealmWriteOperation() {
            @Override
            protected boolean execute(RealmContext realmContext) {

                if (!ErrorManager.check(municipalses != null)) {
                    return false;
                } else {

                    for (Municipals municipal : municipalses) {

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

                            // The duplicate check is by nome only; other fields of an existing
                            // municipal are never updated here.
                            MunicipalsTable checkMunicipals = municipalsQuery.equalTo("nome", municipal.getNome()).findFirst();

                            if (checkMunicipals == null) {

                                int identifierLoaded = 1;

                                try {
                                    identifierLoaded = (int) ((long) realmContext.getRealm()
                                            .where(MunicipalsTable.class)
                                            .max("identifier") + (long) 1);
                                } catch (Exception e) {
                                    Logger.printStackTrace(e);
                                }

                                int identifier = identifierLoaded;

                                // createObject makes the row inside Realm at once, so the next
                                // pass's maximum already includes it and identifiers keep rising
                                // within one call.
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

    /**
     * Counts the thread's non-removed messages; rows marked removed by removeMessage are excluded.
     */
    public int getMessagesCount(final int threadId) {
        return manager.executeSync(new RealmReadOperation() {
            @Override
            protected boolean execute(RealmContext realmContext) {

                RealmQuery<MessagesTable> messagesQuery = realmContext.getRealm()
                        .where(MessagesTable.class);
                long messagesCount = messagesQuery
                        .equalTo("threadId", threadId)
                        .equalTo("removed", false)
                        .count();

                realmContext.setReturnedValue((int) messagesCount);

                return true;
            }
        }).toInt();
    }

    /**
     * True when the thread has at least one non-removed message.
     */
    public boolean existMessages(final int threadId) {
        return manager.executeSync(new RealmReadOperation() {
            @Override
            protected boolean execute(RealmContext realmContext) {

                RealmQuery<MessagesTable> messageQuery = realmContext.getRealm().where(MessagesTable.class);
                MessagesTable message = messageQuery
                        .equalTo("threadId", threadId)
                        .equalTo("removed", false)
                        .findFirst();

                realmContext.setReturnedValue(message != null);
                return true;
            }
        }).toBoolean();
    }


	//region PRIVATE PROPERTIES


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
			// Every map gets these general keys; SENDER_IDENTIFIER is null when the sender's
			// account row is gone or the sender was stored as -1.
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
			// Types with no case here, such as 5, 10, 11, 13, 17 and 20, fall through with
			// only the general fields and are still returned. Several types reuse the same keys
			// (FILENAME, URL, TEXT, LATITUDE, EXPIRED_DATE), so readers of the map must check TYPE
			// before reading them.
			switch (messageFilter.getType()) {
				// Each detail lookup in this switch goes through a public load method that runs
				// its own executeSync from inside the caller's read, and expects the detail row to
				// exist.
				case 0:
					/*
					 * Recupero la versione dedicata all'accesso al db del messaggio.
					 */
					textMessagesTable = loadTextMessage(messageFilter.getMessageId());
					// TEXT_MESSAGE is left out when the detail row is missing or its text is
					// empty; the check after the switch then drops the whole message.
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
					// FILENAME_THUMB may be null when the image was stored without a thumbnail
					// file name.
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
					List<OptionBalance> optionsList = new ArrayList<>();
					// Each option row's options field holds a JSON object that Gson parses into a
					// string map: '{"a":"1"}' gives a map from a to 1.
					for (OptionBalanceTable optionBalance : optionsRealmList) {
						OptionBalance optionBalanceObject = new OptionBalance();
						optionBalanceObject.setClassificazione(optionBalance.getClassificazione());
						optionBalanceObject.setExpire(optionBalance.getExpire());
						Gson gson = new Gson();
						Type type = new TypeToken<HashMap<String, String>>(){}.getType();
						HashMap<String, String> map = gson.fromJson(optionBalance.getOptions(), type);
						optionBalanceObject.setOptions(map);
						optionBalanceObject.setPriority(optionBalance.getPriority());
						optionBalanceObject.setTitle(optionBalance.getTitle());
						optionsList.add(optionBalanceObject);
					}
					// OPTIONS holds OptionBalance objects, one per option row, in the order of the
					// RealmList.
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
				// Group info messages reuse the TEXT_MESSAGE key of text messages.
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
				// Event keys come from putEventMessage, shared with loadMessageByServerMessageId.
				case 16:
					putEventMessage(realmContext, messageHashMap, messageFilter.getMessageId());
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
					// STATUS holds the generic message status, which updateGenericMessageStatus
					// can change after the message is stored.
					messageHashMap.put(
							"STATUS",
							genericMessagesTable.getGenericMessageStatus());
					messageHashMap.put(
							"ROPZ",
							genericMessagesTable.getRopz());
					messageHashMap.put(
							"DISPLAY_MESSAGE",
							genericMessagesTable.getDisplayMessage());
					// Builds one map per item, turning the stored integer codes back into enums;
					// these tables are the reverse of those in createGenericMessage.
					List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
					/*
					 * Riempimento della lista degli item.
					 */
					for(GenericMessageItemTable item : genericMessagesTable.getItems()){
						Map<String, Object> itemMap = new HashMap<>();
						GenericMessageItem.Action action;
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
								// An unknown code throws IllegalArgumentException, which ends the
								// whole load, not just this item.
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
						// Items stored with no trigger were written as 0, so they come back here
						// as TAP.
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
					// ITEMS is always present for type 22, as an empty list when there are no
					// items.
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
			// Example: a type 0 message whose text row is missing gives false | false and is
			// skipped; a type 3 image is kept whatever keys it has.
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
		// Keeps the first message of each SERVER_MESSAGE_ID in slot 0 and moves later ones to slot
		// 1, preserving order in both. A null id is a key like any other, so only the first
		// message without a server id stays: ids A, null, A, null give [A, null] and [A, null]. A
		// null input list gives a null array.
		LinkedList<HashMap<String, Object>> filteredMessages[];
		Set<String> serverIdFilter = new HashSet<>();
		if (messages == null) {
			filteredMessages = null;
		} else {
			filteredMessages = new LinkedList[2];
			filteredMessages[0] = new LinkedList<>();
			filteredMessages[1] = new LinkedList<>();
			for (HashMap<String, Object> message : messages) {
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
		// Non-removed messages of a thread with the given status, oldest first by send date,
		// turned into maps and cleared of repeated server ids.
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
		// Index window over the thread's non-removed messages, oldest first: positions from
		// toIndex up to, but not including, fromIndex. Example: with 50 messages, fromIndex 20 and
		// toIndex 10 give positions 10 to 19, and fromIndex 100 with toIndex 45 stops at 49. Equal
		// values give an empty list; fromIndex below toIndex fails the read with no value. Text
		// messages without text and repeated server ids are dropped afterwards, so fewer maps than
		// positions can come back.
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
					RealmResults<MessagesTable> messagesTables =
							messagesQuery
									.equalTo("threadId", threadId)
									.equalTo("removed", false)
									.findAllSorted("sendDate", Sort.ASCENDING);
					List<MessagesTable> messagesFilter = new LinkedList<>();
					// The loop stops at whichever comes first, fromIndex or the list size.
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
				return false;
			}
		}).getResult();
	}
	//endregion


    private TextMessagesTable loadTextMessageImmediate(RealmContext realmContext, final int identifier) {
        // Returns a new, unmanaged TextMessagesTable carrying the identifier and text, so changes
        // to it do not touch the stored row until it is saved; null when no row matches.
        RealmQuery<TextMessagesTable> textMessageQuery = realmContext.getRealm().where(TextMessagesTable.class);
        TextMessagesTable textMessage = textMessageQuery.equalTo("identifier", identifier).findFirst();
        if (textMessage == null) {
            return null;
        } else {
            TextMessagesTable textMessagesTable = new TextMessagesTable();
            textMessagesTable.setIdentifier(textMessage.getIdentifier());
            textMessagesTable.setTextMessage(textMessage.getTextMessage());
            return textMessagesTable;
        }
    }

    /**
     * Runs the copying helper in a read of its own; no row means a failed read and no value.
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
     * Unmanaged copy of the preview row with all seven fields, or null when none matches.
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
     * Returns a new object copying identifier, transaction id and text rather than the stored row;
     * createInvioCreditoMessage changes this copy and queues it.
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
     * Returns a new object copying all seven fields; createCreditTransfertMessage and
     * updateCreditTransfertMessage change this copy and queue it.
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
     * Returns a new object copying identifier, text and both coordinates.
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
     * Unlike the loaders above, returns the row the query found rather than a copy.
     * updateExpiredDateSeguimiMessage changes what it gets here and queues it.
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
     * Returns the queried audio row itself, not a copy; no row fails the read.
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
     * Returns the queried image row itself; getMediaThread and both message-map builders read it.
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
     * Returns the queried video row itself.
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
     * Returns the queried Saldo row itself, with its option list.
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
     * Returns the queried attachment row itself.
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
     * Wraps loadGenericMessageImmediate; the item list comes along with the returned row.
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
     * Returns the queried row or null; updateThreadWithLastMessage uses it inside its own context
     * to read the display message.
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
     * Returns the queried contact-card row itself.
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
     * All tickets of a municipal, oldest first by send date, one map each. Several keys differ
     * from the field names: prezzo goes under IMPORTO, durata under VALIDITA, sequenza under
     * PROGRESSIVO, data and orario under DATA_EMISSIONE and ORA_EMISSIONE, colore under
     * PATH_IMMAGINE_TICKET, and the regex key is "REGEX " with a trailing space.
     */
    public List<HashMap<String, Object>> loadTickets(final String nameMunicipal) {
        return manager.executeSync(new RealmReadOperation<List<HashMap<String, Object>>>() {
            @Override
            protected boolean execute(RealmContext realmContext) {
                if (ErrorManager.check(nameMunicipal != null)) {
                    RealmQuery<TicketsTable> ticketsQuery = realmContext.getRealm().where(TicketsTable.class);
                    RealmResults<TicketsTable> ticketsTables = ticketsQuery.equalTo("municipal", nameMunicipal).findAllSorted("dateMsgSend", Sort.ASCENDING);
                    List<HashMap<String, Object>> hashMaps = new ArrayList<>(ticketsTables.size());
                    HashMap<String, Object> ticketHashMap;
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
     * Every municipal as a map, in the order findAll returns them.
     */
    public List<HashMap<String, Object>> loadMunicipals() {
        return manager.executeSync(new RealmReadOperation<List<HashMap<String, Object>>>() {
            @Override
            protected boolean execute(RealmContext realmContext) {
                RealmQuery<MunicipalsTable> municipalsQuery = realmContext.getRealm().where(MunicipalsTable.class);
                RealmResults<MunicipalsTable> municipalsTables = municipalsQuery.findAll();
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
                realmContext.setReturnedValue(hashMaps);
                return true;
            }
        }).getResult();
    }

    /*
     * Class describing a reference to a database that has structure and use same keywords to refers to columns and so on
     *
     * As SINGLETON it shouldn't to increment reference to singleton instances
     */


    // PRIVATE VARIABLES ======================================================




    // PUBLIC METHODS =========================================================

    public HashMap<String, DBMunicipal> loadMunicipalsHash()
    {
        // Municipals keyed by name; if two rows share a name, the later one in Realm order
        // replaces the earlier.
        return (HashMap<String, DBMunicipal>) manager.executeSync(new RealmReadOperation() {
            @Override
            protected boolean execute(RealmContext realmContext) {
                RealmQuery<MunicipalsTable> municipalsQuery = realmContext.getRealm().where(MunicipalsTable.class);
                RealmResults<MunicipalsTable> municipalsTables = municipalsQuery.findAll();
                HashMap<String, DBMunicipal> municipals = new HashMap<>(municipalsTables.size());
                for (MunicipalsTable municipalsTable: municipalsTables)
                    municipals.put(municipalsTable.getNome(), new DBMunicipal(municipalsTable));
                realmContext.setReturnedValue(municipals);
                return true;
            }
        }).getResult();
    }
    /**
     * A set-like map with each municipal name as both key and value.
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
     * Number of tickets stored for a municipal; a null name fails the read.
     */
    public int loadTicketsCountByMunicipal(final String nameMunicipal){
        return manager.executeSync(new RealmReadOperation() {
            @Override
            protected boolean execute(RealmContext realmContext) {
                boolean success = false;
                if(ErrorManager.check(nameMunicipal != null)){
                    RealmQuery<TicketsTable> ticketsQuery = realmContext.getRealm().where(TicketsTable.class);
                    long ticketsCount = ticketsQuery.equalTo("municipal", nameMunicipal).count();
                    realmContext.setReturnedValue((int)ticketsCount);
                    success = true;
                }
                return success;
            }
        }).toInt();
    }
    /**
     * Map of one municipal's fields, or an empty map when no municipal has that name;
     * removeConversation treats the empty map as not a municipal. A null name fails the read.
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
     * Hides or restores one of the welcome messages createConversation seeds, identified by server
     * id. If no visible message carries that id, the matching welcome text is written again one
     * minute before the earliest message, or now in an empty thread; the removed argument is not
     * consulted on that branch. If one exists, its removed flag is set, and a gamification welcome
     * is first moved ahead of the earliest message.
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
                    // Only non-removed messages match, so a welcome already marked removed counts
                    // as absent and is recreated below.
                    MessagesTable welcomeMessage = messagesQuery.equalTo("threadId", threadId)
                            .equalTo("serverMessageId", serverMessageId)
                            .equalTo("removed", false)
                            .findFirst();
                    Resources resources = Application.getInstance().getResources();
                    if (welcomeMessage == null) {
                        RealmResults<MessagesTable> allSorted = realmContext.getRealm().where(MessagesTable.class)
                                .equalTo("threadId", threadId)
                                .equalTo("removed", false)
                                .findAllSorted("sendDate", Sort.ASCENDING);
                        Logger.i("allSorted", "" + allSorted.size());
                        Date datetime = it.wind.windtalk.Foundations.Utils.Utils.getDatetime();
                        if (allSorted != null && !allSorted.isEmpty()) {
                            MessagesTable message = allSorted.get(0);
                            // Example: an earliest message at 09:30:00 dates the recreated welcome
                            // at 09:29:00.
                            datetime.setTime(message.getSendDate().getTime() - MINUTE);
                        }
                        // The support welcome uses the support account and text from User,
                        // ignoring accountIdentifier; the other three use accountIdentifier. A
                        // server id matching none of the four leaves the thread unchanged and
                        // still reports success. Each createTextMessage runs as its own write.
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
                        if (serverMessageId.equals(resources.getString(R.string.gamification_chat_message_server_id))) {
                            RealmResults<MessagesTable> allSorted = realmContext.getRealm().where(MessagesTable.class)
                                    .equalTo("threadId", threadId)
                                    .equalTo("removed", false)
                                    .findAllSorted("sendDate", Sort.ASCENDING);
                            Logger.i("allSorted", "" + allSorted.size());
                            Date datetime = it.wind.windtalk.Foundations.Utils.Utils.getDatetime();
                            if (allSorted != null && !allSorted.isEmpty()) {
                                MessagesTable message = allSorted.get(0);
                                if (message.getServerMessageId().equals(welcomeMessage.getServerMessageId())) {
                                    return success; //the welcome message is already the oldest one
                                }
                                datetime.setTime(message.getSendDate().getTime() - MINUTE);
                            }
                            // Only the gamification welcome is re-dated; the other welcomes keep
                            // their send date.
                            welcomeMessage.setSendDate(datetime);
                        }
                        welcomeMessage.setRemoved(removed);
                        realmContext.getRealmObjectList().add(welcomeMessage);
                    }
                }
                return success;
            }
        }).completed();
    }

    /**
     * Hides one message: its detail row is deleted for the listed types, the MessagesTable row is
     * kept but marked removed, and the thread summary is recomputed from what remains. Types
     * without a branch here keep their detail row.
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
                            // The support welcome's text row is left in place; every other text
                            // row is deleted.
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
                        realmContext.getRealmObjectList().add(message);
                        //change the last message of thread with older one
                        updateThreadWithLastMessage(realmContext, message, threadId);
                        success = true;
                    }
                }
                return success;
            }
        }).completed();
    }

    /**
     * Points the thread summary at its newest remaining message by send date: kinds that carry
     * text use their own text, the others fixed resource strings, and kinds without a case an
     * empty string. A thread with no remaining messages is left as it was. Because
     * updateLastMessageInThread counts a message from someone else as unread, this also raises the
     * unread count by one when that newest message is not the user's.
     */
    private void updateThreadWithLastMessage(RealmContext realmContext, MessagesTable message, int threadId){
        RealmQuery<MessagesTable> lastMessageQuery = realmContext.getRealm().where(MessagesTable.class);
        RealmResults<MessagesTable> lastMessagesListTable = lastMessageQuery.equalTo("threadId", threadId)
                .equalTo("removed", false)
                .findAllSorted("sendDate", Sort.DESCENDING);
        if (!lastMessagesListTable.isEmpty()) {
            MessagesTable lastMessagesTable = lastMessagesListTable.first();
            int type = lastMessagesTable.getType();
            String lastMessageString = "";
            switch (type) {
                case 0: {
                    // Text, sticker, group info, generic and preview messages show their own
                    // stored text; the remaining cases show fixed strings.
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
                // Credit transfers share the InvioCredito summary string.
                case 19: {
                    lastMessageString = Application.getInstance().getResources().getString(R.string.last_message_credito);
                    break;
                }
                case 14: {
                    StickerMessageTable stickerMessageTable = loadStickerMessageImmediate(realmContext, lastMessagesTable.getMessageId());
                    lastMessageString = stickerMessageTable.getStickerText();
                    break;
                }
                case 15: {
                    GoldenTicketMessageTable goldenTicketMessageTable = loadGoldenTicketMessage(lastMessagesTable.getMessageId());
                    // Golden tickets: "winner" and "already_winner" in any case give the golden
                    // string, "platinum" gives the platinum string, other types their own text or
                    // "", and a missing row the error string.
                    if (goldenTicketMessageTable != null)
                        if ("winner".equalsIgnoreCase(goldenTicketMessageTable.getTicketType()) || "already_winner".equalsIgnoreCase(goldenTicketMessageTable.getTicketType()))
                            lastMessageString = Application.getInstance().getResources().getString(R.string.last_message_golden_ticket);
                        else if ("platinum".equalsIgnoreCase(goldenTicketMessageTable.getTicketType()))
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
     * Deletes every message row of the thread, removed ones included, after deleting their detail
     * rows by type. Kinds without a branch, such as 15, 16 and 21, keep their detail rows. Audio,
     * image and video files are deleted along with their rows.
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
        // deleteAllFromRealm acts at once rather than through the object list, so this helper
        // needs a write transaction already open.
        messagesTables.deleteAllFromRealm();
        return true;
    }
    /**
     * Runs removeMessagesImmediate in a write operation of its own, with that operation's context.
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
     * Deletes the text detail row at once; false when there is none. The removal helpers below all
     * work this way on their own table.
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
     * Same pattern for link preview rows.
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




    /**
     * Deletes the InvioCredito detail row; false when there is none.
     */
    private Boolean removeConversationInvioCreditoMessage(RealmContext realmContext, int identifier)
    {
        RealmQuery<InvioCreditoMessagesTable> invioCreditoMessageQuery = realmContext.getRealm().where(InvioCreditoMessagesTable.class);
        InvioCreditoMessagesTable invioCreditoMessage = invioCreditoMessageQuery.equalTo("identifier", identifier).findFirst();

        if(invioCreditoMessage == null)
        {
            return false;
        }
        else
        {
            invioCreditoMessage.deleteFromRealm();
            return true;
        }
    }
    /**
     * Deletes the credit transfer detail row; false when there is none.
     */
    private Boolean removeConversationCreditTransferMessage(RealmContext realmContext, int identifier)
    {
        RealmQuery<CreditTransferMessagesTable> creditTransferMessageQuery = realmContext.getRealm().where(CreditTransferMessagesTable.class);
        CreditTransferMessagesTable creditTransferMessage = creditTransferMessageQuery.equalTo("identifier", identifier).findFirst();

        if(creditTransferMessage == null)
        {
            return false;
        }
        else
        {
            creditTransferMessage.deleteFromRealm();
            return true;
        }
    }
    /**
     * Deletes the location detail row; no file is attached to it.
     */
    private Boolean removeConversationLocationMessage(RealmContext realmContext, int identifier)
    {
        RealmQuery<LocationMessagesTable> locationMessageQuery = realmContext.getRealm().where(LocationMessagesTable.class);
        LocationMessagesTable locationMessage = locationMessageQuery.equalTo("identifier", identifier).findFirst();

        if(locationMessage == null)
        {
            return false;
        }
        else
        {
            locationMessage.deleteFromRealm();
            return true;
        }
    }
    /**
     * Deletes the Seguimi detail row; false when there is none.
     */
    private Boolean removeConversationSeguimiMessage(RealmContext realmContext, int identifier)
    {
        RealmQuery<SeguimiMessagesTable> seguimiMessageQuery = realmContext.getRealm().where(SeguimiMessagesTable.class);
        SeguimiMessagesTable seguimiMessage = seguimiMessageQuery.equalTo("identifier", identifier).findFirst();

        if(seguimiMessage == null)
        {
            return false;
        }
        else
        {
            seguimiMessage.deleteFromRealm();
            return true;
        }
    }
    /**
     * The audio file is deleted from storage before the row, using the file name the row holds.
     */
    private Boolean removeConversationAudioMessage(RealmContext realmContext, int identifier)
    {
        RealmQuery<AudioMessagesTable> audioMessageQuery = realmContext.getRealm().where(AudioMessagesTable.class);
        AudioMessagesTable audioMessages = audioMessageQuery.equalTo("identifier", identifier).findFirst();

        if(audioMessages == null)
        {
            return false;
        }
        else
        {
            // rimuovo il file audio dallo storage
            storageUtility.deleteAudioFromStorage(audioMessages.getFilename());
            audioMessages.deleteFromRealm();
            return true;
        }
    }
    /**
     * Both the image file and its thumbnail file are deleted before the row.
     */
    private Boolean removeConversationImageMessage(RealmContext realmContext, int identifier)
    {
        RealmQuery<ImageMessagesTable> imageMessageQuery = realmContext.getRealm().where(ImageMessagesTable.class);
        ImageMessagesTable imageMessages = imageMessageQuery.equalTo("identifier", identifier).findFirst();

        if(imageMessages == null)
        {
            return false;
        }
        else
        {
            // rimuovo l'immagine e la miniatura dallo storage
            storageUtility.deleteImageFromStorage(imageMessages.getFilename());
            storageUtility.deleteThumbImageFromStorage(imageMessages.getFilenameThumb());
            imageMessages.deleteFromRealm();
            return true;
        }
    }
    /**
     * The video file and its thumbnail are deleted before the row; deleteThumbImageFromStorage
     * serves video thumbnails too.
     */
    private Boolean removeConversationVideoMessage(RealmContext realmContext, int identifier)
    {
        RealmQuery<VideoMessagesTable> videoMessageQuery = realmContext.getRealm().where(VideoMessagesTable.class);
        VideoMessagesTable videoMessages = videoMessageQuery.equalTo("identifier", identifier).findFirst();

        if(videoMessages == null)
        {
            return false;
        }
        else
        {
            // rimuovo il video e la miniatura dallo storage
            storageUtility.deleteVideoFromStorage(videoMessages.getFilename());
            storageUtility.deleteThumbImageFromStorage(videoMessages.getFilenameThumb());
            videoMessages.deleteFromRealm();
            return true;
        }
    }
    /**
     * Deletes the Saldo detail row; its option rows are not deleted here.
     */
    private Boolean removeConversationSaldoMessage(RealmContext realmContext, int identifier)
    {
        RealmQuery<SaldoMessagesTable> saldoMessageQuery = realmContext.getRealm().where(SaldoMessagesTable.class);
        SaldoMessagesTable saldoMessages = saldoMessageQuery.equalTo("identifier", identifier).findFirst();

        if(saldoMessages == null)
        {
            return false;
        }
        else
        {
            saldoMessages.deleteFromRealm();
            return true;
        }
    }

    /**
     * Deletes the contact-card detail row.
     */
    private Boolean removeConversationContactsMessage(RealmContext realmContext, int identifier)
    {
        RealmQuery<ContactsMessagesTable> contactsMessageQuery = realmContext.getRealm().where(ContactsMessagesTable.class);
        ContactsMessagesTable contactsMessages = contactsMessageQuery.equalTo("identifier", identifier).findFirst();

        if(contactsMessages == null)
        {
            return false;
        }
        else
        {
            contactsMessages.deleteFromRealm();
            return true;
        }
    }

    /**
     * Deletes the attachment detail row; no stored file is removed for it.
     */
    private Boolean removeConversationAttachmentMessage(RealmContext realmContext, int identifier)
    {
        RealmQuery<AttachmentMessagesTable> attachmentMessageQuery = realmContext.getRealm().where(AttachmentMessagesTable.class);

        AttachmentMessagesTable attachmentMessages = attachmentMessageQuery.equalTo("identifier", identifier).findFirst();

        if(attachmentMessages == null)
        {
            return false;
        }
        else
        {
            attachmentMessages.deleteFromRealm();
            return true;
        }
    }

    /**
     * Deletes the generic message row; the item rows in its list are not deleted with it.
     */
    private Boolean removeGenericMessage(RealmContext realmContext, int identifier)
    {
        RealmQuery<GenericMessagesTable> attachmentMessageQuery = realmContext.getRealm().where(GenericMessagesTable.class);

        GenericMessagesTable attachmentMessages = attachmentMessageQuery.equalTo("identifier", identifier).findFirst();

        if(attachmentMessages == null)
        {
            return false;
        }
        else
        {
            attachmentMessages.deleteFromRealm();
            return true;
        }
    }

    /**
     * Sets the status of the first message with that server id in any thread. False for a null id
     * or no match; true otherwise, even when the type keeps its status.
     */
    public boolean updateStatusMessage(final int statusMessage, final String serverMessageId)
    {
        return manager.executeSync(new RealmWriteOperation()
        {
            @Override
            protected boolean execute(RealmContext realmContext)
            {
                if (!ErrorManager.check(serverMessageId != null))
                {
                    return false;
                }

                RealmQuery<MessagesTable> messageQuery = realmContext.getRealm().where(MessagesTable.class);
                MessagesTable message = messageQuery.equalTo("serverMessageId", serverMessageId).findFirst();

                if (message == null)
                {
                    return false;
                }
                else
                {
                    Logger.d("STATUS_DELIVERY_RECEIVED updateStatusMessage["+serverMessageId+"]["+statusMessage+"]type["+message.getType()+"]");

                    // messages of type 9 (info group) and 10 keep their status
                    if(message.getType() == 10  || message.getType() == 9) {}
                    else {
                        message.setStatusMessage(statusMessage);
                        realmContext.getRealmObjectList().add(message);
                    }
                    return true;
                }
            }
        }).completed();
    }

    /**
     * Reads the thread's stored unread counter, which updateLastMessageInThread and createTicket
     * raise and the reset methods clear; no messages are counted here.
     */
    public int countUnreadMessages(final int threadId)
    {
        return manager.executeSync(new RealmReadOperation()
        {
            @Override
            protected boolean execute(RealmContext realmContext)
            {
                RealmQuery<ThreadsTable> threadsQuery = realmContext.getRealm().where(ThreadsTable.class);

                ThreadsTable thread = threadsQuery.equalTo("identifier", threadId).findFirst();

                int unReadMessagesCount = thread.getUnReadMessagesCount();

                realmContext.setReturnedValue(unReadMessagesCount);

                return true;
            }
        }).toInt();
    }

    /**
     * The thread's stored last-message date; when no thread has the identifier the current time is
     * returned, and a thread without a date gives null.
     */
    public Date loadLastMessageDate(final int threadId)
    {
        return (Date) manager.executeSync(new RealmReadOperation()
        {
            @Override
            protected boolean execute(RealmContext realmContext)
            {
                RealmQuery<ThreadsTable> threadsQuery = realmContext.getRealm().where(ThreadsTable.class);

                ThreadsTable threads = threadsQuery.equalTo("identifier", threadId).findFirst();

                Date date = new Date();

                if (threads != null)
                {
                    date = threads.getLastMessageDate();
                }

                realmContext.setReturnedValue(date);

                return true;
            }
        }).getResult();
    }

    /**
     * The stored summary text, or "" when no thread has the identifier.
     */
    public String loadLastMessageString(final int threadId)
    {
        return (String) manager.executeSync(new RealmReadOperation()
        {
            @Override
            protected boolean execute(RealmContext realmContext)
            {
                RealmQuery<ThreadsTable> threadsQuery = realmContext.getRealm().where(ThreadsTable.class);

                ThreadsTable threads = threadsQuery.equalTo("identifier", threadId).findFirst();

                String lastMessageString = "";

                if (threads != null)
                {
                    lastMessageString = threads.getLastMessageString();
                }

                realmContext.setReturnedValue(lastMessageString);

                return true;
            }
        }).getResult();
    }

    /**
     * The last sender as stored by updateLastMessageInThread, a nickname or raw identifier; ""
     * when no thread has the identifier.
     */
    public String loadLastSenderGroupString(final int threadId)
    {
        return (String) manager.executeSync(new RealmReadOperation()
        {
            @Override
            protected boolean execute(RealmContext realmContext)
            {
                RealmQuery<ThreadsTable> threadsQuery = realmContext.getRealm().where(ThreadsTable.class);

                ThreadsTable threads = threadsQuery.equalTo("identifier", threadId).findFirst();

                String lastSenderGroupString = "";

                if (threads != null)
                {
                    lastSenderGroupString = threads.getLastSenderGroup();
                }

                realmContext.setReturnedValue(lastSenderGroupString);

                return true;
            }
        }).getResult();
    }

    /**
     * Sets the unread count to zero; true even when no thread has the identifier.
     */
    public boolean resetUnreadMessages(final int threadId)
    {
        return manager.executeSync(new RealmWriteOperation()
        {
            @Override
            protected boolean execute(RealmContext realmContext)
            {
                RealmQuery<ThreadsTable> threadsQuery = realmContext.getRealm().where(ThreadsTable.class);

                ThreadsTable threads = threadsQuery.equalTo("identifier", threadId).findFirst();

                if (threads != null)
                {
                    threads.setUnReadMessagesCount(0);
                    realmContext.getRealmObjectList().add(threads);
                }

                return true;
            }
        }).completed();
    }

    /**
     * Clears the unread count of a municipal's thread, found through the municipal name as account
     * identifier; true even when there is no such thread.
     */
    public boolean resetMyTicketUnreadMessages(final String municipal)
    {
        return manager.executeSync(new RealmWriteOperation()
        {
            @Override
            protected boolean execute(RealmContext realmContext)
            {
                if (!ErrorManager.check(municipal != null))
                {
                    return false;
                }

                RealmQuery<ThreadsTable> threadsQuery = realmContext.getRealm().where(ThreadsTable.class);

                ThreadsTable threads = threadsQuery.equalTo("accountId", loadIdByAccountIdentifier(realmContext.getRealm(), municipal)).findFirst();

                if (threads != null)
                {
                    threads.setUnReadMessagesCount(0);

                    realmContext.getRealmObjectList().add(threads);
                }

                return true;
            }
        }).completed();
    }

    /**
     * One map per image or video in the thread, oldest first: images under IMAGE_MEDIA, videos
     * under VIDEO_MEDIA and VIDEO_THUMB_MEDIA. Other kinds are skipped.
     */
    public List<HashMap<String, Object>> getMediaThread(final int threadId)
    {
        return (List<HashMap<String, Object>>) manager.executeSync(new RealmReadOperation()
        {
            @Override
            protected boolean execute(RealmContext realmContext)
            {
                RealmQuery<MessagesTable> messagesQuery = realmContext.getRealm().where(MessagesTable.class);

                RealmResults<MessagesTable> messages = messagesQuery.equalTo("threadId", threadId).equalTo("removed", false).findAllSorted("sendDate");

                List<HashMap<String, Object>> allMediaMessages = new ArrayList<>();

                for (MessagesTable message : messages)
                {
                    // type 3 is an image message, type 4 a video message
                    if (message.getType() == 3)
                    {
                        // Each detail row comes from a separate read run inside this one.
                        ImageMessagesTable imageMessage = loadImageMessage(message.getMessageId());

                        HashMap<String, Object> hashMap = new HashMap<>();
                        hashMap.put("IMAGE_MEDIA", imageMessage.getFilename());

                        allMediaMessages.add(hashMap);
                    }
                    else if (message.getType() == 4)
                    {
                        VideoMessagesTable videoMessage = loadVideoMessage(message.getMessageId());

                        HashMap<String, Object> hashMap = new HashMap<>();
                        hashMap.put("VIDEO_MEDIA", videoMessage.getFilename());
                        hashMap.put("VIDEO_THUMB_MEDIA", videoMessage.getFilenameThumb());

                        allMediaMessages.add(hashMap);
                    }
                }

                realmContext.setReturnedValue(allMediaMessages);

                return true;
            }
        }).getResult();
    }

    /**
     * Marks a group as left by clearing joined; its rows, members and messages stay.
     */
    public Boolean leaveGroup(final String serverIdentifier)
    {
        return manager.executeSync(new RealmWriteOperation()
        {
            @Override
            protected boolean execute(RealmContext realmContext)
            {
                if (!ErrorManager.check(serverIdentifier != null))
                {
                    return false;
                }

                RealmQuery<GroupsTable> groupsQuery = realmContext.getRealm().where(GroupsTable.class);

                GroupsTable groups = groupsQuery.equalTo("serverIdentifier", serverIdentifier).findFirst();

                if (groups != null)
                {
                    groups.setJoined(false);

                    realmContext.getRealmObjectList().add(groups);

                    return true;
                }

                return false;
            }
        }).completed();
    }

    /**
     * Returns the server id of that message; a thread without one fails the read with no value.
     */
    public String getLastMessageInvioCredito(final int threadId)
    {
        return (String) manager.executeSync(new RealmReadOperation()
        {
            @Override
            protected boolean execute(RealmContext realmContext)
            {
                List<String> stringList = new ArrayList<>();

                RealmQuery<MessagesTable> messagesQuery = realmContext.getRealm().where(MessagesTable.class);

                // oldest type 8 message of the thread with status 4
                RealmResults<MessagesTable> messages = messagesQuery.equalTo("threadId", threadId)
                        .equalTo("type", 8)
                        .equalTo("statusMessage", 4)
                        .equalTo("removed", false)
                        .findAllSorted("sendDate", Sort.ASCENDING);

                if (!ErrorManager.check(messages != null) || !ErrorManager.check(messages.size() != 0))
                {
                    return false;
                }
                else
                {
                    String serverMessageId = messages.get(0).getServerMessageId();
                    realmContext.setReturnedValue(serverMessageId);
                    return true;
                }
            }
        }).getResult();
    }

    /**
     * Sets joined to the given value, so unlike leaveGroup it can also mark a group joined again.
     */
    public Boolean updateGroupJoined(final boolean joined, final String serverIdentifier) {
        return manager.executeSync(new RealmWriteOperation()
        {
            @Override
            protected boolean execute(RealmContext realmContext)
            {
                if (!ErrorManager.check(serverIdentifier != null))
                {
                    return false;
                }

                RealmQuery<GroupsTable> groupsQuery = realmContext.getRealm().where(GroupsTable.class);

                GroupsTable group = groupsQuery.equalTo("serverIdentifier", serverIdentifier).findFirst();

                if (group != null)
                {
                    group.setJoined(joined);

                    realmContext.getRealmObjectList().add(group);

                    return true;
                }

                return false;
            }
        }).completed();
    }

    /**
     * Stores a group info message, type 9, unless a message with the same server id already exists
     * in any thread, in which case false is returned and nothing is written. A null server id
     * skips that check.
     */
    public Boolean createInfoGroupMessage(final String accountIdentifier, final String text,
                                     final int threadId, final String serverMessageId,
                                     final int statusMessage, final String messageArchivedId, final Date messageSendDate)
    {
        return manager.executeSync(new RealmWriteOperation()
        {
            @Override
            protected boolean execute(RealmContext realmContext)
            {
                if (!ErrorManager.check(accountIdentifier != null))
                {
                    return false;
                }

                if (!ErrorManager.check(text != null))
                {
                    return false;
                }

                // messageExist runs its own read from inside this write.
                boolean messageExist = serverMessageId == null ? false : messageExist(serverMessageId);

                if (messageExist)
                {
                    return false;
                }
                else
                {
                    int identifierLoaded = 1;

                    try
                    {
                        identifierLoaded = (int) ((Long) realmContext.getRealm().where(InfoGroupMessagesTable.class).max("identifier") + 1L);
                    }
                    catch (Exception e)
                    {
                        Logger.printStackTrace(e);
                    }

                    final int identifier = identifierLoaded;

                    InfoGroupMessagesTable infoGroupMessagesTable = new InfoGroupMessagesTable();
                    infoGroupMessagesTable.setIdentifier(identifier);
                    infoGroupMessagesTable.setTextMessage(text);

                    realmContext.getRealmObjectList().add(infoGroupMessagesTable);

                    int senderId = loadIdByAccountIdentifier(realmContext.getRealm(), accountIdentifier);

                    // type 9 is the info group message
                    createMessage(realmContext, accountIdentifier, senderId, identifier, threadId, 9, serverMessageId, statusMessage, messageArchivedId, messageSendDate, text);

                    return true;
                }
            }
        }).completed();
    }

    /**
     * Returns a new copy holding identifier and text, or null when no row matches.
     */
    private InfoGroupMessagesTable loadInfoGroupMessageImmediate(RealmContext realmContext, int identifier)
    {
        RealmQuery<InfoGroupMessagesTable> infoGroupMessagesQuery = realmContext.getRealm().where(InfoGroupMessagesTable.class);

        InfoGroupMessagesTable infoGroupMessages = infoGroupMessagesQuery.equalTo("identifier", identifier).findFirst();

        InfoGroupMessagesTable infoGroupMessagesTable = null;

        if (infoGroupMessages == null)
        {
            return infoGroupMessagesTable;
        }
        else
        {
            infoGroupMessagesTable = new InfoGroupMessagesTable();
            infoGroupMessagesTable.setIdentifier(infoGroupMessages.getIdentifier());
            infoGroupMessagesTable.setTextMessage(infoGroupMessages.getTextMessage());
        }

        return infoGroupMessagesTable;
    }



    /**
     * Used by both message-map builders and by transformMessages for type 9.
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
     * Same count as loadTicketsCountByMunicipal, without the null check on the name.
     */
    public int getTicketsCount(final String nameMunicipal) {
        return manager.executeSync(new RealmReadOperation() {
            @Override
            protected boolean execute(RealmContext realmContext) {
                RealmQuery<TicketsTable> ticketsTableRealmQuery = realmContext.getRealm().where(TicketsTable.class);
                long result = ticketsTableRealmQuery.equalTo("municipal", nameMunicipal).count();
                realmContext.setReturnedValue((int) result);
                return true;
            }
        }).toInt();
    }

    /**
     * Returns the identifier the next thread would get, the maximum plus one: with threads up to
     * 12 it gives 13, and 1 when the maximum cannot be read.
     */
    public int getLastThreadIdentifier() {
        return manager.executeSync(new RealmReadOperation() {
            @Override
            protected boolean execute(RealmContext realmContext) {
                int result = 1;
                try {
                    result = (int) (realmContext.getRealm().where(ThreadsTable.class).max("identifier").longValue() + 1);
                } catch (Exception e) {
                    Logger.printStackTrace(e);
                }
                realmContext.setReturnedValue(result);
                return true;
            }
        }).toInt();
    }

    /**
     * One message as a map, found by thread and server id among non-removed messages, with the
     * keys transformMessages produces. Unlike that method, a text message comes back even without
     * text, and a null id or no match fails the read with no value.
     */
    public HashMap<String, Object> loadMessageByServerMessageId(final int threadId, final String serverMessageId) {
        return (HashMap) manager.executeSync(new RealmReadOperation() {
            @Override
            protected boolean execute(RealmContext realmContext) {
                if (!ErrorManager.check(serverMessageId != null)) {
                    return false;
                }
                RealmQuery<MessagesTable> messageQuery = realmContext.getRealm().where(MessagesTable.class);
                MessagesTable message = messageQuery.equalTo("threadId", threadId).equalTo("serverMessageId", serverMessageId).equalTo("removed", false).findFirst();
                if (message == null) {
                    return false;
                }
                HashMap<String, Object> result = new HashMap<>();
                String senderId = loadAccountIdentifierById(realmContext.getRealm(), message.getSenderId());

                Logger.i("message","ID:" + senderId + "*SEND_DATE:" + message.getSendDate());
                result.put("SENDER_IDENTIFIER", senderId);
                result.put("SEND_DATE", message.getSendDate());
                result.put("TYPE", message.getType());
                result.put("SERVER_MESSAGE_ID", message.getServerMessageId());
                result.put("STATUS_MESSAGE", message.getStatusMessage());
                switch (message.getType()) {
                    case 0: {
                        // TEXT_MESSAGE is put here even when the text is null or empty.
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
                        // Option rows are parsed from JSON exactly as in transformMessages.
                        RealmList<OptionBalanceTable> realmOption = saldoMessagesTable.getOptions();
                        List<OptionBalance> options = new ArrayList<>();
                        for (OptionBalanceTable realmOptionItem : realmOption) {
                            OptionBalance optionItem = new OptionBalance();
                            optionItem.setClassificazione(realmOptionItem.getClassificazione());
                            optionItem.setExpire(realmOptionItem.getExpire());
                            Gson gson = new Gson();
                            Type type = new TypeToken<HashMap<String, String>>() {
                            }.getType();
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
                    case 16: {
                        putEventMessage(realmContext, result, message.getMessageId());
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
                        result.put("EXPIRED_DATE", goldenTicketMessageTable.getDataScadenza());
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
                        for (GenericMessageItemTable genericMessageItemTable : genericMessagesTable.getItems()) {
                            Map<String, Object> genericMessageItem = new HashMap<>();
                            GenericMessageItem.Action action;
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
                            genericMessageItem.put("TYPE", itemType);
                            genericMessageItem.put("ACTION", action);
                            genericMessageItem.put("TRIGGER", actionTrigger);
                            genericMessageItem.put("TARGET", actionTarget);
                            genericMessageItem.put("ACTION_TARGET_URL", genericMessageItemTable.getActionTargetUrl());
                            genericMessageItem.put("CAPTION", genericMessageItemTable.getCaption());
                            genericMessageItem.put("VALUE", genericMessageItemTable.getValue());
                            allGenericMessageItems.add(genericMessageItem);
                            // ITEMS is put inside the loop, so a generic message with no items has
                            // no ITEMS key here, while transformMessages always puts a list.
                            result.put("ITEMS", allGenericMessageItems);
                        }
                        break;
                    }
                    // Types without a case get only the general keys.
                    default: {
                        break;
                    }
                }

                realmContext.setReturnedValue(result);
                return true;
            }
        }).getResult();
    }




    // ##############################SETTINGS TABLE###################################################
    // ###############################################################################################

    public String loadLastSpoolId() {
        // Returns the spool id from the settings row. When it is null or empty the archived id is
        // used instead and also saved as the spool id through updateSpoolId, a separate write.
        // Example: spool id "" with archived id "x7" returns "x7" and stores it. No settings row
        // fails the read.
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
                if (spoolId == null || spoolId.equals("")) {
                    spoolId = result.getMessageArchivedId();
                    if (spoolId != null && !spoolId.equals("")) {
                        updateSpoolId(spoolId);
                    }
                }
                realmContext.setReturnedValue(spoolId);
                return true;
            }
        }).getResult();
    }
    
    /**
     * Sets the spool id to the empty string; loadLastSpoolId then falls back to the archived id.
     */
    public boolean clearSpoolId() {
        return manager.executeSync(new RealmWriteOperation() {
            @Override
            protected boolean execute(RealmContext realmContext) {
                RealmQuery<SettingsTable> realmQuery = realmContext.getRealm().where(SettingsTable.class);
                SettingsTable result = realmQuery.findFirst();

                if(result != null) {
                    result.setSpoolId("");
                }
                realmContext.getRealmObjectList().add(result);
                return true;
            }
        }).completed();
    }
    
    /**
     * Sets the spool id on the existing settings row; with no row it returns false, since only
     * updateArchivedIdSettingsTableImmediaty creates one.
     */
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
    
    /**
     * Wraps the in-context helper in a write operation of its own.
     */
    public boolean updateArchivedIdSettingsTable(final String archivedId) {
        return manager.executeSync(new RealmWriteOperation() {
            @Override
            protected boolean execute(RealmContext realmContext) {
                return updateArchivedIdSettingsTableImmediaty(realmContext, archivedId);
            }
        }).completed();
    }

    /**
     * Stores the archived id on the settings row, creating the row when none exists. createMessage
     * calls it for every message stored with an archived id.
     */
    private boolean updateArchivedIdSettingsTableImmediaty(RealmContext realmContext, String archivedId) {
        if (!ErrorManager.check(archivedId != null)) {
            return false;
        }
        RealmQuery<SettingsTable> realmQuery = realmContext.getRealm().where(SettingsTable.class);
        SettingsTable result = realmQuery.findFirst();
        // A new row gets only the archived id; the spool id stays unset until updateSpoolId, which
        // then finds this row.
        if(result == null) {
            result = new SettingsTable();
        }
        result.setMessageArchivedId(archivedId);
        Logger.i("SpoolId", "updateArchivedIdSettingsTableImmediaty" + archivedId);
        realmContext.getRealmObjectList().add(result);
        return true;
    }

    /**
     * Like messageExistByArchivedId, but a null id goes through ErrorManager.check at warning
     * severity.
     */
    public boolean messageArchivedIdExist(final String messageArchivedId) {
        return manager.executeSync(new RealmReadOperation() {
            @Override
            protected boolean execute(RealmContext realmContext) {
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

    /**
     * True when a one-to-one thread exists for the account. An unknown identifier resolves to -1
     * and then matches threads stored with accountId -1.
     */
    public boolean conversationExists(final String accountIdentifier) {
        return manager.executeSync(new RealmReadOperation() {
            @Override
            protected boolean execute(RealmContext realmContext) {
                if (!ErrorManager.check(accountIdentifier != null, ErrorManager.Severity.WARNING)) {
                    return false;
                }

                RealmQuery<ThreadsTable> realmQuery = realmContext.getRealm().where(ThreadsTable.class);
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

    /**
     * Summary of an account's one-to-one thread as a map. No thread gives a successful read with
     * no value; a thread without a creation date fails. LAST_MESSAGE_DATE_TIME is the newest send
     * date among non-removed messages, or the creation date for an empty thread.
     */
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
                if (result == null) {
                    return true;
                }

                if (!ErrorManager.check(result.getCreationDate() != null)) {
                    return false;
                }
                threadHashMap.put("CREATION_DATE", result.getCreationDate());
                // These two checks only report; the map is built whatever they return.
                ErrorManager.check(result.getAccountId() != 0 || result.getGroupId() != 0, ErrorManager.Severity.WARNING);
                ErrorManager.check(!(result.getAccountId() > 0 && result.getGroupId() > 0), ErrorManager.Severity.WARNING);

                threadHashMap.put("LAST_MESSAGE_DATE", result.getLastMessageDate());
                threadHashMap.put("LAST_MESSAGE_SERVER_ID", result.getLastMessageServerId());
                threadHashMap.put("LAST_MESSAGE_STRING", result.getLastMessageString());
                threadHashMap.put("LAST_SENDER_GROUP_STRING", result.getLastSenderGroup());

                // A positive account id gives ACCOUNT_IDENTIFIER; GROUP_SERVER_IDENTIFIER is used
                // only for a matched row whose accountId is not positive, and it then holds the
                // same identifier.
                if (result.getAccountId() > 0) {
                    threadHashMap.put("ACCOUNT_IDENTIFIER", accountIdentifier);
                } else if (result.getGroupId() > 0) {
                    threadHashMap.put("GROUP_SERVER_IDENTIFIER", accountIdentifier);
                }

                threadHashMap.put("THREAD_ID", result.getIdentifier());
                threadHashMap.put("ARCHIVED", result.isArchived());

                RealmQuery<MessagesTable> realmQueryMax = realmContext.getRealm().where(MessagesTable.class);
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

    /**
     * Draft text saved for the thread, possibly null; an unknown thread fails the read.
     */
    public String loadDraft(final int threadId) {
        return (String) manager.executeSync(new RealmReadOperation() {
            @Override
            protected boolean execute(RealmContext realmContext) {
                RealmQuery<ThreadsTable> realmQuery = realmContext.getRealm().where(ThreadsTable.class);
                ThreadsTable result = realmQuery.equalTo("identifier", threadId).findFirst();
                if(result == null) {
                    return false;
                }
                String draft = result.getDraft();
                realmContext.setReturnedValue(draft);

                return true;
            }
        }).getResult();
    }

    /**
     * Saves the draft text of a thread; a null draft or unknown thread gives false. An empty
     * string is accepted and stored.
     */
    public boolean saveDraft(final int threadId, final String draft) {
        return manager.executeSync(new RealmWriteOperation() {

            @Override
            protected boolean execute(RealmContext realmContext) {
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
    
    /**
     * Applies to every thread at once; always succeeds, also when nothing matched.
     */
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
                return true;
            }
        }).completed();
    }

    /**
     * The device user is resolved to a numeric account id first, -1 when its account row is
     * missing.
     */
    public Date getDateLastMessageReceived(final int threadId) {
        return (Date) manager.executeSync(new RealmReadOperation() {
            @Override
            protected boolean execute(RealmContext realmContext) {
                String userAccountIdentifier = loadUserAccountIdentifierImmediate(realmContext);

                int userAccountId = loadIdByAccountIdentifier(realmContext.getRealm(), userAccountIdentifier);
                ArrayList<HashMap<String, Object>> messagesReceived = new ArrayList<HashMap<String, Object>>();
                RealmQuery<MessagesTable> realmQuery = realmContext.getRealm().where(MessagesTable.class);
                // The newest send date among non-removed messages in the thread that the user did
                // not send. With no such message, the read fails and sets no value.
                Date result = realmQuery.equalTo("threadId", threadId).equalTo("removed", false).notEqualTo("senderId", userAccountId).maximumDate("sendDate");
                if (result != null) {
                    realmContext.setReturnedValue(result);
                    return true;
                }
                return false;
            }
        }).getResult();
    }

    /**
     * Stores an archived id on the first message with the given server id, in any thread; false
     * for null arguments or no match.
     */
    public boolean updateArchivedId(final String archivedId, final String messageStanzaId) {
        return manager.executeSync(new RealmWriteOperation() {
            @Override
            protected boolean execute(RealmContext realmContext) {
                if (!ErrorManager.check(messageStanzaId != null) ||
                        !ErrorManager.check(archivedId != null)) {
                    return false;
                }

                RealmQuery<MessagesTable> realmQuery = realmContext.getRealm().where(MessagesTable.class);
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

    /**
     * Changes one message's send date and sets the thread's last-message date to the same value,
     * whether or not that message is the newest.
     */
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
                    row.setSendDate(date);
                    realmContext.getRealmObjectList().add(row);

                    RealmQuery<ThreadsTable> realmQuery2 = realmContext.getRealm().where(ThreadsTable.class);
                    ThreadsTable result2 = realmQuery2.equalTo("identifier", threadId).findFirst();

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
        // Replaces the text of a text message found by thread and server id. The detail row is
        // loaded as a copy through a separate read, changed and queued; the thread's last-message
        // text is not updated.
        return manager.executeSync(new RealmWriteOperation() {
            @Override
            protected boolean execute(RealmContext realmContext) {
                if (!ErrorManager.check(serverMessageId != null)) {
                    return false;
                }

                RealmQuery<MessagesTable> realmQuery = realmContext.getRealm().where(MessagesTable.class);
                MessagesTable result = realmQuery.equalTo("threadId", threadId).equalTo("serverMessageId", serverMessageId).findFirst();

                if (result != null) {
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
        // Replaces the transfer fields of the message found by thread and server id; false when
        // the message or its detail row is missing.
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
		// Sets the expiry date of the first Seguimi message with that server id, in any thread; a
		// null status keeps the stored status, while a null date is stored as null.
		return manager.executeSync(new RealmWriteOperation() {
			@Override
			protected boolean execute(RealmContext realmContext) {
				if (!ErrorManager.check(serverMessageId != null)) {
					return false;
				}

				RealmQuery<MessagesTable> realmQuery = realmContext.getRealm().where(MessagesTable.class);
				MessagesTable result = realmQuery.equalTo("serverMessageId", serverMessageId).findFirst();

				if (result != null) {
					SeguimiMessagesTable seguimiMessagesTable = loadSeguimiMessage(result.getMessageId());

					Logger.i("message", "EXPIRED" + String.valueOf(expiredDatetime) + "*SEND DATE" + result.getSendDate() + " status:" + status);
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
        // Stores a sticker set with its stickers. No check is made for an existing set with the
        // same id, so each call adds another set. Sticker identifiers are the table maximum plus
        // position plus one, since the maximum does not change during the loop: with a maximum of
        // 30 and three stickers they get 31, 32 and 33, or 1, 2 and 3 on an empty table.
        return manager.executeSync(new RealmWriteOperation() {
            @Override
            protected boolean execute(RealmContext realmContext) {
                int identifierLoaded = 1;
                try {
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
                    // Each sticker is queued on its own as well as being attached to the set's
                    // list.
                    realmContext.getRealmObjectList().add(stickerTable);
                }

                stickerSet.setStickers(stickersTable);
                realmContext.getRealmObjectList().add(stickerSet);
                return true;
            }
        }).completed();
    }


    /*
     * Each public method wraps its work in one Realm operation run synchronously through the shared
     * RealmManager: reads, writes and deletes each use their own operation type. The private helpers
     * take an existing RealmContext and must be called from inside such an operation.
     */
    // PRIVATE MEMBERS ----------------------------------------------------------------------------

    // STICKER ------------------------------------------------------------------------------------
    public ArrayList<StickersSetClass> loadStickerSet()
    {
        // Every sticker set with its stickers, each sticker tagged with its set's id.
        ArrayList<StickersSetClass> result;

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

    /**
     * Stores a sticker message, type 14; the sticker text becomes the thread's last-message text.
     */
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

                try
                {
                    Number number = realmContext.getRealm().where(StickerMessageTable.class).max("identifier");

                    // On an empty table the maximum is null and the cast and unboxing throw, which
                    // keeps the default of 1.
                    identifier = (int) ((Long) number + 1L);
                }
                catch (Exception e)
                {
                    Logger.printStackTrace(e);
                }

                StickerMessageTable stickerMessagesTable = new StickerMessageTable();
                stickerMessagesTable.setIdentifier(identifier);
                stickerMessagesTable.setStickerId(stickerId);
                stickerMessagesTable.setStickerSetId(stickerSetId);
                stickerMessagesTable.setStickerText(stickerText);

                realmContext.getRealmObjectList().add(stickerMessagesTable);

                int id = loadIdByAccountIdentifier(realmContext.getRealm(), accountIdentifier);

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
     * Wraps the in-context lookup; no row fails the read.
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
        RealmQuery<StickerMessageTable> stickerMessageQuery = realmContext.getRealm().where(StickerMessageTable.class);

        StickerMessageTable stickerMessageTable = stickerMessageQuery.equalTo("identifier", identifier).findFirst();

        if (stickerMessageTable == null)
        {
            return null;
        }

        return stickerMessageTable;
    }

    /**
     * Deletes the sticker message row; the sticker set and its stickers are not affected.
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
        // Stores a golden ticket message, type 15. Sender, msisdn, expiry date and pin are
        // required, and copy is stored as the ticket's text. At creation the thread shows the
        // golden ticket string whatever the ticket type; only updateThreadWithLastMessage picks
        // the string by type.
        return manager.executeSync(new RealmWriteOperation()
        {
            @Override
            protected boolean execute(RealmContext realmContext)
            {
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
                goldenTicketMessageTable.setText(copy);
                goldenTicketMessageTable.setTicketType(ticketType);

                realmContext.getRealmObjectList().add(goldenTicketMessageTable);

                int idMessage = loadIdByAccountIdentifier(realmContext.getRealm(), senderAccountIdentifier);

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

    /**
     * Returns the queried row itself; no row fails the read, which updateThreadWithLastMessage
     * turns into the error string.
     */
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
     * Deletes the golden ticket detail row; false when there is none.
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
        // One sticker set with its stickers, or a failed read when no set has the id.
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

    /**
     * Empties the set's sticker list; the set row and the StickerTable rows stay in Realm and
     * nothing is queued for deletion. False when no set has the id.
     */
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

                stickersSet.getStickers().clear();

                return true;
            }
        }).completed();
    }

    // MUNICIPAL -------------------------------------------------------------------------------
    public boolean existMunicipal(final String accountIdentifier)
    {
        // A municipal is addressed by its name, which doubles as the account identifier of its
        // chat.
        return this.manager.executeSync(new RealmReadOperation()
        {
            @Override
            protected boolean execute(RealmContext realmContext)
            {
                if (!ErrorManager.check(accountIdentifier != null))
                {
                    return false;
                }

                RealmQuery<MunicipalsTable> municipalsQuery = realmContext.getRealm().where(MunicipalsTable.class);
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
        // Thread identifier of the group with this numeric group id; no thread fails the read.
        return this.manager.executeSync(new RealmReadOperation()
        {
            @Override
            protected boolean execute(RealmContext realmContext)
            {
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
        // Stores subscription state, time and token on a group; time and token must be non-null,
        // and an unknown group gives false.
        return this.manager.executeSync(new RealmWriteOperation()
        {
            @Override
            protected boolean execute(RealmContext realmContext)
            {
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

                groupsTable.setSubscribed(subscribe);
                groupsTable.setSubscribedTime(subscribeTime);
                groupsTable.setSubscribedToken(subscribeToken);

                realmContext.getRealmObjectList().add(groupsTable);

                return true;
            }
        }).completed();
    }

    /**
     * Contact data for an identifier as a DBContact; no account fails the read.
     */
    public DBContact getContact(final String senderIdentifier)
    {
        return (DBContact)this.manager.executeSync(new RealmReadOperation()
        {
            @Override
            protected boolean execute(RealmContext realmContext)
            {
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
        // Stores one location fix; the identifier is a random UUID string, so no maximum is read
        // and rows can be made in any order.
        return this.manager.executeSync(new RealmWriteOperation()
        {
            @Override
            protected boolean execute(RealmContext realmContext)
            {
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
                // The row identifier, longitude, latitude and date are copied. An empty table gives
                // an empty list.
                RealmQuery<LocationTable> locationQuery = realmContext.getRealm().where(LocationTable.class);

                RealmResults<LocationTable> locationTables = locationQuery.findAll();

                List<DBLocation> dbLocations = new ArrayList<DBLocation>();

                for (LocationTable locationTable : locationTables)
                {
                    DBLocation dbLocation = new DBLocation();

                    dbLocation.setIdentifier(locationTable.getIdentifier());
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

    /**
     * Deletes every stored location by queuing all rows under delete.
     */
    public boolean removeAllLocations()
    {
        return this.manager.executeSync(new RealmDeleteOperation()
        {
            @Override
            protected boolean execute(RealmContext realmContext)
            {
                RealmQuery<LocationTable> locationQuery = realmContext.getRealm().where(LocationTable.class);

                RealmResults<LocationTable> locationTables = locationQuery.findAll();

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

    /**
     * Deletes every location row with that identifier; none found still returns true.
     */
    public boolean removeLocation(final String identifier)
    {
        return this.manager.executeSync(new RealmDeleteOperation()
        {
            @Override
            protected boolean execute(RealmContext realmContext)
            {
                realmContext.setDelete(true);

                for (LocationTable locationTable : realmContext.getRealm().where(LocationTable.class).equalTo("identifier", identifier).findAll())
                {
                    realmContext.getRealmObjectList().add(locationTable);
                }

                return true;
            }
        }).completed();
    }

    // UPDATE -------------------------------------------------------------------------------------

    public boolean updateGenericMessageStatus(final int threadId, final String serverMessageId, final int genericMessageStatus)
    {
        // Sets the status of a generic message found by thread and server id, going from the
        // MessagesTable row to its GenericMessagesTable row through messageId; false when either
        // row is missing.
        return this.manager.executeSync(new RealmWriteOperation()
        {
            @Override
            protected boolean execute(RealmContext realmContext)
            {
                realmContext.getRealm();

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

                if (genericMessagesTable == null)
                {
                    return false;
                }

                genericMessagesTable.setGenericMessageStatus(genericMessageStatus);

                realmContext.getRealmObjectList().add(genericMessagesTable);

                return true;
            }
        }).completed();
    }


}
