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

/**
 * This is the single access point to the local Realm data: the user row, the user's own account
 * and contact accounts. Each public method wraps one read, write or delete operation and runs it
 * through RealmManager.executeSync. A false from execute or from a failed check means the
 * operation is reported as not completed.
 */
public class LocalDatabaseFacade {

    private static final int FILTERED_DUPLICATED_MESSAGES = 1;

    private static final int FILTERED_UNIQUE_MESSAGES = 0;

    public static final String TAG = LocalDatabaseFacade.class.getSimpleName();

    private static LocalDatabaseFacade instance = null;

    private int MINUTE = 60000;

    private RealmManager manager;

    private StorageUtility storageUtility;
    
    private LocalDatabaseFacade() {

        manager = RealmManager.getManager();

        storageUtility = StorageUtility.getInstance();
    }

    private LocalDatabaseFacade(Context context) {

        manager = RealmManager.getManager();

        storageUtility = StorageUtility.getInstance(context);
    }

    /**
     * Creation is lazy and has no lock. Whichever getInstance runs first builds the instance.
     */
    public static LocalDatabaseFacade getInstance() {
        if (instance == null) {
            instance = new LocalDatabaseFacade();
        }
        return instance;
    }

    /**
     * If an instance already exists, the given context is ignored and the existing one is
     * returned.
     */
    public static LocalDatabaseFacade getInstance(Context context) {
        if (instance == null) {
            instance = new LocalDatabaseFacade(context);
        }
        return instance;
    }

    /**
     * This takes the first UserTable row, so the table is expected to hold at most one user. It
     * returns null when the table is empty.
     */
    private UserTable getUser(Realm realm) {

        RealmQuery<UserTable> userQuery = realm.where(UserTable.class);

        UserTable userTable = userQuery.findFirst();

        return userTable;
    }

    /**
     * A null identifier yields null without querying. The check also passes the failed condition
     * to ErrorManager.
     */
    private AccountTable getAccountByAccountIdentifier(String accountIdentifier, Realm realm) {

        if (!ErrorManager.check(accountIdentifier != null))
            return null;

        AccountTable account = realm.where(AccountTable.class).equalTo("accountIdentifier", accountIdentifier).findFirst();

        return account;
    }

    /**
     * The id is matched against the "identifier" field, not against accountIdentifier.
     */
    private AccountTable getAccountById(int id, Realm realm) {

        RealmQuery<AccountTable> accountQuery = realm.where(AccountTable.class);

        AccountTable account = accountQuery.equalTo("identifier", id).findFirst();

        return account;
    }

    /**
     * This always adds a new AccountTable row whose identifier is one above the current maximum.
     * No other field is set.
     */
    public boolean createAccount() {

        RealmWriteOperation operation = new RealmWriteOperation() {

            @Override
            protected boolean execute(RealmContext realmContext) {

                Realm realm = realmContext.getRealm();

                // stays 1 when the table is still empty
                int identifier = 1;

                try {
                    // An empty table makes max() return null, so unboxing throws and the catch
                    // keeps identifier at 1. With rows present the next free value is taken, e.g.
                    // a max of 4 gives 5.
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

    public boolean deleteUser() {

        Utils.logMethod(TAG);

        RealmWriteOperation operation = new RealmWriteOperation() {

            @Override
            protected boolean execute(RealmContext realmContext) {

                Realm realm = realmContext.getRealm();

                // deleteAll() clears every table in the realm, not only UserTable, so accounts and
                // contacts are removed as well.
                realm.deleteAll();

                return true;
            }
        };

        return manager.executeSync(operation).completed();
    }

    /**
     * userId must be 0 or more and password non-null, or nothing is written. An existing user
     * keeps its creation date and profile-update flag, and only its id and password are replaced.
     */
    public boolean createOrUpdateUserWithUserID(final int userId, final String password) {

        RealmWriteOperation operation = new RealmWriteOperation() {

            @Override
            protected boolean execute(RealmContext realmContext) {

                boolean result = false;

                if (ErrorManager.check(userId >= 0) == true && ErrorManager.check(password != null) == true) {

                    Realm realm = realmContext.getRealm();

                    UserTable user = getUser(realm);

                    if (user == null) {

                        UserTable userTable = new UserTable();

                        userTable.setUserId(userId);
                        userTable.setPassword(password);
                        userTable.setHasUserDoneProfileUpdate(false);
                        // The creation date and a false profile-update flag are set only when the
                        // row is first created.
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

    public Date loadUserCreationDate() {

        RealmReadOperation operation = new RealmReadOperation() {

            @Override
            protected boolean execute(RealmContext realmContext) {

                boolean result = false;

                Realm realm = realmContext.getRealm();

                UserTable user = getUser(realm);

                if (ErrorManager.check(user != null) == true) {

                    // A fresh Date carrying the same milliseconds is returned instead of the Date
                    // held by the record. getCreationDate() must not be null, or getTime() throws.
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
     * The stored password is returned as it is held in the record.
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
     * This needs both a non-null password and an existing user row. Without a user row nothing is
     * created.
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

    public int loadUserIdentifier() {

        RealmReadOperation operation = new RealmReadOperation() {

            @Override
            protected boolean execute(RealmContext realmContext) {

                boolean result = false;

                Realm realm = realmContext.getRealm();

                RealmQuery<AccountTable> accountQuery = realm.where(AccountTable.class);

                // This returns the identifier of whichever AccountTable row comes first, not a
                // value read from UserTable. Contacts are AccountTable rows too.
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

    public boolean isUserRegistered() {

        RealmReadOperation operation = new RealmReadOperation() {

            @Override
            protected boolean execute(RealmContext realmContext) {

                Realm realm = realmContext.getRealm();

                RealmQuery<AccountTable> accountQuery = realm.where(AccountTable.class);

                AccountTable accountTable = accountQuery.findFirst();

                // Any AccountTable row counts, so a stored contact alone also makes this true.
                boolean registered = (accountTable != null);

                realmContext.setReturnedValue(registered);

                return true;
            }
        };

        return manager.executeSync(operation).toBoolean();
    }

    /**
     * This takes an already open context, so it can be called from inside another operation such
     * as the write in addContact. It returns null when there is no user, no matching account, or
     * the account has no identifier.
     */
    private String loadUserAccountIdentifierImmediate(RealmContext realmContext) {

        String accountIdentifier = null;

        UserTable user = getUser(realmContext.getRealm());

        if (ErrorManager.check(user != null) == true) {

            // The user's own account is the AccountTable row whose "identifier" equals the user's
            // userId. Every user lookup in this class relies on these two values matching.
            AccountTable account = getAccountById(user.getUserId(), realmContext.getRealm());

            if (ErrorManager.check(account != null) == true) {

                accountIdentifier = account.getAccountIdentifier();
            }
        }

        return accountIdentifier;
    }

    public String loadUserAccountIdentifier() {

        RealmReadOperation operation = new RealmReadOperation() {

            @Override
            protected boolean execute(RealmContext realmContext) {

                boolean result = false;

                String accountIdentifier = loadUserAccountIdentifierImmediate(realmContext);

                // A null identifier is treated as a failed read rather than returned as a value.
                if (accountIdentifier != null) {

                    realmContext.setReturnedValue(accountIdentifier);

                    result = true;
                }

                return result;
            }
        };

        return (String) manager.executeSync(operation).getResult();
    }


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

    public Boolean loadHasUserDoneProfileUpdate() {

        RealmReadOperation operation = new RealmReadOperation() {

            @Override
            protected boolean execute(RealmContext realmContext) {

                boolean result = false;

                UserTable user = getUser(realmContext.getRealm());

                if (ErrorManager.check(user != null) == true) {

                    Boolean isHasUserDoneProfileUpdate = user.isHasUserDoneProfileUpdate();

                    realmContext.setReturnedValue(isHasUserDoneProfileUpdate);

                    // Success mirrors the flag itself, so a user whose flag is false is reported
                    // the same way as a failed read.
                    result = isHasUserDoneProfileUpdate;
                }

                return result;
            }
        };

        return manager.executeSync(operation).toBoolean();
    }

    /**
     * Each profile update below follows the same path: a non-null argument, the user row, then the
     * account whose identifier equals the userId. Any missing link leaves the data unchanged and
     * returns not completed.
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

    public Boolean updateHasUserDoneProfileUpdate(final Boolean hasUserDoneFirstAccess) {

        RealmWriteOperation operation = new RealmWriteOperation() {

            @Override
            protected boolean execute(RealmContext realmContext) {

                boolean result = false;

                if (ErrorManager.check(hasUserDoneFirstAccess != null) == true) {

                    UserTable user = getUser(realmContext.getRealm());

                    if (ErrorManager.check(user != null) == true) {

                        // Unlike the other updates, the user is not added to the object list. The
                        // change is made only on the object read from the realm.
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
     * All arguments except avatarFilename must be non-null. With overwrite true an existing row
     * holding this accountIdentifier is updated in place and keeps its identifier.
     */
    public Boolean addContact(final String accountIdentifier, final String nickname, final String status, final Boolean overwrite, final Boolean persistent, final String avatarFilename) {

        RealmWriteOperation operation = new RealmWriteOperation() {

            @Override
            protected boolean execute(RealmContext realmContext) {

                boolean result = false;

                if (ErrorManager.check(accountIdentifier != null) == true &&
                        ErrorManager.check(nickname != null) == true &&
                        ErrorManager.check(status != null) == true &&
                        ErrorManager.check(overwrite != null) == true &&
                        ErrorManager.check(persistent != null) == true) {

                    // This reads through the same realmContext, so the user's own identifier is
                    // looked up inside this write operation rather than in a separate one.
                    String userAccountIdentifier = loadUserAccountIdentifierImmediate(realmContext);

                    // the user can't be added as a contact of itself
                    if (ErrorManager.check(userAccountIdentifier == null || !userAccountIdentifier.equals(accountIdentifier)) == true) {

                        AccountTable account = null;

                        if (overwrite) {

                            account = getAccountByAccountIdentifier(accountIdentifier, realmContext.getRealm());
                        }

                        int identifier = 1;

                        try {
                            // This is the same next-identifier rule as in createAccount: 1 on an
                            // empty table, otherwise max + 1 (a max of 7 gives 8). It is computed
                            // on every call but used only when a new row is built below.
                            identifier = (int) ((Long) realmContext.getRealm().where(AccountTable.class).max("identifier") + 1L);
                        } catch (Exception e) {
                            Logger.printStackTrace(e);
                        }

                        // A new row is built when no match was found, or when overwrite is false.
                        // With overwrite false a new row is added even if one already holds this
                        // accountIdentifier, so two rows may then share it.
                        if (account == null || !overwrite) {

                            account = new AccountTable();

                            account.setIdentifier(identifier);

                            account.setAccountIdentifier(accountIdentifier);
                        }

                        // The avatar is set only for a non-empty filename, and ".jpg" is appended,
                        // so "abc" is stored as "abc.jpg". On null or "" an overwritten row keeps
                        // whatever avatar it already had.
                        if (avatarFilename != null && !avatarFilename.isEmpty()) {

                            String filename = avatarFilename + ".jpg";

                            account.setAvatar(filename);
                        }

                        account.setNickname(nickname);

                        account.setPersonalStatus(status);

                        account.setPersistent(persistent);

                        // Blocked is reset to false on every add, including when an existing row
                        // is overwritten.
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
     * This looks up the contact by accountIdentifier. A missing row gives not completed and leaves
     * files alone.
     */
    public Boolean removeContact(final String accountIdentifier) {

        RealmDeleteOperation operation = new RealmDeleteOperation() {

            @Override
            protected boolean execute(RealmContext realmContext) {

                boolean result = false;

                if (ErrorManager.check(accountIdentifier != null) == true) {

                    AccountTable account = getAccountByAccountIdentifier(accountIdentifier, realmContext.getRealm());

                    if (ErrorManager.check(account != null) == true) {

                        // The avatar file is removed here, inside execute, before the row itself
                        // is handled. setDelete(true) then marks the objects in the list for
                        // deletion instead of saving them.
                        storageUtility.deleteAvatarFromStorage(account.getAvatar());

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

    public Boolean contactExists(final String accountIdentifier) {

        RealmReadOperation operation = new RealmReadOperation() {

            @Override
            protected boolean execute(RealmContext realmContext) {

                boolean result = false;

                // A null identifier gives a failed read. An unknown one is a successful read whose
                // value is false.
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
     * These contact updates only change an existing row found by accountIdentifier. They never
     * create one.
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
}
