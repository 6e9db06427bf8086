/*
 * Sends a batch of location models to the server in one request. The constructor keeps the list.
 * execute turns it into a single JSON string with Gson and passes it, with sendLocationsCallback,
 * to RestClient's sendLocations endpoint. Retrofit later calls back, and the callback marks the
 * operation finished and reports to the OperationResult that execute stored, so that result must
 * be supplied through execute.
 */
package it.wind.windtalk.Services.Server.HttpNetworkService.Operations;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Process.Async.AsyncOperation;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Services.Server.HttpNetworkService.Models.Request.SendLocationRequestModel;
import it.wind.windtalk.Services.Server.HttpNetworkService.Models.Response.SendLocationsResponseModel;
import it.wind.windtalk.Services.Server.HttpNetworkService.RestClient;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SendLocationsHTTPOperation extends AsyncOperation {

    /*
    * TAG
     */
    public static final String TAG = SendLocationsHTTPOperation.class.getSimpleName();


    /*
    * Constructors
     */
    public SendLocationsHTTPOperation(List<SendLocationRequestModel> sendLocationRequestModels) {

        // The list is stored only when ErrorManager.check accepts the non-null test; otherwise the
        // field stays null.
        if (ErrorManager.check(sendLocationRequestModels != null)) {

            this.sendLocationRequestModels = sendLocationRequestModels;
        }
    }

    /*
    * Operation result
     */
    private OperationResult result;

    /*
    * Request parameters
     */
    private List<SendLocationRequestModel> sendLocationRequestModels;


    /*
    * AsyncOperation
     */
    @Override
    public void execute(OperationResult result) {
        executeStarted();

        // Stored in a field because the callback, not execute, delivers the outcome; a null result
        // is allowed, and every callback branch checks for it.
        this.result = result;

        // Crea oggetto di request
        Gson gson = new GsonBuilder()
                .serializeNulls()
                .create();

        // serializeNulls writes null model fields as JSON null instead of dropping them. An empty
        // list becomes "[]", and a null list becomes "null".
        String requestString = gson.toJson(sendLocationRequestModels);

        // Invoca servizio
        RestClient.getInstance("https://xmpp-gateway.example").sendLocations(requestString, sendLocationsCallback);
    }

    @Override
    public void executeSync(OperationResult result) {
        // The Retrofit call returns at once, so this also returns before any response arrives.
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
    Callback sendLocationsCallback = new Callback<SendLocationsResponseModel>() {
        @Override
        public void success(SendLocationsResponseModel sendLocationsResponseModel, Response response) {

            executeFinished();

            if (ErrorManager.check(sendLocationsResponseModel != null)) {

                // Success follows the body's own flag, so an HTTP reply whose body has isSuccess
                // false still ends in failed(null).
                boolean status = sendLocationsResponseModel.isSuccess();

                if (status) {

                    if (result != null) {

                        result.succeded(sendLocationsResponseModel);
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

                // Transport and HTTP errors pass the RetrofitError on, while the rejections above
                // pass null, so a listener can tell the two apart.
                result.failed(error);
            }
        }
    };
}
