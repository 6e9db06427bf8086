/*
 * Keeps four boolean flags about app and device state in a BitSet indexed by enum ordinal. The
 * flags are network available, XMPP session up, location service running and app in background.
 * Global events, the network notifier and the XMPP connection's callbacks feed them through
 * changeStatus. changeStatus stores a value and notifies listeners only when it differs from the
 * stored one; listeners then read the flags through getStatusFlag. The constructor seeds the flags
 * from the current state. setXMPPEnvironment must be called before alignStatus, which uses the
 * stored environment without a null check.
 */
package it.wind.windtalk.Services.Server.Session.XMPP.Helpers;

import it.wind.windtalk.Application.Foreground;
import it.wind.windtalk.Foundations.Android.LocationService;
import it.wind.windtalk.Foundations.Android.NetworkStatusNotifier;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Events.EventsDispatcherListener;
import it.wind.windtalk.Foundations.Events.GlobalEventsDispatcher;
import it.wind.windtalk.Foundations.Execution.Queue.DirectAsyncOperation;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Foundations.Utils.SharedPreferencesUtils;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.Services.Device.QueueCenter;
import it.wind.windtalk.Services.Server.Session.XMPP.Environment.ConnectionEventsListener;
import it.wind.windtalk.Services.Server.Session.XMPP.Environment.XMPPConnection;
import it.wind.windtalk.Services.Server.Session.XMPP.Environment.XMPPEnvironment;
import it.wind.windtalk.Utilities.Application;

import java.util.BitSet;
import java.util.HashSet;
import java.util.Set;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;

public class SystemEventsCollector {
	/**
	 * Built when the class loads, so the listener registrations and first flag reads in the
	 * constructor run at that point.
	 */
	private static final SystemEventsCollector instance = new SystemEventsCollector();
	/**
	 * Written only while holding this object's monitor.
	 */
	private BitSet flags = new BitSet();
	/**
	 * Guarded by this object's monitor and copied before listeners are called.
	 */
	private Set<SystemEventsCollectorListener> listeners = new HashSet<>();
	private XMPPEnvironment xmppEnvironment = null;

	public enum SystemStatusFlag {
		NETWORK_AVAILABLE,
		XMPP_CONNECTED,
		FOLLOW_ME_ENABLED,
		APP_IN_BACKGROUND
	}

	public interface SystemEventsCollectorListener {
		/**
		 * The callback does not say which flag changed, so listeners must read the flags they care
		 * about.
		 */
		void onSystemEvent(SystemEventsCollector element);
	}

	public static SystemEventsCollector getInstance() {
		return instance;
	}

	public SystemEventsCollector() {
		GlobalEventsDispatcher.getInstance().registerListener("ONAPPLICATION_PAUSE", new EventsDispatcherListener() {
			@Override
			public void onEvent(String eventName, Object params) {
				changeStatus(SystemStatusFlag.APP_IN_BACKGROUND, true);
			}
		});
		GlobalEventsDispatcher.getInstance().registerListener("ONAPPLICATION_RESUME", new EventsDispatcherListener() {
			@Override
			public void onEvent(String eventName, Object params) {
				changeStatus(SystemStatusFlag.APP_IN_BACKGROUND, false);
			}
		});
		GlobalEventsDispatcher.getInstance().registerListener("ON_LOCATION_SERVICE_STARTED", new EventsDispatcherListener() {
			@Override
			public void onEvent(String eventName, Object params) {
				changeStatus(SystemStatusFlag.FOLLOW_ME_ENABLED, true);
			}
		});
		GlobalEventsDispatcher.getInstance().registerListener("ON_LOCATION_SERVICE_STOPPED", new EventsDispatcherListener() {
			@Override
			public void onEvent(String eventName, Object params) {
				changeStatus(SystemStatusFlag.FOLLOW_ME_ENABLED, false);
			}
		});

		NetworkStatusNotifier.getInstance().addEventsListener(new NetworkStatusNotifier.NetworkStatusEventsListener() {
			@Override
			public void onConnectionAvailable() {
				changeStatus(SystemStatusFlag.NETWORK_AVAILABLE, true);
			}

			@Override
			public void onConnectionLost() {
				changeStatus(SystemStatusFlag.NETWORK_AVAILABLE, false);
			}
		});

		// Seeding writes the bits directly instead of calling changeStatus, so listeners hear
		// nothing about the initial values; XMPP_CONNECTED starts false.
		flags.set(SystemStatusFlag.XMPP_CONNECTED.ordinal(), false);
		flags.set(SystemStatusFlag.NETWORK_AVAILABLE.ordinal(), NetworkStatusNotifier.getInstance().isConnectionAvailable());

		flags.set(SystemStatusFlag.APP_IN_BACKGROUND.ordinal(), Foreground.get(Application.getInstance()).isBackground());
		flags.set(SystemStatusFlag.FOLLOW_ME_ENABLED.ordinal(), Utils.isMyServiceRunning(LocationService.class));
	}

	/**
	 * Null is ignored; a listener added twice is stored once.
	 */
	public synchronized void addEventsListener(SystemEventsCollectorListener listener) {
		if (listener != null) {
			listeners.add(listener);
		}
	}

	public synchronized void removeEventsListener(SystemEventsCollectorListener listener) {
		if (listener != null) {
			listeners.remove(listener);
		}
	}

	public void setXMPPEnvironment(XMPPEnvironment environment) {
		// A null environment is ignored and nothing is stored or registered.
		if (ErrorManager.check(environment != null)) {
			xmppEnvironment = environment;

			// With no Smack connection yet, neither the flag seeding nor the connection listener
			// below is set up.
			if ( xmppEnvironment.getConnection().getXMPPConnection() != null ) {
				XMPPTCPConnection connection = xmppEnvironment.getConnection().getXMPPConnection();
				if (connection != null) {
					// Seeded true only when connected and authenticated, as the authenticated
					// callback does afterwards.
					synchronized (this) {
						flags.set(SystemStatusFlag.XMPP_CONNECTED.ordinal(), connection.isConnected() && connection.isAuthenticated() );
					}

					environment.getConnection().addEventsListener(new ConnectionEventsListener() {
						@Override
						public void onRenewed(XMPPConnection element) {}

						@Override
						public void onInvalidated(XMPPConnection element) {
							// Runs on the service queue instead of inside the callback. It first
							// forgets all group joins so groups are joined again after
							// reconnecting, then clears the flag.
							QueueCenter.serviceQueue.enqueue(new DirectAsyncOperation() {
								@Override
								public void onExecute() {
									GroupsSessionHelper.getInstance().invalidateJoin();
									changeStatus(SystemStatusFlag.XMPP_CONNECTED, false);
								}
							});
						}

						@Override
						public void connected(org.jivesoftware.smack.XMPPConnection connection) {
						}

						@Override
						public void authenticated(org.jivesoftware.smack.XMPPConnection connection, boolean resumed) {
							// The flag turns true only on authentication, not on the bare
							// connected callback.
							changeStatus(SystemStatusFlag.XMPP_CONNECTED, true);
						}

						@Override
						public void connectionClosed() {
							// Both close paths invalidate the environment's connection wrapper
							// without a result callback.
							xmppEnvironment.getConnection().invalidate(null);
						}

						@Override
						public void connectionClosedOnError(Exception e) {
							Logger.e("SESSION", e);
							xmppEnvironment.getConnection().invalidate(null);

							// The timestamp is reset to 0. The server is marked as failed in the
							// cluster only while the network is still reported available, so a
							// drop caused by losing the network does not count against it.
							SharedPreferencesUtils.getInstance().setTimestamp(0L);
							boolean connectionAvailable = NetworkStatusNotifier.getInstance().isConnectionAvailable();
							if (connectionAvailable) {
								SharedPreferencesUtils.getInstance().addServerToClusterFailed();
							}
						}

						@Override
						public void reconnectionSuccessful() {
						}

						@Override
						public void reconnectingIn(int seconds) {}

						@Override
						public void reconnectionFailed(Exception e) {}
					});
				}
			}
		}
	}

	/**
	 * Reads the bit without taking the monitor.
	 */
	public boolean getStatusFlag(SystemEventsCollector.SystemStatusFlag status) {
		return flags.get(status.ordinal());
	}

	/**
	 * A valid wrapper whose connection is connected and authenticated sets the flag true, and an
	 * invalid wrapper sets it false. A valid but unauthenticated connection leaves the flag
	 * unchanged, and no Smack connection changes nothing.
	 */
	public void alignStatus() {
		XMPPConnection connection = xmppEnvironment.getConnection();

		if (connection.getXMPPConnection() != null) {
			if ( !connection.isInvalid()) {
				if ( connection.getXMPPConnection() != null && connection.getXMPPConnection().isConnected() && connection.getXMPPConnection().isAuthenticated()) {
					changeStatus(SystemStatusFlag.XMPP_CONNECTED, true);
				}
			} else {
				changeStatus(SystemStatusFlag.XMPP_CONNECTED, false);
			}
		}
	}

	private void changeStatus(SystemStatusFlag status, boolean enabled) {
		Set<SystemEventsCollectorListener> toNotify;
		synchronized (this) {
			// Reading and writing under one lock makes repeats cheap: two pause events in a row
			// notify only on the first.
			boolean old_status = flags.get(status.ordinal());
			flags.set(status.ordinal(), enabled );
			if ( old_status == enabled ) {
				return;
			}
			Logger.d("SESSION", "Listeners count : " + listeners.size() );
			// Listeners are called on the copy outside the lock, so they can add or remove
			// listeners while being notified.
			toNotify = new HashSet<>(listeners);
		}

		for (SystemEventsCollectorListener listener : toNotify) {
			listener.onSystemEvent(this);
		}
	}

	@Override
	public String toString() {
		// Debug text with one line for each flag.
		String str = "";
		str += "XMPP CONNECTED     : " + getStatusFlag(SystemStatusFlag.XMPP_CONNECTED) + "\n";
		str += "BACKGROUND         : " + getStatusFlag(SystemStatusFlag.APP_IN_BACKGROUND) + "\n";
		str += "NETWORK AVAILABLE  : " + getStatusFlag(SystemStatusFlag.NETWORK_AVAILABLE) + "\n";
		str += "FOLLOW ME ENABLED  : " + getStatusFlag(SystemStatusFlag.FOLLOW_ME_ENABLED) + "\n";

		return str;
	}
}
