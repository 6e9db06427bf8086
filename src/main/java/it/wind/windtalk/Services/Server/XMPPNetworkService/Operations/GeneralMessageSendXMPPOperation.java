/*
 * Sends a one-to-one control message to the account in accountIdentifier, chosen by the integer
 * under the TYPE key of hashMessage. Only type 11 is handled. It builds an empty-bodied chat
 * message carrying a hand-written jabber:x:oob extension that names the group's server identifier.
 * It then asks for a delivery receipt and sends the stanza. Any other type reports failure.
 */
package it.wind.windtalk.Services.Server.XMPPNetworkService.Operations;

import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Services.Server.ServerException;
import it.wind.windtalk.Services.Server.Session.XMPP.Environment.XMPPEnvironment;

import java.util.HashMap;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;

public class GeneralMessageSendXMPPOperation extends AbstractXMPPOperation {
	public static final String TAG = GeneralMessageSendXMPPOperation.class.getSimpleName();
	
	private HashMap<String, Object> hashMessage;
	private String accountIdentifier = null;
	
	public GeneralMessageSendXMPPOperation(XMPPEnvironment environment, String accountIdentifier, HashMap<String, Object> hashMessage){
		super(environment);

		this.accountIdentifier = accountIdentifier;
		this.hashMessage = hashMessage;
	}
	
	@Override
	protected void onExecute(OperationResult result) throws ServerException {
		if(environment == null || accountIdentifier == null||hashMessage == null){
			if(result != null) result.failed(null);
			return;
		}
				
		// Unboxing needs TYPE to be present and an Integer. A missing key throws
		// NullPointerException and another type throws ClassCastException, before result is
		// reached.
		int type = (Integer) hashMessage.get("TYPE");
		switch (type) {
			// admin removes a user from a group
			case 11:{
				String grupIdentifier = (String)  hashMessage.get("GROUP_SERVER_IDENTIFIER");
				Message message = new Message();
				// The recipient is the account identifier joined to a fixed host and the mobile
				// resource, so only the account's mobile client is addressed.
				message.setTo(accountIdentifier+"@203.0.113.10/mobile");
				message.setType(Message.Type.chat);
				message.setBody("");

				ExtensionElement packetRemoveUserExtension = new ExtensionElement() {
					@Override
					public String getNamespace() {
						return "jabber:x:oob";
					}

					@Override
					public String getElementName() {
						return "x";
					}

					@Override
					public CharSequence toXML() {
						// The element is written as raw text and grupIdentifier is inserted as is,
						// so the identifier must not contain XML markup characters.
						return "<x xmlns='jabber:x:oob'>\n" +
								"<type>adminRemovesUser</type>\n" +
								"<serverGroupId>"+grupIdentifier+"</serverGroupId>\n" +
								"</x>";
					}
				};
				message.addExtension(packetRemoveUserExtension);
				try {
					// Asks the recipient to send back a delivery receipt for this message. The
					// request is attached before the connection is checked.
					DeliveryReceiptRequest.addTo(message);
					if(getEnvironment().getConnection().getXMPPConnection() == null)
					{
						if(result != null) result.failed(null);
						return;
					}
					getEnvironment().getConnection().getXMPPConnection().sendStanza(message);
				} catch (SmackException.NotConnectedException e) {
					// A dropped connection is logged and reported as failure here, not thrown as a
					// ServerException.
					Logger.hardLong(e.getMessage());
					if(result != null) result.failed(null);
					return;
				}

				if(result != null) result.succeded(null);
				break;
			}
			default:{
				if(result != null) result.failed(null);
			}
		}
	}

	@Override
	public void stop() {

	}


	@Override
	public void reset() {

	}

}
