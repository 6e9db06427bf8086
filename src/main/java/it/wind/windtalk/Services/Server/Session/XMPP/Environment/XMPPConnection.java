package it.wind.windtalk.Services.Server.Session.XMPP.Environment;

import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Foundations.Utils.SharedPreferencesUtils;
import it.wind.windtalk.Services.Server.KeyPinStore;
import it.wind.windtalk.Services.Server.XMPPNetworkService.Addressing.AddressingService;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import org.apache.http.conn.ssl.AbstractVerifier;
import org.apache.http.conn.ssl.StrictHostnameVerifier;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

/**
 * Object wrapping the XMPP connection and adding the state (valid/invalid) renovation /invalidation of the connection
 */
public class XMPPConnection implements it.wind.windtalk.Services.Server.Session.XMPP.Environment.Renewable {

    /**
     * Used as the packet reply timeout in milliseconds: 20000 is 20 seconds.
     */
    public static final int CONNECTION_TIMEOUT = 20000;

    private Set<ConnectionEventsListener> listeners = new CopyOnWriteArraySet<>();
    /**
     * One relay instance forwards every Smack callback to the wrapper's listeners. Keeping the
     * same instance lets renew detach it from the old connection.
     */
    private ConnectionListener connectionListener = new ConnectionListener() {
        @Override
        public void connected(org.jivesoftware.smack.XMPPConnection connection) {
            fireOnConnected();
        }

        @Override
        public void authenticated(org.jivesoftware.smack.XMPPConnection connection, boolean resumed) {
            fireOnAuthenticated(resumed);
        }

        @Override
        public void connectionClosed() {
            fireOnConnectionClosed();
        }

        @Override
        public void connectionClosedOnError(Exception e) {
            fireOnConnectionClosedOnError(e);
        }

        @Override
        public void reconnectionSuccessful() {
            fireOnReconnectionSuccessful();
        }

        @Override
        public void reconnectingIn(int seconds) {
            fireOnReconnectingIn(seconds);
        }

        @Override
        public void reconnectionFailed(Exception e) {
            fireOnReconnectionFailed(e);
        }
    };

    private XMPPTCPConnectionConfiguration builder = null;
    private XMPPTCPConnection xmppConnection = null;
    private XMPPTCPConnection previousXmppConnection = null;

    /**
     * Gets the XMPP Connection
     * @return XMPP connection
     */
    public XMPPTCPConnection getXMPPConnection()
    {
        return xmppConnection;
    }

    @Override
    public void invalidate(final OperationResult asyncOperationResult) {
        // Disconnecting can block, so it runs on a new thread and the caller returns at once.
        // Listeners and the result are notified from that thread after the connection is set to
        // null.
        new Thread(new Runnable() {
            @Override
            public void run()
            {
                if (xmppConnection != null)
                {
                    xmppConnection.disconnect();
                }
                xmppConnection = null;
                fireOnInvalidated();
                // A null result is allowed; only the listeners are told.
                if (asyncOperationResult != null)
                {
                    asyncOperationResult.succeded(null);
                }
            }
        }).start();
    }

    @Override
    public boolean isInvalid() {
        return xmppConnection == null;
    }

    @Override
    public void renew() {
        // Detaches the relay first so events from the old connection no longer reach the
        // listeners.
        if(xmppConnection != null) {
            xmppConnection.removeConnectionListener(connectionListener);
            xmppConnection.disconnect();
            previousXmppConnection = xmppConnection;
        }

        SSLContext customSSLContext = null;
        try {
            customSSLContext = KeyPinStore.getInstance().getContext();
        } catch (CertificateException | IOException | KeyStoreException | NoSuchAlgorithmException | KeyManagementException e) {
            Logger.e("customSSLContext", e);
            throw new IllegalStateException("Pinned SSL context unavailable", e);
        }

        // The host is read once here. Later changes to the stored IP apply only to the next renew.
        String ipFromCluster = SharedPreferencesUtils.getInstance().getIpFromCluster();

        // TLS is required. The service name is BASE_SERVER_ADDRESS while the socket goes to the
        // cluster IP. Presence is not sent at login.
        builder = XMPPTCPConnectionConfiguration.builder()
                .setDebuggerEnabled(false)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                .setHost(ipFromCluster)
                .setServiceName(XMPPEnvironment.BASE_SERVER_ADDRESS)
                .setPort(5223)
                .setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        Logger.i("HostnameVerifier", "HostnameVerifier" + hostname + "***" + session);
                        AbstractVerifier verifier = new org.apache.http.conn.ssl.StrictHostnameVerifier();
                        return verifier.verify(ipFromCluster, session);
                    }
                })
                .setSendPresence(false)
                .setCustomSSLContext(customSSLContext)
                .build();

        // Only builds the connection; nothing here connects or logs in.
        xmppConnection = new XMPPTCPConnection(builder);
        xmppConnection.setPacketReplyTimeout(CONNECTION_TIMEOUT);
        // The relay is attached only to the current connection.
        xmppConnection.addConnectionListener(connectionListener);

        // This runs after the builder captured ipFromCluster, so any IP it loads does not change
        // this connection.
        AddressingService.checkAndLoadIp();
        // Listeners learn of the new connection before it is connected.
        fireOnRenewed();
    }

    /**
     * Add a listener of events on XMPP connection object
     * @param listener Listener to attach to the object
     */
    public synchronized void addEventsListener(ConnectionEventsListener listener)
    {
        if (listener == null)
            throw new IllegalArgumentException();
        listeners.add(listener);
    }

    /**
     * Remove a listener from list of the object listeners
     * @param listener Listener to remove form the object listeners list
     */
    public synchronized void removeEventsListener(ConnectionEventsListener listener)
    {
        if (listener == null)
            throw new IllegalArgumentException();
        listeners.remove(listener);
    }

    //Notifies the event XMPP connection invalid end its invalidation
    private void fireOnInvalidated()
    {
        // Copy of the set so listeners can unregister themselves while being notified.
        for (ConnectionEventsListener listener : new HashSet<>(listeners))
        {
            listener.onInvalidated(this);
        }
    }

    //Notifies the event XMPP connection valid end its renewal
    private void fireOnRenewed()
    {
        for (ConnectionEventsListener listener : new HashSet<>(listeners))
        {
            listener.onRenewed(this);
        }
    }

    //Notifies the event connection event on the XMPP connection of the wrapper as connection established with the server
    private void fireOnConnected()
    {
        for (ConnectionEventsListener listener : new HashSet<>(listeners))
        {
            // Passes the current wrapped connection, not the one Smack reported.
            listener.connected(xmppConnection);
        }
    }

    //Notifies the completed authentication on the XMPP connection of the wrapper
    private void fireOnAuthenticated(boolean resumed) {
        for (ConnectionEventsListener listener : new HashSet<ConnectionEventsListener>(listeners)) {
            listener.authenticated(xmppConnection, resumed);
        }
    }

    //Notifies the connection close event on the XMPP connection of the wrapper
    private void fireOnConnectionClosed()
    {
        for (ConnectionEventsListener listener : new HashSet<>(listeners))
        {
            listener.connectionClosed();
        }
    }

    //Notifies the connection closed on error event on the XMPP connection of the wrapper
    private void fireOnConnectionClosedOnError(Exception e)
    {
        for (ConnectionEventsListener listener : new HashSet<>(listeners))
        {
            listener.connectionClosedOnError(e);
        }
    }

    //Notifies the event of successful reconnection of the wrapper
    private void fireOnReconnectionSuccessful()
    {
        for (ConnectionEventsListener listener : new HashSet<>(listeners))
        {
            listener.reconnectionSuccessful();
        }
    }

    //Notifies the event of waiting before retry reconnection the XMPP connection wrapper
    private void fireOnReconnectingIn(int seconds)
    {
        for (ConnectionEventsListener listener : new HashSet<>(listeners))
        {
            listener.reconnectingIn(seconds);
        }
    }

        //Notifies the event of retry reconnection after an error occurred but without succes
    private void fireOnReconnectionFailed(Exception e)
    {
        for (ConnectionEventsListener listener : new HashSet<>(listeners))
        {
            listener.reconnectionFailed(e);
        }
    }
}
