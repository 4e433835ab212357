package com.appsflyer;

import android.util.Log;

/**
 * Stand-in for the AppsFlyer attribution SDK (an outside service, not rebuilt here): each call is
 * logged under the tag "AppsFlyer".
 */
public class AppsFlyerLib {
	private static final AppsFlyerLib s_Instance = new AppsFlyerLib();

	public static AppsFlyerLib getInstance() {
		return s_Instance;
	}

	public void setGCMProjectNumber(String sProjectNumber) {
		Log.i("AppsFlyer", "setGCMProjectNumber " + sProjectNumber);
	}
}
