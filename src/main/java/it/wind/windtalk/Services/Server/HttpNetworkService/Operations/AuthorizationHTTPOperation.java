/*
 * Sends a node and a challenge code to the fixed server through RestClient and reports the outcome
 * to an OperationResult. execute stores the handler, builds the request model and hands
 * authorizationCallback to the asynchronous call, and the callback marks the operation finished
 * before it reports anything. Status "200" succeeds with the body's token and "403" succeeds with
 * the reply's response field. Any other status, a null reply or a transport error fails. A
 * certificate path failure deep in the error chain also fires a global event.
 */
package it.wind.windtalk.Services.Server.HttpNetworkService.Operations;

import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Events.GlobalEventsDispatcher;
import it.wind.windtalk.Foundations.Process.Async.AsyncOperation;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Services.Server.HttpNetworkService.Models.Request.AuthorizationRequestModel;
import it.wind.windtalk.Services.Server.HttpNetworkService.Models.Response.ServerResponseModel;
import it.wind.windtalk.Services.Server.HttpNetworkService.RestClient;

import java.security.cert.CertPathValidatorException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AuthorizationHTTPOperation extends AsyncOperation
{
    public static final String TAG = AuthorizationHTTPOperation.class.getSimpleName();

    private String node;
    private String challengeCode;
    private OperationResult result;

    public AuthorizationHTTPOperation(String node, String challengeCode)
    {
        super();

        // With && the challenge check runs only when the node check passes, and if either check
        // fails neither field is assigned.
        if(ErrorManager.check(node != null) && ErrorManager.check(challengeCode != null))
        {
            this.node = node;
            this.challengeCode = challengeCode;
        }
    }
    @Override
    public void execute(OperationResult result) {
        super.executeStarted();
        // The handler is stored so the callback, which runs after execute returns, can reach it,
        // and every report below guards against it being null.
        this.result = result;

        AuthorizationRequestModel authorizationRequestModel = new AuthorizationRequestModel();

        authorizationRequestModel.setNode(this.node);
        authorizationRequestModel.setChallengeCode(this.challengeCode);

        // A client for the fixed server base is fetched on each run, and the reply is handled in
        // authorizationCallback, so execute returns before any result.
        it.wind.windtalk.Services.Server.HttpNetworkService.Service.ServerServices lfeRestClient = RestClient.getInstance("https://lb-server.example");
        lfeRestClient.authorization(authorizationRequestModel, authorizationCallback);
    }
    /**
     * Delegates to execute unchanged, so it also returns before the reply arrives.
     */
    public void executeSync(OperationResult result) {
        this.execute(result);
    }
    /**
     * stop and reset have empty bodies, so neither one cancels a sent request or clears the stored
     * handler.
     */
    @Override
    public void stop() {

    }
    @Override
    public void reset() {

    }
    Callback<ServerResponseModel> authorizationCallback = new Callback<ServerResponseModel>() {
        @Override
        public void success(ServerResponseModel serverResponseModel, Response response) {
            // executeFinished is called first on every path through success, before any result is
            // reported.
            AuthorizationHTTPOperation.super.executeFinished();

            if (ErrorManager.check(serverResponseModel != null)) {

                // The status string is turned into an index first: "200" gives 0, "403" gives 1,
                // and anything else keeps -1 and falls to default.
                int indexStatus = -1;
                final String status = serverResponseModel.getStatus();
                switch (status) {

                    case "200":
                        indexStatus = 0;
                        break;

                    case "403":
                        indexStatus = 1;
                        break;
                }

                switch (indexStatus) {

                    case 0:

                        if (AuthorizationHTTPOperation.this.result != null) {

                            // On success only the token from the body is handed back, not the
                            // whole model.
                            AuthorizationHTTPOperation.this.result.succeded(serverResponseModel.getBody().getToken());
                        }
                        break;

                    case 1:
                        if (AuthorizationHTTPOperation.this.result != null) {

                            // A 403 is also reported through succeded, but it carries the reply's
                            // response field instead of a token, so the handler must tell the two
                            // cases apart by value.
                            AuthorizationHTTPOperation.this.result.succeded(serverResponseModel.getResponse());
                        }
                        break;

                    default:

                        if (AuthorizationHTTPOperation.this.result != null) {

                            // Unknown statuses fail with a null cause.
                            AuthorizationHTTPOperation.this.result.failed(null);
                        }
                        break;
                }
            } else {

                if (AuthorizationHTTPOperation.this.result != null) {

                    AuthorizationHTTPOperation.this.result.failed(null);
                }
            }
        }
        @Override
        public void failure(RetrofitError error) {

            AuthorizationHTTPOperation.super.executeFinished();

            // A certificate validation failure arrives wrapped three levels deep
            if(error.getCause() != null && error.getCause().getCause() != null && error.getCause().getCause().getCause() != null && error.getCause().getCause().getCause() instanceof CertPathValidatorException) {
                // The event carries no payload and fires before the failure is reported, and the
                // handler then receives the inner CertPathValidatorException rather than the
                // RetrofitError.
                GlobalEventsDispatcher.getInstance().fireEvent("ON_CONNECTION_CERTIFICATE_ERROR", null);
                if(AuthorizationHTTPOperation.this.result != null)
                    AuthorizationHTTPOperation.this.result.failed(error.getCause().getCause().getCause());
            }
            else {
                // All other transport failures pass the RetrofitError itself.
                if (AuthorizationHTTPOperation.this.result != null)
                    AuthorizationHTTPOperation.this.result.failed(error);
            }
        }
    };
}
