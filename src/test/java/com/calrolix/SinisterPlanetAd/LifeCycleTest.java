/*
 * Starts a game, then checks three things. Pausing and resuming the activity must keep the same
 * ship and wave, Back must be swallowed during play, and the D-pad centre key must fire.
 * playerShots counts active shots of kind 0 in Shot's static pool, which the test treats as the
 * player's.
 */
package com.calrolix.SinisterPlanetAd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LifeCycleTest {
	private GameHarness game;

	@Before
	public void launch() {
		game = new GameHarness();
	}

	@After
	public void close() {
		game.close();
	}

	private static int playerShots() {
		int count = 0;
		for (Shot shot : Shot.pool) {
			if (shot != null && shot.active && shot.kind == 0) count++;
		}
		return count;
	}

	@Test
	public void pauseAndResumeKeepThePlayBackIsConsumedAndTheCentreKeyFires() {
		game.waitForState(1);
		// the title's first frames set up its pages; a tap is only seen once they run
		game.waitFor("title pages", () -> game.view.pendingState == 45);
		game.run(500);
		game.tap(240, 160);
		game.waitForState(10);
		game.tap(240, 112);
		game.waitForState(9);
		game.tap(64, 176);
		game.waitForState(2);
		game.waitFor("the ship under control", () -> game.view.playerShip.state == 8);
		ShipSprite ship = game.view.playerShip;
		int wave = Globals.wave;

		game.controller.pause();
		// Pause is expected to park the state at 0, and resume to bring back play, 2, without
		// building a new ship.
		assertEquals(0, game.view.gameState);
		game.controller.resume();
		assertEquals(2, game.view.gameState);
		assertSame(ship, game.view.playerShip);
		assertEquals(wave, Globals.wave);

		// Back, pressed and released as the window delivers it, neither finishes nor leaves play
		assertTrue(game.program.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		game.program.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		game.run(200);
		assertEquals(2, game.view.gameState);
		assertFalse(game.program.isFinishing());

		assertEquals(0, playerShots());
		assertTrue(game.key(KeyEvent.KEYCODE_DPAD_CENTER));
		game.waitFor("a shot from the fire button", () -> playerShots() > 0);
	}
}
