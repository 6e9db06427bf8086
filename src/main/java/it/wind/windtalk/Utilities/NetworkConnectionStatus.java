/*
 * Observable holder of the current network connection type, which starts as TYPE_UNKNOWN; each set
 * call stores the value, logs it and notifies every registered java.util.Observer.
 */
package it.wind.windtalk.Utilities;

import it.wind.windtalk.Foundations.Utils.Logger;

import java.util.Observable;

public class NetworkConnectionStatus extends Observable {

    //Stato della connessione, TYPE_UNKNOWN se sconosciuto
    private NETWORK_CONNECTION_TYPE connectionStatus = NETWORK_CONNECTION_TYPE.TYPE_UNKNOWN;

    public NETWORK_CONNECTION_TYPE getConnectionStatus ()
        {
        return connectionStatus;
        }

    /**
     * setChanged must come before notifyObservers or Observable skips the notification; observers
     * get no argument and must read getConnectionStatus, and setting an unchanged value still
     * notifies them.
     */
    public void setConnectionStatus ( NETWORK_CONNECTION_TYPE connectionStatus )
        {
        this.connectionStatus = connectionStatus;
        Logger.d("NETWORK_CONNECTION_TYPE NetworkConnectionStatus setConnectionStatus to[" + connectionStatus + "]");

        //Aggiorno gli osservatori della classe ..
        setChanged();
        notifyObservers();
        }

    public enum NETWORK_CONNECTION_TYPE
    {
        TYPE_WIFI,
        TYPE_MOBILE,
        TYPE_NOT_CONNECTED,
        TYPE_UNKNOWN
    }
}
