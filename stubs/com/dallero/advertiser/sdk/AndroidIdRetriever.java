// Stand-in for the install-referrer SDK's AndroidIdRetriever (absent from the first commit): the
// device's Android id (as the query parameter name and value) and the app's version name.
package com.dallero.advertiser.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

public class AndroidIdRetriever {

    private final Context context;

    public AndroidIdRetriever(Context context) {
        this.context = context.getApplicationContext();
    }

    public String getKey() {
        return "androidid";
    }

    public String getValue() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getAppVersionFromContext() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
