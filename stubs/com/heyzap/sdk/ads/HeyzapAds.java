// Stand-in for the Heyzap SDK: no ad network exists here. Each call is logged under "Heyzap".
package com.heyzap.sdk.ads;

import android.app.Activity;
import android.util.Log;

public class HeyzapAds {
	/**
	 * Only logs; Heyzap's start initializes its SDK.
	 */
	public static void start(String publisherId, Activity activity) {
		Log.i("Heyzap", "start " + publisherId);
	}
}
