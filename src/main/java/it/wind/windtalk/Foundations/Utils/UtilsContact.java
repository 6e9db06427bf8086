/*
 * Holds the fixed set of special service contacts, keyed by account identifiers read from string
 * resources. A lazily created singleton builds two maps once. The first holds persistent special
 * contacts, each with a sort index, a user-type bit mask, a nickname and an avatar. The second
 * holds non-persistent service identifiers that are only used for membership tests. Lookups,
 * filtering by user type and the static identifier getters all go through getInstance, so the
 * first call needs the Application instance and its resources to be available.
 */
package it.wind.windtalk.Foundations.Utils;

import android.content.res.Resources;

import it.wind.windtalk.DataModel.ContactBook.Contact;
import it.wind.windtalk.DataModel.ContactBook.Contacts.SpecialContact;
import it.wind.windtalk.R;
import it.wind.windtalk.Utilities.Application;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UtilsContact {

    /**
     * Created on the first getInstance call and then shared; no code here resets it.
     */
    private static UtilsContact instance = null;

    /**
     * Persistent special contacts keyed by account identifier. This is the only map read by
     * getSpecialContact, getSpecialContactPersistence, indexSpecialContact and specialContact.
     */
    private HashMap<String, SpecialContact> mapSpecialContacts = null;

    /**
     * Special identifiers with no contact, persistence or sort lookups; only
     * isSpecialContactNotPersistent reads this map.
     */
    private HashMap<String, SpecialContact> mapSpecialContactsNotPersistent = null;

    private final String GAMIFICATION_AI;
    private final String ASSISTENZA_AI;
    private final String ASSISTENZA_BUSINESS_AI;
    private final String FEEDBACK_AI;
    private final String MY_TICKET_AI;
    private final String NEGOZI_WIND_AI;
    private final String INVITA_AMICI_AI;
    private final String LINE_SERVICE_AI;
    private final String CREDIT_SERVICE_AI;
    private final String LOCATION_SERVICE_AI;
    private final String LOCATION_SERVICE_N;
    private final String PUSHKEEN_SERVICE_AI;

    /**
     * Synchronized so that concurrent first calls build a single instance, and both maps are
     * filled before any caller receives it.
     */
    public static synchronized UtilsContact getInstance() {

        if (instance == null) {
            instance = new UtilsContact();
        }
        return instance;
    }

    /**
     * Every identifier is read before the maps are filled, because those strings are the map keys.
     * If two resources hold the same text, the later put replaces the earlier contact.
     */
    private UtilsContact() {
        mapSpecialContacts = new HashMap<>();
        mapSpecialContactsNotPersistent = new HashMap<>();
        Resources res = Application.getInstance().getResources();

        GAMIFICATION_AI = res.getString(R.string.gamification_account_identifier);
        ASSISTENZA_AI = res.getString(R.string.assistenza_account_identifier);
        ASSISTENZA_BUSINESS_AI = res.getString(R.string.assistenza_business_account_identifier);
        FEEDBACK_AI = res.getString(R.string.feedback_account_identifier);
        MY_TICKET_AI = res.getString(R.string.my_ticket_account_identifier);
        NEGOZI_WIND_AI = res.getString(R.string.negozi_wind_account_identifier);
        INVITA_AMICI_AI =  res.getString(R.string.invita_amici_account_identifier);
        LINE_SERVICE_AI = res.getString(R.string.line_service_account_identifier);
        CREDIT_SERVICE_AI = res.getString(R.string.credit_service_account_identifier);
        LOCATION_SERVICE_AI = res.getString(R.string.location_service_account_identifier);
        LOCATION_SERVICE_N = res.getString(R.string.location_service_nickname);
        PUSHKEEN_SERVICE_AI =  res.getString(R.string.pushkeen_account_identifier);

        // userType is a bit mask, matched in specialContact(int)
        int i = 0;
        // Pre-decrementing i gives each entry a distinct negative sort index in call order: -1 to
        // -7 for the persistent entries and -8 to -11 for the non-persistent ones. Reordering
        // these calls changes the sort order. A mask of 3 matches both user-type bits; 1 and 2
        // each match one.
        addSpecialContact(INVITA_AMICI_AI, --i, 3, res.getString(R.string.title_activity_invite_friends), R.drawable.ic_invita_amici);
        addSpecialContact(MY_TICKET_AI, --i, 1, res.getString(R.string.my_ticket_nickname), R.drawable.ic_myticket);
        addSpecialContact(NEGOZI_WIND_AI, --i, 1, res.getString(R.string.negozi_wind_nickname), R.drawable.ic_negozi_avatar_chat);
        addSpecialContact(FEEDBACK_AI,--i, 3, res.getString(R.string.feedback_nickname), R.drawable.ic_feedback);
        addSpecialContact(ASSISTENZA_AI, --i, 1, res.getString(R.string.assistenza_nickname), R.drawable.ic_assistenza);
        addSpecialContact(ASSISTENZA_BUSINESS_AI,--i, 2, res.getString(R.string.assistenza_nickname_business), R.drawable.ic_assistenza);
        addSpecialContact(GAMIFICATION_AI,--i, 1, res.getString(R.string.gamification_nickname), R.drawable.ic_giocavinci_avatar);

        // Non-persistent entries reuse the identifier string as their nickname.
        addSpecialContactNotPersistent(LINE_SERVICE_AI,--i, 1, res.getString(R.string.line_service_account_identifier), R.drawable.ic_assistenza);
        addSpecialContactNotPersistent(CREDIT_SERVICE_AI,--i, 1, res.getString(R.string.credit_service_account_identifier), R.drawable.ic_assistenza);
        addSpecialContactNotPersistent(LOCATION_SERVICE_AI,--i, 1, res.getString(R.string.location_service_account_identifier), R.drawable.ic_assistenza);
        addSpecialContactNotPersistent(PUSHKEEN_SERVICE_AI,--i, 1, res.getString(R.string.pushkeen_account_identifier), R.drawable.ic_assistenza);
    }

    /********************************************
     **************  SPECIAL CONTACTS  **************
     ********************************************/
    private void addSpecialContact(String accountIdentifier, int indexSort, int userType, String nickname, int avatar) {
        mapSpecialContacts.put(accountIdentifier, new SpecialContact(accountIdentifier, indexSort, userType, nickname, avatar));
    }

    private void addSpecialContactNotPersistent(String accountIdentifier, int indexSort, int userType, String nickname, int avatar) {
        mapSpecialContactsNotPersistent.put(accountIdentifier, new SpecialContact(accountIdentifier, indexSort, userType, nickname, avatar));
    }

    /**
     * Case-insensitive match against the two support identifiers. accountIdentifier must be
     * non-null, since equalsIgnoreCase is called on it.
     */
    public static boolean isSupport(String accountIdentifier) {
        return (accountIdentifier.equalsIgnoreCase(getInstance().ASSISTENZA_AI)
                || accountIdentifier.equalsIgnoreCase(getInstance().ASSISTENZA_BUSINESS_AI));
    }

    public boolean isSpecialContact(final String accountIdentifier) {
        return mapSpecialContacts.containsKey(accountIdentifier);
    }

    public boolean isSpecialContactNotPersistent(final String accountIdentifier) {
        return mapSpecialContactsNotPersistent.containsKey(accountIdentifier);
    }

    /**
     * Returns null for identifiers outside the persistent map, including the non-persistent
     * service identifiers.
     */
    public Contact getSpecialContact(final String accountIdentifier) {

        return (mapSpecialContacts.containsKey(accountIdentifier)) ? mapSpecialContacts.get(accountIdentifier).getContact() : null;
    }

    /**
     * The result is boxed, and null means the identifier is not special, so callers must check for
     * null before unboxing.
     */
    public Boolean getSpecialContactPersistence(final String accountIdentifier, int userType) {

        return (mapSpecialContacts.containsKey(accountIdentifier)) ? mapSpecialContacts.get(accountIdentifier).isPersistence(userType) : null;
    }

    /**
     * 0 means not special; every registered index is negative, so the two values never clash.
     */
    public int indexSpecialContact(final String accountIdentifier) {

        return (mapSpecialContacts.containsKey(accountIdentifier)) ? mapSpecialContacts.get(accountIdentifier).getIndexSort() : 0;
    }

    /**
     * Keeps entries whose mask shares a bit with userType. 1 yields the six entries with mask 1 or
     * 3, 2 yields the three with mask 2 or 3, and 0 yields none. The list follows HashMap
     * iteration order, which is unspecified, so sort by indexSort when order matters.
     */
    public ArrayList<SpecialContact> specialContact(int userType) {
        ArrayList<SpecialContact> specialContact = new ArrayList<SpecialContact>();
        for (Map.Entry<String, SpecialContact> entry : mapSpecialContacts.entrySet()) {
            if ((entry.getValue().getUserType() & userType) != 0) {
                specialContact.add(entry.getValue());
            }
        }
        return specialContact;
    }

    /**
     * Each static accessor creates the singleton on first use, so it has the same resource
     * requirement as getInstance.
     */
    public static String getASSISTENZA_AI() {
        return getInstance().ASSISTENZA_AI;
    }

    public static String getFEEDBACK_AI() {
        return getInstance().FEEDBACK_AI;
    }

    public static String getMY_TICKET_AI() {
        return getInstance().MY_TICKET_AI;
    }

    public static String getNEGOZI_WIND_AI() {
        return getInstance().NEGOZI_WIND_AI;
    }

    public static String getINVITA_AMICI_AI() {
        return getInstance().INVITA_AMICI_AI;
    }

    public static String getLINE_SERVICE_AI() {
        return getInstance().LINE_SERVICE_AI;
    }

    public static String getCREDIT_SERVICE_AI() {
        return getInstance().CREDIT_SERVICE_AI;
    }

    public static String getGAMIFICATION_AI() {
        return getInstance().GAMIFICATION_AI;
    }

    public static String getASSISTENZA_BUSINESS_AI() {
        return getInstance().ASSISTENZA_BUSINESS_AI;
    }

    public static String getLOCATION_SERVICE_AI() {
        return getInstance().LOCATION_SERVICE_AI;
    }

    /**
     * Returns a nickname string, not an identifier, and it is registered in neither map.
     */
    public static String getLOCATION_SERVICE_N() {
        return getInstance().LOCATION_SERVICE_N;
    }

    public static String getPUSHKEEN_AI() {
        return getInstance().PUSHKEEN_SERVICE_AI;
    }
}
