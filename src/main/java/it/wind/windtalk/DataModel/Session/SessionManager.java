/*
 * Owns one XMPP chat session and turns its lifecycle into connect and disconnect notices for
 * registered listeners. login starts the offline-messages observer, sets the credentials, attaches
 * the internal lifecycle listener and starts the session. logout stops the session. A started
 * session is reported as chatConnected, and a paused or stopped one as chatDisconnected. On the
 * global ON_RESTORE_OBJECTS event it logs in again with the credentials stored in the user
 * profile. The authenticated flag is only stored and read here, and it changes only through
 * setIsAuthenticated.
 */
package it.wind.windtalk.DataModel.Session;

import it.wind.windtalk.DataModel.UserProfile;
import it.wind.windtalk.Foundations.Android.NetworkStatusNotifier;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Events.EventsDispatcher;
import it.wind.windtalk.Foundations.Events.EventsDispatcherListener;
import it.wind.windtalk.Foundations.Events.GlobalEventsDispatcher;
import it.wind.windtalk.Services.Server.Events.ServerObservingServiceInterface;
import it.wind.windtalk.Services.Server.ServerOperationsFactory;
import it.wind.windtalk.Services.Server.Session.XMPP.Manager.XMPPSessionCommander;
import it.wind.windtalk.Services.Server.Session.XMPP.Manager.XMPPSessionEventsListener;
import it.wind.windtalk.Services.Server.Session.XMPP.XMPPSessionFactory;
import it.wind.windtalk.Utilities.Utils;

import java.util.HashSet;
import java.util.Set;

public class SessionManager {
    public static final int CHAT_AUTHORIZATION_NEEDED = 19;
    private boolean isAuthenticated = false;

    private NetworkStatusNotifier.NetworkStatusEventsListener networkStatusEventsListener = null;
    /**
     * Only onStarted, onPaused and onStopped have an effect. The in-progress states are ignored,
     * so listeners hear only about completed transitions.
     */
    private final XMPPSessionEventsListener xmppSessionEventsListener = new XMPPSessionEventsListener() {
        @Override
        public void onStarting() {

        }

        @Override
        public void onStarted() {
            fireChatConnected();
        }

        @Override
        public void onPausing() {

        }

        @Override
        public void onPaused() {
            fireChatDisconnected();
        }

        @Override
        public void onResuming() {

        }

        @Override
        public void onStopping() {

        }

        @Override
        public void onStopped() {
            fireChatDisconnected();
        }
    };
    /**
     * Because this is a HashSet, each listener (by equals and hashCode) is held at most once.
     */
    private Set<SessionEventsListener> listenerSet = new HashSet<>();

    private EventsDispatcher eventsDispatcher = new EventsDispatcher();
    /**
     * Built with this manager's own dispatcher, so each SessionManager instance drives a separate
     * session object.
     */
    private XMPPSessionCommander xmppSessionManager = XMPPSessionFactory.createSession(eventsDispatcher);

    public SessionManager() {
        initRestoreObjects();
    }

    private void initRestoreObjects() {
        // Registered once per constructed manager. A restore event makes this instance log in
        // again with the account identifier and password from UserProfile.
        GlobalEventsDispatcher.getInstance().registerListener("ON_RESTORE_OBJECTS", new EventsDispatcherListener() {
            @Override
            public void onEvent(String event, Object parameter) {
                Utils.logMethod("SESSION");
                UserProfile userProfile = UserProfile.getInstance();
                login(userProfile.getAccountIdentifier(), userProfile.getAccountPassword());
            }
        });
    }


    public boolean isAuthenticated() {
        return isAuthenticated;
    }

    public void setIsAuthenticated(boolean authenticated) {
        isAuthenticated = authenticated;
    }

    public void addEventsListener(SessionEventsListener listener)
    {
        // A null listener is handed to ErrorManager.exception. The set already ignores a listener
        // that is added twice.
        if (!ErrorManager.check(listener!=null))
            ErrorManager.exception(new IllegalArgumentException());
        if (!listenerSet.contains(listener))
            listenerSet.add(listener);
    }


    public void removeEventsListener(SessionEventsListener listener)
    {
        if (!ErrorManager.check(listener!=null))
            ErrorManager.exception(new IllegalArgumentException());
        if (listenerSet.contains(listener))
            listenerSet.remove(listener);
    }

    private void fireChatConnected()
    {
        // Iterates over a copy, so a callback may add or remove listeners without disturbing this
        // loop over listenerSet.
        Set<SessionEventsListener> listeners = getSessionEventsCloned();
        for (SessionEventsListener listener : listeners)
            listener.chatConnected();
    }


    private void fireChatDisconnected()
    {
        Set<SessionEventsListener> listeners = getSessionEventsCloned();
        for (SessionEventsListener listener : listeners)
            listener.chatDisconnected();
    }


    private Set<SessionEventsListener> getSessionEventsCloned()
    {
        return new HashSet<>(listenerSet);

    }


    public void login(final String username, final String password)
    {
        // Start observing offline messages
        ServerObservingServiceInterface observer = ServerOperationsFactory.getChatServerService().offlineMessagesObservingService();
        // This runs on every login call, including re-logins triggered by the restore event.
        observer.start();

        // The credentials are set before start(), so the session starts with the latest username
        // and password.
        xmppSessionManager.setUsername(username);
        xmppSessionManager.setPassword(password);

        // The session keeps a listener added twice only once.
        xmppSessionManager.addEventsListener(xmppSessionEventsListener);

        xmppSessionManager.start();
    }


    /**
     * If either token is null, it returns without stopping the session. Otherwise stopping the
     * session fires chatDisconnected through onStopped.
     */
    public void logout(final String tokenType, final String accessToken) {
        if (!ErrorManager.check(tokenType != null) || !ErrorManager.check(accessToken != null))
            return;


        // Stop chat session
        xmppSessionManager.stop();
    }

}
