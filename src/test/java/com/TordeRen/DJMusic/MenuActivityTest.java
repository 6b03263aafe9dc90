/*
 * Drives the menu screen under Robolectric and checks where each button leads. The ad SDK stubs
 * log each call under the tags AdMob, Heyzap and Chartboost, and those log lines serve as proof
 * that a call happened. Each test resets the shared static RemoveAdvertisements flag and then
 * builds a fresh menu.
 */
package com.TordeRen.DJMusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorberen.core.AppicationContants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {
	private ActivityController<MenuActivity> controller;
	private MenuActivity menu;

	@Before
	public void setUp() {
		// The flag is static and outlives a test, and bannerShowsUntilAdsAreRemoved sets it to
		// true. It must be false again before setup() runs, or the banner check in the next test
		// would see no banner.
		AppicationContants.RemoveAdvertisements = false;
		controller = Robolectric.buildActivity(MenuActivity.class).setup();
		menu = controller.get();
	}

	/**
	 * Keeps only the message texts logged under the tag, in the order they were logged, so tests
	 * can check membership with contains and order with indexOf.
	 */
	private List<String> logs(String tag) {
		return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
	}

	@Test
	public void startOpensPlayer() {
		menu.findViewById(R.id.btStartApp).performClick();
		// Only the target class of the next started intent is checked; the player is never built
		// here.
		assertEquals(MainActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void instructionsOpenTutorialPagesInOrder() {
		menu.findViewById(R.id.btInstruction).performClick();
		Tutorial tutorial = Robolectric.buildActivity(Tutorial.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		// The content view holds one view, and that view's first child is the group of pages. The
		// casts and the count depend on this two-level nesting of the tutorial layout.
		ViewGroup pages = (ViewGroup) ((ViewGroup) tutorial.findViewById(android.R.id.content)).getChildAt(0);
		pages = (ViewGroup) pages.getChildAt(0);
		int[] expected = { R.drawable.iremix_introduction1, R.drawable.iremix_introduction2, R.drawable.iremix_introduction3,
				R.drawable.iremix_introduction4, R.drawable.iremix_introduction5, R.drawable.iremix_introduction6, R.drawable.iremix_introduction7 };
		assertEquals(expected.length, pages.getChildCount());
		for (int i = 0; i < expected.length; i++) {
			// getCreatedFromResId gives the drawable resource each image was loaded from, so page
			// i must show introduction i+1.
			assertEquals(expected[i], shadowOf(((ImageView) pages.getChildAt(i)).getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void freeGameDisplaysHeyzapInterstitial() {
		menu.findViewById(R.id.btFreeGame).performClick();
		assertTrue(logs("Heyzap").contains("InterstitialAd.display"));
	}

	@Test
	public void moreAppsCachesThenShowsDefault() {
		menu.findViewById(R.id.btMoreApp).performClick();
		List<String> calls = logs("Chartboost");
		int cached = calls.indexOf("cacheMoreApps Default");
		// indexOf gives -1 for a missing line, so cached >= 0 is checked first. The show must come
		// after the cache: indices 3 then 4 pass, 4 then 3 fail.
		assertTrue(cached >= 0 && calls.indexOf("showMoreApps Default") > cached);
	}

	@Test
	public void bannerShowsUntilAdsAreRemoved() {
		assertEquals(View.VISIBLE, menu.findViewById(R.id.adMob).getVisibility());
		assertTrue(logs("AdMob").contains("AdView.loadAd"));
		AppicationContants.RemoveAdvertisements = true;
		// The test expects the menu to read the flag again on resume, not only when it is created.
		controller.pause().resume();
		assertEquals(View.GONE, menu.findViewById(R.id.adMob).getVisibility());
	}

	@Test
	public void backLeavesMenuWhenNoChartboostAdShows() {
		menu.onBackPressed();
		// The Chartboost stub's onBackPressed always returns false, so the menu goes on to finish
		// itself.
		assertTrue(logs("Chartboost").contains("onBackPressed"));
		assertTrue(menu.isFinishing());
	}
}
