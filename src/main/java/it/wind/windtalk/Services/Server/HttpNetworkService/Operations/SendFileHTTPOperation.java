/*
 * Picks one upload endpoint by the format string and sends the file as a TypedFile with a fixed
 * MIME type: audio/mp4 for audio, video/mp4 for video and image/jpeg for the rest. execute starts
 * the operation and stores the OperationResult. sendFileCallback marks the operation finished and
 * then reports. For an unknown format, execute itself finishes and fails without any request, and
 * only the video upload uses thumbFile.
 */
package it.wind.windtalk.Services.Server.HttpNetworkService.Operations;

import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Process.Async.AsyncOperation;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Services.Server.HttpNetworkService.Models.Response.SendFileResponseModel;
import it.wind.windtalk.Services.Server.HttpNetworkService.NetConfig;
import it.wind.windtalk.Services.Server.HttpNetworkService.RestClient;
import it.wind.windtalk.Services.Server.HttpNetworkService.Service.ServerServices;

import java.io.File;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

/**
 * Uploads a file as the multipart part "attachment" to the endpoint its format names: "audio",
 * "image", "video" (with the thumbnail part), "avatar" or "avatar_group". The reply model, with the
 * uploaded file's URL, goes to the OperationResult. An unknown format fails with null.
 */
public class SendFileHTTPOperation extends AsyncOperation
{
    public static final String TAG = SendFileHTTPOperation.class.getSimpleName();

    private File file;
    private File thumbFile;
    private String format;
    private OperationResult result;

    public SendFileHTTPOperation(File file, File thumbFile, String format)
    {
        super();

        // All three fields are set only when both file and format pass their checks; a null
        // thumbFile is accepted.
        if(ErrorManager.check(file != null) && ErrorManager.check(format != null))
        {
            this.file = file;
            this.thumbFile = thumbFile;
            this.format = format;
        }
    }
    @Override
    public void execute(OperationResult result) {
        super.executeStarted();
        // Stored before any request, because both the callback and the unknown-format branch
        // report to it.
        this.result = result;

        // Uploads go to the base server, which also serves the uploaded files (gravatar included).
        ServerServices restClient = RestClient.getInstance(NetConfig.BASE_SERVER_URL);

        // equals is called on the literal, so matching is case-sensitive and a null format reaches
        // the failure branch instead of throwing.
        if ("audio".equals(format)) {
            restClient.sendFileAudio(new TypedFile("audio/mp4", file), sendFileCallback);
        } else if ("image".equals(format)) {
            restClient.sendFileImage(new TypedFile("image/jpeg", file), sendFileCallback);
        } else if ("video".equals(format)) {
            // Without a thumbnail, null is passed for that part in place of a TypedFile.
            restClient.sendFileVideo(new TypedFile("video/mp4", file), thumbFile != null ? new TypedFile("image/jpeg", thumbFile) : null, sendFileCallback);
        } else if ("avatar".equals(format)) {
            restClient.sendFileAvatar(new TypedFile("image/jpeg", file), sendFileCallback);
        } else if ("avatar_group".equals(format)) {
            restClient.sendFileAvatarGroup(new TypedFile("image/jpeg", file), sendFileCallback);
        } else {
            // For an unknown format, the operation finishes and reports inside execute, before
            // execute returns.
            super.executeFinished();
            if (result != null)
                result.failed(null);
        }
    }
    public void executeSync(OperationResult result) {
        this.execute(result);
    }
    @Override
    public void stop() {

    }
    @Override
    public void reset() {

    }
    Callback<SendFileResponseModel> sendFileCallback = new Callback<SendFileResponseModel>() {
        @Override
        public void success(SendFileResponseModel sendFileResponseModel, Response response) {
            SendFileHTTPOperation.super.executeFinished();

            if (SendFileHTTPOperation.this.result == null)
                return;
            // A model without a body fails with null, since the uploaded file's URL lives in the
            // body.
            if (ErrorManager.check(sendFileResponseModel != null && sendFileResponseModel.getBody() != null))
                SendFileHTTPOperation.this.result.succeded(sendFileResponseModel);
            else
                SendFileHTTPOperation.this.result.failed(null);
        }
        @Override
        public void failure(RetrofitError error) {

            // The RetrofitError is passed on unchanged after the operation is marked finished.
            SendFileHTTPOperation.super.executeFinished();

            if (SendFileHTTPOperation.this.result != null)
                SendFileHTTPOperation.this.result.failed(error);
        }
    };
}
