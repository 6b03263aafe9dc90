// Stand-in for the AdMob SDK's AdRequest: no ad network exists here.
package com.google.android.gms.ads;

public class AdRequest {
	/** The request reaches no network, so nothing fills it. */
	public static final int ERROR_CODE_NO_FILL = 3;

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
