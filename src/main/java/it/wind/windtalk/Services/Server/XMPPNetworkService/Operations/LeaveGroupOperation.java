/*
 * Takes the registered user out of the multi-user chat room named by serverIdentifier. When exit
 * is true it builds and sends an unavailable presence with a status value to the room occupant
 * JID. Otherwise it calls MultiUserChat.leave. A lost connection is rethrown as ServerException;
 * otherwise success is reported with null data.
 */
package it.wind.windtalk.Services.Server.XMPPNetworkService.Operations;

import it.wind.windtalk.DataModel.User;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Services.Server.ServerException;
import it.wind.windtalk.Services.Server.Session.XMPP.Environment.XMPPEnvironment;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;

public class LeaveGroupOperation extends AbstractXMPPOperation {

    /**
     * Chooses between the hand-built presence and the library's leave().
     */
    private boolean exit;
    private String serverIdentifier;

    public LeaveGroupOperation(XMPPEnvironment environment, String serverIdentifier, boolean exit)
    {
        super(environment);
        this.exit = exit;
        this.serverIdentifier = serverIdentifier;
    }

    @Override
    protected void onExecute(OperationResult result) throws ServerException {

        if(this.serverIdentifier == null) {
            result.failed(null);
            return;
        }

        MultiUserChatManager multiUserChatManager = this.getEnvironment().getMultiChatManager();
        MultiUserChat multiUserChat = multiUserChatManager.getMultiUserChat(this.serverIdentifier+"@muc.203.0.113.10");

        try {

            if(exit) {
                Presence leavePresence = new Presence(Presence.Type.unavailable);
                // The occupant JID is room/nickname, using the nickname this MultiUserChat
                // instance recorded when it joined.
                leavePresence.setTo(multiUserChat.getRoom()+"/"+multiUserChat.getNickname());
                leavePresence.setStatus("321");
                if(this.getEnvironment().getConnection().getXMPPConnection() == null && result != null) {
                    result.failed(null);
                    return;
                }
                this.getEnvironment().getConnection().getXMPPConnection().sendStanza(leavePresence);
            } else {
                multiUserChat.leave();

            }
            Logger.i("leave", User.getRegisteredUser().getAccountIdentifier()+"***"+exit);
        } catch (SmackException.NotConnectedException e ) {

            // Converts a lost connection into a ServerException, so the caller gets an exception
            // rather than a failed callback.
            throw new ServerException();
        }
        result.succeded(null);


    }

    @Override
    public void stop() {

    }

    @Override
    public void reset() {

    }
}
