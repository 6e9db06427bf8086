/*
 * Converts XMPP delivery receipts into MESSAGE_RECEIPT events that carry the receipted message id
 * and the sender's account identifier. Receipts come live from Smack's receipt manager or replayed
 * by the offline-message service. Live receipts are handled on the superclass queue, not on the
 * Smack callback thread. start attaches to the receipt manager and the offline service and watches
 * the connection, so a renewed connection gets the receipt listener again; stop detaches.
 */
package it.wind.windtalk.Services.Server.XMPPNetworkService.ObservingServices;

import it.wind.windtalk.Foundations.Execution.Queue.DirectAsyncOperation;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Services.Server.Events.ServerEventsDefinition;
import it.wind.windtalk.Services.Server.Session.XMPP.Environment.DefaultConnectionEventsListener;
import it.wind.windtalk.Services.Server.Session.XMPP.Environment.XMPPConnection;
import it.wind.windtalk.Services.Server.Session.XMPP.Environment.XMPPEnvironment;

import java.util.HashMap;

import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jivesoftware.smackx.receipts.ReceiptReceivedListener;

public class DeliveryMessageReceiptServiceListener extends SynchronizedServiceListener implements ReceiptReceivedListener
{
    /**
     * Offline receipts go through onReceiptReceived, so they are queued and fired like live ones.
     * The first string is cut at its first "@" there, so it must contain one; the recipient and
     * stanza are not used in the event.
     */
    OfflineMessagesServiceListener.OfflineDeliveryReceiptMessagesEventsListener offlineDeliveryReceiptMessagesEventsListener = new OfflineMessagesServiceListener.OfflineDeliveryReceiptMessagesEventsListener()
    {

        @Override
        public void onOfflineReceiptReceived(String fromAccountIdentifier, String toAccountIdentifier, String serverMessageId, Stanza xmppMessage)
        {
            onReceiptReceived(fromAccountIdentifier, toAccountIdentifier, serverMessageId, xmppMessage);
        }

    };

    private final DefaultConnectionEventsListener connectionEventsListener = new DefaultConnectionEventsListener()
    {
        public void onInvalidated(XMPPConnection element)
        {}


        public void onRenewed(XMPPConnection element)
        {
            // Re-applies the receipt mode and listener to the renewed connection's manager.
            init();
        }

    };

    public DeliveryMessageReceiptServiceListener(XMPPEnvironment environment)
    {
        super(environment, 10, 1);
    }
    

    @Override
    public void onReceiptReceived(final String fromJid, final String toJid, final String receiptId, final Stanza receipt)
    {
        // The callback only queues the work and returns; parsing and firing happen when the queue
        // runs the operation.
        getQueue().enqueue(new DirectAsyncOperation()
        {
            @Override
            public void onExecute()
            {
                Logger.i("DeliveryMessageReceiptServiceListener - onReceiptReceived", "fromJid->"+fromJid+ "*toJid->"+toJid+ "*receiptId->"+receiptId+ "*receipt->"+receipt);

                
                // "carol@host/res" gives "carol". A jid without "@" makes substring throw inside
                // the queued operation, and no event fires for that receipt.
                String fromAccountIdentifier = fromJid.substring(0, fromJid.indexOf("@"));

                // toJid and the receipt stanza are only logged; the event map carries just the id
                // and the sender.
                HashMap<String, String> messageReceipt = new HashMap<String, String>();
                messageReceipt.put("SERVER_MESSAGE_ID", receiptId);
                messageReceipt.put("SENDER_MESSAGE", fromAccountIdentifier);
                fireEvent(ServerEventsDefinition.MESSAGE_RECEIPT, messageReceipt);
                
            }
        });

    }

    @Override
    public void start()
    {
        init();

        OfflineMessagesServiceListener.getInstance(getEnvironment()).addOfflineDeliveryReceiptMessagesEventListener(offlineDeliveryReceiptMessagesEventsListener);
        
        getEnvironment().getConnection().addEventsListener(connectionEventsListener);
    }

    @Override
    public void stop()
    {
        getEnvironment().getConnection().removeEventsListener(connectionEventsListener);
        // With no underlying connection, neither the receipt listener nor the offline listener is
        // removed here.
        if(getEnvironment().getConnection().getXMPPConnection() != null)
        {
            DeliveryReceiptManager.getInstanceFor(getEnvironment().getConnection().getXMPPConnection()).removeReceiptReceivedListener(this);
            OfflineMessagesServiceListener.getInstance(getEnvironment()).removeOfflineDeliveryReceiptMessagesEventListener(offlineDeliveryReceiptMessagesEventsListener);
        }
    }
    

    private void init()
    {
        if(getEnvironment().getConnection().getXMPPConnection() != null)
        {
            DeliveryReceiptManager deliveryReceiptManager = DeliveryReceiptManager.getInstanceFor(getEnvironment().getConnection().getXMPPConnection());
            // Automatic receipt replies are turned off, so this manager sends no receipts for
            // incoming messages that request them. The listener is then added for receipts
            // arriving from peers.
            deliveryReceiptManager.setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.disabled);
            deliveryReceiptManager.addReceiptReceivedListener(this);
        }
    }
    
}
