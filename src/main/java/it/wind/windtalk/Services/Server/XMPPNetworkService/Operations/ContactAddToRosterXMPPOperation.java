/*
 * Adds one contact to the XMPP roster. The address is built from the map's ACCOUNT_IDENTIFIER
 * entry plus a fixed domain suffix, and the bare identifier is used as the nickname with no
 * groups. Any exception is logged and reported as failed, so nothing is thrown to the caller.
 */
package it.wind.windtalk.Services.Server.XMPPNetworkService.Operations;

import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Services.Server.Session.XMPP.Environment.XMPPEnvironment;

import java.util.HashMap;

import org.jivesoftware.smack.roster.Roster;

public class ContactAddToRosterXMPPOperation extends AbstractXMPPOperation {

	private HashMap<String, Object> contact = null;

	public ContactAddToRosterXMPPOperation(XMPPEnvironment environment, HashMap<String, Object> contact) {
		super(environment);

		this.contact = contact;
	}

	@Override
	protected void onExecute(OperationResult operationResult) {

		// A null map fails at once. A map without ACCOUNT_IDENTIFIER is not rejected here: string
		// concatenation turns the missing value into the text null followed by the suffix.
		if (contact == null) {
			if (operationResult != null) {
				operationResult.failed(null);
			}
		} else {
			try {

				final String account_identifier = this.contact.get("ACCOUNT_IDENTIFIER")+"@203.0.113.10";

				if (getEnvironment().getConnection().getXMPPConnection() == null && operationResult != null) {
					operationResult.failed(null);
				} else {

					final Roster roster = Roster.getInstanceFor(getEnvironment().getConnection().getXMPPConnection());
					try {

						// The cast requires ACCOUNT_IDENTIFIER to be a String; any other type
						// throws ClassCastException, which is caught below and reported as
						// failure.
						roster.createEntry(account_identifier, ((String) this.contact.get("ACCOUNT_IDENTIFIER")), null);

						if (operationResult != null) {
							operationResult.succeded(null);
						}

					} catch (Exception e) {
						Logger.printStackTrace(e);

						if (operationResult != null) {
							operationResult.failed(null);
						}
					}
				}

			} catch (Exception e) {
				Logger.printStackTrace(e);

				if (operationResult != null) {
					operationResult.failed(null);
				}
			}
		}
	}

	@Override
	public void stop() {

	}

	@Override
	public void reset() {}
}
