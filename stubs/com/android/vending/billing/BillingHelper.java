// Stand-in for the store's in-app billing client: there is no store here. It answers unpaid:
// nothing is owned, and a purchase fails unless its result carries the store's success for its item.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingHelper {
	private static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
	public static final String EXTRA_RESULT = "result";
	public static final String EXTRA_SKU = "sku";
	public static final int RESULT_PURCHASED = 1;
	private static final String TAG = "Billing";

	/** What the store reports as owned: nothing, unless a test adds an item. */
	public static final Set<String> ownedItems = new HashSet<String>();

	public interface OnSetupFinishedListener {
		void onSetupFinished(boolean success);
	}

	public interface OnQueryFinishedListener {
		void onQueryFinished(List<String> ownedSkus);
	}

	public interface OnPurchaseFinishedListener {
		void onPurchaseFinished(boolean success, String sku);
	}

	private int purchaseRequestCode;
	private String purchaseSku;
	private OnPurchaseFinishedListener purchaseListener;

	public BillingHelper(Context context, String base64PublicKey) {
	}

	public void startSetup(OnSetupFinishedListener listener) {
		Log.i(TAG, "startSetup");
		listener.onSetupFinished(true);
	}

	public void queryOwnedItems(OnQueryFinishedListener listener) {
		Log.i(TAG, "queryOwnedItems " + ownedItems);
		listener.onQueryFinished(new ArrayList<String>(ownedItems));
	}

	public void startPurchase(Activity activity, String sku, int requestCode, OnPurchaseFinishedListener listener) {
		Log.i(TAG, "startPurchase " + sku);
		purchaseRequestCode = requestCode;
		purchaseSku = sku;
		purchaseListener = listener;
		activity.startActivityForResult(new Intent(ACTION_PURCHASE).putExtra(EXTRA_SKU, sku), requestCode);
	}

	/** Finishes the purchase flow that requestCode started; returns false for any other result. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (purchaseListener == null || requestCode != purchaseRequestCode) return false;
		boolean success = resultCode == Activity.RESULT_OK && data != null
				&& data.getIntExtra(EXTRA_RESULT, -1) == RESULT_PURCHASED
				&& purchaseSku.equals(data.getStringExtra(EXTRA_SKU));
		Log.i(TAG, "purchase " + purchaseSku + (success ? " succeeded" : " failed"));
		OnPurchaseFinishedListener listener = purchaseListener;
		purchaseListener = null;
		listener.onPurchaseFinished(success, purchaseSku);
		return true;
	}
}
