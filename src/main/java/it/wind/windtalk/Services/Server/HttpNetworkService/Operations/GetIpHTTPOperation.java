/*
 * Asks the fixed server for the caller's IP and configuration values and passes them on as a flat
 * map. execute keeps the handler and starts the asynchronous getIp call. getIpCallback marks the
 * operation finished, and on status "200" it copies seven body values into a HashMap under
 * upper-case keys and succeeds with that map. Any other status or a null reply fails with null. A
 * transport error whose third-level cause is a CertPathValidatorException fails with that inner
 * exception, and other transport errors fail with the RetrofitError. Unlike the authorization
 * operation, it fires no global event.
 */
package it.wind.windtalk.Services.Server.HttpNetworkService.Operations;

import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Process.Async.AsyncOperation;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Services.Server.HttpNetworkService.Models.Response.GetIpResponseModel;
import it.wind.windtalk.Services.Server.HttpNetworkService.RestClient;

import java.security.cert.CertPathValidatorException;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GetIpHTTPOperation extends AsyncOperation
{
    public static final String TAG = GetIpHTTPOperation.class.getSimpleName();

    private OperationResult result;

    public GetIpHTTPOperation()
    {
        super();
    }
    @Override
    public void execute(OperationResult result) {
        super.executeStarted();
        // The handler is read by the callback after execute has returned.
        this.result = result;

        it.wind.windtalk.Services.Server.HttpNetworkService.Service.ServerServices lfeRestClient = RestClient.getInstance("https://lb-server.example");
        lfeRestClient.getIp(getIpCallback);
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
    Callback<GetIpResponseModel> getIpCallback = new Callback<GetIpResponseModel>() {
        @Override
        public void success(GetIpResponseModel getIpResponseModel, Response response) {
            GetIpHTTPOperation.super.executeFinished();

            if (ErrorManager.check(getIpResponseModel != null)) {

                if (getIpResponseModel.getStatus().equals("200")) {

                    // The values keep their model types: a String, a List, a HashMap, two Integers
                    // that may be null, and two Booleans boxed from primitive flags.
                    HashMap<String, Object> hashJson = new HashMap<>();

                    hashJson.put("IP", getIpResponseModel.getBody().getIp());
                    hashJson.put("CLUSTER", getIpResponseModel.getBody().getCluster());
                    hashJson.put("FILE_VERSION", getIpResponseModel.getBody().getFileVersion());
                    hashJson.put("GAMIFICATION_VERSION", getIpResponseModel.getBody().getGamificationVersion());
                    hashJson.put("STRINGS_VERSION", getIpResponseModel.getBody().getStringsVersion());
                    hashJson.put("BLOCK_CONSUMER", getIpResponseModel.getBody().isBlockConsumer());
                    hashJson.put("BLOCK_CORPORATE", getIpResponseModel.getBody().isBlockCorporate());

                    // Success is reported only after all seven entries are in place, and callers
                    // read the values back by these exact key strings.
                    if (GetIpHTTPOperation.this.result != null) {

                        GetIpHTTPOperation.this.result.succeded(hashJson);
                    }
                } else {

                    if (GetIpHTTPOperation.this.result != null) {

                        GetIpHTTPOperation.this.result.failed(null);
                    }
                }
            } else {

                if (GetIpHTTPOperation.this.result != null) {

                    GetIpHTTPOperation.this.result.failed(null);
                }
            }
        }
        @Override
        public void failure(RetrofitError error) {

            GetIpHTTPOperation.super.executeFinished();

            // A certificate validation failure arrives wrapped three levels deep
            if(error.getCause() != null && error.getCause().getCause() != null && error.getCause().getCause().getCause() != null && error.getCause().getCause().getCause() instanceof CertPathValidatorException) {
                // The handler receives the CertPathValidatorException itself, so it can tell a
                // certificate problem from other failures by type.
                if(GetIpHTTPOperation.this.result != null)
                    GetIpHTTPOperation.this.result.failed(error.getCause().getCause().getCause());
            }
            else {
                // Any other transport failure keeps the full RetrofitError.
                if (GetIpHTTPOperation.this.result != null)
                    GetIpHTTPOperation.this.result.failed(error);
            }
        }
    };
}
