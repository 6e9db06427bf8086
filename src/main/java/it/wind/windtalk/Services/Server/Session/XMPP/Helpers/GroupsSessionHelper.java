/*
 * Tracks which group chats are joined on the server and holds back outgoing group messages until
 * their group is joined. A listener on the send-messages queue looks at each operation about to
 * run. A group message for an unjoined group is invalidated and stored under its group. join asks
 * the server to join; on success it records the group by server id and puts the held messages back
 * on the queue. On most failures it retries every five seconds while the chat manager is not
 * paused. Both maps are read and written only under lock. The invalidateJoin methods forget joins,
 * so those groups must be joined again.
 */
package it.wind.windtalk.Services.Server.Session.XMPP.Helpers;

import it.wind.windtalk.DataModel.Group;
import it.wind.windtalk.DataModel.User;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Execution.Queue.ExecutionQueueInterface;
import it.wind.windtalk.Foundations.Process.Async.AsyncOperation;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Services.Device.QueueCenter;
import it.wind.windtalk.Services.Server.ServerOperationsFactory;
import it.wind.windtalk.Services.Server.XMPPNetworkService.Operations.GroupMessageSendXMPPOperation;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.packet.XMPPError;

public class GroupsSessionHelper {
	/**
	 * Created lazily by getInstance.
	 */
	private static GroupsSessionHelper instance = null;

	/**
	 * Keyed by the group's server id; this map is all isGroupJoined consults.
	 */
	private static Map<String, Group> joinedGroups = new HashMap<String, Group>();
	/**
	 * Keyed by the Group object itself, each holding its intercepted queue elements in arrival
	 * order.
	 */
	private static Map<Group, List<ExecutionQueueInterface.QueueElement>> accumulatedMessages = new HashMap<Group, List<ExecutionQueueInterface.QueueElement>>();
	private Object lock = new Object();
	private ExecutionQueueInterface.ExecutionQueueEventListener listener = new ExecutionQueueInterface.ExecutionQueueEventListener() {
		@Override
		public void onQueueStarted(ExecutionQueueInterface queue) {

		}

		@Override
		public void onQueuePaused(ExecutionQueueInterface queue) {

		}

		@Override
		public void onOperationExecuting(ExecutionQueueInterface queue, ExecutionQueueInterface.QueueElement element) {
			// The check and the add run under the same lock as the join success handler, so a
			// flush cannot happen between them and strand a message.
			synchronized ( lock ) {
				Group gr = null;

				AsyncOperation operation = element.getOperation();

				if (operation instanceof GroupMessageSendXMPPOperation) {
					GroupMessageSendXMPPOperation opr = (GroupMessageSendXMPPOperation) operation;
					// An operation without a thread id, or whose thread is not a Group, leaves gr
					// null and runs normally.
					String threadId = (String) opr.getHashMessage().get("THREAD_ID");
					if ( threadId == null ){
						return;
					}

					it.wind.windtalk.DataModel.Thread thread = User.getRegisteredUser().getThreadManager().getThread(threadId);
					if ( thread instanceof Group )
						gr = (Group) thread;
				}

				// Messages for groups not yet joined are held back until the join succeeds
				if (gr != null && !isGroupJoined(gr)) {
					// The element is kept after invalidation because join later builds a fresh
					// queue entry from its operation, result and policy.
					element.invalidate();

					// The first held message for a group creates that group's list.
					if ( !accumulatedMessages.containsKey(gr)) {
						List<ExecutionQueueInterface.QueueElement> messages = new ArrayList<ExecutionQueueInterface.QueueElement>();

						accumulatedMessages.put(gr, messages);
					}

					List<ExecutionQueueInterface.QueueElement> messages = accumulatedMessages.get(gr);

					messages.add(element);
				}
			}
		}

		@Override
		public void onOperationExecuted(ExecutionQueueInterface queue, ExecutionQueueInterface.QueueElement element, boolean success) {

		}

		@Override
		public void onQueueEmpty(ExecutionQueueInterface queue) {

		}

		@Override
		public void onQueueStopped(ExecutionQueueInterface queue) {

		}
	};

	/**
	 * Synchronized so that concurrent first calls create a single instance and register the queue
	 * listener once.
	 */
	public static synchronized GroupsSessionHelper getInstance() {
		if (instance == null) {
			instance = new GroupsSessionHelper();
		}
		return instance;
	}

	/**
	 * Every instance registers its own listener on the shared queue.
	 */
	public GroupsSessionHelper() {
		QueueCenter.sendMessagesQueue.addEventListener(listener);
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();

		QueueCenter.sendMessagesQueue.removeEventListener(listener);
	}

	public boolean isGroupJoined(Group group) {
		boolean ret = false;

		// A null group yields false.
		if (ErrorManager.check(group != null)) {
			synchronized ( lock ) {
				ret = joinedGroups.containsKey(group.getServerId());
			}
		}

		return ret;
	}

	public void join(final Group group, final OperationResult result, final Date dateHistory) {
		// Nothing happens, and result is never called, unless the group is non-null, the chat
		// manager is not paused, toJoin() holds and the group is not yet joined.
		if (ErrorManager.check(group != null) && !QueueCenter.getChatManager().isPaused() && group.toJoin() && !isGroupJoined(group)) {
			Logger.d("XMPP", "Group not joined, joining... (" + group.getServerId() + ")");

			String userId = User.getRegisteredUser().getAccountIdentifier();
			ServerOperationsFactory.getChatServerService().joinGroupOperation(group.getServerId(), dateHistory, userId).execute(new OperationResult() {
				@Override
				public void onSuccess(Object content) {
					synchronized ( lock ) {
						// The group is marked joined before the flush, so the re-enqueued messages
						// pass the listener check instead of being held again.
						joinedGroups.put(group.getServerId(), group);

						if (accumulatedMessages.containsKey(group)) {
							List<ExecutionQueueInterface.QueueElement> messages = accumulatedMessages.get(group);
							for (ExecutionQueueInterface.QueueElement message : messages) {
								// Messages go back in the order they were held: A then B for a
								// group are enqueued as A then B.
								QueueCenter.sendMessagesQueue.enqueue(message.getOperation(), message.getResult(), message.getPolicy());
							}
							// Dropping the list keeps a later invalidateJoin and rejoin from
							// sending the same messages twice.
							accumulatedMessages.remove(group);
						}
					}

					if (result != null) {
						result.succeded(content);
					}
				}

				@Override
				public void onFail(Object content) {
					// An AUTH error type is final: it goes to result and no retry is scheduled.
					if (content != null && content == XMPPError.Type.AUTH) {
						Logger.d("JOIN", "registration-required - auth del gruppo : " + group.getServerId());

						if (result != null) {
							result.failed(content);
						}
					} else {
						Logger.d("JOIN", "Errore join del gruppo : " + group.getServerId());

						// Any other failure retries after 5000 ms unless the chat manager is
						// paused now or when the timer fires. Until a retry succeeds or hits AUTH,
						// result is not called. The retry goes back through join, which checks all
						// its preconditions again.
						if ( !QueueCenter.getChatManager().isPaused()) {
							final Timer timer = new Timer();
							timer.schedule(new TimerTask() {
								@Override
								public void run() {
									// Each retry gets its own Timer, cancelled here so its thread
									// ends after this single run.
									timer.cancel();
									if ( !QueueCenter.getChatManager().isPaused() ) {
										//Try again
										join(group, result, dateHistory);
									}
								}
							}, 5000);
						}
					}
				}
			});
		}
	}

	/**
	 * Forgets every join, so each group must be joined again and new messages for it are held
	 * until then.
	 */
	public void invalidateJoin() {
		synchronized ( lock ) {
			joinedGroups.clear();
		}
	}

	public void invalidateJoin(Group group) {
		synchronized ( lock ) {
			// The group must be non-null; an id that is not recorded changes nothing.
			if ( joinedGroups.containsKey(group.getServerId()) ) {
				joinedGroups.remove(group.getServerId());
			}
		}
	}
}
