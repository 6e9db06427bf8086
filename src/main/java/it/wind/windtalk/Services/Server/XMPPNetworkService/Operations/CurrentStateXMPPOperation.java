/*
 * Publishes the local user's chat state into the one-to-one chat of a given account through
 * Smack's ChatStateManager. The constructor keeps both arguments only when each passes
 * ErrorManager.check, so a null argument leaves chatState null and onExecute reports failure
 * instead of sending.
 */
package it.wind.windtalk.Services.Server.XMPPNetworkService.Operations;

import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Services.Server.ServerException;
import it.wind.windtalk.Services.Server.Session.XMPP.Environment.XMPPEnvironment;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smackx.chatstates.ChatState;
import org.jivesoftware.smackx.chatstates.ChatStateManager;

public class CurrentStateXMPPOperation extends AbstractXMPPOperation {
    private String accountIdentifier;
    private ChatState chatState;

    public CurrentStateXMPPOperation(XMPPEnvironment environment,String accountIdentifier,ChatState state){
        super(environment);
        // Both fields are set together or not at all, so chatState alone tells onExecute whether
        // construction succeeded.
        if(ErrorManager.check(accountIdentifier != null) && ErrorManager.check(state != null))
        {
            this.accountIdentifier = accountIdentifier;
            this.chatState = state;
        }


    }

    @Override
    protected void onExecute(OperationResult result) throws ServerException {
        if(this.chatState == null){
            if(result != null) result.failed(null);
            return;
        }
        try {

            if(getEnvironment().getConnection().getXMPPConnection() == null)
            {
                if(result != null) result.failed(null);
                return;
            }
            // The environment looks up the chat held for this account, and the state is applied to
            // that chat over the current connection.
            ChatStateManager.getInstance(getEnvironment().getConnection().getXMPPConnection()).setCurrentState(this.chatState, getEnvironment().getChat(this.accountIdentifier).getXMPPChat());
        } catch (SmackException.NotConnectedException e) {

            // A dropped connection is raised as a ServerException rather than reported through
            // result, unlike the earlier null cases, which call failed().
            throw new ServerException();
        }
        if(result != null)result.succeded(null);
    }

    @Override
    public void stop() {

    }

    @Override
    public void reset() {

    }
}
