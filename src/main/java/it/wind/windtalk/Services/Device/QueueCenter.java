/*
 * Builds and registers the app's execution queues when the class first loads, and exposes them as
 * static fields. The chat manager holds five queues: two single ones (chat service, contacts
 * update) and three pooled ones (send messages, vcards update, group join). The service manager
 * holds one pooled auxiliary queue and one plain service queue. The static block first registers
 * each queue under its name constant, then looks it up again by that same constant to fill the
 * field, and finally sets priority and delay on some queues.
 */
package it.wind.windtalk.Services.Device;

import it.wind.windtalk.Foundations.Execution.Queue.ExecutionManager;
import it.wind.windtalk.Foundations.Execution.Queue.ExecutionQueueInterface;
import it.wind.windtalk.Foundations.Execution.Queue.QueueTypes.ExecutionQueue;
import it.wind.windtalk.Foundations.Execution.Queue.QueueTypes.PoolExecutionQueue;
import it.wind.windtalk.Services.Device.Queues.XmppConnectionExecutionQueue;
import it.wind.windtalk.Services.Device.Queues.XmppConnectionPoolExecutionQueue;

public class QueueCenter{
		
		/**
		 * Two separate managers keep chat work apart from general service work; the chat one is
		 * registered first.
		 */
		private static ExecutionManager chatManager=new ExecutionManager();
		private static ExecutionManager serviceManager=new ExecutionManager();

		/**
		 * Any outside access to these fields triggers class initialization, so the static block
		 * has already filled them when read.
		 */
		public static ExecutionQueueInterface chatServiceQueue;
		public static ExecutionQueueInterface sendMessagesQueue;
		public static ExecutionQueueInterface contactsUpdateQueue;
		public static ExecutionQueueInterface vcardsUpdateQueue;
		public static ExecutionQueueInterface groupJoinServiceQueue;
		public static ExecutionQueueInterface auxQueue;
		public static ExecutionQueueInterface serviceQueue;
		
		public static final String CHAT_SERVICE_QUEUE="chatServiceQueue";
		public static final String SEND_MESSAGES_QUEUE="sendMessagesUpdate";
		public static final String CONTACTS_UPDATE_QUEUE="contactsUpdate";
		public static final String VCARDS_UPDATE_QUEUE="vcardsUpdate";
		public static final String GROUP_JOIN_SERVICE_QUEUE="groupJoinServiceQueue";
		public static final String AUX_QUEUE="auxQueue";
		public static final String SERVICE_QUEUE="serviceQueue";
	
		
		public QueueCenter(){
			
		}
		
		/**
		 * Only the chat manager is exposed; the service manager is reached only through the
		 * auxQueue and serviceQueue fields.
		 */
		public static final ExecutionManager getChatManager(){
			return chatManager;
		}
		
		static{
					chatManager.addQueue(CHAT_SERVICE_QUEUE, new XmppConnectionExecutionQueue(CHAT_SERVICE_QUEUE));
					// The numeric argument is 5 here and for the vcards and aux pools, but 10 for
					// the group join pool.
					chatManager.addQueue(SEND_MESSAGES_QUEUE, new XmppConnectionPoolExecutionQueue(SEND_MESSAGES_QUEUE,5));
					chatManager.addQueue(CONTACTS_UPDATE_QUEUE, new XmppConnectionExecutionQueue(CONTACTS_UPDATE_QUEUE));
					chatManager.addQueue(VCARDS_UPDATE_QUEUE, new XmppConnectionPoolExecutionQueue(VCARDS_UPDATE_QUEUE,5));
					chatManager.addQueue(GROUP_JOIN_SERVICE_QUEUE, new XmppConnectionPoolExecutionQueue(GROUP_JOIN_SERVICE_QUEUE,10));
					
					
					serviceManager.addQueue(AUX_QUEUE, new PoolExecutionQueue(AUX_QUEUE,5));
					serviceManager.addQueue(SERVICE_QUEUE, new ExecutionQueue(SERVICE_QUEUE));
					
					// Lookup uses the same constant as registration, so each field refers to the
					// instance added above.
					chatServiceQueue=chatManager.getQueue(CHAT_SERVICE_QUEUE);
					sendMessagesQueue=chatManager.getQueue(SEND_MESSAGES_QUEUE);
					contactsUpdateQueue=chatManager.getQueue(CONTACTS_UPDATE_QUEUE);
					vcardsUpdateQueue=chatManager.getQueue(VCARDS_UPDATE_QUEUE);
					groupJoinServiceQueue=chatManager.getQueue(GROUP_JOIN_SERVICE_QUEUE);
					
					// The group join queue alone gets a delay, along with a priority different
					// from the service queue's value of 1.
					groupJoinServiceQueue.setPriority(4);
					groupJoinServiceQueue.setDelay(10);
					
					auxQueue=serviceManager.getQueue(AUX_QUEUE);
					serviceQueue=serviceManager.getQueue(SERVICE_QUEUE);
					serviceQueue.setPriority(1);
					
			}
}
