/*
 * Takes a contact-book delta of three contact-map lists (added, trashed, others) and turns it into
 * one list of contact maps, each tagged under UPDATE_STATUS. onExecute first sends a subscribe
 * presence to roster entries whose subscription type is from, none or to. It then runs
 * processAdded, processOthers and processRemoved in a chain, each step starting from the previous
 * step's success callback. All three steps append to the same listFriends list. The caller's
 * result receives that list only after the third step finishes.
 */
package it.wind.windtalk.Services.Server.XMPPNetworkService.Operations;

import android.content.Context;

import it.wind.windtalk.Foundations.Errors.ErrorCodeMapper;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Foundations.Utils.UtilsContact;
import it.wind.windtalk.R;
import it.wind.windtalk.Services.Server.HttpNetworkService.Models.Response.ServerResponseModel;
import it.wind.windtalk.Services.Server.ServerOperationsFactory;
import it.wind.windtalk.Services.Server.Session.XMPP.Environment.XMPPEnvironment;
import it.wind.windtalk.Utilities.Application;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.packet.RosterPacket;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

public class ContactBookUpdateXMPPOperation extends AbstractXMPPOperation
{
	//region Consts
	private static final int UPDATE_STATUS_ADDED = 0;
	/**
	 * Codes written under UPDATE_STATUS: 0 for contacts the user search confirmed from added, 1
	 * for trashed or unconfirmed contacts, and 2 for confirmed others.
	 */
	private static final int UPDATE_STATUS_TRASHED = 1;
	private static final int UPDATE_STATUS_OTHERS = 2;
	//endregion

	//region Fields	
	private List<HashMap<String, Object>>	added								= null;
	/**
	 * Each list holds contact maps read by their String ACCOUNT_IDENTIFIER. A null or empty list
	 * makes its step report success without adding anything. processOthers shrinks the stored
	 * others list in place.
	 */
	private List<HashMap<String, Object>>	trashed								= null;
	private List<HashMap<String, Object>>	others								= null;		
	private Context context;
	
	//endregion

	//region Ctor
	public ContactBookUpdateXMPPOperation( XMPPEnvironment xmppEnvironment, List<HashMap<String, Object>> added, List<HashMap<String, Object>> trashed, List<HashMap<String, Object>> others,Context context)
	{
		super(xmppEnvironment);
		this.added			= added;
		this.trashed		= trashed;
		this.others			= others;	
		this.context 		= context;
	}
	//endregion

	//region AbstractXMPPOperation override
	@Override
	protected void onExecute(final OperationResult result)
	{
		
		// Shared accumulator for all three steps; it is final so the nested anonymous callbacks
		// can append to it.
		final List<HashMap<String, Object>> listFriends = new ArrayList<>();						
		XMPPTCPConnection xmppConnection 	= getEnvironment().getConnection().getXMPPConnection();		
		

		// With no connection the roster is null, so the subscription pass is skipped but the three
		// steps still run.
		Roster roster = xmppConnection != null ? Roster.getInstanceFor(xmppConnection) : null;

		if (roster != null) for(RosterEntry rosterEntry : roster.getEntries())
		{
			Logger.i("rosterEntry", rosterEntry.getUser() + " ** " + rosterEntry.getType());

			// A subscribe request goes to entries without a two-way subscription. A
			// NotConnectedException is only printed, and the loop moves on to the next entry.
			if (rosterEntry.getType() ==  RosterPacket.ItemType.from || rosterEntry.getType() ==  RosterPacket.ItemType.none || rosterEntry.getType() ==  RosterPacket.ItemType.to )
			{
				Presence presence = new Presence(Presence.Type.subscribe);
				presence.setTo(rosterEntry.getUser());

				try {
					xmppConnection.sendStanza(presence);

				} catch (SmackException.NotConnectedException e) {
					e.printStackTrace();
				}
			}

		}



		// 1. ++++++++++ ADDED ++++++++++
		processAdded(listFriends, new OperationResult()
		{
			@Override
			public void onSuccess(Object obj)
			{
				// 2. ++++++++++ OTHERS ++++++++++
				processOthers(listFriends, new OperationResult()
				{
					@Override
					public void onSuccess(Object obj)
					{
						// 3. ++++++++++ REMOVED ++++++++++
						processRemoved(listFriends, new OperationResult()
						{
							@Override
							public void onSuccess(Object obj2)
							{
								// listFriends reaches the caller only here, after processRemoved;
								// the onFail branches report error code 4 and never call result.
								if(result != null) result.succeded(listFriends);
							}

							@Override
							public void onFail(Object obj2)
							{
								ErrorManager.error(ErrorCodeMapper.getErrorMessage(4), ErrorManager.Severity.RECOVERABLE);
							}
						});
					}

					@Override
					public void onFail(Object obj)
					{
						ErrorManager.error(ErrorCodeMapper.getErrorMessage(4), ErrorManager.Severity.RECOVERABLE);
					}
				});
			}

			@Override
			public void onFail(Object obj)
			{
				ErrorManager.error(ErrorCodeMapper.getErrorMessage(4), ErrorManager.Severity.RECOVERABLE);
			}
		});
	}

	@Override
	public void stop()
	{
	}

	@Override
	public void reset()
	{
	}
	//endregion

	//region Methods	
	private void processAdded(final List<HashMap<String, Object>> listFriends, final OperationResult result)
	{
		// Collects every identifier from added and runs one user search. Each returned user that
		// matches an added contact becomes a new map tagged 0. Example: added a, b, c with the
		// search returning a, c gives two maps, and b is dropped. A failed search still calls
		// succeded, so the chain goes on with nothing added.
		if(added != null && added.size() > 0)
		{
			List<String> names = new ArrayList<String>();
			
			for(HashMap<String, Object> contact : added)
			{
				names.add((String)contact.get("ACCOUNT_IDENTIFIER"));
			}

			ServerOperationsFactory.getAccountService().createUsersSearchOperation(names).execute(new OperationResult()
			{
				@SuppressWarnings("unchecked")
				@Override
				public void onSuccess(Object obj)
				{
					ServerResponseModel responseModel = (ServerResponseModel) obj;		
					// Assumes the response body and its user list are non-null.
					List<String> users = responseModel.getBody().getUsers();
					for(String user : users)
					{
						HashMap<String, Object> contact = findContactByAccount(added, user);
						// A returned user that is not in added gets null from findContactByAccount
						// and is skipped.
						if(contact != null)	listFriends.add(prepareContact(user, contact));
					}

					if(result != null) result.succeded(obj);
				}

				@Override
				public void onFail(Object obj)
				{
					if(result != null) result.succeded(obj);
				}
			});
		}
		else
		{
			if(result != null) result.succeded(null);
		}
	}

	private void processOthers(final List<HashMap<String, Object>> listFriends, final OperationResult result)
	{
		// Search users that match others are tagged 2 and removed from others, and every remaining
		// one is tagged 1. Example: others x, y with the search returning y gives y status 2 and x
		// status 1. The input maps themselves are tagged, unlike processAdded, which builds new
		// maps.
		if(others != null && others.size() > 0)
		{
			List<String> names = new ArrayList<String>();
			
			for(HashMap<String, Object> contact : others)
			{
				names.add((String)contact.get("ACCOUNT_IDENTIFIER"));
			}

			ServerOperationsFactory.getAccountService().createUsersSearchOperation(names).execute(new OperationResult()
			{
				@SuppressWarnings("unchecked")
				@Override
				public void onSuccess(Object obj)
				{
					ServerResponseModel responseModel = (ServerResponseModel) obj;					
					List<String> users = responseModel.getBody().getUsers();
					for(String user : users)
					{
						HashMap<String, Object> contact = findContactByAccount(others, user);
						if(contact != null)
						{
							listFriends.add(addToOthers(contact));
							// The loop iterates users, not others, so this removal is allowed, and
							// it leaves only unmatched contacts for the trash loop below.
							others.remove(contact);
						}
					}

					for(HashMap<String, Object> contact : others)
					{
						listFriends.add(addToTrash(contact));
					}

					if(result != null) result.succeded(obj);
				}

				@Override
				public void onFail(Object obj)
				{
					if(result != null) result.succeded(obj);
				}
			});
		}
		else
		{
			if(result != null) result.succeded(null);
		}
	}

	private void processRemoved(List<HashMap<String, Object>> listFriends, final OperationResult result)
	{
		// Runs synchronously. A trashed contact is tagged 1 and appended only when removeUser
		// returns true. The step always reports success.
		if(trashed != null && trashed.size() > 0)
		{
			for(HashMap<String, Object> contact : trashed)
			{
				String user = (String)contact.get("ACCOUNT_IDENTIFIER");
				boolean removeUser = removeUser(user);
				if(removeUser) {
					listFriends.add(addToTrash(contact));
				}
			}
		}
		
		if(result != null) result.succeded(null);
	}
	
	/**
	 * Linear scan that returns the first map whose ACCOUNT_IDENTIFIER equals accoundId, or null
	 * when none does. Every map must carry a non-null String under that key, or equals throws
	 * NullPointerException.
	 */
	private HashMap<String, Object> findContactByAccount(List<HashMap<String, Object>> contacts, String accoundId)
	{
		HashMap<String, Object> contactRet = null;
		
		Iterator<HashMap<String, Object>> it = contacts.iterator();
		while(it.hasNext())
		{
			HashMap<String, Object> contact = it.next();
			if(((String)contact.get("ACCOUNT_IDENTIFIER")).equals(accoundId))
			{
				contactRet = contact;
				break;
			}
		}
		
		return contactRet;
	}
	
	/**
	 * Service accounts return true without touching the roster, so they are still reported as
	 * trashed. These are support accounts per UtilsContact.isSupport or five configured
	 * identifiers, compared case-insensitively.
	 */
	private boolean removeUser(String contatto) {

		boolean flag = false;


		if (UtilsContact.isSupport(contatto) ||
				contatto.equalsIgnoreCase(Application.getInstance().getApplicationContext().getResources().getString(R.string.my_ticket_account_identifier)) ||
				contatto.equalsIgnoreCase(Application.getInstance().getApplicationContext().getResources().getString(R.string.feedback_account_identifier)) ||
				contatto.equalsIgnoreCase(Application.getInstance().getApplicationContext().getResources().getString(R.string.gamification_account_identifier)) ||
				contatto.equalsIgnoreCase(Application.getInstance().getApplicationContext().getResources().getString(R.string.negozi_wind_account_identifier)) ||
				contatto.equalsIgnoreCase(Application.getInstance().getApplicationContext().getResources().getString(R.string.invita_amici_account_identifier))) {

			flag = true;

		} else
		{


			// Roster entries are addressed by the identifier plus a fixed server domain suffix.
			String userJID = contatto + "@203.0.113.10";

			if (getEnvironment().getConnection().getXMPPConnection() != null) {
				Roster roster = Roster.getInstanceFor(getEnvironment().getConnection().getXMPPConnection());
				RosterEntry entry = roster.getEntry(userJID);

				try {
					Logger.i("removeUser", contatto);

					if (entry != null) {
						roster.removeEntry(entry);
					}
					// A contact absent from the roster also counts as removed. Any Smack exception
					// is reported and leaves flag false, as does a missing connection.
					flag = true;
				}  catch (final SmackException.NotLoggedInException e) {

					ErrorManager.exception(e, ErrorManager.Severity.RECOVERABLE);

				} catch (final XMPPException.XMPPErrorException e1) {

					ErrorManager.exception(e1, ErrorManager.Severity.RECOVERABLE);

				} catch (final SmackException.NotConnectedException e2) {

					ErrorManager.exception(e2, ErrorManager.Severity.RECOVERABLE);

				} catch (SmackException.NoResponseException e) {
					ErrorManager.exception(e, ErrorManager.Severity.RECOVERABLE);
				}
			}
		}
		return flag;
	}

	private HashMap<String, Object> addToTrash(HashMap<String, Object> contact)
	{
		contact.put("UPDATE_STATUS", UPDATE_STATUS_TRASHED);
		return contact;
	}
	
	private HashMap<String, Object> addToOthers(HashMap<String, Object> contact)
	{
		contact.put("UPDATE_STATUS", UPDATE_STATUS_OTHERS);
		return contact;
	}
	
	/**
	 * Builds a new map holding the identifier, a null thumbnail, the nickname from the input
	 * contact, and the status text and availability from roster presence. Smack returns an
	 * unavailable presence for unknown users, so STATUS is false then. Without a connection the
	 * map is empty and is still appended by the caller.
	 */
	private HashMap<String, Object> prepareContact(String user, HashMap<String, Object> contact)
	{
		
		String userJID = user + "@203.0.113.10";

		if (getEnvironment().getConnection().getXMPPConnection() != null) {

			Roster roster = Roster.getInstanceFor(getEnvironment().getConnection().getXMPPConnection());

			Presence presence = roster.getPresence(userJID);
			HashMap<String, Object> contMap = new HashMap<String, Object>();
			contMap.put("ACCOUNT_IDENTIFIER", 	user);
			contMap.put("THUMB_AVATAR", 		null);
			contMap.put("NICKNAME", 			contact.get("NICKNAME"));
			contMap.put("PERSONAL_STATUS", 	presence.getStatus());
			contMap.put("STATUS", 				presence.isAvailable());

			return addToAdded(contMap);

		}
		else
		{
			return new HashMap<String, Object>();
		}
	}
	
	private HashMap<String, Object> addToAdded(HashMap<String, Object> contact)
	{
		contact.put("UPDATE_STATUS", UPDATE_STATUS_ADDED);
		return contact;		
	}
	//endregion
}
