/*
 * Sends a message to a group chat identified by serverIdentifier, with its content described by
 * hashMessage. Image, voice and video messages first upload the stored file through the helper
 * service's send-file operation. Its callback writes the returned URL back into hashMessage, plus
 * the THUMB link for image and video, and then sends. Other types are sent straight away.
 * convertAndSendMessage turns the map into a Smack Message, sends it through the room the
 * environment holds and reports success with the updated map, so callers receive the upload links.
 */
package it.wind.windtalk.Services.Server.XMPPNetworkService.Operations;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Foundations.Utils.StorageUtility;
import it.wind.windtalk.Services.Server.HttpNetworkService.Models.Response.SendFileResponseModel;
import it.wind.windtalk.Services.Server.ServerException;
import it.wind.windtalk.Services.Server.ServerOperationsFactory;
import it.wind.windtalk.Services.Server.Session.XMPP.Environment.XMPPEnvironment;
import it.wind.windtalk.Utilities.SmackObjectsConverter;

import java.io.File;
import java.util.HashMap;

import org.jivesoftware.smack.packet.Message;

public class GroupMessageSendXMPPOperation extends AbstractXMPPOperation {

	public static final String TAG = GroupMessageSendXMPPOperation.class.getSimpleName();

	private OperationResult result;
	private HashMap<String, Object> hashMessage;
	private String serverIdentifier = null;
	private StorageUtility storageUtility;

	public GroupMessageSendXMPPOperation(XMPPEnvironment environment, String serverIdentifier, HashMap<String, Object> hashMessage, Context context){
		super(environment);

		// If the identifier is null no field is set, so hashMessage stays null and onExecute fails
		// at once.
		if(ErrorManager.check(serverIdentifier != null)) {
			this.serverIdentifier = serverIdentifier;
			this.hashMessage = hashMessage;
			this.storageUtility = StorageUtility.getInstance();
		}
	}

	public HashMap<String, Object> getHashMessage(){
		return this.hashMessage;
	}

	public int getMessageType(){
		// Needs the map to hold an Integer under TYPE; otherwise unboxing throws.
		return (int) this.hashMessage.get("TYPE");
	}

	@Override
	protected void onExecute(OperationResult result) throws ServerException {
		if(this.hashMessage == null)
		{
			if(result != null) result.failed(null);
			return;
		}

		int type = (int) this.hashMessage.get("TYPE");
		switch (type){
			// image
			case 3:
				String filenameImage = (String) this.hashMessage.get("FILENAME");
				File fileImage = this.storageUtility.loadFileImageFromStorage(filenameImage);
				// The upload reports through its own OperationResult, and the outcome of the group
				// send is reported from these callbacks, not from onExecute itself.
				ServerOperationsFactory.getHelperService().createSendFileOperation(fileImage, null, "image").execute(new OperationResult() {
					@Override
					public void onSuccess(Object obj) {
						if(ErrorManager.check(obj != null && obj instanceof SendFileResponseModel)) {
							SendFileResponseModel sendFileResponseModel = (SendFileResponseModel) obj;
							String url = sendFileResponseModel.getBody().getUrl();
							String thumb = sendFileResponseModel.getBody().getThumb();
							// Both links are required, so a missing thumbnail fails the send just
							// as a missing URL does.
							if (url != null && thumb != null) {
								GroupMessageSendXMPPOperation.this.hashMessage.put("URL", url);
								GroupMessageSendXMPPOperation.this.hashMessage.put("THUMB", thumb);
								convertAndSendMessage(result);
							}else{
								if(result != null) result.failed(null);
							}
						}
					}

					@Override
					public void onFail(Object obj) {
						if(result != null) result.failed(null);
					}
				});
				break;
			// voice
			case 2:
				String filenameAudio = (String) this.hashMessage.get("FILENAME");
				File fileAudio = this.storageUtility.loadAudioFromStorage(filenameAudio);
				// Audio uploads pass no thumbnail file, and only the URL is required from the
				// response.
				ServerOperationsFactory.getHelperService().createSendFileOperation(fileAudio, null, "audio").execute(new OperationResult() {
					@Override
					public void onSuccess(Object obj) {
						if(ErrorManager.check(obj != null && obj instanceof SendFileResponseModel)) {
							SendFileResponseModel sendFileResponseModel = (SendFileResponseModel) obj;
							String url = sendFileResponseModel.getBody().getUrl();
							if (url == null) {
								if(result != null) result.failed(null);
							} else {
								GroupMessageSendXMPPOperation.this.hashMessage.put("URL", url);
								convertAndSendMessage(result);
							}
						}
					}

					@Override
					public void onFail(Object obj) {
						if(result != null) result.failed(null);
					}
				});
				break;
			// video
			case 4:
				String filenameVideo = (String) this.hashMessage.get("FILENAME");
				// Video needs two stored files, the clip under FILENAME and its preview under
				// FILENAME_THUMB, and both go up in one call.
				String filenameThumb = (String) this.hashMessage.get("FILENAME_THUMB");
				File fileVideo = this.storageUtility.loadFileVideoFromStorage(filenameVideo);
				File fileThumb = this.storageUtility.loadFileThumbFromStorage(filenameThumb);
				ServerOperationsFactory.getHelperService().createSendFileOperation(fileVideo, fileThumb, "video").execute(new OperationResult() {
					@Override
					public void onSuccess(Object obj) {
						if(ErrorManager.check(obj != null && obj instanceof SendFileResponseModel)) {
							SendFileResponseModel sendFileResponseModel = (SendFileResponseModel) obj;
							String url = sendFileResponseModel.getBody().getUrl();
							String thumb = sendFileResponseModel.getBody().getThumb();
							if (url != null && thumb != null) {
								GroupMessageSendXMPPOperation.this.hashMessage.put("URL", url);
								GroupMessageSendXMPPOperation.this.hashMessage.put("THUMB", thumb);
								convertAndSendMessage(result);
							} else {
								if(result != null) result.failed(null);
							}
						}
					}

					@Override
					public void onFail(Object obj) {
						if(result != null) result.failed(null);
					}
				});
				break;
			default:
				// Types with no file to upload go straight to conversion and sending.
				convertAndSendMessage(result);
				break;
		}
	}

	private void convertAndSendMessage(OperationResult result){
		Message message = null;
		try{
			// Conversion errors are logged to Crashlytics and the log, then reported as failure
			// without sending.
			message = SmackObjectsConverter.getSmackObject(this.hashMessage, false);
		}catch (Exception e){
			Crashlytics.logException(e);
			Logger.e("ERROR", e);
			if(result != null) result.failed(null);
			return;
		}
		if(message == null) {
			// A converter that returns null without throwing also fails the operation.
			result.failed(null);
			return;
		}
		try{
			// The environment resolves the room for serverIdentifier. Any exception while sending
			// is logged and reported as failure below.
			getEnvironment().getMultiChat(serverIdentifier).getXMPPMultiChat().sendMessage(message);
		}catch (Exception e){
			Crashlytics.logException(e);
			Logger.e("ERROR", e);
			if(result != null) result.failed(null);
			return;
		}
		// Success returns the same map, which now holds URL, and THUMB where set, for uploaded
		// media.
		if(result != null) result.succeded(this.hashMessage);
	}

	@Override
	public void stop() {

	}

	@Override
	public void reset() {

	}
}
