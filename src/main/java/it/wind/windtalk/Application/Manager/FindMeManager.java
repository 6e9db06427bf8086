/*
 * Tracks the user's active "Seguimi" location-sharing sessions in memory, keyed by server message
 * id, and saves them as JSON in private SharedPreferences. execute records a session and starts
 * LocationService. Location updates come back as local broadcasts carrying a LatLng, and onReceive
 * turns each one into a LocationMessage sent to the find-me group. When the GPS flag is set and no
 * sessions remain, onReceive stops the service instead of sending. stopSeguimi sends a STOP or
 * EXPIRED update for a session; when that send succeeds, removeSeguimi drops the entry, refreshes
 * or cancels notification 999 and broadcasts UPDATE_EXPIRED_DATE. The map is loaded lazily on
 * first use, and each change is saved as a snapshot on an Rx io thread.
 */
package it.wind.windtalk.Application.Manager;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Debug;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import it.wind.windtalk.DataModel.ContactBook.Contact;
import it.wind.windtalk.DataModel.Conversation;
import it.wind.windtalk.DataModel.Exception.FindMeGroupNotFound;
import it.wind.windtalk.DataModel.Group;
import it.wind.windtalk.DataModel.Messaging.LocationMessage;
import it.wind.windtalk.DataModel.Messaging.Message;
import it.wind.windtalk.DataModel.Messaging.SeguimiMessage;
import it.wind.windtalk.DataModel.Seguimi;
import it.wind.windtalk.DataModel.Services;
import it.wind.windtalk.DataModel.ThreadsManager;
import it.wind.windtalk.DataModel.User;
import it.wind.windtalk.Foundations.Android.LocationService;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.Services.Device.LocalDatabaseFacade;
import it.wind.windtalk.UI.Activity.Seguimi.SeguimiMapActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Only getInstance, the one-argument removeSeguimi(String, String) and the stopSeguimi overloads
 * are synchronized. The other methods read and write the shared map without a lock.
 */
public class FindMeManager extends BroadcastReceiver {
    /**
     * The constructor registers for this action only through LocalBroadcastManager, so senders
     * must use a local broadcast with this action and a LAT_LNG extra.
     */
    public final static String INTENT_ACTION = "INTENT_ACTION_FIND_ME_MANAGER";
    private static volatile FindMeManager instance = null;
    /**
     * The same string names both the SharedPreferences file and the key that holds the JSON map.
     */
    private static final String FILE_PREFS_NAME = "FIND_ME";
    private final Gson gson = new Gson();
    /**
     * onReceive reads the coordinates from this extra and uses them without a null check, so every
     * broadcast that reaches the send branch must include it.
     */
    public static final String LAT_LNG = "LAT_LNG";
    private android.content.SharedPreferences pref;
    /**
     * Stays null until getSeguimiAttiviHash loads it. After that it is the single live map that
     * every read and removal uses.
     */
    private volatile HashMap<String, Seguimi> seguimiMessages;
    /**
     * One editor is shared by every save, and it is written from the Rx io thread.
     */
    private SharedPreferences.Editor editor;
    /**
     * Not persisted, so after a new process it is false until execute runs again. While it is
     * false, onReceive never stops the service.
     */
    private boolean isActiveGPS = false;
    private NotificationManager notificationManager;

    /**
     * pref must be assigned before getSeguimiAttiviHash runs, because that method reads the stored
     * JSON from it.
     */
    private FindMeManager() {
        Logger.i("FindMeManager", "FindMeManager()");
        pref = it.wind.windtalk.Utilities.Application.getInstance().getSharedPreferences(FILE_PREFS_NAME, Context.MODE_PRIVATE);
        editor = pref.edit();
        LocalBroadcastManager.getInstance(it.wind.windtalk.Utilities.Application.getInstance()).registerReceiver(this, new IntentFilter(INTENT_ACTION));
        getSeguimiAttiviHash();
        notificationManager = (NotificationManager) it.wind.windtalk.Utilities.Application.getInstance().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Logger.i("FindMeManager", "onReceive");

            // For example, if execute set the flag and the last session was then removed, the next
            // update stops LocationService and sends nothing. With the flag false, an empty map
            // still falls through to the send branch.
            if (isActiveGPS && seguimiMessages.isEmpty()) {
                isActiveGPS = false;
                Logger.i("FindMeManager - onReceive", "isActiveGPS && seguimiMessages.isEmpty()");
                it.wind.windtalk.Utilities.Application.getInstance().stopService(new Intent(it.wind.windtalk.Utilities.Application.getInstance(), LocationService.class));
            } else {
                Debug.MemoryInfo mi = new Debug.MemoryInfo();
                Debug.getMemoryInfo(mi);
                // getFindMeGroup may throw FindMeGroupNotFound, which is caught below. A null
                // group means the update is dropped silently.
                Group group = User.getRegisteredUser().getThreadManager().getFindMeGroup();
                if (group != null) {
                    LatLng latLng = intent.getParcelableExtra(LAT_LNG);
                    group.sendMessage(getMessage(group, latLng.latitude, latLng.longitude), new OperationResult() {
                        @Override
                        public void onSuccess(Object result) {
                        }

                        @Override
                        public void onFail(Object object) {
                        }

                    }, false);
                }
            }
        } catch (FindMeGroupNotFound e) {
            // The location update is lost. Only the log records it.
            Logger.e(this.getClass().getSimpleName(), e);
        }
    }

    /**
     * Synchronized, so only one instance is ever built. The first call also registers the receiver
     * and loads the saved sessions.
     */
    public static synchronized FindMeManager getInstance() {
        if (instance == null) {
            instance = new FindMeManager();
        }
        return instance;
    }


    /**
     * The message's thread must be a Conversation, or the cast throws. A repeated server id
     * replaces the earlier entry, and the whole map is then saved.
     */
    private void addFindMe(SeguimiMessage seguimi) {
        Seguimi seguimiMessage = new Seguimi(seguimi.getServerMessageId(), seguimi.getLng(), seguimi.getLat(), seguimi.getText(), seguimi.getExpiredDate(), seguimi.getDuration(), seguimi.getIdNotification(), ((Conversation) seguimi.getThread()).getContact().getAccountIdentifier());
        seguimiMessages.put(seguimi.getServerMessageId(), seguimiMessage);
        save();
    }

    /**
     * The map is copied on the calling thread, so the background write sees the state at call time
     * and is not affected by later edits.
     */
    private void save() {
        final HashMap<String, Seguimi> snapshot = new HashMap<>(seguimiMessages);
        rx.Observable.create(new rx.Observable.OnSubscribe<Void>() {
            @Override
            public void call(rx.Subscriber<? super Void> subscribe) {
                Logger.i("save*call", "START");
                Type type = new com.google.gson.reflect.TypeToken<Map<String, Seguimi>>() {
                }.getType();
                Logger.i("save*call", "seguimiMessages->" + snapshot.size());
                String json = "";
                try {
                    // If serialization throws, the error is reported and json stays empty.
                    // getSeguimiAttiviHash later reads an empty value back as no sessions.
                    json = gson.toJson(snapshot, type);
                } catch (Throwable t) {
                    ErrorManager.exception(t);
                }
                Logger.i("save*call", "json->" + json);
                editor.putString(FILE_PREFS_NAME, json);
                // apply writes asynchronously, so a save runs to its end without waiting for the
                // disk.
                editor.apply();
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).subscribe(new rx.Observer<Void>() {
            @Override
            public void onCompleted() {
                // Inside the anonymous observer, getClass names the observer class, not
                // FindMeManager, so that name is the log tag.
                Logger.i(this.getClass().getSimpleName() + "*save", "onCompleted");
            }

            @Override
            public void onError(Throwable e) {
                Logger.e(this.getClass().getSimpleName() + "*save - error", e);
            }

            @Override
            public void onNext(Void aVoid) {

            }
        });
    }

    public void execute(SeguimiMessage seguimi) {
        // nextInt(1000) yields a value from 0 to 999. It is set before addFindMe so the stored
        // Seguimi carries it, and two sessions can draw the same value.
        seguimi.setIdNotification(new Random().nextInt(1000));
        addFindMe(seguimi);
        // This flag is what lets onReceive stop the service once the map becomes empty.
        isActiveGPS = true;
        // Start location service
        Intent i = new Intent(it.wind.windtalk.Utilities.Application.getInstance(), LocationService.class);
        i.putExtra("SEGUIMI_ID", seguimi.getServerMessageId());
        it.wind.windtalk.Utilities.Application.getInstance().startService(i);
    }


    /**
     * A failed contact lookup or group exit is only logged, and the entry is still removed. The
     * map is saved once at the end. This overload neither updates the notification nor stops the
     * service.
     */
    public void removeSeguimi(ArrayList<Seguimi> seguimiMessagesRemove) {
        for (Seguimi seguimiScaduto : seguimiMessagesRemove) {
            try {
                Contact contact = User.getRegisteredUser().getContactBook().getContact(seguimiScaduto.getContactAccountIdentifier());
                Services.getInstance().exitGroupIfServerIdStartWithString(Utils.getNameGroupFollowMe(), contact);
            } catch (Throwable t) {
                Logger.e("FindMeManager - onError", t);
            }
            // The key is taken from getSeguimiServerId, which must match the server message id
            // that addFindMe used as the key.
            seguimiMessages.remove(seguimiScaduto.getSeguimiServerId());
        }
        save();
    }

    /**
     * An id that is not in the map does nothing at all. No broadcast is sent for it.
     */
    public synchronized void removeSeguimi(final String seguimiMessageId, String status) {
        Seguimi seguimiAttivo = getSeguimiAttivo(seguimiMessageId);
        if (seguimiAttivo != null) {
            Contact contact = null;
            try {
                contact = User.getRegisteredUser().getContactBook().getContact(seguimiAttivo.getContactAccountIdentifier());
                Services.getInstance().exitGroupIfServerIdStartWithString(Utils.getNameGroupFollowMe(), contact);
            } catch (Throwable t) {
                Logger.e("FindMeManager - onError", t);
            }
            // The entry was found in this same map, so the map is non-empty here. Removal, save
            // and the notification refresh happen in that order.
            if (!seguimiMessages.isEmpty()) {
                seguimiMessages.remove(seguimiMessageId);
                save();
                // For example, with 2 sessions, removing one posts a notification with count 1.
                // Removing the last one posts count 0, then cancels notification 999 and stops
                // LocationService.
                updateNotificationSeguimi();
                if (seguimiMessages.isEmpty()) {
                    notificationManager.cancel(999);
                    it.wind.windtalk.Utilities.Application.getInstance().stopService(new Intent(it.wind.windtalk.Utilities.Application.getInstance(), LocationService.class));
                }
            } else {
                notificationManager.cancel(999);
                it.wind.windtalk.Utilities.Application.getInstance().stopService(new Intent(it.wind.windtalk.Utilities.Application.getInstance(), LocationService.class));
            }
            try {
                // contact stays null if the lookup above threw. The thread update is then skipped,
                // but the broadcast below is still sent.
                if (contact != null) {
                    ThreadsManager tm = User.getRegisteredUser().getThreadManager();
                    it.wind.windtalk.DataModel.Thread conversation = tm.getConversation(contact.getAccountIdentifier());
                    Message message = tm.loadForwardMessage(conversation.getThreadId(), seguimiMessageId);
                    conversation.fireUpdateSeguimiEvent(message);
                }
                Logger.i("removeSeguimi", seguimiMessageId);
                // Local listeners receive the session id and the status, which is "STOP" or
                // "EXPIRED" when called from stopSeguimi.
                Intent i = new Intent("UPDATE_EXPIRED_DATE");
                i.putExtra("SEGUIMI_ID", seguimiMessageId);
                i.putExtra("SEGUIMI_STATUS", status);
                LocalBroadcastManager.getInstance(it.wind.windtalk.Utilities.Application.getInstance()).sendBroadcast(i);
            } catch (Exception e) {
                ErrorManager.exception(e);
            }
        }
    }

    private void updateNotificationSeguimi() {
        // Uses the same notification id, 999, that removeSeguimi cancels. The builder comes from
        // LocationService and shows the current session count.
        NotificationCompat.Builder mBuilder = LocationService.getNotification(seguimiMessages.size());
        notificationManager.notify(999, mBuilder.build());
    }

    private Seguimi getSeguimiAttivo(String seguimiMessageId) {
        // Loads the map first if needed. It returns null for an unknown id.
        HashMap<String, Seguimi> seguimiMessages = getSeguimiAttiviHash();
        return seguimiMessages == null ? null : seguimiMessages.get(seguimiMessageId);
    }

    private LocationMessage getMessage(Group group, double lat, double lon) {
        // Stamps the message with the current datetime, the given coordinates, empty text and the
        // registered user's own account id as sender.
        return new LocationMessage(group, Utils.getDatetime(), lat, lon, "", User.getRegisteredUser().getAccountIdentifier(), null, 4, null);
    }

    public Collection<Seguimi> getSeguimiAttivi() {
        HashMap<String, Seguimi> seguimiMessages = getSeguimiAttiviHash();
        // values() is a live view, so later changes to the map show through in the returned
        // collection.
        return seguimiMessages.values();
    }

    /**
     * A missing or empty stored value gives a new empty map. A parse failure is reported and also
     * gives an empty map. Once loaded, the map is never read from prefs again.
     */
    public HashMap<String, Seguimi> getSeguimiAttiviHash() {
        if (seguimiMessages == null) {
            String json = pref.getString(FILE_PREFS_NAME, null);
            if (json == null || json.isEmpty()) {
                seguimiMessages = new HashMap<>();
                return seguimiMessages;
            }
            try {
                Type type = new com.google.gson.reflect.TypeToken<HashMap<String, Seguimi>>() {
                }.getType();
                seguimiMessages = gson.fromJson(json, type);
            } catch (Throwable t) {
                ErrorManager.exception(t);
                seguimiMessages = new HashMap<>();
            }
        }
        return seguimiMessages;
    }

    /**
     * An entry for the contact whose expiry is not after now is skipped. For example, a session
     * that expired a minute ago but is still stored returns false.
     */
    public boolean isActiveFollowMeForThisContact(String accountIdentifier) {
        Collection<Seguimi> seguimiMessages = getSeguimiAttivi();
        boolean result = false;
        Logger.i("isActiveFollowMeForThisContact", "SEGUIMI*" + seguimiMessages.size());
        for (Seguimi seguimiMessage : seguimiMessages) {
            Logger.i("isActiveFollowMeForThisContact", "SEGUIMI*" + seguimiMessage.getContactAccountIdentifier());
            if (seguimiMessage.getContactAccountIdentifier().equals(accountIdentifier)) {
                if (Utils.getDatetime().before(seguimiMessage.getExpiredDate())) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Stops every session for the contact as "STOP" with no activity, so only the send and the
     * removal follow.
     */
    public synchronized void stopSeguimi(String accountIdentifier) {
        HashMap<String, Seguimi> seguimiMessages = getSeguimiAttiviHash();
        for (HashMap.Entry<String, Seguimi> entry : seguimiMessages.entrySet()) {
            if (entry.getValue().getContactAccountIdentifier().equals(accountIdentifier))
                stopSeguimi(null, accountIdentifier, entry.getKey(), true);
        }
    }

    /**
     * Leaves stopTimer false, so the session is sent as "EXPIRED" and its alarm is left alone.
     */
    public synchronized void stopSeguimi(FragmentActivity activity, String contactAccountIdentifier, final String idSeguimi) {
        stopSeguimi(activity, contactAccountIdentifier, idSeguimi, false);
    }

    /**
     * Leaves dismissDialog false, so no progress dialog is dismissed.
     */
    public synchronized void stopSeguimi(FragmentActivity activity, String contactAccountIdentifier, final String idSeguimi, boolean stopTimer) {
        stopSeguimi(activity, contactAccountIdentifier, idSeguimi, stopTimer, false);
    }

    /**
     * The stored forward message must be a SeguimiMessage, or the cast throws. If none is found,
     * nothing happens. The expiry is set to now before sending.
     */
    public synchronized void stopSeguimi(final FragmentActivity activity, String contactAccountIdentifier, final String idSeguimi, boolean stopTimer, final boolean dismissDialog) {
        final User user = User.getRegisteredUser();
        final it.wind.windtalk.DataModel.Thread conversation = user.getThreadManager().getConversation(contactAccountIdentifier);
        SeguimiMessage seguimiMessage = (SeguimiMessage) user.getThreadManager().loadForwardMessage(conversation.getThreadId(), idSeguimi);
        if (seguimiMessage != null) {
            final SeguimiMessage newSeguimiMessage = seguimiMessage;
            newSeguimiMessage.setThread(conversation);
            newSeguimiMessage.setExpiredDate(Utils.getDatetime());
            newSeguimiMessage.setStatus(stopTimer ? "STOP" : "EXPIRED");
            // Only a user stop cancels the LocationService alarm that uses this notification id
            // and session id.
            if (stopTimer)
                LocationService.removeAlarmManager(newSeguimiMessage.getIdNotification(), idSeguimi);

            conversation.sendMessage(newSeguimiMessage, new it.wind.windtalk.Foundations.Process.Async.OperationResult() {
                @Override
                public void onSuccess(Object result) {
                    // Only the map screen gets the local DB update and the RESULT_OK with
                    // SERVER_MESSAGE_ID and STATUS_SEGUIMI. Other callers skip straight to the
                    // removal.
                    if (activity != null && activity instanceof SeguimiMapActivity) {
                        if (dismissDialog)
                            Utils.dismissProgressDialog();
                        LocalDatabaseFacade.getInstance().updateExpiredDateSeguimiMessage(newSeguimiMessage.getExpiredDate(), newSeguimiMessage.getServerMessageId(), newSeguimiMessage.getStatus());
                        Intent returnOkIntent = new Intent();
                        returnOkIntent.putExtra("SERVER_MESSAGE_ID", newSeguimiMessage.getServerMessageId());
                        returnOkIntent.putExtra("STATUS_SEGUIMI", newSeguimiMessage.getStatus());
                        activity.setResult(android.app.Activity.RESULT_OK, returnOkIntent);
                        activity.finish();
                    }
                    // Runs for every successful send, whatever the activity, so the session always
                    // leaves the map after a confirmed stop.
                    FindMeManager.getInstance().removeSeguimi(newSeguimiMessage.getServerMessageId(), newSeguimiMessage.getStatus());
                }

                @Override
                public void onFail(Object object) {
                    // If the send fails, the session stays in the map and the user sees an error
                    // toast.
                    if (dismissDialog)
                        Utils.dismissProgressDialog();
                    Utils.showToast("Errore nell'interruzione del seguimi");
                }
            }, false);
        }
    }

}
