/*
 * Callback contract for per-thread events: received, sent and failed messages, delivery receipts,
 * removals, Seguimi message updates and chat state changes. It also covers group name or avatar
 * changes and member added, revoked and join-error events, and every method receives the affected
 * thread.
 */
package it.wind.windtalk.DataModel;

import it.wind.windtalk.DataModel.Messaging.Message;

import org.jivesoftware.smackx.chatstates.ChatState;

public interface ThreadEventsListener {

    //
    // Message status related events
    //

    void onMessageReceived( Thread thread, Message message );
    void onMessageSent( Thread thread, Message message );
    void onMessageSentFailed( Thread thread, Message message );
    void onDeliveryMessageReceiptReceived( Thread thread, Message message );
    void onMessageRemoved( Thread thread, Message message );
    /**
     * ChatState is Smack's XMPP chat state value, such as composing or paused.
     */
    void onStateChanged( Thread thread, ChatState chatState );
    void onUpdateSeguimiMessage( Thread thread, Message message );


    //
    // Group related events
    //

    void onGroupSubjcetUpdate( Thread thread , String groupName , byte[] avatar);
    void onGroupUserAdded( Thread thread );
    void onGroupUserRevoked( Thread thread );
    void onGroupUserJoinError( Thread thread );
}
