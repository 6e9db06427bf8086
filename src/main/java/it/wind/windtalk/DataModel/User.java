/*
 * Keeps the registered account's in-memory state in a static singleton created on demand, together
 * with its session, contact book and thread manager, and drives registration, login, profile
 * loading, account deletion and the switch between msisdn profiles. Whether an account is
 * registered is read once from the local database and cached in a static flag; registerUser sets
 * that flag and builds the singleton. Server work runs through async operations whose callbacks
 * forward to a caller-supplied OperationResult, while account deletion reports to
 * ThreadsManagerEventListener objects added with addEventsListener. The profile setters store
 * profile 1, 2 or 3 in shared preferences and then call showBlockingPage, which can replace the
 * current screen with BlockingPageActivity.
 */
package it.wind.windtalk.DataModel;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import it.wind.windtalk.DataModel.ContactBook.Contact;
import it.wind.windtalk.DataModel.ContactBook.ContactBook;
import it.wind.windtalk.DataModel.ContactBook.Contacts.StandardContact;
import it.wind.windtalk.DataModel.Session.SessionEventsListener;
import it.wind.windtalk.DataModel.Session.SessionManager;
import it.wind.windtalk.Foundations.Errors.ErrorCodeMapper;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Foundations.Utils.SharedPreferencesUtils;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.Foundations.Utils.UtilsContact;
import it.wind.windtalk.R;
import it.wind.windtalk.Services.Device.LocalDatabaseFacade;
import it.wind.windtalk.Services.Server.OutputParameters;
import it.wind.windtalk.Services.Server.ServerOperationsFactory;
import it.wind.windtalk.UI.Activity.BlockingPageActivity;
import it.wind.windtalk.Utilities.Application;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class User {
  /**
   * Null until getRegisteredUser finds a registered account or registerUser succeeds; reset sets
   * it back to null.
   */
  private static User user;
  /**
   * Three states: null means the database has not been read yet, after which the cached value is
   * reused; reset does not clear it.
   */
  private static Boolean isUserRegistered = null;

  private UserProfile profile;
  private SessionManager session;
  private Services services;

  private boolean isAvailable = false;
  private ContactBook contactBook = null;
  private ThreadsManager threadManager = null;
  private StandardContact.Status online = StandardContact.Status.OFFLINE;

  /**
   * A HashSet, so adding the same listener twice keeps one entry and it is notified once.
   */
  private Set<ThreadsManagerEventListener> listeners = new HashSet<ThreadsManagerEventListener>();

  public static void reset() {
    user = null;
  }

  public static boolean userExistInMemory() {
    return user != null;
  }

  /**
   * Returns null when no account is registered; otherwise creates the singleton on first use and
   * returns the same instance afterwards.
   */
  public static User getRegisteredUser() {
    if( user == null )
      if( isUserRegistered() )
        user = new User();

    return user;
  }

  /**
   * Queries the database only on the first call. The flag is set to false before the query, so if
   * the query throws, false is cached and later calls return it without asking again.
   */
  public static boolean isUserRegistered() {
    if( isUserRegistered == null )
    {
      LocalDatabaseFacade database = LocalDatabaseFacade.getInstance();
      isUserRegistered = false;
      try
      {
        isUserRegistered = database.isUserRegistered();
      }
      catch(Exception e)
      {
        ErrorManager.exception(e);
        Logger.hardLong(e.getMessage());
      }
    }

    return isUserRegistered;
  }

  /**
   * The account getters below read UserProfile.getInstance(), not the profile field created here.
   */
  public User() {

    Logger.d("User - Application "+Utils.getTimestamp());
    session = new SessionManager();
    profile = new UserProfile();
    contactBook = new ContactBook();
    threadManager = new ThreadsManager(this);
  }

  public String getAccountIdentifier() {
    return UserProfile.getInstance().getAccountIdentifier();
  }

  /**
   * Runs only if both ErrorManager.check calls return true; otherwise nothing happens and result
   * is never called. A null result is allowed on every path.
   */
  public static void registerUser(String username, String password, OperationResult result)
  {
    if(ErrorManager.check(username != null) && ErrorManager.check( password != null )) {
      LocalDatabaseFacade database = LocalDatabaseFacade.getInstance();

      // The outcome of createAccount becomes the cached registration flag used by
      // isUserRegistered.
      isUserRegistered = database.createAccount();
      if( !isUserRegistered ) {
        if( result != null )
          result.failed(null);
      }
      else {
        UserProfile userProfile = UserProfile.getInstance();
        int userIdentifier = userProfile.getIdentifier();

        try {
          database.createOrUpdateUserWithUserID(userIdentifier, password);
        }
        catch(Exception e) {
          // A failure while storing the credentials undoes the flag and reports failure, leaving
          // any existing singleton untouched.
          isUserRegistered = false;
          if( result != null )
            result.failed(null);
          return;
        }

        userProfile.setAccountIdentifier(username);

        // Replaces any User already held in the singleton.
        user = new User();
        if( result != null )
          result.succeded(null);
      }
    }
  }

  public String getAccountStatus() {
    return UserProfile.getInstance().getStatus();
  }

  public String getAccountNickname() {
    return UserProfile.getInstance().getNickname();
  }

  public boolean isAvailable() {
    return isAvailable;
  }

  public void setIsAvailable(boolean isAvailable) {
    this.isAvailable = isAvailable;
  }

  public void setAccountIdentifier(String accountIdentifier) {
    UserProfile.getInstance().setAccountIdentifier(accountIdentifier);
  }

  /**
   * Loads the profile from the server with the stored identifier and password. On success the
   * avatar is applied only when both the avatar bytes and the server filename are present, the
   * nickname only when present, and success is reported even if extra is null. On failure a
   * recoverable error is raised and the UserProfile instance is passed to result.failed.
   */
  public void getProfile(final OperationResult result) {

    final it.wind.windtalk.Foundations.Process.Async.AsyncOperation profileLoadService = ServerOperationsFactory.getUserProfileManagementService().
            createUserProfileLoadOperation(UserProfile.getInstance().getAccountIdentifier(), UserProfile.getInstance().getAccountPassword());

    profileLoadService.execute(new OperationResult() {

      public void onSuccess(Object extra) {
        if(extra != null) {
          Logger.d("Application getProfile onSuccess");
          HashMap<String, Object> outputParameters = (HashMap<String, Object>) extra;
          if(outputParameters.get("AVATAR") != null && outputParameters.get(OutputParameters.SERVER_FILENAME) != null)
            UserProfile.getInstance().setAvatar((byte[]) outputParameters.get("AVATAR"), (String) outputParameters.get(OutputParameters.SERVER_FILENAME));
          if(outputParameters.get("NICKNAME") != null)
            UserProfile.getInstance().setNickname((String) outputParameters.get("NICKNAME"));
        }

        if( result != null )
          result.succeded(null);
      }

      public void onFail(Object extra) {
        Logger.d("Application getProfile onFail");
        ErrorManager.error(ErrorCodeMapper.getErrorMessage(4), ErrorManager.Severity.RECOVERABLE);
        if( result != null )
          result.failed(UserProfile.getInstance());
      }
    });

  }

  public void authenticate(final OperationResult result)
  {
    // An already authenticated session reports success at once without a new login.
    if( session.isAuthenticated() )
    {
      if( result != null )
        result.succeded(null);
    }
    else
    {
      // Registered before login so the connect event cannot be missed. It removes itself on the
      // first connect, so result is called at most once; chatDisconnected does nothing, so a login
      // that never connects never calls result.
      SessionEventsListener mainSessionListener = new SessionEventsListener()
      {
        @Override
        public void chatConnected() {
          session.removeEventsListener(this);

          if( result != null )
            result.succeded(null);
        }

        @Override
        public void chatDisconnected() {

        }
      };

      UserProfile profile = UserProfile.getInstance();
      session.addEventsListener(mainSessionListener);
      session.login(profile.getAccountIdentifier(), profile.getAccountPassword());
    }
  }

  /**
   * Success clears the cached registration flag (the singleton stays set) and notifies
   * onDeleteAccount; failure passes extra to the shared HTTP error handler as severe and notifies
   * onDeleteAccountError.
   */
  public void deleteAccount() {

    it.wind.windtalk.Foundations.Process.Async.AsyncOperation deleteAccountOperation = ServerOperationsFactory.getAccountService().createDeleteAccountOperation(getAccountIdentifier(), UserProfile.getInstance().getAccountPassword());
    deleteAccountOperation.execute(new OperationResult() {
      @Override
      public void onSuccess(Object extra) {
        isUserRegistered = false;
        fireOnDeleteAccount();
      }

      @Override
      public void onFail(Object extra) {
        Utils.manageRetrofitErrorHttpOperation(extra, ErrorManager.Severity.SEVERE);
        fireOnDeleteAccountError();
      }
    });
  }

  /**
   * Returns the negation of the stored "profile updated" flag; if loading throws, the error is
   * logged and false is returned.
   */
  public static Boolean isFirstProfileUpdate() {
    Boolean result = false;
    Logger.d("Application isFirstProfileUpdate start "+Utils.getTimestamp());
    LocalDatabaseFacade database = LocalDatabaseFacade.getInstance();
    Logger.d("Application isFirstProfileUpdate start "+Utils.getTimestamp());
    try {
      Boolean hasProfileBeenUpdated = database.loadHasUserDoneProfileUpdate();
      result = !hasProfileBeenUpdated;
    }
    catch(Exception e) {
      Logger.hardLong(e.getMessage());
      ErrorManager.exception(e);
    }

    return result;
  }

  /**
   * Rebuilds the contact book lazily if it is null; the constructor normally sets it.
   */
  public ContactBook getContactBook() {
    if( contactBook == null ) {
      contactBook = new ContactBook();
    }
    return  contactBook;
  }

  /**
   * Same lazy rebuild as getContactBook, passing this user to the new ThreadsManager.
   */
  public ThreadsManager getThreadManager() {
    if( threadManager == null ) {
      threadManager = new ThreadsManager(this);
    }
    return threadManager;
  }

  public void addEventsListener(ThreadsManagerEventListener listener) {
    if( ErrorManager.check(listener != null))
      listeners.add(listener);
  }

  public void removeEventsListener(ThreadsManagerEventListener listener) {
    if( ErrorManager.check(listener != null))
      listeners.remove(listener);
  }


  public void fireOnDeleteAccount() {
    // Iterates over a copy so a listener can add or remove listeners during its callback without
    // breaking the loop.
    Set<ThreadsManagerEventListener> listenersCloned = new HashSet<ThreadsManagerEventListener>(listeners);
    for( ThreadsManagerEventListener listener : listenersCloned )
      listener.onDeleteAccount();
  }

  public void fireOnDeleteAccountError() {
    Set<ThreadsManagerEventListener> listenersCloned = new HashSet<ThreadsManagerEventListener>(listeners);
    for( ThreadsManagerEventListener listener : listenersCloned )
      listener.onDeleteAccountError();
  }

  public static boolean isBusiness(){
    return SharedPreferencesUtils.getInstance().isBusiness();
  }

  public boolean isPostPaid(){
    return SharedPreferencesUtils.getInstance().isPostPaid();
  }

  public static String getSupportAccountIdentifier(){
    // Chooses the business or consumer resource string from the shared preference flag;
    // getSupportNickname and getSupportMessage below make the same choice.
    return SharedPreferencesUtils.getInstance().isBusiness() ? Application.getInstance().getResources().getString(R.string.assistenza_business_account_identifier) : Application.getInstance().getResources().getString(R.string.assistenza_account_identifier);
  }

  public static String getSupportNickname(){
    return SharedPreferencesUtils.getInstance().isBusiness() ? Application.getInstance().getResources().getString(R.string.assistenza_nickname_business) : Application.getInstance().getResources().getString(R.string.assistenza_nickname);
  }

  public static String getSupportMessage(){
    return SharedPreferencesUtils.getInstance().isBusiness() ? Application.getInstance().getResources().getString(R.string.assistenza_business_chat_message) : Application.getInstance().getResources().getString(R.string.assistenza_chat_message);
  }

  // Profile 2: business
  public void setIsBusiness(){
    // Does nothing when the stored profile is already 2, so the blocking check runs only on an
    // actual change.
    if(SharedPreferencesUtils.getInstance().getMsisdnProfile() != 2) {
      SharedPreferencesUtils.getInstance().setMsisdnProfile(2);
      showBlockingPage();
    }
  }

  private void removeShopsConversation(){
    ShopsWind shopsWind = ShopsWind.getShopsWind();
    if(shopsWind == null)
      return;
    User registeredUser = User.getRegisteredUser();
    ThreadsManager threadsManager = registeredUser.getThreadManager();
    List<Thread> shopConversation = threadsManager.getConversation();
    for(Thread thread : shopConversation){
      if(thread instanceof Conversation){
        Conversation conversation = (Conversation) thread;
        Contact contact = conversation.getContact();
        if(contact == null)
          return;
        String aId = contact.getAccountIdentifier();
        if(aId == null)
          return;
        Shop shopWind = shopsWind.getShopWind(aId); // trovo shop per account id
        if(shopWind != null){
           Conversation conversationShop = (Conversation) threadsManager.getConversation(aId);
            if(conversationShop == null)
              return;
            else
              conversationShop.remove(); // rimuovo immediatamente
        }

      }
    }
  }

  private void removeMunicipalsConversation(){
    LocalDatabaseFacade localDatabaseFacade = LocalDatabaseFacade.getInstance();
    if(localDatabaseFacade != null) {
      HashMap<String, String> municipalsName = localDatabaseFacade.loadMunicipalsName();
      User registeredUser = User.getRegisteredUser();
      ThreadsManager threadsManager = registeredUser.getThreadManager();
      List<Thread> municipalsConversations = threadsManager.getConversation();
      for (Thread thread : municipalsConversations) {
        if (thread instanceof Conversation) {
          Conversation conversation = (Conversation) thread;
          Contact contact = conversation.getContact();
          if (contact == null)
            return;
          String aId = contact.getAccountIdentifier();
          if (aId == null)
            return;
          boolean containsKey = municipalsName.containsKey(aId); // trovo municipal per account id
          if(containsKey) {
            Conversation conversationMunicipal = (Conversation) threadsManager.getConversation(aId);
            if (conversationMunicipal == null)
              return;
            else
              conversationMunicipal.remove(); // rimuovo immediatamente
          }
        }
      }
    }
  }
  private void removeSupportConversation(){
    try {
      Contact contact = getContactBook().getContact(UtilsContact.getASSISTENZA_AI());
      if (contact != null) {
        User registeredUser = User.getRegisteredUser();
        ThreadsManager threadsManager = registeredUser.getThreadManager();
        Conversation conversation = (Conversation) threadsManager.getConversation(UtilsContact.getASSISTENZA_AI());
        if (conversation != null) {
          conversation.remove();
        }
      }
    }
    catch(Throwable ex){
      ex.printStackTrace();
    }
  }
  private void removeGamificationConversation(){
    try {
      Contact contact = getContactBook().getContact(UtilsContact.getGAMIFICATION_AI());
      if (contact != null) {
        User registeredUser = User.getRegisteredUser();
        ThreadsManager threadsManager = registeredUser.getThreadManager();
        Conversation conversation = (Conversation) threadsManager.getConversation(UtilsContact.getGAMIFICATION_AI());
        if (conversation != null) {
          conversation.remove();
        }
      }
    }
    catch(Throwable ex){
      ex.printStackTrace();
    }
  }

  // Profile 1: consumer
  public void setIsConsumer(){
    // Same pattern as setIsBusiness for profile 1; calling it again while already consumer has no
    // effect.
    if(SharedPreferencesUtils.getInstance().getMsisdnProfile() != 1) {
      SharedPreferencesUtils.getInstance().setMsisdnProfile(1);
      showBlockingPage();
    }
  }

  // Profile 3: not a Wind number
  public void setNotWind(){
    // Same pattern for profile 3.
    if(SharedPreferencesUtils.getInstance().getMsisdnProfile() != 3) {
      SharedPreferencesUtils.getInstance().setMsisdnProfile(3);
      showBlockingPage();
    }

  }

  /**
   * Forwards the server outcome unchanged; unlike the other methods it calls result without a null
   * check, so a null result throws inside the callback.
   */
  public void checkProfile(OperationResult result){
    it.wind.windtalk.Foundations.Process.Async.AsyncOperation checkProfile = ServerOperationsFactory.getUserProfileManagementService().checkMsisdnTypeOperation();

    checkProfile.execute(new OperationResult() {
      @Override
      public void onSuccess(Object extra) {
        result.succeded(extra);
      }

      @Override
      public void onFail(Object extra) {
        result.failed(extra);
      }
    });
  }

  public SessionManager getSession() {
    return session;
  }

  public static void showBlockingPage(){
    // Profile 1 is blocked by the consumer flag, and every other stored profile by the corporate
    // flag. For example, profile 3 with isBlockCorporate true shows the page, and profile 1 with
    // only isBlockCorporate true does not.
    if((SharedPreferencesUtils.getInstance().isBlockConsumer() && SharedPreferencesUtils.getInstance().getMsisdnProfile() == 1) ||
            (SharedPreferencesUtils.getInstance().isBlockCorporate() && SharedPreferencesUtils.getInstance().getMsisdnProfile() != 1)) {
      try {
        FragmentActivity currentActivity = Application.getInstance().getCurrentActivity();
        // Skips the switch when the blocking page is already showing, so it is not opened twice.
        if (!(currentActivity instanceof BlockingPageActivity)) {
          Intent i = new Intent(currentActivity, BlockingPageActivity.class);
          i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          // The current activity is finished before the blocking page starts from it; any
          // exception thrown here is logged and swallowed, leaving the current screen as it was.
          currentActivity.finish();
          currentActivity.startActivity(i);
        }
      } catch (Exception ex) {
        Logger.printStackTrace(ex);
      }
    }
  }
}
