/*
 * Keeps one random UUID per app install in the default SharedPreferences. The UUID is created on
 * first request and returned unchanged on every later call.
 */
package com.dallero.advertiser.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.UUID;

public class InstalAnalyticIdHelper {

	public static final String INSTALL_ANALYTIC_KEY = "INSTALL_ANALYTIC_ID";

	private Context context;

	public InstalAnalyticIdHelper(Context context) {
		this.context = context;
	}

	private static SharedPreferences getPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
	}

	public String getAnalyticId() {
		SharedPreferences prefs = getPreferences(context);
		String id = prefs.getString(INSTALL_ANALYTIC_KEY, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			// commit writes synchronously, so the new ID is already stored when this method
			// returns it.
			prefs.edit().putString(INSTALL_ANALYTIC_KEY, id).commit();
		}
		return id;
	}
}
