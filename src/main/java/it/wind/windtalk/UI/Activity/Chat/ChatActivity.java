/*
 * Shows one conversation, either a group or a one-to-one chat, picked by an identifier that comes
 * from the launch intent or from saved state. onCreate turns that identifier into a model thread,
 * sets isShop, and builds the toolbar title and tracking. For support chats it adds action tabs;
 * it then loads the avatar, adjusts the stored system message of service chats, and adds
 * ChatFragment. identifier, thread and isShop are set once in onCreate and then read by the menu,
 * the click handlers and checkConversation. So onCreate must finish before those run. onPause
 * clears the unread count and saves the typed draft each time the screen leaves the foreground.
 */
package it.wind.windtalk.UI.Activity.Chat;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import it.wind.windtalk.DataModel.ContactBook.Contact;
import it.wind.windtalk.DataModel.Conversation;
import it.wind.windtalk.DataModel.Group;
import it.wind.windtalk.DataModel.Messaging.Message;
import it.wind.windtalk.DataModel.Messaging.SaldoMessage;
import it.wind.windtalk.DataModel.Messaging.TextMessage;
import it.wind.windtalk.DataModel.Services;
import it.wind.windtalk.DataModel.ShopsWind;
import it.wind.windtalk.DataModel.ThreadsManager;
import it.wind.windtalk.DataModel.User;
import it.wind.windtalk.Foundations.Errors.ErrorCodeMapper;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Execution.Queue.DefaultAsyncOperation;
import it.wind.windtalk.Foundations.Execution.Queue.DirectAsyncOperation;
import it.wind.windtalk.Foundations.Execution.Queue.RetryPolicy.CountedRetry;
import it.wind.windtalk.Foundations.Execution.Queue.RetryPolicy.NoRetry;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Foundations.TrackerHelper;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Foundations.Utils.SharedPreferencesUtils;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.Foundations.Utils.UtilsAvatar;
import it.wind.windtalk.Foundations.Utils.UtilsContact;
import it.wind.windtalk.R;
import it.wind.windtalk.Services.Device.QueueCenter;
import it.wind.windtalk.Services.Server.ServerOperationsFactory;
import it.wind.windtalk.Services.Server.XMPPNetworkService.Operations.UpdateUserProfileXMPPOperation;
import it.wind.windtalk.UI.Activity.BaseActivity;
import it.wind.windtalk.UI.Activity.ContactDetail.ContactDetailActivity;
import it.wind.windtalk.UI.Activity.GroupDetail.GroupDetailActivity;
import it.wind.windtalk.UI.Activity.Shop.ShopWindDetailActivity;
import it.wind.windtalk.UI.Dialog.InfoDialogScroll;
import it.wind.windtalk.Utilities.Application;
import it.wind.windtalk.Utilities.CustomTypefaceSpan;

import java.io.File;

/**
 * Activity responsabile del visualizzazione del fragment della lista relativa ad una conversazione.
 * E' possibile :
 * - Accedere al dettaglio di chi si è conversato.
 * - In caso di conversazioni di gruppo è possibile accedere al dettaglio del gruppo.
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Key used both as the intent extra and as the saved-state key, so a recreated activity
     * reopens the same thread that the launching intent named.
     */
    public static final String IDENTIFIER_PARAM = "IDENTIFIER_PARAM";
    /**
     * How long a tapped support tab has no click listener, in milliseconds (15000 ms = 15 s); used
     * by disableEnableClickListenerAfterTime.
     */
    private static final int DELAY_MILLIS_CLICK_LISTENER = 15000; //15 secondi.
    /**
     * Assigned only in onCreate, and only once a thread is resolved; initAvatar's onPostExecute
     * and setActionBarSubTitle dereference it without checking.
     */
    private Toolbar toolbar;
    /**
     * True when ShopsWind knows identifier as a shop; only evaluated for Conversation threads, so
     * groups keep false. It selects the title, avatar, menu, checkConversation branch and title
     * click target.
     */
    private boolean isShop = false;
    // Identifier conversazione singola / gruppo.
    private String identifier = null;
    // Thread associato all'Activity.
    private it.wind.windtalk.DataModel.Thread thread;
    private InfoDialogScroll infoDialog = null;

    /**
     * Click listener del titolo della Toolbar - apre la scheda del contatto su cui si sta conversando
     */
    View.OnClickListener titleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isShop) {
                // The shop screen receives identifier as a single string, while the other two
                // branches pass a one-element array.
                Utils.goTo(ChatActivity.this, ShopWindDetailActivity.class, "accountIdentifierShopWind", identifier);
            } else {
                if (thread instanceof Group) {
                    String fields[] = {identifier};
                    Utils.goTo(ChatActivity.this, GroupDetailActivity.class, "ServerIdentifierKey", fields);
                }
                else {
                    // Feedback, both support accounts and the gamification account are matched
                    // against resource strings, so tapping the title of those chats does nothing.
                    if (!getResources().getString(R.string.feedback_account_identifier).equals(identifier) &&
                            !getResources().getString(R.string.assistenza_account_identifier).equals(identifier) &&
                            !getResources().getString(R.string.assistenza_business_account_identifier).equals(identifier) &&
                            !getResources().getString(R.string.gamification_account_identifier).equals(identifier)) {

                        String fields[] = {identifier};
                        Utils.goTo(ChatActivity.this, ContactDetailActivity.class, "AccountIdentifierKey", fields);
                    }
                }
            }
        }
    };

    /**
     * Operation result relativa all'invio del messaggio.
     */
    OperationResult sendMessageOperationResult = new OperationResult() {
        @Override
        protected void onFail( Object data ) {
            Utils.showToast( "Errore durante l'invio del messaggio." );
        }

        @Override
        protected void onSuccess( Object data ) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        // Prelevo l'identifier della conversazione.
        if ( savedInstanceState == null ) {
            Bundle extras = getIntent().getExtras();
            if ( extras != null && extras.containsKey( IDENTIFIER_PARAM ) ) {
                identifier = extras.getString( IDENTIFIER_PARAM );
            }
        } else {
            identifier = savedInstanceState.getString( IDENTIFIER_PARAM );
        }

        // Prelevo il thread deputato alla conversazione del servizio.
        thread = User.getRegisteredUser().getThreadManager().getGroup( identifier );
        if ( thread == null ) {

            //Non è conversazione di gruppo, recupero quella singola.
            ThreadsManager threadsManager = User.getRegisteredUser().getThreadManager();
            Contact newContact = User.getRegisteredUser().getContactBook().getContact( identifier );
            // An existing conversation with the contact is reused, otherwise
            // createNewConversation(newContact, true) makes one; an identifier unknown to the
            // contact book closes the activity.
            if ( newContact != null && threadsManager.conversationExists(newContact) ) {
                //Conversazione esistente.
                thread = threadsManager.getConversation( newContact.getAccountIdentifier() );
            } else if ( newContact != null ) {
                //Nuova conversazione.
                thread = threadsManager.createNewConversation( newContact, true );
            } else {
                // finish() does not return from onCreate; it is the thread != null check below
                // that skips the rest of the setup.
                finish();
            }
        }

        if ( thread != null ) {

            String titleString;
            // Gestione Titolo - Toolbar.
            if ( thread instanceof Conversation ) {

                // isShop must be set here, before checkConversation and onCreateOptionsMenu read
                // it.
                isShop = ShopsWind.getShopsWind().getShopWind( identifier ) != null;

                if (isShop) {
                    titleString = getResources().getString(R.string.negozio_wind);
                } else {
                    titleString = ((Conversation) thread).getContact().getAddressBookNickname();
                }

                // Screen tracking is enqueued on auxQueue with no result callback and NoRetry,
                // keeping it off onCreate's path. Feedback and gamification get their own screen
                // names, and every other one-to-one chat, shops and support included, is tracked
                // as a single conversation.
                QueueCenter.auxQueue.enqueue(new DirectAsyncOperation() {
                    @Override
                    public void onExecute() {

                        if (identifier.equals(getResources().getString(R.string.feedback_account_identifier))) {
                            TrackerHelper.sendScreen(TrackerHelper.ScreenName.FEEDBACK.getScreenName(),ChatActivity.this);
                        } else if (identifier.equals(getResources().getString(R.string.gamification_account_identifier))) {
                            TrackerHelper.sendScreen(TrackerHelper.ScreenName.GIOCA_E_VINCI.getScreenName(), ChatActivity.this);
                        } else {
                            TrackerHelper.sendScreen(TrackerHelper.ScreenName.APERTURA_CONVERSAZIONE_SINGOLA.getScreenName(), ChatActivity.this);
                        }
                    }
                }, null, new NoRetry());
            } else {
                titleString = ((Group) thread).getSubject();
                QueueCenter.auxQueue.enqueue(new DirectAsyncOperation() {
                    @Override
                    public void onExecute() {
                        TrackerHelper.sendScreen(TrackerHelper.ScreenName.APERTURA_CONVERSAZIONE_GRUPPO.getScreenName(), ChatActivity.this);
                    }
                }, null, new NoRetry());

            }
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            // If the layout has no toolbar, nothing below runs: no title, support tabs, avatar,
            // checkConversation or ChatFragment.
            if ( toolbar != null ) {
                setSupportActionBar(toolbar);

                getSupportActionBar().setDisplayHomeAsUpEnabled(true);

                // The CustomTypefaceSpan covers the whole title, from 0 to its length.
                SpannableString titleSpannableString = new SpannableString(titleString);
                CustomTypefaceSpan typefaceSpanTitle = new CustomTypefaceSpan();
                titleSpannableString.setSpan(typefaceSpanTitle, 0, titleSpannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                TextView textViewTitle = (TextView) toolbar.findViewById(R.id.titleToolbar);
                if ( textViewTitle != null ) {
                    textViewTitle.setText(titleSpannableString);
                }

                View titleLinearLayout = toolbar.findViewById(R.id.titleLinearLayout);
                if (titleLinearLayout != null && titleClickListener != null) {
                    titleLinearLayout.setOnClickListener(titleClickListener);
                }

                // identifier can still be null if neither the intent nor the saved state supplied
                // it; the rest of the setup and the fragment depend on it.
                if (identifier != null) {


                    try {
                        // The subtitle view starts hidden when its text is empty;
                        // setActionBarSubTitle later applies the same rule when it sets new text.
                        TextView textView = (TextView) toolbar.findViewById(R.id.subTitleToolbar);
                        if (textView.getText().toString().equals("")) {
                            textView.setVisibility(View.GONE);
                        } else {
                            textView.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        ErrorManager.exception(e);
                    }


                    //Determino se è il contatto di supporto assistenza.
                    boolean isSupport = UtilsContact.isSupport(identifier);
                    if (isSupport) {
                        initSupport();
                    }

                    initAvatar();

                    checkConversation();


                    // The fragment is added last, after checkConversation has updated the stored
                    // system message of service chats.
                    Utils.showNewFragment(ChatFragment.newInstance(identifier), false, ChatFragment.TAG);
                }
            }
        }
    }

    /**
     * Each service chat passes its own server message id to Services.updateRemoveMessage:
     * feedback, then gamification, then support, then shop. Support is matched by
     * User.getSupportAccountIdentifier() rather than a resource string, and ordinary chats change
     * nothing. The feedback chat also rewrites its welcome text once and pushes a profile update.
     */
    private void checkConversation(){
        Resources mResources = Application.getInstance().getResources();
        // Se la conversazione è quella FEED-BACK, la conversazione (messaggio di benvenuto) viene
        // eliminata (purgata) dopo la presa visione da parte dell'utente.
        if (identifier.equals(mResources.getString(R.string.feedback_account_identifier))) {
            Services.getInstance().updateRemoveMessage(thread.getThreadId(),
                    identifier,
                    mResources.getString(R.string.feedback_chat_message_server_id),
                    false);

            //Riscrivo il messaggio testuale di sistema.
            if (SharedPreferencesUtils.getInstance().getFeedbackUpdateTextMessage() == 1) {
                Services.getInstance().updateTextMessage(thread.getThreadId(), mResources.getString(R.string.feedback_chat_message_server_id), mResources.getString(R.string.feedback_chat_message));
                SharedPreferencesUtils.getInstance().setFeedbackUpdateTextMessage(2);
            }
            try {
                User user = User.getRegisteredUser();

                //Invalido i precedenti aggiornamenti del profilo.
                QueueCenter.auxQueue.invalidateClassOf( UpdateUserProfileXMPPOperation.class );

                //Aggiorno il profilo utente.
                QueueCenter.auxQueue.enqueue(
                        ServerOperationsFactory.getUserProfileManagementService().createUserProfileUpdateOperation( null,
                                                                                                                    user.getAccountNickname(),
                                                                                                                    user.getAccountStatus(),
                                                                                                                    false ),
                        new OperationResult() {
                            @Override
                            public void onSuccess( Object data ) {}
                            @Override
                            public void onFail( Object data ) {
                                ErrorManager.error( ErrorCodeMapper.getErrorMessage( 4 ), ErrorManager.Severity.RECOVERABLE );
                            }
                        },
                        new CountedRetry( 5 )
                       );

            } catch ( Exception e ) {
                // A failure while building or enqueueing the update is only logged; the feedback
                // handling above has already been applied.
                ErrorManager.exception( e );
            }


        } else if (identifier.equals(mResources.getString(R.string.gamification_account_identifier))) {
            // Same call as the feedback branch but with the gamification message id; no text
            // rewrite or profile update follows.
            Services.getInstance().updateRemoveMessage(thread.getThreadId(),
                    identifier,
                    mResources.getString(R.string.gamification_chat_message_server_id),
                    false);
        } else if (identifier.equals(User.getSupportAccountIdentifier())) {
            Services.getInstance().updateRemoveMessage(thread.getThreadId(),
                    identifier,
                    mResources.getString(R.string.assistenza_chat_message_server_id),
                    false);

            //Riscrivo il messaggio testuale di sistema.
            if (SharedPreferencesUtils.getInstance().getSupportUpdateTextMessage() == 3) {
                // Same one-shot pattern as the feedback chat, but it triggers at 3 and moves to 4,
                // and the new text comes from User.getSupportMessage().
                Services.getInstance().updateTextMessage(thread.getThreadId(), mResources.getString(R.string.assistenza_chat_message_server_id), User.getSupportMessage());
                SharedPreferencesUtils.getInstance().setSupportUpdateTextMessage(4);
            }
        } else if (isShop) {
            // Reached only when identifier matched none of the service accounts, which is why
            // isShop had to be set in onCreate first.
            Services.getInstance().updateRemoveMessage(thread.getThreadId(),
                    identifier,
                    mResources.getString(R.string.shop_chat_message_server_id),
                    false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Gestione Menu.
        if (getResources().getString(R.string.gamification_account_identifier).equals(identifier)) {
            getMenuInflater().inflate(R.menu.gamification_menu, menu);
        } else if ( getResources().getString(R.string.feedback_account_identifier).equals( identifier ) || isShop || thread instanceof Group ) {
            getMenuInflater().inflate( R.menu.menu_default, menu );
        } else {
            getMenuInflater().inflate( R.menu.menu_thread, menu );
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result = true;
        int id = item.getItemId();
        if ( id == R.id.call ) {
            // Without the CALL_PHONE permission the tap does nothing here.
            if (Utils.checkSelfPermission_CALL_PHONE()) {
                // ACTION_CALL places the call directly instead of opening the dialer with the
                // number filled in.
                Intent intent = new Intent(Intent.ACTION_CALL);
                final boolean isSupport = UtilsContact.isSupport(identifier);
                // Support chats dial a fixed number chosen by User.isBusiness(). Other chats dial
                // the identifier, and if it starts with "0039" its first four characters are dropped.
                // Example: "00393471234567" dials "3471234567".
                intent.setData(Uri.parse("tel:" + (isSupport ? (User.isBusiness() ? "1928" : "155") : (identifier.startsWith("0039") ? identifier.substring(4) : identifier)) ));
                startActivity(intent);
                TrackerHelper.sendTracker("", TrackerHelper.CategoryName.SHARE.getCategoryName(), TrackerHelper.ActionName.CHIAMATA.getActionName(), ChatActivity.this);
            }
        } else if ( id == R.id.menu_info_gamification ) {
            // The terms link is opened through the application's current foreground activity, and
            // only if that activity exists and is not finishing.
            FragmentActivity currentActivity = Application.getInstance().getCurrentActivity();
            if ( currentActivity != null && !currentActivity.isFinishing() ) {
                Uri uri = Uri.parse(getString(R.string.url_gt_condizioni));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                if ( currentActivity != null )
                    currentActivity.startActivity( intent );
            }
        } else if ( item.getItemId()==R.id.home ) {
            result = super.onOptionsItemSelected( item );
        } else {
            // Every other item id ends the chat screen.
            finish();
        }
        return result;
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );
        if ( requestCode==1001&&resultCode==RESULT_OK ) {
            finish();
        }
    }

    @Override
    public void onClick( final View view ) {
        if ( !ErrorManager.check( view!=null ) ) {
            return ;
        }
        switch ( view.getId() ) {
            case R.id.myWindRelativeLayout: {

                // Consumer users open MyWind, and the boolean Utils.openMyWind returns picks the
                // APP or STORE tracking action. Business users instead send an invoice request
                // message into the thread.
                if (!User.isBusiness()) {
                    final boolean app = Utils.openMyWind(ChatActivity.this);
                    QueueCenter.auxQueue.enqueue(
                            new DefaultAsyncOperation() {
                                @Override
                                public void execute( OperationResult operationResult ) {
                                    TrackerHelper.sendTracker(TrackerHelper.ScreenName.ASSISTENZA.getScreenName(), TrackerHelper.CategoryName.AZIONI_ASSISTENZA.getCategoryName(), (app ? TrackerHelper.ActionName.APP.getActionName() : TrackerHelper.ActionName.STORE.getActionName()), ChatActivity.this);
                                    if ( operationResult != null ) {
                                        // The operation is enqueued with a null result, so the
                                        // callback is only completed when one is actually
                                        // supplied.
                                        operationResult.succeded( null );
                                    }
                                }
                            },
                            null,
                            new NoRetry()
                    );
                } else {
                    //Chiedo la fattura.
                    Utils.showLoadingWindDialog();
                    // The request is an ordinary text message built from R.string.star_fattura and
                    // the current datetime, sent as the registered user.
                    final Message message = new TextMessage(thread, Utils.getDatetime(), Application.getInstance().getApplicationContext().getResources().getString(R.string.star_fattura), User.getRegisteredUser().getAccountIdentifier(), null, 4, null);
                    thread.sendMessage(message, sendMessageOperationResult, false);
                    // Here the listener is removed after the send; in the balance branch it is
                    // removed first. Either way the tab ignores taps for the delay period.
                    disableEnableClickListenerAfterTime(view);

                    QueueCenter.auxQueue.enqueue(
                            new DefaultAsyncOperation() {
                                @Override
                                public void execute( OperationResult operationResult ) {
                                    TrackerHelper.sendTracker(TrackerHelper.ScreenName.ASSISTENZA.getScreenName(), TrackerHelper.CategoryName.AZIONI_ASSISTENZA.getCategoryName(), TrackerHelper.ActionName.ULTIMA_FATTURA.getActionName(), ChatActivity.this);
                                    if ( operationResult != null ) {
                                        operationResult.succeded( null );
                                    }
                                }
                            },
                            null,
                            new NoRetry()
                    );
                }

                break;
            }
            case R.id.chiediSaldoRelativeLayout: {
                // Removing the listener before sending keeps a quick second tap from sending
                // another balance request during the delay.
                disableEnableClickListenerAfterTime(view);
                Utils.showLoadingWindDialog();
                // The balance request carries only the current datetime and the sender's account
                // identifier; every other text field is empty.
                final Message message = new SaldoMessage(thread, "", Utils.getDatetime(), "", "", "", "", "", null, "", "", null, "", User.getRegisteredUser().getAccountIdentifier(), null, 4, null);
                thread.sendMessage(message, sendMessageOperationResult, false);

                QueueCenter.auxQueue.enqueue(
                        new DefaultAsyncOperation() {
                            @Override
                            public void execute( OperationResult operationResult ) {
                                TrackerHelper.sendTracker(TrackerHelper.ScreenName.ASSISTENZA.getScreenName(), TrackerHelper.CategoryName.AZIONI_ASSISTENZA.getCategoryName(), TrackerHelper.ActionName.CHIEDI_SALDO.getActionName(), ChatActivity.this);
                                if ( operationResult != null ) {
                                    operationResult.succeded( null );
                                }
                            }
                        },
                        null,
                        new NoRetry()
                );

                break;
            }
        }
    }

    /**
     * Detaches the view's listener, then reattaches this activity after
     * DELAY_MILLIS_CLICK_LISTENER on the main looper. The posted Runnable holds the view and the
     * activity until it runs, even if the activity has already finished.
     */
    private void disableEnableClickListenerAfterTime( final View view ) {
        view.setOnClickListener( null );
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger.i( "Handler", "RUN" );
                view.setOnClickListener( ChatActivity.this );
            }
        }, DELAY_MILLIS_CLICK_LISTENER);
    }

    @Override
    public void onPause() {

        // Ripristino il conteggio messaggi non letti.
        this.resetUnreadMessages();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState( Bundle outState ) {
        if ( outState!=null&&identifier!=null ) {
            outState.putString( IDENTIFIER_PARAM, identifier );
        }
        super.onSaveInstanceState( outState );
    }



    /**
     * Shows the tab strip and its separator, then wires both tabs to this activity's onClick.
     * Business users lose the MyWind tab and line1View; the balance tab stays visible for
     * everyone. Finally it sends a profile update.
     */
    private void initSupport() {
        final boolean isBusiness = User.isBusiness();

        final View line2View = findViewById(R.id.line2View);
        final View line1View = findViewById(R.id.line1View);
        final LinearLayout tabsLinearLayout = (LinearLayout) findViewById(R.id.tabsLinearLayout);
        final RelativeLayout myWindRelativeLayout = (RelativeLayout) findViewById( R.id.myWindRelativeLayout );
        final RelativeLayout chiediSaldoRelativeLayout = (RelativeLayout) findViewById(R.id.chiediSaldoRelativeLayout);
        final TextView tabMyWindImageView = (TextView) findViewById(R.id.tabMyWindImageView);
        final ImageView myWindImageView = (ImageView) findViewById(R.id.myWindImageView);
        final ImageView chiediSaldoImageView = (ImageView) findViewById(R.id.chiediSaldoImageView);

        if ( tabsLinearLayout != null && line2View !=null) {
            line2View.setVisibility(View.VISIBLE);
            tabsLinearLayout.setVisibility( View.VISIBLE );
        }

        if ( myWindRelativeLayout != null && chiediSaldoRelativeLayout != null ) {
            // Business users get GONE and consumer users get VISIBLE; line1View below uses the
            // same rule.
            myWindRelativeLayout.setVisibility((isBusiness ? View.GONE : View.VISIBLE));
            myWindRelativeLayout.setOnClickListener( this );
            chiediSaldoRelativeLayout.setOnClickListener(this);
        }

        if ( line1View != null ) {
            line1View.setVisibility((!isBusiness ? View.VISIBLE : View.GONE));
        }


        // Invio di un update del profilo.
        new Thread(new Runnable() {
            @Override
            public void run() {
                User user = User.getRegisteredUser();
                ServerOperationsFactory.getUserProfileManagementService().createUserProfileUpdateOperation(null, user.getAccountNickname(), user.getAccountStatus(), false).execute(new OperationResult() {
                    @Override
                    public void onSuccess(Object data) {
                        Logger.hardLong("UserProfileUpdate onSuccess");
                    }

                    @Override
                    public void onFail(Object data) {
                        ErrorManager.error(ErrorCodeMapper.getErrorMessage(4), ErrorManager.Severity.RECOVERABLE);
                        Logger.hardLong("UserProfileUpdate onFail");
                    }
                });
            }
        }).start();

    }





    /**
     * Looks up the avatar file on a worker thread and sets the toolbar image on the main thread.
     * Conversations use the contact's thumbnail, groups use UtilsAvatar.getFile, and shop chats
     * always show the shop icon whatever file was found.
     */
    private void initAvatar()
    {
        final AsyncTask<Void, Void, Void> reloadAvatarFileTask = new AsyncTask<Void, Void, Void>() {

            // Written in doInBackground and read in onPostExecute; AsyncTask orders the two, so
            // the main thread sees the value set in the background.
            File fileAvatar;

            @Override
            protected Void doInBackground( final Void... params ) {

                if ( thread instanceof Conversation ) {
                    Contact contact = User.getRegisteredUser().getContactBook().getContact(identifier);
                    if (contact != null)
                        fileAvatar = contact.getThumbAvatarFile();
                } else {
                    fileAvatar = UtilsAvatar.getFile(identifier);
                }
                return null;

            }

            @Override
            protected void onPostExecute(final Void result) {
                super.onPostExecute( result );

                // toolbar is non-null here because initAvatar is only called inside onCreate's
                // toolbar != null block.
                final ImageView avatarImageView = (ImageView) toolbar.findViewById(R.id.avatarToolbar);

                if ( isShop ) {
                    avatarImageView.setImageResource( R.drawable.ic_negozi_avatar_chat );
                } else if ( fileAvatar != null ) {

                    Picasso picassoAvatar = Picasso.with( avatarImageView.getContext() );

                    // evito la cache in modo da ricaricare il bitmap
                    picassoAvatar.invalidate( fileAvatar );

                    picassoAvatar
                            .load( fileAvatar )
                            .resizeDimen( R.dimen.image_avatar_preview_width, R.dimen.image_avatar_preview_height )
                            .centerCrop()
                            .placeholder(R.drawable.img_wizard_photo)
                            .into(avatarImageView);

                } else {
                    // With no file, for example an unknown contact, the placeholder drawable is
                    // used directly.
                    avatarImageView.setImageResource( R.drawable.img_wizard_photo );
                }
            }

        };
        // THREAD_POOL_EXECUTOR lets the lookup run in parallel instead of waiting behind other
        // AsyncTasks on the default serial executor.
        reloadAvatarFileTask.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR );

    }



    /**
     * Setta il sub-title o Sotto-titolo della SupportActionBar.
     * @param subTitle
     */
    public void setActionBarSubTitle( String subTitle ) {
        // Writes the subtitle into the toolbar's own subTitleToolbar view with the custom typeface
        // span, and hides that view for an empty string. It depends on toolbar having been set in
        // onCreate.
        SpannableString  subTitleSpannableString = new SpannableString ( subTitle );
        CustomTypefaceSpan typefaceSpanSubTitle = new CustomTypefaceSpan ();
        subTitleSpannableString.setSpan( typefaceSpanSubTitle, 0, subTitleSpannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );

        // Clearing the action bar's built-in subtitle leaves only the custom view showing text.
        getSupportActionBar().setSubtitle("");
        TextView textView = (TextView) toolbar.findViewById(R.id.subTitleToolbar);
        textView.setText( subTitleSpannableString );
        try {
            if (subTitle.equals("")) {
                toolbar.findViewById(R.id.subTitleToolbar).setVisibility( View.GONE );
            } else {
                toolbar.findViewById(R.id.subTitleToolbar).setVisibility( View.VISIBLE );
            }
        } catch (Exception e) {
            ErrorManager.exception(e);
        }
    }

    /**
     * Resetta il contatore dei messaggi non letti.
     */
    private void resetUnreadMessages() {
        // The unread counter is cleared and the current text of messageEditText is saved as the
        // thread's draft. A failure saving the draft is logged on its own, so the reset still
        // happens.
        try {
            Runnable operazione = new Runnable() {
                @Override
                public void run() {
                    thread.resetUnreadMessages();
                    try {
                        //Messaggio di draft.
                        EditText editText = (EditText) findViewById( R.id.messageEditText );
                        if ( editText != null ) {
                            thread.saveDraft( editText.getText().toString() );
                        }
                    } catch ( Exception e ) {
                        ErrorManager.exception( e );
                    }
                }
            };
            // run() is called directly, so the work happens synchronously on the caller's thread,
            // the main thread when called from onPause, not on a new thread.
            operazione.run();
        } catch ( Exception e ) {
            ErrorManager.exception( e );
        }
    }

    /**
     * Prelevo la Toolbar - (Custom Toolbar per la ChatActivity) - che contiene nome, avatar, i sub-title del contatto.
     * @return toolbar
     */
    public Toolbar getToolbar() {
        // Returns null if onCreate stopped before the toolbar was looked up, for example when the
        // identifier resolved to no thread.
        return toolbar;
    }

}
