/*
 * Marks the registered user as busy: the presence stays available, with do-not-disturb mode, the
 * account's status text and priority 128. It fails when there is no XMPP connection or when it is
 * not connected. Otherwise it succeeds as soon as the stanza is sent.
 */
package it.wind.windtalk.Services.Server.XMPPNetworkService.Operations;

import it.wind.windtalk.DataModel.User;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Services.Server.ServerException;
import it.wind.windtalk.Services.Server.Session.XMPP.Environment.XMPPEnvironment;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Presence;

public class SendBusyOperation extends AbstractXMPPOperation {

    public SendBusyOperation(XMPPEnvironment environment) {
        super(environment);
    }

    @Override
    protected void onExecute(OperationResult result) throws ServerException {

        try {

            // Checked first because the send below calls the connection directly.
            if (getEnvironment().getConnection().getXMPPConnection() == null) {
                if (result != null)
                    result.failed(null);
                return;
            }

            // The type is "available" with mode "dnd", so contacts still see the user online but
            // marked as busy.
            getEnvironment().getConnection().getXMPPConnection()
                    .sendStanza(
                            new org.jivesoftware.smack.packet.Presence(
                                    org.jivesoftware.smack.packet.Presence.Type.available,
                                    User.getRegisteredUser().getAccountStatus(),
                                    128,
                                    org.jivesoftware.smack.packet.Presence.Mode.dnd));

        } catch (SmackException.NotConnectedException e) {

            if (result != null)
                result.failed(null);

            return;
        }

        if (result != null)
            result.succeded(null);
    }

    @Override
    public void stop() {

    }

    @Override
    public void reset() {

    }
}
