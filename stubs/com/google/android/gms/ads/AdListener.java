// Stand-in for the AdMob SDK's AdListener: no ad network exists here.
package com.google.android.gms.ads;

/**
 * Has only two callbacks; the SDK's AdListener also has onAdLoaded and onAdOpened.
 */
public abstract class AdListener {
	public void onAdClosed() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
