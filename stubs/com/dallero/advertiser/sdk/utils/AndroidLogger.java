// Stand-in for the install-referrer SDK's AndroidLogger (absent from the first commit): a Logger
// writing to the Android log under a tag. Debug messages are written when debug is true, or, when
// it is null, when the app is debuggable.
package com.dallero.advertiser.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

public class AndroidLogger implements Logger {

    private final String tag;
    private final boolean debug;

    private AndroidLogger(String tag, boolean debug) {
        this.tag = tag.length() > 23 ? tag.substring(tag.length() - 23) : tag;
        this.debug = debug;
    }

    public static Logger create(Context context, String tag, Boolean debug) {
        return new AndroidLogger(tag, debug != null ? debug
                : (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }

    @Override
    public void d(String message) {
        if (debug) {
            Log.d(tag, message);
        }
    }

    @Override
    public void e(Throwable throwable) {
        Log.e(tag, String.valueOf(throwable.getMessage()), throwable);
    }

    @Override
    public void showConfirm(String message) {
        Log.i(tag, message);
    }
}
