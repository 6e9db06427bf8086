/*
 * Closes the environment's XMPP TCP connection if it is connected or authenticated, then reports
 * success through the optional OperationResult.
 */
package it.wind.windtalk.Services.Server.XMPPNetworkService.Operations;

import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Services.Server.ServerException;
import it.wind.windtalk.Services.Server.Session.XMPP.Environment.XMPPEnvironment;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

public class DisconnectXMPPOperation extends AbstractXMPPOperation {
    private OperationResult result;
    private ConnectionListener listener;

    public DisconnectXMPPOperation(XMPPEnvironment environment){
        super(environment);
    }

    @Override
    protected void onExecute(OperationResult result) throws ServerException {
        this.result = result;
        // With no connection object there is nothing to close, and this is reported as failure
        // rather than success.
        if(getEnvironment().getConnection().getXMPPConnection() == null)
        {
            if(result != null) result.failed(null);
            return;
        }

        XMPPTCPConnection connection = getEnvironment().getConnection().getXMPPConnection();
        // A connection that is already closed is not disconnected again, yet the operation still
        // reports success, so a second call also succeeds.
        if(connection.isAuthenticated() || connection.isConnected())
            connection.disconnect();

        if(result != null) result.succeded(null);
        return;

    }


    @Override
    public void stop() {

    }

    @Override
    public void reset() {

    }
}
