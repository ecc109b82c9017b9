package com.calrolix.SinisterPlanetAd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs 3 and 4: starting a game through the mode and planet choosers, and playing it.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {
	static final float ARCADE_Y = 112, BATTLE_Y = 208;
	/** Planet tiles sit 96 px apart from x = 64, at y = 176. */
	static final float PLANET_Y = 176;

	private GameHarness game;

	@Before
	public void launch() {
		game = new GameHarness();
	}

	@After
	public void close() {
		game.close();
	}

	/** Title tap, a mode, then the planet at tile x; returns once play has begun. */
	static void startGame(GameHarness game, float modeY, float planetX) {
		game.waitForState(1);
		game.press(240, 160, "the mode chooser", () -> game.view.gameState == 10);
		game.press(240, modeY, "the mode choice", () -> game.view.gameState != 10);
		game.waitForState(9);
		game.press(planetX, PLANET_Y, "play", () -> game.view.gameState == 2);
		game.waitFor("the ship", () -> game.view.playerShip.state >= 7);
	}

	/** Places an enemy as a wave does, with the game loop held off, and waits until it is live. */
	static Spike placeEnemy(GameHarness game, float dx, float dy) {
		Spike enemy;
		synchronized (game.view) {
			ShipSprite ship = game.view.playerShip;
			enemy = new Spike(ship.x + dx, ship.y + dy, game.view.alienSixFrames, game.view.alienSixHitFrames,
					false, game.view);
		}
		game.waitFor("the enemy", () -> enemy.state >= 3);
		return enemy;
	}

	static boolean destroyed(Ship enemy) {
		return enemy.state == 4 || enemy.state == 5 || Ship.ships[enemy.slot] != enemy;
	}

	@Test
	public void titleTapLeadsThroughModeAndUnlockedPlanetIntoPlay() {
		game.waitForState(1);
		assertFalse(CompletionStats.isUnlocked(CompletionStats.BONUS_TIER_2));
		game.press(240, 160, "the mode chooser", () -> game.view.gameState == 10);
		game.press(240, BATTLE_Y, "the mode choice", () -> game.view.gameState == 11);
		assertFalse(Globals.arcadeMode);
		game.waitForState(9);
		// The second planet is locked until its award
		game.tap(160, PLANET_Y);
		game.run(200);
		assertEquals(9, game.view.gameState);
		game.press(64, PLANET_Y, "play", () -> game.view.gameState == 2);
		assertEquals(1, Globals.wave);
		assertEquals(0, Globals.cash);
		assertEquals(100, Globals.health, 1);
		game.waitFor("the first enemies", () -> Ship.countActive() > 0);
	}

	@Test
	public void stickSteersAndFireButtonShootsAnEnemyForScore() {
		startGame(game, ARCADE_Y, 64);
		ShipSprite ship = game.view.playerShip;
		assertEquals(0, ship.angle, 0.5);
		// An enemy straight ahead (heading 0 is up)
		Spike enemy = placeEnemy(game, 0, -90);
		long score = Globals.score;
		game.touch(MotionEvent.ACTION_DOWN, 400, 32);
		game.waitFor("the enemy shot down", () -> destroyed(enemy));
		game.touch(MotionEvent.ACTION_UP, 400, 32);
		assertTrue("score " + Globals.score, Globals.score >= score + 50);

		// Stick held left of its centre: the ship turns left (heading 270) and thrusts that way
		float x = ship.x;
		game.touch(MotionEvent.ACTION_DOWN, 64 - 50, 256);
		game.waitFor("the turn", () -> Math.abs(ship.angle - 270) < 5 && ship.x < x - 5);
		game.touch(MotionEvent.ACTION_UP, 64 - 50, 256);
		assertTrue(ship.velocityX < 0);
	}

	@Test
	public void rammingAnEnemyCostsHealthAndEndsTheGameWhenItIsGone() {
		startGame(game, ARCADE_Y, 64);
		game.waitFor("the ship to leave its flashing state", () -> game.view.playerShip.state == 8);
		Globals.health = 15;
		Spike enemy = placeEnemy(game, 0, 0);
		game.waitFor("the collision", () -> destroyed(enemy));
		assertTrue("health " + Globals.health, Globals.health < 0);
		game.waitFor("the ship to explode", () -> game.view.playerShip.state == 9);
		// Game over at normal speed goes on to name entry
		assertEquals(0.75f, Globals.gameSpeed, 0);
		game.waitForState(4);
	}
}
