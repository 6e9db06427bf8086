/*
 * Sends named analytic events to the tracking endpoint through one process-wide instance.
 * getInstance builds that instance lazily from the application context, creating its logger, ID
 * helper and executor once and reading the API key through MetaDataUtils. trackEvent builds the
 * request URL on the calling thread, then performs the network call on an AsyncTask background
 * thread.
 */
package com.dallero.advertiser.sdk;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.dallero.advertiser.sdk.utils.AndroidLogger;
import com.dallero.advertiser.sdk.utils.Logger;
import com.dallero.advertiser.sdk.utils.MetaDataUtils;
import com.dallero.advertiser.sdk.utils.ServerCallExecutor;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class InstalAnalyticsTracker {

	private static Lock lock = new ReentrantLock();
	/**
	 * volatile lets the unlocked first check in getInstance see a fully built instance. The lock
	 * guards the second check, so concurrent first calls create only one tracker.
	 */
	private static volatile InstalAnalyticsTracker tracker;
	private String apiKey;
	private ServerCallExecutor serverCallExecutor;
	private InstalAnalyticIdHelper instalAnalyticIdHelper;
	private final String packageName;

	private InstalAnalyticsTracker(Context context) {
		Logger logger = AndroidLogger.create(context, InstalAnalyticsTracker.class.getName(), null);
		this.instalAnalyticIdHelper = new InstalAnalyticIdHelper(context);
		this.serverCallExecutor = new ServerCallExecutor(logger);
		this.apiKey = MetaDataUtils.getApiKey(context, logger);
		this.packageName = context.getPackageName();

	}

	/**
	 * The context matters only on the first call. Later calls return the existing instance
	 * whatever context is passed.
	 */
	public static InstalAnalyticsTracker getInstance(Context context) {
		if (tracker == null) {
			lock.lock();
			try {
				if (tracker == null) {
					tracker = new InstalAnalyticsTracker(context.getApplicationContext());
				}
			} finally {
				lock.unlock();
			}
		}
		return tracker;
	}

	public void trackEvent(String event) {
		// The URL is built before the task starts, so getAnalyticId, which may create and commit a
		// new ID, runs on the caller's thread. Only event is URL-encoded; apiKey and packageName
		// go in as they are.
		String referralUrlString = "https://ads.dallero.com/api/analytics/v01/trkevent/instalsdk/?"
			+ "api_key=" + apiKey
			+ "&os_version=" + Build.VERSION.SDK_INT
			+ "&appid=" + packageName
			+ "&anid=" + instalAnalyticIdHelper.getAnalyticId()
			+ "&event=" + encode(event);

		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				serverCallExecutor.executeServerCall(referralUrlString);
				return null;
			}
		}.execute();
	}

	private String encode(String event) {
		try {
			return URLEncoder.encode(event, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Falls back to the unencoded event rather than failing the call.
			return event;
		}
	}
}
