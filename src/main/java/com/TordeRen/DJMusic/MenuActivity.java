/*
 * Menu screen that starts the ad libraries and loads purchase state when created, then wires
 * buttons to open the player, the tutorial, an interstitial, a more-apps page and a remove-adverts
 * dialog. The dialog is built on first use and reused after that, and its purchase button starts
 * the in-app purchase through IAPServices. That purchase comes back through onActivityResult under
 * IAP_REQUEST and goes to the billing helper. The lifecycle callbacks and back press are passed on
 * to Chartboost, and onResume loads or hides the banner according to RemoveAdvertisements.
 */
package com.TordeRen.DJMusic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.chartboost.sdk.Chartboost;
import com.lorberen.core.AdServices;
import com.lorberen.core.AppicationContants;
import com.lorberen.core.IAPServices;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.heyzap.sdk.ads.HeyzapAds;
import com.heyzap.sdk.ads.InterstitialAd;

public class MenuActivity extends Activity {

	/**
	 * Used by the dialog's purchase button and by onActivityResult, which reaches its mHelper.
	 */
	IAPServices iapServices;
	AdServices adServices;
	/**
	 * Stays null until the first showDialog call builds the dialog.
	 */
	Dialog adDialog = null;
	View dialogView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Initialize the Chartboost library
		Chartboost.startWithAppId(this, "YOUR_CHARTBOOST_APP_ID", "YOUR_CHARTBOOST_APP_SIGNATURE");
		// Notify the beginning of the user session.
		Chartboost.onCreate(this);

		// Heyzap is started here, before any InterstitialAd.display call on this screen.
		HeyzapAds.start("YOUR_HEYZAP_PUBLISHER_ID", this);

		setContentView(R.layout.main_menu);

		// load in-app billing
		iapServices = new IAPServices(this);
		iapServices.loadAppPurchase();

		adServices = new AdServices(this);
		adServices.loadChartboost();

		Button startapp = findViewById(R.id.btStartApp);
		startapp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MenuActivity.this, MainActivity.class));
			}
		});

		Button freeGame = findViewById(R.id.btFreeGame);
		freeGame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InterstitialAd.display(MenuActivity.this);
			}
		});

		Button moreApp = findViewById(R.id.btMoreApp);
		moreApp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Caches and then shows right away, using the same "Default" location for both.
				Chartboost.cacheMoreApps("Default");
				Chartboost.showMoreApps("Default");
			}
		});

		Button btRemoveApp = findViewById(R.id.btRemoveApp);
		btRemoveApp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog();
			}
		});
		Button btInstruction = findViewById(R.id.btInstruction);
		btInstruction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MenuActivity.this, Tutorial.class));
			}
		});
	}

	void showDialog() {
		// Everything in this block runs only on the first call, so RemoveAdvertisements is read
		// only when the dialog is first built. Later calls just show the same dialog again.
		if (adDialog == null) {
			adDialog = new Dialog(MenuActivity.this);
			dialogView = LayoutInflater.from(MenuActivity.this).inflate(R.layout.dialog_remove_app, null);
			adDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			adDialog.setContentView(dialogView);

			Button btCancel = dialogView.findViewById(R.id.btCancel);
			btCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					adDialog.dismiss();
				}
			});

			Button btRestorePrevious = dialogView.findViewById(R.id.btRestorePrevious);
			// The restore button is hidden every time the dialog is built.
			btRestorePrevious.setVisibility(View.GONE);

			Button btRemoveAdvertisements = dialogView.findViewById(R.id.btRemoveAdvertisements);
			if (AppicationContants.RemoveAdvertisements) {
				btRemoveAdvertisements.setVisibility(View.GONE);
			} else
				btRemoveAdvertisements.setVisibility(View.VISIBLE);
			btRemoveAdvertisements.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The dialog is dismissed before the purchase flow starts. The result comes
					// back through onActivityResult.
					adDialog.dismiss();
					iapServices.showInAppPurchase(AppicationContants.REMOVE_ADVERTS_ID);
				}
			});
		}
		adDialog.show();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Notify the beginning of the user session.
		Chartboost.onStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Notify the end of the user session.
		Chartboost.onStop(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Destroy the Chartboost instance.
		Chartboost.onDestroy(this);

	}

	@Override
	public void onBackPressed() {
		// If an interstitial is on screen, close it. Otherwise continue as
		// normal.
		if (!Chartboost.onBackPressed()) super.onBackPressed();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Notify the end of the app session.
		Chartboost.onPause(this);
	}

	protected void onResume() {
		super.onResume();
		// Notify the beginning of the app session.
		Chartboost.onResume(this);
		AdView mAdView = findViewById(R.id.adMob);
		// Checked on every resume, so the banner is hidden once adverts have been removed.
		if (!AppicationContants.RemoveAdvertisements) {
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
			mAdView.setVisibility(View.VISIBLE);
		} else
			mAdView.setVisibility(View.GONE);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only IAP_REQUEST reaches the billing helper. Other codes are dropped without
		// calling super.
		if (requestCode == AppicationContants.IAP_REQUEST) {
			// Pass on the activity result to the helper for handling
			if (!iapServices.mHelper.handleActivityResult(requestCode, resultCode, data)) {
				// not handled by the billing helper
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
}
