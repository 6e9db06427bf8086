/*
 * Hosts the home screen of a registered user: onCreate sends users who are not registered, or who
 * still need their first profile update, to the intro screen and finishes, and otherwise builds a
 * toolbar, a navigation drawer and three bottom tabs that swap the threads, contacts and settings
 * fragments. Content shared from other apps takes two steps: handleIntent writes it into shared
 * preferences, and testExternalShare later reads it, clears it and forwards it. currentPosition
 * records the visible tab and is saved across recreation. onResume refreshes the profile header
 * and checks a server-supplied minimum version on a background thread, while a local "PROMO"
 * broadcast, registered only between onStart and onStop, can trigger the one-time gamification
 * dialog.
 */
package it.wind.windtalk.UI.Activity.Main;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Base64;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.squareup.picasso.Picasso;

import it.wind.windtalk.DataModel.ContactBook.Contact;
import it.wind.windtalk.DataModel.ContactBook.ContactBook;
import it.wind.windtalk.DataModel.Services;
import it.wind.windtalk.DataModel.StickersManager;
import it.wind.windtalk.DataModel.User;
import it.wind.windtalk.DataModel.UserProfile;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Events.EventsDispatcherListener;
import it.wind.windtalk.Foundations.Events.GlobalEventsDispatcher;
import it.wind.windtalk.Foundations.Execution.Queue.DefaultAsyncOperation;
import it.wind.windtalk.Foundations.Execution.Queue.RetryPolicy.NoRetry;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Foundations.TrackerHelper;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Foundations.Utils.SharedPreferencesUtils;
import it.wind.windtalk.Foundations.Utils.StorageUtility;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.Foundations.Utils.UtilsContact;
import it.wind.windtalk.R;
import it.wind.windtalk.Services.Device.QueueCenter;
import it.wind.windtalk.Services.Server.ServerOperationsFactory;
import it.wind.windtalk.UI.Activity.BaseActivity;
import it.wind.windtalk.UI.Activity.Chat.ChatActivity;
import it.wind.windtalk.UI.Activity.Forward.ForwardActivity;
import it.wind.windtalk.UI.Activity.Intro.IntroActivity;
import it.wind.windtalk.UI.Activity.InviteFriends.InviteFriendsActivity;
import it.wind.windtalk.UI.Activity.Main.Adapter.DrawerAdapter;
import it.wind.windtalk.UI.Activity.MyTicket.TicketsListActivity;
import it.wind.windtalk.UI.Activity.NewConversation.NewConversationActivity;
import it.wind.windtalk.UI.Activity.Profile.ProfileActivity;
import it.wind.windtalk.UI.Activity.Shop.ShopLocationActivity;
import it.wind.windtalk.UI.Dialog.GamificationDialog;
import it.wind.windtalk.UI.View.CustomTextView;
import it.wind.windtalk.UI.View.RmpAppirater;
import it.wind.windtalk.Utilities.Application;
import it.wind.windtalk.Utilities.CustomTypefaceSpan;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as the click listener for the three tab icons and as the query listener for the toolbar
 * SearchView, which filters whichever list fragment is showing.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener,SearchView.OnQueryTextListener {

    public static final String TAG = MainActivity.class.getSimpleName();

    private DrawerLayout            mDrawerLayout;
    /**
     * Created in initizializationMainViewActivity; onPostCreate, onOptionsItemSelected and
     * onConfigurationChanged all forward to it, so they expect the view setup to have run.
     */
    private ActionBarDrawerToggle   drawerToggle;
    /**
     * Stays null until onCreateOptionsMenu inflates the menu; clearSearchView checks for that
     * before touching it.
     */
    private SearchView              searchView;

    private ImageView               avatarImageView;
    private CustomTextView          nicknameTextView;
    /**
     * Shows the account identifier without its first four characters (see initializeElements).
     */
    private CustomTextView          phoneNumberTextView;

    /**
     * Exactly one of these three icons is set activated by each branch of tabSelected, which marks
     * the selected tab.
     */
    private ImageView               tabThreadsImageView;
    private ImageView               tabContactsImageView;
    private ImageView               tabSettingsImageView;

    /**
     * Bundle key under which onSaveInstanceState stores currentPosition and onCreate reads it
     * back.
     */
    private final String CURRENT_POSITION   = "CURRENT_POSITION";
    private final String INTENT             = "INTENT";

    /**
     * Static hook, so it is shared by every instance and outlives any one of them; when set,
     * onStart hands the activity to it instead of selecting the default tab.
     */
    public static  MainActivityEventListener eventsListener;
    public interface MainActivityEventListener{
        void activityCreated(MainActivity activity);
    }

    /**
     * Index of the visible tab: 0 threads, 1 contacts, 2 settings, and -1 while no tab has been
     * shown yet; onStart and onSaveInstanceState test for -1.
     */
    private int     currentPosition         = -1;

    /**
     * Set by handleIntent when a shared attachment arrives without storage permission; onResume
     * consumes it once, asking for the permission and showing a toast.
     */
    private boolean requestExternalStorage  = false;
    /**
     * Guards the re-entrant call inside tabSelected; every branch of tabSelected resets it to
     * false before returning.
     */
    private boolean setCurrentItemPager     = false;

    /**
     * Every branch calls super.onCreate before finishing or returning, as Android requires; the
     * registered branch delays it until the share intent is read and the certificate listener is
     * registered, and only then calls setContentView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Makes this the current activity, so code that goes through
        // Application.getInstance().getCurrentActivity(), such as some drawer items and the
        // version dialog, targets this screen.
        Application.getInstance().setCurrentActivity(this);

        // Screen tracking runs as a queued asynchronous operation with no retry, off the creation
        // path; it reports success on the result when one is given, so the queue sees the
        // operation as finished.
        QueueCenter.auxQueue.enqueue(new DefaultAsyncOperation() {
            @Override
            public void execute(OperationResult res) {
                TrackerHelper.sendScreen(TrackerHelper.ScreenName.SPLASH.getScreenName(), MainActivity.this);
                if (res != null) {
                    res.succeded(null);
                }
            }
        },null,new NoRetry());

        User.getRegisteredUser();

        if(!User.isUserRegistered()){

            /* L'utente non è loggato presento al'activity di intro */
            Intent intent = new Intent(this, IntroActivity.class);
            startActivity(intent);
            super.onCreate(savedInstanceState);
            finish();

        }else{

            User.getRegisteredUser().authenticate(null);

            /** SE è al primo login visualizzo prima il wizard di configurazione profile poi passo alla home page */
            if(User.isFirstProfileUpdate()){
                String [] show = new String[]{ "SHOW_WIZARD_PARAM"};
                Intent intent = new Intent(this, IntroActivity.class);
                Bundle extras = new Bundle();
                extras.putStringArray("SHOW_WIZARD_PARAM",show);
                intent.putExtras(extras);
                startActivity(intent);
                super.onCreate(savedInstanceState);
                finish();
            }else{

                Services.getInstance().initGcmAndStartMain(false);

                // May open a chat straight away if the launching intent or stored preferences name
                // an external shop contact.
                checkShopScheme(this, getIntent());

                // The third argument is true when the activity is being recreated from saved
                // state, so a share intent that was already handled before recreation is not
                // processed twice.
                handleIntent(getIntent(), false, savedInstanceState == null ? false : true);

                //controllo se si è verificato un errore di connessione a causa di un certificato non valido
                GlobalEventsDispatcher.getInstance().registerListener("ON_CONNECTION_CERTIFICATE_ERROR", new EventsDispatcherListener() {
                    @Override
                    public void onEvent(String event, Object sender) {
                        Utils.showAlertDialog(MainActivity.this, R.string.app_name, R.string.error_certificate_connection, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                System.exit(0);
                            }
                        });
                    }
                });

                super.onCreate(savedInstanceState);

                setContentView(R.layout.activity_main);

                setAccountIdCrashlytics();

                StickersManager.getInstance();
                checkAccessMainActivity();

                // Looks up views, so it must come after setContentView; the calls above it do not
                // touch the layout.
                initizializationMainViewActivity();

                // Restores the saved tab; because currentPosition is still -1 here, tabSelected
                // goes ahead, and onStart then skips selecting the default tab.
                if (savedInstanceState != null ) {
                    final int currentPositionSaved = savedInstanceState.getInt(CURRENT_POSITION, currentPosition);
                    tabSelected(currentPositionSaved);
                }

                showRatingPopup();

                /** Invia le posizioni tramite XMPP */
                Services.getInstance().sendPositionsByXmppRoute();
            }
        }
    }

    /**
     * Works in two phases: it first parses a shop URL from the intent into shared preferences,
     * then, whenever a stored shop id exists, opens the chat with that contact and clears the
     * stored value.
     */
    public static void checkShopScheme(Activity activity, Intent i) {

        /** Ottiene lo shema di ritorno del negozio dall'intent o da shared pref */
        String urlSchemeShop = i.getStringExtra("URL-SCHEME");
        String datainUri = i.getDataString();
        // The URL-SCHEME extra takes precedence; the intent's data string is used only when that
        // extra is missing and the data starts with the app's own scheme prefix.
        if (urlSchemeShop != null || (datainUri != null && datainUri.startsWith("windtalk"))) {
            if (urlSchemeShop == null) urlSchemeShop = datainUri;
            // The anchored pattern needs the scheme followed by three non-empty segments with no
            // whitespace or slashes, case-insensitive; a shorter URL does not match and nothing is
            // stored.
            String regexSchemaShop = "^windtalk:\\/\\/([^\\s\\/]+)\\/([^\\s\\/]+)\\/([^\\s\\/]+)";
            int flag = Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL;
            Pattern patternSchemaShop = Pattern.compile(regexSchemaShop, flag);
            Logger.i("IntroActivity",regexSchemaShop + "**" + urlSchemeShop);
            Matcher matchSchemaShop = patternSchemaShop.matcher(urlSchemeShop);
            ArrayList<String> parameterSchemaShop = new ArrayList<>();
            if (matchSchemaShop.find() && matchSchemaShop.groupCount() > 0) {

                for (int groupIndex = 0; groupIndex <= matchSchemaShop.groupCount(); groupIndex++)
                    parameterSchemaShop.add(groupIndex, matchSchemaShop.group(groupIndex));

                if (parameterSchemaShop.size() > 0) {

                    /* Salva i parametri dello schema del negozio nelle shared pref */
                    SharedPreferencesUtils.getInstance(Application.getInstance()).setExternalTalkShop(parameterSchemaShop);
                }
            }
        }

        /** Verifica se esiste un contatto shop external wind talk */
        String externalShop = SharedPreferencesUtils.getInstance().getExternalTalkShopId();
        // The stored id is cleared before the result is checked, so the chat opens at most once
        // per stored shop; if no contact with that id exists, nothing opens but the preference is
        // still reset.
        if (externalShop != null && !externalShop.isEmpty()) {

            Contact contact = User.getRegisteredUser().getContactBook().getContact(externalShop);

            /** Resetta lo shop esterno e apre la chat */
            SharedPreferencesUtils.getInstance().setExternalTalkShop(null);
            if (contact != null) {
                Utils.goTo(activity, ChatActivity.class, "IDENTIFIER_PARAM", contact.getAccountIdentifier());
            }
        }
    }

    /**
     * Il metodo inserisce l'accountIdentifier di Crashlytics in modo da migliorare il debug dei problemi segnalati
     * dall'utente
     */
    private void setAccountIdCrashlytics() {
        // The identifier is sent to Crashlytics as Base64 of its UTF-8 bytes; if encoding throws,
        // the raw identifier is used instead and the exception goes to ErrorManager.
        String accountiIdentifier = User.getRegisteredUser().getAccountIdentifier();
        String accountiIdentifierBase64 = accountiIdentifier;
        try {
            accountiIdentifierBase64 = Base64.encodeToString(accountiIdentifier.getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException uee) {
            ErrorManager.exception(uee);
        }
        Crashlytics.setUserIdentifier(accountiIdentifierBase64);
        Crashlytics.setString("appVersion", getResources().getString(R.string.app_version));
        Crashlytics.setString("appBuild", getResources().getString(R.string.app_version_build));
        // The msisdnProfile preference value is attached to crash reports as a plain integer.
        Crashlytics.setInt("msisdnProfile", SharedPreferencesUtils.getInstance().getMsisdnProfile());
    }


    /**
     * Binds the drawer header (avatar, nickname, number, version), the tab icons and the
     * navigation drawer; the drawer's items and click handling depend on whether the registered
     * user is business. The threads title in showThreadFragment reads the business flag from
     * SharedPreferencesUtils instead.
     */
    private void initizializationMainViewActivity(){

        avatarImageView         =   (ImageView)        findViewById(R.id.avatarImageView);
        nicknameTextView        =   (CustomTextView)    findViewById(R.id.nicknameEditText);
        phoneNumberTextView     =   (CustomTextView)    findViewById(R.id.phoneNumberTextView);
        RelativeLayout firstViewRelativeLayout = (RelativeLayout) findViewById(R.id.firstViewRelativeLayout);

        tabThreadsImageView     =   (ImageView)        findViewById(R.id.tabThreadsImageView);
        tabContactsImageView    =   (ImageView)        findViewById(R.id.tabContactsImageView);
        tabSettingsImageView    =   (ImageView)        findViewById(R.id.tabSettingsImageView);

        TextView versionCodeText =  (TextView) findViewById(R.id.versionNameTextView);
        versionCodeText.setText("v " +getString(R.string.app_version));

        tabThreadsImageView.setOnClickListener(this);
        tabContactsImageView.setOnClickListener(this);
        tabSettingsImageView.setOnClickListener(this);

        // Tapping the profile header area opens the profile screen.
        firstViewRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.goTo(MainActivity.this, ProfileActivity.class);
            }
        });

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout); /** Drawer layout */
        ListView mDrawerList = (ListView) findViewById(R.id.navdrawer);

        /** Verifica se l'utente è business per scegliere il drawer */
        User user = User.getRegisteredUser();
        boolean enterprise = user.isBusiness();

        /** App Action Bar */
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The support action bar is set only when the layout has a toolbar; ActionBarDrawerToggle
        // still receives the toolbar reference.
        if (toolbar != null) setSupportActionBar(toolbar);
        // The same string serves as the accessibility description for both opening and closing the
        // drawer.
        drawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar,
                R.string.app_name,
                R.string.app_name);
        // Registering the toggle as drawer listener keeps the hamburger icon's state in step with
        // the drawer as it slides.
        mDrawerLayout.setDrawerListener(drawerToggle);

        // Item labels and icons come from resource arrays that must stay index-aligned, and their
        // order fixes the positions the click listeners switch on.
        String drawerItemsList[] = null;
        TypedArray drawerIconsList = null;

        /** Sceglie il drawer per business o il drawer per residential */
        if (enterprise) {
            drawerItemsList = getResources().getStringArray(R.array.drawer_items_business);
            drawerIconsList = getResources().obtainTypedArray(R.array.drawer_icons_business);
        } else {
            drawerItemsList = getResources().getStringArray(R.array.drawer_items);
            drawerIconsList = getResources().obtainTypedArray(R.array.drawer_icons);
        }

        // Business users get getDrawerBusinessListener, everyone else getDrawerListener; the two
        // listeners number their positions differently.
        DrawerAdapter drawerAdapter = new DrawerAdapter(drawerItemsList, drawerIconsList, R.layout.row_drawer_list, this);
        mDrawerList.setAdapter(drawerAdapter);
        mDrawerList.setOnItemClickListener((enterprise) ? getDrawerBusinessListener() : getDrawerListener());

    }

    /**
     * RmpAppirater passes its launch and reminder stats to the condition below and shows the
     * rating dialog only when it returns true.
     */
    private void showRatingPopup(){
        RmpAppirater.appLaunched(this,(new RmpAppirater.ShowRateDialogCondition() {
            @Override
            public boolean isShowRateDialog(long launchCount, long thisVersionLaunchCount, long eventCount, int daysUntilPrompt, int launchesUntilPrompt, Date dateReminderRemindClicked, Date dateReminderNoClicked, boolean doNotShowAgain) {


                // Defaults to true, so the seven-day wait applies only when the user has pressed
                // No at some point.
                Calendar enableDateFromReminder = Calendar.getInstance();
                boolean isDateFromReminderAfter=true;
                if(dateReminderNoClicked!=null) {
                    enableDateFromReminder.setTime(dateReminderNoClicked);
                    // Example: No pressed on the 1st gives an enable date of the 8th; a launch on
                    // the 5th is blocked, one on the 9th passes this check.
                    enableDateFromReminder.add(Calendar.DAY_OF_MONTH,7);
                    isDateFromReminderAfter=Utils.getDatetime().after(enableDateFromReminder.getTime());
                }
                Logger.i("****after****", dateReminderRemindClicked + "**" + dateReminderNoClicked + "**" + isDateFromReminderAfter + "**" + doNotShowAgain + "**" + launchCount);
                // Shows only if Remind was never clicked, the user has not opted out, there have
                // been at least 5 launches, and any No is more than seven days old.
                return (dateReminderRemindClicked == null && !doNotShowAgain && launchCount >= 5 && isDateFromReminderAfter) ;
            }
        }));
    }

    /**
     * Business drawer: position 0 opens the support chat, 1 invites friends, 2 switches to the
     * settings tab, and any other row shows a not-implemented toast.
     */
    private AdapterView.OnItemClickListener getDrawerBusinessListener() {

       return new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Context context = Application.getInstance().getApplicationContext();
                Resources resources = context.getResources();

                User user = User.getRegisteredUser();
                ContactBook contactBook = user.getContactBook();

                switch (position) {

                    case 0:

                        // If the support account is not yet in the contact book, it is added with
                        // the bundled support icon as avatar bytes and the support nickname, then
                        // fetched again so c refers to the stored contact.
                        String supportId = User.getSupportAccountIdentifier();

                        Contact c = contactBook.getContact(supportId);
                        if (c == null) {
                            Drawable d = resources.getDrawable(R.drawable.ic_assistenza);
                            byte[] draw = Utils.getBytes(d);

                            contactBook.addContact(
                                    supportId,
                                    User.getSupportNickname(),
                                    User.getSupportNickname(),
                                    draw,
                                    true, supportId);
                            c = contactBook.getContact(supportId);
                        }

                        Utils.goTo(MainActivity.this, ChatActivity.class, "IDENTIFIER_PARAM", c.getAccountIdentifier());
                        mDrawerLayout.closeDrawer(Gravity.START);
                        break;
                    case 1:
                        mDrawerLayout.closeDrawer(Gravity.START);
                        // Launched from the registered current activity rather than from this
                        // instance directly.
                        Utils.goTo(Application.getInstance().getCurrentActivity(), InviteFriendsActivity.class);
                        break;
                    case 2:
                        // Reuses the bottom-tab logic, so the settings fragment replaces the
                        // current one and the settings icon becomes active.
                        tabSelected(2);

                        mDrawerLayout.closeDrawer(Gravity.START);
                        break;

                    default:
                        Utils.showToast(R.string.not_implemented);
                        mDrawerLayout.closeDrawer(Gravity.START);
                        break;
                }
            }
        };
    }

    @NonNull
    private AdapterView.OnItemClickListener getDrawerListener() {
        return new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Context context = Application.getInstance().getApplicationContext();
                Resources resources = context.getResources();

                User user = User.getRegisteredUser();
                ContactBook contactBook = user.getContactBook();

                switch (position) {
                    case 0:
                        //ASSISTENZA
                        String accountIdentifier = User.getSupportAccountIdentifier();

                        // Same lazy creation of the support contact as in the business listener,
                        // followed by a null check before opening the chat.
                        Contact contact = contactBook.getContact(accountIdentifier);
                        if (contact == null) {

                            Drawable d = resources.getDrawable(R.drawable.ic_assistenza);

                            String nickname   = User.getSupportNickname();
                            byte[] avatar     = Utils.getBytes(d);

                            contactBook.addContact(accountIdentifier,nickname, nickname, avatar, true,accountIdentifier);
                            contact = contactBook.getContact(accountIdentifier);
                        }

                        if(contact != null){
                            Utils.goTo(MainActivity.this, ChatActivity.class,"IDENTIFIER_PARAM",contact.getAccountIdentifier());
                        }

                        mDrawerLayout.closeDrawer(Gravity.START);
                        break;
                    case 1:
                        // openMyWind returns whether the app could be opened; the tracking event
                        // records APP when it could and STORE otherwise. This case does not close
                        // the drawer.
                        boolean result = Utils.openMyWind(MainActivity.this);
                        TrackerHelper.sendTracker(TrackerHelper.ScreenName.ASSISTENZA.getScreenName(), TrackerHelper.CategoryName.AZIONI_ASSISTENZA.getCategoryName(),
                                result ?TrackerHelper.ActionName.APP.getActionName() : TrackerHelper.ActionName.STORE.getActionName() , MainActivity.this);
                        break;
                    case 2:

                        mDrawerLayout.closeDrawer(Gravity.START);

                        // The ticket contact is added with the ticket icon and nickname resource
                        // when missing; unlike case 0 it is not fetched again, and the tickets
                        // list opens in either case.
                        String my_ticket_accountIdentifier = UtilsContact.getMY_TICKET_AI();

                        Contact myTicketContact = contactBook.getContact(my_ticket_accountIdentifier);

                        if (myTicketContact == null) {

                            Drawable my_ticketDrawable = resources.getDrawable(R.drawable.ic_myticket);
                            String nickname = resources.getString(R.string.my_ticket_nickname);
                            contactBook.addContact(my_ticket_accountIdentifier,
                                    nickname,
                                    nickname,
                                    Utils.getBytes(my_ticketDrawable),
                                    true, my_ticket_accountIdentifier);
                        }

                        Utils.goTo(MainActivity.this, TicketsListActivity.class);
                        break;

                    case 3:
                        mDrawerLayout.closeDrawer(Gravity.START);
                        Utils.goTo(Application.getInstance().getCurrentActivity(), ShopLocationActivity.class);
                        break;
                    case 4:
                        mDrawerLayout.closeDrawer(Gravity.START);
                        Utils.goTo(Application.getInstance().getCurrentActivity(), InviteFriendsActivity.class);
                        break;
                    case 5:
                        tabSelected(2);

                        mDrawerLayout.closeDrawer(Gravity.START);
                        break;

                    default:
                        Utils.showToast(R.string.not_implemented);
                        mDrawerLayout.closeDrawer(Gravity.START);
                        break;
                }
            }
        };
    }

    /**
     * Consumes whatever handleIntent stored: when an external URI or non-empty text is pending, it
     * packs them into a three-element array and opens the forward screen.
     */
    private void testExternalShare() {
        Uri     externalUri     = SharedPreferencesUtils.getInstance(this).getExternalUri();
        String  externalText    = SharedPreferencesUtils.getInstance(this).getExternalText();
        if ((externalUri != null) || (externalText.isEmpty() == false)) {

            /** Costruisce l'array con tipo e messaggio da passare all'activity */
            String params[] = new String[3];
            // Examples: an image URI with text "hi" gives [uri, media type, "hi"]; text alone
            // gives [text, text type, null]; a URI alone gives [uri, media type, null].
            params[0] = (externalUri != null) ? externalUri.toString() : externalText;
            params[1] = (externalUri != null) ? getString(R.string.external_message_type_media) : getString(R.string.external_message_type_text);
            params[2] = ((externalUri != null) && (externalText.isEmpty() == false)) ? externalText : null;

            /** Resetta lo stato pre lanciare l'activity (per quando si torna indietro non succedano altri forward) */
            SharedPreferencesUtils.getInstance(this).setExternalUri(null);
            SharedPreferencesUtils.getInstance(this).setExternalText("");

            /** Lancia l'activity per il forward del contenuto */
            Utils.goTo(MainActivity.this, ForwardActivity.class, "ForwardExternalMessageKey", params);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent, true, false);
        testExternalShare();
    }

    /**
     * Opens the chat for the sender of a notification that is stored in preferences, if one is
     * stored.
     */
    private void  checkAccessMainActivity(){
        try{
            User user = User.getRegisteredUser();
            final String senderNotification = SharedPreferencesUtils.getInstance().getSenderNotification();

            if(senderNotification != null && !senderNotification.isEmpty()){

                // Phone numbers and the two service identifiers are looked up in the contact book
                // and the chat opens with the contact's own account identifier; any other sender
                // string is passed to the chat as it is.
                if (Utils.isAPhoneNumber(senderNotification)
                        || senderNotification.equals(getResources().getString(R.string.assistenza_account_identifier))
                        || senderNotification.equals(getResources().getString(R.string.feedback_account_identifier))) {
                    Contact contact = user.getContactBook().getContact(senderNotification);
                    Utils.goTo(MainActivity.this, ChatActivity.class, "IDENTIFIER_PARAM", contact.getAccountIdentifier());
                }
                else
                    Utils.goTo(MainActivity.this, ChatActivity.class, "IDENTIFIER_PARAM", senderNotification);
            }
        }catch(Exception e){
            ErrorManager.exception(e);
        }
    }

    @Override
    protected void onStart() {
        // Runs on every start, so shared content stored while the activity was stopped is
        // forwarded as soon as it is visible again.
        testExternalShare();

        Logger.i("MAIN","onStart"+eventsListener);

        // With an external listener set, the default tab is left to that listener; otherwise tab 0
        // is shown only if no tab has been chosen yet.
        if(eventsListener != null)
            eventsListener.activityCreated(this);

        else if(currentPosition == -1)tabSelected(0);

        // Registered here and unregistered in onStop, so promo broadcasts are handled only while
        // the activity is started.
        LocalBroadcastManager.getInstance(this).registerReceiver(showPromo,new IntentFilter("PROMO"));

        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(showPromo);

    }

    /**
     * Runs on each onResume, so edits made on the profile screen show up in the drawer header on
     * return.
     */
    private void initializeElements(){

        /** Recupero i dati che l'utente potrebbe aver modificato */
        User user = User.getRegisteredUser();
        String accountIdentifier = user.getAccountIdentifier();
        File avatarSelected = UserProfile.getInstance().getAvatar();
        String nickname = user.getAccountNickname();

        /** Imposto avatar, immagine di profilo */
        if (avatarSelected != null) {
            Picasso picasso = Picasso.with(avatarImageView.getContext());
            // Drops Picasso's cached copy of this file first, so an avatar saved to the same path
            // is reloaded instead of the old image being shown.
            picasso.invalidate(avatarSelected);
            picasso.load(avatarSelected)
                    .resizeDimen(R.dimen.image_avatar_preview_width, R.dimen.image_avatar_preview_height)
                    .centerCrop()
                    .placeholder(R.drawable.img_wizard_photo)
                    .into(avatarImageView);
        } else {
            avatarImageView.setImageResource(R.drawable.img_wizard_photo);
        }

        /** pulisco e compilo nuovamente nickname e numero telefono */
        nicknameTextView.setText(nickname);
        if (null != accountIdentifier && accountIdentifier.length() != 0) {
            // Skips the first four characters; for example a 14-character identifier shows its
            // last 10.
            phoneNumberTextView.setText(accountIdentifier.substring(4, accountIdentifier.length()));
        } else {
            // With no identifier, the stack is cleared and MainActivity is started again.
            Utils.goToClear(this, MainActivity.class);
        }

    }

    @Override
    protected void onResume() {

        super.onResume();

        // Set when a share arrived without storage permission; the permission is requested and the
        // user told to grant it before sharing, and the flag is cleared so this happens once.
        if(requestExternalStorage) {
            Utils.checkSelfPermission_EXTERNAL_STORAGE();
            Toast.makeText(this, "Devi concedere l'accesso prima di poter condicidere il file", Toast.LENGTH_SHORT).show();
            requestExternalStorage = false;
        }

        initializeElements();
       
        try {
            // A progress dialog still showing is dismissed once the contact book holds persistent
            // contacts; errors here are only reported.
            int persistentSize = User.getRegisteredUser().getContactBook().getPersistentContacts().size();
            if (persistentSize > 0) { Utils.dismissProgressDialog(); }
        } catch(Exception e) {
            ErrorManager.exception(e);
        }

		/* Esegue controllo versioni */
        new Thread(new Runnable(){
            @Override
            public void run(){
                /**  Esegue ricerca versioning */
                getMinimumAppVersion();
            }
        }).start();

        getGamificationVersion();

        // Any non-zero msisdnProfile preference makes User show its blocking page on every resume.
        if(SharedPreferencesUtils.getInstance().getMsisdnProfile()!=0) {
            User.showBlockingPage();
        }
    }


    /**
     * Menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returns false, so no menu is shown, when ErrorManager.check reports the menu null.
        if ( !ErrorManager.check(menu != null) ) return false;

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        // The action_search item's action view must be a support SearchView for this cast to hold.
        searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(MainActivity.this);
        searchView.setQueryHint("Cerca...");


        return true;
    }

    public SearchView getSearchView(){
        return searchView;
    }

    @Override
    public boolean onQueryTextChange(String s) {

        if ( !ErrorManager.check(s != null) ) return false;

        Fragment f = getSupportFragmentManager().findFragmentByTag(ContactsFragment.TAG);
        if (f != null) {
            ContactsFragment contactsFragment = (ContactsFragment) f;
            if (contactsFragment.getContactAdapter() != null)
                contactsFragment.getContactAdapter().filter(s);
        } else {

            f = getSupportFragmentManager().findFragmentByTag(ThreadsFragment.TAG);
            if (f != null) {
                ThreadsFragment threadsFragment = (ThreadsFragment) f;
                if(threadsFragment.getThreadsAdapter() != null)
                    threadsFragment.getThreadsAdapter().filter(s);
            }
        }

        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    /**
     * setQuery with false replaces the text without submitting; the change still reaches
     * onQueryTextChange, so the visible list's filter is reset to the empty query.
     */
    public void clearSearchView () {
        try {
            if (searchView != null) {
                searchView.setQuery("", false);
                searchView.clearFocus();
            }
        } catch (Exception e) {
            ErrorManager.exception(e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean res = true;

        if (!ErrorManager.check(item != null)) return false;

        if ( !drawerToggle.onOptionsItemSelected(item) ) {
            /** Riferimento all'item selezionato dall'utente nel menu */
            int id = item.getItemId();

            switch (id){
                case R.id.action_search: break;
                case R.id.action_refresh:
                    // Returning false for refresh lets the event go on to the fragments' own
                    // onOptionsItemSelected.
                    res = false;
                    break;
                case android.R.id.home:{
                    mDrawerLayout.openDrawer(Gravity.START);
                    break;
                }
                case R.id.action_new_conversation:{
                    Utils.goTo(this, NewConversationActivity.class);
                    break;
                }
                // Unknown items fall through to the base activity's handling and its return value.
                default: res =  super.onOptionsItemSelected(item); break;
            }

        } else {
            res = true;
        }

        return res;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    @Override
    protected  void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);

        // Salva la posizione corrente
        if (currentPosition != -1) {
            outState.putInt(CURRENT_POSITION, currentPosition);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        /** Pass any configuration change to the drawer toggle */
        drawerToggle.onConfigurationChanged(newConfig);
    }


    /**
     * Does nothing when the position is already showing or is outside 0 to 2. Each case sets the
     * toolbar title, activates one tab icon, replaces the content with the fragment under the tag
     * that onQueryTextChange looks up, clears the search box, and records currentPosition.
     */
    public void tabSelected(int position) {
        if (position != currentPosition) {
            switch (position) {
                case 0:

                    showThreadFragment();

                    this.currentPosition = 0;

                    // When the flag is false, the position is checked again and tabSelected may be
                    // re-entered with the flag set; the flag is cleared afterwards either way.
                    if (!setCurrentItemPager) {

                        int pos = getCurrentPosition();
                        if (pos != 0) {
                            setCurrentItemPager(true);
                            tabSelected(0);
                        }
                    }

                    setCurrentItemPager = false;

                    break;

                case 1:

                    clearSearchView();

                    String head = getResources().getString(R.string.contacts_title);
                    setToolbarTitle(head);
                    tabThreadsImageView.setActivated(false);
                    tabContactsImageView.setActivated(true);
                    tabSettingsImageView.setActivated(false);
                    Utils.showNewFragment(ContactsFragment.newInstance(1), false, ContactsFragment.TAG);

                    this.currentPosition = 1;

                    if (!setCurrentItemPager) {

                        User u = User.getRegisteredUser();
                        ContactBook c = u.getContactBook();

                        int pos = getCurrentPosition();
                        if (pos != 1) {
                            setCurrentItemPager(true);
                            tabSelected(1);
                        }

                        // When persistent contacts exist, the newly attached contacts fragment is
                        // asked to reload them.
                        if (c.getPersistentContacts().size() == 0) {

                            if (c.isUpdating()) {

                            } else {

                            }
                        }
                        else {
                            final ContactsFragment contactsFragment = (ContactsFragment) getSupportFragmentManager().findFragmentByTag(ContactsFragment.TAG);
                            if (contactsFragment != null) {
                                contactsFragment.reloadContacts();
                            }
                        }
                    }

                    setCurrentItemPager = false;

                    break;

                case 2:

                    clearSearchView();

                    String settings = getResources().getString(R.string.settings_title);
                    setToolbarTitle(settings);

                    tabThreadsImageView.setActivated(false);
                    tabContactsImageView.setActivated(false);
                    tabSettingsImageView.setActivated(true);

                    Utils.showNewFragment(SettingsFragment.newInstance(2), false, SettingsFragment.TAG);

                    this.currentPosition = 2;
                    setCurrentItemPager = false;

                    break;
            }
        }
    }

    /**
     * Sets up the threads tab: clears search, titles the toolbar as business or standard depending
     * on the stored flag, activates the threads icon and shows the threads fragment.
     */
    private void showThreadFragment() {

        // Pulisce il search view
        clearSearchView();

        SharedPreferencesUtils preferences = SharedPreferencesUtils.getInstance();
        boolean business = preferences.isBusiness();

        int title = (business) ? R.string.talk_business_title : R.string.threads_title;
        String head = getResources().getString(title);

        setToolbarTitle(head);
        tabThreadsImageView.setActivated(true);
        tabContactsImageView.setActivated(false);
        tabSettingsImageView.setActivated(false);

        Utils.showNewFragment(ThreadsFragment.newInstance(0), false, ThreadsFragment.TAG);
    }

    /**
     * Applies CustomTypefaceSpan over the whole title; if there is no support action bar, the
     * title is not set.
     */
    private void setToolbarTitle(String head) {
        SpannableString s = new SpannableString(head);
        s.setSpan(new CustomTypefaceSpan(), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(s);
        }
    }

    @Override
    public void onClick(View v) {

        if ( !ErrorManager.check(v != null) ) return;

        /** Riferimento all'elemento cliccato */
        int viewId = v.getId();

        switch (viewId) {
            case R.id.tabThreadsImageView:

                tabSelected(0);

                break;

            case R.id.tabContactsImageView:

                tabSelected(1);

                break;

            case R.id.tabSettingsImageView:

                tabSelected(2);

                break;
        }
    }

    public int getCurrentPosition() {
        return currentPosition;
    }
    /**
     * Lets callers set the flag that stops tabSelected from re-entering itself.
     */
    public void setCurrentItemPager(boolean b) {
        setCurrentItemPager = b;
    }

	/*
	------------------------------------------------------------------
    Versioning
	------------------------------------------------------------------
	*/

    /** Recupera dal server la versione minima richiesta */
    void getMinimumAppVersion(){
        // The server answers with the minimum version as raw bytes; an empty or null response does
        // nothing.
        ServerOperationsFactory.getHelperService().createGetMinVersionOperation().execute(new OperationResult(){
            @Override protected void onSuccess(Object response){
                if (response != null) {
                    byte[] b = (byte[]) response;
                    if (b.length > 0){

                        /* Se la versione remota è maggiore di quella attuale disabilito l'applicazione */
                        String versionRealServer = new String(b);

                        try{
                            float versionInt = Float.valueOf(versionRealServer);
                            // Example: a response of "53" parses to 53.0, which is above the fixed
                            // threshold, so the blocking dialog is shown; "52" or lower does
                            // nothing.
                            if(52.0F < versionInt){

                                /* Avverte che l'applicazione non e' piu' utilizzabile */
                                runOnUiThread(new Runnable(){
                                    @Override public void run(){
                                        // The dialog is attached to the current activity, which
                                        // may not be this one, and cannot be cancelled; it can
                                        // only be left through its two buttons.
                                        Dialog dialog = new Dialog(Application.getInstance().getCurrentActivity());
                                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        dialog.setContentView(R.layout.dialog_versioning);
                                        dialog.setCancelable(false);

                                        dialog.findViewById(R.id.update).setOnClickListener(new View.OnClickListener(){
                                            @Override public void onClick(View v) {
                                                try{
                                                    // Update opens the app's store page with an
                                                    // ACTION_VIEW intent and finishes this activity;
                                                    // failures are reported, not thrown.
                                                    String storeUri = "market://details?id=it.wind.windtalk";
                                                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(storeUri));
                                                    startActivity(i);
                                                    MainActivity.this.finish();
                                                }
                                                catch(Exception e){ErrorManager.exception(e);}
                                            }
                                        });

                                        dialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener(){
                                            @Override public void onClick(View v){
                                                // Close finishes the current activity rather than
                                                // this instance.
                                                Application.getInstance().getCurrentActivity().finish();
                                            }
                                        });

                                        dialog.show();
                                    }
                                });
                            }
                        }catch(Exception e){
                            ErrorManager.exception(e);
                        }
                    }
                }
            }

            @Override protected void onFail(Object e){
                // Network failures are passed on with SEVERE severity and logged; no dialog is
                // shown.
                Utils.manageRetrofitErrorHttpOperation(e, ErrorManager.Severity.SEVERE);
                Logger.e(TAG, "getMinimumAppVersion: Error");
            }
        });
    }

    /**
     * Shows the gamification dialog only for msisdnProfile 1 while the show flag is still set and
     * the current activity is alive.
     */
    synchronized private void getGamificationVersion(){
        int msisdnProfile=SharedPreferencesUtils.getInstance().getMsisdnProfile();
        if(msisdnProfile==1 && SharedPreferencesUtils.getInstance().getGamificationShow()){
            Logger.i(TAG,"Gamification Show");
            if(Application.getInstance().getCurrentActivity()!=null && !Application.getInstance().getCurrentActivity().isFinishing()){
                ContactBook contactBook=User.getRegisteredUser().getContactBook();
                Contact gamification=contactBook.getContact(Application.getInstance().getApplicationContext().getResources().getString(R.string.gamification_account_identifier));
                if(gamification==null) {
                    // If the gamification contact is not known yet, a contact book update starts
                    // on a background thread when none is running; the dialog waits for a later
                    // call, from onResume or the PROMO broadcast.
                    if(!contactBook.isUpdating())
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                contactBook.update();
                            }
                        }).start();
                }else{
                    // The contact is made persistent before the dialog appears.
                    if(!gamification.isPersistent()){
                        gamification.updatePersistent(true);
                    }
                    showGamificationDialog();
                }
            }
        }
    }

    /**
     * The dialog is shown on the current activity's fragment manager; clearing the preference
     * afterwards makes getGamificationVersion's gate fail on later calls.
     */
    private void showGamificationDialog() {
        GamificationDialog infoDialog = GamificationDialog.newInstance();
        infoDialog.showOnlyOnce(Application.getInstance().getCurrentActivity().getSupportFragmentManager(),GamificationDialog.TAG);
        /** Mostrato una sola volta */
        SharedPreferencesUtils.getInstance().setGamificationShow(false);
    }

    /*
    ----------------------------------------------------------
    Receiver
    ----------------------------------------------------------
     */

    private BroadcastReceiver showPromo=new BroadcastReceiver() {
        // Handles the local PROMO broadcast; a PROMO_TYPE of PROMO_GAMIFICATION re-runs the
        // gamification check, and other types are only logged.
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.i("showPromo","BroadcastReceiver");
            if(intent!=null){
                String type=intent.getStringExtra("PROMO_TYPE");
                if(type.equals("PROMO_GAMIFICATION")){
                    Logger.i("showPromo","PROMO_GAMIFICATION");
                    getGamificationVersion();
                }
            }
        }
    };

    /**
     * Parses an ACTION_SEND intent into at most one shared media URI and one text, stores them in
     * shared preferences for testExternalShare, and shows a toast for unsupported content or
     * ACTION_SEND_MULTIPLE; every path returns false.
     */
    private boolean handleIntent(Intent intent, boolean restartActivity, boolean applicationRestored) {

        String type = null;
        String content = null;
        String contentExternal = null;
        ArrayList<Uri> forwardImagesUri = null;
        String forwardVideoPath = null;
        String subject = null;

        // Restored activities skip parsing, as do intents with no action.
        if (intent != null && intent.getAction() != null && applicationRestored == false) {
            if (Intent.ACTION_SEND.equals(intent.getAction())) {
                boolean rootContentUri = false;

                type = intent.getType();

                // EXTRA_TEXT may be stored as a CharSequence, for which getStringExtra yields
                // null, so it is read again that way.
                content = intent.getStringExtra(Intent.EXTRA_TEXT);
                if (content == null) {
                    CharSequence clip = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
                    if (clip != null) content = clip.toString();
                }
                subject = intent.getStringExtra(Intent.EXTRA_SUBJECT);

                if (content != null && content.length() != 0 ) {
                    // I link condivisi vengono preceduti dall'oggetto
                    if ((content.startsWith("http://") || content.startsWith("https://")) && subject != null && subject.length() != 0)
                        content = subject + "\n" + content;
                    contentExternal = content;
                }
                else if (subject != null && subject.length() > 0) contentExternal = subject;

                Parcelable attachment = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (attachment != null) {

                    // An attachment that is not a Uri is turned into one from its string form.
                    if (!(attachment instanceof Uri)) {
                        attachment = Uri.parse(attachment.toString());
                    }

                    Uri rootUri = (Uri) attachment;

                    // An attachment counts as an image by its image/ MIME type or by a .jpg or
                    // .png ending, and as a video only by a video/ MIME type.
                    boolean isImage = (type != null && type.startsWith("image/")) ||
                            rootUri.toString().toLowerCase().endsWith(".jpg") ||
                            rootUri.toString().toLowerCase().endsWith(".png");

                    boolean isVideo = (type != null && type.startsWith("video/"));

                    if (rootUri != null) {

                        // Without storage permission, parsing stops here and nothing is stored;
                        // onResume then asks for the permission.
                        if(!Utils.checkSelfPermission_EXTERNAL_STORAGE(false)){
                            requestExternalStorage = true;
                            return false;
                        }

                        // External images are read fully, saved as a compressed JPEG in the app's
                        // storage, and replaced by a file URI; a read that yields no data or
                        // throws marks the content as unsupported.
                        if (isImage && !Utils.isInternalUri(rootUri)) {
                            InputStream stream = null;
                            try {
                                stream = Application.getInstance().getContentResolver().openInputStream(rootUri);
                                byte[] data = Utils.getBytes(stream);
                                if (data != null) {
                                    String fileName = Utils.getFilename() + ".jpg";
                                    String path = StorageUtility.getInstance().saveImageCompressedToStorage(data, fileName);
                                    if (path != null) {
                                        File file = new File(path);
                                        rootUri = Uri.fromFile(file);
                                    }
                                } else {
                                    rootContentUri = true;
                                }
                            } catch (Exception e) {
                                ErrorManager.exception(e);
                                rootContentUri = true;
                            } finally {
                                if (stream != null) {
                                    try {
                                        stream.close();
                                    } catch (IOException ignored) {
                                    }
                                }
                            }
                        }
                    }

                    if (rootContentUri == false) {
                        if (rootUri != null && isImage == true) {
                            if (forwardImagesUri == null) forwardImagesUri = new ArrayList<>();
                            forwardImagesUri.add(rootUri);
                        } else {
                            String path = Utils.getPath(rootUri);
                            if (path != null) {
                                if (path.startsWith("file:"))
                                    path = path.replace("file://", "");
                                if (isVideo == true)
                                    forwardVideoPath = path;
                            }
                        }
                    }
                } else if (contentExternal == null) rootContentUri = true;

                if (rootContentUri == true) {
                    Toast.makeText(this, "Contenuto non supportato", Toast.LENGTH_SHORT).show();
                } else {

                    // An image URI takes precedence over a video path, and text is stored
                    // alongside either one.
                    if (forwardImagesUri != null && forwardImagesUri.size() > 0) {
                        SharedPreferencesUtils.getInstance(this).setExternalUri(forwardImagesUri.get(0));
                    } else if (forwardVideoPath != null) {
                        SharedPreferencesUtils.getInstance(this).setExternalUri(Uri.parse(forwardVideoPath));
                    }
                    if (contentExternal != null) {
                        SharedPreferencesUtils.getInstance(this).setExternalText(contentExternal);
                    }
                }

            } else if (intent.getAction().equals(Intent.ACTION_SEND_MULTIPLE)) {
                // Multiple-item shares only show a toast; nothing is stored.
                Toast.makeText(this, "Condivisione multipla non supportata", Toast.LENGTH_SHORT).show();
            }
        }
        return false;

    }


}
