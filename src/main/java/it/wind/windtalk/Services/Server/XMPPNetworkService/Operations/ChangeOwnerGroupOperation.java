/*
 * Transfers ownership of a multi-user chat room to another user and then removes the current
 * user's membership, reporting the outcome through an OperationResult. The room and both users are
 * addressed by adding fixed domain suffixes to the identifiers passed to the constructor.
 * Ownership is granted before membership is revoked.
 */
package it.wind.windtalk.Services.Server.XMPPNetworkService.Operations;

import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Services.Server.ServerException;
import it.wind.windtalk.Services.Server.Session.XMPP.Environment.XMPPEnvironment;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;

public class ChangeOwnerGroupOperation extends AbstractXMPPOperation {

	private String serverIdentifier;
	private String newAdmin;
	private String userAccountIdentifier;

	public ChangeOwnerGroupOperation(XMPPEnvironment environment, String serverIdentifier, String newAdmin, String userAccountIdentifier) {
		super(environment);

		this.serverIdentifier = serverIdentifier;
		this.newAdmin = newAdmin;
		this.userAccountIdentifier = userAccountIdentifier;
	}

	@Override
	protected void onExecute(OperationResult operationResult) throws ServerException {

		// A null room identifier fails at once without contacting the server; newAdmin and
		// userAccountIdentifier are not checked.
		if (this.serverIdentifier == null) {
			if (operationResult != null) {
				operationResult.failed(null);
			}
		} else {

			// get multi chat manager
			MultiUserChatManager multiUserChatManager = getEnvironment().getMultiChatManager();
			// The room address is the identifier followed by the conference-service suffix, so the
			// manager returns the room object for that full address.
			MultiUserChat multiUserChat = multiUserChatManager.getMultiUserChat(serverIdentifier + "@muc.203.0.113.10");

			// Because the grant runs before the revoke, a failure in the revoke step still leaves
			// the new owner in place. A failure in either call is logged and rethrown as
			// ServerException, and the result is not notified on that path.
			try {
                //grant new owner
                multiUserChat.grantOwnership(newAdmin + "@203.0.113.10");
				//revoke current user membership
				multiUserChat.revokeMembership(userAccountIdentifier + "@203.0.113.10");
			} catch (SmackException.NotConnectedException | XMPPException.XMPPErrorException | SmackException.NoResponseException e) {

				ErrorManager.exception(e);

				throw new ServerException();
			}

			// Success is reported only when both calls returned without throwing.
			if (operationResult != null) {
				operationResult.succeded(null);
			}
		}
	}

	@Override
	public void stop() {

	}

	@Override
	public void reset() {}
}
