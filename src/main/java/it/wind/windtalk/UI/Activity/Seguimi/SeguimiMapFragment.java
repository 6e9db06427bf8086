/*
 * Shows a map for one location-sharing session, either the user's own (isMine) or one a contact
 * shares. The arguments packed by newInstance are read in onCreate, which decides whether the
 * session has expired unless a saved flag is restored. onStart loads the contact's stored
 * positions into messagesPosition and lastReceipt, starts the device's own location updates, and
 * registers local broadcast receivers for new contact positions and for stop or expiry. It also
 * arms a countdown to the expiry time, and onStop undoes all of these. onResume draws the shared
 * positions on the Map, and locationreceiver keeps appending to that same list.
 */
package it.wind.windtalk.UI.Activity.Seguimi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.model.LatLng;

import it.wind.windtalk.Application.Manager.FindMeManager;
import it.wind.windtalk.DataModel.ContactBook.Contact;
import it.wind.windtalk.DataModel.Messaging.Message;
import it.wind.windtalk.DataModel.Messaging.SeguimiMessage;
import it.wind.windtalk.DataModel.ResultMessagePosition;
import it.wind.windtalk.DataModel.Services;
import it.wind.windtalk.DataModel.ThreadsManager;
import it.wind.windtalk.DataModel.User;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Execution.Queue.DirectAsyncOperation;
import it.wind.windtalk.Foundations.TrackerHelper;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.Foundations.map.Map;
import it.wind.windtalk.R;
import it.wind.windtalk.Services.Device.QueueCenter;
import it.wind.windtalk.UI.Activity.BaseFragment;
import it.wind.windtalk.UI.Dialog.AddContactDialog;
import it.wind.windtalk.Utilities.Application;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import pl.charmas.android.reactivelocation.ReactiveLocationProvider;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Acts as the click listener for the two action rows wired in initializeElements.
 */
public class SeguimiMapFragment extends BaseFragment implements View.OnClickListener
{
    public static final String TAG = SeguimiMapFragment.class.getSimpleName();
    private View view;
    /**
     * True for the user's own session; it picks the details panel, whether contact history is
     * loaded and whether the location alert can appear.
     */
    private boolean isMine;
    /**
     * Account of the session owner; incoming position broadcasts are filtered against it.
     */
    private String userAccountIdentifier;
    /**
     * Identifies this session: stop broadcasts for other ids are ignored, and it is used to load
     * the stored message and to request a stop.
     */
    private String serverMessageId;
    private AddContactDialog addContactDialog = null;


    /**
     * Preferences file and keys where saveLocation writes the device's last coordinates as raw
     * double bits.
     */
    private static final String COMMON_PREFS	= "common_prefs";
    private static final String LAST_LAT      	= "last_lat";
    private static final String LAST_LONG      	= "last_long";

    private SharedPreferences       settings;

    private RecyclerView poiRecyclerView;
    private ProgressBar progressBar;

    private RecyclerView.Adapter sharePositionAdapter;


    private Map  map;
    private LocationManager manager;

    private LatLng lastLocation     = null;
    private Date sendDate;
    private Date expiredDate;
    /**
     * Position passed at creation; drawn for an own session, or for a contact's session with no
     * stored history.
     */
    private LatLng firstLocation;

    /**
     * Contact positions loaded in onStart and appended by locationreceiver; onResume treats the
     * last element as the latest.
     */
    private ArrayList<LatLng> messagesPosition;
    /**
     * Timestamp string shown with the latest contact marker.
     */
    private String lastReceipt;
    /**
     * Decided once in onCreate and saved across recreation, so a restored screen keeps its first
     * decision instead of rechecking the clock.
     */
    private boolean isExpired;

    /**
     * Own-location updates from startLocation, unsubscribed in onStop.
     */
    private Subscription subscription;
    /**
     * Closes the screen at expiry time; cancelled in onStop and before a new one replaces it.
     */
    private CountDownTimer countDownTimerxpired;


     /**
      * Keys written here must match those read in onCreate; the dates travel as Serializable and
      * the position as a Parcelable.
      */
     public static SeguimiMapFragment newInstance(boolean isMine, String userAccountIdentifier, Date expiredDate, Date sendDate, LatLng latLng, String serverMessageId)
	 {
		 SeguimiMapFragment fragment = new SeguimiMapFragment();

		 Bundle args = new Bundle();

         args.putBoolean("IS_MINE",isMine);
         args.putString("USER_ACCOUNT_IDENTIFIER",userAccountIdentifier);
         args.putSerializable("EXPIRED_DATE", expiredDate);
         args.putSerializable("SEND_DATE", sendDate);
         args.putParcelable("LOCATION", latLng);
         args.putString("SERVER_MESSAGE_ID", serverMessageId);

		 fragment.setArguments(args);
		 return fragment;
	 }

    /**
     * Registered only for a live contact session; moves the contact marker for each position
     * broadcast about that contact.
     */
    private BroadcastReceiver locationreceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent!=null){

                String userAccountIdSeguimi = intent.getStringExtra("USER_FIND_ME");

                Logger.i("locationreceiver",userAccountIdSeguimi + "**" +userAccountIdentifier );
                // Calling equals on the stored id means a broadcast without USER_FIND_ME just
                // compares false and is ignored.
                if ( userAccountIdentifier.equals(userAccountIdSeguimi)){

                    String sendDatePos = intent.getStringExtra("BUNDLE_SEND_DATE_FIND_ME");
                    LatLng latLng = intent.getExtras().getParcelable("BUNDLE_LOCATION_FIND_ME");
                    Logger.i("onReceive",latLng.longitude+ "*"+latLng.latitude + "*"+  sendDatePos );

                    // The marker moves at once, and the point and timestamp are also kept so a
                    // later onResume redraws the full path including it.
                    map.setContactPosition(latLng  , sendDatePos);

                    messagesPosition.add(latLng);
                    lastReceipt=sendDatePos;


                }


            }


        }
    };

    /**
     * Closes the screen when this session is stopped or expires, with a toast chosen by
     * SEGUIMI_STATUS; any other or missing status closes it silently.
     */
    private BroadcastReceiver stopSeguimi = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Logger.i("stopSeguimi","BroadcastReceiver");

            if (intent!=null){

                String serverMessageIdRec = intent.getStringExtra("SEGUIMI_ID");
                if (serverMessageIdRec.equals(serverMessageId)) {

                    String seguimiStatus = intent.getStringExtra("SEGUIMI_STATUS");

                    Logger.i("stopSeguimi", "serverMessageId*" + serverMessageId + "***" + intent.getStringExtra("SEGUIMI_ID"));

                    if ( seguimiStatus != null) {
                        if (seguimiStatus.equals("STOP")) {
                            Utils.showToast(Application.getInstance().getString(R.string.seguimi_stop));
                        } else {
                            if (seguimiStatus.equals("EXPIRED")) {
                                Utils.showToast(Application.getInstance().getString(R.string.seguimi_expired));
                            }
                        }
                    }
                    // Runs whenever the ids match, whatever the status.
                    getActivity().finish();


                }
            }


        }

    };

    public SeguimiMapFragment()
    {
        // Required empty public constructor
    }

	 @Override
	 public void onCreate( Bundle savedInstanceState )
	 {
         super.onCreate( savedInstanceState );
         HashMap<String, Location> nera = new HashMap<String, Location>();

         // Opened here so saveLocation can write to it later.
         settings 				= getActivity().getSharedPreferences( COMMON_PREFS, Activity.MODE_PRIVATE );

         // Bound to the map view id; later lifecycle steps are forwarded to it from
         // onActivityCreated and onResume.
         map = new Map(this, R.id.map);

         manager 					= (LocationManager) getActivity().getSystemService( Context.LOCATION_SERVICE );

         Criteria criteria 			= new Criteria();

         criteria.setAccuracy(Criteria.ACCURACY_COARSE);
         criteria.setCostAllowed(false);

         String provider 			= manager.getBestProvider( criteria , false );

         userAccountIdentifier = getArguments().getString("USER_ACCOUNT_IDENTIFIER");
         isMine = getArguments().getBoolean("IS_MINE");
         sendDate = (Date) getArguments().getSerializable("SEND_DATE");
         firstLocation = getArguments().getParcelable("LOCATION");
         serverMessageId = getArguments().getString("SERVER_MESSAGE_ID");
         expiredDate  = (Date) getArguments().getSerializable("EXPIRED_DATE");
         // On first creation expiry comes from the clock: an expiredDate of 10:30 checked at 10:45
         // gives true.
         if (savedInstanceState == null)
         {
             isExpired = Utils.getDatetime().after(expiredDate);
         }
         else
         {
             Logger.d(TAG,"onCreate savedInstanceState!=null");
             isExpired = savedInstanceState.getBoolean("isExpired");
         }

         // An own session that has already expired closes straight away with a toast.
         if(isMine) {
             if(isExpired) {
                 Utils.showToast(Application.getInstance().getString(R.string.seguimi_expired));
                 getActivity().finish();

             }
         }
         // Keeps the display awake only while following a live contact.
         if(!isMine && !isExpired)
         {
             getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
         }

         // Both flags reach the map before onResume draws any positions.
         map.setExpired(isExpired);
         map.setMine(isMine);

    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Read back in onCreate when the fragment is recreated.
        outState.putBoolean("isExpired",isExpired);
    }

    @Override
    public void onStart() {
        super.onStart();
        // History is loaded only for a contact's session, the same case in which locationreceiver,
        // which appends to this list, can be registered.
        if (!isMine) {

            ResultMessagePosition rmp=getMessagePosition( userAccountIdentifier, sendDate,expiredDate);
            messagesPosition = rmp.getPosition();
            lastReceipt = rmp.getLastReceipt();
        }

        startLocation();
        if (!isMine && !isExpired) {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(locationreceiver , new IntentFilter("FIND_ME_INTENT_ACTION"));
        }


        // The stop receiver is registered for every kind of session.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(stopSeguimi , new IntentFilter("UPDATE_EXPIRED_DATE"));
        // When the stored message shows a changed expiry state, that check has already finished
        // the activity, so no timer is set; otherwise the remaining time is used, e.g. expiry
        // 10:30:00 at 10:20:00 gives 600000 ms.
        if (!expiredMessageSeguimiCanged() && expiredDate!=null) {
            long countDownInterval = (expiredDate.getTime() - Utils.getDatetime().getTime());
            setTimer(countDownInterval);

        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // Mirrors the registrations, subscription and timer set up in onStart.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(locationreceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(stopSeguimi);

        if(subscription != null){
            subscription.unsubscribe();
        }
        if (countDownTimerxpired != null) countDownTimerxpired.cancel();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        // Without an inflater no view is built.
        if (! ErrorManager.check((inflater!=null) ))
            return null;

        // Screen tracking is queued on the auxiliary queue instead of running inline.
        QueueCenter.auxQueue .enqueue( new DirectAsyncOperation()
        {
            @Override
            public void onExecute()
            {
                TrackerHelper.sendScreen(TrackerHelper.ScreenName.CONDIVISIONE_POSIZIONE.getScreenName(), getActivity());
            }
        });

        // Stored in the field because initializeElements looks up its children.
        view = inflater.inflate(R.layout.fragment_seguimi_map, container, false);

        initializeElements();
        return view;
    }

    /**
     * Asks Services for the contact's position messages between the send and expiry dates; the
     * result carries both the positions and the last receipt timestamp.
     */
    private ResultMessagePosition getMessagePosition(String userAccountIdentifier, Date sendDate, Date expiredDate) {

        return Services.getInstance().loadFindGroupMessages(userAccountIdentifier, sendDate, expiredDate);

    }




    /**
     * Shows one of the two detail panels according to isMine, fills in the expiry time and wires
     * the two action rows.
     */
    private void initializeElements(){


        TextView expirationDateTextView = (TextView)view.findViewById(R.id.expired_date_textview);
        TextView expirationTextView = (TextView)view.findViewById(R.id.expired_textview);
        TextView otherExpirationDateTextView = (TextView)view.findViewById(R.id.other_expired_date_textview);
        TextView otherExpirationTextView = (TextView)view.findViewById(R.id.other_expired_textview);

        RelativeLayout more15Min = (RelativeLayout) view.findViewById(R.id.more15MinRelative);
        more15Min.setOnClickListener(this);

        RelativeLayout stopSeguimi = (RelativeLayout) view.findViewById(R.id.stopSeguimiRelative);
        stopSeguimi.setOnClickListener(this);


        if(isMine) {

            view.findViewById(R.id.mySeguimiDetailsLinearLayout).setVisibility(View.VISIBLE);
            view.findViewById(R.id.otherSeguimiDetailsLinearLayout).setVisibility(View.GONE);


        }
        else{
            view.findViewById(R.id.otherSeguimiDetailsLinearLayout).setVisibility(View.VISIBLE);
            view.findViewById(R.id.mySeguimiDetailsLinearLayout).setVisibility(View.GONE);
            // An expired contact session shows a fixed label; a live one formats the contact's
            // address-book nickname into the description.
            if (isExpired) {
                otherExpirationTextView.setText("Ultima posizione rilevata alle");

            } else {
                otherExpirationTextView.setText(String.format(getString(R.string.other_seguimi_description_text), User.getRegisteredUser().getContactBook().getContact(userAccountIdentifier).getAddressBookNickname()));
            }
        }
        // The expiry is shown as hours and minutes, e.g. 14:05, in both views, since only one
        // panel is visible.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(expiredDate);

        SimpleDateFormat dateFormatter = new SimpleDateFormat("HH:mm");

        String expDate = dateFormatter.format(calendar.getTime());

        expirationDateTextView.setText(expDate);
        otherExpirationDateTextView.setText(expDate);


        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager( getActivity() );
        ((LinearLayoutManager)layoutManager).setOrientation( OrientationHelper.VERTICAL );

    }

     @Override
	 public void onActivityCreated( Bundle savedInstanceState )
	 {
		 super.onActivityCreated( savedInstanceState );
         // Forwarded once the hosting activity exists.
         map.onActivityCreated();
	 }

     @Override
	 public void onResume()
	 {
	     super.onResume();

         try
	     {
	    	 // Either the GPS or the network provider counts as enabled.
	    	 boolean isEnabled = (manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));

             // Only an own session prompts about disabled location.
             if(isMine && !isEnabled)
                 buildAlertMessageNoGps();

             map.onResume(isEnabled);

             if(!isMine) {

                 // The path is drawn first, then the marker is set on the second-to-last and then
                 // the last point, so the final call leaves it on the latest; with three positions
                 // that is index 1 then index 2.
                 if (messagesPosition != null && !messagesPosition.isEmpty()) {
                     int dimensionMessagesPosition = messagesPosition.size();
                     map.setHistoryPosition(messagesPosition);
                     if (dimensionMessagesPosition>1){
                         map.setContactPosition(messagesPosition.get(dimensionMessagesPosition-2) ,lastReceipt );
                     }
                     map.setContactPosition(messagesPosition.get(dimensionMessagesPosition-1) ,lastReceipt );
                 } else {
                    // With no history the starting location is shown with the formatted send time.
                    map.setContactPosition(firstLocation, Utils.getFormattedDatetimeString(sendDate));
                 }

             }
             else {
                 // Live updates from startLocation move this marker afterwards.
                 map.setMyPosition(firstLocation);
             }

	     } catch (Throwable e)
	     {
	    	 // Any failure while redrawing is reported instead of propagating.
	    	 ErrorManager.exception(e);
	     }
	 }


    @Override
    public void onClick(View v)
    {
        if (! ErrorManager.check((v!=null) ))
            return;
        // Shows a progress dialog and asks FindMeManager to stop this session; the
        // extra-15-minutes row only shows a toast.
        if(v.getId() == R.id.stopSeguimiRelative){
            Utils.showProgressDialog(R.string.interruption, getActivity());
            FindMeManager.getInstance().stopSeguimi(getActivity(),userAccountIdentifier,serverMessageId,true,true);
        }
        else if(v.getId() == R.id.more15MinRelative)
            Utils.showToast(R.string.not_implemented);
    }




    /********************************************************* MAP & POSITION **************************************************************/

    private void onMyLocationChange( Location location )
    {
         // Each own-location update moves the marker and is persisted.
         map.setMyPosition( location );
         saveLocation( location );
    }

    /**
     * SharedPreferences has no double setter, so coordinates are stored as their long bit patterns
     * and need Double.longBitsToDouble to read back; commit writes synchronously.
     */
    private void saveLocation( Location location )
    {
        SharedPreferences.Editor editor = settings.edit();

        editor.putLong( LAST_LAT	,      	Double.doubleToLongBits( location.getLatitude()  ) );
        editor.putLong( LAST_LONG	,      	Double.doubleToLongBits( location.getLongitude() ) );
        editor.commit();
    }


    /**
     * Any result from a launched activity is passed on, with its data if present, and this screen
     * then closes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (getActivity()!= null && !getActivity().isFinishing())
        {
            if (data != null) getActivity().setResult(Activity.RESULT_OK, data);

            getActivity().finish();
        }
    }

    /**
     * Without fine-location permission no updates start and subscription keeps its earlier value;
     * with it, high-accuracy updates are requested at a 100 ms interval and each one goes to
     * onMyLocationChange.
     */
    private void startLocation(){

        if (Utils.checkSelfPermission_ACCESS_FINE_LOCATION()) {

            LocationRequest request = LocationRequest.create() //standard GMS LocationRequest
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setInterval(100);

            ReactiveLocationProvider locationProvider = new ReactiveLocationProvider(getActivity());
            subscription = locationProvider.getUpdatedLocation(request)
                    .subscribe(new Action1<Location>() {
                        @Override
                        public void call(Location location) {
                            onMyLocationChange(location);
                        }
                    });
        }
    }

    /**
     * Reloads this session's stored message from the contact's thread and recomputes expiry from
     * its current expiredDate; if that differs from isExpired it shows a toast by status, closes
     * the screen and returns true. For example, a screen opened as live whose stored expiry has
     * moved into the past closes. Any exception is reported and gives false.
     */
    private boolean expiredMessageSeguimiCanged(){

        try{
            Contact contact=  User.getRegisteredUser().getContactBook().getContact(userAccountIdentifier);
            ThreadsManager threadsManager = User.getRegisteredUser().getThreadManager();
            it.wind.windtalk.DataModel.Thread chat = threadsManager.getConversation(contact.getAccountIdentifier());
            Message message = threadsManager.loadForwardMessage(chat.getThreadId(),serverMessageId);
            if (message instanceof SeguimiMessage) {
                SeguimiMessage seguimiMessage = (SeguimiMessage) message;
                Date expiredDatenew= seguimiMessage.getExpiredDate();
                if (isExpired != Utils.getDatetime().after(expiredDatenew) ) {
                    if( seguimiMessage.getStatus() !=null && seguimiMessage.getStatus().equals("STOP")){
                        Utils.showToast(Application.getInstance().getString(R.string.seguimi_stop));
                    }
                    else if( seguimiMessage.getStatus() !=null && seguimiMessage.getStatus().equals("EXPIRED")){
                        Utils.showToast(Application.getInstance().getString(R.string.seguimi_expired));
                    }
                    getActivity().finish();
                    return true;
                }

            }
        }
        catch(Throwable e) {
        ErrorManager.exception(e);
        }
        return false;
    }

    /**
     * A negative interval, meaning expiry has already passed, sets no timer; otherwise any running
     * timer is replaced.
     */
    private void setTimer(long countDownInterval ){
        if(countDownInterval >=0)
        {
            if (countDownTimerxpired != null) countDownTimerxpired.cancel();
            // Ticks every second, but only onFinish acts.
            countDownTimerxpired = new CountDownTimer( countDownInterval , 1000)
            {

                public void onTick(long millisUntilFinished)
                {
                }

                public void onFinish()
                {

                   // Fires once the remaining time has elapsed, closing the screen as an expired
                   // session.
                   Utils.showToast(Application.getInstance().getString(R.string.seguimi_expired));
                    getActivity().finish();

                }

            }.start();
        }
    }
}
