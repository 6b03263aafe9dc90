// Stand-in for the AdMob SDK's interstitial: no ad network exists here, so every load fails.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {
	/** The error code it reports: no ad network answered. */
	private static final int NO_NETWORK = 0;
	private AdListener listener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		Log.i("AdMob", "InterstitialAd.setAdUnitId " + adUnitId);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/** The failure is posted, so a listener set right after loadAd still hears it. */
	public void loadAd(AdRequest request) {
		Log.i("AdMob", "InterstitialAd.loadAd");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) listener.onAdFailedToLoad(NO_NETWORK);
			}
		});
	}

	/**
	 * Always false here, since every load fails; the SDK's isLoaded returns true once an ad has
	 * loaded.
	 */
	public boolean isLoaded() {
		return false;
	}

	public void show() {
		Log.i("AdMob", "InterstitialAd.show");
	}
}
