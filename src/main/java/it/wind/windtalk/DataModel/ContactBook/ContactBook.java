/*
 * Keeps the registered user's in-memory contact book in step with the local database, the device
 * address book and the chat server. The constructor loads stored contacts into a map keyed by
 * account identifier, plus a list of the persistent ones. It then uses the aux queue to subscribe
 * to address-book change events and to a server observing service that pushes status updates into
 * known contacts. update() compares device contacts with persistent database rows and makes sure
 * the special service contacts exist with the persistence the server settings give. It then sends
 * the comparison to the server, whose per-contact answers drive friendship add or remove calls,
 * database writes and listener events. An updating flag, set at the start of update() and cleared
 * only by its final callbacks or by a thrown RuntimeException, stops a second sync from starting
 * while one is in flight.
 */
package it.wind.windtalk.DataModel.ContactBook;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import it.wind.windtalk.DataModel.ContactBook.Contacts.StandardContact;
import it.wind.windtalk.DataModel.User;
import it.wind.windtalk.Foundations.Errors.ErrorCodeMapper;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Events.EventsDispatcher;
import it.wind.windtalk.Foundations.Events.EventsDispatcherListener;
import it.wind.windtalk.Foundations.Execution.Queue.DirectAsyncOperation;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Foundations.Utils.ExecutionPool;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Foundations.Utils.SharedPreferencesUtils;
import it.wind.windtalk.Foundations.Utils.StorageUtility;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.Foundations.Utils.UtilsContact;
import it.wind.windtalk.R;
import it.wind.windtalk.Services.Device.LocalDatabaseFacade;
import it.wind.windtalk.Services.Device.QueueCenter;
import it.wind.windtalk.Services.Server.Events.ObservingServiceListener;
import it.wind.windtalk.Services.Server.Events.ServerObservingServiceInterface;
import it.wind.windtalk.Services.Server.OutputParameters;
import it.wind.windtalk.Services.Server.ServerOperationsFactory;
import it.wind.windtalk.UI.Activity.Main.MainActivity;
import it.wind.windtalk.Utilities.Application;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;

/**
 * Class contains a method for adding a contact to the contact book
 *
 * */

public class ContactBook
{
	private static final String TAG = ContactBook.class.getSimpleName();

	/**
	 * Values of the UPDATE_STATUS entry in each map the server returns from the contact book
	 * update; update() branches on them to add, trash or refresh a contact.
	 */
	private static final int UPDATE_STATUS_ADDED = 0;
	private static final int UPDATE_STATUS_TRASHED = 1;
	private static final int UPDATE_STATUS_OTHERS = 2;

	/**
	 * Guarded by lock; update() cancels and clears it before each sync.
	 */
	private Timer timer;

	/**
	 * The fire methods iterate this HashSet directly, so callbacks arrive in no fixed order, and
	 * registering or unregistering from inside a callback would modify the set during iteration.
	 */
	private Set<ContactBookEventsListener> listeners = new HashSet<>();
	/**
	 * Every contact known in memory, keyed by account identifier; created in
	 * initializeContactBook, so it is non-null once the constructor returns. Putting a contact
	 * with an existing identifier replaces the previous entry.
	 */
	private Map<String, Contact> contacts = null;
	/**
	 * Holds the contacts whose isPersistent() was true when they were added; it stays in step with
	 * contacts only through the private addContact and removeContact pair.
	 */
	private List<Contact> persistentContacts = new ArrayList<Contact>();

	private LocalDatabaseFacade database = null;

	private ServerObservingServiceInterface service = null;

	private ExecutionPool updatePool = new ExecutionPool(1);
	private ExecutionPool vCardPool = new ExecutionPool(1);
	/**
	 * Guards only the timer field.
	 */
	private Object lock = new Object();


	/**
	 * True from the start of update() until its server result or failure has been handled; read by
	 * isUpdating() and used as a re-entry guard.
	 */
	private boolean updating;

	/**
	 * Stored contacts are loaded synchronously, so getContact works right after construction;
	 * server observation and the display-name refresh happen later on the aux queue.
	 */
	public ContactBook()
	{
		Logger.d("User ContactBook initializeContactBook - Application " +Utils.getTimestamp());

		this.database = LocalDatabaseFacade.getInstance();
		initializeContactBook();

		QueueCenter.auxQueue.enqueue(
				new DirectAsyncOperation()
				{
					@Override
					public void onExecute()
					{
						registerListenerDispatcher();


						// The observing service is created and started inside the queued
						// operation, so service stays null until it runs and dispose() before then
						// has nothing to stop.
						service = ServerOperationsFactory.getChatServerService().createContactUpdateObservingService();
						service.addEventListener
								(
										new ObservingServiceListener()
										{
											@Override
											public void onEvent(String eventAlias, Object data)
											{
												// Events are ignored unless they carry both
												// ACCOUNT_IDENTIFIER and STATUS, and only contacts
												// already in the map are updated; pushes for unknown
												// identifiers are dropped.
												if(ErrorManager.check(data != null))
												{
													@SuppressWarnings("unchecked")
													HashMap<String, Object> userInfo = (HashMap<String, Object>) data;

													Logger.i("startObserving", "onEvent " + userInfo);

													if (userInfo != null) {
														if (ErrorManager.check(userInfo.containsKey("ACCOUNT_IDENTIFIER") && userInfo.containsKey("STATUS"))) {
															String accountIdentifier = (String) userInfo.get("ACCOUNT_IDENTIFIER");

															Contact contact = getContact(accountIdentifier);

															if (contact != null) {
																contact.update(userInfo);
															}
														}
													}
												}
											}
										}
								);
						service.start();

						Logger.d("User ContactBook doInBackground update - Application " +Utils.getTimestamp());

						// Queued behind this operation on the same aux queue rather than run
						// inline.
						updateDisplayName();

						Logger.d("User ContactBook initializeContactBook update finish- Application " +Utils.getTimestamp());
					}
				}
		);
	}

	/**
	 * Replaces each contact's address book nickname with the device display name looked up by
	 * account identifier, then notifies listeners once for the whole pass.
	 */
	private void updateDisplayName(){
		QueueCenter.auxQueue.enqueue(
				new DirectAsyncOperation()
				{
					@Override
					public void onExecute()
					{

						// Iterates a snapshot of the map values, so contacts added or removed
						// while the lookups run do not change the loop.
						List<Contact> contactsFilter = new ArrayList<>(contacts.values());
						for (Contact c : contactsFilter) {
							String addressBookNickname = null;
							try {
								addressBookNickname = it.wind.windtalk.Foundations.Android.ContactBook.getDisplayNameContact(false,c.getAccountIdentifier());

							} catch (Exception e) {
								Logger.printStackTrace(e);
							}

							// A failed lookup or an empty name keeps the previous nickname instead
							// of clearing it.
							if(addressBookNickname != null && addressBookNickname.length()>0){
								c.setAddressBookNickname(addressBookNickname);
							}
						}
						fireContactBookUpdated();

					}
				}
		);
	}

	/**
	 * Each ON_ADDRESSBOOK_CHANGED event triggers a full update(); while a sync is already running
	 * that call returns at once, and the change is picked up only by a later update.
	 */
	private void registerListenerDispatcher()
	{
		EventsDispatcher.getInstance().registerListener
		(
			"ON_ADDRESSBOOK_CHANGED",
			new EventsDispatcherListener()
			{
				@Override
				public void onEvent(String eventCode, Object data)
				{
					ContactBook.this.update();
				}
			}
		);
	}

	/**
	 * Null listeners are reported through ErrorManager.check and not added; adding the same
	 * listener twice keeps one entry since listeners is a set.
	 */
	public void addUpdateEventsListener(ContactBookEventsListener listener)
	{
		if(ErrorManager.check(listener != null))
		{
			listeners.add(listener);
		}
	}

	/**
	 * Removing a listener that was never added does nothing.
	 */
	public void removeUpdateEventsListener(ContactBookEventsListener listener)
	{
		if(ErrorManager.check(listener != null))
		{
			listeners.remove(listener);
		}
	}

	/**
	 * Called after the display-name refresh and at the end of each sync, whether the server
	 * answered with entries or with null.
	 */
	private void fireContactBookUpdated()
	{
		Logger.d("CONTACTBOOK", "Updated!!!");

		for(ContactBookEventsListener listener : listeners)
		{
			listener.onContactBookUpdated(this);
		}
	}

	private void fireContactAdded(StandardContact contact)
	{
		for(ContactBookEventsListener listener : listeners)
		{
			listener.onContactAdded(contact);
		}
	}

	private void fireContactRemoved(Contact contact)
	{
		for(ContactBookEventsListener listener : listeners)
		{
			listener.onContactRemoved(contact);
		}
	}

	/**
	 * Sent only when the server call for the whole contact book update fails; failures of single
	 * per-contact calls are only reported through ErrorManager.
	 */
	private void fireContactBookUpdateFailed()
	{
		for(ContactBookEventsListener listener : listeners)
		{
			listener.onUpdateFailed();
		}
	}

	/**
	 * Reflects the flag set by update(); true means a sync has started and its result has not yet
	 * been handled.
	 */
	public boolean isUpdating()
	{
		return updating;
	}

	/**
	 * Looks only in the in-memory map; no database or server access.
	 */
	public Contact getContact(String accountIdentifier)
	{
		return findContact(accountIdentifier);
	}

	/**
	 * Synchronizes the book with the device address book and the server, returning immediately if
	 * a previous sync has not finished. Most of the work happens in queued server callbacks, so
	 * the method returns before the book changes, and listeners learn the outcome through
	 * onContactBookUpdated or onUpdateFailed.
	 */
	public synchronized void  update()
	{
		final List<Contact> added = new ArrayList<>();
		final List<Contact> others = new ArrayList<>();
		final List<Contact> thrashedNotPersistent = new ArrayList<>();

		Logger.i(TAG,isUpdating() + "IS UPDATING");
		if(isUpdating()){
			Logger.d("TEST_UPDATE", "IS UPDATING!!!");
			return;
		} else {
			// Set inside this synchronized method so two callers cannot both pass the check; it
			// stays true after the method returns until a callback below clears it.
			updating = true;
		}
		// A RuntimeException thrown while preparing the sync is caught at the end only to reset
		// updating, so a failure here does not block later syncs.
		try {


		synchronized (lock) {
			if (timer != null){
				timer.cancel();
				timer = null;
			}
		}

		Logger.i(TAG,updating + "");

		LocalDatabaseFacade database = LocalDatabaseFacade.getInstance();

		String userAccountIdentifier = database.loadUserAccountIdentifier();
		final List<HashMap<String, Object>> deviceContacts = it.wind.windtalk.Foundations.Android.ContactBook.getContacts(userAccountIdentifier);
		Logger.i(TAG,"SIZE->"+deviceContacts.size());
		List<HashMap<String, Object>> dbContacts = database.loadContacts();

		List<HashMap<String, Object>> databaseContacts = new ArrayList<>();

		// Keeps only persistent rows; a row without a PERSISTENT entry aborts the whole sync with
		// a RuntimeException, which the outer catch turns back into updating = false before
		// rethrowing.
		for (HashMap<String, Object> contact : dbContacts){

			if (!contact.containsKey("PERSISTENT"))
					throw new RuntimeException();

			Boolean persistent = (Boolean) contact.get("PERSISTENT");
			if (persistent) {
				databaseContacts.add(contact);
			}
		}
		// Filtering operations
		List<HashMap<String, Object>> addedContacts = filterAdded(deviceContacts, databaseContacts);
		Logger.i(TAG,addedContacts.size()+"addedContacts");

		// Together the three lists split the contacts: with device {A, B} and persistent rows {B,
		// C}, added is {A}, trashed is {C} and others is {B}.
		List<HashMap<String, Object>> trashedContacts = filterTrashed(deviceContacts, databaseContacts);
		Logger.i(TAG,trashedContacts.size()+"trashedContacts");

		List<HashMap<String, Object>> otherContacts = filterDatabase(databaseContacts, addedContacts, trashedContacts);
		Logger.i(TAG,otherContacts.size()+"otherContacts");
		// Server updates

		final boolean business = User.getRegisteredUser().isBusiness();


		// Selects which setting getSpecialContactPersistence returns for each special contact: 2
		// for business users, 1 otherwise.
		final int userType = business ? 2 : 1;
		final Resources resources = it.wind.windtalk.Utilities.Application.getInstance().getApplicationContext().getResources();

		// The credit service, location service and pushkeen contacts are created non-persistent,
		// and each gets a conversation created right after it is added; findContact returns null
		// if saveContact skipped it, for example because a database row already existed.
		if (getContact(UtilsContact.getCREDIT_SERVICE_AI()) == null) {
			addContact(UtilsContact.getCREDIT_SERVICE_AI(), resources.getString(R.string.credit_transfer_nickname), resources.getString(R.string.credit_transfer_nickname), null, false, UtilsContact.getCREDIT_SERVICE_AI());
			Contact creditServiceContact = findContact(UtilsContact.getCREDIT_SERVICE_AI());
			if (creditServiceContact != null) {
					User
						.getRegisteredUser()
						.getThreadManager()
						.createNewConversation(creditServiceContact, true);
			}
		}

		// For an existing special contact the server-side persistence for this user type wins:
		// when it differs from the contact's flag, the contact is moved into or out of the
		// persistent list. A null persistence leaves the contact unchanged.
		Contact assistenzaContact = getContact(UtilsContact.getASSISTENZA_AI());
		if (assistenzaContact == null) {
			Drawable ic_assistenza = resources.getDrawable(R.drawable.ic_assistenza);

			byte[] avatar = Utils.getBytes(ic_assistenza);
			addContact(UtilsContact.getASSISTENZA_AI(), resources.getString(R.string.assistenza_nickname), resources.getString(R.string.assistenza_nickname), avatar, true, UtilsContact.getASSISTENZA_AI());
		} else {
			Boolean persistence = UtilsContact.getInstance().getSpecialContactPersistence(UtilsContact.getASSISTENZA_AI(), userType);

			if (persistence != null && assistenzaContact.isPersistent() != persistence){

				// Order matters: the flag is set before re-adding so addContact puts the contact
				// in persistentContacts, and in the other branch removeContact runs while the flag
				// is still true so the list entry is dropped too.
				if (persistence) {

					assistenzaContact.makePersistent();
					addContact(assistenzaContact);
				} else {
					removeContact(assistenzaContact);
					assistenzaContact.makeNotPersistent();
				}
			}
		}


		Contact assistenzaBContact = getContact(UtilsContact.getASSISTENZA_BUSINESS_AI());
		if (assistenzaBContact == null) {
			Drawable ic_assistenza = resources.getDrawable(R.drawable.ic_assistenza);
			byte[] avatar = Utils.getBytes(ic_assistenza);
			addContact(UtilsContact.getASSISTENZA_BUSINESS_AI(), resources.getString(R.string.assistenza_nickname_business), resources.getString(R.string.assistenza_nickname_business), avatar, true, UtilsContact.getASSISTENZA_BUSINESS_AI());
		} else {
			Boolean persistence = UtilsContact.getInstance().getSpecialContactPersistence(UtilsContact.getASSISTENZA_BUSINESS_AI(), userType);

			if (persistence != null && assistenzaBContact.isPersistent() != persistence){
				if (persistence) {
					assistenzaBContact.makePersistent();
					addContact(assistenzaBContact);
				} else {

					removeContact(assistenzaBContact);
					assistenzaBContact.makeNotPersistent();
				}
			}
		}

		Contact feedbackContact = getContact(UtilsContact.getFEEDBACK_AI());
		// The feedback avatar is rebuilt from the drawable on every sync and, for an existing
		// contact, pushed in together with its current nickname and STATUS false, overwriting what
		// the contact held.
		Drawable ic_feedback = resources.getDrawable(R.drawable.ic_feedback);
		byte[] feedbackAvatar = Utils.getBytes(ic_feedback);

		if (feedbackContact == null) {
			addContact(UtilsContact.getFEEDBACK_AI(), resources.getString(R.string.feedback_nickname), resources.getString(R.string.feedback_nickname), feedbackAvatar, true, UtilsContact.getFEEDBACK_AI());
		} else {
			Boolean persistence = UtilsContact.getInstance().getSpecialContactPersistence(UtilsContact.getFEEDBACK_AI(), userType);

			if (persistence != null && feedbackContact.isPersistent() != persistence) {
				if (persistence) {
					feedbackContact.makePersistent();
					addContact(feedbackContact);
				} else {

					removeContact(feedbackContact);
					feedbackContact.makeNotPersistent();
				}
			}
			HashMap<String, Object> updateFeedbackContact = new HashMap<>();

			updateFeedbackContact.put("THUMB_AVATAR", feedbackAvatar);
			updateFeedbackContact.put("NICKNAME", feedbackContact.getNickname());
			updateFeedbackContact.put("STATUS", false);
			feedbackContact.update(updateFeedbackContact);
		}

		Contact ticketContact = getContact(UtilsContact.getMY_TICKET_AI());
		if (ticketContact == null) {
			Drawable ic_myticket = resources.getDrawable(R.drawable.ic_myticket);

			byte[] assistenzaAvatar = Utils.getBytes(ic_myticket);
			// The ticket contact, like the NEGOZI contact below, starts persistent only for
			// non-business users.
			addContact(UtilsContact.getMY_TICKET_AI(), resources.getString(R.string.my_ticket_nickname), resources.getString(R.string.my_ticket_nickname), assistenzaAvatar, !business, UtilsContact.getMY_TICKET_AI());
		} else {
			Boolean persistence = UtilsContact.getInstance().getSpecialContactPersistence(UtilsContact.getMY_TICKET_AI(), userType);

			if (persistence != null && ticketContact.isPersistent() != persistence){

				if (persistence) {
					ticketContact.makePersistent();
					addContact(ticketContact);
				} else {
					removeContact(ticketContact);
					ticketContact.makeNotPersistent();
				}
			}
		}
		// When this contact is not found in memory it is added, and a PROMO broadcast with
		// PROMO_TYPE PROMO_GAMIFICATION goes out only if the gamification preference is set; an
		// existing one gets its avatar refreshed like the feedback contact.
		Contact giocavinciContact = getContact(resources.getString(R.string.gamification_account_identifier));

		Drawable ic_giocavinci = resources.getDrawable(R.drawable.ic_giocavinci_avatar);
		byte[] giocavinciAvatar = Utils.getBytes(ic_giocavinci);
		if (giocavinciContact == null) {
			addContact(UtilsContact.getGAMIFICATION_AI(), resources.getString(R.string.gamification_nickname), resources.getString(R.string.gamification_nickname), giocavinciAvatar, true, UtilsContact.getGAMIFICATION_AI());
			if(SharedPreferencesUtils.getInstance().getGamificationShow()){
				Intent promoIntent = new Intent("PROMO");
				promoIntent.putExtra("PROMO_TYPE", "PROMO_GAMIFICATION");

				LocalBroadcastManager.getInstance(it.wind.windtalk.Utilities.Application.getInstance())
						.sendBroadcast(promoIntent);
			}
		} else {
			Boolean persistence = UtilsContact.getInstance().getSpecialContactPersistence(UtilsContact.getGAMIFICATION_AI(), userType);

			if (persistence != null && giocavinciContact.isPersistent() != persistence){
				if (persistence) {
					giocavinciContact.makePersistent();
					addContact(giocavinciContact);
				} else {
					removeContact(giocavinciContact);
					giocavinciContact.makeNotPersistent();
				}
			}
			HashMap<String, Object> updateGiocavinciContact = new HashMap<>();

			updateGiocavinciContact.put("THUMB_AVATAR", giocavinciAvatar);
			updateGiocavinciContact.put("NICKNAME", giocavinciContact.getNickname());
			updateGiocavinciContact.put("STATUS", false);

			giocavinciContact.update(updateGiocavinciContact);
		}


		Contact windContact = getContact(resources.getString(R.string.negozi_wind_account_identifier));
		if (windContact == null) {
			Drawable ic_wind_shops = resources.getDrawable(R.drawable.ic_negozi_avatar_chat);

			byte[] assistenzaAvatar = Utils.getBytes(ic_wind_shops);
			addContact(resources.getString(R.string.negozi_wind_account_identifier), resources.getString(R.string.negozi_wind_nickname), resources.getString(R.string.negozi_wind_nickname),  assistenzaAvatar, !business,UtilsContact.getNEGOZI_WIND_AI());
		} else {
			Boolean persistence = UtilsContact.getInstance().getSpecialContactPersistence(UtilsContact.getNEGOZI_WIND_AI(), userType);

			if (persistence != null && windContact.isPersistent() != persistence){
				if (persistence) {
					windContact.makePersistent();
					addContact(windContact);
				} else {

					removeContact(windContact);
					windContact.makeNotPersistent();
				}
			}
		}

		Context appContext = Application.getInstance().getApplicationContext();
		final Resources inviteFriendsAppResources = appContext.getResources();
		final String inviteFriendsAccountIdentifier = inviteFriendsAppResources.getString(R.string.invita_amici_account_identifier);
		// Created persistent when missing; unlike most special contacts above, an existing one is
		// not reconciled against server persistence.
		if( User.getRegisteredUser().getContactBook().getContact( inviteFriendsAccountIdentifier) == null ) {

			byte[] inviteFriendsAvatar = Utils.getBytes(inviteFriendsAppResources.getDrawable(R.drawable.ic_invita_amici));
			addContact( inviteFriendsAccountIdentifier, inviteFriendsAppResources.getString(R.string.title_activity_invite_friends), inviteFriendsAppResources.getString(R.string.title_activity_invite_friends), inviteFriendsAvatar, true, inviteFriendsAccountIdentifier );

		}

		if ( getContact( UtilsContact.getLOCATION_SERVICE_AI()) == null) {
			addContact(UtilsContact.getLOCATION_SERVICE_AI(), UtilsContact.getLOCATION_SERVICE_N(), UtilsContact.getLOCATION_SERVICE_N(), null, false, UtilsContact.getLOCATION_SERVICE_AI());
			Contact lineContact = findContact( UtilsContact.getLOCATION_SERVICE_AI());
			if (lineContact != null) {
				User
						.getRegisteredUser()
						.getThreadManager()
						.createNewConversation(lineContact, true);
			}
		}
		if ( getContact( UtilsContact.getPUSHKEEN_AI()) == null) {
			addContact(UtilsContact.getPUSHKEEN_AI(), UtilsContact.getPUSHKEEN_AI(), UtilsContact.getPUSHKEEN_AI(), null, false, UtilsContact.getPUSHKEEN_AI());
			Contact pushkeenContact = findContact(UtilsContact.getPUSHKEEN_AI());
			if (pushkeenContact!= null) {
				User
						.getRegisteredUser()
						.getThreadManager()
						.createNewConversation(pushkeenContact, true);
			}
		}


		Logger.i(TAG,"createContactBookUpdateService start"+ Utils.getTimestamp());

		// Sends the three lists in one operation on the contactsUpdate queue; the success callback
		// reads a list of maps, one per contact, taking ACCOUNT_IDENTIFIER, UPDATE_STATUS,
		// NICKNAME and optionally PERSONAL_STATUS and STATUS from each.
		QueueCenter.getChatManager().getQueue("contactsUpdate").enqueue(
				ServerOperationsFactory.getContactBookUpdateService().
						createContactBookUpdateService(addedContacts, trashedContacts, otherContacts)
						, new OperationResult() {

					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(Object output) {
						if (output != null) {
							Logger.i(TAG, "createContactBookUpdateService onSuccess" + Utils.getTimestamp());
							List<HashMap<String, Object>> userList = (List)output;

							// Entries without ACCOUNT_IDENTIFIER, or whose identifier or nickname
							// is null, are skipped without any event.
							for (final HashMap<String, Object> map: userList){
								if (map.containsKey("ACCOUNT_IDENTIFIER")) {

									Logger.i(TAG, "createUserFriendshipAdd updatePool.addElement" + Utils.getTimestamp());
									Logger.i(TAG, "createUserFriendshipAdd updatePool.addElement execute" + Utils.getTimestamp());
									int updateStatus = (int) map.get("UPDATE_STATUS");
									final String accountIdentifier = (String) map.get("ACCOUNT_IDENTIFIER");
									final String nickname = (String) map.get("NICKNAME");
									// PERSONAL_STATUS falls back to the default_status string, so
									// myStatus is never null here.
									final String myStatus = (String) map.get("PERSONAL_STATUS") != null ? (String) map.get("PERSONAL_STATUS") : resources.getString(R.string.default_status);
									final Boolean status = (Boolean) map.get("STATUS");
									// Looked up before any of the nested callbacks run, which is
									// why the ADDED branch looks the contact up again inside its
									// own callback.
									final Contact contact = findContact(accountIdentifier);
									if (ErrorManager.check(accountIdentifier != null) && ErrorManager.check(nickname != null)) {
										// ADDED: the friendship is first created on the server;
										// the contact enters the book and the database only once
										// that call succeeds.
										if (updateStatus == UPDATE_STATUS_ADDED) {
											Logger.i(TAG, "createUserFriendshipAdd updatePool.addElement execute UPDATE_STATUS_ADDED->" + accountIdentifier);
											//Create new
											QueueCenter.getChatManager().getQueue("contactsUpdate").enqueue(
												ServerOperationsFactory.getContactBookUpdateService().createUserFriendshipAdd(map), new OperationResult() {
													@Override
													public void onSuccess(Object output) {
														Logger.i(TAG, "createUserFriendshipAdd updatePool.addElement execute UPDATE_STATUS_ADDED ONSUCCESS" + Utils.getTimestamp());
														boolean boolStatus = false;
														if (status != null) {
															boolStatus = status;
														}

														String myStatusCopy = resources.getString(R.string.default_status);
														if (myStatus != null) {
															myStatusCopy = myStatus;
														}
														String addressBookNickname = null;
														try {
															addressBookNickname = it.wind.windtalk.Foundations.Android.ContactBook.getDisplayNameContact(false, accountIdentifier);

														} catch (Exception e) {
															ErrorManager.error(e.getMessage(), ErrorManager.Severity.RECOVERABLE);
														}

														// The new contact is persistent, not blocked,
														// offline unless STATUS was true, and uses the
														// default avatar file name.
														StandardContact contact = new StandardContact(accountIdentifier, nickname, addressBookNickname, myStatusCopy, boolStatus, 0, true, false, "default");

														Logger.d("MAURO", "ADDED NICKNAME : " + nickname);
														Contact contactFound = findContact(accountIdentifier);
														// An unknown identifier gets a database row, a
														// conversation and a book entry; if the database
														// insert fails the callback returns without adding
														// the contact or firing any event.
														if (contactFound == null) {
															if (!database.addContact(accountIdentifier, nickname, myStatus, true, true, "default"))
																return;

															User
																	.getRegisteredUser()
																	.getThreadManager()
																	.createNewConversation(contact, true);


															addContact(contact);

															added.add(contact);
														} else {
															// A contact already in memory, such as a
															// non-persistent one kept for its threads, is
															// promoted: removed, flagged persistent, re-added
															// and its database row marked persistent.
															removeContact(contactFound);

															contactFound.makePersistent();

															addContact(contactFound);
															added.add(contactFound);
															Logger.i("ACCOUNT IDENTIFIER", accountIdentifier);

															database.updateContactPersistent(accountIdentifier, true);
														}

														final Contact storedContact = contactFound != null ? contactFound : contact;

														String remoteAccountIdentifier = (String) map.get("ACCOUNT_IDENTIFIER");

														boolean isSpecialContact = UtilsContact.getInstance().isSpecialContact(remoteAccountIdentifier);

														// The vCard fetch runs on the separate vcardsUpdate
														// queue and is skipped for special contacts and the
														// line service identifier; its answer is applied to
														// storedContact, the object actually held in the
														// book.
														if (!isSpecialContact) {
															if (!remoteAccountIdentifier.equals(UtilsContact.getLINE_SERVICE_AI())) {
																Logger.i(TAG, "createContactBookUpdateService updatePool.addElement execute UPDATE_STATUS_ADDED ONSUCCESS vCardPool.addElement" + Utils.getTimestamp());

																Logger.i(TAG, "createContactBookUpdateService updatePool.addElement execute UPDATE_STATUS_ADDED ONSUCCESS vCardPool.addElement execute createContactUpdateService" + Utils.getTimestamp());
																QueueCenter.getChatManager().getQueue("vcardsUpdate").enqueue(
																	ServerOperationsFactory.getContactBookUpdateService().createContactUpdateService(map), new OperationResult() {
																		@Override
																		public void onSuccess(Object output) {
																			Logger.i(TAG, "createContactBookUpdateService updatePool.addElement execute UPDATE_STATUS_ADDED ONSUCCESS vCardPool.addElement execute createContactUpdateService ONSUCCESS" + Utils.getTimestamp());
																			HashMap<String, Object> userInfo = (HashMap<String, Object>) output;

																			storedContact.update(userInfo);
																		}

																		@Override
																		public void onFail(Object output) {
																			ErrorManager.error(ErrorCodeMapper.getErrorMessage(4), ErrorManager.Severity.RECOVERABLE);
																		}
																	}
																);
															}
														}

														// Listeners receive the book's own object when it is
														// a StandardContact, otherwise the freshly built
														// one.
														ContactBook.this.fireContactAdded(storedContact instanceof StandardContact ? (StandardContact) storedContact : contact);
													}

													@Override
													public void onFail(Object output) {
														ErrorManager.error(ErrorCodeMapper.getErrorMessage(4), ErrorManager.Severity.RECOVERABLE);
													}
												}
											);
										} else if (updateStatus == UPDATE_STATUS_OTHERS) {
											// OTHERS: a contact known on both sides gets its
											// address book name refreshed, set to null when the
											// lookup fails, and is forced persistent in memory and
											// in the database; identifiers not in memory are
											// ignored.
											if (contact != null) {
												Logger.i(TAG, "createContactBookUpdateService updatePool.addElement execute UPDATE_STATUS_OTHERS" + Utils.getTimestamp());

												//aggiorno il displayname
												String addressBookNickname = null;
												try {
													addressBookNickname = it.wind.windtalk.Foundations.Android.ContactBook.getDisplayNameContact(false, accountIdentifier);
												} catch (Exception e) {
													Logger.e(TAG, e);
												}
												contact.setAddressBookNickname(addressBookNickname);
												others.add(contact);

												// removeContact must run before makePersistent: if
												// the contact was not persistent, removeContact
												// leaves persistentContacts alone and addContact
												// then inserts it exactly once.
												removeContact(contact);

												contact.makePersistent();

												addContact(contact);
												Logger.i("ACCOUNT IDENTIFIER", accountIdentifier);

												database.updateContactPersistent(accountIdentifier, true);
											}

										} else if (updateStatus == UPDATE_STATUS_TRASHED) {
											// TRASHED: support contacts and the special
											// identifiers listed in the condition are never
											// trashed.
											Logger.i(TAG, "createContactBookUpdateService updatePool.addElement execute UPDATE_STATUS_TRASHED" + Utils.getTimestamp());

											if (!UtilsContact.isSupport(accountIdentifier) && !accountIdentifier.equals(UtilsContact.getMY_TICKET_AI()) && !accountIdentifier.equals(UtilsContact.getFEEDBACK_AI()) && !accountIdentifier.equals(UtilsContact.getGAMIFICATION_AI())  && !accountIdentifier.equals(UtilsContact.getINVITA_AMICI_AI()) && !accountIdentifier.equals(UtilsContact.getNEGOZI_WIND_AI())) {
												Logger.i(TAG, "createContactBookUpdateService updatePool.addElement execute UPDATE_STATUS_TRASHED createUserFriendshipRemove" + Utils.getTimestamp());

												// The server friendship removal is queued and its
												// outcome is not waited for; the local changes below
												// happen regardless.
												QueueCenter.getChatManager().getQueue("contactsUpdate").enqueue(
													ServerOperationsFactory.getContactBookUpdateService().createUserFriendshipRemove(map),
													new OperationResult() {
														@Override
														public void onSuccess(Object output) {
															Logger.i(TAG, "createContactBookUpdateService updatePool.addElement execute UPDATE_STATUS_TRASHED createUserFriendshipRemove onSuccess" + Utils.getTimestamp());

														}

														@Override
														public void onFail(Object output) {
															ErrorManager.error(ErrorCodeMapper.getErrorMessage(4), ErrorManager.Severity.RECOVERABLE);
														}
													}
												);

												// A contact that still appears in conversations
												// stays in memory as non-persistent, so it leaves
												// persistentContacts but remains findable, and its
												// database row is flagged non-persistent instead of
												// deleted.
												if (contact != null && User.getRegisteredUser().getThreadManager().contactExistInThreads(contact)) {

													thrashedNotPersistent.add(contact);

													removeContact(contact);

													contact.makeNotPersistent();

													addContact(contact);


													database.updateContactPersistent(accountIdentifier, false);
													Logger.i("NOT PERSISTENT, ACCOUNT IDENTIFIER", accountIdentifier);

													Logger.d("MAURO", "REMOVED NICKNAME : " + nickname);

												} else {

													try {
														// When the database delete reports false, continue
														// moves on to the next server entry, so the contact
														// stays in memory and no removal event is fired.
														if (!database.removeContact(accountIdentifier))
															continue;

														if (contact != null) {
															removeContact(contact);
															Logger.i("contacts.remove", nickname);
														}
														Logger.i("removeContact", nickname);
													} catch (Exception e) {
														ErrorManager.exception(e);
													}
												}
												// Fired for both the demoted and the deleted case.
												ContactBook.this.fireContactRemoved(contact);
											}
										}
									}
								}
							}

							Logger.i(TAG, "CONTACTS_UPDATE_QUEUE start" + Utils.getTimestamp());
							// Queued on the contactsUpdate queue after the friendship operations
							// enqueued in the loop, this final step clears updating and notifies
							// listeners; vCard fetches on the other queue are outside this
							// ordering.
							QueueCenter.getChatManager().getQueue("contactsUpdate").enqueue(
									new DirectAsyncOperation()
					 {
						@Override
						 public void onExecute()
						 {
										Logger.i("ContactBook ", "updatePool poolEmpty");

									ContactBook.this.updating = false;
								 fireContactBookUpdated();

							  }
					   }
					);

						} else {
							// A null answer ends the sync at once with no per-contact changes.
							ContactBook.this.updating = false;
							fireContactBookUpdated();
						}
					}

					@Override
					public void onFail(Object output) {
						// On failure none of the server answer has been applied; updating is
						// cleared so the next update() can retry.
						ErrorManager.error(ErrorCodeMapper.getErrorMessage(4), ErrorManager.Severity.RECOVERABLE);
						ContactBook.this.updating = false;
						ContactBook.this.fireContactBookUpdateFailed();
					}
				}
		);
		} catch (RuntimeException e) {
			// Only the synchronous part is covered; exceptions inside later queued callbacks do
			// not reach this catch.
			updating = false;
			throw e;
		}

}

	/**
	 * Returns device contacts that have no persistent database row and whose identifier
	 * Utils.getItaPhoneNumber parses into a number PhoneNumberUtil classifies as MOBILE; numbers
	 * classed as FIXED_LINE_OR_MOBILE are left out. The returned StandardContact objects are new
	 * and are not added to the book.
	 */
	public List<Contact> getFriendsToInvite()
	{
		String userAccountIdentifier = database.loadUserAccountIdentifier();
		List<HashMap<String, Object>> deviceContacts = it.wind.windtalk.Foundations.Android.ContactBook.getContacts(userAccountIdentifier);
		List<HashMap<String, Object>> dbContacts = database.loadContacts();
		// A null database list yields an empty result; a row without PERSISTENT throws, as in
		// update().
		if (dbContacts == null)
		{
			return new ArrayList<Contact>();
		}

		List<HashMap<String, Object>> databaseContacts = new ArrayList<>();

		for (HashMap<String, Object> contact : dbContacts)
		{
			if (!contact.containsKey("PERSISTENT"))
			{
				throw new RuntimeException();
			}

			Boolean persistent = (Boolean) contact.get("PERSISTENT");
			if (persistent)
			{
				databaseContacts.add(contact);
			}
		}

		// Filtering operations
		List<HashMap<String, Object>> addedContacts = filterAdded(deviceContacts, databaseContacts);

		List<Contact> contactsToInvite = new ArrayList<>();
		for (HashMap<String, Object> contactToInvite : addedContacts)
		{
			String numero = (String) contactToInvite.get("ACCOUNT_IDENTIFIER");
			Phonenumber.PhoneNumber itaPhone = Utils.getItaPhoneNumber(numero);
			if (itaPhone != null) {
				PhoneNumberUtil.PhoneNumberType phoneNumberType = PhoneNumberUtil.getInstance().getNumberType(itaPhone);
				if (phoneNumberType == PhoneNumberUtil.PhoneNumberType.MOBILE)
				{

					Contact contact = new StandardContact(numero, (String) contactToInvite.get("NICKNAME"), (String) contactToInvite.get("NICKNAME"), null, false, 0, true, false, "default");


					contactsToInvite.add(contact);
				}
			}
		}

		return contactsToInvite;
	}

	/**
	 * Stops the server observing service; a second call finds service null and does nothing.
	 * Listeners and the in-memory contacts are kept.
	 */
	public void dispose()
	{
		if(service != null)
		{
			service.stop();
		}

		service = null;
	}

	/**
	 * Public entry for creating a contact from raw fields; it delegates to saveContact and does
	 * nothing when the database already has the identifier.
	 */
	public void addContact(String accountIdentifier, String nickname, String addressBookNickname, byte[] avatar, boolean persistent, String avatarFilename)
	{
		saveContact(accountIdentifier, nickname, addressBookNickname, avatar, persistent, avatarFilename);
	}

	/**
	 * Creates a contact only when the identifier is non-null, not yet in the database and not the
	 * registered user's own; otherwise nothing is written to memory, storage or the database.
	 */
	private void saveContact(String accountIdentifier, String nickname, String addressBookNickname, byte[] avatar, boolean persistent, String avatarFilename)
	{
		if (ErrorManager.check(accountIdentifier != null) && !database.contactExists(accountIdentifier) && !accountIdentifier.equals(User.getRegisteredUser().getAccountIdentifier()))
		{
			// A missing nickname falls back to the identifier, which the checks below may then
			// replace.
			if (nickname == null)
			{
				nickname = accountIdentifier;
			}
			// A nickname containing one of the special account identifiers is replaced by that
			// contact's fixed nickname; the checks run in order, so when several match the last
			// one wins.
			if (nickname.contains(it.wind.windtalk.Utilities.Application.getInstance().getApplicationContext().getResources().getString(R.string.assistenza_account_identifier)))
			{
				nickname = it.wind.windtalk.Utilities.Application.getInstance().getApplicationContext().getResources().getString(R.string.assistenza_nickname);
			}
			if (nickname.contains(it.wind.windtalk.Utilities.Application.getInstance().getApplicationContext().getResources().getString(R.string.assistenza_business_account_identifier)))
			{
				nickname = it.wind.windtalk.Utilities.Application.getInstance().getApplicationContext().getResources().getString(R.string.assistenza_nickname_business);
			}
			if (nickname.contains(it.wind.windtalk.Utilities.Application.getInstance().getApplicationContext().getResources().getString(R.string.my_ticket_account_identifier)))
			{
				nickname = it.wind.windtalk.Utilities.Application.getInstance().getApplicationContext().getResources().getString(R.string.my_ticket_nickname);
			}
			if (nickname.contains(it.wind.windtalk.Utilities.Application.getInstance().getApplicationContext().getResources().getString(R.string.feedback_account_identifier)))
			{
				nickname = it.wind.windtalk.Utilities.Application.getInstance().getApplicationContext().getResources().getString(R.string.feedback_nickname);
			}
			if (nickname.contains(it.wind.windtalk.Utilities.Application.getInstance().getApplicationContext().getResources().getString(R.string.gamification_account_identifier)))
			{
				nickname = it.wind.windtalk.Utilities.Application.getInstance().getApplicationContext().getResources().getString(R.string.gamification_nickname);
			}
			if (nickname.contains(it.wind.windtalk.Utilities.Application.getInstance().getApplicationContext().getResources().getString(R.string.negozi_wind_account_identifier)))
			{
				nickname = it.wind.windtalk.Utilities.Application.getInstance().getApplicationContext().getResources().getString(R.string.negozi_wind_nickname);
			}
			if (nickname.contains(it.wind.windtalk.Utilities.Application.getInstance().getApplicationContext().getResources().getString(R.string.invita_amici_account_identifier)))
			{
				nickname = it.wind.windtalk.Utilities.Application.getInstance().getApplicationContext().getResources().getString(R.string.title_activity_invite_friends);
			}

			Logger.i("nickname","addContact" + accountIdentifier + "+" + nickname);

			// A predefined special contact object takes precedence over the arguments: its
			// nickname and persistence are written to the database instead of the given ones.
			Contact contact = UtilsContact.getInstance().getSpecialContact(accountIdentifier);
			if (contact == null) {

				if (addressBookNickname == null) {
					contact = new StandardContact(accountIdentifier, nickname, null, "", false, 0, persistent, false, avatarFilename);
				} else {
					contact = new StandardContact(accountIdentifier, nickname, addressBookNickname, "", false, 0, persistent, false, avatarFilename);
				}

			} else {
				nickname = contact.getNickname();
				persistent = contact.isPersistent();
			}

			addContact(contact);

			//salvare avatar
			StorageUtility.getInstance().saveThumbAvatarToStorage(avatar, avatarFilename);
			// The database row is written with status true and an empty personal status, after the
			// contact is already in memory and its avatar saved under avatarFilename.
			database.addContact(accountIdentifier, nickname, "", true, persistent, avatarFilename);
		}
	}

	/**
	 * Removes a contact from memory and the database only when it exists in both and is
	 * persistent; non-persistent contacts are left in place.
	 */
	public void removeContact(String accountIdentifier)
	{
		if (ErrorManager.check(accountIdentifier != null) && ErrorManager.check(database.contactExists(accountIdentifier)))
	 	{
			Contact contact = getContact(accountIdentifier);
			if (contact != null && ErrorManager.check(contact != null) && ErrorManager.check(contact.isPersistent()))
			{
				removeContact(contact);
				database.removeContact(accountIdentifier);
			}
		}
	}

	public int getSize()
	{
		return contacts.size();
	}

	/**
	 * Device entries whose identifier has no match among the persistent database rows; entries
	 * without ACCOUNT_IDENTIFIER are skipped. Each lookup scans the whole database list, so the
	 * cost grows with the product of the two sizes.
	 */
	private List<HashMap<String, Object>> filterAdded(List<HashMap<String, Object>> device, List<HashMap<String, Object>> database)
	{
		List<HashMap<String, Object>> added = new ArrayList<HashMap<String, Object>>();
		for (HashMap<String, Object> c : device)
		{
			if (c.containsKey("ACCOUNT_IDENTIFIER"))
			{
				String accountIdentifier = (String) c.get("ACCOUNT_IDENTIFIER");

				if (find(database, accountIdentifier) == null)
				{
					added.add(c);
				}
			}
		}

		return added;
	}

	/**
	 * The mirror of filterAdded: persistent database rows whose identifier no longer appears among
	 * the device contacts.
	 */
	private List<HashMap<String, Object>> filterTrashed(List<HashMap<String, Object>> device, List<HashMap<String, Object>> database)
	{
		List<HashMap<String, Object>> trashed = new ArrayList<HashMap<String, Object>>();
		for (HashMap<String, Object> c : database)
		{
			if (c.containsKey("ACCOUNT_IDENTIFIER"))
			{
				String accountIdentifier = (String) c.get("ACCOUNT_IDENTIFIER");

				if (find(device, accountIdentifier) == null)
				{
					trashed.add(c);
				}
			}
		}
		return trashed;
	}

	/**
	 * Starts from a copy of all persistent rows and drops the ones matched by identifier in added
	 * or trashed, leaving rows present both on the device and in the database.
	 */
	private List<HashMap<String, Object>> filterDatabase(List<HashMap<String, Object>> allDatabase, List<HashMap<String, Object>> added, List<HashMap<String, Object>> trashed)
	{
		List<HashMap<String, Object>> others = new ArrayList<HashMap<String, Object>>();

		for (HashMap<String, Object> c: allDatabase)
		{
			others.add(c);
		}

		for (HashMap<String, Object> c: added)
		{
			HashMap<String, Object> cFound = find(allDatabase, (String) c.get("ACCOUNT_IDENTIFIER"));

			if (cFound != null)
			{
				others.remove(cFound);
			}
		}

		for (HashMap<String, Object> c: trashed)
		{
			HashMap<String, Object> cFound = find(allDatabase, (String) c.get("ACCOUNT_IDENTIFIER"));

			if (cFound != null)
			{
				others.remove(cFound);
			}
		}


		return others;
	}

	/**
	 * Linear scan returning the first map whose ACCOUNT_IDENTIFIER equals the given one, or null
	 * when none matches.
	 */
	private HashMap<String, Object> find(List<HashMap<String, Object>> contacts, String accountIdentifier)
	{
		for (HashMap<String, Object> contact: contacts)
		{
			if (contact.containsKey("ACCOUNT_IDENTIFIER") && contact.get("ACCOUNT_IDENTIFIER").equals(accountIdentifier))
			{
				return contact;
			}
		}

		return null;
	}

	/**
	 * Builds a fresh map from the database rows, replacing any earlier one; rows missing
	 * ACCOUNT_IDENTIFIER or NICKNAME are skipped.
	 */
	private void initializeContactBook()
	{
		Logger.i("Application","initializeContactBook " +Utils.getTimestamp());

		// Load the database contacts
		LocalDatabaseFacade database = LocalDatabaseFacade.getInstance();
		Utils.checkSelfPermission_READ_CONTACTS();

		contacts = new HashMap<String, Contact>();

		Logger.i("Application","initializeContactBook after instance " +Utils.getTimestamp());

		List<HashMap<String, Object>> cts = database.loadContacts();

		Logger.i("Application","initializeContactBook database.loadContacts" +Utils.getTimestamp());
		if ((cts != null) && (cts.size() > 0))
		{
			for (HashMap<String, Object> c: cts)
			{
				if (c.containsKey("ACCOUNT_IDENTIFIER") && c.containsKey("NICKNAME"))
				{
					String accountIdentifier = (String) c.get("ACCOUNT_IDENTIFIER");
					String nickname = (String) c.get("NICKNAME");
					String myStatus = (String) c.get("PERSONAL_STATUS");
					Boolean persistent = (Boolean) c.get("PERSISTENT");
					Boolean blocked = (Boolean) c.get("BLOCKED");
					String addressBookNickname = (String) c.get("CONTACTBOOK_NAME");

					String filename = (String) c.get(OutputParameters.SERVER_FILENAME);


					// Online status starts false for every loaded contact; later server pushes
					// through the observing service update it.
					StandardContact contact = new StandardContact(accountIdentifier, nickname, addressBookNickname, myStatus, false, 0, persistent, blocked, filename);

					addContact(contact);
				}
			}
		}
		//Business AI
		if (SharedPreferencesUtils.getInstance().isBusiness()) {
			// For business users the consumer special contacts are hidden and the business support
			// contact made persistent right after loading.
			updateContactBookByBusiness();
		}

		Logger.i("Application","initializeContactBook finish " +Utils.getTimestamp());
	}

	private Contact findContact(String accountIdentifier)
	{
		return contacts.get(accountIdentifier);
	}

	/**
	 * A live view of the map values, not a copy: later additions and removals show through it, and
	 * removing from it removes from the book.
	 */
	public Collection<Contact> getContacts()
	{
		return contacts.values();
	}

	/**
	 * Returns the internal list itself, so callers see later changes and any change they make
	 * alters the book's persistent list.
	 */
	public List<Contact> getPersistentContacts()
	{
		return persistentContacts;
	}

	/**
	 * Builds a new list on each call from the blocked flag of every known contact.
	 */
	public List<Contact> getBlockedContacts() {
		List<Contact> blockedContacts = new ArrayList<Contact>();

		for (Contact contact : getContacts()) {
			if (contact.isBlocked()) {
				blockedContacts.add(contact);
			}
		}

		return blockedContacts;
	}

	/**
	 * Fetches the server blocking list and sets each known contact's blocked flag from it,
	 * clearing the flag for contacts not listed; result may be null.
	 */
	public void updateBlockedUsers(final OperationResult result) {
		ServerOperationsFactory.getChatServerService().getBlockingList().execute(new OperationResult() {
			@Override
			public void onSuccess(Object output) {
				ArrayList<String> privacyList = (ArrayList<String>) output;

				for (Contact contact : contacts.values()) {
					boolean contactInPrivacy = existInPrivacyList(privacyList, contact.getAccountIdentifier());
					contact.setBlocked(contactInPrivacy);
				}

				if (result != null) {
					result.succeded(null);
				}
			}

			@Override
			public void onFail(Object output) {
				if (result != null) {
					result.failed(null);
				}
			}
		});
	}

	/**
	 * An entry containing @ is cut at its first @ before comparison, so only the part before it
	 * must equal the contact's account identifier.
	 */
	private boolean existInPrivacyList(ArrayList<String> privacyList, String contact) {
		boolean exist = false;

		for (String privacialData : privacyList) {
			if (privacialData.contains("@")) {
				int idxAt = privacialData.indexOf("@");
				privacialData = privacialData.substring(0, idxAt);
			}

			if (privacialData.equals(contact)) {
				exist = true;
				break;
			}
		}

		return exist;
	}

	/**
	 * Prepares the book for a business user: the gamification, ASSISTENZA, ticket and NEGOZI
	 * contacts leave memory and become non-persistent, and the business ASSISTENZA contact becomes
	 * persistent.
	 */
	public void updateContactBookByBusiness() {
		ArrayList<String> removeContacts = new ArrayList<>();

		removeContacts.add(UtilsContact.getGAMIFICATION_AI());
		removeContacts.add(UtilsContact.getASSISTENZA_AI());
		removeContacts.add(UtilsContact.getMY_TICKET_AI());
		removeContacts.add(UtilsContact.getNEGOZI_WIND_AI());

		for(String accountIdentifier : removeContacts) {
			Contact removeContact = getContact(accountIdentifier);

			if (removeContact != null) {
				// removeContact runs while the contact is still persistent so that it also leaves
				// persistentContacts.
				removeContact(removeContact);
				removeContact.updatePersistent(false);
			}
		}

		Contact contactB = getContact(UtilsContact.getASSISTENZA_BUSINESS_AI());
		if (contactB != null) {
			contactB.updatePersistent(true);

			// The contains check avoids listing the business contact twice when it was already
			// persistent.
			if (!persistentContacts.contains(contactB)) {
				addContact(contactB);
			}
		}

		try {
			// If the main screen is showing and the application theme is not the business main
			// theme, the activity is finished and restarted with CLEAR_TOP and NEW_TASK; any
			// exception here is only logged.
			FragmentActivity currentActivity = Application.getInstance().getCurrentActivity();
			if (currentActivity instanceof MainActivity) {
				if (currentActivity.getApplicationInfo().theme != R.style.AppTheme_MainBusiness) {
					Intent i = new Intent(currentActivity, MainActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					currentActivity.finish();
					currentActivity.startActivity(i);
				}
			}
		} catch(Exception ex) {
			Logger.printStackTrace(ex);
		}


	}

	/**
	 * Puts the contact in the map, replacing any entry with the same identifier, and appends it to
	 * persistentContacts when persistent. The list is not deduplicated, so callers remove a
	 * contact before adding it again.
	 */
	private void addContact(Contact contact)
	{
		contacts.put(contact.getAccountIdentifier(), contact);

		if(contact.isPersistent())
		{
			persistentContacts.add(contact);
		}
	 }

	/**
	 * Uses the contact's current persistent flag to decide whether to touch persistentContacts, so
	 * it must run before that flag is changed.
	 */
	private void removeContact(Contact contact)
	{
		contacts.remove(contact.getAccountIdentifier());

		if (contact.isPersistent())
		{
			persistentContacts.remove(contact);
		}
	}
}
