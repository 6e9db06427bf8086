/*
 * Runs the registration call as an AsyncOperation. execute wraps the stored msisdn in a
 * RegistrationRequestModel as node and sends it. registrationCallback accepts the reply only when
 * its status text is "200". Both callback branches mark the operation finished first and then
 * report to the OperationResult that execute stored.
 */
package it.wind.windtalk.Services.Server.HttpNetworkService.Operations;

import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Process.Async.AsyncOperation;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Services.Server.HttpNetworkService.Models.Request.RegistrationRequestModel;
import it.wind.windtalk.Services.Server.HttpNetworkService.Models.Response.ServerResponseModel;
import it.wind.windtalk.Services.Server.HttpNetworkService.RestClient;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Asks the registration endpoint to send a challenge code to the msisdn. Status "200" succeeds
 * with the reply model; any other status fails with null.
 */
public class RegistrationHTTPOperation extends AsyncOperation
{
    public static final String TAG = RegistrationHTTPOperation.class.getSimpleName();

    private String node;
    private OperationResult result;

    public RegistrationHTTPOperation(String node)
    {
        super();

        // node is assigned only when the check passes; otherwise a model with a null node is still
        // sent.
        if(ErrorManager.check(node != null))
            this.node = node;
    }
    @Override
    public void execute(OperationResult result) {
        super.executeStarted();
        this.result = result;

        // A new request model is built on each execute, so running the operation again sends the
        // node again.
        RegistrationRequestModel registrationRequestModel = new RegistrationRequestModel();
        registrationRequestModel.setNode(this.node);

        RestClient.getInstance("https://lb-server.example").registration(registrationRequestModel, registrationCallback);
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
    Callback<ServerResponseModel> registrationCallback = new Callback<ServerResponseModel>() {
        @Override
        public void success(ServerResponseModel serverResponseModel, Response response) {
            RegistrationHTTPOperation.super.executeFinished();

            if (RegistrationHTTPOperation.this.result == null)
                return;
            // The status is compared as text, so a null status or "201" fails. A failing status is
            // reported as failed(null), so the reply's response text never reaches the caller.
            if (ErrorManager.check(serverResponseModel != null) && "200".equals(serverResponseModel.getStatus()))
                RegistrationHTTPOperation.this.result.succeded(serverResponseModel);
            else
                RegistrationHTTPOperation.this.result.failed(null);
        }
        @Override
        public void failure(RetrofitError error) {

            // Transport and HTTP errors reach the result as the RetrofitError itself, not null.
            RegistrationHTTPOperation.super.executeFinished();

            if (RegistrationHTTPOperation.this.result != null)
                RegistrationHTTPOperation.this.result.failed(error);
        }
    };
}
