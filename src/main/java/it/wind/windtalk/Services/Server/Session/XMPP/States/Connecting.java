package it.wind.windtalk.Services.Server.Session.XMPP.States;

import it.wind.windtalk.Foundations.Events.GlobalEventsDispatcher;
import it.wind.windtalk.Foundations.Process.Async.AsyncOperation;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Foundations.Process.Async.SequentialAsyncOperation;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Services.Device.QueueCenter;
import it.wind.windtalk.Services.Server.ServerOperationsFactory;
import it.wind.windtalk.Services.Server.Session.XMPP.Helpers.SystemEventsCollector;
import it.wind.windtalk.Utilities.Profiler;
import it.wind.windtalk.Utilities.Utils;

import java.security.cert.CertPathValidatorException;
import java.util.Timer;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;

/**
 * Class defining the Connecting state.
 * 
 * The session stay in this state while the connection is being opened and
 * authenticated.
 * 
 */
public class Connecting extends XMPPSessionState {

	/**
	 * Flag to check if the connection has been established at least once.
	 */
	private static boolean firstConnection = true;

	/**
	 * The current running operation.
	 */
	private static AsyncOperation runningOperation = null;

	private Timer timer = null;

	/**
	 * The current running connection.
	 */
	private XMPPConnection connection = null;

	/**
	 * Set when the state is exited.
	 */
	private boolean done = false;

	/**
	 * Constructor.
	 * 
	 * @param parameters
	 *            the parameters of this state.
	 */
	public Connecting(XMPPStateParameters parameters) {
		super(parameters);
		Utils.logMethod("SESSION");
	}

	@Override
	public synchronized void enter() {
		super.enter();
		Utils.logMethod("SESSION");
		// Chat is paused before onStarting fires. Connected resumes it once the connection is
		// ready.
		QueueCenter.getChatManager().pause(false);
		getParameters().getManager().fireOnStarting();
		startConnection();
	}

	@Override
	public synchronized void exit() {
		super.exit();
		Utils.logMethod("SESSION");
		// Leaving the state stops the in-flight attempt.
		AsyncOperation operation = runningOperation;
		if (operation != null)
			operation.stop();
		done = true;
	}

	@Override
	public void stop() {
		super.stop();
		// The transition happens only while this state is still valid.
		if (getIsValid()) {
			Utils.logMethod("SESSION");
			transit(getParameters().getManager().getFactory().createStopping());
		}
	}

	@Override
	protected synchronized void evaluateSystemState(
			SystemEventsCollector collector) {
		Logger.d("SESSION");
		if (!getIsValid()) {
			return;
		}
		boolean x = collector
				.getStatusFlag(SystemEventsCollector.SystemStatusFlag.XMPP_CONNECTED);
		boolean b = collector
				.getStatusFlag(SystemEventsCollector.SystemStatusFlag.APP_IN_BACKGROUND);
		boolean n = collector
				.getStatusFlag(SystemEventsCollector.SystemStatusFlag.NETWORK_AVAILABLE);
		boolean m = collector
				.getStatusFlag(SystemEventsCollector.SystemStatusFlag.FOLLOW_ME_ENABLED);

		Utils.logMethod("SESSION", "XMPP CONNECTED     : " + x);
		Utils.logMethod("SESSION", "BACKGROUND         : " + b);
		Utils.logMethod("SESSION", "NETWORK AVAILABLE  : " + n);
		Utils.logMethod("SESSION", "FOLLOW ME ENABLED  : " + m);

		// No network pauses, and background without follow-me starts pausing. A missing XMPP link
		// is ignored here because a connection attempt is already under way.
		if (!n) {
			transit(getParameters().getManager().getFactory().createPaused());
		} else if (b && n && !m) {
			transit(getParameters().getManager().getFactory().createPausing());
		}
	}

	/**
	 * If there is not an XMPPOperation running i starts a new one, it use SequentialAsyncMethod to perform the following phases:
	 * Operations like Connection, authentication to the XMPPServer and  begin available presence, in a sequential way.
	 * Fire onSuccess : close runningOperation, if the state is valid switch to the parameters factory Connected
	 * Fire onFail : close runningOperation, if the state is valid increase delay times
	 */
	private synchronized void startConnection() {
		// runningOperation is static, so at most one attempt runs across all Connecting instances.
		// A new instance entered while an earlier attempt runs starts nothing.
		if (runningOperation == null) {
			if (!getIsValid()) {
				Utils.logMethod("SESSION");
				return;
			}
			Profiler profiler=new Profiler();
			profiler.start();
			Utils.logMethod("SESSION");
			AsyncOperation connect = ServerOperationsFactory
					.getAuthenticationService().createConnectionOperation();
			AsyncOperation authenticate = ServerOperationsFactory
					.getAuthenticationService().createAuthenticationOperation(
							getParameters().getManager().getUsername(),
							getParameters().getManager().getPassword());
			AsyncOperation presence = ServerOperationsFactory
					.getChatServerService().sendPresence(Presence.Type.available,
							getParameters().getManager().getUserStatus());
			profiler.stop();
			profiler.log("SESSION");
			
			profiler.start();
			AsyncOperation[] operations = null;
			// Presence is sent only when the connection reports isInvalid, checked before
			// renewConnection below. Otherwise only connect and authenticate run.
			if (getParameters().getManager().getEnvironment().getConnection()
					.isInvalid())
				operations = new AsyncOperation[] { connect, authenticate,
						presence };
			else
				operations = new AsyncOperation[] { connect, authenticate };
			getParameters().getManager().getEnvironment().renewConnection();
			runningOperation = new SequentialAsyncOperation(operations);
			// The sequence runs on its own thread, so callbacks arrive off the caller's thread.
			// Their synchronized modifier locks the OperationResult, not this state.
			runningOperation.setCreateThread(true);
			try {
				if (runningOperation != null) {
					runningOperation.execute(new OperationResult() {
						@Override
						public synchronized void onSuccess(Object obj) {
							// This is cleared before the validity check so a later Connecting can
							// start a new attempt even after this state was left.
							runningOperation = null;
							if (!getIsValid()) {
								return;
							}
							// this rebinds all chat to the new created
							// connection
							getParameters().getManager().getEnvironment()
									.renewAllChat();
							firstConnection = false;
							// Resetting after success makes the next failure start again from the
							// minimum delay.
							getParameters().getManager().getTimeDelay()
									.reset();
							transit(getParameters().getManager().getFactory()
									.createConnected());
						}

						@Override
						public synchronized void onFail(Object obj) {
							runningOperation = null;
							if (!getIsValid()) {
								return;
							}
							// On a certificate error the delay is not increased and no transition
							// happens. The session stays in Connecting with nothing running until
							// system events or stop move it.
							if (obj instanceof CertPathValidatorException) {
								// If there are certification problems no
								// reconnection is scheduled
								GlobalEventsDispatcher.getInstance().fireEvent(
										"ON_CONNECTION_CERTIFICATE_ERROR",
										null);
							} else {
								// If there is another problems try to reconnect
								getParameters().getManager().getTimeDelay()
										.increase();
								transit(getParameters().getManager()
										.getFactory()
										.createSchedulingReconnection());
							}
						}
					});
				}
			} catch (Exception e) {
				// A synchronous exception from execute is handled like a failed attempt: the delay
				// grows and a reconnection is scheduled.
				runningOperation = null;
				if (getIsValid()) {
					Logger.printStackTrace(e);
					getParameters().getManager().getTimeDelay().increase();
					transit(getParameters().getManager().getFactory()
							.createSchedulingReconnection());
				}
			}
		}
	}
}
