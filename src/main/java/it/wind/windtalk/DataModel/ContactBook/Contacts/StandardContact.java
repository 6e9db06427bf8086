/*
 * Holds one chat contact's profile, presence and avatar state, and keeps the local database and
 * avatar storage in step with it. The constructor fills the fields from the given values and
 * captures the database and storage singletons. Server pushes then arrive through update(HashMap),
 * which compares each value, fires the matching change event, and writes nickname, personal status
 * and avatar changes back to the database. Avatar files are loaded lazily from storage when first
 * requested, and downloadAvatar fetches them over the network. compareTo ranks special contacts by
 * their index and other contacts by address-book name, then by identifier.
 */
package it.wind.windtalk.DataModel.ContactBook.Contacts;

import it.wind.windtalk.DataModel.ContactBook.Contact;
import it.wind.windtalk.Foundations.Errors.ErrorCodeMapper;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Foundations.Utils.StorageUtility;
import it.wind.windtalk.Foundations.Utils.UtilsContact;
import it.wind.windtalk.Services.Device.LocalDatabaseFacade;
import it.wind.windtalk.Services.Device.QueueCenter;
import it.wind.windtalk.Services.Server.OutputParameters;
import it.wind.windtalk.Services.Server.ServerOperationsFactory;

import java.io.File;
import java.util.HashMap;

/**
 * The general Contact, may be a contact either with addresBook or not (num tel)
 */
public class StandardContact extends Contact implements Comparable{

    /**
     * Singletons obtained in the constructor; they are used for the database writes and most
     * avatar file operations in this class.
     */
    final LocalDatabaseFacade database;
    final StorageUtility storageUtility;
    private String avatarFilename;
	private boolean blocked;
	private boolean persistent;
	private long lastAccess;
	private Status status;
	private String personalStatus;
	private String addressBookNickname;
	private String nickname;
	private String accountIdentifier;
	private boolean alive = true;
    /**
     * Cached avatar files, null until first loaded. update resets them to null when it replaces
     * the avatar, so a later getter call loads them again.
     */
    private File avatarFile;
    private File thumbAvatarFile;

    /**
     * Set by update when a value that must be saved changes: nickname, personal status or avatar.
     * Both flags are cleared only after the database write and avatar handling finish without an
     * exception.
     */
    private boolean changed;
    private boolean isAvatarChanged;

    public StandardContact(String accountIdentifier,
			           String nickname,
			           String addressBookNickname,
			           String status,
			           boolean online,
			           long lastAccess,
			           boolean persistent,
                       boolean blocked,
                       String avatarFilename){

		this.accountIdentifier = accountIdentifier;
		this.nickname = nickname;
        String newAddress = null;
        // When no address-book name is given, identifiers not starting with "0039" fall back to
        // the nickname, or to the identifier itself if the nickname is null. "0039" identifiers
        // keep a null name, which getAddressBookNickname builds when asked. accountIdentifier must
        // not be null here.
        if(!accountIdentifier.startsWith("0039")){
            if(nickname!=null){
                newAddress = nickname;
            }else {
                newAddress = accountIdentifier;
            }
        }
		this.addressBookNickname = (addressBookNickname==null ? newAddress : addressBookNickname);
		this.personalStatus = status;
		// The online flag becomes a Status, and the status string argument becomes the personal
		// status text.
		this.status = online?Status.ONLINE:Status.OFFLINE;
		this.lastAccess = lastAccess;
		this.persistent = persistent;
		this.blocked = blocked;
        this.avatarFilename = avatarFilename;
        database = LocalDatabaseFacade.getInstance();
        storageUtility = StorageUtility.getInstance();
	}

    @Override
    public void init() {

    }

    /**
     *
     * @return the account identifier of contact
     */
	public String getAccountIdentifier() {
		return accountIdentifier;
	}

    /**
     *
     * @return the name set in addressBook of contact
     */
    public String getAddressBookNickname() {
        Logger.i("addressBookNickname",nickname+" ** "+addressBookNickname);

        String ret = null;

		if (addressBookNickname!=null) {

            ret = addressBookNickname;

		} else {

            // Replaces a null nickname with an empty string in the field itself, so the contains
            // check below cannot fail, and later getNickname calls no longer return null.
            if(nickname ==null) nickname ="";

            // A special contact registered for this identifier supplies the display name.
            Contact specialContact = UtilsContact.getInstance().getSpecialContact(accountIdentifier);
			   if (specialContact!=null)

                   ret = specialContact.getNickname();

			   else {
                   String tempAccountIdentifier;

				   // Otherwise the name is built from the identifier. For a "0039" identifier it
				   // is "+" followed by everything after the first two characters, and the
				   // nickname is appended only if the identifier does not already contain it.
				   // Example: identifier "00391234" with nickname "Ann" gives "+391234 - Ann";
				   // with an empty nickname, contains("") is true and the result is just
				   // "+391234".
				   if (accountIdentifier.startsWith("0039") && accountIdentifier.length() > 2) {
					   tempAccountIdentifier = "+"+accountIdentifier.substring(2);
				   }else{
                       tempAccountIdentifier = accountIdentifier;
                   }
                   ret = tempAccountIdentifier+(accountIdentifier.contains(nickname)?"":" - " + nickname);
			   }
		}

        return ret;
 	}
	
	public void setAddressBookNickname(String addressBookNickname) {
        // Uses the same fallback as the constructor when null is passed, but here the fallback is
        // the identifier rather than the nickname. The database receives the argument exactly as
        // passed, so a null is stored even when the field gets the fallback.
        String s = accountIdentifier.startsWith("0039")?null:accountIdentifier;
		this.addressBookNickname = (addressBookNickname==null?s:addressBookNickname);
		database.updateContactContactBookName(accountIdentifier,addressBookNickname);
	}
    /**
     * the public nickname of contact ( the default addressBookNickname)
     * @return the name pushed from server of contact
     */
    public String getNickname() {
        return nickname;
    }
    /**
     * Loads lazily; if the load leaves the field null, each later call tries again.
     */
    public File getAvatarFile() {
        if(avatarFile==null)
           loadAvatarFile();
        return avatarFile;
    }

    public File getThumbAvatarFile(){
        if( thumbAvatarFile == null) loadThumbAvatarFile();
        return thumbAvatarFile;
    }

    /**
     * Does nothing without a filename. The download path gets ".jpg" appended when it is missing,
     * but the bytes are saved under avatarFilename as is. Null bytes end the success path with no
     * event fired; otherwise listeners learn the outcome through fireAvatarUpdated or
     * fireDownloadAvatarFailed.
     */
    public void downloadAvatar() {
        if( avatarFilename!=null){
            String urlAvatar = "https://xmpplbfe.example/api/v1/attachments/avatars/"+
                    (avatarFilename.contains(".jpg")?avatarFilename:avatarFilename+".jpg");
            ServerOperationsFactory.getHelperService().createDownloadFileOperation(urlAvatar).execute(new OperationResult() {
                @Override
                protected void onSuccess(Object data) {
                    byte[] bytes = (byte[]) data;
                    if( bytes!=null){
                        StorageUtility.getInstance().saveAvatarToStorage(bytes, avatarFilename);
                        fireAvatarUpdated();
                    }
                }

                @Override
                protected void onFail(Object o) {
                    fireDownloadAvatarFailed();

                }
            });

        }
    }

    public Status getStatus() {
		return status;
	}
	
	public boolean isPersistent() {
		return persistent;
	}

	
	public void makePersistent() {
		persistent = true;
		
	}

	
	public void makeNotPersistent() {
		persistent = false;
	}

	
	public String getPersonalStatus() {
		return personalStatus;
	}

	
	public long getLastAccess() {
		return lastAccess;
	}
	
	/**
	 * Changes only the in-memory flag, like makePersistent and makeNotPersistent; updatePersistent
	 * also writes the flag to the database.
	 */
	public void setPersistent(boolean persistent)
	{
		this.persistent = persistent;
	}
	public boolean isBlocked()
	{
		return this.blocked;			
	}
	public void setBlocked(boolean val)
	{
		this.blocked = val;
        // Memory and database are updated together.
        database.updateContactBlocked(accountIdentifier,val);
	}
	public void updateLastAccess(final OperationResult result)
	{
		
		// Runs the server request on the chat service queue, stores the outcome in lastAccess,
		// then forwards it to the caller's result. The success value is cast to Long, so the
		// operation must deliver one.
		QueueCenter.chatServiceQueue.enqueue(ServerOperationsFactory.getChatServerService().updateLastAccess(this.accountIdentifier),
				new OperationResult() {
					
					@Override
					public void onSuccess(Object data) { 
						 
						StandardContact.this.lastAccess = (Long) data;

						 result.succeded(data);
					}
					
					@Override
					public void onFail(Object error) {
						
						// -1 marks a failed lookup; the caller is told before the recoverable
						// error is reported.
						StandardContact.this.lastAccess = -1;
						 result.failed(error);
						
						ErrorManager.error(
								ErrorCodeMapper.getErrorMessage(4),
								ErrorManager.Severity.RECOVERABLE);
					}
				});
		
	}
	

	public boolean isSame(Contact contact) {
		// Matches on account identifier only; null is screened through ErrorManager.check before
		// the identifiers are compared.
		return ErrorManager.check(contact!= null)  &&  this.accountIdentifier.equals(contact.getAccountIdentifier());
	}


	/**
	 * Merges a server-pushed map into this contact. STATUS must be present, since it is unboxed
	 * directly. Status and last-access changes only fire events, while nickname, personal status
	 * and avatar changes set changed and are persisted in a single database write at the end.
	 */
	public void update(HashMap<String, Object> contact) {

        if(ErrorManager.check(contact!= null)) {
            String tempNickname = (String) contact.get("NICKNAME");
            byte[] avatar = (byte[]) contact.get(("AVATAR"));
            byte[] thumbAvatar = (byte[]) contact.get(("THUMB_AVATAR"));
            Status status = ((Boolean) contact.get(("STATUS"))) ? Status.ONLINE : Status.OFFLINE;
            // A missing personal status keeps the current one, so no change is detected for it.
            String tempPersonalStatus = contact.get("PERSONAL_STATUS") != null ? (String) (contact.get("PERSONAL_STATUS")) : personalStatus;
            // A missing LAST_ACCESS becomes 0 and overwrites the stored value: lastAccess 1500
            // with no key becomes 0 and fires fireLastAccessUpdated.
            long lastAdded = contact.get(("LAST_ACCESS")) != null ? (Long) (contact.get(("LAST_ACCESS"))) : 0;
            Object obj = contact.get(OutputParameters.SERVER_FILENAME);
            String tmpFilename = obj!=null?(String)obj:null;
            if(tempNickname!=null && (!tempNickname.equals(nickname))){
                changed = true;
                nickname = tempNickname;
                fireNicknameUpdated();
            }

            // A new avatar filename counts as a change only if neither its thumbnail nor its full
            // file is already in storage; a name already on disk leaves avatarFilename unchanged.
            if(tmpFilename!=null && (!tmpFilename.equals(avatarFilename))){
                if((storageUtility.loadFileThumbAvatarFromStorage(tmpFilename))==null &&(storageUtility.loadFileAvatarFromStorage(tmpFilename))==null) {
                    changed = true;
                    isAvatarChanged = true;
                }
            }
            if (this.status != status) {
                this.status = status;
                fireStatusUpdated();
            }
            if (tempPersonalStatus != null && !tempPersonalStatus.equals(personalStatus)) {
                changed = true;
                personalStatus = tempPersonalStatus;
                firePersonalStatusUpdated();
            }

            if (lastAccess != lastAdded) {
                this.lastAccess = lastAdded;
                fireLastAccessUpdated();
            }
            if (changed) {
                // update on db
                try {
                    // The whole contact is rewritten, passing tmpFilename even when it is null
                    // because only the nickname or personal status changed.
                    database.addContact(accountIdentifier, nickname, personalStatus, true, persistent, tmpFilename);

                    if (isAvatarChanged) {
                        // "default" deletes the old stored files without saving new ones.
                        // Otherwise a supplied thumbnail wins over the full avatar: each branch
                        // deletes the old files and reloads only the file it saved. With neither
                        // image supplied, the old files and filename remain, yet fireAvatarUpdated
                        // still fires.
                        if(tmpFilename.equals("default")) {
                            storageUtility.deleteThumbAvatarFromStorage(avatarFilename);
                            storageUtility.deleteAvatarFromStorage(avatarFilename);
                            this.thumbAvatarFile = null;
                            this.avatarFile = null;
                            this.avatarFilename = tmpFilename;
                        }else if(thumbAvatar!=null) {
                            storageUtility.deleteThumbAvatarFromStorage(avatarFilename);
                            storageUtility.deleteAvatarFromStorage(avatarFilename);
                            this.thumbAvatarFile = null;
                            this.avatarFile = null;
                            storageUtility.saveThumbAvatarToStorage(thumbAvatar, tmpFilename);
                            this.avatarFilename = tmpFilename;
                            loadThumbAvatarFile();
                        }else if (avatar != null) {
                            storageUtility.deleteThumbAvatarFromStorage(avatarFilename);
                            storageUtility.deleteAvatarFromStorage(avatarFilename);
                            this.avatarFile = null;
                            this.thumbAvatarFile = null;
                            storageUtility.saveAvatarToStorage(avatar, tmpFilename);
                            this.avatarFilename = tmpFilename;
                            loadAvatarFile();
                        }
                        fireAvatarUpdated();
                    }
                    Logger.i("update",accountIdentifier+"+"+nickname);
                    // If an exception skips this line, changed stays true, so the next update call
                    // enters the save block again.
                    isAvatarChanged = false;
                    changed = false;
                } catch (Exception e) {
                    ErrorManager.exception(e);
                }
            }
        }
	}

    /**
     * Casts the argument to StandardContact, so other Contact types fail the cast. Null
     * identifiers sort after non-null ones. If either contact is special, the result comes from
     * the special-contact indexes: both special gives res1 - res2 (indexes 2 and 5 give -3); only
     * this one gives res1; only the other gives -res2. Otherwise named contacts compare
     * case-insensitively and come before unnamed ones, and two unnamed contacts compare by
     * identifier.
     */
    @Override
    public int compareTo(Object o) {

        String anotherAccountIdentifier = null;
        StandardContact anotherContact = null;
        if(o!=null){
            anotherContact = ((StandardContact) o);
            anotherAccountIdentifier = anotherContact.getAccountIdentifier();
        }

        int order = 0;
        if(accountIdentifier!=null && anotherAccountIdentifier!=null){

            boolean b1 = UtilsContact.getInstance().isSpecialContact(accountIdentifier);

            boolean b2 = UtilsContact.getInstance().isSpecialContact(anotherAccountIdentifier);

            if(b1 || b2){

                int res1 = UtilsContact.getInstance().indexSpecialContact(accountIdentifier);

                int res2 = UtilsContact.getInstance().indexSpecialContact(anotherAccountIdentifier);


                if(b1&&b2){
                    order =  res1 - res2;
                    return order;
                }else if(b1){

                    order =  res1;
                    return order;
                }else if(b2){

                    order =  - res2;
                    return order;
                }

            }else if(addressBookNickname!=null && anotherContact.addressBookNickname!=null){

                order =  addressBookNickname.toLowerCase().compareTo(anotherContact.addressBookNickname.toLowerCase());

            }else if(addressBookNickname==null && anotherContact.addressBookNickname==null){

                Logger.i("Contact compareTo","accountIdentifier == null && addressBookNickname == null");

                order =  accountIdentifier.toLowerCase().compareTo(anotherAccountIdentifier.toLowerCase());

            }else if(addressBookNickname==null){
                order =  1;
                Logger.i("Contact compareTo","accountIdentifier: "+ accountIdentifier + " >> addressBookNickname == null");
            }else{
                order =  -1;
                Logger.i("Contact compareTo","anotherAccountIdentifier: "+ anotherAccountIdentifier + " >> contact.getAddressBookNickname() == null");
            }

        }else if(accountIdentifier==null && anotherAccountIdentifier==null){

            Logger.i("Contact compareTo","accountIdentifier == null && anotherAccountIdentifier == null");
            order = 0;
        }else if(accountIdentifier==null){
            order = 1;
            Logger.i("Contact compareTo","accountIdentifier == null");
        }else{
            order = -1;
            Logger.i("Contact compareTo","anotherAccountIdentifier == null");
        }
        return order;

    }

    /**
     * Unlike setPersistent, this also saves the flag to the database.
     */
    @Override
    public void updatePersistent(boolean persistent) {
        this.persistent = persistent;
        database.updateContactPersistent(accountIdentifier, persistent);
    }

    @Override
    public void update() {

    }

    /**
     * Looks the file up under the filename with ".jpg" added when absent; an exception is reported
     * and leaves the cache as it was.
     */
    private void loadAvatarFile(){
        try{

            if(avatarFilename!=null) {
                avatarFile = storageUtility.loadFileAvatarFromStorage(avatarFilename.contains(".jpg") ? avatarFilename : avatarFilename + ".jpg");
            }
        }catch(Exception e){
            ErrorManager.exception(e);
        }
    }

    /**
     * Same lookup as loadAvatarFile, for the thumbnail.
     */
    private void loadThumbAvatarFile(){
        try{
            if( avatarFilename!=null) {
                thumbAvatarFile = storageUtility.loadFileThumbAvatarFromStorage(avatarFilename.contains(".jpg") ? avatarFilename : avatarFilename + ".jpg");
            }
        }catch(Exception e){
            ErrorManager.exception(e);
        }
    }


    /**
     * Presence of a contact, set from the boolean online flags passed to the constructor and to
     * update.
     */
    public enum Status {

        ONLINE,

        OFFLINE;


        /**
         * True only for ONLINE with true; OFFLINE compared with false also gives false.
         */
        public boolean isEqualToBoolean( boolean status){
        	return (this==ONLINE && status) ;
        }

        public boolean toBoolean(){
        	return  this==ONLINE;
        }
    }
}
