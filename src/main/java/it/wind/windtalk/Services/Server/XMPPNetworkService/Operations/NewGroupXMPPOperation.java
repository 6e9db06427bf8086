/*
 * Creates a persistent, members-only multi-user chat room for a new group, uploading a group
 * avatar first when one is given. onExecute checks that subject and serverIdentifier are set. It
 * then either runs UploadOrUpdateGroupImage and continues in its success callback, or calls
 * createGroupXMPP directly. createGroupXMPP creates the room with the registered user's account
 * identifier as nickname, fills the configuration form with server defaults plus fixed overrides,
 * submits it, and sets the subject. Every outcome reaches the caller's OperationResult with a null
 * or placeholder payload.
 */
package it.wind.windtalk.Services.Server.XMPPNetworkService.Operations;

import it.wind.windtalk.DataModel.User;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.Services.Server.HttpNetworkService.Models.Response.SendFileResponseModel;
import it.wind.windtalk.Services.Server.ServerException;
import it.wind.windtalk.Services.Server.ServerOperationsFactory;
import it.wind.windtalk.Services.Server.Session.XMPP.Environment.XMPPEnvironment;

import java.io.File;
import java.util.Arrays;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.xdata.Form;
import org.jivesoftware.smackx.xdata.FormField;

public class NewGroupXMPPOperation extends AbstractXMPPOperation {

    /**
     * Used twice, as the room's configured name and as its subject.
     */
    private String subject;
    /**
     * Optional; when null, the room is created without any upload.
     */
    private byte[] avatar;
    /**
     * Local part of the room JID and the account key for the uploaded avatar file.
     */
    private String serverIdentifier;

    public NewGroupXMPPOperation(XMPPEnvironment environment, String subject, byte[] avatar, String serverIdentifier) {
        super(environment);
        this.subject = subject;
        this.avatar = avatar;
        this.serverIdentifier = serverIdentifier;
    }


    /**
     * Writes the bytes to a file with Utils.getFileFromByteArray and sends it through the helper
     * service's send-file operation tagged "avatar_group". The upload response is not passed on:
     * result receives null on success and on failure. With a null avatar it reports success at
     * once, without any network call.
     */
    public void UploadOrUpdateGroupImage(byte[] avatar, String accountIdentifier, final OperationResult result) {

        if (avatar != null) {
            File file = Utils.getFileFromByteArray(accountIdentifier, avatar);
            ServerOperationsFactory.getHelperService()
                    .createSendFileOperation(file, null, "avatar_group")
                    .execute(new OperationResult() {
                        @Override
                        public void onSuccess(Object object) {
                            // Only a SendFileResponseModel response counts as a completed upload.
                            if (ErrorManager
                                    .check(object != null && object instanceof SendFileResponseModel))
                                if (result != null)
                                    result.succeded(null);
                        }

                        @Override
                        public void onFail(Object object) {
                            if (result != null)
                                result.failed(null);
                        }
                    });
        } else if (result != null)
            result.succeded(null);
    }

    @Override
    protected void onExecute(final OperationResult result) throws ServerException {

        // Both values are required, because the room JID and the room name come from them. When
        // result is null, missing input ends silently.
        if (subject != null && serverIdentifier != null) {

            if (avatar != null) {
                // The avatar is keyed by serverIdentifier, and the room is created only inside the
                // success callback. A failed upload therefore never creates a room.
                UploadOrUpdateGroupImage(avatar, serverIdentifier, new OperationResult() {
                    @Override
                    protected void onSuccess(Object object) {
                        createGroupXMPP(result);
                    }

                    @Override
                    protected void onFail(Object object) {
                        result.failed(new Object());
                    }
                });
            } else {
                createGroupXMPP(result);
            }
        } else if (result != null)
            result.failed(null);
    }

    private void createGroupXMPP(final OperationResult result) {
        try {

            MultiUserChatManager mucManager = getEnvironment().getMultiChatManager();
            // The room JID is serverIdentifier at the fixed MUC service domain.
            MultiUserChat room = mucManager.
                    getMultiUserChat(serverIdentifier + "@muc.203.0.113.10");

            try {
                // The registered user's account identifier is the nickname the creator takes in
                // the new room.
                room.create(User.getRegisteredUser().getAccountIdentifier());
            } catch (XMPPException.XMPPErrorException | SmackException e) {
                // An XMPP error reply or a Smack failure during creation reports failure and stops
                // before any configuration. Any other exception is sent to ErrorManager and
                // rethrown as ServerException. The enclosing catch below then turns that into a
                // logged failure, so the caller still gets failed rather than an exception.
                result.failed(new Object());
                return;
            } catch (Exception ex) {
                ErrorManager.exception(ex);
                throw new ServerException();
            }
            Form form = room.getConfigurationForm();
            // The answer form is derived from the server's own configuration form, so it carries
            // exactly the fields that server offers.
            Form answerForm = form.createAnswerForm();

            for (FormField field : form.getFields()) {

                // Each visible field that has a variable starts from the server's default. Any
                // option not overridden below therefore keeps the server's value.
                if (!FormField.Type.hidden.equals(field.getType()) && field.getVariable() != null) {
                    // Sets the default value as the answer

                    Logger.i("", "field: " + field.getVariable() + "*" + field.getLabel() + "+" + field.getValues());
                    answerForm.setDefaultAnswer(field.getVariable());
                }
            }

            // XEP-0045 overrides: occupants may change the subject, membership is required,
            // invites are allowed, there is no user limit, the room is unlisted, persistent,
            // unmoderated and has no password, and real JIDs are visible to anyone.
            answerForm.setAnswer("muc#roomconfig_changesubject", true);
            answerForm.setAnswer("muc#roomconfig_membersonly", true);
            answerForm.setAnswer("muc#roomconfig_allowinvites", true);
            answerForm.setAnswer("muc#roomconfig_maxusers", Arrays.asList("none"));
            answerForm.setAnswer("muc#roomconfig_publicroom", false);
            answerForm.setAnswer("muc#roomconfig_persistentroom", true);
            answerForm.setAnswer("muc#roomconfig_moderatedroom", false);
            answerForm.setAnswer("muc#roomconfig_passwordprotectedroom", false);
            answerForm.setAnswer("muc#roomconfig_whois", Arrays.asList("anyone"));

            // Logging is set only when the server's form offers this field, so its absence does
            // not fail the whole configuration.
            if (answerForm.getField("muc#roomconfig_enablelogging") != null)
                answerForm.setAnswer("muc#roomconfig_enablelogging", true);

            // The room name is the same text as the subject.
            answerForm.setAnswer("muc#roomconfig_roomname", subject);

            // The configuration is submitted before the subject is changed, so the subject goes to
            // a room that is already configured.
            room.sendConfigurationForm(answerForm);
            room.changeSubject(subject);

            Logger.hardLong("getRoom", room.getRoom());

            // A null result means the caller wants no notification. Returning here keeps the
            // success call at the end from running on null.
            if(result == null)
                return;

        } catch (Exception ex) {
            // Configuration failures land here, and so does the ServerException rethrown after
            // creation. Each is logged and reported as failed.
            Logger.printStackTrace(ex);

            if (result != null)
                result.failed(new Object());

            return;
        }

        // Reached only after create, configure and subject change all succeeded.
        result.succeded(null);
    }


    @Override
    public void stop() {

    }

    @Override
    public void reset() {

    }
}
