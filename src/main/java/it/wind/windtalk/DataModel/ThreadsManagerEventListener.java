package it.wind.windtalk.DataModel;

/**
 * Implementations must define all eleven callbacks. These cover threads as a whole, apart from the
 * per-thread events in ThreadEventsListener.
 */
public interface ThreadsManagerEventListener {

    //
    // Events related to the thread
    //

    void onThreadsLoaded();
    void onThreadsLoadStarted();
    void onThreadLoaded( Thread thread );
    void onThreadCreated( Thread thread );
    void onThreadRemoved( Thread thread );
    void onThreadsUpdated();
    void onGroupInvitationReceived( Group group );
    void onGroupCreated( Group group );

    //
    // Events related to the messages
    //

    void onMessagesReceived();

    //
    // Event related to the account
    //

    void onDeleteAccount();
    void onDeleteAccountError();

}
