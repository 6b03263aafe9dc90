/*
 * Wraps a BillingHelper bound to the activity. loadAppPurchase sets billing up and then queries
 * the owned items, while showInAppPurchase starts a purchase flow. Both paths only ever set the
 * shared static AppicationContants.RemoveAdvertisements to true and never back to false.
 */
package com.lorberen.core;

import android.app.Activity;
import android.widget.Toast;

import com.android.vending.billing.BillingHelper;

import java.util.List;

/**
 * In-app purchases. Owning AppicationContants.REMOVE_ADVERTS_ID turns the ads off.
 */
public class IAPServices {
	public BillingHelper mHelper;
	private Activity activity;

	public IAPServices(Activity activity) {
		this.activity = activity;
		mHelper = new BillingHelper(activity, AppicationContants.GooglePlayAppId);
	}

	public void loadAppPurchase() {
		mHelper.startSetup(new BillingHelper.OnSetupFinishedListener() {
			@Override
			public void onSetupFinished(boolean success) {
				// If setup fails, the owned items are never queried, so the flag keeps whatever
				// value it already had.
				if (!success) return;
				mHelper.queryOwnedItems(new BillingHelper.OnQueryFinishedListener() {
					@Override
					public void onQueryFinished(List<String> ownedSkus) {
						if (ownedSkus.contains(AppicationContants.REMOVE_ADVERTS_ID)) AppicationContants.RemoveAdvertisements = true;
					}
				});
			}
		});
	}

	public void showInAppPurchase(String sku) {
		// IAP_REQUEST is passed on as the purchase's request code. A failed purchase shows a short
		// toast, and a successful purchase of any other sku changes nothing here.
		mHelper.startPurchase(activity, sku, AppicationContants.IAP_REQUEST, new BillingHelper.OnPurchaseFinishedListener() {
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
