// Stand-in for the install-referrer SDK's MetaDataUtils (absent from the first commit): reads the
// SDK's API key from the manifest's <meta-data android:name="com.dallero.advertiser.sdk.API_KEY">.
package com.dallero.advertiser.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class MetaDataUtils {

    public static final String API_KEY = "com.dallero.advertiser.sdk.API_KEY";

    private MetaDataUtils() {
    }

    /**
     * Null when the manifest names no key.
     */
    public static String getApiKey(Context context, Logger logger) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object key = info.metaData != null ? info.metaData.get(API_KEY) : null;
            if (key == null) {
                logger.d("No " + API_KEY + " meta-data in the manifest");
                return null;
            }
            return key.toString();
        } catch (PackageManager.NameNotFoundException e) {
            logger.e(e);
            return null;
        }
    }
}
