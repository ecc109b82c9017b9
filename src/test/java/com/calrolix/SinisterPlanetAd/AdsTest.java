/*
 * Drives a launched game through the title, mode chooser, planet chooser, play and pause menu.
 * After each step it checks which of Program's two ad views is visible. waitForAds polls both
 * visibilities together until both match or the harness times out, rather than asserting them at
 * once.
 */
package com.calrolix.SinisterPlanetAd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	private GameHarness game;

	@Before
	public void launch() {
		game = new GameHarness();
	}

	@After
	public void close() {
		game.close();
	}

	private void waitForAds(int admob, int banner) {
		game.waitFor("ad views " + admob + "/" + banner, () -> game.program.adView.getVisibility() == admob
				&& game.program.bannerView.getVisibility() == banner);
	}

	@Test
	public void theBannerShowsOnTheTitleAndMenusAndHidesInPlay() {
		// Hidden while loading; the title asks for an ad, the stand-ins refuse, and the AdMob view shows
		assertEquals(View.GONE, game.program.adView.getVisibility());
		assertEquals(View.GONE, game.program.bannerView.getVisibility());
		game.waitForState(1);
		// the title's first frames set up its pages; a tap is only seen once they run
		game.waitFor("title pages", () -> game.view.pendingState == 45);
		game.run(500);
		waitForAds(View.VISIBLE, View.GONE);
		assertTrue(game.program.adFailed);
		// Play hides both
		game.tap(240, 160);
		game.waitForState(10);
		// y 112 is the first mode row, which leads to the planet chooser, state 9; (64, 176) then
		// picks the first planet and starts play, state 2.
		game.tap(240, 112);
		game.waitForState(9);
		waitForAds(View.VISIBLE, View.GONE);
		game.tap(64, 176);
		game.waitForState(2);
		waitForAds(View.GONE, View.GONE);
		// Waiting 300 ms more shows the AdMob view stays hidden while play runs, not only on
		// play's first frames.
		game.run(300);
		assertEquals(View.GONE, game.program.adView.getVisibility());
		// The pause menu shows it again
		game.key(KeyEvent.KEYCODE_MENU);
		game.waitForState(6);
		waitForAds(View.VISIBLE, View.GONE);
	}
}
