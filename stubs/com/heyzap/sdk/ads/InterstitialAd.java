// Stand-in for the Heyzap SDK's interstitial: no ad network exists here, so nothing shows.
package com.heyzap.sdk.ads;

import android.app.Activity;
import android.util.Log;

public class InterstitialAd {
	/**
	 * Only logs; Heyzap's display shows an interstitial.
	 */
	public static void display(Activity activity) {
		Log.i("Heyzap", "InterstitialAd.display");
	}
}
