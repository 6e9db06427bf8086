/*
 * Sends a chat message, described by a key/value map, to another account. Audio, image and video
 * types (TYPE 2, 3, 4) first upload their file through the helper service and store the returned
 * URL, and thumbnail for image and video, in the map. Every type then reaches
 * convertAndSendMessage, which converts the map to a Smack Message, addresses it, registers a
 * stream-management acknowledgement listener and sends it. Whichever comes first decides the
 * outcome: the server's acknowledgement (success with the map) or a 20000 ms timer (failure). The
 * invalid flag lets only the first of the two report.
 */
package it.wind.windtalk.Services.Server.XMPPNetworkService.Operations;

import android.content.Context;
import android.os.CountDownTimer;

import com.crashlytics.android.Crashlytics;

import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Foundations.Utils.SharedPreferencesUtils;
import it.wind.windtalk.Foundations.Utils.StorageUtility;
import it.wind.windtalk.Services.Server.HttpNetworkService.Models.Response.SendFileResponseModel;
import it.wind.windtalk.Services.Server.ServerException;
import it.wind.windtalk.Services.Server.ServerOperationsFactory;
import it.wind.windtalk.Services.Server.Session.XMPP.Environment.XMPPEnvironment;
import it.wind.windtalk.Utilities.SmackObjectsConverter;

import java.io.File;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.sm.StreamManagementException;
import org.jxmpp.util.XmppStringUtils;

public class MessageSendXMPPOperation extends AbstractXMPPOperation {

    public static final String TAG = MessageSendXMPPOperation.class.getSimpleName();

    /**
     * Input map, also changed here: URL, THUMB and ACCOUNT_IDENTIFIER are added, and the same map
     * is returned on success.
     */
    private HashMap<String, Object> hashMessage;
    private String accountIdentifier;
    private CountDownTimer timer;
    /**
     * volatile so the acknowledgement listener, running on a Smack thread, sees the timer assigned
     * after scheduling.
     */
    private volatile Timer timeoutTimer;

    private StorageUtility storageUtility;

    private OperationResult result;
    /**
     * Flipped once, by whichever of acknowledgement or timeout comes first. The later one finds it
     * already set and does nothing.
     */
    private AtomicBoolean invalid = new AtomicBoolean(false);

    public MessageSendXMPPOperation(XMPPEnvironment environment, final String accountIdentifier, final HashMap<String, Object> hashMessage, final Context context) {
        super(environment);
        // With a null context the fields stay null, so onExecute fails at once.
        if(!ErrorManager.check(context != null)) {
            return;
        }
        this.accountIdentifier = accountIdentifier;
        this.hashMessage = hashMessage;
        this.storageUtility = StorageUtility.getInstance();
    }

    @Override
    protected void onExecute(final OperationResult result) throws ServerException {

        if(this.accountIdentifier == null|| this.hashMessage == null) {
            if(result != null)
                result.failed(null);
            return;
        }

        // Kept in a field so the acknowledgement listener, registered later, can complete it.
        this.result = result;
        // TYPE must hold an Integer: the cast unboxes it, so a missing value throws
        // NullPointerException and another type throws ClassCastException.
        switch ((int) this.hashMessage.get("TYPE"))
        {
            case 2: {
                String fileNameAudio = (String) this.hashMessage.get("FILENAME");
                File fileAudio = storageUtility.loadAudioFromStorage(fileNameAudio);
                ServerOperationsFactory.getHelperService().createSendFileOperation(fileAudio, null, "audio").execute(new OperationResult() {

                    @Override
                    public void onSuccess(Object data) {
                        if(!ErrorManager.check(data != null && data instanceof SendFileResponseModel))
                            return;

                        SendFileResponseModel response = (SendFileResponseModel) data;
                        String url = response.getBody().getUrl();

                        if(url == null) {
                            if(result != null)
                            result.failed(null);
                            return;
                        }

                        // The upload URL must be in the map before conversion, since
                        // convertAndSendMessage builds the stanza from the map.
                        hashMessage.put("URL", url);

                        convertAndSendMessage(result);
                    }

                    @Override
                    public void onFail(Object data) {
                        if(result != null)
                        result.failed(null);
                    }
                });

                break;
            }
            case 3: {
                String fileNameImage = (String) this.hashMessage.get("FILENAME");

                File fileImage = storageUtility.loadFileImageFromStorage(fileNameImage);
                ServerOperationsFactory.getHelperService().createSendFileOperation(fileImage, null, "image").execute(new OperationResult() {

                    @Override
                    public void onSuccess(Object data) {
                        if(!ErrorManager.check(data != null && data instanceof SendFileResponseModel))
                            return;

                        SendFileResponseModel response = (SendFileResponseModel) data;
                        String url = response.getBody().getUrl();
                        String thumb = response.getBody().getThumb();

                        // Images need both a URL and a thumbnail from the upload; if either is
                        // missing, the send fails without sending a stanza.
                        if(url == null || thumb == null) {
                            if(result != null)
                            result.failed(null);
                            return;
                        }

                        hashMessage.put("URL", url);
                        hashMessage.put("THUMB", thumb);

                        convertAndSendMessage(result);
                    }

                    @Override
                    public void onFail(Object data) {
                        if(result != null)
                        result.failed(null);
                    }
                });

                break;
            }
            case 4: {
                String fileNameVideo = (String) this.hashMessage.get("FILENAME");
                String fileNameThumb = (String) this.hashMessage.get("FILENAME_THUMB");
                File fileVideo= this.storageUtility.loadFileVideoFromStorage(fileNameVideo);
                File fileThumb = this.storageUtility.loadFileThumbFromStorage(fileNameThumb);
                // Video is the only type that uploads a separate thumbnail file alongside the main
                // file.
                ServerOperationsFactory.getHelperService().createSendFileOperation(fileVideo, fileThumb, "video").execute(new OperationResult() {

                    @Override
                    public void onSuccess(Object data) {
                        if(!ErrorManager.check(data != null && data instanceof SendFileResponseModel))
                            return;

                        SendFileResponseModel response = (SendFileResponseModel) data;
                        String url = response.getBody().getUrl();
                        String thumb = response.getBody().getThumb();

                        if(url == null || thumb == null) {
                            if(result != null)
                            result.failed(null);
                            return;
                        }

                        hashMessage.put("URL", url);
                        hashMessage.put("THUMB", thumb);

                        convertAndSendMessage(result);
                    }

                    @Override
                    public void onFail(Object data) {
                        if(result != null)
                        result.failed(null);
                    }
                });

                break;
            }
            default:

                // Any other type is sent directly, with no upload step.
                convertAndSendMessage(result);
                break;
        }

    }


    private void convertAndSendMessage(OperationResult result) {
        Message message = null;
        try {

            // The recipient is written into the map so the converter can use it.
            this.hashMessage.put("ACCOUNT_IDENTIFIER", this.accountIdentifier);
            message = SmackObjectsConverter.getSmackObject(this.hashMessage, true);

        } catch (Exception e) {
            Crashlytics.logException(e);
            Logger.e("ERROR", e);
            if(result != null)
            result.failed(null);
            return;
        }

        if(message == null) {
            result.failed(null);
            return;
        }
        try {
            this.getEnvironment().getChat(this.accountIdentifier);
            String serviceName = "203.0.113.10";
            // Defaults to the bare JID account@domain.
            String to = XmppStringUtils.completeJidFrom(this.accountIdentifier, serviceName);
            String clusterIp = SharedPreferencesUtils.getInstance().getIpFromCluster();
            // A stored cluster IP turns the JID into a full JID. Its first dot-separated segment
            // becomes the resource, so "a.b.c.d" gives account@domain/a.
            if (clusterIp != null && !clusterIp.isEmpty()) {
                // The first segment of the cluster IP becomes the JID resource
                String ip[] = clusterIp.split("\\.");
                if (ip.length > 0) {
                    String ipCluster = ip[0];
                    Logger.i("SPLIT", ipCluster);
                    to = XmppStringUtils.completeJidFrom(this.accountIdentifier, "203.0.113.10", ipCluster);
                }
            }
            message.setTo(to);
            message.setType(Message.Type.chat);
            // The listener is registered before sending so that an acknowledgement arriving right
            // after the send is not missed.
            addStanzaIdAckListener(message);
            this.getEnvironment().getConnection().getXMPPConnection().sendStanza(message);
        } catch (Exception e) {
            Crashlytics.logException(e);
            Logger.e("ERROR", e);
            if(result != null)
            result.failed(null);
            return;
        }

        final Timer t = new Timer();
        // Fails the send if no acknowledgement arrives within 20000 ms; cancelling the Timer in
        // run also ends its thread.
        t.schedule(new TimerTask() {
            @Override
            public void run() {

                if(invalid.compareAndSet(false, true)) {
                    if(result != null)
                    result.failed(null);
                }
                t.cancel();

            }
        }, 20000);
        // The timer is published before the flag is checked. If the acknowledgement arrived before
        // this assignment, its listener saw no timer to cancel, so it is cancelled here instead.
        timeoutTimer = t;
        if(invalid.get()) {
            t.cancel();
        }
    }

    private void addStanzaIdAckListener(final Message message) {

        // Only with stream management enabled can the server acknowledge by stanza id.
        if (this.getEnvironment().getConnection().getXMPPConnection().isSmEnabled()) {
            try
            {
                this.getEnvironment().getConnection().getXMPPConnection().addStanzaIdAcknowledgedListener(message.getStanzaId(), new StanzaListener() {

                    @Override
                    public void processPacket(Stanza stanza) throws SmackException.NotConnectedException {

                        // Winning the flag here stops the timeout from also reporting, and cancels
                        // any pending timer.
                        if(invalid.compareAndSet(false, true)) {
                            Timer pending = timeoutTimer;
                            if(pending != null) {
                                pending.cancel();
                            }
                            if(timer != null) {
                                timer.cancel();
                                timer = null;
                            }
                            Logger.i("addStanzaIdAcknowledgedListener-processPacket", "StanzaId->"+message.getStanzaId() + "packet->"+stanza);
                            if(result != null)
                                result.succeded(hashMessage);
                        }
                    }
                });
            } catch(StreamManagementException.StreamManagementNotEnabledException e) {
                e.printStackTrace();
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
