/*
 * Defines the string keys used to store and read the parameters returned by the server layer, so
 * that every module writing a value and every module reading it spell the key the same way. Each
 * key is a public static String field. Almost all are final and hold their own name, so TYPE is
 * "TYPE". No two fields hold the same value, so when the keys share one map, no key overwrites
 * another.
 */
package it.wind.windtalk.Services.Server;

/**
 * Chiavi normalizzate dei parametri restituiti, cos√¨ che tutti i moduli
 * usino le stesse chiavi indipendentemente dall'host che ha risposto.
 */
public class OutputParameters {

    /**
     * Keys compare as exact, case-sensitive strings. Read them through these fields rather than
     * retyping the literal, because a single changed character gives a separate, empty entry.
     */
    public static final String TYPE = "TYPE";
    public static final String MSISDN = "MSISDN";
    public static final String PHONE ="PHONE";
    public static final String PHONES ="PHONES";
    public static final String INFO ="INFO";
    public static final String ID="ID";
    public static final String URL="URL";
    public static final String CASE_ID="CASE_ID";


    /**
     * The SENDER_, SERVER_ and DISPLAY_ keys are separate entries from the plain ID and TEXT keys.
     * A value stored under SERVER_MESSAGE_ID is not found by a lookup under ID.
     */
    public static final String SENDER_MESSAGE="SENDER_MESSAGE";
    public static final String SENDER_IDENTIFIER="SENDER_IDENTIFIER";
    public static final String SERVER_MESSAGE_ID="SERVER_MESSAGE_ID";
    public static final String DISPLAY_MESSAGE="DISPLAY_MESSAGE";

    /**
     * The CREDIT_ keys here and the INVIO_CREDITO_ keys below are different strings. Code that
     * reads one group will not see values written under the other.
     */
    public static final String CREDIT_MESSAGE_ID="CREDIT_MESSAGE_ID";
    public static final String CREDIT_TEXT= "CREDIT_TEXT";
    public static final String CREDIT_DONOR="CREDIT_DONOR";
    public static final String CREDIT_RECEIVER="CREDIT_RECEIVER";
    public static final String CREDIT_RESULT="CREDIT_RESULT";
    public static final String CREDIT_AMOUNT="CREDIT_AMOUNT";


    public static final String SMS ="SMS";
    public static final String FROM="FROM";
    public static final String PERSISTENT="PERSISTENT";
    public static final String STATUS_MESSAGE="STATUS_MESSAGE";

    public static final String EVENT_CHOICE="EVENT_CHOICE";
    public static final String MSG_RECIVED="MSG_RECIVED";

    public static final String INVIO_CREDITO_ID_TRANSAZIONE = "INVIO_CREDITO_ID_TRANSAZIONE";
    public static final String INVIO_CREDITO_MESSAGE = "INVIO_CREDITO_MESSAGE";


    public static final String AVATAR ="AVATAR";
    public static final String NAME= "NAME";
    public static final String SITE = "SITE";
    public static final String EMAIL = "EMAIL";
    public static final String SECRET = "SECRET";
    public static final String INFO_APP="INFO_APP";
    public static final String WEBSITE="WEBSITE";

    public static final String CONTACTBOOK_NAME="CONTACTBOOK_NAME";
    public static final String IS_LEAF="IS_LEAF";
    public static final String BLOCKED="BLOCKED";
    public static final String BLOCK_CONSUMER="BLOCK_CONSUMER";
    public static final String BLOCK_CORPORATE="BLOCK_CORPORATE";
    public static final String NICKNAME="NICKNAME";
    public static final String ARCHIVED="ARCHIVED";
    public static final String BODY ="BODY";
    public static final String SUBJECT ="SUBJECT";
    public static final String TEXT ="TEXT";
    public static final String VALUE ="VALUE";


    public static final String DATE="DATE";
    public static final String THREAD_TYPE ="THREAD_TYPE";
    public static final String ACTION="ACTION";
    public static final String TRIGGER="TRIGGER";

    public static final String ERROR_CODE="ERROR_CODE";
    public static final String ERROR_TYPE="ERROR_TYPE";
    public static final String OPTIONS="OPTIONS";
    /**
     * This value is the lowercase "shops", not the field name. A literal lookup of
     * "SHOPS_WIND_FILE_VERSION" or "SHOPS" finds nothing.
     */
    public static final String SHOPS_WIND_FILE_VERSION="shops";
    public static final String TICKET="TICKET";
    public static final String TICKET_SMS="TICKET_SMS";
    public static final String TICKET_SENDER="TICKET_SENDER";
    public static final String TICKET_TYPE="TICKET_TYPE";
    /**
     * This value is the lowercase "ticket". It differs from TICKET ("TICKET") only by case, so
     * under case-sensitive comparison the two never collide.
     */
    public static final String TICKET_FILE_VERSION="ticket";

    public static final String LOCATION="LOCATION";
    public static final String CLUSTER="CLUSTER";
    public static final String ACTION_TARGET_URL="ACTION_TARGET_URL";

    /**
     * NUMERO_TELEFONO, PHONE, PHONES and MSISDN are four distinct keys. A reader must use the same
     * constant the writer used.
     */
    public static final String NUMERO_TELEFONO="NUMERO_TELEFONO";
    public static final String RAGIONE_SOCIALE="RAGIONE_SOCIALE";
    public static final String PARTITA_IVA="PARTITA_IVA";
    public static final String CODICE_VERIFICA="CODICE_VERIFICA";
    public static final String PRIORITY="PRIORITY";

    public static final String START_DATE="START_DATE";
    public static final String END_DATE="END_DATE";
    public static final String TARGET="TARGET";
    public static final String STATUS_SEGUIMI = "STATUS_SEGUIMI";
    public static final String NOTE="NOTE";
    public static final String DATA_EMISSIONE="DATA_EMISSIONE";
    public static final String ORA_EMISSIONE="ORA_EMISSIONE";
    public static final String CREDITO="CREDITO";
    public static final String PERCENTUALE_DATI="PERCENTUALE_DATI";
    public static final String DATE_PROMOZIONE="DATE_PROMOZIONE";
    public static final String DATE_OFFERTA="DATE_OFFERTA";
    public static final String VALIDITA_VALORE="VALIDITA_VALORE";
    public static final String VALIDITA_UNITA="VALIDITA_UNITA";
    public static final String COSTO_RICHIESTA="COSTO_RICHIESTA";
    public static final String LOCALITA="LOCALITA";
    public static final String TIPOLOGIA="TIPOLOGIA";
    public static final String PROGRESSIVO="PROGRESSIVO";
    /**
     * NOME and NAME are different strings, so they address different entries, and the same holds
     * for DESCRIZIONE and DESCRIPTION.
     */
    public static final String NOME="NOME";
    public static final String DESCRIZIONE="DESCRIZIONE";
    public static final String OFFERTA="OFFERTA";
    public static final String PIANO_TARIFFARIO="PIANO_TARIFFARIO";
    public static final String VALIDITA="VALIDITA";
    public static final String ROPZ = "ROPZ";
    public static final String ROPZ_VENDOR="ROPZ_VENDOR";

    /**
     * The value ends with a space, so it equals "REGEX " and not "REGEX". Only a lookup through
     * this field matches it.
     */
    public static final String REGEX = "REGEX ";
    public static final String MIMETYPE= "MIMETYPE";

    public static final String PATH_TICKET= "PATH_TICKET";
    public static final String PATH_IMMAGINE_LOGO= "PATH_IMMAGINE_LOGO";
    public static final String PATH_IMMAGINE_TICKET= "PATH_IMMAGINE_TICKET";
    public static final String STRINGS_VERSION = "STRINGS_VERSION";
    public static final String INTERO_SMS = "INTERO_SMS";
    /**
     * GROUP_USERS differs from GROUP_USER further down by one letter, and the two are separate
     * keys that must not be swapped.
     */
    public static final String GROUP_USERS = "GROUP_USERS";

    public static final String IMPORTO = "IMPORTO";
    public static final String ORDINAMENTO="ORDINAMENTO";
	public static final String GAMIFICATION_VERSION="GAMIFICATION_VERSION";
	public static final String TEXT_MESSAGE="TEXT_MESSAGE";
	public static final String MUNICIPAL="MUNICIPAL";
	public static final String PIN="PIN";
	public static final String MSG="MSG";
	public static final String EXPIRED_DATE="EXPIRED_DATE";
    /**
     * The GROUP_ keys from here to GROUP_SUBSCRIBED_TOKEN share a prefix, but each is its own
     * entry.
     */
    public static final String GROUP_SERVER_SUBJECT = "GROUP_SERVER_SUBJECT";
    public static final String GROUP_SERVER_IDENTIFIER = "GROUP_SERVER_IDENTIFIER";
    public static final String GROUP_SERVER_PRESENCE = "GROUP_SERVER_PRESENCE";
    public static final String JOINED = "JOINED";
    public static final String GROUP_SUBSCRIBED_TIME = "GROUP_SUBSCRIBED_TIME";
    public static final String GROUP_SUBSCRIBED = "GROUP_SUBSCRIBED";
    public static final String LAST_MESSAGE_SERVER_ID ="LAST_MESSAGE_SERVER_ID";
    public static final String LAST_MESSAGE_STRING = "LAST_MESSAGE_STRING";
    public static final String LAST_SENDER_GROUP_STRING = "LAST_SENDER_GROUP_STRING";
    /**
     * LAST_MESSAGE_DATE_TIME and LAST_MESSAGE_DATE are separate keys. Filling one leaves the other
     * absent.
     */
    public static final String LAST_MESSAGE_DATE_TIME ="LAST_MESSAGE_DATE_TIME";
    public static final String LAST_MESSAGE_DATE ="LAST_MESSAGE_DATE";


    public static final String GROUP_USER = "GROUP_USER";
    public static final String GROUP_USER_NICKNAME = "GROUP_USER_NICKNAME";
    public static final String GROUP_USER_OPERATION = "GROUP_USER_OPERATION";
    public static final String GROUP_INFO_MESSAGE = "GROUP_INFO_MESSAGE";
    public static final String GROUP_OWNER_NICKNAME = "GROUP_OWNER_NICKNAME";
    public static final String GROUP_OWNER_ID = "GROUP_OWNER_ID";

    public static final String GROUP_SUBSCRIBED_TOKEN ="GROUP_SUBSCRIBED_TOKEN";
	public static final String HTML = "HTML";
	public static final String DESCRIPTION = "DESCRIPTION";
	public static final String THREAD_ID = "THREAD_ID";
	public static final String IP = "IP";
    public static final String NOT_PARTICIPANTS ="NOT_PARTICIPANTS";
    public static final String PARTICIPANTS = "PARTICIPANTS";
    public static final String PREFISSO = "PREFISSO";
    public static final String DURATION = "DURATION";
    public static final String MINUTI="MINUTI";
    public static final String LAST_ACCESS = "LAST_ACCESS";
    public static final String DATE_SEND_MESSAGE = "DATE_SEND_MESSAGE";
    public static final String LINE = "LINE";

    public static final String CURRENT_STATE = "CURRENT_STATE";
    public static final String EMAILS ="EMAILS";
    public static final String PERSONAL_STATUS = "PERSONAL_STATUS";
    public static final String IMAGE = "IMAGE";
    public static final String CLASS_ACTION="CLASS_ACTION";
    public static final String LATITUDE = "LATITUDE";
    public static final String LONGITUDE = "LONGITUDE";
    public static final String TITLE = "TITLE";
    public static final String THUMB = "THUMB";

	public static final String EVENT_ID = "EVENT_ID";

    public static final String IMAGE_MEDIA = "IMAGE_MEDIA";
    public static final String VIDEO_MEDIA = "VIDEO_MEDIA";
    public static final String FILENAME = "FILENAME";
    public static final String FILENAME_THUMB = "FILENAME_THUMB";
    public static final String THUMB_AVATAR = "THUMB_AVATAR";
    public static final String ATTACHMENT_ID = "ATTACHMENT_ID";
    public static final String IMAGE_URL = "IMAGE_URL";
    public static final String CRM_CODE = "CRM_CODE";

    public static final String VIDEO_THUMB_MEDIA = "VIDEO_THUMB_MEDIA";
    /**
     * OFFER, USER_ACCOUNT_IDENTIFIER and SERVER_FILENAME are not final, unlike the fields around
     * them. Any code may reassign them at run time, which changes the key for every later reader.
     * They are also not compile-time constants, so they cannot serve as switch case labels. The
     * final fields, by contrast, are copied into each class that uses them when it is compiled, so
     * changing one of those values needs the users recompiled.
     */
    public static String OFFER= "OFFER";
    public static String USER_ACCOUNT_IDENTIFIER = "USER_ACCOUNT_IDENTIFIER";
    public static String SERVER_FILENAME="SERVER_FILENAME";

    public static final String ATTACHMENT_THUMB ="ATTACHMENT_THUMB";
    public static final String CREATION_DATE ="CREATION_DATE";
    public static final String IMAGE_FILENAME = "IMAGE_FILENAME";
    public static final String FILE_VERSION = "FILE_VERSION";
    public static final String STICKER_TEXT = "STICKER_TEXT";
    public static final String STICKER_ID = "STICKER_ID";
    public static final String STICKER_SET_ID = "STICKER_SET_ID";
    public static final String CAPTION = "CAPTION";
    public static final String STATUS = "STATUS";
    public static final String ATTACHMENT_TYPE = "ATTACHMENT_TYPE";
    public static final String ATTACHMENT_DOWNLOADER = "ATTACHMENT_DOWNLOADER";
    public static final String TYPE_CHAT = "TYPE_CHAT";
    public static final String MESSAGE_ARCHIVED_ID = "MESSAGE_ARCHIVED_ID";
    public static final String ACCOUNT_IDENTIFIER = "ACCOUNT_IDENTIFIER";
    public static final String SPECIAL_PRICE = "SPECIAL_PRICE";
    public static final String ITEMS = "ITEMS";
    public static final String UPDATE_STATUS = "UPDATE_STATUS";
    /**
     * PIVA and PARTITA_IVA are distinct keys. ACCOUNT_ID, ACCOUNT_IDENTIFIER,
     * USER_ACCOUNT_IDENTIFIER and OWNER_ACCOUNT_IDENTIFIER are four more, and none of them reads
     * what was written under another.
     */
    public static final String PIVA = "PIVA";
    public static final String SEND_DATE = "SEND_DATE";
    public static final String OWNER_ACCOUNT_IDENTIFIER = "OWNER_ACCOUNT_IDENTIFIER";
    public static final String ACCOUNT_ID = "ACCOUNT_ID";
}
