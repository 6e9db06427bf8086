/*
 * Runs an Android service that streams high-accuracy location fixes and re-broadcasts each one
 * inside the app as a LatLng, while keeping an ongoing foreground notification for the active
 * Seguimi entries held by FindMeManager. onCreate starts the location subscription, and onDestroy
 * ends it. Each onStartCommand reads FindMeManager's active map. It schedules an exact alarm per
 * entry at its expiry time, and the alarm restarts this service with a stop flag. On that restart,
 * FindMeManager.stopSeguimi is called for the entry. The service stops itself once the map is
 * empty.
 */
package it.wind.windtalk.Foundations.Android;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.model.LatLng;

import it.wind.windtalk.Application.Manager.FindMeManager;
import it.wind.windtalk.DataModel.Seguimi;
import it.wind.windtalk.DataModel.User;
import it.wind.windtalk.Foundations.Events.GlobalEventsDispatcher;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.R;
import it.wind.windtalk.UI.Activity.Main.MainActivity;
import it.wind.windtalk.Utilities.Application;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.HashMap;

import pl.charmas.android.reactivelocation.ReactiveLocationProvider;

import rx.Subscription;
import rx.functions.Action1;

public class LocationService extends Service {

    /**
     * Lets clients bound in the same process reach this service instance directly and call its
     * public methods.
     */
    public class LocalBinder extends Binder {
        public LocationService getService() {
            // Return this service instance so clients can call public methods
            return LocationService.this;
        }
    }

    // Binder given to clients
    private IBinder mBinder = new LocalBinder();

    public static final int SEGUIMI_NOTIFICATION = 999;
    /**
     * Created in onCreate and unsubscribed in onDestroy, so onDestroy relies on onCreate having
     * run first.
     */
    private Subscription subscription;
    private NotificationManager notificationManager;

    public static final String SEGUIMI_SERVER_ID = "SEGUIMI_SERVER_ID";
    public static final String CONTACT_ACCOUNT_IDENTIFIER = "CONTACT_ACCOUNT_IDENTIFIER";


    /**
     * Turns each fix into a LatLng and sends it under the action "INTENT_ACTION_FIND_ME_MANAGER"
     * with the extra "LAT_LNG". Because it goes through LocalBroadcastManager, only receivers
     * registered in this process get it.
     */
    private Action1<Location> actionOnNext = new Action1<Location>() {
        @Override
        public void call(Location location) {

            Logger.i(getClass().getSimpleName(), String.format("Lat: %s, Lng: %s", location.getLatitude(), location.getLongitude()));
            Intent i = new Intent("INTENT_ACTION_FIND_ME_MANAGER");
            i.putExtra("LAT_LNG", new LatLng(location.getLatitude(), location.getLongitude()));
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(i);

        }
    };
    /**
     * The error is only logged. In RxJava an onError ends the stream, so no further fixes arrive
     * until the service is created again.
     */
    private Action1<Throwable> actionError = new Action1<Throwable>() {
        @Override
        public void call(Throwable throwable) {

            Logger.e(getClass().getSimpleName(), throwable.getMessage(), throwable);

        }
    };
    /**
     * Smallest displacement in meters: a fix is delivered only after the device has moved at least
     * this far.
     */
    private static final long DISTANCE_METER = 5;

    public void onCreate() {
        super.onCreate();
        // Asks for a fix every 1000 ms at high accuracy, filtered by DISTANCE_METER. A stationary
        // device therefore produces no updates, even though the interval elapses.
        LocationRequest locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setSmallestDisplacement(DISTANCE_METER)
                .setInterval(1000); // 1 second, in milliseconds

        Logger.i("FindMeManager", "onStartCommand");

        ReactiveLocationProvider locationProvider = new ReactiveLocationProvider(this);
        // Location updates begin as soon as the service is created and run until onDestroy,
        // independent of which start intent arrives.
        subscription = locationProvider.getUpdatedLocation(locationRequest)
                .subscribe(actionOnNext, actionError);

        Notification notificationSeguimi = new Notification.Builder(Application.getInstance())
                .setContentTitle("WindTalk")
                .setTicker("Seguimi Attivo")
                .setContentText("Seguimi Attivo")
                .setSmallIcon(R.drawable.ic_notifica_seguimi_white).setAutoCancel(false).setOngoing(true).build();

        notificationManager = (NotificationManager) Application.getInstance().getSystemService(
                Application.NOTIFICATION_SERVICE);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY makes the system recreate the service after killing it. It then calls this
        // method again with a null intent, which lands in the rebuild branch below.
        int result = START_STICKY;
        GlobalEventsDispatcher.getInstance().fireEvent("ON_LOCATION_SERVICE_STARTED", null);
        // A null intent or one without SEGUIMI_ID means a recreate or a plain start. Alarms and
        // the notification are then rebuilt from FindMeManager's map.
        if (intent == null || intent.getStringExtra("SEGUIMI_ID") == null) {
            //use null check, to see if service is re-created or started
            HashMap<String, Seguimi> seguimiAttiviHash = FindMeManager.getInstance().getSeguimiAttiviHash();
            Collection<Seguimi> values = seguimiAttiviHash.values();
            if (values.size() > 0) {
                for (Seguimi seguimi : values) {
                    // Only entries still in the future are rescheduled. For example, an expiry of
                    // 10:30 checked at 10:00 leaves 30 minutes and gets a new alarm, while one
                    // already past is skipped.
                    if (seguimi.getExpiredDate().getTime() - Utils.getDatetime().getTime() > 0) {
                        createAlarmManager(seguimi.getIdNotification(), seguimi.getSeguimiServerId(), seguimi.getExpiredDate().getTime());
                        // The count shown is the size of the whole map, including any expired
                        // entries that were skipped above.
                        createAndShowNotification(seguimiAttiviHash.size());
                    }
                }

            }else{
                //stop service, i don't have more seguimi
                this.stopSelf();
                // With nothing left to track, the service stops and the default result from
                // Service is returned instead of START_STICKY.
                result = super.onStartCommand(intent, flags, startId);
            }

        } else {
            Logger.i("onStartCommand", "flags**"+flags+"**startId**"+startId);

            if (intent.getStringExtra("SEGUIMI_ID") != null) {
                // SEGUIMI_ID carries the server id that createAlarmManager put in the alarm intent
                // and that keys seguimiAttiviHash.
                String eventServerId = intent.getStringExtra("SEGUIMI_ID");
                HashMap<String, Seguimi> seguimiAttiviHash = FindMeManager.getInstance().getSeguimiAttiviHash();
                Logger.i("FindMeManager", "seguimiAttivi**" + seguimiAttiviHash.size());
                // If the map is empty when a targeted intent arrives, the service stops without
                // looking at the id.
                if (seguimiAttiviHash.values().size() <= 0) {
                    //stop my service
                    this.stopSelf();
                    result = super.onStartCommand(intent, flags, startId);
                    return result;
                }
                //update alarm
                Seguimi seguimiLast = seguimiAttiviHash.get(eventServerId);
                // An id that is not in the map falls through to the default result, and nothing is
                // scheduled or stopped.
                if (seguimiLast != null) {

                    // The alarm intent always sets SEGUIMI_STOP to true. A start without it is
                    // treated as a new or updated entry: its alarm is rescheduled and the
                    // notification is refreshed.
                    boolean isStop = intent.getBooleanExtra("SEGUIMI_STOP", false);
                    if (!isStop) {
                        Logger.i("FindMeManager", "INTENT**" + eventServerId);

                        createAlarmManager(seguimiLast.getIdNotification(), seguimiLast.getSeguimiServerId(),
                                seguimiLast.getExpiredDate().getTime());
                        createAndShowNotification(seguimiAttiviHash.size());
                    } else {
                        Logger.i("FindMeManager - execute", "onCompleted*" + seguimiLast.getSeguimiServerId());
                        // At expiry, ending the entry is handed to FindMeManager with a null first
                        // argument.
                        FindMeManager.getInstance().stopSeguimi(null, seguimiLast.getContactAccountIdentifier(), seguimiLast.getSeguimiServerId());
                    }
                    return result;
                }
                result = super.onStartCommand(intent, flags, startId);
            } else {

                result = super.onStartCommand(intent, flags, startId);
            }
        }
        return result;
    }

    /**
     * Inside the anonymous Action1, `this` refers to the listener, so this helper supplies the
     * service as the Context for LocalBroadcastManager.
     */
    private Context getContext() {
        return this;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Removes the foreground notification, stops the location stream, then tells the rest of the
     * app through GlobalEventsDispatcher that the service has stopped.
     */
    public void onDestroy() {
        super.onDestroy();
        stopForeground(true);
        subscription.unsubscribe();
        GlobalEventsDispatcher.getInstance().fireEvent("ON_LOCATION_SERVICE_STOPPED", null);
    }

    /**
     * The request code _id keeps each entry's PendingIntent separate. Scheduling again with the
     * same _id and FLAG_UPDATE_CURRENT reuses the same PendingIntent, so AlarmManager replaces the
     * earlier alarm. expiredTime is wall-clock milliseconds for RTC_WAKEUP.
     */
    public PendingIntent createAlarmManager(int _id, String serverMessageId, long expiredTime) {

        Context context = Application.getInstance().getApplicationContext();
        Intent myIntent = new Intent(context, LocationService.class);
        myIntent.putExtra("SEGUIMI_ID", serverMessageId);
        myIntent.putExtra("SEGUIMI_STOP", true);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getService(context, _id, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // From API 19, set() may be delayed by batching, so setExact is used to fire at the expiry
        // itself.
        if (Build.VERSION.SDK_INT >= 19) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, expiredTime, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, expiredTime, pendingIntent);
        }
        return pendingIntent;
    }

    /**
     * Cancelling needs a PendingIntent that matches the scheduled one, so this rebuilds the same
     * component and request code _id. The intent is returned so the caller can reuse it.
     */
    public static Intent removeAlarmManager(int _id, String serverMessageId) {
        Context context = Application.getInstance().getApplicationContext();
        Intent myIntent = new Intent(context, LocationService.class);
        myIntent.putExtra("SEGUIMI_ID", serverMessageId);
        myIntent.putExtra("SEGUIMI_STOP", true);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getService(context, _id, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();
        return myIntent;

    }

    public void createAndShowNotification(int size) {
        // Always uses id 999, so repeated calls update the same foreground notification instead of
        // adding new ones.
        startForeground(999, getNotification(size).build());
    }

    public static NotificationCompat.Builder getNotification(int size) {

        // The count decides the wording. For example, size 2 gives "2 Seguimi attivi", and size 1
        // gives "1 Seguimi attivo".
        String shortText = size + " Seguimi " + (size>1?"attivi":"attivo");
        String largeText = updateTextNotificationSeguimi();
        Intent notificationIntent = new Intent(Application.getInstance(), MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Request code 0 with FLAG_UPDATE_CURRENT means every build shares and refreshes one
        // PendingIntent that opens MainActivity.
        PendingIntent contentIntent = PendingIntent.getActivity(Application.getInstance(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationCompatBuilder = new NotificationCompat.Builder(Application.getInstance())
                .setContentTitle("WindTalk")
                .setTicker(null)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(largeText).setSummaryText(shortText))
                .setContentText(shortText)
                .setSmallIcon(R.drawable.ic_notifica_seguimi_white).setAutoCancel(false).setContentIntent(contentIntent).setOngoing(true);
        return notificationCompatBuilder;
    }

    /**
     * Builds one line per active entry from the contact's address-book nickname and the expiry
     * time as HH:mm. Lines are joined with "\n", so no blank line leads or trails. An empty
     * collection yields "". Each contact lookup expects the contact to be in the registered user's
     * book.
     */
    public static String updateTextNotificationSeguimi() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        Collection<Seguimi> seguimiAttivi = FindMeManager.getInstance().getSeguimiAttivi();
        String text = "";

        for (Seguimi seguimi : seguimiAttivi) {
            // %S upper-cases its argument, which leaves the digits and colon of HH:mm unchanged.
            String expiredDateString = String.format("scadenza ore %S", sdf.format(seguimi.getExpiredDate()));
            String seguintiUtente = String.format("%s ti sta seguendo, ", User.getRegisteredUser().getContactBook()
                    .getContact(seguimi.getContactAccountIdentifier()).getAddressBookNickname());

            text += (text.isEmpty()? "" : "\n");
            text += seguintiUtente + expiredDateString;
        }

        return text;
    }
}
