// Stand-in for the install-referrer SDK's INSTALL_REFERRER receiver (absent from the first
// commit): hands the broadcast's action and "referrer" extra to CampaignRegister, off the main
// thread because the callback URL is called synchronously.
package com.dallero.advertiser.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dallero.advertiser.sdk.utils.AndroidLogger;
import com.dallero.advertiser.sdk.utils.Logger;
import com.dallero.advertiser.sdk.utils.MetaDataUtils;
import com.dallero.advertiser.sdk.utils.ServerCallExecutor;

public class InstallReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, final Intent intent) {
        final Context appContext = context.getApplicationContext();
        final PendingResult pendingResult = goAsync();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Logger logger = AndroidLogger.create(appContext, InstallReferrerReceiver.class.getName(), null);
                    new CampaignRegister(MetaDataUtils.getApiKey(appContext, logger), logger,
                            new InstalAnalyticIdHelper(appContext), new AndroidIdRetriever(appContext),
                            new ServerCallExecutor(logger))
                            .registerCampaign(intent.getAction(), intent.getStringExtra("referrer"));
                } finally {
                    pendingResult.finish();
                }
            }
        }).start();
    }
}
