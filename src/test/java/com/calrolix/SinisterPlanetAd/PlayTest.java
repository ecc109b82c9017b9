/*
 * Drives games through the title, the mode chooser and the planet chooser, then plays them by
 * touch: steering, firing, a rocket's turn and wrap, asteroid hits, a challenge wave and ramming.
 * startGame and placeEnemy are shared with other tests. Any direct change to sprites happens
 * inside synchronized(game.view), which holds off the game loop. After that change, the test waits
 * for the loop to catch up.
 */
package com.calrolix.SinisterPlanetAd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * Jobs 3 and 4: starting a game through the mode and planet choosers, and playing it.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {
	/**
	 * Screen y of the arcade and battle buttons on the mode chooser, both pressed at x = 240.
	 */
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
		// A tap at the centre of the title opens state 10, the mode chooser.
		game.press(240, 160, "the mode chooser", () -> game.view.gameState == 10);
		// Either mode leaves state 10; battle goes to 11, as the first test checks, and both reach
		// state 9, the planet chooser.
		game.press(240, modeY, "the mode choice", () -> game.view.gameState != 10);
		game.waitForState(9);
		game.press(planetX, PLANET_Y, "play", () -> game.view.gameState == 2);
		// Play is under way once the ship reaches state 7; tests that need state 8, after the
		// flashing, wait for it themselves.
		game.waitFor("the ship", () -> game.view.playerShip.state >= 7);
	}

	/** Places an enemy as a wave does, with the game loop held off, and waits until it is live. */
	static Spike placeEnemy(GameHarness game, float dx, float dy) {
		Spike enemy;
		// The Spike joins the enemy pool through the view; holding the lock keeps the loop from
		// stepping it before it is fully built.
		synchronized (game.view) {
			ShipSprite ship = game.view.playerShip;
			enemy = new Spike(ship.x + dx, ship.y + dy, game.view.alienSixFrames, game.view.alienSixHitFrames,
					false, game.view);
		}
		// State 3 or above counts as live.
		game.waitFor("the enemy", () -> enemy.state >= 3);
		return enemy;
	}

	static boolean destroyed(Ship enemy) {
		// Gone means state 4 or 5, or a pool slot that has been cleared or reused by another ship.
		return enemy.state == 4 || enemy.state == 5 || Ship.ships[enemy.slot] != enemy;
	}

	@Test
	public void titleTapLeadsThroughModeAndUnlockedPlanetIntoPlay() {
		game.waitForState(1);
		// The second planet needs this tier, so the locked-tap check below relies on it being
		// false.
		assertFalse(CompletionStats.isUnlocked(CompletionStats.BONUS_TIER_2));
		game.press(240, 160, "the mode chooser", () -> game.view.gameState == 10);
		game.press(240, BATTLE_Y, "the mode choice", () -> game.view.gameState == 11);
		assertFalse(Globals.arcadeMode);
		game.waitForState(9);
		// The second planet is locked until its award
		game.tap(160, PLANET_Y);
		// 200 ms gives a wrongly accepted tap time to change the state.
		game.run(200);
		assertEquals(9, game.view.gameState);
		game.press(64, PLANET_Y, "play", () -> game.view.gameState == 2);
		assertEquals(1, Globals.wave);
		assertEquals(0, Globals.cash);
		// 100, give or take 1.
		assertEquals(100, Globals.health, 1);
		// countActive counts the live enemies in the pool.
		game.waitFor("the first enemies", () -> Ship.countActive() > 0);
	}

	@Test
	public void stickSteersAndFireButtonShootsAnEnemyForScore() {
		// Heading 0 is up the screen.
		startGame(game, ARCADE_Y, 64);
		ShipSprite ship = game.view.playerShip;
		assertEquals(0, ship.angle, 0.5);
		// An enemy straight ahead (heading 0 is up)
		Spike enemy = placeEnemy(game, 0, -90);
		long score = Globals.score;
		// 400,32 is the fire button, at the top right.
		game.touch(MotionEvent.ACTION_DOWN, 400, 32);
		game.waitFor("the enemy shot down", () -> destroyed(enemy));
		game.touch(MotionEvent.ACTION_UP, 400, 32);
		// A kill is worth at least 50 points.
		assertTrue("score " + Globals.score, Globals.score >= score + 50);

		// Stick held left of its centre: the ship turns left (heading 270) and thrusts that way
		float x = ship.x;
		// 50 px left of the stick centre at 64,256.
		game.touch(MotionEvent.ACTION_DOWN, 64 - 50, 256);
		game.waitFor("the turn", () -> Math.abs(ship.angle - 270) < 5 && ship.x < x - 5);
		game.touch(MotionEvent.ACTION_UP, 64 - 50, 256);
		// Thrust along heading 270 gives a negative x velocity.
		assertTrue(ship.velocityX < 0);
	}

	@Test
	public void aRocketTurnsTheShortWayRoundAndEnemiesWrapPastTheEdges() {
		startGame(game, ARCADE_Y, 64);
		// State 8 follows the ship's flashing state.
		game.waitFor("the ship to leave its flashing state", () -> game.view.playerShip.state == 8);
		synchronized (game.view) {
			ShipSprite ship = game.view.playerShip;
			// The ship bears 9 degrees from the rocket, which heads 350: it turns right, through 0
			Rocket rocket = new Rocket(ship.x - 17, ship.y + 100, game.view.alienOneFrames,
					game.view.alienOneHitFrames, game.view);
			// With its pool slot cleared, the rocket is stepped only by the calls below and not by
			// the loop.
			Ship.ships[rocket.slot] = null;
			// State 3 is the live state that update steps.
			rocket.state = 3;
			rocket.direction = 350;
			// At one degree per update, 12 updates take 350 on through 360 to 2; turning the long
			// way would head toward 338.
			for (int i = 0; i < 12; i++) rocket.update();
			assertEquals(2, rocket.direction, 0.001);
			// Past the left and top margins it comes back at the right and the bottom
			rocket.x = -40;
			rocket.y = -40;
			rocket.draw(new Canvas(Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888)));
			// Both -40 and -40 become 1304, so 1344 is added on each axis, and draw is the call
			// that applies it.
			assertEquals(1304, rocket.x, 0.001);
			assertEquals(1304, rocket.y, 0.001);
		}
	}

	@Test
	public void shotsNearALargeAsteroidsEdgeAndChallengeKillsCount() {
		startGame(game, ARCADE_Y, 64);
		// A one-element array lets the lambda keep the asteroid it finds.
		Clouds[] large = new Clouds[1];
		// Type 1 is the large kind.
		game.waitFor("a large asteroid", () -> (large[0] = Arrays.stream(Clouds.slots)
				.filter(c -> c != null && c.type == 1).findFirst().orElse(null)) != null);
		synchronized (game.view) {
			// 40 px right of the centre of an asteroid drawn 128 px across
			ShipSprite ship = game.view.playerShip;
			// Centre 120 px right of the ship; the shot below starts at 160, 40 px right of that
			// centre and inside the 64 px half-width.
			large[0].x = ship.x + 120;
			large[0].y = ship.y;
			// Held still so the shot cannot pass it by.
			large[0].velocityX = large[0].velocityY = 0;
			Shot.spawn(ship.x + 160, ship.y, 255, 255, 255, 0, 0, 2, 0);
		}
		// The slot stops holding this asteroid once it has broken.
		game.waitFor("the asteroid broken", () -> Clouds.slots[large[0].slot] != large[0]);

		// Wave 1 cleared, wave 2 is a challenge, whose kills make its kill rate
		game.waitFor("the challenge wave", () -> {
			synchronized (game.view) {
				// Each poll empties the enemy pool on wave 1 and fills the gem count, which
				// together move play on to wave 2, the challenge.
				if (Globals.wave == 1) Arrays.fill(Ship.ships, null);
				Alien2.gemsCollected = Alien2.gemTotal;
			}
			return Globals.challengeMode;
		});
		// Waits for ship state 7 again before placing an enemy in the new wave.
		game.waitFor("the ship", () -> game.view.playerShip.state >= 7);
		Spike enemy = placeEnemy(game, 0, -90);
		game.touch(MotionEvent.ACTION_DOWN, 400, 32);
		game.waitFor("the enemy shot down", () -> destroyed(enemy));
		game.touch(MotionEvent.ACTION_UP, 400, 32);
		// challengeKills counts kills during the challenge wave.
		assertTrue(game.view.challengeKills >= 1);
	}

	@Test
	public void rammingAnEnemyCostsHealthAndEndsTheGameWhenItIsGone() {
		startGame(game, ARCADE_Y, 64);
		game.waitFor("the ship to leave its flashing state", () -> game.view.playerShip.state == 8);
		// With 15 health, the ram below must take it past zero.
		Globals.health = 15;
		// Offset 0,0 puts the enemy right on the ship.
		Spike enemy = placeEnemy(game, 0, 0);
		game.waitFor("the collision", () -> destroyed(enemy));
		assertTrue("health " + Globals.health, Globals.health < 0);
		// State 9 is the ship exploding.
		game.waitFor("the ship to explode", () -> game.view.playerShip.state == 9);
		// Game over at normal speed goes on to name entry
		assertEquals(0.75f, Globals.gameSpeed, 0);
		// 0.75 matches the default gameSpeed setting of 75 that StorageTest checks, and it leads
		// to state 4, name entry.
		game.waitForState(4);
	}
}
