/*
 * Runs one golden ticket call as an AsyncOperation. execute marks the start, stores the
 * OperationResult, reads the account password from UserProfile as the token, and picks the accept
 * or info endpoint by the flag. Retrofit then calls goldenTicketCallback, and both of its branches
 * mark the operation finished before they report. The stored result is the state that execute and
 * the callback share, so execute must run before any reply can be handled.
 */
package it.wind.windtalk.Services.Server.HttpNetworkService.Operations;

import it.wind.windtalk.DataModel.UserProfile;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Process.Async.AsyncOperation;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Services.Server.HttpNetworkService.Models.Response.GoldenTicketResponseModel;
import it.wind.windtalk.Services.Server.HttpNetworkService.RestClient;
import it.wind.windtalk.Services.Server.HttpNetworkService.Service.ServerServices;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Golden ticket request for the msisdn, authenticated by the account token. With sendApnTokenId
 * the ticket is activated (accept); without it only its description is asked for (info). The
 * reply model goes to the OperationResult whatever its success and error texts say.
 */
public class GetRequestActivateGoldenTicketHTTPOperation extends AsyncOperation
{
    public static final String TAG = GetRequestActivateGoldenTicketHTTPOperation.class.getSimpleName();

    private String msisdn;
    private boolean sendApnTokenId;
    private OperationResult result;

    public GetRequestActivateGoldenTicketHTTPOperation(String msisdn, boolean sendApnTokenId)
    {
        super();

        // msisdn is assigned only when the check passes; otherwise it stays null and is still
        // passed to the request. sendApnTokenId is set either way.
        if(ErrorManager.check(msisdn != null))
            this.msisdn = msisdn;
        this.sendApnTokenId = sendApnTokenId;
    }
    @Override
    public void execute(OperationResult result) {
        super.executeStarted();
        // Stored before the request starts, so the callback finds it when the reply arrives.
        this.result = result;

        // The token is read at execute time, not in the constructor, so the password current when
        // the call starts is the one sent.
        String token = UserProfile.getInstance().getAccountPassword();
        ServerServices restClient = RestClient.getInstance("https://lb-server.example");
        if (sendApnTokenId)
            restClient.getRequestActivateGoldenTicket(msisdn, token, goldenTicketCallback);
        else
            restClient.getRequestInfoGoldenTicket(msisdn, token, goldenTicketCallback);
    }
    /**
     * This only delegates to execute, so it returns before the reply arrives and the result still
     * comes through the callback.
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
    Callback<GoldenTicketResponseModel> goldenTicketCallback = new Callback<GoldenTicketResponseModel>() {
        @Override
        public void success(GoldenTicketResponseModel goldenTicketResponseModel, Response response) {
            // Finishing comes first, so it is recorded even when no result was supplied and the
            // method returns early.
            GetRequestActivateGoldenTicketHTTPOperation.super.executeFinished();

            if (GetRequestActivateGoldenTicketHTTPOperation.this.result == null)
                return;
            // Only a null model fails, with null as the cause; the success and error texts are not
            // inspected here.
            if (ErrorManager.check(goldenTicketResponseModel != null))
                GetRequestActivateGoldenTicketHTTPOperation.this.result.succeded(goldenTicketResponseModel);
            else
                GetRequestActivateGoldenTicketHTTPOperation.this.result.failed(null);
        }
        @Override
        public void failure(RetrofitError error) {

            // Network and HTTP errors pass the RetrofitError on unchanged, after the operation is
            // marked finished.
            GetRequestActivateGoldenTicketHTTPOperation.super.executeFinished();

            if (GetRequestActivateGoldenTicketHTTPOperation.this.result != null)
                GetRequestActivateGoldenTicketHTTPOperation.this.result.failed(error);
        }
    };
}
