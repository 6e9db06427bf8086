/*
 * Android Application subclass that keeps a static reference to itself and wires the app's shared
 * services at startup. onCreate stores the instance and calls initialization, which registers the
 * foreground listener and the connectivity receiver inline and hands the slower setup to
 * QueueCenter.auxQueue: image cache, ticket listeners, Crashlytics, Google Analytics, the address
 * book observer, the location request check and error forwarding. Ticket events from
 * EventsDispatcher become Tickets saved through Services, linked to a municipal contact and
 * conversation, and pushed to a visible TicketFragment. The current activity is held weakly so
 * other code can reach it without keeping it alive.
 */
package it.wind.windtalk.Utilities;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.provider.ContactsContract;
import android.support.multidex.MultiDex;
import android.support.v4.app.FragmentActivity;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import io.fabric.sdk.android.Fabric;

import it.wind.windtalk.Application.Errors.WindTalkException;
import it.wind.windtalk.Application.Foreground;
import it.wind.windtalk.Application.Manager.FindMeManager;
import it.wind.windtalk.DataModel.ContactBook.Contact;
import it.wind.windtalk.DataModel.Municipals;
import it.wind.windtalk.DataModel.Seguimi;
import it.wind.windtalk.DataModel.Services;
import it.wind.windtalk.DataModel.Tickets;
import it.wind.windtalk.DataModel.User;
import it.wind.windtalk.Foundations.Android.LocationService;
import it.wind.windtalk.Foundations.Android.NetworkStatusNotifier;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Events.EventsDispatcher;
import it.wind.windtalk.Foundations.Events.EventsDispatcherListener;
import it.wind.windtalk.Foundations.Events.GlobalEventsDispatcher;
import it.wind.windtalk.Foundations.Execution.Queue.DirectAsyncOperation;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Foundations.Utils.SharedPreferencesUtils;
import it.wind.windtalk.R;
import it.wind.windtalk.Services.Device.QueueCenter;
import it.wind.windtalk.UI.Activity.MyTicket.TicketActivity;
import it.wind.windtalk.UI.Activity.MyTicket.TicketFragment;
import it.wind.windtalk.Utilities.Gcm.GcmManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * Classe che permette di avere un riferimento all'applicazione ...
 */
public class Application extends android.app.Application
{
    /**
     * Created in initialization, so getGcmManager returns null until onCreate has run.
     */
    private GcmManager gcmManager;

    public static boolean requestAppend = false;

    public static final String TAG = Application.class.getSimpleName();

    //Referimento statico all'applicazione..
    private static Application application;

    //Google analytics
    public static GoogleAnalytics analytics;
    /**
     * analytics and tracker stay null until the queued startup task has run, and for good when
     * Play Services is not available, so callers must check them for null.
     */
    public static Tracker tracker;

    /**
     * Returns the instance stored by onCreate, or null if called earlier.
     */
    public static Application getInstance ()
        {
        return application;
        }

    @Override
    public void onCreate ()
        {
        super.onCreate();

        // Stored before initialization so the code it reaches, including the ticket handlers and
        // checkSeguimiAttivi, can call getInstance.
        application = this;

        //Inizializzo l'app ..
        initialization();
        }

    @Override
    protected void attachBaseContext ( Context base )
        {
        // super attaches the base context first; MultiDex.install needs that context and must
        // finish before onCreate so classes in secondary dex files can be loaded.
        super.attachBaseContext(base);

        //Abilito il MultiDex..
        MultiDex.install(this);
        }

    @Override
    public void onTerminate ()
        {
        super.onTerminate();
        }

    /**
     * The steps before the enqueue run inline in onCreate: they set the contacts update flag,
     * register NetworkStatusNotifier for connectivity broadcasts, give the current activity
     * reference an empty WeakReference so getCurrentActivity returns null instead of failing, and
     * create the GcmManager. All later setup runs as one operation handed to QueueCenter.auxQueue.
     */
    public void initialization ()
        {
        //Init foreground..
        initForeground();

        //TODO DA VERIFICARE
        //Setto come true, per permettere l'inserimento dei contatti altrimenti la prima volta non li carica ..
        SharedPreferencesUtils.getInstance(this).setContactsUpdateDone(true);

        //Registro il receiver per il controllo sulla rete internet ...
        registerReceiver(NetworkStatusNotifier.getInstance(), new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));

        //Reference all'activity corrente
        fragmentActivityWeakReference = new WeakReference<>(null);

        //GCM Manager ..
        gcmManager = new GcmManager();

        //Task per le altre inizializzazioni che richiedono molto tempo ...
        QueueCenter.auxQueue.enqueue(new DirectAsyncOperation() {
            // Order matters: Fabric.with must run before the Crashlytics.setString calls and
            // before initErrorManager installs the handler that reports to Crashlytics.
            @Override
            public void onExecute ()
                {
                //Carico la cache di fresco..
                initImageLoader(getApplicationContext());

                // Registers the ticket listeners on EventsDispatcher; a ticket event fired before
                // this point finds no listener from this class.
                initTicketSend();
                initTicketReceived();

                //Inizializzo Fabric & Crashlytics ..
                CrashlyticsCore core = new CrashlyticsCore.Builder()
                        .disabled(false)
                        .build();
                // The core built above, with reporting enabled, is passed inside the Crashlytics
                // kit.
                Fabric.with(Application.this, new Crashlytics.Builder().core(core).build(), new Crashlytics());

                //Init Google Analytics ...
                instanceGoogleAnalytics();
                //Stringo la versione per Crashlytics ....
                Crashlytics.setString("appVersion",getResources().getString(R.string.app_version));
                Crashlytics.setString("appBuild", getResources().getString(R.string.app_version_build));
                //Listener sul cambiamento della rubrica telefonica ...
                getApplicationContext().getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, new ContentObserver(null) {
                    // Called for changes under the contacts URI and its descendants, since
                    // notifyForDescendants is true; with a null Handler the callback runs on a
                    // binder thread, so ON_ADDRESSBOOK_CHANGED listeners must not assume the main
                    // thread.
                    @Override
                    public void onChange (boolean selfChange) {
                        EventsDispatcher.getInstance().fireEvent("ON_ADDRESSBOOK_CHANGED", null);
                    }
                });

                //Verifico se ho dei seguimi attivi ..
                checkSeguimiAttivi();

                //Inizializzo l'ErrorManager ...
                initErrorManager();
                }
        });
        }

    /**
     * Inizializza l'oggetto per gestire la foreground ...
     */
    private void initForeground ()
        {
        // The listener relays Foreground's transitions as ONAPPLICATION_RESUME and
        // ONAPPLICATION_PAUSE with no payload, on GlobalEventsDispatcher rather than the
        // EventsDispatcher used for ticket and address book events.
        Foreground.init(this);
        Foreground.get(this).addListener(new Foreground.Listener()
            {
            @Override
            public void onBecameForeground() {
                Logger.d("ONAPPLICATION_RESUME");
                GlobalEventsDispatcher.getInstance().fireEvent("ONAPPLICATION_RESUME", null);
            }

            @Override
            public void onBecameBackground() {
                Logger.d("ONAPPLICATION_PAUSE");
                GlobalEventsDispatcher.getInstance().fireEvent("ONAPPLICATION_PAUSE", null);
            }
        });
        }

    /**
     * Attiva google analytics
     */
    private void instanceGoogleAnalytics ()
        {
        //Init Google Analytics ...
        if ( GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS )
            {
            // Reached only when Play Services reports SUCCESS; otherwise analytics and tracker
            // keep their earlier values.
            analytics = GoogleAnalytics.getInstance(this);
            // The period is in seconds, so hits stored on the device are sent every 30 minutes.
            analytics.setLocalDispatchPeriod(1800);

            //Inizializziamo il tracker...
            tracker = analytics.newTracker(getResources().getString(R.string.tracker_id));
            // Exceptions are reported and advertising ID collection is off; screen views are sent
            // only when code sends them, since automatic activity tracking is disabled.
            tracker.enableExceptionReporting(true);
            tracker.enableAdvertisingIdCollection(false);
            tracker.enableAutoActivityTracking(false);
            }
        }

    /**
     * Inizializza la cache delle immagini ...
     */
    public static void initImageLoader (Context context)
        {
        // NORM_PRIORITY - 2 gives loader threads priority 3; one size per image is kept in memory;
        // disk files are named by an MD5 hash of the image URI; 50 * 1024 * 1024 is 52,428,800
        // bytes of disk cache; LIFO loads the most recently requested images first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024) // 50 Mb
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs() // Remove for release app
                .build();
        //Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
        }

    /**
     * Inizializza l'ErrorManager ..
     */
    private void initErrorManager ()
        {
        ErrorManager.enableAppTermination(false);
        ErrorManager.terminateOnSeverity(ErrorManager.Severity.SEVERE);

        Logger.i("Application", "doStartup - addEventHandler" + it.wind.windtalk.Foundations.Utils.Utils.getTimestamp());

        //Invio gli errori segnalati dall'ErrorManager a Crashlytics ...
        ErrorManager.addEventHandler(new ErrorManager.ErrorEventHandler()
            {
            // Logs every error, then sends Crashlytics either the original throwable or an
            // exception object built from the message.
            @Override
            public void onErrorEvent (String message, ErrorManager.Severity severity, Throwable throwable)
                {
                Logger.e("APPERROR", message);

                String exceptionClass;
                // A throwable at CRITICAL or SEVERE goes to Crashlytics as it is. Every other case
                // builds an exception from the message, using a class named after the app frame in
                // its stack text or the app's generic exception.
                if ( throwable != null && ( severity == ErrorManager.Severity.CRITICAL || severity == ErrorManager.Severity.SEVERE ) )
                    {
                    Crashlytics.logException(throwable);
                    }
                else
                    {
                    exceptionClass = getAirbrakeExceptionClass(message);

                    // null means the message had no app frame containing '(' to derive a name
                    // from.
                    if ( exceptionClass == null )
                        {
                        Crashlytics.logException(new WindTalkException(message));
                        }
                    else
                        {
                        Class airbrakeClass;
                        try
                            {
                            // A derived name with no matching class falls back to the generic
                            // exception.
                            airbrakeClass = Class.forName(exceptionClass);
                            }
                        catch ( ClassNotFoundException e )
                            {
                            Crashlytics.logException(new WindTalkException(message));
                            return;
                            }

                        try
                            {
                            // The derived class is created through its String constructor only at
                            // CRITICAL or SEVERE, so at lower severities a resolved class sends no
                            // report. A missing constructor, or a class that is not a Throwable,
                            // ends in the catch below and the generic exception.
                            if ( severity == ErrorManager.Severity.CRITICAL || severity == ErrorManager.Severity.SEVERE )
                                {
                                Crashlytics.logException(((Throwable) airbrakeClass.getConstructor(String.class).newInstance(message)));
                                }
                            }
                        catch ( Throwable e )
                            {
                            Crashlytics.logException(new WindTalkException(message));
                            }
                        }
                    }
                }
        });
        }

    /**
     * Ricava dallo stack trace del messaggio il nome della classe di eccezione
     * corrispondente alla prima classe dell'app, o null se non la trova.
     */
    private String getAirbrakeExceptionClass(String message)
    {
        // Example: the line of three tabs, the app package, then "Foo.Bar$1.run(Bar.java:10)"
        // leaves "Foo.Bar$1.run", which is cut at the last '$' to "Foo.Bar", becomes "Foo_Bar",
        // and yields Foo_BarException in the Application.Errors.Exceptions package. Without '$',
        // "Foo.Bar.baz" is cut at the last '.' to the same result.
        String exceptionClassName = null;

        // Stops at the first line that names the app package but not ErrorManager, which skips
        // ErrorManager's own frames.
        for (String line : message.split("\n")) {
            if (!line.contains("it.wind.windtalk.Foundations.Errors.ErrorManager") &&
                    line.contains("it.wind.windtalk.")) {
                // Cuts off as many characters as three tabs plus the package prefix, so the line
                // must begin with exactly that indentation for the class path to survive intact.
                String result = line.substring("\t\t\tit.wind.windtalk.".length());

                // A line without '(' yields no name, yet the break below still ends the search and
                // null is returned.
                int pos = result.indexOf("(");
                if (pos >= 0) {
                    result = result.substring(0, pos);

                    String separator = ".";
                    // '$' marks a nested or anonymous class, so cutting at the last '$' keeps the
                    // outer class; otherwise the last '.' drops the method name.
                    if (result.contains("$"))
                        separator = "$";

                    pos = result.lastIndexOf(separator);
                    exceptionClassName = result.substring(0, pos).replace('.', '_');

                    exceptionClassName = "it.wind.windtalk.Application.Errors.Exceptions." + exceptionClassName + "Exception";
                }
                break;
            }
        }
        return exceptionClassName;
    }

    public GcmManager getGcmManager ()
        {
        return gcmManager;
        }

    /**
     * Returns null when no activity was set or the one set has been garbage collected.
     */
    public FragmentActivity getCurrentActivity  ()   {
        return fragmentActivityWeakReference.get();
        }

    public void setCurrentActivity ( FragmentActivity mCurrentActivity )
        {
        // A weak reference lets a finished activity be collected even though the Application
        // outlives it.
        this.fragmentActivityWeakReference = new WeakReference<>(mCurrentActivity);
        }

    /**
     * Null until initialization replaces it; getCurrentActivity dereferences it without a check,
     * so it must not be called before onCreate.
     */
    private WeakReference<FragmentActivity> fragmentActivityWeakReference = null;

    private void checkSeguimiAttivi ()
    {
        // At startup, LocationService is started whenever an unexpired request remains.
        checkSeguimiAttivi(true);
    }

    /**
     * Verifico se ci sono richieste di localizzazione attive, se no fermo il servizio di localizzazione ..
     */
    private void checkSeguimiAttivi(boolean start) {
        Logger.i("checkSeguimiAttivi","checkSeguimiAttivi CHECK");
        Collection<Seguimi> seguimiAttivi = FindMeManager.getInstance().getSeguimiAttivi();

        // A null or empty collection stops LocationService but, unlike the branch with nothing
        // active, leaves the notification in place.
        if (seguimiAttivi != null && !seguimiAttivi.isEmpty()) {
            // An entry counts as active while the current time is not after its expiry date, so
            // one that expires at exactly this moment still counts.
            boolean active = false;
            ArrayList<Seguimi> toRemoves = new ArrayList<>();
            for (Seguimi seguimi : seguimiAttivi) {
                //Verifico se non è stato ancora scaduto ...
                if (!it.wind.windtalk.Foundations.Utils.Utils.getDatetime().after(seguimi.getExpiredDate())) {
                    active = true;
                } else {
                    toRemoves.add(seguimi);
                }
            }
            // Expired entries are removed in one call after the loop, so the collection is not
            // changed while it is being iterated. With two entries, one expired: that one is
            // removed, active is true, and the service starts when start is true.
            if (toRemoves.size() > 0 ) {
                FindMeManager.getInstance().removeSeguimi(toRemoves);
            }
            if ( !active ) {
                Logger.i("checkSeguimiAttivi","checkSeguimiAttivi STOP");
                //Cancello la notifica di localizzazione ...
                ((NotificationManager) getInstance().getSystemService(Context.NOTIFICATION_SERVICE))
                        .cancel(999);

                stopService(new Intent(getInstance(), LocationService.class));
            } else {
                if (start) {
                    startService(new Intent(getInstance(), LocationService.class));
                }
            }
        } else {
            Logger.i("checkSeguimiAttivi","checkSeguimiAttivi STOP");

            stopService(new Intent(getInstance(), LocationService.class));
        }
    }

    private void initTicketSend() {
        //Iscrivo il receiver ad ascoltare se si avviene l'invio del ticket ... settato a TRUE
        EventsDispatcher.getInstance().registerListener("ON_TICKET_SEND", new EventsDispatcherListener() {
            @Override
            public void onEvent (String eventName, Object object) {
                // The payload must be a HashMap whose TICKET entry is a Tickets object; a null
                // payload or a missing entry is ignored, and any other type throws
                // ClassCastException.
                if (object != null) {
                    Tickets tickets = (Tickets) ((HashMap) object).get("TICKET");
                    if (tickets != null) {
                        tickets.setMsgRecived(true);
                        tickets.setDateMsgSend(Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTime());

                        // received is false, so a visible TicketFragment only reloads its list,
                        // without removing an item or enabling the buy button.
                        addMunicipalContactAndRefreshAdapter(tickets.getMunicipal(), tickets, false);
                    }
                }
            }
        });
    }

    private void initTicketReceived() {
        //Iscrivo il receiver ad ascoltare se avviene la ricezione del ticket ...
        EventsDispatcher.getInstance().registerListener("ON_TICKET_RECEIVED", new EventsDispatcherListener() {
            @Override
            public void onEvent (String eventName, Object object) {
                if (object != null) {
                    // The payload is a map of strings; the loop copies only the eight keys named
                    // in the switch and ignores any other key.
                    HashMap<String, String> hashTicket = (HashMap<String, String>) object;
                    Tickets ticket = new Tickets();
                    for (String key : hashTicket.keySet()) {
                        switch (key) {
                            case "MUNICIPAL":
                                ticket.setMunicipal(hashTicket.get("MUNICIPAL"));
                                break;
                            case "DATA_EMISSIONE":
                                ticket.setData(hashTicket.get("DATA_EMISSIONE"));
                                break;
                            case "ORA_EMISSIONE":
                                ticket.setOrario(hashTicket.get("ORA_EMISSIONE"));
                                break;
                            case "DESCRIZIONE":
                                ticket.setDescrizione(hashTicket.get("DESCRIZIONE"));
                                break;
                            case "PROGRESSIVO":
                                ticket.setSequenza(hashTicket.get("PROGRESSIVO"));
                                break;
                            case "VALIDITA":
                                ticket.setDurata(hashTicket.get("VALIDITA"));
                                break;
                            case "IMPORTO":
                                ticket.setPrezzo(hashTicket.get("IMPORTO"));
                                break;
                            case "CODICE_VERIFICA":
                                ticket.setCodiceDiVerifica(hashTicket.get("CODICE_VERIFICA"));
                                break;
                        }
                    }

                    // These are copied directly, so an absent key sets the field to null;
                    // PATH_IMMAGINE_TICKET is stored through setColore.
                    ticket.setSender(hashTicket.get("TICKET_SENDER"));
                    ticket.setNome(hashTicket.get("NOME"));
                    ticket.setNote(hashTicket.get("NOTE"));
                    ticket.setColore(hashTicket.get("PATH_IMMAGINE_TICKET"));
                    ticket.setValiditaUnita(hashTicket.get("VALIDITA_UNITA"));
                    ticket.setValiditaValore(hashTicket.get("VALIDITA_VALORE"));
                    ticket.setDateMsgSend(Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTime());
                    ticket.setSms(hashTicket.get("TICKET_SMS"));

                    // MUNICIPAL both fills the ticket and names the contact to find or create;
                    // received is true.
                    addMunicipalContactAndRefreshAdapter(hashTicket.get("MUNICIPAL"), ticket, true);
                }
            }
        });
    }

    private void addMunicipalContactAndRefreshAdapter(String nameMunicipal, Tickets ticket, boolean received) {
        //Recupero il Municipal
        new Services();
        // Requires a registered user whose contact book is loaded.
        Contact municipalContact = User.getRegisteredUser().getContactBook().getContact(nameMunicipal);
        if (municipalContact == null) {
            //Se non lo trovo in agenda e il municipal esiste lo aggingo ...
            Municipals municipal = Services.getInstance().loadMunicipalByName(nameMunicipal);
            if (municipal != null) {
                // getIdentifier returns 0 when ic_myticket is not in the package, and getDrawable
                // then throws Resources.NotFoundException.
                int logoId = getInstance().getResources().getIdentifier("ic_myticket", "drawable", getInstance().getPackageName());
                Drawable logo = getInstance().getApplicationContext().getResources().getDrawable(logoId);
                byte[] photo = it.wind.windtalk.Foundations.Utils.Utils.getBytes(logo);
                String displayName = municipal.getNome();
                // The municipal's name fills every name argument, and the contact is then read
                // back with nameMunicipal rather than that name.
                User.getRegisteredUser().getContactBook().addContact(displayName, displayName, displayName, photo, false, displayName);
                municipalContact = User.getRegisteredUser().getContactBook().getContact(nameMunicipal);
            }
        }

        // The conversation is looked up by the contact's account identifier and created below if
        // absent.
        it.wind.windtalk.DataModel.Thread conversation = municipalContact == null ? null : User.getRegisteredUser().getThreadManager().getConversation(municipalContact.getAccountIdentifier());

        //TODO CONVERSATION NON SO SE E' UNA PRATICA CORRETTA ...
        if (conversation == null && municipalContact != null) {
            conversation = User.getRegisteredUser().getThreadManager().createNewConversation(municipalContact, true);
        }

        //Salvo il ticket
        Services.getInstance().addTicket(ticket);
        if (conversation != null) {
            // Runs after addTicket, so the saved ticket already exists when the conversation and
            // the filtered thread list are refreshed.
            conversation.update();

            //Aggiorno se necessario il filtro della conversazione ..
            User.getRegisteredUser().getThreadManager().updateFilteredThreads(conversation);
        }

        //TODO: RENDERE PARLANTE IL TICKET
        String descrizione = ticket.getDescrizione();
        if ( descrizione != null && !descrizione.isEmpty() ) {
            //Salvo di nuovo il ticket con la descrizione come testo, da visualizzare dentro la Thread.
            Tickets ticketText = ticket;
            // ticketText is the same object as ticket, so the received flag, timestamp and SMS
            // text set here change ticket too before addTicket runs a second time with the
            // description as the SMS text.
            ticketText.setMsgRecived(true);
            ticketText.setDateMsgSend(Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTime());
            ticketText.setSms(descrizione);

            Services.getInstance().addTicket(ticketText);
        }

        // Fired on every call, whether or not a TicketActivity is showing.
        GlobalEventsDispatcher.getInstance().fireEvent( "ON_REFRESH_VIEW", null );

        //Se la TicketActivity non è visibile all'utente non faccio niente.
        if (getInstance().getCurrentActivity() instanceof TicketActivity) {
            // The fragment is found by the tag TicketFragment; if none is found, the screen is
            // left unchanged.
            TicketFragment fragment = ((TicketFragment) getInstance()
                    .getCurrentActivity()
                    .getSupportFragmentManager()
                    .findFragmentByTag("TicketFragment"));
                        /*
                        Name of municipal
                         */
            if (fragment != null) {
                // The fragment's MUNICIPAL_NAME argument is resolved through Services and compared
                // with the ticket's municipal, so only the screen for that municipal changes.
                String shownMunicipalName = fragment.getArguments().getString("MUNICIPAL_NAME");
                Municipals municipal = Services.getInstance().loadMunicipalByName(shownMunicipalName);
                if (municipal != null && municipal.getNome().equals(ticket.getMunicipal())) {
                    if (received) {
                        // For a received ticket the adapter's last item is removed; the list is
                        // then replaced with every ticket Services holds for that municipal.
                        fragment.getAdapter().removeTicket(fragment.getAdapter().getItemCount() - 1, true);

                        //Abilito il tasto buy
                        fragment.enableBuyButton();
                    }
                    //Aggiorno i ticket della schermata ...
                    fragment.getAdapter().setTicketList(Services.getInstance().getTickets(ticket.getMunicipal()));

                }
            }


        }
    }
}
