/*
 * Joins a multi-user chat room on the fixed conference domain as the registered user, invites each
 * listed user, and then reports the list of invited users as success. Missing arguments fail the
 * result with null. Any exception during join or invite is logged and rethrown as ServerException.
 */
package it.wind.windtalk.Services.Server.XMPPNetworkService.Operations;

import it.wind.windtalk.DataModel.User;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Services.Server.ServerException;
import it.wind.windtalk.Services.Server.Session.XMPP.Environment.XMPPEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;

public class AddGroupUsersOperation extends AbstractXMPPOperation {

    private String serverIdentifier;
    private String userAccountIdentifier;
    private List<String> usersList;

    /**
     * All three arguments are stored as given; onExecute checks them for null.
     */
    public AddGroupUsersOperation(XMPPEnvironment environment, String serverIdentifier, String userAccountIdentifier, List<String> usersList) {
        super(environment);
        this.serverIdentifier=serverIdentifier;
        this.userAccountIdentifier=userAccountIdentifier;
        this.usersList=usersList;
    }

    @Override
    protected void onExecute(OperationResult result) throws ServerException {

        if(serverIdentifier!=null && usersList!=null && userAccountIdentifier!=null){
            MultiUserChatManager multiUserChatManager = getEnvironment().getMultiChatManager();
            // The room address is the server identifier followed by the fixed conference domain.
            MultiUserChat multiUserChat = multiUserChatManager.getMultiUserChat(serverIdentifier+"@muc.203.0.113.10");
            List<String> realList;
            try {
                // The history request starts at the current time, so the join asks for no earlier
                // room messages.
                DiscussionHistory dis = new DiscussionHistory();
                Calendar utc = Calendar.getInstance();
                dis.setSince(utc.getTime());
                // Joins with the registered user's account identifier as nickname, no password and
                // a 20000 ms reply timeout.
                multiUserChat.join(User.getRegisteredUser().getAccountIdentifier(), null, dis, 20000l);
                realList=new ArrayList<>();
                // Each user is invited at the fixed server domain, with the room subject as the
                // reason. An empty list still joins the room and succeeds with an empty list.
                // Users already invited before an exception are not reported.
                for(String user:usersList){
                    multiUserChat.invite(user + "@203.0.113.10", multiUserChat.getSubject());
                    Logger.i("invite", "SEND INVITE" + user + "*" + multiUserChat.getSubject());
                    realList.add(user);
                }
            } catch (SmackException.NotConnectedException e) {
                ErrorManager.exception(e);
                throw new ServerException();
            } catch (XMPPException.XMPPErrorException e) {
                ErrorManager.exception(e);
                throw new ServerException();
            } catch (SmackException.NoResponseException e) {
                ErrorManager.exception(e);
                throw new ServerException();
            }
            catch (Exception e) {
                ErrorManager.exception(e);
                throw new ServerException();
            }

            // realList keeps the input order; for example, the input [a, b] succeeds with [a, b].
            result.succeded(realList);
        }else{
            if(result!=null)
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
