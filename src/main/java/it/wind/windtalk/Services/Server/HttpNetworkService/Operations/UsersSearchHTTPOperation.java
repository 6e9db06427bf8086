/*
 * Looks up users by a list of node strings. The constructor keeps the list, and execute wraps it
 * in a UsersSearchRequestModel and posts it through RestClient. usersSearchCallback marks the
 * operation finished and reports to the OperationResult stored by execute.
 */
package it.wind.windtalk.Services.Server.HttpNetworkService.Operations;

import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Process.Async.AsyncOperation;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Services.Server.HttpNetworkService.Models.Request.UsersSearchRequestModel;
import it.wind.windtalk.Services.Server.HttpNetworkService.Models.Response.ServerResponseModel;
import it.wind.windtalk.Services.Server.HttpNetworkService.RestClient;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UsersSearchHTTPOperation extends AsyncOperation {

    /*
    * TAG
     */
    public static final String TAG = UsersSearchHTTPOperation.class.getSimpleName();


    /*
    * Constructors
     */
    public UsersSearchHTTPOperation(List<String> nodes) {

        // The list is kept only if the check passes; otherwise the request is built with null
        // nodes.
        if (ErrorManager.check(nodes != null)) {

            this.nodes = nodes;
        }
    }

    /*
    * Operation result
     */
    private OperationResult result;

    /*
    * Request parameters
     */
    private List<String> nodes;


    /*
    * AsyncOperation
     */
    @Override
    public void execute(OperationResult result) {
        executeStarted();

        this.result = result;

        //Crea oggetto di request
        UsersSearchRequestModel requestModel = new UsersSearchRequestModel();
        // The caller's list reference is placed in the request model, so any changes made to it
        // before serialization are sent.
        requestModel.setNodes(nodes);

        // Invoca servizio
        RestClient.getInstance("https://xmpp-gateway.example").usersSearch(requestModel, usersSearchCallback);
    }

    @Override
    public void executeSync(OperationResult result) {
        this.execute(result);
    }

    @Override
    public void stop() {
    }

    @Override
    public void reset() {
    }


    /*
    * Services Callback
     */
    Callback<ServerResponseModel> usersSearchCallback = new Callback<ServerResponseModel>() {
        @Override
        public void success(ServerResponseModel responseModel, Response response) {

            executeFinished();

            if (ErrorManager.check(responseModel != null)) {

                String status = responseModel.getStatus();

                // Unlike the token store, only the body status "200" counts as success; "201"
                // would be reported as failed(null).
                if (status.equals("200")) {

                    if (result != null) {

                        result.succeded(responseModel);
                    }

                } else {

                    if (result != null) {

                        result.failed(null);
                    }
                }

            } else {

                if (result != null) {

                    result.failed(null);
                }
            }
        }

        @Override
        public void failure(RetrofitError error) {

            executeFinished();

            if (result != null) {

                // A RetrofitError here means the request itself failed, as opposed to the null
                // passed for a body that is missing or has another status.
                result.failed(error);
            }
        }
    };
}
