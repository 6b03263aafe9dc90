// Stand-in for the AdMob SDK's banner: no ad network exists here, so it shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only logs; the SDK's AdView requests and shows a banner.
	 */
	public void loadAd(AdRequest request) {
		Log.i("AdMob", "AdView.loadAd");
	}
}
