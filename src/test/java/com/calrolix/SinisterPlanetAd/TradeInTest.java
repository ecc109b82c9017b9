/*
 * Plays one trade-in round through a GameHarness under Robolectric, with a fresh harness made
 * before the test and closed after it. It unlocks the third bonus tier so that the start gives
 * 14000 cash, then forces the wave to end and waits for the shop (state 8). It buys three
 * upgrades, checks each price by the cash left, and checks that a fourth purchase is refused.
 * Last, it starts the next wave and taps the smart bomb until a placed enemy is destroyed.
 */
package com.calrolix.SinisterPlanetAd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 5: the trade-in screen between battle waves.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeInTest {
	/** Shop icons are 72 px apart from x = 40, at y = 138; next wave sits in the corner. */
	private static final float ICON_Y = 138;

	private GameHarness game;

	@Before
	public void launch() {
		game = new GameHarness();
	}

	@After
	public void close() {
		game.close();
	}

	private static float icon(int i) {
		// For example, icon(4) = 4 * 72 + 40 = 328 and icon(6) = 472.
		return i * 72 + 40;
	}

	@Test
	public void cashBuysUpgradesBetweenWavesAndTheEcmBringsTheSmartBomb() {
		// The third planet's award was earned before: that start gives 14000 cash
		game.waitForState(1);
		// Set before startGame, because the 14000 cash asserted after the start depends on it.
		CompletionStats.unlocked[CompletionStats.BONUS_TIER_3] = true;
		PlayTest.startGame(game, PlayTest.BATTLE_Y, 256);
		assertEquals(10, Globals.wave);
		assertEquals(14000, Globals.cash);
		// The wave's enemies gone and its gems collected, the wave ends and the shop opens
		game.waitFor("the trade-in screen", () -> {
			// Runs on every poll, so ships that appear later are cleared too; holding the view's
			// lock keeps these writes from interleaving with code that locks the same view.
			synchronized (game.view) {
				for (int i = 0; i < Ship.maxShips; i++) {
					Ship.ships[i] = null;
				}
				Alien2.gemsCollected = Alien2.gemTotal;
			}
			return game.view.gameState == 8;
		});
		assertEquals(11, Globals.wave);
		game.run(200);

		// The prices follow from the cash left after each purchase: the cannon costs 2000, the pod
		// 5000 and the ECM 4000, which leaves 3000.
		game.press(icon(0), ICON_Y, "the cannon", () -> Globals.cannonLevel == 1);
		assertEquals(12000, Globals.cash);
		game.press(icon(4), ICON_Y, "the pod", () -> Alien3.slots[0] != null);
		assertEquals(7000, Globals.cash);
		game.press(icon(6), ICON_Y, "the ECM", () -> Globals.ecmLevel == 1);
		assertEquals(3000, Globals.cash);
		// The turret costs 5000: refused
		game.tap(icon(5), ICON_Y);
		// A plain tap, because a refused purchase changes nothing that press could wait for.
		assertNull(Alien3.slots[2]);
		assertEquals(3000, Globals.cash);

		game.press(448, 288, "the next wave", () -> game.view.gameState == 2);
		game.waitFor("the ship", () -> game.view.playerShip.state >= 7);
		// The smart bomb, left of the fire button, clears an enemy near the ship once charged
		Spike enemy = PlayTest.placeEnemy(game, 120, 0);
		game.waitFor("the smart bomb", () -> {
			// The tap sits inside the wait so that it is retried on each poll until the bomb has
			// charged.
			game.tap(336, 32);
			return PlayTest.destroyed(enemy);
		});
	}
}
