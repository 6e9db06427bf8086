/*
 * Collects multi-user-chat invitations from three sources and sends each one through
 * invitationReceived: the live Smack invitation listener, invitations found in offline messages,
 * and old-group events from OldGroupsServiceListener. invitationReceived puts the work on the
 * listener's queue. There it builds a map that describes the group, tries to download the group
 * avatar, and fires CREATE_CHAT_GROUP with that map unless the chat manager is paused. start
 * registers the listeners and stop removes them. A renewed connection calls init again, so the
 * invitation listener is registered once more on the multi-chat manager.
 */
package it.wind.windtalk.Services.Server.XMPPNetworkService.ObservingServices;

import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Execution.Queue.DirectAsyncOperation;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Services.Device.QueueCenter;
import it.wind.windtalk.Services.Server.Events.ObservingServiceListener;
import it.wind.windtalk.Services.Server.Events.ServerEventsDefinition;
import it.wind.windtalk.Services.Server.ServerOperationsFactory;
import it.wind.windtalk.Services.Server.Session.XMPP.Environment.DefaultConnectionEventsListener;
import it.wind.windtalk.Services.Server.Session.XMPP.Environment.XMPPEnvironment;
import it.wind.windtalk.Services.Server.XMPPNetworkService.Provider.ArchivedExtension;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.jivesoftware.smackx.muc.Affiliate;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.InvitationListener;
import org.jivesoftware.smackx.muc.MultiUserChat;

public class GroupInvitationServiceListener extends SynchronizedServiceListener implements InvitationListener {
    public GroupInvitationServiceListener(XMPPEnvironment xmppEnvironment) {
        super(xmppEnvironment,1,1);
    }

    @Override
    public void start() {
        // Registers this object with the environment's multi-chat manager so that Smack delivers
        // live invitations to invitationReceived.
        init();
        OfflineMessagesServiceListener.getInstance(getEnvironment()).addOfflineGroupInvitationMessagesEventListener(offlineGroupInvitationMessagesEventsListener);
        OldGroupsServiceListener.getInstance(getEnvironment()).getListeners().add(oldGroupsListener);
        // Subscribing to connection events keeps invitations flowing after a renewal, because
        // onRenewed runs init again.
        getEnvironment().getConnection().addEventsListener(connectionEventsListener);

    }

    private final ObservingServiceListener oldGroupsListener = new ObservingServiceListener() {
            @Override
            public void onEvent(String eventTag, Object data) {
                // Other tags are ignored. For this tag the data must be an OfflineInvitation, or
                // the cast throws.
                if (eventTag.equals(ServerEventsDefinition.OLD_GROUP_INVITATION)) {
                    OldGroupsServiceListener.OfflineInvitation invitation = (OldGroupsServiceListener.OfflineInvitation) data;
                    invitationReceived(invitation.getConnection(), invitation.getMultiUserChat(), invitation.getOwnerJid(), invitation.getSubject(), invitation.getPassword(), invitation.getMessage());
                }
            }
        };

    private final DefaultConnectionEventsListener connectionEventsListener = new DefaultConnectionEventsListener() {
            @Override
            public void onRenewed(it.wind.windtalk.Services.Server.Session.XMPP.Environment.XMPPConnection element) {
                init();
            }

            @Override
            public void onInvalidated(it.wind.windtalk.Services.Server.Session.XMPP.Environment.XMPPConnection element) {

            }
        };

    @Override
    public void stop() {
        getEnvironment().getConnection().removeEventsListener(connectionEventsListener);
        OldGroupsServiceListener.getInstance(getEnvironment()).getListeners().remove(oldGroupsListener);
        // This is the only place the Smack invitation listener is removed. It is undone here
        // together with the three registrations made in start.
        getEnvironment().getMultiChatManager().removeInvitationListener(this);
        OfflineMessagesServiceListener.getInstance(getEnvironment()).removeOfflineGroupInvitationMessagesEventListener(offlineGroupInvitationMessagesEventsListener);
    }

    OfflineMessagesServiceListener.OfflineGroupInvitationMessagesEventsListener offlineGroupInvitationMessagesEventsListener = new OfflineMessagesServiceListener.OfflineGroupInvitationMessagesEventsListener() {
        @Override
        public void onOfflineInvitationReceived(XMPPConnection conn, MultiUserChat room, String inviter, String reason, String password, Message message) {
            invitationReceived(conn, room, inviter, reason, password, message);
        }
    };

    private void init() {
        getEnvironment().getMultiChatManager().addInvitationListener(this);
    }

    @Override
    public synchronized void invitationReceived(final XMPPConnection conn, final MultiUserChat room, final String inviter, final String reason, final String password, final Message message) {
        getQueue().enqueue(new DirectAsyncOperation() {
            @Override
            public void onExecute() {
                try {
                    DiscussionHistory discussionHistory = new DiscussionHistory();
                    Calendar calendar = Calendar.getInstance();

                    // The group date defaults to now. If the invitation carries delay information,
                    // the delay's stamp replaces it, so a delayed invitation keeps the time it was
                    // originally sent.
                    discussionHistory.setSince(calendar.getTime());
                    DelayInformation inf = DelayInformation.from(message);
                    if (inf != null) {
                        Date d = inf.getStamp();
                        discussionHistory.setSince(d);
                    }
                    String archivedId=null;
                    try {
                        // Any failure here is swallowed, including a cast failure when the
                        // extension is of another type, and archivedId then stays null.
                        ArchivedExtension archivedExtension = (ArchivedExtension) message.getExtension("archived", "jabber:client");
                        if (archivedExtension != null) {
                            archivedId = archivedExtension.getId();
                        }
                    } catch (Exception e) {

                    }

                    Logger.hardLong("hostedRooms invitationReceived" + room.getRoom() + " roomname->" + room.getSubject() + " - " + reason);

                    getEnvironment().createMultiChat(room.getRoom());
                    List<String> groupUsers = new ArrayList<String>();
                    // Reading the room members can throw the three XMPP exceptions caught at the
                    // end. In that case no group event is fired.
                    for (Affiliate user : room.getMembers()) {
                        String jid = user.getJid();
                        // Keeps only the local part of the JID, so "alice@host" becomes "alice". A
                        // JID without '@' makes indexOf return -1 and substring throw, and the
                        // catch clauses below do not catch that exception.
                        String ids = jid.substring(0, jid.indexOf("@"));
                        groupUsers.add(ids);
                        Logger.i("getMembers", jid + "****" + ids + "****" + inviter.substring(0, inviter.indexOf("@")));
                    }
                    String serverIdentifier = room.getRoom().substring(0, room.getRoom().indexOf("@"));
                    final HashMap<String, Object> hashMapGroup = new HashMap<>();
                    hashMapGroup.put("GROUP_SERVER_IDENTIFIER", serverIdentifier);
                    // Uses the invitation reason as the subject when the room reports no subject.
                    hashMapGroup.put("SUBJECT", room.getSubject() == null ? reason : room.getSubject());
                    hashMapGroup.put("OWNER_ACCOUNT_IDENTIFIER", inviter.substring(0, inviter.indexOf("@")));
                    // CREATION_DATE and LAST_MESSAGE_DATE get the same value, either the delay
                    // stamp or the current time.
                    hashMapGroup.put("CREATION_DATE", discussionHistory.getSince());
                    hashMapGroup.put("GROUP_USERS", groupUsers);
                    hashMapGroup.put("MESSAGE_ARCHIVED_ID", archivedId);
                    hashMapGroup.put("LAST_MESSAGE_DATE", discussionHistory.getSince());
                    String url = "https://chat-backend.example/api/v1/attachments/gravatar/" + serverIdentifier + ".jpg";
                    ServerOperationsFactory.getHelperService().createDownloadFileOperation(url)
                            .execute(new OperationResult() {
                                @Override
                                public void onSuccess(Object result) {
                                    // AVATAR is added only when the download returns something.
                                    // Consumers of the event must therefore handle a map without
                                    // that key.
                                    if (result != null) {
                                        hashMapGroup.put("AVATAR", result);
                                    }
                                    // While the chat manager is paused the event is dropped here,
                                    // not held back to be sent later.
                                    if(!QueueCenter.getChatManager().isPaused()) {
                                        fireEvent("CREATE_CHAT_GROUP", hashMapGroup);
                                    }

                                }

                                @Override
                                public void onFail(Object result) {
                                    // A failed avatar download still creates the group, just
                                    // without the AVATAR entry.
                                    if(!QueueCenter.getChatManager().isPaused()) {
                                        fireEvent("CREATE_CHAT_GROUP", hashMapGroup);
                                    }
                                }
                            });
                } catch (XMPPException.XMPPErrorException e) {
                    // XMPP errors are reported to ErrorManager, and this invitation produces no
                    // CREATE_CHAT_GROUP event.
                    ErrorManager.exception(e);
                } catch (SmackException.NotConnectedException e) {
                    ErrorManager.exception(e);
                } catch (SmackException.NoResponseException e) {
                    ErrorManager.exception(e);
                }
            }

        });

    }


}
