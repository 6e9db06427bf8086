/*
 * Downloads a file through the REST client and hands its body to the OperationResult given to
 * execute as undecoded bytes. execute marks the operation started, keeps the result, then calls
 * request, which a subclass overrides to pick the endpoint. The shared callback marks the
 * operation finished and reports success with the bytes or failure. executeSync only calls execute
 * and adds no waiting of its own; stop and reset do nothing.
 */
package it.wind.windtalk.Services.Server.HttpNetworkService.Operations;

import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Process.Async.AsyncOperation;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.Services.Server.HttpNetworkService.RestClient;
import it.wind.windtalk.Services.Server.HttpNetworkService.Service.ServerServices;

import java.io.IOException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Downloads the ticket catalogue (municipalities and their tickets) and hands over its body as
 * undecoded bytes. The receiver of the result saves them as the tickets file.
 */
public class GetTicketsListHTTPOperation extends AsyncOperation
{
    public static final String TAG = GetTicketsListHTTPOperation.class.getSimpleName();

    private OperationResult result;

    public GetTicketsListHTTPOperation()
    {
        super();
    }
    @Override
    public void execute(OperationResult result) {
        super.executeStarted();
        this.result = result;

        ServerServices lfeRestClient = RestClient.getInstance("https://lb-server.example");
        // The callback passed here is the one place where the result is reported, for every
        // endpoint a subclass chooses.
        request(lfeRestClient, getFileCallback);
    }

    /**
     * The call whose body is handed over; the shops list asks for its own file the same way.
     */
    protected void request(ServerServices lfeRestClient, Callback<Response> callback) {
        lfeRestClient.getTickets(callback);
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
    Callback<Response> getFileCallback = new Callback<Response>() {
        @Override
        public void success(Response file, Response response) {
            // Finished is marked before any outcome is reported, on the success path as on the
            // failure path.
            GetTicketsListHTTPOperation.super.executeFinished();

            byte[] rawFile = null;

            // A missing response or body reports failure with a null error; an IOException while
            // reading is logged and leaves rawFile null, which also ends in failure.
            if(ErrorManager.check(file != null && response.getBody() != null)) {

                try {

                    rawFile = Utils.getBytes(file.getBody().in());
                }
                catch(IOException e) {
                    ErrorManager.exception(e);
                }
                if(rawFile != null) {

                    // When execute was given a null result, the bytes are read and then dropped.
                    if(GetTicketsListHTTPOperation.this.result != null)
                        GetTicketsListHTTPOperation.this.result.succeded(rawFile);
                }
                else {

                    if(GetTicketsListHTTPOperation.this.result != null)
                        GetTicketsListHTTPOperation.this.result.failed(null);
                }
            }
            else {

                if(GetTicketsListHTTPOperation.this.result != null)
                    GetTicketsListHTTPOperation.this.result.failed(null);
            }
        }
        @Override
        public void failure(RetrofitError error) {

            GetTicketsListHTTPOperation.super.executeFinished();

            // Only a transport or HTTP failure passes a RetrofitError; the failures reported from
            // success pass null.
            if(GetTicketsListHTTPOperation.this.result != null)
                GetTicketsListHTTPOperation.this.result.failed(error);
        }
    };
}
