/*
 * Runs the session while it is connected and authenticated. Entering drops the pending outgoing
 * messages, resumes the chat manager, requests offline messages, rejoins stored groups, loads the
 * IP and finally notifies listeners with onStarted. From then on, evaluateSystemState maps each
 * snapshot of system flags to a move to Paused, Pausing or SchedulingReconnection, or to a new
 * offline-message request. stop always moves to Stopping. The helpers and callbacks return early
 * once getIsValid reports the state as no longer valid.
 */
package it.wind.windtalk.Services.Server.Session.XMPP.States;

import it.wind.windtalk.DataModel.Group;
import it.wind.windtalk.DataModel.Services;
import it.wind.windtalk.DataModel.User;
import it.wind.windtalk.DataModel.UserProfile;
import it.wind.windtalk.Foundations.Errors.ErrorCodeMapper;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Services.Device.QueueCenter;
import it.wind.windtalk.Services.Server.ServerOperationsFactory;
import it.wind.windtalk.Services.Server.Session.XMPP.Helpers.SystemEventsCollector;
import it.wind.windtalk.Utilities.Utils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.jivesoftware.smack.ConnectionListener;

/**
 * Class defining the Connected state. The session stay in this state when the
 * connection has been opened and authentication is completed.
 * 
 */
public class Connected extends XMPPSessionState {

	/**
	 * Connection listener.
	 */
	private ConnectionListener xmppConnectionListener = null;

	/**
	 * Constructor.
	 * 
	 * @param parameters
	 *            the parameters of this state.
	 */
	public Connected(XMPPStateParameters parameters) {
		super(parameters);
		Utils.logMethod("SESSION");
	}

	@Override
	public synchronized void enter() {
		super.enter();
		Utils.logMethod("SESSION");
		// The send queue is cleared before the chat manager resumes, so queued sends are dropped
		// rather than replayed on this connection.
		QueueCenter.sendMessagesQueue.clear();
		QueueCenter.getChatManager().resume();
		callOfflineMessages();
		initializeGroupChat();
		Services.getInstance().loadIp();
		// onStarted is fired last, after the offline fetch has been launched (it completes
		// asynchronously) and the groups have been re-entered.
		getParameters().getManager().fireOnStarted();
	}

	@Override
	public synchronized void exit() {
		super.exit();
		Utils.logMethod("SESSION");
	}

	@Override
	public void stop() {
		super.stop();
		Utils.logMethod("SESSION");
		transit(getParameters().getManager().getFactory().createStopping());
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

		// The checks are ordered, so the first match wins. No network gives Paused even in
		// background (n=false, b=true). Background without follow-me gives Pausing. A lost XMPP
		// link in foreground (x=false, b=false, n=true) schedules a reconnection. Foreground with
		// follow-me and the link up re-requests offline messages. x=true, b=false, m=false changes
		// nothing.
		if (!n) {
			transit(getParameters().getManager().getFactory().createPaused());
		} else if (b && !m) {
			transit(getParameters().getManager().getFactory().createPausing());
		} else if (!x && !b && n) {
			transit(getParameters().getManager().getFactory()
					.createSchedulingReconnection());
		} else if (!b && m) {
			callOfflineMessages();
		}
	}

	/**
	 * Function to retrieving previous offline messages.
	 * If is the first XMPPSession (Installation) is send as a start date the date of user registration otherwise
	 * It is send a lastID as a parameter
	 */
	private void callOfflineMessages() {
		Utils.logMethod("SESSION");
		if (!getIsValid()) {
			return;
		}
		// The last stored spool id is the resume point for the server.
		String serverMessageId = User.getRegisteredUser().getThreadManager()
				.loadLastSpoolId();
		String registrationDate = null;
		// With no spool id yet, the user's creation date, formatted with the pattern below, is
		// sent instead. Only one of the two arguments is ever non-null.
		if (serverMessageId == null) {
			registrationDate = Utils.getStringDateFormatted(UserProfile
					.getInstance().loadUserCreationDate(),
					"yyyy-MM-dd'T'HH:mm:ss'Z'", false);
		}

		ServerOperationsFactory.getOfflineMessagesServerService()
				.loadOfflineMessages(serverMessageId, registrationDate)
				.execute(new OperationResult() {
					@Override
					public void onSuccess(Object obj) {
						Utils.logMethod("SESSION");
						if (!getIsValid()) {
							return;
						}
					}

					@Override
					public void onFail(Object obj) {
						Utils.logMethod("SESSION");
						if (!getIsValid()) {
							return;
						}
						// A failed fetch is reported as a recoverable error. The session stays
						// Connected.
						ErrorManager.error(
								ErrorCodeMapper.getErrorMessage(4),
								ErrorManager.Severity.RECOVERABLE);
					}
				});
	}

	/**
	 * Initialize the group chatting.
	 * It reads the stored groups of the registered user and re-enters, with the date
	 * of the last received message, those that are to be joined
	 */
	public void initializeGroupChat() {
		if (!getIsValid()) {
			return;
		}
		// i counts the groups actually entered and j walks the list. Only entered groups count
		// toward the limit of 20. With 30 groups whose first 10 are not to be joined, entries 10
		// to 29 are entered.
		int i = 0;
		int j = 0;
		Calendar lastMessageCalend;
		List<it.wind.windtalk.DataModel.Thread> groups = User
				.getRegisteredUser().getThreadManager().getGroup();
		// Enter at most 20 groups
		while (j < groups.size() && i < 20) {
			Group group;
			it.wind.windtalk.DataModel.Thread thread = groups.get(j);
			// Threads that are not groups are skipped without counting toward the limit.
			if (thread != null && !(thread instanceof Group)) {
				j++;
				continue;
			} else {
				group = (Group) thread;
			}
			if (!group.toJoin()) {
				j++;
				continue;
			}
			lastMessageCalend = Calendar.getInstance();
			Date dateLastMessageReceived = group.getDateLastMessageReceived();
			// The join uses the last received message date, or the thread creation date when there
			// is none, as the point from which to rejoin.
			if (dateLastMessageReceived != null) {
				lastMessageCalend.setTime(dateLastMessageReceived);
			} else {
				lastMessageCalend.setTime(thread.getCreationDate());
			}
			group.enter(null, lastMessageCalend.getTime());
			i++;
			j++;
		}
	}

}
