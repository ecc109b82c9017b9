/*
 * Drives the title, options, instructions and pause menus by tapping menu rows. It checks that the
 * options are saved and read back at the next launch. It also checks that leaving play to the
 * title, or exiting, saves the awards' counts.
 */
package com.calrolix.SinisterPlanetAd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	private GameHarness game;

	@Before
	public void launch() {
		game = new GameHarness();
		game.waitForState(1);
	}

	@After
	public void close() {
		game.close();
	}

	/** Taps the menu row showing the label, found through the menu's own hit test. */
	static void tapLabel(GameHarness game, String label) {
		game.waitFor("menu item " + label, () -> {
			MenuLabels menu = game.view.menu;
			return menu != null && Arrays.asList(menu.labels).contains(label);
		});
		MenuLabels menu = game.view.menu;
		// Scans from the top through the menu's own labelAt until a row shows the label, then taps
		// 4 pixels below that row's first line so the tap lands inside it.
		int y = 0;
		while (!menu.labelAt(y).equals(label)) assertTrue("no row for " + label, ++y < Globals.screenHeight);
		int row = y + 4, state = game.view.gameState;
		// The press ends when the menu is replaced, the state changes or the row's label changes,
		// as when a tap turns Sound: on into Sound: off.
		game.press(240, row, label, () -> game.view.menu != menu || game.view.gameState != state || !label.equals(menu.labelAt(row)));
	}

	/** Taps the title, a mode (0 arcade, 1 battle) and the first planet. */
	static void startGame(GameHarness game, int mode) {
		game.press(240, 160, "the mode chooser", () -> game.view.gameState == 10);
		// Mode rows are 96 pixels apart from y 112: arcade at 112, battle at 208.
		game.press(240, 112 + 96 * mode, "the mode choice", () -> game.view.gameState != 10);
		game.waitForState(9);
		game.press(64, 176, "play", () -> game.view.gameState == 2);
	}

	private int setting(String name) {
		return SettingsStore.getSetting(game.program, name);
	}

	@Test
	public void optionsAreKeptInTheSettingsTable() {
		assertTrue(game.key(KeyEvent.KEYCODE_MENU));
		game.waitForState(5);
		tapLabel(game, "Options");
		tapLabel(game, "Sound: on");
		assertEquals(0, Globals.soundLevel);
		tapLabel(game, "Fire: top right");
		tapLabel(game, "Mode: Normal");
		tapLabel(game, "Planet: On");
		// Each tap is saved at once: sound off is 0, the fire button at bottom right is 1, the
		// mode after Normal saves gameSpeed 100, and planet off is 0.
		assertEquals(0, setting("soundLevel"));
		assertEquals(1, setting("fireButtonPosition"));
		assertEquals(100, setting("gameSpeed"));
		assertEquals(0, setting("planetDisplay"));
		tapLabel(game, "Sound: off");
		tapLabel(game, "Mode: Expert");
		assertEquals(10, setting("soundLevel"));
		// The labels pair Normal with 75, Expert with 100 and Easy with 50. Each tap moves one
		// step on and saves the new value, so three taps bring the mode back to Normal at 75.
		assertEquals(50, setting("gameSpeed"));
		tapLabel(game, "Mode: Easy");
		assertEquals(75, setting("gameSpeed"));
		tapLabel(game, "Back");
		tapLabel(game, "Resume");
		game.waitForState(1);
		// The next launch reads them back (a new process would start planetDisplay at 1 again)
		game.close();
		Globals.planetDisplay = 1;
		launch();
		// Because the field was set back to 1 before this launch, the 0 can only have come from
		// the settings table.
		assertEquals(0, Globals.planetDisplay);
		game.key(KeyEvent.KEYCODE_MENU);
		game.waitForState(5);
		tapLabel(game, "Options");
		game.waitFor("the options", () -> Arrays.asList(game.view.menu.labels).contains("Sound: on"));
		assertEquals(List.of("Sound: on", "Fire: bottom right", "Mode: Normal", "Planet: Off"),
				Arrays.asList(game.view.menu.labels).subList(0, 4));
	}

	@Test
	public void instructionsThenExitSavesTheAwardsAndFinishes() {
		game.key(KeyEvent.KEYCODE_MENU);
		game.waitForState(5);
		tapLabel(game, "Instructions");
		game.waitForState(27);
		game.press(240, 160, "the title", () -> game.view.gameState == 1);
		CompletionStats.aliensKilled = 1234;
		game.key(KeyEvent.KEYCODE_MENU);
		game.waitForState(5);
		tapLabel(game, "Exit");
		game.waitFor("the activity to finish", () -> game.program.isFinishing());
		DatabaseAdapter db = new DatabaseAdapter(game.program).open();
		// The saved count is polled through its own connection, since the save may land after
		// finishing has begun.
		game.waitFor("the awards saved", () -> db.getGameStat("aliensKilled") == 1234);
		db.close();
	}

	@Test
	public void pauseResumesPlayOrTradeInAndExitsToTheTitleSavingTheAwards() {
		startGame(game, 1);
		game.key(KeyEvent.KEYCODE_MENU);
		game.waitForState(6);
		tapLabel(game, "Resume");
		game.waitForState(2);
		// The wave's enemies gone and its gems collected, the trade-in screen opens
		game.waitFor("the trade-in screen", () -> {
			// Ships are cleared and gems marked collected on every poll, under the view's lock,
			// until the game moves to the trade-in, state 8.
			synchronized (game.view) {
				Arrays.fill(Ship.ships, null);
				Alien2.gemsCollected = Alien2.gemTotal;
			}
			return game.view.gameState == 8;
		});
		game.key(KeyEvent.KEYCODE_MENU);
		game.waitForState(6);
		// Leaving the app and coming back keeps the way back to the trade-in
		game.controller.pause().resume();
		game.waitForState(6);
		tapLabel(game, "Resume");
		assertEquals(8, game.view.gameState);
		game.key(KeyEvent.KEYCODE_MENU);
		game.waitForState(6);
		CompletionStats.aliensKilled = 4321;
		tapLabel(game, "Exit");
		// Exit from the pause menu during a game goes to the title, 1, while Exit from the title's
		// menu finishes the activity.
		game.waitForState(1);
		DatabaseAdapter db = new DatabaseAdapter(game.program).open();
		game.waitFor("the awards saved", () -> db.getGameStat("aliensKilled") == 4321);
		db.close();
	}
}
