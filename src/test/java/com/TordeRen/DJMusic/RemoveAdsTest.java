/*
 * Covers the remove-ads purchase. The menu button opens a dialog, and its buy button starts a
 * purchase through the BillingHelper stub as an activity for result. The test then feeds back the
 * store's answer by hand. A success must set the static RemoveAdvertisements flag, which then
 * hides the banner in the resumed menu and in a newly built player, and the player must also make
 * no Heyzap call. Both static states, the flag and the stub's ownedItems, are reset before each
 * test.
 */
package com.TordeRen.DJMusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.android.vending.billing.BillingHelper;
import com.lorberen.core.AppicationContants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RemoveAdsTest {
	private ActivityController<MenuActivity> controller;
	private MenuActivity menu;

	@Before
	public void setUp() {
		AppicationContants.RemoveAdvertisements = false;
		// ownedItems is static, so an item added by ownedItemAtStartTurnsAdsOff would otherwise
		// carry into later tests.
		BillingHelper.ownedItems.clear();
		controller = Robolectric.buildActivity(MenuActivity.class).setup();
		menu = controller.get();
	}

	private Dialog openDialog() {
		menu.findViewById(R.id.btRemoveApp).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	/** Buys through the dialog and returns the request the purchase flow started. */
	private ShadowActivity.IntentForResult buy() {
		Dialog dialog = openDialog();
		dialog.findViewById(R.id.btRemoveAdvertisements).performClick();
		// Clicking buy must close the dialog. The request code must be IAP_REQUEST, because the
		// stub's handleActivityResult ignores results that carry any other code.
		assertFalse(dialog.isShowing());
		ShadowActivity.IntentForResult request = shadowOf(menu).getNextStartedActivityForResult();
		assertEquals(AppicationContants.IAP_REQUEST, request.requestCode);
		return request;
	}

	@Test
	public void dialogCancels() {
		Dialog dialog = openDialog();
		assertEquals(View.GONE, dialog.findViewById(R.id.btRestorePrevious).getVisibility());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.btRemoveAdvertisements).getVisibility());
		dialog.findViewById(R.id.btCancel).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void unpaidPurchaseFails() {
		ShadowActivity.IntentForResult request = buy();
		// The store's answer without its success code.
		shadowOf(menu).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
		assertEquals("Purchase failed", ShadowToast.getTextOfLatestToast());
		assertFalse(AppicationContants.RemoveAdvertisements);
	}

	@Test
	public void purchaseTurnsAdsOffInMenuAndPlayer() {
		ShadowActivity.IntentForResult request = buy();
		// A success needs all three of RESULT_OK, EXTRA_RESULT equal to RESULT_PURCHASED, and
		// EXTRA_SKU equal to the SKU that was bought (here REMOVE_ADVERTS_ID). The stub reports
		// failure if any one of them is missing.
		Intent success = new Intent().putExtra(BillingHelper.EXTRA_RESULT, BillingHelper.RESULT_PURCHASED)
				.putExtra(BillingHelper.EXTRA_SKU, AppicationContants.REMOVE_ADVERTS_ID);
		shadowOf(menu).receiveResult(request.intent, Activity.RESULT_OK, success);
		assertTrue(AppicationContants.RemoveAdvertisements);

		controller.pause().resume();
		assertEquals(View.GONE, menu.findViewById(R.id.adMob).getVisibility());

		// Clears earlier log lines so that the Heyzap check sees only what the new player logs.
		ShadowLog.clear();
		MainActivity player = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.GONE, player.findViewById(R.id.adMob).getVisibility());
		assertTrue(ShadowLog.getLogsForTag("Heyzap").isEmpty());
	}

	@Test
	public void ownedItemAtStartTurnsAdsOff() {
		// With nothing owned, the first splash leaves the flag false. Once the stub reports
		// REMOVE_ADVERTS_ID as owned, a second splash must set the flag to true.
		Robolectric.buildActivity(OpenActivity.class).setup();
		assertFalse(AppicationContants.RemoveAdvertisements);
		BillingHelper.ownedItems.add(AppicationContants.REMOVE_ADVERTS_ID);
		Robolectric.buildActivity(OpenActivity.class).setup();
		assertTrue(AppicationContants.RemoveAdvertisements);
	}
}
