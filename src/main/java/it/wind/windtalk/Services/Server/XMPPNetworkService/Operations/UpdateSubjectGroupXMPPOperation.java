/*
 * Changes the subject of the group room named by serverIdentifier. The constructor keeps both
 * values only when both are non-null; otherwise onExecute reports failure. An exception from the
 * subject change goes to ErrorManager and is reported as failure with a null payload.
 */
package it.wind.windtalk.Services.Server.XMPPNetworkService.Operations;

import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Services.Server.Session.XMPP.Environment.XMPPEnvironment;

import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;

public class UpdateSubjectGroupXMPPOperation extends AbstractXMPPOperation {

    private String subject;
    private String serverIdentifier;

    public UpdateSubjectGroupXMPPOperation(XMPPEnvironment environment, String subject, String serverIdentifier) {
        super(environment);

        // When either value is null, both fields stay null, and onExecute fails.
        if (ErrorManager.check(subject != null)
                && ErrorManager.check(serverIdentifier != null)) {

            this.subject = subject;
            this.serverIdentifier = serverIdentifier;

        }
    }

    @Override
    protected void onExecute(OperationResult result) {
        if (subject != null && serverIdentifier != null) {

            MultiUserChatManager mucManager = getEnvironment().getMultiChatManager();
            MultiUserChat room = mucManager
                    .getMultiUserChat(serverIdentifier + "@muc.203.0.113.10");

            try {
                // Unlike changeSubject in UpdateAvatarGroupXMPPOperation, there is no join attempt
                // here. A failure from the server lands in the catch below.
                room.changeSubject(subject);
            } catch (Exception ex) {
                ErrorManager.exception(ex);
                result.failed(null);
                return;
            }

            result.succeded(null);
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
