/*
 * Makes sure the environment's XMPP TCP connection is connected, and reports success at once if it
 * already is. Otherwise it registers a ConnectionListener and calls connect(). The listener's
 * connected callback reports success, while close events report failure and tear the connection
 * down through cleanupConnection. A certificate-path validation error found three causes deep is
 * passed to failed so callers can tell it apart. Other connection exceptions mark the server as
 * failed and invalidate the connection before ServerException is thrown. A Profiler times the
 * attempt and logs it under the operation's name on the listener callbacks and the connect exits.
 */
package it.wind.windtalk.Services.Server.XMPPNetworkService.Operations;

import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Foundations.Utils.SharedPreferencesUtils;
import it.wind.windtalk.Services.Server.ServerException;
import it.wind.windtalk.Services.Server.Session.XMPP.Environment.XMPPEnvironment;
import it.wind.windtalk.Utilities.Profiler;

import java.security.cert.CertPathValidatorException;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

public class ConnectXMPPOperation extends AbstractXMPPOperation {

	/**
	 * Kept in a field so the anonymous listener can remove itself and cleanupConnection can detach
	 * it; cleanupConnection sets it back to null.
	 */
	private ConnectionListener listener;
	private boolean checkAuthentication = true;
	/**
	 * Stored so cleanupConnection can report failure through it when the connection object is
	 * gone.
	 */
	private OperationResult result;

	public ConnectXMPPOperation(XMPPEnvironment environment) {
		super(environment);
	}

	@Override
	protected void onExecute(OperationResult operationResult) throws ServerException {

		this.result = operationResult;

        final Profiler profiler = new Profiler();
        profiler.start();

		if (getEnvironment().getConnection().getXMPPConnection() == null) {
			if (operationResult != null) {
				operationResult.failed(null);
			}
		} else {
			final XMPPTCPConnection xmpptcpConnection = getEnvironment().getConnection().getXMPPConnection();

			if (!xmpptcpConnection.isConnected()) {

				Logger.d("XMPP", "Xmpp non connesso, connessione in corso.");
				try {

					listener = new ConnectionListener() {
						@Override
						public void connected(XMPPConnection connection) {
							Logger.d("XMPP", "Connesso con successo al server XMPP");
							profiler.stop();
							profiler.log("ConnectXMPPOperation");

							// Once the listener removes itself, later events on the shared
							// connection no longer reach this operation's result.
							xmpptcpConnection.removeConnectionListener(listener);
							if (operationResult != null) {
								operationResult.succeded(null);
							}
						}

						@Override
						public void authenticated(XMPPConnection connection, boolean resume) {
							Logger.d("XMPP", "Autenticazione al server XMPP avvenuta.");
                            profiler.stop();
                            profiler.log("ConnectXMPPOperation");

							// Authentication only detaches the listener; only connected reports
							// success.
							connection.removeConnectionListener(listener);
						}

						@Override
						public void connectionClosed() {
							Logger.d("XMPP", "connectionClosed");
                            profiler.stop();
                            profiler.log("ConnectXMPPOperation");

							// Passing false disconnects without recording the server as failed,
							// unlike the error path below, which passes true.
							cleanupConnection(false);

							xmpptcpConnection.removeConnectionListener(listener);
							if (operationResult != null) {
								operationResult.failed(null);
							}
						}

						@Override
						public void connectionClosedOnError(Exception e) {
							Logger.d("XMPP", "connectionClosedOnError");
                            profiler.stop();
                            profiler.log("ConnectXMPPOperation");

							cleanupConnection(true);

							xmpptcpConnection.removeConnectionListener(listener);

							// The certificate error is looked for exactly three causes deep, as in
							// exception -> cause -> cause -> CertPathValidatorException; any other
							// chain gives failed(null).
							if (e.getCause() != null && e.getCause().getCause() != null && e.getCause().getCause().getCause() != null
									&& (e.getCause().getCause().getCause() instanceof CertPathValidatorException)) {

								if (operationResult != null) {
									operationResult.failed(e.getCause().getCause().getCause());
								}
							} else {

								if (operationResult != null) {
									operationResult.failed(null);
								}
							}
						}

						@Override
						public void reconnectingIn(int i) {
							// Reconnection events only detach the listener and log timing; they do
							// not touch the result.
							Logger.d("XMPP", "reconnectingIn[" + i + "]");
                            profiler.stop();
                            profiler.log("ConnectXMPPOperation");

							xmpptcpConnection.removeConnectionListener(listener);
						}

						@Override
						public void reconnectionFailed(Exception e) {
							Logger.e("XMPP", e);
                            profiler.stop();
                            profiler.log("ConnectXMPPOperation");

							xmpptcpConnection.removeConnectionListener(listener);
						}

						@Override
						public void reconnectionSuccessful() {
							Logger.d("XMPP", "reconnectionSuccessful");
                            profiler.stop();
                            profiler.log("ConnectXMPPOperation");

							xmpptcpConnection.removeConnectionListener(listener);
						}
					};

					xmpptcpConnection.addConnectionListener(listener);

					// Success is reported from the connected callback rather than after this call
					// returns.
					xmpptcpConnection.connect();
					Logger.d("XMPP", "Connect effettuata.");
                    profiler.stop();
                    profiler.log("ConnectXMPPOperation");
				} catch (SmackException e) {
					// Each catch detaches the listener first, so it cannot report a second outcome
					// after the exception has been handled here.
					xmpptcpConnection.removeConnectionListener(listener);

					if (e != null && e.getCause() != null && e.getCause().getCause() != null && e.getCause().getCause().getCause() != null
							&& (e.getCause().getCause().getCause() instanceof CertPathValidatorException)) {

						Logger.e("CertPathValidatorException", "" + e);

						if (operationResult != null) {
							operationResult.failed(e.getCause().getCause().getCause());
						}


					} else {
						// Only a ConnectionException counts against the server: it is added to the
						// failed-server list and the connection is invalidated before
						// ServerException is thrown.
						if (e instanceof SmackException.ConnectionException) {
							SharedPreferencesUtils.getInstance().addServerToClusterFailed();
							getEnvironment().getConnection().invalidate(null);
						}

						throw new ServerException();
					}
				} catch (Exception e) {
					xmpptcpConnection.removeConnectionListener(listener);
					Logger.e("XMPP", e);
					// AlreadyLoggedInException is reported as success; any other exception becomes
					// ServerException.
					if (e instanceof SmackException.AlreadyLoggedInException) {
                        profiler.stop();
                        profiler.log("ConnectXMPPOperation");

						if (operationResult != null) {
							operationResult.succeded(null);
						}
					} else {
                        profiler.stop();
                        profiler.log("ConnectXMPPOperation");

						throw new ServerException();
					}
				}
			} else {
				Logger.d("XMPP", "Già connesso a XMPP.");
                profiler.stop();
                profiler.log("ConnectXMPPOperation");

				if (operationResult != null) {
					operationResult.succeded(null);
				}
			}
		}
	}

	@Override
	public void stop() {

	}

	/**
	 * With no connection object, it only reports failure through the stored result. Otherwise it
	 * can record the server as failed, then it detaches the listener, disconnects and clears the
	 * listener field.
	 */
	private synchronized void cleanupConnection(boolean invalidServer) {

		if (getEnvironment().getConnection().getXMPPConnection() == null && result != null) {
			result.failed(null);
		} else {

			if (invalidServer) {
				SharedPreferencesUtils.getInstance().addServerToClusterFailed();
			}

			it.wind.windtalk.Services.Server.Session.XMPP.Environment.XMPPConnection xmppConnection = getEnvironment().getConnection();
			XMPPTCPConnection xmpptcpConnection = xmppConnection.getXMPPConnection();
			if (xmpptcpConnection != null) {

				if (listener != null) {
					xmpptcpConnection.removeConnectionListener(listener);
				}

				xmpptcpConnection.disconnect();
			}

			listener = null;
		}
	}

	@Override
	public void reset() {}
}
