/*
 * Plays until the score award unlocks and checks that its floating text appears. It then exits
 * through the pause menu so the awards are written to the database, and relaunches in the same JVM
 * to see them read back. FloatingText's private pool is read by reflection, and the database
 * through a fresh DatabaseAdapter.
 */
package com.calrolix.SinisterPlanetAd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * Job 9: an award unlocked in play is shown, saved, and loaded again at the next launch.
 */
@RunWith(RobolectricTestRunner.class)
public class AwardsTest {
	/** Scoring over 15000 earns this award. */
	private static final int SCORE_AWARD = 11;

	private GameHarness game;

	@After
	public void close() {
		game.close();
	}

	/** Whether the text floats over the game now. */
	private static boolean shown(String text) {
		try {
			Field pool = FloatingText.class.getDeclaredField("instances");
			Field field = FloatingText.class.getDeclaredField("text");
			pool.setAccessible(true);
			field.setAccessible(true);
			// The pool is a static array, so get(null) reads it without an instance; empty slots
			// hold null and are skipped.
			for (Object floating : (Object[]) pool.get(null)) {
				if (floating != null && text.equals(field.get(floating))) return true;
			}
			return false;
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static int savedValue(String award) {
		// Opens its own connection on the application context and always closes it, so a polling
		// loop can call this any number of times.
		DatabaseAdapter db = new DatabaseAdapter(MainView.appContext).open();
		try {
			return db.getGameStat(award);
		} finally {
			db.close();
		}
	}

	@Test
	public void anAwardWonInPlayIsShownSavedAndLoadedAtTheNextLaunch() {
		game = new GameHarness();
		PlayTest.startGame(game, PlayTest.ARCADE_Y, 64);
		String award = CompletionStats.achievementKeys[SCORE_AWARD];
		assertFalse(CompletionStats.isUnlocked(SCORE_AWARD));
		// Ten points short of 15000, the player shoots an enemy
		Globals.score = 14990;
		Spike enemy = PlayTest.placeEnemy(game, 0, -90);
		// (400, 32) is the top right of the 480 by 320 screen, where the fire button sits by
		// default; the finger stays down until the enemy is destroyed.
		game.touch(MotionEvent.ACTION_DOWN, 400, 32);
		game.waitFor("the enemy shot down", () -> PlayTest.destroyed(enemy));
		game.touch(MotionEvent.ACTION_UP, 400, 32);
		game.waitFor("the award shown", () -> CompletionStats.isUnlocked(SCORE_AWARD) && shown(award));

		// Pause, then exit to the title, which saves the awards
		game.key(KeyEvent.KEYCODE_MENU);
		game.waitFor("the pause menu", () -> game.view.menu != null);
		// (200, 208) is the pause menu's row for leaving to the title; press holds it until state
		// 1 shows.
		game.press(200, 208, "the title", () -> game.view.gameState == 1);
		game.waitFor("the awards saved", () -> savedValue(award) == 1);
		game.close();

		// The static array survives into the next launch in this JVM, so clearing the flag here
		// makes the true value come only from the database.
		CompletionStats.unlocked[SCORE_AWARD] = false;
		game = new GameHarness();
		game.waitForState(1);
		assertTrue(CompletionStats.isUnlocked(SCORE_AWARD));
		assertEquals(5, CompletionStats.getScore());
	}
}
