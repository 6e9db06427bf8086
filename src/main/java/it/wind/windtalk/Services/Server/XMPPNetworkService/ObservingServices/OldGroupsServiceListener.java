/*
 * Publishes old-group invitations as OLD_GROUP_INVITATION events through the inherited fireEvent,
 * each wrapped in an OfflineInvitation built from the caller's arguments. start and stop do
 * nothing, so events come only from callers of notifyInvitationReceived.
 */
package it.wind.windtalk.Services.Server.XMPPNetworkService.ObservingServices;

import it.wind.windtalk.Services.Server.Events.ServerEventsDefinition;
import it.wind.windtalk.Services.Server.Session.XMPP.Environment.XMPPEnvironment;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;

public class OldGroupsServiceListener extends SynchronizedServiceListener {

    /**
     * Lazy, unsynchronized singleton; the constructor also assigns it, so the latest constructed
     * object wins and later environment arguments are ignored.
     */
    private static OldGroupsServiceListener instance;

    public OldGroupsServiceListener(XMPPEnvironment environment) {
        super(environment, 10, 4);
        instance = this;
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    public static OldGroupsServiceListener getInstance(XMPPEnvironment environment) {
        if (instance == null) {
            instance = new OldGroupsServiceListener(environment);
        }

        return instance;
    }

    /**
     * Read-only view handed to event subscribers; each getter returns the matching argument
     * captured by notifyInvitationReceived.
     */
    public interface OfflineInvitation {

        AbstractXMPPConnection getConnection();

        MultiUserChat getMultiUserChat();

        String getOwnerJid();

        String getSubject();

        String getPassword();

        Message getMessage();
    }

    /**
     * A null message drops the invitation without firing; the other arguments are passed through
     * as they are, null or not.
     */
    public void notifyInvitationReceived(final AbstractXMPPConnection connection, final MultiUserChat multiUserChat, final String ownerJid, final String subject, final String password, final Message message) {
        if (message != null) {
            fireEvent(ServerEventsDefinition.OLD_GROUP_INVITATION, new OfflineInvitation() {
                @Override
                public AbstractXMPPConnection getConnection() {
                    return connection;
                }

                @Override
                public MultiUserChat getMultiUserChat() {
                    return multiUserChat;
                }

                @Override
                public String getOwnerJid() {
                    return ownerJid;
                }

                @Override
                public String getSubject() {
                    return subject;
                }

                @Override
                public String getPassword() {
                    return password;
                }

                @Override
                public Message getMessage() {
                    return message;
                }
            });
        }
    }
}
