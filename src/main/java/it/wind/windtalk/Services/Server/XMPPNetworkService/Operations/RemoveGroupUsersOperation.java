/*
 * Revokes room membership for each listed user in a group's multi-user chat, one user at a time.
 * On success it reports the list of users it revoked. The constructor keeps its inputs only when
 * both are non-null; otherwise onExecute reports failure instead of touching the room.
 */
package it.wind.windtalk.Services.Server.XMPPNetworkService.Operations;

import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Services.Server.ServerException;
import it.wind.windtalk.Services.Server.Session.XMPP.Environment.XMPPEnvironment;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;

public class RemoveGroupUsersOperation extends AbstractXMPPOperation {

    private String serverIdentifier;
    private List<String> usersList;

    public RemoveGroupUsersOperation(XMPPEnvironment environment, String serverIdentifier, List<String> usersList) {
        super(environment);

        // If either argument is null, both fields stay null, and onExecute takes its failure
        // branch.
        if (ErrorManager.check(serverIdentifier != null)
                &&
                ErrorManager.check(usersList != null)) {

            this.serverIdentifier = serverIdentifier;
            this.usersList = usersList;
        }

    }

    @Override
    protected void onExecute(OperationResult result) throws ServerException {
        if (serverIdentifier != null && usersList != null) {

            MultiUserChatManager mucManager = getEnvironment().getMultiChatManager();
            MultiUserChat room = mucManager.
                    getMultiUserChat(serverIdentifier + "@muc.203.0.113.10");
            List<String> kickedList = new ArrayList<>();
            // Each bare user name becomes a JID on the fixed server domain. The first failure
            // throws ServerException, so result is not called and users already revoked stay
            // revoked. Example: for [a, b, c] with b failing, a loses membership, b and c are
            // untouched and no list is reported.
            for (String user : usersList) {

                try {
                    room.revokeMembership(user + "@203.0.113.10");
                    kickedList.add(user);
                } catch (SmackException.NotConnectedException e) {
                    throw new ServerException();
                } catch (XMPPException.XMPPErrorException e) {
                    throw new ServerException();
                } catch (SmackException.NoResponseException e) {
                    throw new ServerException();
                }
            }

            // When this line is reached, kickedList holds every input user in order, since any
            // failure has already thrown.
            result.succeded(kickedList);

        } else if (result != null)
            result.failed(null);
    }

    @Override
    public void stop() {

    }

    @Override
    public void reset() {

    }
}
