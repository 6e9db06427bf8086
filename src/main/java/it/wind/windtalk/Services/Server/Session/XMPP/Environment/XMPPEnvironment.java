package it.wind.windtalk.Services.Server.Session.XMPP.Environment;

import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.Services.Server.XMPPNetworkService.Provider.ArchivedProvider;
import it.wind.windtalk.Services.Server.XMPPNetworkService.Provider.BlockingIQProvider;
import it.wind.windtalk.Services.Server.XMPPNetworkService.Provider.MessageArchiveManagementProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.forward.provider.ForwardedProvider;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;

/**
 * Management object of the XMPP facilities enclosing the condifuration options of the connection with the server.
 * It's the controller of the XMPP engnine.
 */
public class XMPPEnvironment {
    public static final String SERVICE_NAME = "xmpp.chat.example";
    public static final String BASE_SERVER_ADDRESS = "203.0.113.10";
    public static final String DEFAULT_SERVER_HOST = "xmpp2.chat.example";
    public static final ArrayList<String> DEFAULT_SERVER_CLUSTER = new ArrayList<String>(Arrays.asList(
            "xmpp1.chat.example",
            DEFAULT_SERVER_HOST,
            "xmpp3.chat.example")
    );

    /**
     * Suffix appended to a user identifier to form a JID, e.g. "user" + SERVER_ADDRESS.
     */
    public static final String SERVER_ADDRESS = "@" + BASE_SERVER_ADDRESS;
    public static final String SERVER_ADDRESS_OLD_GROUP = "muc.203.0.113.10";
    /**
     * Suffix for group identifiers, built on the "muc." host.
     */
    public static final String SERVER_ADDRESS_GROUP = "@" + SERVER_ADDRESS_OLD_GROUP;

    private ChatManager chatManager = null;

    private MultiUserChatManager multiChatManager = null;

    /**
     * The wrapper is created here but has no XMPP connection until renew is called; isInvalid is
     * true until then.
     */
    private XMPPConnection connection = new XMPPConnection();

    private String serverAddress;

    private HashMap<String, XMPPChat> chats = new HashMap<>();

    private HashMap<String, XMPPMultiChat> groupChats = new HashMap<>();

    /**
     * Constructs the XMPP environment
     */
    public XMPPEnvironment(){
        // These Smack settings and providers are global, not per environment. Each new environment
        // registers them again. Stream management applies to connections created afterwards.
        SmackConfiguration.DEBUG = false;
        XMPPTCPConnection.setUseStreamManagementDefault(true);
        // Lets Smack parse block lists, archived messages, forwarded stanzas and archive results
        // into the given provider types.
        ProviderManager.addIQProvider("blocklist", "urn:xmpp:blocking", new BlockingIQProvider());
        ProviderManager.addExtensionProvider("archived", "jabber:client", new ArchivedProvider());
        ProviderManager.addExtensionProvider("forwarded", "urn:xmpp:forward:0", new ForwardedProvider());
        ProviderManager.addExtensionProvider("result", "urn:xmpp:mam:tmp", new MessageArchiveManagementProvider());
    }

    /**
     * Provides access to the wrapper of the XMPP connection
     * @return Wrapper of the XMPP connection
     */
    public XMPPConnection getConnection()
    {
        return this.connection;
    }

    /**
     * GEts the XMPP chat manager having the purpose of creating and destroying the chats.
     * The manager provide also the list of the created chats
     * @return XMPP Chat manager of the environment
     */
    public ChatManager getChatManager()
    {
        // Looked up per call, so after a connection renewal the manager of the new connection is
        // returned.
        ChatManager chatManager = ChatManager.getInstanceFor(connection.getXMPPConnection());
        return chatManager;
    }




    /**
     * Gets the XMPP multichat (chat room or topic) manager having the purpose of creating and destroying the multichats.
     * The manager provide also the list of the created mult chats
     * @return XMPP Multichat manager of the environment
     */
    public MultiUserChatManager getMultiChatManager() {
        MultiUserChatManager multiUserChatManager = MultiUserChatManager.getInstanceFor(connection.getXMPPConnection());

        return multiUserChatManager;
    }

    /**
     * Renews the connection to the XMPP server marking all the associated chat as invalid
     */
    public synchronized void renewConnection()
    {
        // Does nothing while the connection is still valid.
        if (connection.isInvalid())
        {
            // Chats are invalidated before the connection is renewed, so none keeps a Chat tied to
            // the old connection. They are rebuilt by renewAllChat or on access. The empty results
            // ignore the outcome. Iterating over copies protects the maps from changes made by
            // callbacks.
            for (XMPPChat chat : new ArrayList<>(chats.values()))
            {
                chat.invalidate(new OperationResult() {
                    @Override
                    protected void onSuccess(Object param) {}
                    @Override
                    protected void onFail(Object param) {}
                });
            }
            for (XMPPMultiChat chat : new ArrayList<>(groupChats.values()))
            {
                chat.invalidate(new OperationResult() {
                    @Override
                    protected void onSuccess(Object param) {}
                    @Override
                    protected void onFail(Object param) {}
                });
            }
            connection.renew();
        }
    }

    /**
     * Renews all the connection to chat and multichats
     */
    public synchronized void renewAllChat()
    {
        // Only invalid wrappers are renewed; valid ones keep their current chat.
        for (XMPPChat chat : new ArrayList<>(chats.values()))
        {
            if (chat.isInvalid())
            {
                chat.renew();
            }
        }
        for (XMPPMultiChat chat : new ArrayList<>(groupChats.values()))
        {
            if (chat.isInvalid())
            {
                chat.renew();
            }
        }

    }

    /**
     * Create a chat given the value of the other correspondet identifier or its username
     * @param chatIdentifier Character sequence representing the correspondent username (unique for the istance of the object in execution)
     * @return XMPP chat wrapper
     */
    public XMPPChat createChat(String chatIdentifier)
    {
        XMPPChat result = null;
        // A null identifier yields null.
        if (ErrorManager.check(chatIdentifier!=null))
        {
            // Duplicate identifiers return the existing wrapper, so one wrapper exists per
            // correspondent.
            if (!chats.containsKey(chatIdentifier))
            {
                result = new XMPPChat(chatIdentifier, this);
                chats.put(chatIdentifier, result);
            }
            else
            {
                result = chats.get(chatIdentifier);
            }
        }
        return result;
    }

    /**
     * Creates the chat given an existing chat. If the given chat in input is same as in object representing internally the chat with correspondent identifier, the object is returned
     * if the chat is diffenet from current chat in object the new chat replace the current chat
     * @param chat Chat to use for chatting with the correspondent
     * @return XMPP chat wrapper for the given chat
     */
    public XMPPChat createChat(Chat chat)
    {
        XMPPChat result = null;
        if (ErrorManager.check(chat != null))
        {
            String chatIdentifier = Utils.filterJID(chat.getParticipant());
            // Keyed by the participant after Utils.filterJID, which is the same key
            // createChat(String) expects.
            if (!chats.containsKey(chatIdentifier) )
            {
                result = new XMPPChat(chat, this);
                chats.put(chatIdentifier, result);
            }
            else
            {
                result = chats.get(chatIdentifier);
                // Compares by identity. If the wrapper was invalid, getXMPPChat first creates a
                // new chat, which renew(chat) then replaces.
                if (result.getXMPPChat() != chat)
                {
                    result.renew(chat);
                }
            }
        }
        return result;
    }

    /**
     * Removes the chat given the correspondent identifier
     * @param chatIdentifier Correspondent identifier or username
     */
    public void destroyChat(String chatIdentifier)
    {
        if (ErrorManager.check(chatIdentifier!=null) && chats.containsKey(chatIdentifier))
        {
            XMPPChat chat = chats.get(chatIdentifier);
            // Closes the Smack chat before dropping the wrapper. A wrapper whose chat is null is
            // only removed.
            if (chat.getXMPPChat() != null)
                chat.getXMPPChat().close();
            chats.remove(chatIdentifier);
        }
    }

    /**
     * Gets the chat wrapper givna chat correspondent identifier
     * @param chatIdentifier Chat correspondent identifier
     * @return  XMPPChat wrapper or null if the chat doesn't exist
     */
    public XMPPChat getChat(String chatIdentifier)
    {
        XMPPChat result = null;

        if (ErrorManager.check(chatIdentifier!=null))
        {
            if (chats.containsKey(chatIdentifier))
                result = chats.get(chatIdentifier);
        }
        return result;
    }

    /**
     * Create a multi chat room given the multi chat identifier or its name
     * @param nickname Multi chat identifier
     */
    public XMPPMultiChat createMultiChat(String nickname)
    {
        XMPPMultiChat result = null;
        if (ErrorManager.check(nickname!=null))
        {
            // Only a newly created wrapper is renewed here; an existing one is returned as is.
            if (!groupChats.containsKey(nickname))
            {
                result = new XMPPMultiChat(nickname, this);
                groupChats.put(nickname, result);
                result.renew();
            }
            else
            {
                result = groupChats.get(nickname);
            }
        }
        return result;
    }

    /**
     * Creates the multi chat given an existing multi chat. If the given chat multi in input is same as in object representing internally the multicat with correspondent identifier, the object is returned
     * if the chat is diffenet from current chat in object the new chat replace the current chat
     * @param groupChat Multi chat to use for chatting with the correspondent
     * @return XMPP chat wrapper for the given multi chat
     */
    public XMPPMultiChat createMultiChat(MultiUserChat groupChat)
    {
        XMPPMultiChat result = null;
        if (ErrorManager.check(groupChat != null))
        {
            // Keyed by the room name here, while createMultiChat(String) keys by the given
            // nickname.
            String chatIdentifier = groupChat.getRoom();
            if (!groupChats.containsKey(chatIdentifier) )
            {
                result = new XMPPMultiChat(groupChat, this);
                groupChats.put(chatIdentifier, result);
            }
            else
            {
                result = groupChats.get(chatIdentifier);
                if (result.getXMPPMultiChat() != groupChat)
                {
                    result.renew(groupChat);
                }
            }
        }
        return result;
    }

    /**
     * Removes the multichat given the multichat identifier
     * @param chatIdentifier Multi chat identifier
     */
    public void destroyMultiChat(String chatIdentifier)
    {
        if (ErrorManager.check(chatIdentifier!=null) && groupChats.containsKey(chatIdentifier))
        {
            XMPPMultiChat chat = groupChats.get(chatIdentifier);
            if (chat!=null && chat.getXMPPMultiChat() != null) {
                // A NotConnectedException is logged, and the wrapper is still removed from the
                // map.
                try {
                    chat.getXMPPMultiChat().leave();
                } catch (SmackException.NotConnectedException e) {
                    Logger.printStackTrace(e);
                }
            }
            groupChats.remove(chatIdentifier);
        }
    }

    /**
     * Gets the multichat wrapper givna multi chat identifier, creating it if it doesn't exist
     * @param multiChatIdentifier Multi chat identifier
     * @return  XMPPMultichat wrapper or null if the identifier is null
     */
    public XMPPMultiChat getMultiChat(String multiChatIdentifier)
    {
        // Never returns null for a non-null identifier: a missing multi chat is created and
        // stored.
        return createMultiChat(multiChatIdentifier);
    }
}
