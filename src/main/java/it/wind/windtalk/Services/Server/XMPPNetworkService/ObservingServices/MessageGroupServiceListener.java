/*
 * Listens to one XMPP multi-user chat room, found through groupIdentifier, and turns what arrives
 * there into application events sent with fireEvent. start and every room renewal run init, which
 * looks the room up in the environment and attaches this object as the message listener. init also
 * attaches three status and presence listeners, an offline-archive callback and a push-event
 * callback, and stop detaches them again. Live, offline and push messages all end up in
 * processMessage, which queues the parsing and sorts each stanza into plain text, out-of-band
 * typed payload, subject change or chat state. The listener fields are shared between init and
 * stop, so stop can unregister the same instances that init registered.
 */
package it.wind.windtalk.Services.Server.XMPPNetworkService.ObservingServices;

import it.wind.windtalk.DataModel.User;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Events.EventsDispatcher;
import it.wind.windtalk.Foundations.Events.EventsDispatcherListener;
import it.wind.windtalk.Foundations.Execution.Queue.DirectAsyncOperation;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.Services.Server.Events.ServerEventsDefinition;
import it.wind.windtalk.Services.Server.Session.XMPP.Environment.MultiChatEventsListener;
import it.wind.windtalk.Services.Server.Session.XMPP.Environment.XMPPEnvironment;
import it.wind.windtalk.Services.Server.Session.XMPP.Environment.XMPPMultiChat;
import it.wind.windtalk.Services.Server.XMPPNetworkService.AttachmentDownloaders.AudioDownloader;
import it.wind.windtalk.Services.Server.XMPPNetworkService.AttachmentDownloaders.ImageDownloader;
import it.wind.windtalk.Services.Server.XMPPNetworkService.AttachmentDownloaders.PreviewUrlImageDownloader;
import it.wind.windtalk.Services.Server.XMPPNetworkService.AttachmentDownloaders.VideoDownloader;
import it.wind.windtalk.Services.Server.XMPPNetworkService.Provider.ArchivedExtension;

import java.util.HashMap;

import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.chatstates.ChatState;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.ParticipantStatusListener;
import org.jivesoftware.smackx.muc.UserStatusListener;
import org.jivesoftware.smackx.muc.packet.MUCUser;
import org.jxmpp.util.XmppStringUtils;

/**
 * Implementing MessageListener lets Smack hand live room messages straight to processMessage,
 * while the base class supplies the environment, the work queue and fireEvent.
 */
public class MessageGroupServiceListener extends SynchronizedServiceListener implements MessageListener {

	/**
	 * Key for getEnvironment().getMultiChat; start, stop and init each look the room up again
	 * through it instead of keeping the MultiUserChat in a field.
	 */
	private String groupIdentifier;
	private PresenceListener presenceListener;
	private GroupPresenceListener groupPresenceListener;
	private ParticipantListener participantListener;
	/**
	 * Offline-archive callback for this room, kept so that the next init or stop can unregister
	 * the exact instance that was added.
	 */
	private OfflineMessagesServiceListener.OfflineGroupChatMessagesEventsListener listener = null;
	/**
	 * Push callback for this room, kept for the same reason: unregistering needs the instance that
	 * was registered.
	 */
	private EventsDispatcherListener pushListener = null;

	/**
	 * Chat-state namespace, used to find typing-state extensions on messages that match none of
	 * the body, payload or subject branches.
	 */
	public static final String NAMESPACE = "http://jabber.org/protocol/chatstates";

	public MessageGroupServiceListener(XMPPEnvironment environment, String groupIdentifier) {
		super(environment, 10, 10);

		this.groupIdentifier = groupIdentifier;
	}

	@Override
	public void start() {
		init();


		// If the lookup returns null, init has already skipped its work, and no renewal hook is
		// added either.
		XMPPMultiChat xmppChatGroup = getEnvironment().getMultiChat(groupIdentifier);
		if(ErrorManager.check(xmppChatGroup!=null)){
			xmppChatGroup.addEventsListener(renewalListener);
		}


	}

	// Added by start and removed by stop, so a later renewal does not re-attach a stopped service.
	private final MultiChatEventsListener renewalListener = new MultiChatEventsListener() {
		@Override
		public void onInvalidated(XMPPMultiChat element) {
		}

		@Override
		public void onRenewed(XMPPMultiChat element){
			// Renewal runs init again, which looks the room up by groupIdentifier and registers
			// everything on whatever room object the environment now returns.
			init();
		}
	};


	@Override
	public void stop() {
		// If the room can no longer be found, no removal runs and every field keeps its value.
		XMPPMultiChat xmppChatGroup = getEnvironment().getMultiChat(groupIdentifier);
		if(ErrorManager.check(xmppChatGroup!=null)){
			xmppChatGroup.removeEventsListener(renewalListener);
			MultiUserChat chatGroup = xmppChatGroup.getXMPPMultiChat();

			chatGroup.removeMessageListener(this);


			Logger.d("PresenceListener removed chatGroup["+chatGroup+"]");
			chatGroup.removeUserStatusListener(presenceListener);
			// Nulling each status listener after removing it makes the next init build new
			// instances instead of reusing the ones detached here.
			presenceListener = null;
			chatGroup.removeParticipantStatusListener(participantListener);
			participantListener = null;
			chatGroup.removeParticipantListener(groupPresenceListener);
			groupPresenceListener= null;
			// The offline field is not cleared, so a later init first asks to remove this instance
			// again and then adds a fresh one.
			OfflineMessagesServiceListener.getInstance(getEnvironment()).removeOfflineGroupChatMessagesEventListener(chatGroup,listener);
			// The push event name is shared by every group, so only this room's callback is
			// removed and other rooms keep receiving push messages.
			EventsDispatcher.getInstance().unregisterListener("ON_PUSH_GROUP_MESSAGE_RECEIVED", pushListener);
			pushListener = null;
		}
	}

	private void init() {
		XMPPMultiChat xmppChatGroup = getEnvironment().getMultiChat(groupIdentifier);
		if(ErrorManager.check(xmppChatGroup!=null)){
			// Declared final because the push callback captures it to compare rooms.
			final MultiUserChat chatGroup = xmppChatGroup.getXMPPMultiChat();

			chatGroup.addMessageListener(this);
			// Status listeners are created only when their field is null, so they are reused
			// across renewals, but each init adds them to the room it just looked up.
			if (presenceListener == null)
				presenceListener = new PresenceListener();
			if(participantListener == null)
				participantListener = new ParticipantListener();
			if(groupPresenceListener == null)
				groupPresenceListener = new GroupPresenceListener();
			Logger.d("PresenceListener added chatGroup["+chatGroup+"]");
			chatGroup.addUserStatusListener(presenceListener);
			chatGroup.addParticipantStatusListener(participantListener);
			chatGroup.addParticipantListener(groupPresenceListener);
			// Each init removes the previous offline listener from the chat, then creates a new one
			// and overwrites the field, so stop removes the one still registered.
			if (listener != null)
				OfflineMessagesServiceListener.getInstance(getEnvironment()).removeOfflineGroupChatMessagesEventListener(chatGroup,listener);
			// Offline messages for this room are parsed exactly like live ones, by being passed to
			// processMessage.
			listener = new OfflineMessagesServiceListener.OfflineGroupChatMessagesEventsListener() {
				@Override
				public void onOfflineMessageReceived(Message message) {
					Logger.i("ArchivedId - onOfflineMessageReceived","");
					processMessage(message);
				}
			};
			OfflineMessagesServiceListener.getInstance(getEnvironment()).addOfflineGroupChatMessagesEventListener(chatGroup,listener);

			if (pushListener != null)
				EventsDispatcher.getInstance().unregisterListener("ON_PUSH_GROUP_MESSAGE_RECEIVED", pushListener);
			// Every group's listener registers under the same global event name, so each instance
			// keeps only pushes whose room matches its own chatGroup.
			pushListener = new EventsDispatcherListener() {
				@Override
				public void onEvent(String eventName, Object context) {
					// The context must be a map holding the Message under MESSAGE and the
					// MultiUserChat under CHAT; any other type fails this cast.
					HashMap<String, Object> map =  (HashMap<String, Object>) context;
					Logger.hardLong("ON_PUSH_GROUP_MESSAGE_RECEIVED "+eventName+"***"+context);
					Message message = (Message)map.get("MESSAGE");
					MultiUserChat chat = (MultiUserChat)map.get("CHAT");
					Logger.hardLong("ON_PUSH_GROUP_MESSAGE_RECEIVED "+chatGroup.getRoom()+"***"+chat.getRoom());

					// Example: a push for room A reaching the listener of room B fails this
					// comparison and is dropped, while the listener of room A processes it.
					if (chatGroup.getRoom().equals(chat.getRoom())){

						processMessage(message);
					}
				}
			};
			EventsDispatcher.getInstance().registerListener("ON_PUSH_GROUP_MESSAGE_RECEIVED", pushListener);
		}
	}

	@Override
	public synchronized void processMessage(final Message message) {
		// The method only enqueues, and onExecute runs later on the base class's queue, so the
		// synchronized modifier guards just the enqueue call and not the parsing.
		getQueue().enqueue(new DirectAsyncOperation() {
			@Override
			public void onExecute(){
				if (ErrorManager.check(message != null)) {
					// The one-argument getExtension looks up by namespace; a non-null result sends
					// the message to the typed-payload branch below.
					ExtensionElement packetExtension = message.getExtension("jabber:x:oob");
					// DelayInformation.from returns null when the stanza has no delay element, and
					// setSendDateMessage then stores null as the send date.
					DelayInformation delayInformation = DelayInformation.from(message);

					String messageIdOffline=null;
					// The archived id is optional: a missing extension or a failed cast leaves
					// messageIdOffline null, and processing goes on.
					try{
						ArchivedExtension extension = (ArchivedExtension)message.getExtension("archived","jabber:client");

						if(extension!=null){
							messageIdOffline = extension.getId();
						}


					}catch(Exception e){


					}
					String messageId = message.getStanzaId();

					Logger.i("Group Message Received", String.valueOf(message)+"**"+message.getFrom());
                    String senderMessage="";
					if(message.getFrom()!=null){
                        // The room nickname is the resource part of the from address; when from is
                        // null the sender stays the empty string.
                        senderMessage = XmppStringUtils.parseResource(message.getFrom());
					}
					// A message whose sender, parsed to a localpart, equals the registered user's
					// account identifier fires no event at all, whatever its content.
					if(!XmppStringUtils.parseLocalpart(senderMessage).equals(User.getRegisteredUser().getAccountIdentifier())) {

						// Plain text needs all four conditions: no oob extension, a body, no
						// subject, and a sender containing the literal 0039. A message that fails
						// any of them falls through to the later branches.
						if (packetExtension == null && message.getBody() != null && message.getSubject() == null && senderMessage.contains("0039")) {

							// An empty body passes the null check above but fires nothing here.
							if(message.getBody().isEmpty()==false) {

								String body = message.getBody();
								HashMap<String, Object> state = new HashMap<String, Object>();
								state.put("TEXT_MESSAGE", body);
								state.put("SENDER_MESSAGE", senderMessage);
								state.put("SERVER_MESSAGE_ID", messageId);
								state.put("MESSAGE_ARCHIVED_ID", messageIdOffline);
								// Every message event starts with STATUS_MESSAGE 5; only the
								// usergroupstatus case replaces it.
								state.put("STATUS_MESSAGE", 5);
								setSendDateMessage(delayInformation, state);
								fireEvent("NEW_MESSAGE", state);
							}

						} else if (packetExtension != null) {
							Logger.hardLong("packetExtension + "+packetExtension.toXML());
							// Only a DefaultExtensionElement exposes getValue, so any other
							// extension class in the oob namespace fires no event.
							if (packetExtension instanceof DefaultExtensionElement) {
								DefaultExtensionElement myPacketExtenstion = (DefaultExtensionElement) packetExtension;
								String type = myPacketExtenstion.getValue("type");

								HashMap<String, Object> state = new HashMap<String, Object>();
								state.put("SENDER_MESSAGE", senderMessage);
								state.put("SERVER_MESSAGE_ID", messageId);
								state.put("MESSAGE_ARCHIVED_ID", messageIdOffline);
								state.put("STATUS_MESSAGE", 5);

								setSendDateMessage(delayInformation, state);

								// Switching on a null String would throw NullPointerException, so
								// a missing type becomes the empty string. The empty string
								// matches no case, and unknown types likewise fire nothing.
								switch (type == null ? "" : type) {
									case "attachment":
										// Attachment events pass the extension's metadata through
										// unchanged and create no downloader.
										state.put("BODY", message.getBody());
										state.put("ATTACHMENT_TYPE", myPacketExtenstion.getValue("attachment-type"));
										state.put("ATTACHMENT_THUMB", myPacketExtenstion.getValue("attachment-thumb"));
										state.put("ATTACHMENT_ID", myPacketExtenstion.getValue("attachment-id"));
										state.put("CASE_ID", myPacketExtenstion.getValue("caseid"));
										state.put("SECRET", myPacketExtenstion.getValue("secret"));
										state.put("FILENAME", myPacketExtenstion.getValue("filename"));
										state.put("MIMETYPE", myPacketExtenstion.getValue("mimetype"));

										fireEvent("NEW_MESSAGE", state);
										break;
									case "preview_url":
										String title = myPacketExtenstion.getValue("title");
										String description = myPacketExtenstion.getValue("description");
										String previewImageUrl = myPacketExtenstion.getValue("image_url");
										String site = myPacketExtenstion.getValue("site");
										String textPreviewUrl = myPacketExtenstion.getValue("text");

										// Utils.getFilename supplies the local file name. The
										// downloader, holding that name and the remote image_url,
										// travels in the event under ATTACHMENT_DOWNLOADER.
										String filenamePreviewUrlImage = Utils.getFilename() + ".jpg";
										PreviewUrlImageDownloader previewUrlImageDownloader = new PreviewUrlImageDownloader(filenamePreviewUrlImage, previewImageUrl);

										state.put("TITLE",title);
										state.put("DESCRIPTION",description);
										state.put("ATTACHMENT_DOWNLOADER", previewUrlImageDownloader);
										state.put("SITE", site);
										state.put("TEXT_MESSAGE", textPreviewUrl);


										fireEvent("NEW_MESSAGE", state);
										break;
									case "image":
										String filenameImage = Utils.getFilename() + ".jpg";
										// The full image and its thumbnail get separate names from
										// two Utils.getFilename calls, both ending in jpg.
										String filenameThumbImage = Utils.getFilename() + ".jpg";
										ImageDownloader imageDownloader = new ImageDownloader(filenameImage, filenameThumbImage, myPacketExtenstion.getValue("url"), myPacketExtenstion.getValue("thumb"));
										state.put("ATTACHMENT_DOWNLOADER", imageDownloader);
										state.put("CAPTION", myPacketExtenstion.getValue("caption"));

										fireEvent("NEW_MESSAGE", state);
										break;
									case "video":
										// Video stores the clip as mp4 and its thumbnail as jpg,
										// with the two remote addresses taken from url and thumb.
										String filenameVideo = Utils.getFilename() + ".mp4";
										String filenameThumbVideo = Utils.getFilename() + ".jpg";
										VideoDownloader videoDownloader = new VideoDownloader(filenameVideo, filenameThumbVideo, myPacketExtenstion.getValue("url"), myPacketExtenstion.getValue("thumb"));
										state.put("ATTACHMENT_DOWNLOADER", videoDownloader);

										fireEvent("NEW_MESSAGE", state);
										break;
									case "audio":
										// Audio has a single file with no thumbnail and uses the
										// mp4 extension as well.
										String filenameAudio = Utils.getFilename() + ".mp4";
										AudioDownloader audioDownloader = new AudioDownloader(filenameAudio, myPacketExtenstion.getValue("url"));
										state.put("ATTACHMENT_DOWNLOADER", audioDownloader);

										fireEvent("NEW_MESSAGE", state);
										break;
									case "event":

										state.put("IMAGE_URL", myPacketExtenstion.getValue("image"));
										state.put("NAME", myPacketExtenstion.getValue("name"));
										state.put("START_DATE", myPacketExtenstion.getValue("startDate"));
										state.put("END_DATE", myPacketExtenstion.getValue("endDate"));
										state.put("LOCATION", myPacketExtenstion.getValue("location"));
										state.put("DESCRIPTION", myPacketExtenstion.getValue("description"));

										fireEvent("NEW_MESSAGE", state);
										break;

									case "participationEvent":
										state.put("EVENT_ID", myPacketExtenstion.getValue("eventId"));
										state.put("EVENT_CHOICE", myPacketExtenstion.getValue("choice"));
										fireEvent("NEW_MESSAGE", state);
										break;
									case "location":
										state.put("LATITUDE", myPacketExtenstion.getValue("lat"));
										state.put("LONGITUDE", myPacketExtenstion.getValue("lng"));
										state.put("TEXT", myPacketExtenstion.getValue("text"));
										fireEvent("NEW_MESSAGE", state);
										break;
									case "contact":
										state.put("NAME", myPacketExtenstion.getValue("name"));
										state.put("PHONE", myPacketExtenstion.getValue("phone"));
										state.put("EMAIL", myPacketExtenstion.getValue("email"));
										fireEvent("NEW_MESSAGE", state);
										break;
									case "sticker":
										state.put("STICKER_SET_ID", myPacketExtenstion.getValue("sticker_set_id"));
										state.put("STICKER_ID", myPacketExtenstion.getValue("sticker_id"));
										state.put("STICKER_TEXT", myPacketExtenstion.getValue("text"));
										fireEvent("NEW_MESSAGE", state);
										break;
									case "usergroupstatus":
										// Group status notices replace the STATUS_MESSAGE 5 set
										// above with 0, and carry the user, owner and operation
										// fields from the extension.
										state.put("STATUS_MESSAGE", 0);
										state.put("GROUP_INFO_MESSAGE", myPacketExtenstion.getValue("gmessage"));
										state.put("GROUP_USER", myPacketExtenstion.getValue("guser"));
										state.put("GROUP_USER_NICKNAME", myPacketExtenstion.getValue("gusernick"));
										state.put("GROUP_OWNER_ID", myPacketExtenstion.getValue("gowner"));
										state.put("GROUP_OWNER_NICKNAME", myPacketExtenstion.getValue("gownernick"));
										state.put("GROUP_USER_OPERATION", myPacketExtenstion.getValue("goperation"));
										fireEvent("NEW_MESSAGE", state);

										break;
								}

							}
						}
						else if(message.getSubject() != null){
							Logger.d("MessageGroupServiceListener SubjectUpdatedListener subjectUpdated "+ String.valueOf(message));
							HashMap<String, Object> state = new HashMap<String, Object>();
							state.put("GROUP_SERVER_IDENTIFIER", groupIdentifier);
							state.put("GROUP_SERVER_SUBJECT",message.getSubject());
							state.put("GROUP_USERS",message.getFrom());
							state.put("SENDER_MESSAGE",senderMessage);
							state.put("SERVER_MESSAGE_ID", messageId);
							state.put("MESSAGE_ARCHIVED_ID", messageIdOffline);
							setSendDateMessage(delayInformation, state);
							fireEvent(ServerEventsDefinition.SUBJECT_UPDATE, state);
						}
						else {
							// This branch handles the remaining messages, for example a body from
							// a sender without 0039; it fires an event only if a chat-state
							// extension is present.
							ExtensionElement chatExt = message.getExtension(NAMESPACE);
							if(chatExt != null){
								ChatState state=null;

								String value;
								try {
									value = chatExt.getElementName();
									// valueOf maps the element name to the enum constant, so a
									// composing element gives ChatState.composing. An unknown name
									// throws, is reported, and return ends onExecute with no
									// event.
									state = ChatState.valueOf(value);
								}catch (Exception e) {
									ErrorManager.exception(e);
									return;
								}
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("CURRENT_STATE", state);
								fireEvent("STATE_CHANGED", map);
							}
						}
					}

				}
			}
		});
	}

	/**
	 * Always puts DATE_SEND_MESSAGE, as the delay stamp or null, so consumers can rely on the key
	 * being present even when reading the stamp fails.
	 */
	private void setSendDateMessage(DelayInformation delayInformation, HashMap<String, Object> state) {
		try{
			state.put("DATE_SEND_MESSAGE", (delayInformation != null) ?delayInformation.getStamp():null);
		}catch(Exception e){
			Logger.printStackTrace(e);
			state.put("DATE_SEND_MESSAGE", null);
			ErrorManager.exception(e);
		}
	}


	/**
	 * Of these user-status callbacks only membershipRevoked fires an event; the others only log.
	 */
	private class PresenceListener implements UserStatusListener {

		@Override
		public void kicked(String actor, String reason) {
			Logger.d("MessageGroupServiceListener PresenceListener kicked");
		}
		@Override
		public void voiceGranted() {
			Logger.d("MessageGroupServiceListener PresenceListener voiceGranted");
		}
		@Override
		public void voiceRevoked() {
			Logger.d("MessageGroupServiceListener PresenceListener voiceRevoked");
		}
		@Override
		public void banned(String actor, String reason) {
			Logger.d("MessageGroupServiceListener PresenceListener banned");
		}
		@Override
		public void membershipGranted() {
			Logger.d("MessageGroupServiceListener PresenceListener membershipGranted");
		}
		@Override
		public void membershipRevoked() {
			Logger.d("MessageGroupServiceListener PresenceListener membershipRevoked");

			HashMap<String, Object> state = new HashMap<String, Object>();
			state.put("GROUP_SERVER_IDENTIFIER", groupIdentifier);
			// The event carries only the group identifier, naming which room's membership was
			// revoked.
			fireEvent("MEMBERSHIP_REVOKED", state);
		}
		@Override
		public void moderatorGranted() {
			Logger.d("MessageGroupServiceListener PresenceListener moderatorGranted");
		}
		@Override
		public void moderatorRevoked() {
			Logger.d("MessageGroupServiceListener PresenceListener moderatorRevoked");
		}
		@Override
		public void ownershipGranted() {
			Logger.d("MessageGroupServiceListener PresenceListener ownershipGranted");
		}
		@Override
		public void ownershipRevoked() {
			Logger.d("MessageGroupServiceListener PresenceListener ownershipRevoked");
		}
		@Override
		public void adminGranted() {
			Logger.d("MessageGroupServiceListener PresenceListener adminGranted");
		}
		@Override
		public void adminRevoked() {
			Logger.d("MessageGroupServiceListener PresenceListener adminRevoked");
		}

	}

	/**
	 * Every participant callback here only logs, so joins, leaves and role changes of others fire
	 * no events.
	 */
	private class ParticipantListener implements ParticipantStatusListener {

		@Override
		public void joined(String participant) {
			Logger.d("MessageGroupServiceListener ParticipantListener joined participant["+participant+"]");
		}
		@Override
		public void left(String participant) {
			Logger.d("MessageGroupServiceListener ParticipantListener left participant["+participant+"]");
		}
		@Override
		public void kicked(String participant, String actor, String reason) {
			Logger.d("MessageGroupServiceListener ParticipantListener kicked participant["+participant+"]");
		}
		@Override
		public void voiceGranted(String participant) {
			Logger.d("MessageGroupServiceListener ParticipantListener voiceGranted participant["+participant+"]");
		}
		@Override
		public void voiceRevoked(String participant) {
			Logger.d("MessageGroupServiceListener ParticipantListener voiceRevoked participant["+participant+"]");
		}
		@Override
		public void banned(String participant, String actor, String reason) {
			Logger.d("MessageGroupServiceListener articipantListener banned participant["+participant+"]");
		}
		@Override
		public void membershipGranted(String participant) {
			Logger.d("MessageGroupServiceListener ParticipantListener membershipGranted participant["+participant+"]");
		}
		@Override
		public void membershipRevoked(String participant) {
			Logger.d("MessageGroupServiceListener ParticipantListener membershipRevoked participant["+participant+"]");

		}
		@Override
		public void moderatorGranted(String participant) {
			Logger.d("MessageGroupServiceListener ParticipantListener moderatorGranted participant["+participant+"]");
		}
		@Override
		public void moderatorRevoked(String participant) {
			Logger.d("MessageGroupServiceListener ParticipantListener moderatorRevoked participant["+participant+"]");
		}
		@Override
		public void ownershipGranted(String participant) {
			Logger.d("MessageGroupServiceListener ParticipantListener ownershipGranted participant["+participant+"]");
		}
		@Override
		public void ownershipRevoked(String participant) {
			Logger.d("MessageGroupServiceListener ParticipantListener ownershipRevoked participant["+participant+"]");
		}
		@Override
		public void adminGranted(String participant) {
			Logger.d("MessageGroupServiceListener ParticipantListener adminGranted participant["+participant+"]");
		}
		@Override
		public void adminRevoked(String participant) {
			Logger.d("MessageGroupServiceListener ParticipantListener adminRevoked participant["+participant+"]");
		}
		@Override
		public void nicknameChanged(String participant, String newNickname) {
			Logger.d("MessageGroupServiceListener ParticipantListener nicknameChanged participant["+participant+"]");
		}

	}


	/**
	 * Receives presences from the room's occupants and turns errors, arrivals and certain
	 * departures into events keyed by groupIdentifier.
	 */
	private class GroupPresenceListener implements org.jivesoftware.smack.PresenceListener {

		@Override
		public void processPresence(Presence presence) {
			if(presence!=null) {

				Logger.d("MessageGroupServiceListener GroupPresenceListener getType["+presence.getType()+"]getFrom["+presence.getFrom()+"]getStatus["+presence.getStatus()+"]getTo["+presence.getTo()+"]getStanzaId["+presence.getStanzaId()+"]getMode["+presence.getMode()+"]getPriority["+presence.getPriority()+"]getError["+presence.getError()+"]getExtensions["+presence.getExtensions()+"]processPresence["+presence.toString()+"]");

				// The error check is independent of the type checks below, so one presence is
				// tested by both blocks.
				if(presence.getError()!=null){
					HashMap<String, Object> state = new HashMap<String, Object>();
					state.put("ACCOUNT_IDENTIFIER",presence.getFrom());
					state.put("GROUP_SERVER_IDENTIFIER", groupIdentifier);
					// ERROR_CODE holds the hashCode of the error object, and ERROR_TYPE holds its
					// type.
					state.put("ERROR_CODE", presence.getError().hashCode());
					state.put("ERROR_TYPE", presence.getError().getType());
					fireEvent("GROUP_USER_ERROR", state);
				}
				if(presence.getType().equals(org.jivesoftware.smack.packet.Presence.Type.available)) {
					HashMap<String, Object> state = new HashMap<String, Object>();
					state.put("ACCOUNT_IDENTIFIER",presence.getFrom());
					state.put("GROUP_SERVER_IDENTIFIER", groupIdentifier);
					fireEvent("GROUP_USER_AVAILABLE", state);
				}else if(presence.getType().equals(org.jivesoftware.smack.packet.Presence.Type.unavailable)){
					// A departure fires an event only with a MUC user extension carrying
					// REMOVED_AFFIL_CHANGE_321 or a status text equal to 321; an unavailable
					// presence without that extension is ignored.
					MUCUser mucUser = (MUCUser)presence.getExtension("x","http://jabber.org/protocol/muc#user");
					if(mucUser!=null){
						if(mucUser.getStatus().contains(MUCUser.Status.REMOVED_AFFIL_CHANGE_321) ||  (presence.getStatus()!=null && presence.getStatus().equals("321") )){
							HashMap<String, Object> state = new HashMap<String, Object>();
							state.put("ACCOUNT_IDENTIFIER",presence.getFrom());
							state.put("GROUP_SERVER_IDENTIFIER", groupIdentifier);
							state.put("GROUP_SERVER_PRESENCE",presence);
							fireEvent("GROUP_USER_UNAVAILABLE", state);
						}
					}

				}

			} else{
				// A null presence fires nothing and is only logged.
				Logger.d("MessageGroupServiceListener GroupPresenceListener processPresence["+(Presence)null+"]");
			}
		}

	}
}
