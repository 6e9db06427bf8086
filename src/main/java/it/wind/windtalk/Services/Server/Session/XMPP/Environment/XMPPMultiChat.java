/*
 * Wraps one Smack MultiUserChat room object for a chat identifier and lets it be dropped and
 * rebuilt. The room object comes from the environment's multi-chat manager, either at construction
 * or passed in ready-made. invalidate only clears the reference. getXMPPMultiChat rebuilds it on
 * demand through renew, and every renew tells the registered listeners.
 */
package it.wind.windtalk.Services.Server.Session.XMPP.Environment;

import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;

import java.util.HashSet;
import java.util.Set;

import org.jivesoftware.smackx.muc.MultiUserChat;

public class XMPPMultiChat extends AbstractXMPPChat {
	/**
	 * Notified on each renew; being a HashSet, a listener added twice is held and notified once.
	 */
	private Set<MultiChatEventsListener> listeners = new HashSet<>();
	/**
	 * Null marks the wrapper as invalid; isInvalid and the lazy rebuild in getXMPPMultiChat both
	 * key off this.
	 */
	private MultiUserChat xmppChat = null;

	/**
	 * The room object is fetched at once, so a new wrapper built from an identifier is valid right
	 * after construction.
	 */
	public XMPPMultiChat(String identifier, XMPPEnvironment environment) {
		super(identifier, environment);
		create();
	}

	public XMPPMultiChat(MultiUserChat chat, XMPPEnvironment environment) {
		super(chat.getRoom(), environment);

		if (ErrorManager.check(chat != null)) {
			xmppChat = chat;
		}
	}

	private void create() {
		// Builds the room address by appending a fixed service suffix to the identifier, unless the
		// identifier already carries a domain.
		String identifier = getIdentifier();
		xmppChat = this.getXMPPEnvironment().getMultiChatManager().getMultiUserChat(identifier.contains("@") ? identifier : identifier + "@muc.203.0.113.10");
	}

	@Override
	public void invalidate(OperationResult result) {
		// Only the reference is dropped, and a non-null result is told of success at once; nothing
		// is sent to the server here.
		xmppChat = null;

		if (result != null) {
			result.succeded(null);
		}
	}

	@Override
	public boolean isInvalid() {
		return xmppChat == null;
	}

	@Override
	public void renew() {
		create();
		fireOnRenewed();
	}

	/**
	 * Unlike renew(), listeners are notified only when a non-null chat is installed.
	 */
	public void renew(MultiUserChat chat) {
		if (ErrorManager.check(chat != null)) {
			xmppChat = chat;
			fireOnRenewed();
		}
	}

	public MultiUserChat getXMPPMultiChat() {
		// After invalidate the first caller triggers the rebuild, which also fires onRenewed to
		// every listener.
		if (xmppChat == null) {
			renew();
		}

		return xmppChat;
	}

	public void addEventsListener(MultiChatEventsListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException();
		}
		listeners.add(listener);
	}

	public void removeEventsListener(MultiChatEventsListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException();
		}
		listeners.remove(listener);
	}

	private void fireOnRenewed() {
		// Iterates over a copy so a listener may add or remove listeners from inside its callback.
		for (MultiChatEventsListener listener : new HashSet<MultiChatEventsListener>(listeners)) {
			listener.onRenewed(this);
		}
	}
}
