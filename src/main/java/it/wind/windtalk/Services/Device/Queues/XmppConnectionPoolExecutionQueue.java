package it.wind.windtalk.Services.Device.Queues;

import it.wind.windtalk.Foundations.Execution.Queue.QueueTypes.PoolExecutionQueue;

/**
 * Pool of serial queues of XMPP operations. Like XmppConnectionExecutionQueue it starts paused,
 * until the session resumes the chat queues once connected.
 */
public class XmppConnectionPoolExecutionQueue extends PoolExecutionQueue {

	public XmppConnectionPoolExecutionQueue(String identifier, int poolSize) {
		super(identifier, poolSize);
		pause(false);
	}
}
