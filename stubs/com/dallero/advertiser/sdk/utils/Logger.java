// Stand-in for the install-referrer SDK's Logger (com.dallero.advertiser.sdk.utils, absent from
// the first commit): where the SDK writes its messages.
package com.dallero.advertiser.sdk.utils;

public interface Logger {

    void d(String message);

    void e(Throwable throwable);

    /**
     * Reports a completed step, such as an invoked callback URL.
     */
    void showConfirm(String message);
}
