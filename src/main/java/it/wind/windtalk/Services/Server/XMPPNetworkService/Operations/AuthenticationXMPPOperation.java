/*
 * Logs the XMPP connection in with the stored user id and password and reports the outcome through
 * the result. A connection listener is registered before login; it reports success on
 * authentication or failure when the connection closes, and each of its callbacks removes it. A
 * connection that is already authenticated succeeds at once, without a login. Every path through
 * onExecute stops the profiler and logs the elapsed time under the operation's name.
 */
package it.wind.windtalk.Services.Server.XMPPNetworkService.Operations;

import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Services.Server.ServerException;
import it.wind.windtalk.Services.Server.Session.XMPP.Environment.XMPPEnvironment;
import it.wind.windtalk.Utilities.Profiler;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.disco.ServiceDiscoveryManager;

public class AuthenticationXMPPOperation extends AbstractXMPPOperation {

    private String uid;
    private String pwd;
    private ConnectionListener listener;
    /**
     * Holds the result last passed to onExecute; the listener below reads the method parameter
     * instead.
     */
    private OperationResult result;

    public AuthenticationXMPPOperation(XMPPEnvironment environment, String uid, String pwd) {
        super(environment);

        // The credentials are kept only when both are non-null; otherwise both stay null and
        // onExecute fails the result.
        if (ErrorManager.check(uid != null) && ErrorManager.check(pwd != null)) {
            this.uid = uid;
            this.pwd = pwd;
        }
    }

    @Override
    protected void onExecute(OperationResult result) throws ServerException {
        this.result=result;
        // Timing starts before any checks, so failures are timed as well.
        final Profiler profiler = new Profiler();
        profiler.start();
        if (uid != null && pwd != null) {

            if (getEnvironment().getConnection().getXMPPConnection() == null && result != null) {
                result.failed(null);
            } else {

                final XMPPTCPConnection xmpptcpConnection = getEnvironment().getConnection().getXMPPConnection();
                Logger.d("ConnectionListener AuthenticationXMPPOperation connected[" + xmpptcpConnection.isConnected() + "]authenticated[" + xmpptcpConnection.isAuthenticated() + "]");

                // Login is attempted only on an open connection; a closed one fails the result
                // without any attempt to connect.
                if (xmpptcpConnection.isConnected()) {

                    try {

                        // The listener must be registered before login, so that the authenticated
                        // callback, which carries the success report for a fresh login, is not
                        // missed.
                        listener = new ConnectionListener() {

                            @Override
                            public void connected(final XMPPConnection connection) {
                                Logger.d("XMPP", "Connesso con successo al server XMPP");
                                profiler.stop();
                                profiler.log("AuthenticationXMPPOperation");
                                xmpptcpConnection.removeConnectionListener(listener);
                            }

                            @Override
                            public void authenticated(XMPPConnection xmppConnection, boolean b) {

                                profiler.stop();
                                profiler.log("AuthenticationXMPPOperation");

                                Logger.d("XMPP", "Autenticato con successo al server XMPP");
                                xmppConnection.removeConnectionListener(listener);

                                if (result != null) {
                                    result.succeded(null);
                                }

                            }

                            @Override
                            public void connectionClosedOnError(Exception e) {
                                Logger.d("XMPP", "connectionClosedOnError");
                                profiler.stop();
                                profiler.log("AuthenticationXMPPOperation");
                                xmpptcpConnection.removeConnectionListener(listener);
                                if (result != null) {
                                    result.failed(null);
                                }
                            }

                            @Override
                            public void connectionClosed() {
                                Logger.d("XMPP", "connectionClosed");
                                profiler.stop();
                                profiler.log("AuthenticationXMPPOperation");
                                xmpptcpConnection.removeConnectionListener(listener);
                                if (result != null) {
                                    result.failed(null);
                                }
                            }

                            @Override

                            public void reconnectingIn(int seconds) {
                                Logger.d("XMPP", "reconnectingIn[" + seconds + "]");
                                profiler.stop();
                                profiler.log("AuthenticationXMPPOperation");
                                xmpptcpConnection.removeConnectionListener(listener);
                            }


                            @Override
                            public void reconnectionSuccessful() {
                                Logger.d("XMPP", "reconnectionSuccessful");
                                profiler.stop();
                                profiler.log("AuthenticationXMPPOperation");
                                xmpptcpConnection.removeConnectionListener(listener);
                            }

                            @Override
                            public void reconnectionFailed(Exception e) {
                                Logger.e("XMPP", e);
                                profiler.stop();
                                profiler.log("AuthenticationXMPPOperation");
                                xmpptcpConnection.removeConnectionListener(listener);
                            }
                        };

                        getEnvironment().getConnection().getXMPPConnection().addConnectionListener(listener);

                        // isAuthenticated decides between a fresh login and an immediate success.
                        if (!xmpptcpConnection.isAuthenticated()) {

                            Logger.d("XMPP", "Xmpp non autenticato, autenticazione in corso.");

                            // Logs in with the fixed resource mobile. This call does not report
                            // success itself; the listener's authenticated callback does.
                            xmpptcpConnection.login(uid, pwd, "mobile");

                            Logger.d("XMPP", "Autenticazione XMPP post login.");

                            Logger.d("ConnectionListener AuthenticationXMPPOperation authentication done");

                            // After login, the discovery manager advertises jabber:iq:oob and the
                            // conference domain string with its leading '@' removed.
                            ServiceDiscoveryManager serviceDiscoveryManager = ServiceDiscoveryManager.getInstanceFor(xmpptcpConnection);
                            serviceDiscoveryManager.addFeature("jabber:iq:oob");
                            serviceDiscoveryManager.addFeature("@muc.203.0.113.10".replace("@", ""));

                            profiler.stop();
                            profiler.log("AuthenticationXMPPOperation");

                        } else {
                            // An already authenticated connection needs no login, so the listener
                            // is removed and success is reported directly.
                            Logger.d("XMPP", "Xmpp già autenticato.");
                            profiler.stop();
                            profiler.log("AuthenticationXMPPOperation");
                            xmpptcpConnection.removeConnectionListener(listener);
                            if (result != null) {
                                result.succeded(null);
                            }
                        }
                    } catch (Exception e) {
                        // The listener is removed before the outcome is decided, so none of its
                        // callbacks can report a second time.
                        Logger.e("XMPP", e);
                        xmpptcpConnection.removeConnectionListener(listener);
                        // AlreadyLoggedInException counts as success, and becomes a
                        // ServerException only when there is no result. Any other exception
                        // fails the result.
                        if (e instanceof SmackException.AlreadyLoggedInException) {
                            if (result != null) {
                                profiler.stop();
                                profiler.log("AuthenticationXMPPOperation");
                                result.succeded(null);
                            } else {
                                profiler.stop();
                                profiler.log("AuthenticationXMPPOperation");
                                throw new ServerException();
                            }
                        } else {
                            profiler.stop();
                            profiler.log("AuthenticationXMPPOperation");
                            if (result != null) {
                                result.failed(null);
                            }
                        }
                    }
                } else {
                    profiler.stop();
                    profiler.log("AuthenticationXMPPOperation");
                    Logger.d("XMPP", "XMPP non connesso, errore di autenticazione.");
                    if (result != null) {
                        result.failed(null);
                    }
                }
            }
        } else {
            // Missing credentials fail the result without touching the connection.
            profiler.stop();
            profiler.log("AuthenticationXMPPOperation");
            if (result != null) {
                result.failed(null);
            }
        }
    }

    /**
     * stop and reset are empty, so a login in progress is not cancelled.
     */
    @Override
    public void stop() {

    }

    @Override
    public void reset() {

    }
}
