/*
 * Lists the members of a group chat room as bare user names. The room address is the server
 * identifier followed by the multi-user chat host. The affiliates returned by getMembers are cut
 * to the part before @ and passed to succeded as an ArrayList of strings.
 */
package it.wind.windtalk.Services.Server.XMPPNetworkService.Operations;

import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Services.Server.ServerException;
import it.wind.windtalk.Services.Server.Session.XMPP.Environment.XMPPEnvironment;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.muc.Affiliate;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;

public class GetMemberGroupOperation extends AbstractXMPPOperation {

    private String serverIdentifier;

    public GetMemberGroupOperation(XMPPEnvironment environment, String serverIdentifier) {
        super(environment);
        // A null identifier leaves serverIdentifier null, and onExecute later treats that as
        // failure.
        if (ErrorManager.check(serverIdentifier != null)) {
            this.serverIdentifier = serverIdentifier;
        }
    }

    @Override
    protected void onExecute(OperationResult result) throws ServerException {
        if (this.serverIdentifier == null) {
            result.failed(null);
            return;
        }
        MultiUserChatManager multiUserChatManager = getEnvironment().getMultiChatManager();
        // getMultiUserChat only gives a handle for the room address and does not join it. The
        // member query below is the first request sent to the room.
        MultiUserChat multiUserChat = multiUserChatManager.getMultiUserChat(this.serverIdentifier + "@muc.203.0.113.10");
        ArrayList<String> listMember = new ArrayList<String>();
        try {
            // getMembers returns only affiliates with the member affiliation, so owners and admins
            // are not in this list.
            List<Affiliate> affList = multiUserChat.getMembers();
            if (affList != null && affList.size() > 0) {
                for (Affiliate ment : affList) {
                    String jid = ment.getJid();
                    // For example bob@host/res becomes bob, while a JID without @ is kept whole.
                    if(jid.contains("@")){
                        jid = jid.substring(0, jid.indexOf("@"));
                    }
                    listMember.add(jid);
                }
            }
            // Only the count is logged. A room with no members logs 0 and still succeeds with an
            // empty list.
            Logger.i("GetMemberGroupOperation", listMember.size() + "");
        } catch (SmackException.NotConnectedException e) {
            Logger.printStackTrace(e);
            result.failed(null);
            return;
        } catch (XMPPException.XMPPErrorException e) {
            Logger.printStackTrace(e);
            result.failed(null);
            return;
        } catch (SmackException.NoResponseException e) {
            Logger.printStackTrace(e);
            result.failed(null);
            return;
        }
        result.succeded(listMember);
    }

    @Override
    public void stop() {

    }

    @Override
    public void reset() {

    }
}
