/*
 * Keeps the activity and a Chartboost instance. loadChartboost must be called to start the SDK
 * with the id and signature held in AppicationContants.
 */
package com.lorberen.core;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;

/**
 * The ad networks an activity uses.
 */
public class AdServices {
	public Chartboost cb;
	private Activity activity;

	public AdServices(Activity activity) {
		this.activity = activity;
		cb = new Chartboost();
	}

	public void loadChartboost() {
		Chartboost.startWithAppId(activity, AppicationContants.CHARTBOOST_APPID, AppicationContants.CHARTBOOST_APPSIGNATURE);
	}
}
