package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Chartboost ad SDK (an ad service, not rebuilt here): no ads. Each call is
 * recorded, in order, as a log line under the tag "Chartboost".
 */
public class Chartboost {
	private static void Record(String sCall, Activity activity) {
		Log.i("Chartboost", sCall + (activity != null ? " " + activity.getClass().getSimpleName() : ""));
	}

	public static void startWithAppId(Activity activity, String appId, String appSignature) {
		Record("startWithAppId " + appId + " " + appSignature, activity);
	}

	public static void onCreate(Activity activity) {
		Record("onCreate", activity);
	}

	public static void onStart(Activity activity) {
		Record("onStart", activity);
	}

	public static void onResume(Activity activity) {
		Record("onResume", activity);
	}

	public static void onPause(Activity activity) {
		Record("onPause", activity);
	}

	public static void onStop(Activity activity) {
		Record("onStop", activity);
	}

	public static void onDestroy(Activity activity) {
		Record("onDestroy", activity);
	}

	/** No ad is ever showing, so the back key is never the SDK's. */
	public static boolean onBackPressed() {
		Record("onBackPressed", null);
		return false;
	}
}
