package com.lorberen.core;

import android.app.Activity;
import android.widget.Toast;

import com.android.vending.billing.IabHelper;

import java.util.List;

/**
 * In-app purchases. Owning AppicationContants.REMOVE_ADVERTS_ID turns the ads off.
 */
public class IAPServices {
	public IabHelper mHelper;
	private Activity activity;

	public IAPServices(Activity activity) {
		this.activity = activity;
		mHelper = new IabHelper(activity, AppicationContants.GooglePlayAppId);
	}

	public void loadAppPurchase() {
		mHelper.startSetup(new IabHelper.OnSetupFinishedListener() {
			@Override
			public void onSetupFinished(boolean success) {
				if (!success) return;
				mHelper.queryOwnedItems(new IabHelper.OnQueryFinishedListener() {
					@Override
					public void onQueryFinished(List<String> ownedSkus) {
						if (ownedSkus.contains(AppicationContants.REMOVE_ADVERTS_ID)) AppicationContants.RemoveAdvertisements = true;
					}
				});
			}
		});
	}

	public void showInAppPurchase(String sku) {
		mHelper.launchPurchaseFlow(activity, sku, AppicationContants.IAP_REQUEST, new IabHelper.OnPurchaseFinishedListener() {
			@Override
			public void onPurchaseFinished(boolean success, String sku) {
				if (!success) {
					Toast.makeText(activity, "Purchase failed", Toast.LENGTH_SHORT).show();
				} else if (sku.equals(AppicationContants.REMOVE_ADVERTS_ID)) {
					AppicationContants.RemoveAdvertisements = true;
				}
			}
		});
	}
}
