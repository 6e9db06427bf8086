/*
 * Turns an install-referrer broadcast into one server call. registerCampaign checks the action,
 * finds the callback_url parameter in the raw referrer and URL-decodes it. It then appends device,
 * OS, app version, API key, analytic ID and SDK version parameters and hands the finished URL to
 * ServerCallExecutor. All collaborators come in through the constructor and are kept for the
 * object's lifetime.
 */
package com.dallero.advertiser.sdk;

import android.os.Build;

import com.dallero.advertiser.sdk.utils.Logger;
import com.dallero.advertiser.sdk.utils.ServerCallExecutor;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class CampaignRegister {

    private Logger logger;
    private ServerCallExecutor serverCallExecutor;
    private AndroidIdRetriever androidIdRetriever;
    private String apiKey;
    private InstalAnalyticIdHelper instalAnalyticIdHelper;

    public CampaignRegister(String apiKey, Logger logger, InstalAnalyticIdHelper instalAnalyticIdHelper, AndroidIdRetriever androidIdRetriever, ServerCallExecutor serverCallExecutor) {
        this.apiKey = apiKey;
        this.logger = logger;
        this.instalAnalyticIdHelper = instalAnalyticIdHelper;
        this.androidIdRetriever = androidIdRetriever;
        this.serverCallExecutor = serverCallExecutor;
    }

    public void registerCampaign(String action, String referrer) {
        logger.d("Received broadcast: " + action);
        // Any other action is only logged. A null action is also ignored, because the null check
        // runs before equals.
        if (action != null && action.equals("com.android.vending.INSTALL_REFERRER")) {
            logger.d("rawReferrer: " + referrer);

            if (referrer != null) {
                // The split runs on the raw, still-encoded referrer, so an encoded callback keeps
                // its %26 separators whole, while a literal & inside the callback would cut it
                // short. Example: "utm_source=x&callback_url=http%3A%2F%2Fh%2Fcb%3Fa%3D1" yields
                // two parts, and only the second one matches below.
                String[] params = referrer.split("&");
                for (String p : params) {
                    if (p.startsWith("callback_url=")) {
                        String callbackUrlString = p.substring("callback_url=".length());
                        callbackUrlString = decode(callbackUrlString);
                        String analyticId = instalAnalyticIdHelper.getAnalyticId();
                        String result = (callbackUrlString.endsWith("&") ? "" : "&").concat(androidIdRetriever.getKey() + "=" + androidIdRetriever.getValue());
                        result = result.concat("&osid=" + Build.VERSION.SDK_INT);
                        result = result.concat("&appversion=" + androidIdRetriever.getAppVersionFromContext());
                        result = result.concat("&apikey=" + apiKey);
                        result = result.concat("&analyticid=" + analyticId).concat("&_sdkversion=" + SdkConfig.VERSION)
                                .concat("&track_system=instalsdk");
                        String renderedCallbackUrlString = callbackUrlString.concat(result);
                        serverCallExecutor.executeServerCall(renderedCallbackUrlString);
                        logger.showConfirm("Url invoked: " + renderedCallbackUrlString);
                        // Only the first callback_url parameter is used.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Logs UnsupportedEncodingException and rethrows it as a RuntimeException. Malformed % escapes
     * make URLDecoder throw IllegalArgumentException, which is not caught here and leaves
     * registerCampaign.
     */
    private String decode(String callbackUrlString) {
        try {
            return URLDecoder.decode(callbackUrlString, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            logger.e(e);
            throw new RuntimeException(e.getMessage(), e);
        }
    }
}
