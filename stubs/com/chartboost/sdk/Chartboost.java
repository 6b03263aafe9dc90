// Stand-in for the Chartboost SDK: no ad network exists here. Each call is logged under "Chartboost".
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

public class Chartboost {
	private static final String TAG = "Chartboost";

	public static void startWithAppId(Activity activity, String appId, String appSignature) {
		Log.i(TAG, "startWithAppId " + appId + " " + appSignature);
	}

	public static void onCreate(Activity activity) {
		Log.i(TAG, "onCreate");
	}

	public static void onStart(Activity activity) {
		Log.i(TAG, "onStart");
	}

	public static void onResume(Activity activity) {
		Log.i(TAG, "onResume");
	}

	public static void onPause(Activity activity) {
		Log.i(TAG, "onPause");
	}

	public static void onStop(Activity activity) {
		Log.i(TAG, "onStop");
	}

	public static void onDestroy(Activity activity) {
		Log.i(TAG, "onDestroy");
	}

	/** Says whether an ad was on screen and is closed now: none ever is. */
	public static boolean onBackPressed() {
		Log.i(TAG, "onBackPressed");
		return false;
	}

	/**
	 * Only logs. Chartboost's SDK caches a More Apps page for the location, and showMoreApps
	 * displays it.
	 */
	public static void cacheMoreApps(String location) {
		Log.i(TAG, "cacheMoreApps " + location);
	}

	public static void showMoreApps(String location) {
		Log.i(TAG, "showMoreApps " + location);
	}
}
