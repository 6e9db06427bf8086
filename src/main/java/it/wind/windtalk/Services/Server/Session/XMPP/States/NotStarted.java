package it.wind.windtalk.Services.Server.Session.XMPP.States;

import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Services.Device.QueueCenter;
import it.wind.windtalk.Services.Server.Session.XMPP.Helpers.SystemEventsCollector;
import it.wind.windtalk.Utilities.Utils;

/**
 * Class defining the NotStarted state. The session stay in this state until the
 * start method is called. The connection has not been opened yet. All its
 * resources are available and not acquired.
 * 
 */
public class NotStarted extends XMPPSessionState {

	/**
	 * @param parameters
	 *            the parameters of this state.
	 * 
	 */
	public NotStarted(XMPPStateParameters parameters) {
		super(parameters);
		Utils.logMethod("SESSION");
	}

	@Override
	public synchronized void enter() {
		super.enter();
		Utils.logMethod("SESSION");
		// Chat is paused with the same false flag Connecting uses, while Paused passes true.
		QueueCenter.getChatManager().pause(false);
	}

	@Override
	public synchronized void exit() {
		super.exit();
		Utils.logMethod("SESSION");
	}

	@Override
	public void start() {
		Utils.logMethod("SESSION");
		transit(getParameters().getManager().getFactory().createStarted());
	}

	@Override
	protected synchronized void evaluateSystemState(
			SystemEventsCollector collector) {
		// System events are ignored here. Only start moves the session on.
		Logger.d("SESSION");
	}
}
