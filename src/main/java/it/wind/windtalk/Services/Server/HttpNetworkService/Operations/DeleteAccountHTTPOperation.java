/*
 * Sends a node and a token to the fixed server's deleteAccount call and reports the outcome to an
 * OperationResult. execute keeps the handler and hands deleteAccountCallback to the asynchronous
 * client, and the callback first marks the operation finished. Only status "200" counts as
 * success, and it passes on the whole reply model. Any other status or a null reply fails with
 * null, and a transport error fails with the RetrofitError.
 */
package it.wind.windtalk.Services.Server.HttpNetworkService.Operations;

import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Process.Async.AsyncOperation;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Services.Server.HttpNetworkService.Models.Request.DeleteAccountRequestModel;
import it.wind.windtalk.Services.Server.HttpNetworkService.Models.Response.ServerResponseModel;
import it.wind.windtalk.Services.Server.HttpNetworkService.RestClient;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DeleteAccountHTTPOperation extends AsyncOperation
{
    public static final String TAG = DeleteAccountHTTPOperation.class.getSimpleName();

    private String node;
    private String token;
    private OperationResult result;

    public DeleteAccountHTTPOperation(String node, String token)
    {
        super();

        // The token is checked only if the node check passes, and if either check fails neither
        // field is assigned.
        if(ErrorManager.check(node != null) && ErrorManager.check(token != null))
        {
            this.node = node;
            this.token = token;
        }
    }
    @Override
    public void execute(OperationResult result) {
        super.executeStarted();
        // The handler is kept for the callback, which runs after execute returns.
        this.result = result;

        DeleteAccountRequestModel deleteAccountRequestModel = new DeleteAccountRequestModel();

        deleteAccountRequestModel.setNode(this.node);
        deleteAccountRequestModel.setToken(this.token);

        it.wind.windtalk.Services.Server.HttpNetworkService.Service.ServerServices lfeRestClient = RestClient.getInstance("https://lb-server.example");
        // The reply is handled in deleteAccountCallback, not here.
        lfeRestClient.deleteAccount(deleteAccountRequestModel, deleteAccountCallback);
    }
    /**
     * Takes the same asynchronous path as execute.
     */
    public void executeSync(OperationResult result) {
        this.execute(result);
    }
    /**
     * stop and reset are empty, so nothing is cancelled or cleared.
     */
    @Override
    public void stop() {

    }
    @Override
    public void reset() {

    }
    Callback<ServerResponseModel> deleteAccountCallback = new Callback<ServerResponseModel>() {
        @Override
        public void success(ServerResponseModel serverResponseModel, Response response) {
            DeleteAccountHTTPOperation.super.executeFinished();

            if (ErrorManager.check(serverResponseModel != null)) {

                // The status is compared as a string, so it must be exactly "200". The success
                // payload is the whole ServerResponseModel, while the authorization operation
                // unwraps a token instead.
                if(serverResponseModel.getStatus().equals("200")) {

                    if(DeleteAccountHTTPOperation.this.result != null)
                        DeleteAccountHTTPOperation.this.result.succeded(serverResponseModel);
                }
                else {

                    if (DeleteAccountHTTPOperation.this.result != null)
                        DeleteAccountHTTPOperation.this.result.failed(null);
                }
            } else {

                if(DeleteAccountHTTPOperation.this.result != null)
                    DeleteAccountHTTPOperation.this.result.failed(null);
            }
        }
        @Override
        public void failure(RetrofitError error) {

            DeleteAccountHTTPOperation.super.executeFinished();

            if(DeleteAccountHTTPOperation.this.result != null)
                DeleteAccountHTTPOperation.this.result.failed(error);
        }
    };
}
