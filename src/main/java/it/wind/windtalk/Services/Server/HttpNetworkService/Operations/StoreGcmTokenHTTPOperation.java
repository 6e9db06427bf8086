/*
 * Registers a push token for an account on the server. The constructor keeps the account
 * identifier, registration id and build version. execute copies them into a
 * StoreGcmTokenRequestModel with the service fixed to "gcm" and posts it through RestClient.
 * storeGcmTokenCallback then marks the operation finished and turns the body's status string into
 * succeded or failed on the OperationResult given to execute.
 */
package it.wind.windtalk.Services.Server.HttpNetworkService.Operations;

import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Process.Async.AsyncOperation;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Services.Server.HttpNetworkService.Models.Request.StoreGcmTokenRequestModel;
import it.wind.windtalk.Services.Server.HttpNetworkService.Models.Response.ServerResponseModel;
import it.wind.windtalk.Services.Server.HttpNetworkService.RestClient;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class StoreGcmTokenHTTPOperation extends AsyncOperation {

    /*
    * TAG
     */
    public static final String TAG = StoreGcmTokenHTTPOperation.class.getSimpleName();


    /*
    * Constructors
     */
    public StoreGcmTokenHTTPOperation(String accountIdentifier, String registrationId, String buildVersion) {

        // All three fields are assigned only when both the account identifier and the registration
        // id pass their checks; if either fails, all three stay null.
        if (ErrorManager.check(accountIdentifier != null)) {

            if (ErrorManager.check(registrationId != null)) {

                this.accountIdentifier = accountIdentifier;
                this.registrationId = registrationId;
                // buildVersion is not checked and may be stored as null.
                this.buildVersion = buildVersion;
            }
        }
    }

    /*
    * Operation result
     */
    private OperationResult result;

    /*
    * Request parameters
     */
    private String accountIdentifier;
    private String registrationId;
    private String buildVersion;


    /*
    * AsyncOperation
     */
    @Override
    public void execute(OperationResult result) {
        executeStarted();

        this.result = result;

        //Crea oggetto di request
        StoreGcmTokenRequestModel requestModel = new StoreGcmTokenRequestModel();
        // The account identifier is sent as the node and the registration id as the token.
        requestModel.setService("gcm");
        requestModel.setNode(accountIdentifier);
        requestModel.setToken(registrationId);
        requestModel.setBuildVersion(buildVersion);

        // Invoca servizio
        RestClient.getInstance("https://xmpp-gateway.example").storeGcmToken(requestModel, storeGcmTokenCallback);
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
    Callback<ServerResponseModel> storeGcmTokenCallback = new Callback<ServerResponseModel>() {
        @Override
        public void success(ServerResponseModel responseModel, Response response) {

            // Runs before the outcome is reported, on every branch.
            executeFinished();

            if (ErrorManager.check(responseModel != null)) {

                String status = responseModel.getStatus();

                // The status is a string in the response body, not the HTTP code: "201" or "202"
                // count as success, while "200", for example, goes to failed(null).
                if (status.equals("201") || status.equals("202")) {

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

                // Only this path passes a non-null error; the body-level failures above pass null.
                result.failed(error);
            }
        }
    };
}
