/*
 * Joins the multi-user chat room named by serverIdentifier and asks the server for the room
 * history sent since lastMessageDate, then reports the outcome through the OperationResult. The
 * constructor sets the history start and uses the construction time when none is given. onExecute
 * may move that start to the current time for follow-me groups. On success the result gets an
 * empty list. On failure it gets the AUTH error type when the server refuses authorization, and
 * null otherwise.
 */
package it.wind.windtalk.Services.Server.XMPPNetworkService.Operations;

import it.wind.windtalk.DataModel.User;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.Services.Server.ServerException;
import it.wind.windtalk.Services.Server.Session.XMPP.Environment.XMPPEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;

public class JoinGroupOperation extends AbstractXMPPOperation {
    private String serverIdentifier;
    private String userAccountIdentifier;
    /**
     * Start of the room history requested on join; the constructor guarantees it is non-null.
     */
    private Date lastMessageDate;


    public JoinGroupOperation(XMPPEnvironment environment, String serverIdentifier, Date lastMessageDate, String userAccountIdentifier)
    {
        super(environment);

        this.serverIdentifier = serverIdentifier;
        this.lastMessageDate = lastMessageDate;
        // With no known last message, history is requested only from this moment on, so older
        // backlog is not replayed.
        if(this.lastMessageDate == null)
            this.lastMessageDate = java.util.Calendar.getInstance().getTime();
        this.userAccountIdentifier = userAccountIdentifier;
    }

    public String getServerIdentifier() {
        return this.serverIdentifier;
    }

    public String getUserAccountIdentifier() {
        return this.userAccountIdentifier;
    }

    public Date getLastMessageDate() {
        return lastMessageDate;
    }

    @Override
    protected void onExecute(OperationResult result) throws ServerException {
        if(this.serverIdentifier == null) {
            result.failed(null);
            return;
        }

        MultiUserChatManager multiUserChatManager = this.getEnvironment().getMultiChatManager();
        // The room JID is serverIdentifier plus the MUC service domain.
        MultiUserChat multiUserChat = multiUserChatManager.getMultiUserChat(this.serverIdentifier+"@muc.203.0.113.10");

        List<String> groupUsers = new ArrayList<>();
        try {
            String accountIdentifier = it.wind.windtalk.DataModel.User.getRegisteredUser().getAccountIdentifier();
            // Follow-me groups skip their backlog by moving the since date to now. The field
            // itself is overwritten, so getLastMessageDate returns the new value after execution.
            if(serverIdentifier.startsWith(Utils.getNameGroupFollowMe())) {
                lastMessageDate = new Date();
            }
            DiscussionHistory dis = new DiscussionHistory();
            dis.setSince(lastMessageDate);
            Logger.d("JoinGroupOperation JOIN***", "join-"+serverIdentifier+"history->"+lastMessageDate);
            // Joins with the registered user's account identifier as nickname and no password. The
            // call blocks for up to 20000 ms waiting for the room's reply, and if none arrives it
            // throws NoResponseException.
            multiUserChat.join(accountIdentifier, null, dis, 20000);
            Logger.d("JoinGroupOperation RESPONSE***", "join-"+serverIdentifier+"history->"+lastMessageDate);
            it.wind.windtalk.Utilities.Utils.logMethod("XMPP");
            if(result != null)
                result.succeded(groupUsers);

        } catch (SmackException.NoResponseException | XMPPException.XMPPErrorException e) {

            Logger.e("XMPP", e);
            // Only an XMPP error of type AUTH is passed on to the caller; every other error and a
            // missing response fail with null.
            if(e instanceof XMPPException.XMPPErrorException && ((XMPPException.XMPPErrorException) e).getXMPPError().getType() == XMPPError.Type.AUTH) {
                if(result != null)
                result.failed(XMPPError.Type.AUTH);
            } else if(result != null)
            result.failed(null);
        } catch (SmackException.NotConnectedException e) {
            Logger.e("XMPP", e);
            // Unlike the other failures, a lost connection is also reported to ErrorManager.
            ErrorManager.exception(e);
            if(result != null)
            result.failed(null);
        } catch(Exception e) {
            Logger.e("XMPP", e);
            if(result != null)
                result.failed(null);
        }

    }

    @Override
    public void stop() {

    }

    @Override
    public void reset() {

    }
}
