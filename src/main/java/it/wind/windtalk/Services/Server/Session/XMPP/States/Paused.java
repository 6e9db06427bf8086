/*
 * Holds the session while connectivity is down. Entering clears the chat service queue, pauses the
 * chat manager with true, invalidates group joins and fires onPaused. The only way out in this
 * class is evaluateSystemState, which schedules a reconnection when the network is back and the
 * app is in foreground or follow-me is enabled.
 */
package it.wind.windtalk.Services.Server.Session.XMPP.States;

import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Services.Device.QueueCenter;
import it.wind.windtalk.Services.Server.Session.XMPP.Helpers.GroupsSessionHelper;
import it.wind.windtalk.Services.Server.Session.XMPP.Helpers.SystemEventsCollector;
import it.wind.windtalk.Utilities.Utils;

/**
 * Class defining the Paused Session state. The session stay in this state when
 * the connectivity is temporally down.
 * 
 */
public class Paused extends XMPPSessionState {

	/**
	 * Constructor.
	 * 
	 * @param parameters
	 *            the parameters of this state.
	 */
	public Paused(XMPPStateParameters parameters) {
		super(parameters);
		Utils.logMethod("SESSION");
	}

	@Override
	public synchronized void enter() {
		super.enter();
		Utils.logMethod("SESSION");
		QueueCenter.chatServiceQueue.clear();
		QueueCenter.getChatManager().pause(true);
		GroupsSessionHelper.getInstance().invalidateJoin();
		getParameters().getManager().fireOnPaused();
	}

	@Override
	public synchronized void exit() {
		super.exit();
		Utils.logMethod("SESSION");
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

		// Because && binds tighter than ||, this means network available and (follow-me or
		// foreground). n=true, b=true, m=false stays Paused. n=false always stays. The XMPP flag x
		// is logged but not used.
		if (n && m || !b && n) {
			transit(getParameters().getManager().getFactory()
					.createSchedulingReconnection());
		}
	}
}
