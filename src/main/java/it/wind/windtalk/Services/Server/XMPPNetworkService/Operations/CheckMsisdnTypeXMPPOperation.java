/*
 * Asks a line-service account over XMPP what kind of phone line the registered user has, but only
 * while the stored MSISDN profile is still 0. It sends a message with an empty body that carries a
 * jabber:x:oob extension of type check_msisdn_type, then waits up to 1000 ms for a Message reply
 * from that account. The reply's msisdn_type and msisdn_profile values update shared preferences
 * and the registered User. Apart from a missing connection, the outcome reported to the caller is
 * success, including when the reply times out or the send fails.
 */
package it.wind.windtalk.Services.Server.XMPPNetworkService.Operations;

import it.wind.windtalk.DataModel.User;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Foundations.Utils.SharedPreferencesUtils;
import it.wind.windtalk.R;
import it.wind.windtalk.Services.Server.ServerException;
import it.wind.windtalk.Services.Server.Session.XMPP.Environment.XMPPEnvironment;
import it.wind.windtalk.Utilities.Application;

import org.jivesoftware.smack.ExceptionCallback;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.FromMatchesFilter;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;

public class CheckMsisdnTypeXMPPOperation extends AbstractXMPPOperation {

	public CheckMsisdnTypeXMPPOperation(XMPPEnvironment environment) {
		super(environment);
	}


	@Override
	protected void onExecute(final OperationResult operationResult) throws ServerException {
		// A non-zero stored profile means the check has already produced a value, so it is skipped
		// and success is reported at once.
		if (SharedPreferencesUtils.getInstance().getMsisdnProfile() == 0) {
            // The service account identifier is read from an app string resource, and the server
            // domain is appended to it.
            String LINE_SERVICE = Application.getInstance().getApplicationContext().getString(R.string.line_service_account_identifier)+"@203.0.113.10";
			Message message = new Message(LINE_SERVICE);
			message.setBody("");

			// toXML is overridden to return a fixed payload, so the type value set below is kept
			// in the element's values but does not change what is serialized.
			DefaultExtensionElement packetExtension = new DefaultExtensionElement("x", "jabber:x:oob")
			{
				@Override
				public CharSequence toXML() {
					return "<x xmlns='jabber:x:oob'>\n<type>check_msisdn_type</type>\n</x>";
				}
			};
			packetExtension.setValue("type", "check_msisdn_type");

			message.addExtension(packetExtension);

			try {

				// This filter matches Message stanzas from the line service account. The listener
				// checks the sender again.
				StanzaFilter messageFilter = new AndFilter(new StanzaTypeFilter(Message.class), FromMatchesFilter.create(LINE_SERVICE));

				// A missing connection is the only case this operation reports as failed.
				if (getEnvironment().getConnection().getXMPPConnection() == null) {
					if (operationResult != null) operationResult.failed(null);
				} else {

					// The listener runs for the first stanza that matches the filter. The
					// exception callback runs on a send error or when no matching reply arrives
					// within the 1000 ms timeout.
					getEnvironment().getConnection().getXMPPConnection().sendStanzaWithResponseCallback(message, messageFilter, new StanzaListener() {
						@Override
						public void processPacket(Stanza packet) throws SmackException.NotConnectedException {
							Logger.d("Application"+" processPacket**" + packet);

							//check from
							String fromValue = packet.getFrom();
							// startsWith also accepts the service address with a resource
							// appended.
							if (fromValue != null && fromValue.startsWith(LINE_SERVICE)) {
								ExtensionElement packetExtension = packet.getExtension("jabber:x:oob");

								if (packetExtension != null && packetExtension instanceof DefaultExtensionElement) {
									DefaultExtensionElement packetDefaultExtensionElement = (DefaultExtensionElement) packetExtension;

									packetDefaultExtensionElement.getValue("type");
									if (packetDefaultExtensionElement != null) {

										for (String names : packetDefaultExtensionElement.getNames()) {

											Logger.i("line_service - packetDefaultExtensionElement", names + "");

										}

										// Only the exact value Postpagato sets the post-paid flag;
										// any other value, an empty one or a missing one leaves
										// the flag unchanged.
										String new_type = packetDefaultExtensionElement.getValue("msisdn_type");
										if (new_type != null && new_type.length() > 0) {
											if(new_type.equals("Postpagato"))
												SharedPreferencesUtils.getInstance().setPostPaid(true);
										}

										// Consumer and Corporate select the two account kinds. Any
										// other non-empty profile, and a missing or empty one,
										// calls setNotWind.
										String profile = packetDefaultExtensionElement.getValue("msisdn_profile");
										if (profile != null && profile.length() > 0) {
											if (profile.equals("Consumer")) {
												User.getRegisteredUser().setIsConsumer();
											} else if (profile.equals("Corporate")) {
												User.getRegisteredUser().setIsBusiness();
											} else {
												/**
												 * not wind number
												 */
												User.getRegisteredUser().setNotWind();
											}

											if (operationResult != null) {
												operationResult.succeded(null);
											}
										} else {

											User.getRegisteredUser().setNotWind();

											if (operationResult != null) {
												operationResult.succeded(null);
											}
										}
									}
								} else {
									// A reply without a DefaultExtensionElement under jabber:x:oob
									// leaves the user unchanged but still counts as success.
									if (operationResult != null) {
										operationResult.succeded(null);
									}
								}
							} else {

								if (operationResult != null) {
									operationResult.succeded(null);
								}
							}
						}
					}, new ExceptionCallback() {
						@Override
						public void processException(Exception exception) {
							Logger.d("Application"+" processException");
							exception.printStackTrace();

							// Errors and timeouts also report success, so the stored profile stays
							// as it was and the check can run again later.
							if (operationResult != null) {
								operationResult.succeded(null);
							}
						}
					}, 1000);

					Logger.d("Application"+" sendStanzaWithResponseCallback");
				}

			} catch (SmackException.NotConnectedException e) {

				Logger.d("Application"+" NotConnectedException");
				Logger.printStackTrace(e);

				// A send that fails because the connection dropped is handled like a timeout.
				if (operationResult != null) {
					operationResult.succeded(null);
				}
			}
		} else {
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
