/*
 * Provides one shared object that the app uses for account start-up, local database access and
 * server-driven refreshes. Ticket, municipal, sticker, message and location reads and writes go
 * through LocalDatabaseFacade, and ticket and municipal rows are turned from column-keyed maps
 * into model objects. loadIp drives the refresh chain: its response stores the IP, then compares
 * the server's file, gamification and strings versions with those in shared preferences and
 * downloads or updates what is newer or changed. initGcmAndStartMain initializes the GCM manager,
 * arranges the main screen's tab through a one-shot MainActivity listener, starts a contact-book
 * update and registers a listener that may fetch chat rooms after updates. The follow-me group
 * helpers, location senders and credit transfer handler work on the registered user's threads and
 * report through OperationResult callbacks.
 */
package it.wind.windtalk.DataModel;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.maps.model.LatLng;

import it.wind.windtalk.Application.Manager.FindMeManager;
import it.wind.windtalk.DataModel.ContactBook.Contact;
import it.wind.windtalk.DataModel.ContactBook.ContactBook;
import it.wind.windtalk.DataModel.ContactBook.ContactBookEventsListener;
import it.wind.windtalk.DataModel.ContactBook.Contacts.StandardContact;
import it.wind.windtalk.DataModel.Exception.FindMeGroupNotFound;
import it.wind.windtalk.DataModel.Messaging.CreditTransferMessage;
import it.wind.windtalk.DataModel.Messaging.EventMessage;
import it.wind.windtalk.DataModel.Messaging.InvioCreditoMessage;
import it.wind.windtalk.DataModel.Messaging.LocationMessage;
import it.wind.windtalk.DataModel.Messaging.LocationSendMessage;
import it.wind.windtalk.DataModel.Messaging.Message;
import it.wind.windtalk.Foundations.Errors.ErrorCodeMapper;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Execution.Queue.DefaultAsyncOperation;
import it.wind.windtalk.Foundations.Execution.Queue.RetryPolicy.NoRetry;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Foundations.Utils.SharedPreferencesUtils;
import it.wind.windtalk.Foundations.Utils.StringsInit;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.Foundations.Utils.UtilsContact;
import it.wind.windtalk.R;
import it.wind.windtalk.Services.Device.LocalDatabaseFacade;
import it.wind.windtalk.Services.Device.QueueCenter;
import it.wind.windtalk.Services.Device.Tables.DBLocation;
import it.wind.windtalk.Services.Server.HttpNetworkService.Models.Request.SendLocationRequestModel;
import it.wind.windtalk.Services.Server.HttpNetworkService.Models.Response.GetStringsResponseModel;
import it.wind.windtalk.Services.Server.ServerOperationsFactory;
import it.wind.windtalk.UI.Activity.Chat.ChatFragment;
import it.wind.windtalk.UI.Activity.Main.ContactsFragment;
import it.wind.windtalk.UI.Activity.Main.MainActivity;
import it.wind.windtalk.Utilities.Application;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Created lazily as a singleton, so its instance fields, the retry counter and the contact book
 * listener, are shared by every caller that goes through getInstance. Many public methods validate
 * arguments with ErrorManager.check, returning early when the check fails, and then delegate to
 * the database facade; the others start a server operation whose callbacks update shared
 * preferences, files or threads.
 */
public class Services {

    /**
     * Simple class name, used as the log tag by the location senders and the gamification check.
     */
    public static final String TAG = Services.class.getSimpleName();
    /**
     * Holds the single instance; it stays null until the first getInstance call.
     */
    private static Services services;


    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static Services getInstance(){

        if(services==null){

            services = new Services();

        }

        return services;

    }

    /**
     * Runs the post-registration start-up in a fixed order. The GCM init needs the account
     * identifier, so the registered user and its identifier are checked first, and the method
     * returns without doing anything else if either is missing. The main screen is then prepared,
     * the contact book listener registered and, for a stored profile value of 0, the support
     * contact operation queued. launchMain only decides whether MainActivity is started; the tab
     * selection and the contact update happen either way.
     */
    public void initGcmAndStartMain(boolean launchMain) {
        User registeredUser = User.getRegisteredUser();
        if (!ErrorManager.check(registeredUser != null)) {
            return;
        }

        String accountIdentifier = registeredUser.getAccountIdentifier();
        if (!ErrorManager.check(accountIdentifier != null)) {
            return;
        }

        // The GCM manager is initialized with the application and the account identifier before
        // any screen work starts.
        Application.getInstance().getGcmManager().init(Application.getInstance(), accountIdentifier);

        showMainChatView(launchMain);

        // The listener is an instance field set at construction, so it is already non-null here;
        // once registered, later contact book updates can trigger getRooms and a profile check.
        registeredUser.getContactBook().addUpdateEventsListener(contactBookEventsListener);
        // The support operation is queued only when the stored MSISDN profile is 0; any other
        // value skips it. It runs on the chat service queue with NoRetry, so a failure is reported
        // once as a recoverable error and is not attempted again.
        if(SharedPreferencesUtils.getInstance().getMsisdnProfile() ==0) {
            QueueCenter.chatServiceQueue.enqueue(ServerOperationsFactory.getChatServerService().createAddSupportXMPPOperation(), new OperationResult() {
                @Override
                public void onSuccess(Object object) {
                    Contact contact;

                    // The support account identifier comes from a string resource, and that same
                    // value is used to look up and, if needed, create the contact.
                    String identifier = Application.getInstance().getApplicationContext().getResources().getString(R.string.line_service_account_identifier);
                    contact = User.getRegisteredUser().getContactBook().getContact(identifier);

                    // A missing contact is added and then read back, so the conversation below is
                    // created for the instance held by the contact book.
                    if (contact == null) {
                        User.getRegisteredUser().getContactBook().addContact(identifier, "", "", null, false, identifier);
                        contact = User.getRegisteredUser().getContactBook().getContact(identifier);
                    }

                    // Runs only after the server operation succeeds; creates the conversation with
                    // the support contact.
                    User.getRegisteredUser().getThreadManager().createNewConversation(contact, true);

                }

                @Override
                public void onFail(Object object) {
                    String errorMessage = ErrorCodeMapper.getErrorMessage(4);
                    ErrorManager.error(errorMessage, ErrorManager.Severity.RECOVERABLE);
                }
            }, new NoRetry());
        }

    }

    /**
     * Wraps the hosted rooms request in a queued operation so it runs in order with the other chat
     * service operations.
     */
    public void getRooms() {

        DefaultAsyncOperation defaultAsyncOperation = new DefaultAsyncOperation() {
            @Override
            public void execute(OperationResult operationResult) {
                Logger.d("getRooms->start call hostedRooms");
                OperationResult gettingRoomsOperationResult = new OperationResult() {
                    @Override
                    public void onSuccess(Object object) {
                        Logger.d("getRooms->onSuccess");
                        // Clearing the first-update flag means onContactBookUpdated stops calling
                        // getRooms on later updates until the flag is set to true again.
                        SharedPreferencesUtils.getInstance().setFirstContactsUpdateFinish(false);
                    }

                    @Override
                    public void onFail(Object object) {
                        Logger.d("getRooms->onFail");
                        String errorMessage = ErrorCodeMapper.getErrorMessage(4);
                        ErrorManager.error(errorMessage, ErrorManager.Severity.RECOVERABLE);
                    }
                };

                // Starts the rooms request; its outcome reaches only the callback above, not the
                // queue.
                ServerOperationsFactory.getChatServerService().getRooms().execute(gettingRoomsOperationResult);

                // Reports success to the queue right after the request is started, without waiting
                // for the rooms result, so the queue can move on; the null check covers a queue
                // that passes no result listener.
                if (operationResult != null) {
                    operationResult.succeded(null);
                }
            }
        };
        QueueCenter.chatServiceQueue.enqueue(defaultAsyncOperation, null, new NoRetry());
    }

    /**
     * Acts only on full contact book updates; the failure, add and remove events are ignored.
     */
    ContactBookEventsListener contactBookEventsListener = new ContactBookEventsListener() {
        @Override
        public void onContactBookUpdated(ContactBook contactBook) {

            // getRooms runs only while the first-update flag is true; its success clears the flag,
            // so in the normal case rooms are fetched once after the first update.
            if (SharedPreferencesUtils.getInstance().isFirstContactsUpdateFinish()) {
                getRooms();
            }

            User registeredUser = User.getRegisteredUser();
            // The profile check runs on every contact book update whatever the flag says; both
            // outcomes are only logged.
            registeredUser.checkProfile(new OperationResult() {
                @Override
                public void onSuccess(Object object) {
                    Logger.i("onContactBookUpdated", "checkProfile - onSuccess");
                }

                @Override
                public void onFail(Object object) {
                    Logger.i("onContactBookUpdated", "checkProfile - onFail");
                }
            });
        }

        @Override
        public void onUpdateFailed() {

        }

        @Override
        public void onContactAdded(StandardContact newContact) {
        }

        @Override
        public void onContactRemoved(Contact newContact) {
        }
    };


    /**
     * Optionally starts MainActivity, then installs a one-shot listener in the static
     * MainActivity.eventsListener so a tab is selected when the activity is created: position 1
     * when there is no valid thread, position 0 otherwise. Each listener sets eventsListener back
     * to null after running, so a later creation of MainActivity does not repeat the selection.
     * The contact book update is started last, on a new background thread.
     */
    public void showMainChatView(boolean startMainActivity) {


        // When startMainActivity is false no activity is started; only the listener and the update
        // below take effect.
        if(startMainActivity) {
            //start main
            Utils.goToFinish(Application.getInstance().getCurrentActivity(), MainActivity.class);
        }

        //Selezione tab "Chat"
        ThreadsManager threadManager = User.getRegisteredUser().getThreadManager();
        // The tab choice is based on the threads present when this method runs, not when the
        // activity is later created.
        if (!threadManager.existValidThread()) {
            MainActivity.eventsListener = new MainActivity.MainActivityEventListener() {
                @Override
                public void activityCreated(MainActivity activity) {

                    ContactBook contactBook = User.getRegisteredUser().getContactBook();
                    int currentPosition = activity.getCurrentPosition();
                    // Switches the pager only when it is not already at position 1, avoiding a
                    // redundant tab change.
                    if (currentPosition != 1) {
                        activity.setCurrentItemPager(true);
                        activity.tabSelected(1);
                    }

                    // When the contact book already holds persistent contacts, the contacts
                    // fragment, if attached under its tag, is told to reload so it shows them.
                    if (contactBook.getPersistentContacts().size() == 0) {
                        if (!contactBook.isUpdating()) {
                        }
                    } else {
                        ContactsFragment contactsFragment = (ContactsFragment) activity.getSupportFragmentManager().findFragmentByTag(ContactsFragment.TAG);
                        if (contactsFragment != null) {
                            contactsFragment.reloadContacts();
                        }
                    }
                    // Clearing the static listener makes this a one-time callback.
                    MainActivity.eventsListener = null;
                }
            };
        } else {
            MainActivity.eventsListener = new MainActivity.MainActivityEventListener() {
                @Override
                public void activityCreated(MainActivity activity) {
                    int currentPosition = activity.getCurrentPosition();
                    // Same pattern for users with a valid thread: position 0 is selected unless it
                    // is already current, then the listener removes itself.
                    if (currentPosition != 0) {
                        activity.setCurrentItemPager(true);
                        activity.tabSelected(0);
                    }
                    MainActivity.eventsListener = null;
                }
            };
        }

        // Runs the contact book update off the calling thread; completion reaches the registered
        // ContactBookEventsListener, which in turn may call getRooms.
        java.lang.Thread th = new java.lang.Thread(new Runnable() {
            @Override
            public void run() {
                User.getRegisteredUser().getContactBook().update();
            }
        });
        th.start();
    }


    /**
     * Single access point to the database facade; it is static so the static isMunicipal can use
     * it too.
     */
    private static LocalDatabaseFacade getDatabase() {
        return LocalDatabaseFacade.getInstance();
    }

    /**
     * Loads every ticket row for the municipal and turns each column-keyed map into a Tickets
     * object, keeping database order. Returns null when the name is null and an empty list when
     * there are no rows. Each value is cast to the type its column is expected to hold, so a row
     * with a differently typed value throws ClassCastException.
     */
    public List<Tickets> getTickets(String municipalName) {

        if (!ErrorManager.check(municipalName != null)) {
            return null;
        }

        List<Tickets> ticketsList = new ArrayList<Tickets>();
        List<HashMap<String, Object>> dBloadTickets = getDatabase().loadTickets(municipalName);

        for (HashMap<String, Object> dBloadTicket : dBloadTickets) {
            Tickets mTickets = new Tickets();
            mTickets.setMunicipal(((String) dBloadTicket.get("MUNICIPAL")));
            mTickets.setNome(((String) dBloadTicket.get("NOME")));
            mTickets.setNote(((String) dBloadTicket.get("NOTE")));
            mTickets.setPrezzo(((String) dBloadTicket.get("IMPORTO")));
            mTickets.setSpecial(((String) dBloadTicket.get("SPECIAL_PRICE")));
            mTickets.setCostoRichiesta(((String) dBloadTicket.get("COSTO_RICHIESTA")));
            mTickets.setDurata(((String) dBloadTicket.get("VALIDITA")));
            mTickets.setOrdinamento(((Integer) dBloadTicket.get("ORDINAMENTO")));
            mTickets.setLeaf(((Boolean) dBloadTicket.get("IS_LEAF")));
            mTickets.setMsg(((String) dBloadTicket.get("MSG")));
            mTickets.setSequenza(((String) dBloadTicket.get("PROGRESSIVO")));
            mTickets.setData(((String) dBloadTicket.get("DATA_EMISSIONE")));
            mTickets.setOrario(((String) dBloadTicket.get("ORA_EMISSIONE")));
            mTickets.setMsgRecived(((Boolean) dBloadTicket.get("MSG_RECIVED")));
            mTickets.setDateMsgSend(((Date) dBloadTicket.get("DATE_SEND_MESSAGE")));
            mTickets.setCodiceDiVerifica(((String) dBloadTicket.get("CODICE_VERIFICA")));
            mTickets.setRegex(((String) dBloadTicket.get("REGEX ")));
            mTickets.setValiditaUnita((String) dBloadTicket.get("VALIDITA_UNITA"));
            mTickets.setValiditaValore((String) dBloadTicket.get("VALIDITA_VALORE"));
            mTickets.setSender((String) dBloadTicket.get("TICKET_SENDER"));
            mTickets.setColore((String) dBloadTicket.get("PATH_IMMAGINE_TICKET"));
            mTickets.setSms((String) dBloadTicket.get("TICKET_SMS"));
            ticketsList.add(mTickets);
        }

        return ticketsList;

    }

    /**
     * Returns the tickets from fromIndex inclusive up to toIndex exclusive, after loading every
     * row for the municipal. A null name or a negative bound gives null. Indexes past the end are
     * skipped: with 5 rows, fromIndex 3 and toIndex 8 yield rows 3 and 4, while fromIndex 2 with
     * toIndex 2 yields an empty list.
     */
    public List<Tickets> getTicketsFilter(String municipalName, int toIndex, int fromIndex) {

        if (!ErrorManager.check(municipalName != null)) {
            return null;
        }
        if (!ErrorManager.check(toIndex >= 0)) {
            return null;
        }
        if (!ErrorManager.check(fromIndex >= 0)) {
            return null;
        }

        List<Tickets> ticketsList = new ArrayList<Tickets>();
        List<HashMap<String, Object>> dBloadTickets = getDatabase().loadTickets(municipalName);

        List<HashMap<String, Object>> dBloadTicketsFilter = new ArrayList<>();
        for (int i = fromIndex; i < toIndex; i++) {
            if (i < dBloadTickets.size()) {
                dBloadTicketsFilter.add(dBloadTickets.get(i));
            }
        }

        // The per-row mapping matches getTickets, so a column change usually needs the same edit
        // here, in getTickets and in getLastTicket.
        for (HashMap<String, Object> dBloadTicket : dBloadTicketsFilter) {
            Tickets mTickets = new Tickets();
            mTickets.setMunicipal(((String) dBloadTicket.get("MUNICIPAL")));
            mTickets.setNome(((String) dBloadTicket.get("NOME")));
            mTickets.setNote(((String) dBloadTicket.get("NOTE")));
            mTickets.setPrezzo(((String) dBloadTicket.get("IMPORTO")));
            mTickets.setSpecial(((String) dBloadTicket.get("SPECIAL_PRICE")));
            mTickets.setCostoRichiesta(((String) dBloadTicket.get("COSTO_RICHIESTA")));
            mTickets.setDurata(((String) dBloadTicket.get("VALIDITA")));
            mTickets.setOrdinamento(((Integer) dBloadTicket.get("ORDINAMENTO")));
            mTickets.setLeaf(((Boolean) dBloadTicket.get("IS_LEAF")));
            mTickets.setMsg(((String) dBloadTicket.get("MSG")));
            mTickets.setSequenza(((String) dBloadTicket.get("PROGRESSIVO")));
            mTickets.setData(((String) dBloadTicket.get("DATA_EMISSIONE")));
            mTickets.setOrario(((String) dBloadTicket.get("ORA_EMISSIONE")));
            mTickets.setMsgRecived(((Boolean) dBloadTicket.get("MSG_RECIVED")));
            mTickets.setDateMsgSend(((Date) dBloadTicket.get("DATE_SEND_MESSAGE")));
            mTickets.setCodiceDiVerifica(((String) dBloadTicket.get("CODICE_VERIFICA")));
            mTickets.setRegex(((String) dBloadTicket.get("REGEX ")));
            mTickets.setValiditaUnita((String) dBloadTicket.get("VALIDITA_UNITA"));
            mTickets.setValiditaValore((String) dBloadTicket.get("VALIDITA_VALORE"));
            mTickets.setSender((String) dBloadTicket.get("TICKET_SENDER"));
            mTickets.setColore((String) dBloadTicket.get("PATH_IMMAGINE_TICKET"));
            mTickets.setSms((String) dBloadTicket.get("TICKET_SMS"));

            ticketsList.add(mTickets);
        }

        return ticketsList;

    }

    /**
     * Returns 0 for a null name; otherwise the count comes straight from the database without
     * loading the rows.
     */
    public int getTicketsCount(String municipalName) {

        if (!ErrorManager.check(municipalName != null)) {
            return 0;
        }

        return getDatabase().getTicketsCount(municipalName);

    }

    /**
     * Fields are passed positionally, so their order must stay aligned with the parameters of
     * LocalDatabaseFacade.createTicket; a null ticket returns without writing.
     */
    public void addTicket(Tickets ticket) {

        if (!ErrorManager.check(ticket != null)) {
            return;
        }

        getDatabase().createTicket(ticket.getMunicipal(), ticket.getNome(), ticket.getPrezzo(), ticket.getCostoRichiesta(), ticket.getDurata(), ticket.getOrdinamento(),
                ticket.isLeaf(), ticket.getMsg(), ticket.getSequenza(), ticket.getData(), ticket.getOrario(), ticket.isMsgRecived(), ticket.getDateMsgSend(),
                ticket.getCodiceDiVerifica(), ticket.getRegex(), ticket.getColore(), ticket.getValiditaValore(), ticket.getValiditaUnita(), ticket.getSender(), ticket.getSms(),
                ticket.getNote(), ticket.getSpecialPrice());
    }

    /**
     * A null name returns without touching the database; otherwise the reset for that municipal is
     * delegated.
     */
    public void resetMyTicketUnreadMessages(String municipalName) {

        if (!ErrorManager.check(municipalName != null)) {
            return;
        }

        getDatabase().resetMyTicketUnreadMessages(municipalName);

    }

    public void clearSpoolId() {
        getDatabase().clearSpoolId();
    }

    /**
     * Stores the given spool id through the database facade with no argument check, unlike the
     * ticket methods.
     */
    public void updateSpoolId(String spoolId) {
        getDatabase().updateSpoolId(spoolId);
    }

    /**
     * Turns every municipal row into a Municipals object; returns an empty list when there are no
     * rows.
     */
    public List<Municipals> getMunicipals() {

        List<Municipals> municipalsList = new ArrayList<Municipals>();
        List<HashMap<String, Object>> dBmunicipals = getDatabase().loadMunicipals();

        for (HashMap<String, Object> dbMunicipal : dBmunicipals) {
            Municipals mMunicipal = new Municipals();
            mMunicipal.setNome(((String) dbMunicipal.get("NOME")));
            mMunicipal.setInfo(((String) dbMunicipal.get("INFO")));
            mMunicipal.setPathImmagineLogo(((String) dbMunicipal.get("PATH_IMMAGINE_LOGO")));
            mMunicipal.setWebsite(((String) dbMunicipal.get("WEBSITE")));
            mMunicipal.setLocalita(((String) dbMunicipal.get("LOCALITA")));
            mMunicipal.setNumeroTelefono(((String) dbMunicipal.get("NUMERO_TELEFONO")));
            mMunicipal.setOrdinamento(((Integer) dbMunicipal.get("ORDINAMENTO")));
            mMunicipal.setNote(((String) dbMunicipal.get("NOTE")));
            mMunicipal.setPartitaIva(((String) dbMunicipal.get("PARTITA_IVA")));
            mMunicipal.setRagioneSociale((String) dbMunicipal.get("RAGIONE_SOCIALE"));

            municipalsList.add(mMunicipal);
        }

        return municipalsList;

    }

    /**
     * A null list returns without writing; an empty list is still passed to the database.
     */
    public void addMunicipals(List<Municipals> municipalsList) {

        if (!ErrorManager.check(municipalsList != null)) {
            return;
        }

        getDatabase().createMunicipals(municipalsList);

    }

    /**
     * Returns null when the name is null or the lookup gives an empty map, so callers must handle
     * null for an unknown municipal.
     */
    public Municipals loadMunicipalByName(String municipalName) {

        if (!ErrorManager.check(municipalName != null)) {
            return null;
        }

        HashMap<String, Object> dbMunicipal = getDatabase().loadMunicipalByName(municipalName);

        if (!ErrorManager.check(dbMunicipal.size() != 0)) {
            return null;
        }

        Municipals mMunicipal = new Municipals();
        mMunicipal.setNome(((String) dbMunicipal.get("NOME")));
        mMunicipal.setInfo(((String) dbMunicipal.get("INFO")));
        mMunicipal.setPathImmagineLogo(((String) dbMunicipal.get("PATH_IMMAGINE_LOGO")));
        mMunicipal.setWebsite(((String) dbMunicipal.get("WEBSITE")));
        mMunicipal.setLocalita(((String) dbMunicipal.get("LOCALITA")));
        mMunicipal.setNumeroTelefono(((String) dbMunicipal.get("NUMERO_TELEFONO")));
        mMunicipal.setOrdinamento(((Integer) dbMunicipal.get("ORDINAMENTO")));
        mMunicipal.setNote(((String) dbMunicipal.get("NOTE")));
        mMunicipal.setPartitaIva(((String) dbMunicipal.get("PARTITA_IVA")));
        mMunicipal.setRagioneSociale((String) dbMunicipal.get("RAGIONE_SOCIALE"));

        return mMunicipal;

    }

    /**
     * Returns the municipal's tickets whose MSG_RECIVED column is true, mapped like getTickets,
     * except that regex and groups come from the MobileTicket lookup by municipal and message
     * instead of from the row.
     */
    public List<Tickets> getLastTicket(String mIdMunicipal) {

        if (!ErrorManager.check(mIdMunicipal != null)) {
            return null;
        }

        List<Tickets> ticketsList = new ArrayList<Tickets>();
        List<HashMap<String, Object>> dBloadTickets = getDatabase().loadTickets(mIdMunicipal);

        List<HashMap<String, Object>> dBloadTicketsFilter = new ArrayList<>();
        for (int i = 0; i < dBloadTickets.size(); i++) {
            // The column value is unboxed to a boolean for the filter; rows holding false are left
            // out.
            if (((Boolean) dBloadTickets.get(i).get("MSG_RECIVED"))) {
                dBloadTicketsFilter.add(dBloadTickets.get(i));
            }
        }

        for (HashMap<String, Object> dBloadTicket : dBloadTicketsFilter) {
            Tickets mTickets = new Tickets();
            mTickets.setMunicipal(((String) dBloadTicket.get("MUNICIPAL")));
            mTickets.setNome(((String) dBloadTicket.get("NOME")));
            mTickets.setNote(((String) dBloadTicket.get("NOTE")));
            mTickets.setPrezzo(((String) dBloadTicket.get("IMPORTO")));
            mTickets.setSpecial(((String) dBloadTicket.get("SPECIAL_PRICE")));
            mTickets.setCostoRichiesta(((String) dBloadTicket.get("COSTO_RICHIESTA")));
            mTickets.setDurata(((String) dBloadTicket.get("VALIDITA")));
            mTickets.setOrdinamento(((Integer) dBloadTicket.get("ORDINAMENTO")));
            mTickets.setLeaf(((Boolean) dBloadTicket.get("IS_LEAF")));
            mTickets.setMsg(((String) dBloadTicket.get("MSG")));
            mTickets.setSequenza(((String) dBloadTicket.get("PROGRESSIVO")));
            mTickets.setData(((String) dBloadTicket.get("DATA_EMISSIONE")));
            mTickets.setOrario(((String) dBloadTicket.get("ORA_EMISSIONE")));
            mTickets.setMsgRecived(((Boolean) dBloadTicket.get("MSG_RECIVED")));
            mTickets.setDateMsgSend(((Date) dBloadTicket.get("DATE_SEND_MESSAGE")));
            mTickets.setCodiceDiVerifica(((String) dBloadTicket.get("CODICE_VERIFICA")));

            // Looks up the ticket definition matching this row's municipal and message text; its
            // regex and groups are copied onto the result.
            Tickets mt = MobileTicket.getMobileTicket().getTicketFromMunicipalName(mTickets.getMunicipal(), mTickets.getMsg());
            mTickets.setRegex(mt.getRegex());
            mTickets.setGruppi(mt.getGruppi());
            mTickets.setValiditaUnita((String) dBloadTicket.get("VALIDITA_UNITA"));
            mTickets.setValiditaValore((String) dBloadTicket.get("VALIDITA_VALORE"));
            mTickets.setSender((String) dBloadTicket.get("TICKET_SENDER"));
            mTickets.setColore((String) dBloadTicket.get("PATH_IMMAGINE_TICKET"));
            mTickets.setSms((String) dBloadTicket.get("TICKET_SMS"));
            ticketsList.add(mTickets);
        }

        return ticketsList;

    }

    /**
     * A null name or a negative index returns without calling the database; otherwise the index
     * goes to removeTicket unchanged.
     */
    public void removeSingleTicket(String municipalName, int index) {

        if (!ErrorManager.check(municipalName != null)) {
            return;
        }
        if (!ErrorManager.check(index >= 0)) {
            return;
        }

        getDatabase().removeTicket(municipalName, index);
    }

    /**
     * Only canRetryLoopOfflineMessages advances the counter.
     */
    private void increaseRetryNumberLoopOfflineMessages() {
        retryNumber++;
    }

    /**
     * Retries granted since the last reset; shared by every caller because the class is a
     * singleton.
     */
    private int retryNumber = 0;

    /**
     * Grants three retries in a row, then refuses once and starts over. Starting from 0, calls one
     * to three return true and leave the counter at 1, 2 and 3; the fourth sees 3, resets it to 0
     * and returns false; the fifth returns true again.
     */
    public boolean canRetryLoopOfflineMessages() {
        boolean canRetry = false;
        int MAX_RETRY_NUMBER = 3; //numero FISSO di tentativi

        if (retryNumber < MAX_RETRY_NUMBER) {
            increaseRetryNumberLoopOfflineMessages();
            canRetry = true;
        } else {
            retryNumber = 0;
        }

        return canRetry;
    }

    /**
     * A null message id returns without an update; the thread id and account identifier are passed
     * through unchecked.
     */
    public void updateRemoveMessage(int threadId, String accountIdentifier, String idMessage, boolean isRemove) {

        if (!ErrorManager.check(idMessage != null)) {
            return;
        }

        getDatabase().updateSupportRemoveMessage(threadId, accountIdentifier, idMessage, isRemove);

    }

    /**
     * Same guard as updateRemoveMessage: only the message id is checked before the text is
     * updated.
     */
    public void updateTextMessage(int threadId, String idMessage, String newTextMessage) {

        if (!ErrorManager.check(idMessage != null)) {
            return;
        }

        getDatabase().updateTextMessage(threadId, idMessage, newTextMessage);
    }

    /**
     * Database lookup only; no server request is made.
     */
    public boolean existGroup(String remoteServerIdentifier) {

        return getDatabase().groupExists(remoteServerIdentifier);

    }

    public boolean existMessage(String serverMessageId) {

        return getDatabase().messageExist(serverMessageId);

    }

    public void updateArchivedId(String archivedId, String uniqueId) {
        getDatabase().updateArchivedId(archivedId, uniqueId);
    }

    public void updateArchivedIdSettingsTable(String archivedMessagesEnd) {

        getDatabase().updateArchivedIdSettingsTable(archivedMessagesEnd);
    }

    /**
     * Returns true only when the database reports the user deleted; then preferences are cleared
     * and the user reset, in that order. Any Throwable is caught and passed to
     * ErrorManager.exception. Because done is assigned before the cleanup, a failure inside
     * clearAll or User.reset still returns true.
     */
    public boolean deleteAccount() {
        boolean done = false;
        try {
            done = getDatabase().deleteUser();

            if (done) {

                SharedPreferencesUtils.getInstance().clearAll();
                User.reset();
            }
        } catch (Throwable t) {
            ErrorManager.exception(t);
        }
        return done;
    }


    /**
     * Requests the IP and version data from the account service and applies the response step by
     * step. Nothing is stored unless IP is a non-empty string. The ticket and shop files are
     * checked whenever FILE_VERSION is present; the gamification check also needs
     * GAMIFICATION_VERSION, and the strings download further needs CLUSTER and a STRINGS_VERSION
     * above the stored one.
     */
    public void loadIp() {

        ServerOperationsFactory.getAccountService().createGetIpOperation().execute(new OperationResult() {
            @Override
            public void onSuccess(Object object) {
                if (ErrorManager.check(object != null)) {

                    // The response is read as a HashMap keyed by field name, with each value cast
                    // to the type it is expected to carry.
                    String ip = (String) ((HashMap) object).get("IP");
                    if (ip == null || ip.isEmpty()) {
                        return;
                    }

                    // The IP and the current timestamp are saved before any version handling, so
                    // they are kept even when FILE_VERSION is missing.
                    SharedPreferencesUtils.getInstance().setIp(ip);
                    SharedPreferencesUtils.getInstance().setTimestamp(Utils.getTimestamp());
                    HashMap<String, Integer> filesVersion = (HashMap<String, Integer>) ((HashMap) object).get("FILE_VERSION");
                    if (filesVersion != null) {
                        checkAndUpdateTicketsFile(filesVersion);
                        checkAndUpdateShopsWindFile(filesVersion);

                        Integer gamificationVersion = (Integer) ((HashMap) object).get("GAMIFICATION_VERSION");
                        Integer stringsVersion = (Integer) ((HashMap) object).get("STRINGS_VERSION");
                        // Both block flags are unboxed from Boolean and stored only inside the
                        // FILE_VERSION branch.
                        boolean blockConsumer = (Boolean) ((HashMap) object).get("BLOCK_CONSUMER");
                        SharedPreferencesUtils.getInstance().setBlockConsumer(blockConsumer);
                        boolean blockCorporate = (Boolean) ((HashMap) object).get("BLOCK_CORPORATE");
                        SharedPreferencesUtils.getInstance().setBlockCorporate(blockCorporate);

                        //gestione della promozione gamification
                        if (gamificationVersion != null) {
                            // Gamification is applied before CLUSTER is read, so a missing cluster
                            // still lets the gamification change take effect.
                            checkAndUpdateGamificationVersion(gamificationVersion);

                            ArrayList<String> cluster = (ArrayList<String>) ((HashMap) object).get("CLUSTER");
                            if(cluster!=null){

                                Logger.d("XMPPOperationsFactory",cluster.toString());

                                SharedPreferencesUtils.getInstance().setCluster(cluster);

                                if (stringsVersion != null) {

                                    // Example: stored strings version 4 and server value 5 start
                                    // the download; a server value of 4 or lower does nothing. The
                                    // stored version changes only after the download succeeds.
                                    if (SharedPreferencesUtils.getInstance().getStringsVersion() < stringsVersion) {

                                        getStringsVersion(stringsVersion);
                                    }
                                }
                            }

                        }

                    }
                }
            }

            // The IP request failure is reported with SEVERE severity, while the support, rooms
            // and strings requests use RECOVERABLE.
            @Override
            public void onFail(Object object) {
                String errorMessage = ErrorCodeMapper.getErrorMessage(4);
                ErrorManager.error(errorMessage, ErrorManager.Severity.SEVERE);
            }
        });


    }


    /**
     * chiamata http per recuperare la lista delle stringhe testuali dal server
     *
     * @param version - versione dell'oggetto strigjhe
     */
    private void getStringsVersion(final int version) {

        // Runs the strings request directly, not through a queue.
        ServerOperationsFactory.getAccountService().createGetStringsOperation().execute(new OperationResult() {
            @Override
            protected void onSuccess(Object object) {

                // The result is used only when it is a GetStringsResponseModel; any other object
                // fails the check and leaves the stored version unchanged.
                if (ErrorManager.check(object != null && object instanceof GetStringsResponseModel)) {

                    GetStringsResponseModel getStringsResponseModel = (GetStringsResponseModel) object;

                    StringsInit.update(getStringsResponseModel);

                    // Saved after StringsInit.update, so if the update throws, the old version
                    // stays and a later loadIp asks for the strings again.
                    SharedPreferencesUtils.getInstance().setStringsVersion(version);

                }

            }

            @Override
            protected void onFail(Object object) {

                String errorMessage = ErrorCodeMapper.getErrorMessage(4);
                ErrorManager.error(errorMessage, ErrorManager.Severity.RECOVERABLE);

            }

        });

    }

    /**
     * Downloads the ticket list as bytes and writes it to the private file named by the
     * tickets_file resource, then stores the version passed in. An empty or null payload writes
     * nothing and keeps the old version, so the next version check requests the file again.
     * Download failures go to Utils.manageRetrofitErrorHttpOperation with SEVERE severity.
     */
    public void downloadTicketsFile(final Integer ticketNewVersion) {

        ServerOperationsFactory.getHelperService().createGetTicketsListOperation().execute(new OperationResult() {
            @Override
            public void onSuccess(Object object) {
                if (ErrorManager.check(object != null)) {
                    byte[] newTicketList = (byte[]) object;

                    if (newTicketList.length > 0) {
                        FileOutputStream outputStream = null;
                        try {
                            // MODE_PRIVATE replaces any existing file content instead of appending
                            // to it.
                            outputStream = Application.getInstance().openFileOutput(Application.getInstance().getString(R.string.tickets_file), Context.MODE_PRIVATE);
                            outputStream.write(newTicketList);
                            outputStream.close();

                            // Saving the version only after the write means a failed write leaves
                            // the stored version below the server's, so a later check downloads
                            // again.
                            SharedPreferencesUtils.getInstance().setTicketVersion(ticketNewVersion);

                        } catch (FileNotFoundException e) {
                            Logger.printStackTrace(e);
                        } catch (IOException e) {
                            Logger.printStackTrace(e);
                        } catch (Exception e) {
                            Logger.printStackTrace(e);
                        } finally {
                            if (outputStream != null) {
                                try {
                                    outputStream.close();
                                } catch (IOException e) {
                                    Logger.printStackTrace(e);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onFail(Object object) {
                Utils.manageRetrofitErrorHttpOperation(object, ErrorManager.Severity.SEVERE);

            }
        });


    }

    /**
     * Reads the stream line by line with the platform default charset and appends a newline after
     * every line, the last included, so "a\r\nb" becomes "a\nb\n". Closing the reader also closes
     * the given stream.
     */
    public static String convertStreamToString(java.io.InputStream is) throws Exception{
        java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        reader.close();
        return sb.toString();
    }

    /**
     * Reads the whole file into a string through convertStreamToString and then closes the input
     * stream; read errors propagate to the caller.
     */
    public static String getStringFromFile(FileInputStream fin) throws Exception{
        String ret = convertStreamToString(fin);
        //Make sure you close all streams.
        fin.close();
        return ret;
    }

    /**
     * Compares the server's "ticket" version with the stored one, counting a missing entry as 0.
     * Example: stored 3 and server 5 start the download of version 5 and set the municipals
     * force-update flag; server 3 or a missing entry does neither. The last-check time is recorded
     * in every case.
     */
    private void checkAndUpdateTicketsFile(HashMap<String, Integer> filesVersion) {

        Integer ticketNewVersion = filesVersion.get("ticket");
        int ticketVersion = SharedPreferencesUtils.getInstance().getTicketVersion();

        if (ticketNewVersion == null) {
            ticketNewVersion = 0;
        }

        // Both the download and the force flag need a strictly higher server version; an equal or
        // lower one is ignored.
        if (ticketNewVersion > ticketVersion) {
            Services.getInstance().downloadTicketsFile(ticketNewVersion);
            SharedPreferencesUtils.getInstance().setFourceUpdateMunicipals(true);
        }

        SharedPreferencesUtils.getInstance().setLastUpdateVersionFile(Calendar.getInstance().getTimeInMillis());
    }
    /**
     * crea il gruppo o aggiunge il contatto se è gia stato creato
     */
    private void createFollowMeGroupIfNeed(final HashSet<Contact> hashUsers, final OperationResult resultListener) {

        //l'utenete ha gia il gruppo preesistente
        try {
            //operazione di aggiunta contatto
            User.getRegisteredUser().getThreadManager().getFindMeGroup().addUsers(hashUsers, true, resultListener);

        }catch (FindMeGroupNotFound e){
            //operazione di creazione gruppo

            //creo il gruppo con i nuovi contatti
            User.getRegisteredUser().getThreadManager().createNewGroup(Utils.getNameGroupFollowMe(),null, hashUsers,resultListener,false);
        }

    }
    /**
     * crea o aggiunge contatto in un gruppo seguimi
     */
    public void startSeguimi(HashSet<Contact> hashUsers,  final OperationResult resultListener) {
        // When the check returns true it has already handled the request, either by failing the
        // listener or by removing the contact and re-creating the group in the removal callback.
        // Only on false are the contacts added to the existing find-me group or, when
        // FindMeGroupNotFound is thrown, a new follow-me group is created with them.
        if (!checkIfContactExistInFollowMeGroupAndIfFollowMeIsActive(hashUsers, resultListener)) {

            createFollowMeGroupIfNeed(hashUsers, resultListener);
        }
    }

    /**
     * ritorna true se uno dei contatti è gia in un gruppo seguimi: in quel caso fallisce se il seguimi è attivo,
     * altrimenti rimuove il contatto dal gruppo e poi ricrea/aggiorna il gruppo
     */
    private boolean checkIfContactExistInFollowMeGroupAndIfFollowMeIsActive(HashSet<Contact> hashUsers, final OperationResult resultListener){

        //controllo se l'utente gia presente nel gruppo
        List<Thread> groupThreads = User.getRegisteredUser().getThreadManager().getGroup();

        // Each element of getGroup is cast to Group, so the list is expected to hold only Group
        // threads.
        for (Thread mRosterThread:groupThreads){
            String mRosterThreadIdentifier = ((Group)mRosterThread).getServerId();

            // Only groups whose server id starts with the follow-me name are examined.
            if(mRosterThreadIdentifier.startsWith(Utils.getNameGroupFollowMe())) {
                //se l'utente è gia presente nel gruppo, non lo gli reinvio il comando

                for (Contact hashUser : hashUsers) {
                    // The first contact found in a follow-me group decides the outcome, and the
                    // method returns true right after handling it, so later contacts and groups
                    // are not examined.
                    if (((Group) mRosterThread).getUsers().contains(hashUser)) {

                        //mostro messaggio di errore (utente non aggiunto in quanto gia in Target)
                        if (FindMeManager.getInstance().isActiveFollowMeForThisContact(hashUser.getAccountIdentifier())) {
                            // An active follow-me for this contact fails the request with the
                            // user_exist_in_group message taken from the current activity.
                            resultListener.failed(Application.getInstance().getCurrentActivity().getString(R.string.user_exist_in_group));
                        } else {
                            //faccio l'uscita dal gruppo, unsubscripe e poi la crea l'aggiunta
                            Set<Contact> contactList = new HashSet<>();
                            contactList.add(hashUser);
                            //operazione di rimozione utenti
                            ((Group) mRosterThread).removeUsers(contactList, true, new OperationResult() {
                                @Override
                                public void onSuccess(Object object) {
                                    Logger.i("startSeguimi**removeUsers", "onSuccess");
                                    //ritorno il messaggio di creazione gruppo
                                    createFollowMeGroupIfNeed(hashUsers, resultListener);
                                }

                                @Override
                                public void onFail(Object object) {
                                    Logger.i("startSeguimi**removeUsers", "onFail");
                                    // A failed removal passes its error object to the caller's
                                    // listener, and no group is created.
                                    resultListener.failed(object);
                                }

                            });
                        }
                        // Returning true tells startSeguimi not to add the contacts itself; in the
                        // removal branch the add happens later, in the removal callback.
                        return true;
                    }
                }



            } //altrimenti richiamo il metodo che crea il nuovo gruppo
        }
        // None of the selected contacts is in any follow-me group.
        return false;
    }

    /**
     * Same version rule as the ticket check, for the "shops" entry: a missing entry counts as 0, a
     * strictly higher server version triggers the download and the shops force-update flag, and
     * the last-check time is recorded either way.
     */
    private void checkAndUpdateShopsWindFile(HashMap<String, Integer> filesVersion) {

        Integer shopsWindNewVersion = filesVersion.get("shops");
        int shopsWindVersion = SharedPreferencesUtils.getInstance().getShopsWindVersion();

        if (shopsWindNewVersion == null) {
            shopsWindNewVersion = 0;
        }

        if (shopsWindNewVersion > shopsWindVersion) {
            downloadShopsWindsFile(shopsWindNewVersion);
            SharedPreferencesUtils.getInstance().setFourceUpdateShopsWind(true);
        }

        SharedPreferencesUtils.getInstance().setLastUpdateVersionFile(Calendar.getInstance().getTimeInMillis());
    }

    /**
     * Any change of the gamification version is stored, a decrease included. Version 0 hides the
     * promotion; any other new value shows it and sends a local "PROMO" broadcast with PROMO_TYPE
     * set to PROMO_GAMIFICATION. Example: stored 0 and server 3 show and broadcast; stored 3 and
     * server 0 hide without a broadcast; equal values do nothing.
     */
    private void checkAndUpdateGamificationVersion(int gamificationVersionNew) {

        int gamificationVersionOld = SharedPreferencesUtils.getInstance().getGamificationVersion();
        if (gamificationVersionNew != gamificationVersionOld) {

            Logger.i(TAG, "gamificationVersion Changed: gamificationVersion " + gamificationVersionNew + "!= gamificationOldVersion "+gamificationVersionOld);

            SharedPreferencesUtils.getInstance().setGamificationVersion(gamificationVersionNew);
            if(gamificationVersionNew==0){
                SharedPreferencesUtils.getInstance().setGamificationShow(false);
            }else{
                SharedPreferencesUtils.getInstance().setGamificationShow(true);
                // Sent through LocalBroadcastManager, so only receivers registered inside this
                // app's process get it.
                Intent intent = new Intent("PROMO");
                intent.putExtra("PROMO_TYPE", "PROMO_GAMIFICATION");
                LocalBroadcastManager.getInstance(Application.getInstance()).sendBroadcast(intent);

            }
        }
    }


    /**
     * Same download pattern as downloadTicketsFile, writing to the shops file resource name and
     * storing the shops version after the write.
     */
    private void downloadShopsWindsFile(final Integer shopsWindNewVersion) {

        ServerOperationsFactory.getHelperService().createGetShopsWindListOperation().execute(new OperationResult() {
            @Override
            public void onSuccess(Object object) {
                if (ErrorManager.check(object != null)) {
                    byte[] newShopsWindList = (byte[]) object;

                    if (newShopsWindList.length > 0) {
                        FileOutputStream outputStream = null;
                        try {
                            outputStream = Application.getInstance().openFileOutput(Application.getInstance().getString(R.string.shops_wind_file), Context.MODE_PRIVATE);
                            outputStream.write(newShopsWindList);
                            outputStream.close();

                            // The version is stored before the shops list is reloaded, so an
                            // exception during the reload is only logged and does not undo the
                            // version.
                            SharedPreferencesUtils.getInstance().setShopsWindVersion(shopsWindNewVersion);

                            // The downloaded shops become contacts now, so a link to a shop's chat
                            // finds its contact.
                            ShopsWind.getShopsWind().getShopsWindList();

                        } catch (FileNotFoundException e) {
                            Logger.printStackTrace(e);
                        } catch (IOException e) {
                            Logger.printStackTrace(e);
                        } catch (Exception e) {
                            Logger.printStackTrace(e);
                        } finally {
                            if (outputStream != null) {
                                try {
                                    outputStream.close();
                                } catch (IOException e) {
                                    Logger.printStackTrace(e);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onFail(Object object) {
                Utils.manageRetrofitErrorHttpOperation(object, ErrorManager.Severity.SEVERE);
            }
        });


    }

    /**
     * cerco il gruppo find me
     */
    public Group getFindGroup(String serverIdentifier) {

        // Returns the first group, in getGroup order, whose server id starts with "seguimi_"
        // followed by the identifier, or null when none matches.
        List<Thread> groupThreads = User.getRegisteredUser().getThreadManager().getGroup();

        for (Thread mRosterThread:groupThreads){
            String mRosterThreadIdentifier = ((Group)mRosterThread).getServerId();
            String nameGroup = ("seguimi_"+serverIdentifier);
            if(mRosterThreadIdentifier.startsWith(nameGroup)) {

                return (Group)mRosterThread;

            }
        }
        return null;
    }
    /**
     * cerco il gruppo find me di un amico tramite MSISDN
     */
    public ResultMessagePosition loadFindGroupMessages(String serverIdentifier,  Date dateOfSend, Date dateOfExpire) {

        // Filled with the positions of location messages sent strictly between dateOfSend and
        // dateOfExpire.
        ArrayList<LatLng> locationList = new ArrayList<>();
        Date messageSendDate = null;

        List<Thread> groups = User.getRegisteredUser().getThreadManager().getGroup();
        for (Thread thread : groups) {
            // Only the first group whose server id starts with "seguimi_" plus the identifier is
            // read, because the method returns inside the loop for it.
            if (!((Group) thread).getServerId().startsWith("seguimi_" + serverIdentifier))
            {
                continue;
            }

            String remoteServerIdentifier = ((Group) thread).getServerId();

            int messagesCount = thread.getMessagesCount();
            Logger.i("loadFindGroupMessages", "group.getMessagesCount()=" + messagesCount);
            // Asks for all messages by passing the full count with offset 0.
            List<Message> messages = thread.getMessages(messagesCount,0);
            // A matching group with no messages gives an empty list and an empty date string.
            if (messages == null || messages.size() <= 0) {
                return new ResultMessagePosition(locationList, "");
            }

            for (Message message : messages) {
                if (message instanceof LocationMessage) {

                    Date messageLocationSendDate = ((LocationMessage) message).getSendDate();
                    if(messageLocationSendDate!=null) {
                        // Both bounds are exclusive: a message sent exactly at dateOfSend or at
                        // dateOfExpire is left out.
                        if (messageLocationSendDate.after(dateOfSend) && messageLocationSendDate.before(dateOfExpire)) {
                            Logger.i("loadFindGroupMessages", "MessageLocation locMessSendDate=" + messageLocationSendDate);
                            // Overwritten on every match, so the returned date is that of the last
                            // in-range location in message order.
                            messageSendDate = messageLocationSendDate;

                            Double messageLocationLat = ((LocationMessage) message).getLat();
                            Double messageLocationLng = ((LocationMessage) message).getLng();

                            LatLng lenghtLongLatMessage = new LatLng(messageLocationLat,messageLocationLng);
                            locationList.add(lenghtLongLatMessage);
                        }
                    }
                    else{
                        continue;
                    }

                }
            }
            Logger.i("loadFindGroupMessages", "locations.size()=" + locationList.size());
            // The list keeps message order; the date string is produced by
            // Utils.getFormattedDatetimeString.
            return new ResultMessagePosition(locationList, Utils.getFormattedDatetimeString(messageSendDate));
        }

        // No matching group: an empty list and an empty date string.
        return new ResultMessagePosition(locationList, "");

    }
    /*
    l'obiettivo del metodo è ritornare solo i messaggi EVENT
     */
    public ArrayList<EventMessage> loadEventGroupMessages(String serverIdentifier) {

        ArrayList<EventMessage> eventMessagesList = new ArrayList<>();

        // The group is looked up by exact server identifier and all of its messages are read from
        // offset 0; only EventMessage instances are kept, in message order, and an empty list is
        // returned when there are none.
        Thread group = User.getRegisteredUser().getThreadManager().getGroup(serverIdentifier);

        int messagesCount = group.getMessagesCount();
        Logger.i("loadEventGroupMessages", "group.getMessagesCount()=" + messagesCount);
        List<Message> messages = group.getMessages(messagesCount,0);
        if (messages == null || messages.size() <= 0) {
            return eventMessagesList;
        }

        for (Message message : messages) {
            if (message instanceof EventMessage) {

                EventMessage eventMessage = (EventMessage)message;
                eventMessagesList.add(eventMessage);

            }
        }

        return eventMessagesList;
    }

    /**
     * rimuove il contatto dal primo gruppo il cui identificativo inizia con il nome indicato
     */
    public void exitGroupIfServerIdStartWithString(String nameGroupFindMe, final Contact contact) {
        List<Thread> groupThreads = User.getRegisteredUser().getThreadManager().getGroup();
        for (Thread mRosterThread:groupThreads){
            String mRosterThreadIdentifier = ((Group)mRosterThread).getServerId();
            // Only the first group with the given prefix is used; the break stops right after its
            // removal is started, and the removal result is only logged.
            if(mRosterThreadIdentifier.startsWith(nameGroupFindMe)) {
                final Set<Contact> usersList = new HashSet<>();
                usersList.add(contact);
                ((Group) mRosterThread).removeUsers(usersList, true, new OperationResult() {
                    @Override
                    public void onSuccess(Object object) {
                        Logger.i("exitGroupIfServerIdStartWithString - removeUsers", "onSuccess");

                    }

                    @Override
                    public void onFail(Object object) {
                        Logger.i("exitGroupIfServerIdStartWithString - removeUsers", "onFail");

                    }

                });
                break;
            }
        }


    }

    /**
     * Passes the sticker set straight to the database and returns its success flag.
     */
    public boolean addStickerSet(String id, String name, String author, boolean bEnable, int version, ArrayList<StickerObject> listSticker) {

        return getDatabase().addStickerSet(id, name, author, bEnable, version, listSticker);
    }

    public boolean deleteStickersSet(String stickerSetId ) {
        return getDatabase().deleteStickerSet(stickerSetId);
    }

    /**
     * Static so it can be used without the singleton; returns whatever existMunicipal reports for
     * the id.
     */
    public static Boolean isMunicipal(String argumentId) {
        return getDatabase().existMunicipal(argumentId);
    }

    /**
     * Sends each stored location as a separate message in the conversation with the location
     * service contact. Nothing is sent, and every location stays stored, when there are no
     * locations, the contact is unknown or no conversation with it exists; this method does not
     * create one.
     */
    public void sendPositionsByXmppRoute(){

        List<DBLocation> locations = getDatabase().loadLocations();
        if (locations!=null && !locations.isEmpty()) {

            Contact lineServiceContact = User.getRegisteredUser().getContactBook().getContact(UtilsContact.getLOCATION_SERVICE_AI());

            if(lineServiceContact!=null){

                Thread thread = User.getRegisteredUser().getThreadManager().getConversation(lineServiceContact.getAccountIdentifier());
                if(thread!=null){

                    for(final DBLocation location: locations){

                        // Each message uses the current time as its send date and carries the
                        // stored fix date.
                        LocationSendMessage messageLoc = new LocationSendMessage(thread, new Date(), location.getLongitude(), location.getLatitude(), location.getDate(), User.getRegisteredUser().getAccountIdentifier(), null, 4, null);

                        // Each message that succeeds removes its own stored location and records the
                        // send time. A location whose message fails stays stored.
                        thread.sendMessage(messageLoc, new OperationResult() {
                            @Override
                            public void onSuccess(Object object) {
                                Logger.i(Services.TAG, "Location: Locations XMPP SENT");
                                getDatabase().removeLocation(location.getIdentifier());
                                SharedPreferencesUtils.getInstance().setMonitorLocationDate(new Date().getTime());
                            }

                            @Override
                            public void onFail(Object object) {
                                Logger.i(Services.TAG, "Location: Locations XMPP send ERROR");
                            }
                        }, false);

                    }

                }

            }

        }

    }

    /**
     * Sends all stored locations in one request to the helper service, each tagged with the
     * sender's identifier, app type and app version. On success every stored location is removed
     * and the monitor date updated; on failure they all stay for the next attempt.
     */
    public void sendPositionsByHttpRoute(){

        List<DBLocation> locations = getDatabase().loadLocations();
        if (locations!=null && !locations.isEmpty()) {

            // The sender is the account identifier stored in the database, not the one held by
            // User.
            String senderIdentifier = getDatabase().loadUserAccountIdentifier();

            List<SendLocationRequestModel> sendLocationRequestModels = new ArrayList<>();

            for(DBLocation location: locations){

                SendLocationRequestModel sendLocationRequestModel = new SendLocationRequestModel();
                sendLocationRequestModel.setLatitude(location.getLatitude());
                sendLocationRequestModel.setLongitude(location.getLongitude());
                // The fix time is sent as a decimal string of epoch milliseconds; for example 1500
                // ms becomes "1500".
                sendLocationRequestModel.setDate(""+location.getDate().getTime());
                sendLocationRequestModel.setMsisdn(senderIdentifier);
                sendLocationRequestModel.setAppType("android");
                sendLocationRequestModel.setAppVersion("1.6.7.4");

                sendLocationRequestModels.add(sendLocationRequestModel);

            }

            ServerOperationsFactory.getHelperService().createSendLocationsOperation(sendLocationRequestModels).execute(new OperationResult() {
                @Override
                public void onSuccess(Object object) {
                    Logger.i(Services.TAG, "Location: Locations HTTP SENT");
                    getDatabase().removeAllLocations();
                    SharedPreferencesUtils.getInstance().setMonitorLocationDate(new Date().getTime());

                }

                @Override
                public void onFail(Object object) {
                    Logger.i(Services.TAG, "Location: Locations HTTP send ERROR");
                }
            });
        }
    }

    /**
     * Handles the result of a credit transfer. Only a result equal to "success" counts; null or
     * any other value is just logged. On success, a confirmation InvioCreditoMessage is sent in
     * the same thread only when the current user is the donor. In both cases the chat history is
     * refreshed when the chat fragment on screen belongs to the donor or the receiver.
     */
    public static void receiveCreditTransferResponse(CreditTransferMessage messageCreditTranfer) {

        String conferma = messageCreditTranfer.getResult();
        if (conferma!=null && conferma.equals("success")){
            Logger.i("Trasferimento Credito", "Converma Ricevuta SUCCESS");
            if(messageCreditTranfer.getDonor().equals(User.getRegisteredUser().getAccountIdentifier())) { //don't print invio converma to receiver

                // The confirmation reuses the transfer's thread, send date, amount, message id and
                // server message id, with the current user as sender.
                InvioCreditoMessage messageCredit = new InvioCreditoMessage(messageCreditTranfer.getThread(),
                        messageCreditTranfer.getSendDate(),
                        messageCreditTranfer.getAmount(),
                        messageCreditTranfer.getMessageId(),
                        User.getRegisteredUser().getAccountIdentifier(),
                        messageCreditTranfer.getServerMessageId(),
                        0,
                        null);


                messageCreditTranfer.getThread().sendMessage(messageCredit, new OperationResult() {
                    @Override
                    public void onSuccess(Object object) {
                        Logger.i("Trasferimento Credito", "Invio converma riuscito");
                    }

                    @Override
                    public void onFail(Object object) {
                        Logger.i("Trasferimento Credito", "Invio converma fallito");
                    }
                }, false);
            }

        }
        else{
            Logger.i("Trasferimento Credito", "Converma Ricevuta ERROR");
        }
        // Runs for both outcomes; nothing is refreshed when there is no current activity or no
        // fragment under ChatFragment.TAG.
        FragmentActivity lastActivity = Application.getInstance().getCurrentActivity();
        if(lastActivity!=null){
            ChatFragment chatFragment = (ChatFragment) lastActivity.getSupportFragmentManager().findFragmentByTag(ChatFragment.TAG);
            // showStorico is called only when the adapter exists and the open conversation's
            // contact is one of the two parties of the transfer.
            if(chatFragment!=null && chatFragment.getChatAdapter()!=null && chatFragment.getConversationContact()!=null &&
                    (chatFragment.getConversationContact().getAccountIdentifier().equals(messageCreditTranfer.getDonor()) ||
                            chatFragment.getConversationContact().getAccountIdentifier().equals(messageCreditTranfer.getReceiver()))) {
                  chatFragment.showStorico();
            }
        }

    }
}
