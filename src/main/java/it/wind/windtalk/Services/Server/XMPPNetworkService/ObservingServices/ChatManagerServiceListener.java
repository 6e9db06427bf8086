/*
 * Turns chat-creation callbacks into CREATE_REMOTE_CHAT or CREATE_LOCAL_CHAT events that carry the
 * peer's local part. The callbacks come live from the chat manager or replayed by the
 * offline-message service. start registers with the chat manager, the offline service and the
 * connection, and stop removes all three. A renewed connection re-registers with the chat manager
 * through init.
 */
package it.wind.windtalk.Services.Server.XMPPNetworkService.ObservingServices;

import it.wind.windtalk.Services.Server.Session.XMPP.Environment.DefaultConnectionEventsListener;
import it.wind.windtalk.Services.Server.Session.XMPP.Environment.XMPPConnection;
import it.wind.windtalk.Services.Server.Session.XMPP.Environment.XMPPEnvironment;

import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManagerListener;

public class ChatManagerServiceListener extends SynchronizedServiceListener implements ChatManagerListener
{
   /**
    * Sends chats reported by the offline-message service through the same chatCreated path as live
    * ones.
    */
   OfflineMessagesServiceListener.OfflineCreateChatMessagesEventsListener offlineCreateChatMessagesEventsListener = new OfflineMessagesServiceListener.OfflineCreateChatMessagesEventsListener()
   {
      @Override
      public void onOfflineCreateChatReceived(Chat chat, boolean createdLocally)
      {
         chatCreated(chat, createdLocally);

      }
      
   };
   
    private final DefaultConnectionEventsListener connectionEventsListener = new DefaultConnectionEventsListener()
    {
        public void onInvalidated(XMPPConnection element)
        {}


        public void onRenewed(XMPPConnection element)
        {
            // Registration with the chat manager is repeated on each connection renewal.
            init();
        }

    };

    public ChatManagerServiceListener(XMPPEnvironment environment)
    {
        super(environment, 10, 4);
    }

    @Override
    public void start()
    {
        init();

        OfflineMessagesServiceListener.getInstance(getEnvironment()).addOfflineCreateChatMessagesEventListener(offlineCreateChatMessagesEventsListener);
        
        getEnvironment().getConnection().addEventsListener(connectionEventsListener);
    }
    
    @Override
    public void stop()
    {
        getEnvironment().getConnection().removeEventsListener(connectionEventsListener);
        getEnvironment().getChatManager().removeChatListener(this);
        
        OfflineMessagesServiceListener.getInstance(getEnvironment()).removeOfflineCreateChatMessagesEventListener(offlineCreateChatMessagesEventsListener);
    }

    /**
     * Participants whose address contains "muc" are skipped, so no event fires for them. The
     * parameter is the text before the first "@": "alice@host/res" gives "alice". An address with
     * no "@" makes indexOf return -1, and substring throws.
     */
    public void chatCreated(Chat chat, boolean locallyCreated)
    {
        if (!chat.getParticipant().contains("muc"))
        {
            if (!locallyCreated)
            {
                // Only remotely created chats are handed to the environment before the event
                // fires; local ones only fire the event.
                getEnvironment().createChat(chat);
                fireEvent("CREATE_REMOTE_CHAT", chat.getParticipant().substring(0,chat.getParticipant().indexOf("@")));
            }
            else
            {
                fireEvent("CREATE_LOCAL_CHAT", chat.getParticipant().substring(0,chat.getParticipant().indexOf("@")));
            }


        }
    }


    private void init()
    {
        getEnvironment().getChatManager().addChatListener(this);
    }


}
