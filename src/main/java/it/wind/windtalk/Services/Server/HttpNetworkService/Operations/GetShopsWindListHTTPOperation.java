package it.wind.windtalk.Services.Server.HttpNetworkService.Operations;

import it.wind.windtalk.Services.Server.HttpNetworkService.Service.ServerServices;

import retrofit.Callback;
import retrofit.client.Response;

/**
 * Downloads the shops list and hands over its body as undecoded bytes, as the ticket catalogue's
 * download does. The receiver of the result saves them as the shops file.
 */
public class GetShopsWindListHTTPOperation extends GetTicketsListHTTPOperation
{
    public static final String TAG = GetShopsWindListHTTPOperation.class.getSimpleName();

    @Override
    protected void request(ServerServices lfeRestClient, Callback<Response> callback) {
        lfeRestClient.getShopsWind(callback);
    }
}
