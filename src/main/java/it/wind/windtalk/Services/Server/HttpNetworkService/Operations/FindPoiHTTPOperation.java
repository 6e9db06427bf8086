/*
 * Builds location, radius and key query parameters from the constructor values and sends them with
 * an empty path through RestClient's getInstanceHttp client for the Google Maps APIs host.
 * findPoiCallback marks the operation finished and then maps the reply status. "OK" succeeds with
 * the whole model, and "ZERO_RESULTS" fails with a localised message string. Any other status, a
 * null model or a transport error fails with null.
 */
package it.wind.windtalk.Services.Server.HttpNetworkService.Operations;

import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Process.Async.AsyncOperation;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.R;
import it.wind.windtalk.Services.Server.HttpNetworkService.Models.Response.FindPoiResponseModel;
import it.wind.windtalk.Services.Server.HttpNetworkService.RestClient;
import it.wind.windtalk.Utilities.Application;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FindPoiHTTPOperation extends AsyncOperation
{
    public static final String TAG = FindPoiHTTPOperation.class.getSimpleName();

    private OperationResult result;

    private double lat;
    private double lon;
    private int radius;
    private String key;

    public FindPoiHTTPOperation(double lat, double lon, int radius, String key)
    {
        super();

        // Only the key is checked, and if it is null none of the four fields are set, so the
        // coordinates and radius stay 0.
        if(ErrorManager.check(key != null))
        {
            this.lat = lat;
            this.lon = lon;
            this.radius = radius;
            this.key = key;
        }
    }
    @Override
    public void execute(OperationResult result) {
        super.executeStarted();
        // The handler is kept for findPoiCallback, which runs after execute returns.
        this.result = result;

        HashMap<String, String> queryParam = new HashMap<>();

        // Latitude and longitude are joined as "lat,lon" in double's default string form, so 45.5
        // and 9.2 give "45.5,9.2".
        queryParam.put("location", this.lat + "," + this.lon);
        // Appending "" turns the int into its decimal string, so 500 becomes "500".
        queryParam.put("radius", this.radius + "");
        queryParam.put("key", this.key);

        it.wind.windtalk.Services.Server.HttpNetworkService.Service.ServerServices googleApisRestClient = RestClient.getInstanceHttp("https://maps.googleapis.com");
        // An empty path string is passed, and the query map carries all the inputs.
        googleApisRestClient.findPoi("", queryParam, findPoiCallback);
    }
    public void executeSync(OperationResult result) {
        this.execute(result);
    }
    /**
     * stop and reset are empty, so nothing is cancelled or cleared.
     */
    @Override
    public void stop() {

    }
    @Override
    public void reset() {

    }
    Callback<FindPoiResponseModel> findPoiCallback = new Callback<FindPoiResponseModel>() {
        @Override
        public void success(FindPoiResponseModel findPoiResponseModel, Response response) {

            FindPoiHTTPOperation.super.executeFinished();

            if (ErrorManager.check(findPoiResponseModel != null)) {

                String status = findPoiResponseModel.getStatus();

                if (status.equals("OK")) {

                    if (FindPoiHTTPOperation.this.result != null) {

                        FindPoiHTTPOperation.this.result.succeded(findPoiResponseModel);
                    }
                } else if (status.equals("ZERO_RESULTS")) {

                    if (FindPoiHTTPOperation.this.result != null) {

                        // No matches is reported as a failure whose payload is text from the app's
                        // string resources, so the handler receives a message rather than null.
                        FindPoiHTTPOperation.this.result.failed(Application.getInstance().getResources().getString(R.string.poi_list_empty));
                    }
                } else {

                    if (FindPoiHTTPOperation.this.result != null) {

                        FindPoiHTTPOperation.this.result.failed(null);
                    }
                }
            } else {

                if (FindPoiHTTPOperation.this.result != null) {

                    FindPoiHTTPOperation.this.result.failed(null);
                }
            }
        }
        @Override
        public void failure(RetrofitError error) {

            FindPoiHTTPOperation.super.executeFinished();

            if(FindPoiHTTPOperation.this.result != null) {

                // The RetrofitError is not passed on, so to the handler a transport failure looks
                // the same as an unknown status.
                FindPoiHTTPOperation.this.result.failed(null);
            }
        }
    };
}
