package it.wind.windtalk.Services.Server.Session.XMPP.Environment;

import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Foundations.Utils.Utils;

import java.util.HashSet;
import java.util.Set;

import org.jivesoftware.smack.chat.Chat;

/**
 * Object wrapping the XMPP chat and adding the state (valid/invalid) renovation /invalidation of the chat connection
 */
public class XMPPChat extends AbstractXMPPChat {

    private Chat xmppChat = null;

    private Set<ChatEventsListener> listeners = new HashSet<>();

    /**
     * Create the XMPP chat given the chat identifier (is the username of the chat correspondent without the suffix @domain.com)
     * and the XMPp environment for managing the connection with the server
     * @param chatIdentifier Character sequence representing the username of the other correspondent
     * @param environment XMPP Environement for managing the connection for the chat
     */
    public XMPPChat(String chatIdentifier, XMPPEnvironment environment)
    {
        super(chatIdentifier, environment);
        // Creates the chat right away through the environment's chat manager.
        create();
    }

    /**
     * Create the XMPPChat given a chat object and the XMPP environment
     * @param xmppChat XMPP chat
     * @param environment XMPP Environment for managing the connection with the server of the chat
     */
    public XMPPChat(Chat xmppChat, XMPPEnvironment environment)
    {
        super(Utils.filterJID(xmppChat.getParticipant()), environment);
        if (ErrorManager.check(xmppChat != null))
        {
            this.xmppChat = xmppChat;
        }
    }

    //Private method for creation of the XMPP chat
    private void create()
    {
        String identifier = getIdentifier();
        // The identifier carries no domain. For example, "user" becomes "user@" followed by
        // BASE_SERVER_ADDRESS.
        identifier += XMPPEnvironment.SERVER_ADDRESS;
        xmppChat = getXMPPEnvironment().getChatManager().createChat(identifier, null);
    }

    @Override
    public void invalidate(OperationResult result) {
        // Only drops the reference. The chat is not closed, and no listener is notified. The
        // result succeeds synchronously.
        xmppChat = null;
        if (result != null)
        {
            result.succeded(null);
        }
    }

    @Override
    public boolean isInvalid() {
        return xmppChat == null;
    }


    @Override
    public void renew() {
        // Builds a new chat even if the current one is still valid, then notifies listeners.
        create();
        fireOnRenewed();
    }

    /**
     * Renov the current XMPP chat with a a new XMPP chat object
     * @param chat Value of the new XMPP chat
     */
    public void renew(Chat chat)
    {
        // A null chat leaves the current chat and listeners untouched.
        if (ErrorManager.check(chat != null))
        {
            xmppChat = chat;
            fireOnRenewed();
        }
    }

    /**
     * Gets the XMPP chat wrapped by this object
     * @return XMPP chat wrapped
     */
    public Chat getXMPPChat()
    {
        // Access is lazy: an invalidated wrapper creates a new chat and fires onRenewed here.
        if (xmppChat == null)
        {
            renew();
        }
        return xmppChat;
    }

    /**
     * Add a listener of events on XMPP chat object
     * @param listener Listener to attach to the object
     */
    public void addEventsListener(ChatEventsListener listener)
    {
        if (listener == null)
            throw new IllegalArgumentException();
        listeners.add(listener);
    }

    /**
     * Remove a listener from list of the object listeners
     * @param listener Listener to remove form the object listeners list
     */
    public void removeEventsListener(ChatEventsListener listener)
    {
        if (listener == null)
            throw new IllegalArgumentException();
        listeners.remove(listener);
    }

    //notify the event for renewal to the listeners
    private void fireOnRenewed()
    {
        // Iterates over a copy so a listener may add or remove listeners during the callback.
        for (ChatEventsListener listener : new HashSet<>(listeners))
        {
            listener.onRenewed(this);
        }
    }
}
