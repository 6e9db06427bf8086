/*
 * Holds the signed-in user's own profile, whose nickname, avatar file name, personal status,
 * password and account identifier live in LocalDatabaseFacade. Getters cache the first loaded
 * value in fields. Setters update that cache and write to the database, and the avatar setters
 * also save or delete the image through StorageUtility. update queues a server-side profile change
 * on QueueCenter.vcardsUpdateQueue and, only after the server succeeds, applies the same values
 * locally through the setters. Most methods log database errors and pass them to ErrorManager
 * instead of throwing, so getters then return null.
 */
package it.wind.windtalk.DataModel;

import it.wind.windtalk.Foundations.Errors.ErrorCodeMapper;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Execution.Queue.DirectAsyncOperation;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Foundations.Utils.StorageUtility;
import it.wind.windtalk.Services.Device.LocalDatabaseFacade;
import it.wind.windtalk.Services.Device.QueueCenter;
import it.wind.windtalk.Services.Server.ServerOperationsFactory;

import java.io.File;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserProfile {

  private static UserProfile userProfile = null;

  private LocalDatabaseFacade database = null;
  private StorageUtility storageUtility;

  /**
   * Caches filled on first read. A null from the database leaves the field null, so the next read
   * queries again.
   */
  private String accountIdentifier = null;
  private String userNickname = null;
  private String userAvatar = null;
  private String userPersonalStatus = null;

  public UserProfile() {
    database = LocalDatabaseFacade.getInstance();
    storageUtility = StorageUtility.getInstance();
  }

  /**
   * Creates the shared instance on the first call. The constructor is public, so instances built
   * directly keep their own caches over the same database.
   */
  public static UserProfile getInstance() {
    if (userProfile == null) {
      userProfile = new UserProfile();
    }
    return userProfile;
  }

  /**
   * Returns the cached avatar file name, loading it once from the database; on an exception it
   * returns null.
   */
  public String getAvatarFilename() {
    String avatarFilename = null;
    try {
      if (userAvatar == null) {
        userAvatar = database.loadUserAvatar();
      }
      avatarFilename = userAvatar;
    } catch (Exception ex) {
      Logger.hardLong(ex.getMessage());
      ErrorManager.exception(ex);
    }
    return avatarFilename;
  }

  public File getAvatar() {
    File avatarFile = null;
    try {
      if (userAvatar == null) {
        userAvatar = database.loadUserAvatar();
      }
      avatarFile = storageUtility.loadFileAvatarFromStorage(userAvatar);
    } catch (Exception ex) {
      Logger.hardLong(ex.getMessage());
      ErrorManager.exception(ex);
    }
    return avatarFile;
  }

  /**
   * Stores raw image bytes under newUserAvatar plus ".jpg", comparing against the name read from
   * the database rather than the cache. Example with old "a.jpg": name "b" with 10 bytes saves and
   * records "b.jpg"; empty bytes delete "a.jpg" yet record "a.jpg" again; name "a" writes no file.
   * With no old name, empty bytes return with nothing recorded. Null bytes change nothing.
   */
  public void setAvatar(byte[] dataAvatar, String newUserAvatar) {
    if ( ErrorManager.check(dataAvatar != null) ) {
      String oldUserAvatar = database.loadUserAvatar();
      newUserAvatar = newUserAvatar + ".jpg";
      if (oldUserAvatar != null && (dataAvatar.length == 0 || !oldUserAvatar.equals(newUserAvatar)) ) {
        if (dataAvatar.length == 0) {
          storageUtility.deleteAvatarFromStorage(oldUserAvatar);
          newUserAvatar = oldUserAvatar;
        } else {
          storageUtility.saveAvatarToStorage(dataAvatar, newUserAvatar);
        }
      }
      else if (oldUserAvatar == null) {
        if (dataAvatar.length == 0) {
          return;
        } else {
          storageUtility.saveAvatarToStorage(dataAvatar, newUserAvatar);
        }
      }
      try {
        // The cache is set before the database write, so if updateUserAvatar throws, this instance
        // still reports the new name.
        userAvatar = newUserAvatar;
        database.updateUserAvatar(newUserAvatar);
      } catch (Exception ex) {
        Logger.hardLong(ex.getMessage());
        ErrorManager.exception(ex);
      }
    }
  }

  /**
   * Takes the avatar name from the server URL and copies the local file at filepath into storage
   * under that name.
   */
  public void setAvatar(String filepath, String url) {

    if (ErrorManager.check(url != null)){

      // server file name without directory and extension
      String newUserAvatar= "";
      try {
        // Captures the last path segment without its final extension, so "img/u123.png" gives
        // "u123". Without a match the name stays empty.
        Pattern p = Pattern.compile(".*/([^/]+)\\.[^\\.]+$");
        Matcher m = p.matcher(url);
        if (m.find()) {
          newUserAvatar = m.group(1);
        }
      } catch (Exception e) {
        ErrorManager.exception(e);
      }

        String oldUserAvatar = database.loadUserAvatar();
      // When the name differs from the old one, "default" deletes the old file and keeps the old
      // name recorded; any other name copies filepath to that name plus ".jpg". With no old name
      // the copy always happens, even for an empty name, which gives ".jpg".
      if (oldUserAvatar != null && !oldUserAvatar.equals(newUserAvatar) ) {
        if (newUserAvatar.equals("default")) {
          storageUtility.deleteAvatarFromStorage(oldUserAvatar);
          newUserAvatar = oldUserAvatar;
        } else {
          newUserAvatar = newUserAvatar + ".jpg";
          storageUtility.saveAvatarToStorage(filepath, newUserAvatar);

        }
      }
      else if (oldUserAvatar == null) {
        newUserAvatar = newUserAvatar + ".jpg";
        storageUtility.saveAvatarToStorage(filepath, newUserAvatar);
      }
      try {
        userAvatar = newUserAvatar;
        database.updateUserAvatar(newUserAvatar);
      } catch (Exception ex) {
        Logger.hardLong(ex.getMessage());
        ErrorManager.exception(ex);
      }
    }
  }

  public String getNickname() {
    String nickname = null;
    try {
      if (userNickname == null) {
        userNickname = database.loadUserNickname();
      }
      nickname = userNickname;
    } catch (Exception ex) {
      Logger.hardLong(ex.getMessage());
      ErrorManager.exception(ex);
    }
    return nickname;
  }
  /**
   * Cache first, then database, as in setAvatar. A null nickname empties the cache, so the next
   * getNickname reloads from the database.
   */
  public void setNickname(String nickname) {
    try {
      userNickname = nickname;
      database.updateUserNickname(nickname);
    } catch (Exception ex) {
      Logger.hardLong(ex.getMessage());
      ErrorManager.exception(ex);
    }
  }

  public String getStatus() {
    String status = null;
    try {
      // Unlike the other getters, an empty cached status is also reloaded.
      if (userPersonalStatus == null || userPersonalStatus.isEmpty()) {
        userPersonalStatus = database.loadUserAccountStatus();
      }
      status = userPersonalStatus;
    } catch (Exception ex) {
      Logger.hardLong(ex.getMessage());
      ErrorManager.exception(ex);
    }
    return status;
  }
  /**
   * Null or empty input is ignored, so the status can never be cleared through this method.
   */
  public void setStatus(String status) {

    try {
      if (status == null || status.isEmpty()) {
        return;
      }
      userPersonalStatus = status;
      database.updateUserAccountStatus(status);
    } catch (Exception ex) {
      Logger.hardLong(ex.getMessage());
      ErrorManager.exception(ex);
    }
  }

  public String getAccountPassword() {

    String password = null;
    try{
      password = database.loadUserAccountPassword();
    }catch (Exception ex){
      ErrorManager.exception(ex);
    }
    return password;
  }
  public void setAccountPassword(String password) {

    try{
      database.updateUserAccountPassword(password);
    }catch (Exception ex){
      Logger.hardLong(ex.getMessage());
      ErrorManager.exception(ex);
    }
  }

  public String getAccountIdentifier() {
    try {
      accountIdentifier = (accountIdentifier == null) ?
          database.loadUserAccountIdentifier() :
          accountIdentifier;
      return accountIdentifier;
    } catch (Exception ex) {
      ErrorManager.exception(ex);
    }
    return null;
  }
  /**
   * Writes only the database; the cached accountIdentifier field keeps any value loaded earlier.
   */
  public void setAccountIdentifier(String identifier) {

    try {
      database.updateUserAccountIdentifier(identifier);
    } catch (Exception ex) {
      Logger.hardLong(ex.getMessage());
      ErrorManager.exception(ex);
    }
  }

  /**
   * There is no try block here or in loadUserCreationDate, so database exceptions reach the
   * caller.
   */
  public int getIdentifier() {
    return database.loadUserIdentifier();
  }

  public Date loadUserCreationDate() { return database.loadUserCreationDate(); }

  /**
   * Runs asynchronously on the vCard update queue and returns at once; result may be null. Local
   * values change only in onSuccess, so a failed server call leaves the profile as it was.
   */
  public void update(final OperationResult result, final String pathAvatar, final String nickname,
                     final String status, final boolean updateAvatar) {

    QueueCenter.vcardsUpdateQueue.enqueue(new DirectAsyncOperation() {
      @Override
      public void onExecute() {
        ServerOperationsFactory.getUserProfileManagementService().
            createUserProfileUpdateOperation(pathAvatar, nickname, status, updateAvatar).
            execute(new OperationResult() {
              @Override
              public void onSuccess(Object url) {
                try {
                  // A non-null reply is cast to String and handed to setAvatar as the URL.
                  // Nickname and status are applied either way, and setStatus ignores an empty
                  // status.
                  if (url != null) {
                    UserProfile.this.setAvatar(pathAvatar, (String) url);
                  }
                  UserProfile.this.setNickname(nickname);
                  UserProfile.this.setStatus(status);
                  database.updateHasUserDoneProfileUpdate(true);
                  if (result != null) result.succeded(null);
                } catch (Exception e) {
                  // If a local step throws, the caller gets failed with the server reply, although
                  // earlier setters may already have run.
                  if (result != null) result.failed(url);
                  Logger.hardLong(e.getMessage());
                  ErrorManager.exception(e);
                }
              }

              @Override
              public void onFail(Object response) {
                // Reports the mapped error message as RECOVERABLE before passing the server
                // response to the caller.
                ErrorManager.error(ErrorCodeMapper.getErrorMessage(4), ErrorManager.Severity.RECOVERABLE);
                if (result != null) result.failed(response);
              }
            });
      }
    });
  }

}
