package it.wind.windtalk.Services.Device.Queues;

import it.wind.windtalk.Foundations.Execution.Queue.QueueTypes.ExecutionQueue;

/**
 * Serial queue of XMPP operations. It starts paused: its operations need the XMPP connection, so
 * they wait until the session resumes the chat queues once connected (see States.Connected), and
 * the session pauses them again whenever the connection goes away.
 */
public class XmppConnectionExecutionQueue extends ExecutionQueue {

	public XmppConnectionExecutionQueue(String identifier) {
		super(identifier);
		pause(false);
	}
}
