// Stand-in for the install-referrer SDK's ServerCallExecutor (absent from the first commit): calls
// a URL with an HTTP GET and logs the answer's status. It blocks, so callers run it off the main
// thread.
package com.dallero.advertiser.sdk.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ServerCallExecutor {

    private final Logger logger;

    public ServerCallExecutor(Logger logger) {
        this.logger = logger;
    }

    public void executeServerCall(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            int code = connection.getResponseCode();
            InputStream body = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (body != null) {
                while (body.read() != -1) {
                    // drain the answer so the connection can be reused
                }
                body.close();
            }
            logger.d("HTTP " + code + " from " + url);
        } catch (IOException e) {
            logger.e(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
