/*
 * Discovers the rooms hosted on the multi-user chat service. Each room the app does not yet know
 * as a group is replayed as an invitation through OldGroupsServiceListener. Rooms whose address
 * begins with seguimi_, and rooms whose local part already exists as a group in Services, are
 * skipped. The MultiUserChat handles that were notified are returned through succeded, and the
 * list may be empty.
 */
package it.wind.windtalk.Services.Server.XMPPNetworkService.Operations;

import it.wind.windtalk.DataModel.Services;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Services.Server.ServerException;
import it.wind.windtalk.Services.Server.Session.XMPP.Environment.XMPPEnvironment;
import it.wind.windtalk.Services.Server.XMPPNetworkService.ObservingServices.OldGroupsServiceListener;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.HostedRoom;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;

public class GetOldRoomsXMPPOperation extends AbstractXMPPOperation {

    public GetOldRoomsXMPPOperation(XMPPEnvironment environment) {
        super(environment);
    }

    @Override
    protected void onExecute(OperationResult result) throws ServerException {
        try {
            Logger.hardLong("hostedRooms");
            MultiUserChatManager mgr = getEnvironment().getMultiChatManager();
            List<HostedRoom> hostedRooms = mgr.getHostedRooms("muc.203.0.113.10");
            Logger.hardLong("hostedRooms" + hostedRooms.size());
            List<MultiUserChat> muclist = new ArrayList<>();
            // An empty room list skips the loop and reaches the same success call further down.
            if (hostedRooms.size() > 0) {
                for (HostedRoom room : hostedRooms) {
                    String jid = room.getJid();
                    String roomName = room.getName();
                    if(!jid.startsWith("seguimi_")
                            &&!Services.getInstance().existGroup(jid.substring(0, jid.indexOf("@")))) {
                        Logger.hardLong("hostedRooms " + jid + " roomname->" + roomName);
                        MultiUserChat muc2 = mgr.getMultiUserChat(jid);
                        String admin;
                        try {
                            // The first owner is taken as the inviting admin. A room with no
                            // owners, or an owner query that throws, is skipped by continue.
                            admin = muc2.getOwners().get(0).getJid();
                        } catch (Exception e) {
                            continue;
                        }
                        // getMembers sends another server request only for this log line. Its
                        // errors are not caught here and end the whole loop in the outer catch.
                        Logger.hardLong("hostedRooms Admin" + admin + " Members->" + muc2.getMembers().size());
                        muclist.add(muc2);
                        // The connection is checked only when result is present. A failure here
                        // returns before the remaining rooms are processed.
                        if(getEnvironment().getConnection().getXMPPConnection() == null && result != null)
                        {
                            result.failed(null);
                            return;
                        }

                        // The display name is cut at the first parenthesis, so Team (3) becomes
                        // "Team ". The reason is empty and a new empty Message is passed as the
                        // invitation packet.
                        OldGroupsServiceListener.getInstance(getEnvironment()).notifyInvitationReceived(
                                getEnvironment().getConnection().getXMPPConnection(),
                                muc2,
                                admin,
                                roomName.indexOf("(") >= 0 ? roomName.substring(0,roomName.indexOf("(")) : roomName,
                                "",
                                new Message());
                    }
                }
                if(result != null) result.succeded(muclist);
                return;
            }
            if(result != null) result.succeded(muclist);
        } catch (SmackException.NoResponseException | XMPPException.XMPPErrorException | SmackException.NotConnectedException e) {
            if(result != null) result.failed(null);
        }

    }
    @Override
    public void stop() {

    }

    @Override
    public void reset() {

    }
}
