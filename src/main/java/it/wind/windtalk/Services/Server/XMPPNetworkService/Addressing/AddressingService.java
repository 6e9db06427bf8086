/*
 * Keeps a cached IP address fresh. checkAndLoadIp compares the stored timestamp with the current
 * one and calls loadIp only when the cache has aged past IP_TIMEOUT. loadIp asks the account
 * service for the address asynchronously. On a usable reply it writes both the IP and a new
 * timestamp to shared preferences, so the next check sees a fresh cache.
 */
package it.wind.windtalk.Services.Server.XMPPNetworkService.Addressing;

import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Foundations.Utils.SharedPreferencesUtils;
import it.wind.windtalk.Services.Server.ServerOperationsFactory;
import it.wind.windtalk.Utilities.Utils;

import java.util.HashMap;

public class AddressingService {

    /**
     * 60 * 60 * 5 = 18000, in the same units as Utils.getTimestamp.
     */
    private static final double IP_TIMEOUT = (60 * 60 * 5);

    public static void checkAndLoadIp() {

        //check timestamp
        double tsSaved = SharedPreferencesUtils.getInstance().getTimestamp();
        double ts = Utils.getTimestamp();
        // Example: a saved value of 1000 and a current value of 19000 give 18000, which is still
        // fresh, while 19001 triggers a reload.
        boolean saved = (ts - tsSaved) <= IP_TIMEOUT;

        if (!saved) {
            loadIp();
        }
    }

    public static void loadIp() {
        ServerOperationsFactory.getAccountService().createGetIpOperation().execute(new OperationResult() {
            @Override
            public void onSuccess(Object object) {
                if (ErrorManager.check(object != null)) {
                    HashMap<String, String> response = (HashMap) object;
                    String ip = response.get("IP");

                    // A missing or empty IP leaves the timestamp unchanged, so the next check
                    // retries the request.
                    if ((ip != null) && (!ip.isEmpty())) {
                        //case on success
                        SharedPreferencesUtils.getInstance().setIp(ip);
                        SharedPreferencesUtils.getInstance().setTimestamp(Utils.getTimestamp());

                    }

                }
            }

            @Override
            public void onFail(Object object) {
                it.wind.windtalk.Foundations.Utils.Utils.manageRetrofitErrorHttpOperation(object, ErrorManager.Severity.SEVERE);
            }
        });
    }
}
