/*
 * Checks the launch path. The launcher intent must resolve to the splash screen, and the splash
 * must animate its disk image and ask AdMob for an interstitial. After one second it must start
 * the menu and finish. Back on the splash must consult Chartboost before leaving.
 */
package com.TordeRen.DJMusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class OpenActivityTest {

	/** Starts the app as the launcher does and lets the splash run. */
	@Test
	public void splashOpensMenu() {
		// Resolves the launcher intent from the manifest, so this fails if another activity
		// becomes the launcher.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.TordeRen.DJMusic");
		assertEquals(OpenActivity.class.getName(), launch.getComponent().getClassName());
		OpenActivity splash = Robolectric.buildActivity(OpenActivity.class, launch).setup().get();
		assertNotNull(splash.findViewById(R.id.ivRotateDisk).getAnimation());
		// Advances the main looper's clock by one second, which runs the splash's delayed work.
		// The stub interstitial's posted load failure also runs here.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(ShadowLog.getLogsForTag("AdMob").stream().anyMatch(l -> l.msg.equals("InterstitialAd.loadAd")));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// Builds the menu from the very intent the splash started, so anything the splash put into
		// it reaches the menu.
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, next).setup().get();
		assertTrue(menu.findViewById(R.id.btStartApp).isShown());
		System.out.println("Screen up after the splash: " + menu.getClass().getSimpleName());
	}

	@Test
	public void backOnSplashAsksChartboostFirst() {
		OpenActivity splash = Robolectric.buildActivity(OpenActivity.class).setup().get();
		splash.onBackPressed();
		assertTrue(ShadowLog.getLogsForTag("Chartboost").stream().anyMatch(l -> l.msg.equals("onBackPressed")));
		assertTrue(splash.isFinishing());
	}
}
