/*
 * Downloads the bytes at any given URL and hands them to an OperationResult. execute uses Uri to
 * split the URL into a base (scheme, host and optional port), a path without its leading slash,
 * and an ordered map of query parameters. It then passes the path and the map to a RestClient
 * built for that base. downloadFileCallback reads the whole body into a byte array and succeeds
 * with it. It fails with null when the reply or its body is missing or the read throws, and with
 * the RetrofitError on a transport failure.
 */
package it.wind.windtalk.Services.Server.HttpNetworkService.Operations;

import android.net.Uri;

import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Process.Async.AsyncOperation;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.Services.Server.HttpNetworkService.RestClient;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Set;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DownloadFileHTTPOperation extends AsyncOperation
{
    public static final String TAG = DownloadFileHTTPOperation.class.getSimpleName();

    private String url;
    private OperationResult result;

    public DownloadFileHTTPOperation(String url)
    {
        super();

        if(ErrorManager.check(url != null))
            this.url = url;
    }
    @Override
    public void execute(OperationResult result) {
        super.executeStarted();
        this.result = result;

        Uri uri = Uri.parse(this.url);

        String path;

        if(uri.getPath().startsWith("/"))
            path = uri.getPath().substring(1);
        else
            path = uri.getPath();

        // The names form a Set, so each one appears once, and for a repeated name
        // getQueryParameter keeps only its first value.
        Set<String> queryStringParameterNames = uri.getQueryParameterNames();

        String host = uri.getHost();

        if(uri.getPort() != -1)
            host = host + ":" + uri.getPort();

        String scheme = uri.getScheme();

        // A URL without a scheme falls back to plain http.
        if(scheme == null)
            scheme = "http";

        // LinkedHashMap keeps the parameters in the order the name set yields them.
        LinkedHashMap<String, String> queryParam = new LinkedHashMap<>();

        for(String current : queryStringParameterNames)
        {
            String value = uri.getQueryParameter(current);

            queryParam.put(current, value);
        }

        // Scheme, host and, when present, port form the base.
        it.wind.windtalk.Services.Server.HttpNetworkService.Service.ServerServices lfeRestClient = RestClient.getInstance(scheme + "://" + host);
        lfeRestClient.downloadFile(path, queryParam, downloadFileCallback);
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
    Callback<Response> downloadFileCallback = new Callback<Response>() {
        @Override
        public void success(Response file, Response response) {
            DownloadFileHTTPOperation.super.executeFinished();

            byte[] rawFile = null;

            // Requires a non-null file and a body on response before it reads the body of file.
            if(ErrorManager.check(file != null && response.getBody() != null)) {

                try {

                    // The whole body is buffered in memory through Utils.getBytes. An IOException
                    // goes to ErrorManager and leaves rawFile null, which makes the branch below
                    // fail with null.
                    rawFile = Utils.getBytes(file.getBody().in());
                }
                catch(IOException e) {
                    ErrorManager.exception(e);
                }
                if(rawFile != null) {

                    if(DownloadFileHTTPOperation.this.result != null)
                        DownloadFileHTTPOperation.this.result.succeded(rawFile);
                }
                else {

                    if(DownloadFileHTTPOperation.this.result != null)
                        DownloadFileHTTPOperation.this.result.failed(null);
                }
            }
            else {

                if(DownloadFileHTTPOperation.this.result != null)
                    DownloadFileHTTPOperation.this.result.failed(null);
            }
        }
        @Override
        public void failure(RetrofitError error) {

            // Transport errors are passed straight through as the RetrofitError.
            DownloadFileHTTPOperation.super.executeFinished();

            if(DownloadFileHTTPOperation.this.result != null)
                DownloadFileHTTPOperation.this.result.failed(error);
        }
    };
}
