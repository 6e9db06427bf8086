/*
 * Sends the store's install-referrer broadcast through the test runtime and checks that the
 * receiving code calls the callback address carried in the referrer. A local HTTP server on a free
 * port acts as the campaign's endpoint and queues the query string of each call. The test waits
 * for one call and checks that it keeps its own click parameter and has the API key and the app
 * version added.
 */
package com.dallero.advertiser.sdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import it.wind.windtalk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The Play Store's INSTALL_REFERRER broadcast, as the installed app gets it: the campaign's
 * callback (here a small server of the test's own) is called with the app's key and version.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallReferrerTest {

    @Test
    public void referrerCallbackCarriesTheApiKeyAndTheAppVersion() throws Exception {
        BlockingQueue<String> calls = new LinkedBlockingQueue<>();
        // Port 0 lets the system pick a free port, which is read back below to build the callback
        // address.
        HttpServer campaign = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        campaign.createContext("/cb", exchange -> {
            calls.add(exchange.getRequestURI().getQuery());
            // Status 204 with length -1 sends a response with no body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        campaign.start();
        try {
            String callback = "http://127.0.0.1:" + campaign.getAddress().getPort() + "/cb?click=42";
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                    .putExtra("referrer", "utm_source=promo&callback_url=" + URLEncoder.encode(callback, "UTF-8")));
            // Runs the broadcast delivery waiting on the main looper.
            ShadowLooper.idleMainLooper();

            // The call may be made from another thread, so the test waits up to 20 seconds for it.
            String query = calls.poll(20, TimeUnit.SECONDS);
            assertNotNull("the callback was not called", query);
            assertTrue(query, query.contains("click=42") && query.contains("&apikey=YOUR_ADVERTISER_API_KEY")
                    && query.contains("&appversion=" + RuntimeEnvironment.getApplication().getString(R.string.app_version)));
        } finally {
            campaign.stop(0);
        }
    }
}
