/*
 * Builds Retrofit proxies of ServerServices for a given endpoint. Each public getter creates a new
 * RestAdapter over a new OkHttpClient with NetConfig's timeouts, logging turned off and an
 * interceptor that adds headers. The getInstance variants install the socket factory from
 * KeyPinStore's SSL context, while getInstanceHttp keeps the client default. Nothing is cached, so
 * each call returns a separate proxy with its own client.
 */
package it.wind.windtalk.Services.Server.HttpNetworkService;

import android.os.Build;

import com.squareup.okhttp.OkHttpClient;

import it.wind.windtalk.Services.Server.HttpNetworkService.Service.ServerServices;
import it.wind.windtalk.Services.Server.KeyPinStore;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;

public class RestClient {

    /**
     * The returned interceptor runs for every request the adapter sends. It first copies any
     * caller-supplied header entries, then adds the User-Agent.
     */
    private static RequestInterceptor getGenericHeader(final HashMap<String, String> headers) {
        return new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                if (headers != null) {
                    Iterator iterator = headers.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry pair = (Map.Entry) iterator.next();
                        request.addHeader((String) pair.getKey(), (String) pair.getValue());
                        iterator.remove();
                    }
                }
                // The value ends with the platform API level, so a device at API level 23 sends
                // "(Android 23)". It is added after any caller headers.
                request.addHeader(NetConfig.USER_AGENT_KEY, "WindTalk/1.6.7.4 (Android " + Build.VERSION.SDK_INT + ")");
            }
        };
    }

    /**
     * Passes null, so requests from these clients carry only the User-Agent header.
     */
    private static RequestInterceptor getGenericHeader() {
        return getGenericHeader(null);
    }

    /**
     * Creates a new service client for the given endpoint, using the pinned SSL context.
     * @param endpoint Server endpoint.
     * @return New service client.
     */
    public static synchronized ServerServices getInstance(String endpoint) {
        // The endpoint given here becomes the base that every relative path in ServerServices is
        // joined to.
        RestAdapter clientServer = new RestAdapter.Builder().setEndpoint(endpoint)
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .setRequestInterceptor(getGenericHeader())
                .setClient(new OkClient(getHttpClientWithSSL()))
                .build();
        // create returns a dynamic proxy implementing ServerServices, and each of its methods
        // becomes an HTTP call through this adapter.
        return clientServer.create(ServerServices.class);
    }

    /**
     * Same as getInstance(String) except that the client comes from getHttpClient, which sets no
     * custom socket factory.
     */
    public static synchronized ServerServices getInstanceHttp(String endpoint) {
        RestAdapter clientServer = new RestAdapter.Builder().setEndpoint(endpoint)
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .setRequestInterceptor(getGenericHeader())
                .setClient(new OkClient(getHttpClient()))
                .build();
        return clientServer.create(ServerServices.class);
    }

    /**
     * Like getInstance(String), but the interceptor also adds the given headers before the
     * User-Agent. A null map behaves like the one-argument version.
     */
    public static synchronized ServerServices getInstance(String endpoint, HashMap<String, String> headers) {
        RestAdapter clientServer = new RestAdapter.Builder().setEndpoint(endpoint)
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .setRequestInterceptor(getGenericHeader(headers))
                .setClient(new OkClient(getHttpClientWithSSL()))
                .build();
        return clientServer.create(ServerServices.class);
    }

    /**
     * Any of the five checked exceptions from building the pinned context is rethrown as an
     * IllegalStateException with its cause. Callers of getInstance therefore fail outright instead
     * of receiving a client without the pinned socket factory.
     */
    private static OkHttpClient getHttpClientWithSSL() {
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.setWriteTimeout(NetConfig.WRITE_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        okHttpClient.setReadTimeout(NetConfig.READ_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        okHttpClient.setConnectTimeout(NetConfig.CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        try {
            okHttpClient.setSslSocketFactory(KeyPinStore.getInstance().getContext().getSocketFactory());
        } catch (CertificateException e) {
            throw new IllegalStateException("Pinned SSL context unavailable", e);
        } catch (IOException e) {
            throw new IllegalStateException("Pinned SSL context unavailable", e);
        } catch (KeyStoreException e) {
            throw new IllegalStateException("Pinned SSL context unavailable", e);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("Pinned SSL context unavailable", e);
        } catch (KeyManagementException e) {
            throw new IllegalStateException("Pinned SSL context unavailable", e);
        }
        return okHttpClient;
    }

    /**
     * Applies the same three timeouts as getHttpClientWithSSL but leaves the SSL settings at
     * OkHttp's defaults.
     */
    private static OkHttpClient getHttpClient() {
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.setWriteTimeout(NetConfig.WRITE_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        okHttpClient.setReadTimeout(NetConfig.READ_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        okHttpClient.setConnectTimeout(NetConfig.CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        return okHttpClient;
    }
}
