/*
 * Fetches a raw reply from the fixed server's getMinVersion call and hands its body to an
 * OperationResult as a byte array, without parsing it. execute keeps the handler and starts the
 * asynchronous call. getMinVersionCallback marks the operation finished, reads the whole body
 * through Utils.getBytes and succeeds with the bytes. A missing reply or body, or a read that
 * throws, fails with null, and a transport error fails with the RetrofitError.
 */
package it.wind.windtalk.Services.Server.HttpNetworkService.Operations;

import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Process.Async.AsyncOperation;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.Services.Server.HttpNetworkService.RestClient;

import java.io.IOException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GetMinVersionHTTPOperation extends AsyncOperation
{
    public static final String TAG = GetMinVersionHTTPOperation.class.getSimpleName();

    private OperationResult result;

    public GetMinVersionHTTPOperation()
    {
        super();
    }
    @Override
    public void execute(OperationResult result) {
        super.executeStarted();
        // The handler is stored for getMinVersionCallback, which runs after execute returns.
        this.result = result;

        it.wind.windtalk.Services.Server.HttpNetworkService.Service.ServerServices lfeRestClient = RestClient.getInstance("https://lb-server.example");
        lfeRestClient.getMinVersion(getMinVersionCallback);
    }
    /**
     * Delegates to execute, so it also returns before the reply arrives.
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
    Callback<Response> getMinVersionCallback = new Callback<Response>() {
        @Override
        public void success(Response file, Response response) {
            GetMinVersionHTTPOperation.super.executeFinished();

            byte[] rawFile = null;

            // Requires a non-null file and a body on response before it reads the body of file.
            if(ErrorManager.check(file != null && response.getBody() != null)) {

                try {

                    // On an IOException rawFile stays null and the exception goes to ErrorManager,
                    // so the branch below fails with null instead of succeeding.
                    rawFile = Utils.getBytes(file.getBody().in());
                }
                catch(IOException e) {
                    ErrorManager.exception(e);
                }
                if(rawFile != null) {

                    if(GetMinVersionHTTPOperation.this.result != null)
                        GetMinVersionHTTPOperation.this.result.succeded(rawFile);
                }
                else {

                    if(GetMinVersionHTTPOperation.this.result != null)
                        GetMinVersionHTTPOperation.this.result.failed(null);
                }
            }
            else {

                if(GetMinVersionHTTPOperation.this.result != null)
                    GetMinVersionHTTPOperation.this.result.failed(null);
            }
        }
        @Override
        public void failure(RetrofitError error) {

            // The failure path also marks the operation finished before it reports, and it does no
            // retry or status check.
            GetMinVersionHTTPOperation.super.executeFinished();

            if(GetMinVersionHTTPOperation.this.result != null)
                GetMinVersionHTTPOperation.this.result.failed(error);
        }
    };
}
