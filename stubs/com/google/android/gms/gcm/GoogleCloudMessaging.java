// Stand-in for Google Play services GCM's GoogleCloudMessaging (not served). Push is a host
// service with no server here: an upstream message is only logged.
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;

public class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";

    private static GoogleCloudMessaging instance;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    public void send(String to, String msgId, Bundle data) throws IOException {
        Log.i("GoogleCloudMessaging", "upstream message " + msgId + " to " + to + ": " + data);
    }
}
