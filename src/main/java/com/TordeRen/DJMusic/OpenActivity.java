/*
 * Splash screen that spins a disk image and, after SPLASH_TIME_OUT milliseconds, requests an
 * interstitial ad. A loaded ad is shown, and either closing it or a failed load leads to startApp.
 * startApp opens MenuActivity and finishes this screen. onCreate also loads purchase state and
 * creates the AdServices that the back press checks.
 */
package com.TordeRen.DJMusic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.chartboost.sdk.Chartboost;
import com.lorberen.core.AdServices;
import com.lorberen.core.IAPServices;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class OpenActivity extends Activity {
	/**
	 * Delay in milliseconds between the start of the animation and the ad request.
	 */
	private static int SPLASH_TIME_OUT = 1000;

	AdServices adServices;
	IAPServices iapServices;
	private static final String ADMOB_INTERSTITIAL_ID = "maybeload";
	// Interstitial ads
	private InterstitialAd interstitial;
	private final Handler handler = new Handler();

	/**
	 * finish removes the splash, so backing out of the menu does not return here.
	 */
	public void startApp() {
		Intent i = new Intent(OpenActivity.this, MenuActivity.class);
		startActivity(i);
		finish();
	}

	public void showAdmob() {
		interstitial = new InterstitialAd(OpenActivity.this);
		// Insert the Ad Unit ID
		interstitial.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_UNIT_ID");
		AdRequest adRequest = new AdRequest.Builder().build();

		// Load ads into Interstitial Ads
		interstitial.loadAd(adRequest);
		interstitial.setAdListener(new AdListener() {
			// The ad is shown as soon as it has loaded. Both later outcomes, a closed ad or a
			// failed load, go on to the menu.
			public void onAdLoaded() {
				displayInterstitial();
			}

			@Override
			public void onAdClosed() {
				startApp();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				startApp();
			}
		});
	}

	public void displayInterstitial() {
		// Shows the ad only if it reports loaded; otherwise nothing happens.
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.open_app);
		ImageView rotateDisk = findViewById(R.id.ivRotateDisk);
		Animation anim = AnimationUtils.loadAnimation(OpenActivity.this, R.anim.disk);
		rotateDisk.startAnimation(anim);
		// The ad request waits SPLASH_TIME_OUT on the main handler, which onDestroy clears.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showAdmob();
			}
		}, SPLASH_TIME_OUT);

		// load purchase
		iapServices = new IAPServices(this);
		iapServices.loadAppPurchase();

		adServices = new AdServices(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A splash left within SPLASH_TIME_OUT does not go on to the ad and the menu.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onBackPressed() {
		// If adServices is set, its cb field gets the back press first. The default handling runs
		// only when that returns false.
		if (adServices != null) {
			Chartboost cb = adServices.cb;
			// If an interstitial is on screen, close it. Otherwise continue as
			// normal.
			if (cb.onBackPressed()) return;
		}
		super.onBackPressed();
	}
}
