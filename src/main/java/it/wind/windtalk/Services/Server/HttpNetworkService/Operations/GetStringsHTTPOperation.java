/*
 * Runs one download of the texts as an AsyncOperation. execute marks the start, stores the
 * OperationResult and asks the RestClient service for the strings. getStringsCallback then reports
 * the GetStringsResponseModel or the RetrofitError. The operation takes no input, so every run
 * issues the same request.
 */
package it.wind.windtalk.Services.Server.HttpNetworkService.Operations;

import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Process.Async.AsyncOperation;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Services.Server.HttpNetworkService.Models.Response.GetStringsResponseModel;
import it.wind.windtalk.Services.Server.HttpNetworkService.RestClient;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Fetches the server-side texts and delivers them as a GetStringsResponseModel.
 */
public class GetStringsHTTPOperation extends AsyncOperation
{
    public static final String TAG = GetStringsHTTPOperation.class.getSimpleName();

    private OperationResult result;

    public GetStringsHTTPOperation()
    {
        super();
    }
    @Override
    public void execute(OperationResult result) {
        super.executeStarted();
        // Stored before the request, so the callback can find it when the reply arrives.
        this.result = result;

        RestClient.getInstance("https://lb-server.example").getStrings(getStringsCallback);
    }
    /**
     * Only calls execute, so it returns before the reply arrives.
     */
    public void executeSync(OperationResult result) {
        this.execute(result);
    }
    @Override
    public void stop() {

    }
    @Override
    public void reset() {

    }
    Callback<GetStringsResponseModel> getStringsCallback = new Callback<GetStringsResponseModel>() {
        @Override
        public void success(GetStringsResponseModel getStringsResponseModel, Response response) {
            // Finished before the result check, so a run with no result is still recorded as done.
            GetStringsHTTPOperation.super.executeFinished();

            if (GetStringsHTTPOperation.this.result == null)
                return;
            // A null model fails with null as the cause; any non-null model succeeds whatever it
            // contains.
            if (ErrorManager.check(getStringsResponseModel != null))
                GetStringsHTTPOperation.this.result.succeded(getStringsResponseModel);
            else
                GetStringsHTTPOperation.this.result.failed(null);
        }
        @Override
        public void failure(RetrofitError error) {

            // Network and HTTP errors pass the RetrofitError on unchanged.
            GetStringsHTTPOperation.super.executeFinished();

            if (GetStringsHTTPOperation.this.result != null)
                GetStringsHTTPOperation.this.result.failed(error);
        }
    };
}
