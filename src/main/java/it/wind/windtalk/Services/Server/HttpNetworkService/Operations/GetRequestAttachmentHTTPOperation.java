/*
 * Turns a full attachment URL into a Retrofit call. execute parses the URL, builds the RestClient
 * base from the scheme, host and port, and passes the path and query parameters separately.
 * attachmentCallback then reports the AttachmentResponseModel or the error to the OperationResult
 * that execute stored. Each callback branch marks the operation finished before it reports.
 */
package it.wind.windtalk.Services.Server.HttpNetworkService.Operations;

import android.net.Uri;

import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Process.Async.AsyncOperation;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Services.Server.HttpNetworkService.Models.Response.AttachmentResponseModel;
import it.wind.windtalk.Services.Server.HttpNetworkService.RestClient;

import java.util.LinkedHashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Asks the host of the given URL for the link of an attachment. The URL is split like
 * DownloadFileHTTPOperation does: scheme and host form the base, the path and the query
 * parameters are passed on. The reply model goes to the OperationResult.
 */
public class GetRequestAttachmentHTTPOperation extends AsyncOperation
{
    public static final String TAG = GetRequestAttachmentHTTPOperation.class.getSimpleName();

    private String url;
    private OperationResult result;

    public GetRequestAttachmentHTTPOperation(String url)
    {
        super();

        if(ErrorManager.check(url != null))
            this.url = url;
    }
    @Override
    public void execute(OperationResult result) {
        super.executeStarted();
        this.result = result;

        // The URL comes from the constructor and is assigned only when the check passed there.
        Uri uri = Uri.parse(this.url);

        // The leading slash is dropped because the path is appended to a base that ends at the
        // host; for a URL path of /files/a, files/a is passed.
        String path = uri.getPath().startsWith("/") ? uri.getPath().substring(1) : uri.getPath();

        String scheme = uri.getScheme();
        // A URL without a scheme falls back to http.
        if(scheme == null)
            scheme = "http";

        // The map keeps the order in which the names are iterated. A name that repeats keeps only
        // the first value, because getQueryParameter returns the first match.
        LinkedHashMap<String, String> queryParam = new LinkedHashMap<>();
        for(String current : uri.getQueryParameterNames())
            queryParam.put(current, uri.getQueryParameter(current));

        RestClient.getInstance(scheme + "://" + uri.getHost() + (uri.getPort() != -1 ? ":" + uri.getPort() : "")).getRequestAttachment(path, queryParam, attachmentCallback);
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
    Callback<AttachmentResponseModel> attachmentCallback = new Callback<AttachmentResponseModel>() {
        @Override
        public void success(AttachmentResponseModel attachmentResponseModel, Response response) {
            // Finished before the null check, so it is recorded even when no result was given.
            GetRequestAttachmentHTTPOperation.super.executeFinished();

            if (GetRequestAttachmentHTTPOperation.this.result == null)
                return;
            // A null model is reported as failed(null), which callers can tell apart from
            // transport errors, because those carry the RetrofitError.
            if (ErrorManager.check(attachmentResponseModel != null))
                GetRequestAttachmentHTTPOperation.this.result.succeded(attachmentResponseModel);
            else
                GetRequestAttachmentHTTPOperation.this.result.failed(null);
        }
        @Override
        public void failure(RetrofitError error) {

            // The RetrofitError reaches the result unchanged.
            GetRequestAttachmentHTTPOperation.super.executeFinished();

            if (GetRequestAttachmentHTTPOperation.this.result != null)
                GetRequestAttachmentHTTPOperation.this.result.failed(error);
        }
    };
}
