package it.wind.windtalk.Services.Server.Session.XMPP.Manager;

import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Events.EventsDispatcher;
import it.wind.windtalk.Foundations.Utils.time.DefaultLERPPolicy;
import it.wind.windtalk.Foundations.Utils.time.TimeDelay;
import it.wind.windtalk.Services.Server.Session.XMPP.Environment.XMPPEnvironment;
import it.wind.windtalk.Services.Server.Session.XMPP.Helpers.SystemEventsCollector;
import it.wind.windtalk.Services.Server.Session.XMPP.States.StatesFactory;
import it.wind.windtalk.Services.Server.Session.XMPP.States.XMPPSessionState;
import it.wind.windtalk.Services.Server.Session.XMPP.States.XMPPStateParameters;
import it.wind.windtalk.Services.Server.XMPPNetworkService.XMPPOperationsFactory;
import it.wind.windtalk.Utilities.Profiler;

import java.util.HashSet;
import java.util.Set;

/**
 * 
 * It allows to manage access to the XMPPSession.
 * The XMPPSession guarantees the connectivity for the XMPPConnection to the XMPP Server.
 * It handles reconnections, recovery and discarding unnecessary operations if necessary.
 * The XMPPSession and the collection of its subcomponents is also called "session".
 * The XMPPSession is the object that were responsible to monitor the system status and authentication data,
 * observes events which may invalidate the connection or make it not ready to be used.
 * 
 *
 */
public class XMPPSessionManager implements XMPPSessionCommander {

	/**
	 * It manages {@link XMPPSessionDelegate delegate}
	 */
	private XMPPSessionManagerDelegate delegate = null;

	/**
	 * Constructor of the manager. It is invoked by the service that holds the
	 * session. It instantiate the manager of the session
	 */
	public XMPPSessionManager(EventsDispatcher dispatcher) {
		Profiler profiler=new Profiler();
		profiler.start();
		// The manager keeps no state of its own. Every public method below forwards to this
		// delegate, which holds credentials, listeners, the current state and the reconnection
		// delay.
		this.delegate = new XMPPSessionManagerDelegate(dispatcher, this);
		profiler.stop();
		profiler.log();
	}

	@Override
	public void addEventsListener(XMPPSessionEventsListener listener) {
		delegate.addEventsListener(listener);
	}

	@Override
	public void removeEventsListener(XMPPSessionEventsListener listener) {
		delegate.removeEventsListener(listener);
	}

	@Override
	public void setUsername(String username) {
		delegate.setUsername(username);
	}

	@Override
	public void setPassword(String password) {
		delegate.setPassword(password);
	}

	@Override
	public void setUserStatus(String status) {
		delegate.setUserStatus(status);
	}

	public String getUsername() {
		return delegate.getUsername();
	}

	public String getPassword() {
		return delegate.getPassword();
	}

	public String getUserStatus() {
		return delegate.getUserStatus();
	}

	@Override
	public void start() {
		delegate.start();
	}

	@Override
	public void stop() {
		delegate.stop();
	}

	@Override
	public XMPPStatus getStatus() {
		return delegate.getStatus();
	}

	/**
	 * it implements the delegate of the session manager {@link XMPPSessionDelegate}.
	 * 
	 */
	public class XMPPSessionManagerDelegate implements XMPPSessionDelegate {

		/**
		 * Maximum TimeDelay (capped) between two connections
		 */
		private static final int MAX_RECONNECTION_TIME_DELAY = 10 * 1000;

		/**
		 * Minimum TimeDelay (capped) between two connections
		 */
		private static final int MIN_RECONNECTION_TIME_DELAY = 500;

		/**
		 * The session manager, owner of the delegate.
		 */
		private XMPPSessionManager manager = null;

		/**
		 * The set of connected listeners to the manager events.
		 */
		private Set<XMPPSessionEventsListener> listeners = new HashSet<XMPPSessionEventsListener>();

		/**
		 * The system dispatcher of application events.
		 */
		private EventsDispatcher dispatcher = null;

		/**
		 * The username to use to authenticate the connection.
		 */
		private String username = null;

		/**
		 * The password to use to authenticate the connection.
		 */
		private String password = null;

		/**
		 * The user status to use during session managing.
		 */
		private String userStatus = null;

		/**
		 * The current state of the session.
		 */
		private XMPPSessionState state = null;

		/**
		 * The delay between each connection retry.
		 */
		private TimeDelay reconnectionDelay = new TimeDelay(
				MIN_RECONNECTION_TIME_DELAY, MAX_RECONNECTION_TIME_DELAY,
				new DefaultLERPPolicy());

		/**
		 * The environment of execution.
		 */
		private XMPPEnvironment environment = null;

		/**
		 * The factory of the states.
		 */
		private StatesFactory factory = null;

		/**
		 * Constructor.
		 * 
		 * @param dispatcher
		 *            the system dispatcher of application events.
		 * @param manager
		 *            the session manager, owner of the delegate.
		 */
		public XMPPSessionManagerDelegate(EventsDispatcher dispatcher, XMPPSessionManager manager) {
			super();
			Profiler profiler=new Profiler();
			profiler.start();
			
			// States reach back to this delegate through these parameters
			// (getParameters().getManager()). The factory is built first because the initial state
			// is created from it at the end.
			factory = new StatesFactory(new XMPPStateParameters(this));
			this.dispatcher = dispatcher;
			this.manager = manager;
			this.environment = new XMPPEnvironment();
			profiler.stop();
			profiler.log();
			profiler.start();
			// The connection is renewed before the environment is handed to the shared singletons,
			// so they never receive it unrenewed.
			environment.getConnection().renew();
			profiler.stop();
			profiler.log();
			
			profiler.start();
			// Both singletons must hold this environment before the first state is entered,
			// because states work through them.
			XMPPOperationsFactory.getInstance().setEnvironment(environment);
			SystemEventsCollector.getInstance().setXMPPEnvironment(environment);
			profiler.stop();
			profiler.log();
			
			profiler.start();
			// The initial state is entered with setState rather than transit because there is no
			// current state to exit. Its enter runs inside this constructor.
			setState(factory.createNotStarted());
			profiler.stop();
			profiler.log();
		}

		/**
		 * Delay between reconnection retries getter.
		 * 
		 * @return TimeDelay the delay between reconnection retries.
		 */
		public TimeDelay getTimeDelay() {
			// This one delay object is shared by all states. Connecting increases it on each
			// failed attempt and resets it on success, so it moves between 500 and 10 * 1000 (10
			// 000) according to DefaultLERPPolicy.
			return reconnectionDelay;
		}

		/**
		 * Services dispatcher getter.
		 * 
		 * @return EventsDispatcher Services dispatcher.
		 */
		public EventsDispatcher getDispatcher() {
			return dispatcher;
		}

		/**
		 * State getter.
		 * 
		 * @return XMPPSessionState current state.
		 */
		public XMPPSessionState getState() {
			return state;
		}

		/**
		 * Environment getter.
		 * 
		 * @return XMPPEnvironment the execution environment.
		 */
		public XMPPEnvironment getEnvironment() {
			return environment;
		}

		/**
		 * Factory of states getter.
		 * 
		 * @return StatesFactory the factory used by states.
		 */
		public StatesFactory getFactory() {
			return factory;
		}

		/**
		 * Sets the state of the session delegate and enter it
		 * 
		 * @param state
		 *            The state to set.
		 */
		public void setState(XMPPSessionState state) {
			// This assigns and enters without exiting the previous state. Switching from a live
			// state must go through transit so exit runs first. A null state throws
			// NullPointerException at enter.
			this.state = state;
			this.state.enter();
		}

		/**
		 * Perform the transition for this session to the state "next"
		 * 
		 * @param next
		 *            The next state to transit.
		 */
		public void transit(XMPPSessionState next) {
			// Nothing happens when next is the current instance or of the same class, so the
			// current state is neither exited nor re-entered. The current state must be non-null
			// here because it is dereferenced.
			if (state.getClass().equals(next.getClass()) || state == next)
				return;
			if (state != null)
				state.exit();
			setState(next);
		}

		/**
		 * Adds a new session event listener to this session.
		 * 
		 * @param listener
		 *            The listener to add.
		 */
		public void addEventsListener(XMPPSessionEventsListener listener) {
			// A null listener is reported through ErrorManager.check and ignored. The set keeps a
			// listener added twice only once, so it is notified once per event.
			if (!ErrorManager.check(listener != null))
				return;
			listeners.add(listener);
		}

		/**
		 * Removes a previously added session event listener {@see addListener}.
		 * 
		 * @param listener
		 *            The listener to remove.
		 */
		public void removeEventsListener(XMPPSessionEventsListener listener) {
			if (!ErrorManager.check(listener != null))
				return;
			listeners.remove(listener);
		}

		@Override
		public void setUsername(String username) {
			// A null value is reported to ErrorManager as an IllegalArgumentException.
			if (!ErrorManager.check(username != null))
				ErrorManager.exception(new IllegalArgumentException());
			this.username = username;
		}

		@Override
		public void setPassword(String password) {
			if (!ErrorManager.check(password != null))
				ErrorManager.exception(new IllegalArgumentException());
			this.password = password;
		}

		@Override
		public void setUserStatus(String status) {
			if (!ErrorManager.check(status != null))
				ErrorManager.exception(new IllegalArgumentException());
			this.userStatus = status;
		}

		@Override
		public String getUsername() {
			return username;
		}

		@Override
		public String getPassword() {
			return password;
		}

		@Override
		public String getUserStatus() {
			return userStatus;
		}

		/**
		 * Method to start the session. It is invoked when the application bind
		 * the service.
		 */
		public synchronized void start() {
			// Start and stop are serialized on the delegate. The current state decides what each
			// call does; for example, NotStarted moves to Started.
			getState().start();
		}

		/**
		 * Method to stop the session. It is invoked when the application
		 * unbinds the service.
		 */
		public synchronized void stop() {
			getState().stop();
		}

		/**
		 * Retrieve the status of the session.
		 * 
		 * @return XMPPStatus the over all status of the session.
		 */
		public XMPPStatus getStatus() {
			// This is not synchronized and reports whichever state is current at the moment of the
			// call.
			return getState().getStatus();
		}

		/**
		 * Fire the onStarting event.
		 */
		public void fireOnStarting() {
			// Listeners run on the caller's thread in HashSet order, which is unspecified. Adding
			// or removing a listener from inside a callback throws
			// ConcurrentModificationException.
			for (XMPPSessionEventsListener listener : listeners) {
				listener.onStarting();
			}
		}

		/**
		 * Fire the onStarted event.
		 */
		public void fireOnStarted() {
			for (XMPPSessionEventsListener listener : listeners) {
				listener.onStarted();
			}
		}

		/**
		 * Fire the onPausing event.
		 */
		public void fireOnPausing() {
			for (XMPPSessionEventsListener listener : listeners) {
				listener.onPausing();
			}
		}

		/**
		 * Fire the onPaused event.
		 */
		public void fireOnPaused() {
			for (XMPPSessionEventsListener listener : listeners) {
				listener.onPaused();
			}
		}

		/**
		 * Fire the onResuming event.
		 */
		public void fireOnResuming() {
			for (XMPPSessionEventsListener listener : listeners) {
				listener.onResuming();
			}
		}

		/**
		 * Fire the onStopping event.
		 */
		public void fireOnStopping() {
			for (XMPPSessionEventsListener listener : listeners) {
				listener.onStopping();
			}
		}

		/**
		 * Fire the onStopped event.
		 */
		public void fireOnStopped() {
			for (XMPPSessionEventsListener listener : listeners) {
				listener.onStopped();
			}
		}
	}
}
