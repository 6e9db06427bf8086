/*
 * Keeps one shared receiver that re-checks connectivity whenever a broadcast reaches it, then
 * tells every registered listener whether a connection is available or lost. Listeners are kept in
 * a set, so null is ignored, duplicates are stored once and call order is unspecified.
 */
package it.wind.windtalk.Foundations.Android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import it.wind.windtalk.Utilities.Application;

import java.util.HashSet;
import java.util.Set;

/**
 * Status Notifier dello stato della connessione.
 */

public class NetworkStatusNotifier extends BroadcastReceiver {

    /**
     * Iterated during each fire; a listener that adds or removes listeners from inside a callback
     * causes a ConcurrentModificationException.
     */
    private Set<NetworkStatusEventsListener> listeners = new HashSet<>();

    private static NetworkStatusNotifier instance = new NetworkStatusNotifier();

    public static NetworkStatusNotifier getInstance(){
        return instance;
    }

    public void addEventsListener(NetworkStatusEventsListener listener){

        if(listener != null)
            listeners.add(listener);
    }

    public void removeEventsListener(NetworkStatusEventsListener listener){

        if(listener != null)
            listeners.remove(listener);
    }

    public void fireOnConnectionAvailable(){

        for (NetworkStatusEventsListener listener : listeners){

            listener.onConnectionAvailable();
        }
    }

    public void fireOnConnectionLost(){

        for (NetworkStatusEventsListener listener : listeners) {

            listener.onConnectionLost();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Fires on every broadcast received, even if the state has not changed since the last one,
        // so listeners may get repeated calls.
        if(!isConnectionAvailable())
            fireOnConnectionLost();
        else
            fireOnConnectionAvailable();

    }

    public boolean isConnectionAvailable(){

        ConnectivityManager cm =  (ConnectivityManager)Application.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        // No active network counts as disconnected.
        return activeNetwork !=null ? activeNetwork.isConnected() : false;
    }

    public interface NetworkStatusEventsListener{

        void onConnectionAvailable();
        void onConnectionLost();
    }

}
