/*
 * Sends an offer request as an AsyncOperation. The constructor keeps the msisdn, the path with any
 * leading slash removed, and ropz. execute adds the current account password as the token and
 * sends all four through the ServerServices client. offerCallback marks the operation finished and
 * then reports the reply, or the error, to the OperationResult that execute stored.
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
 * Offer request of a broadcast message item: posts msisdn, account token and ropz to the path
 * hintZone (the item's action target URL). The reply model goes to the OperationResult whatever
 * its success and error texts say.
 */
public class GetRequestOfferHTTPOperation extends AsyncOperation
{
    public static final String TAG = GetRequestOfferHTTPOperation.class.getSimpleName();

    private String msisdn;
    private String hintZone;
    private String ropz;
    private OperationResult result;

    public GetRequestOfferHTTPOperation(String msisdn, String hintZone, String ropz)
    {
        super();

        // Both fields are set only when both checks pass; if either check fails, msisdn and
        // hintZone both stay null.
        if(ErrorManager.check(msisdn != null) && ErrorManager.check(hintZone != null))
        {
            this.msisdn = msisdn;
            // The path is inserted unencoded after the first "/", so a leading slash is dropped.
            this.hintZone = hintZone.startsWith("/") ? hintZone.substring(1) : hintZone;
        }
        // ropz is stored as given, null included, with no check.
        this.ropz = ropz;
    }
    @Override
    public void execute(OperationResult result) {
        super.executeStarted();
        this.result = result;

        // Read at execute time, so the password current when the call starts is the one sent.
        String token = UserProfile.getInstance().getAccountPassword();
        ServerServices restClient = RestClient.getInstance("https://lb-server.example");
        restClient.getRequestOffer(hintZone, msisdn, token, ropz, offerCallback);
    }
    /**
     * Delegates to execute and returns before the reply, so the result still arrives through
     * offerCallback.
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
    Callback<GoldenTicketResponseModel> offerCallback = new Callback<GoldenTicketResponseModel>() {
        @Override
        public void success(GoldenTicketResponseModel goldenTicketResponseModel, Response response) {
            // Finished before the result check, so it is recorded even when no result was
            // supplied.
            GetRequestOfferHTTPOperation.super.executeFinished();

            if (GetRequestOfferHTTPOperation.this.result == null)
                return;
            // Only a null model fails, as failed(null); a reply whose texts describe a refusal
            // still counts as success here.
            if (ErrorManager.check(goldenTicketResponseModel != null))
                GetRequestOfferHTTPOperation.this.result.succeded(goldenTicketResponseModel);
            else
                GetRequestOfferHTTPOperation.this.result.failed(null);
        }
        @Override
        public void failure(RetrofitError error) {

            // The RetrofitError is handed on unchanged after the operation is finished.
            GetRequestOfferHTTPOperation.super.executeFinished();

            if (GetRequestOfferHTTPOperation.this.result != null)
                GetRequestOfferHTTPOperation.this.result.failed(error);
        }
    };
}
