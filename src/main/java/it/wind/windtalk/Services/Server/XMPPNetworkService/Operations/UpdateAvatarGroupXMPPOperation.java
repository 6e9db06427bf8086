/*
 * Uploads a new group avatar and then sets the subject of the group's room. onExecute requires all
 * four inputs and hands off to UploadOrUpdateGroupImage. That method sends the image through the
 * helper service and, on a successful upload, calls changeSubject. changeSubject joins the room if
 * needed, changes the subject and reports to the caller. userAccountIdentifier is only checked for
 * being non-null.
 */
package it.wind.windtalk.Services.Server.XMPPNetworkService.Operations;

import it.wind.windtalk.DataModel.User;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.Services.Server.HttpNetworkService.Models.Response.SendFileResponseModel;
import it.wind.windtalk.Services.Server.ServerOperationsFactory;
import it.wind.windtalk.Services.Server.Session.XMPP.Environment.XMPPEnvironment;

import java.io.File;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;

public class UpdateAvatarGroupXMPPOperation extends AbstractXMPPOperation {

    private String subject;
    private byte[] avatar;
    private String serverIdentifier;
    private String userAccountIdentifier;

    public UpdateAvatarGroupXMPPOperation(XMPPEnvironment environment, String subject, byte[] avatar, String serverIdentifier, String userAccountIdentifier) {
        super(environment);
        this.subject = subject;
        this.avatar = avatar;
        this.serverIdentifier = serverIdentifier;
        this.userAccountIdentifier = userAccountIdentifier;
    }

    /**
     * On a successful upload this continues into changeSubject instead of reporting success, so
     * result is answered only after the subject change. A null avatar skips the upload.
     */
    public void UploadOrUpdateGroupImage(byte[] avatar, String accountIdentifier, final OperationResult result) {

        if (avatar != null) {
            File file = Utils.getFileFromByteArray(accountIdentifier, avatar);
            ServerOperationsFactory.getHelperService()
                    .createSendFileOperation(file, null, "avatar_group")
                    .execute(new OperationResult() {
                        @Override
                        public void onSuccess(Object object) {
                            // Only a SendFileResponseModel response lets the subject change go
                            // ahead.
                            if (ErrorManager
                                    .check(object != null && object instanceof SendFileResponseModel))
                                changeSubject(result);
                        }

                        @Override
                        public void onFail(Object object) {
                            if (result != null)
                                result.failed(null);
                        }
                    });
        } else
            changeSubject(result);

    }

    /**
     * The room JID is serverIdentifier at the fixed MUC service domain.
     */
    private void changeSubject(final OperationResult result) {
        MultiUserChatManager mucManager = getEnvironment().getMultiChatManager();
        MultiUserChat room = mucManager.
                getMultiUserChat(serverIdentifier + "@muc.203.0.113.10");
        try {


            Logger.hardLong("ISJOIN->" + room.isJoined());
            // The registered user joins with their account identifier as nickname only when not
            // already in the room, so an existing join is reused.
            if (!room.isJoined())
                room.join(User.getRegisteredUser().getAccountIdentifier());
            room.changeSubject(subject);
            Logger.i("Upload Group SUBJECT", "@@@@@@@@@@@@@@@@@@@@@@@@@___________DONE_________@@@@@@@@@@@@@@@@@@@@@@@@@@");
            result.succeded(null);
        } catch (XMPPException.XMPPErrorException | SmackException e) {
            // Smack and XMPP errors and any other exception all end in failed with a new
            // placeholder payload. Only the second catch routes the exception to ErrorManager.
            e.printStackTrace();
            result.failed(new Object());
        } catch (Exception e) {
            ErrorManager.exception(e);
            result.failed(new Object());
        }
    }

    @Override
    protected void onExecute(OperationResult result) {
        // The outer catch covers exceptions thrown while the upload is being started. Failures
        // arriving later through the callbacks are reported inside them.
        try {
            if (subject != null && serverIdentifier != null
                    && userAccountIdentifier != null && avatar != null)
                UploadOrUpdateGroupImage(avatar, serverIdentifier, result);

            else if (result != null)
                result.failed(null);
        } catch (Exception ex) {
            Logger.printStackTrace(ex);

            result.failed(null);
        }
    }

    @Override
    public void stop() {

    }

    @Override
    public void reset() {

    }
}
