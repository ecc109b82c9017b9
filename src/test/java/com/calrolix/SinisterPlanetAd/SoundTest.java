/*
 * Watches every MediaPlayer the game creates through Robolectric's shadow hooks, and checks which
 * sound resources play as the title, the mode choice and the options menu are used. launch
 * installs the hooks before the harness is built, so no player is missed. playing finds a player
 * by the resource id its shadow recorded.
 */
package com.calrolix.SinisterPlanetAd;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@RunWith(RobolectricTestRunner.class)
public class SoundTest {
	/** The players made, with their shadows (which learn their resource id after creation). */
	private final Map<MediaPlayer, ShadowMediaPlayer> players = new ConcurrentHashMap<>();
	private GameHarness game;

	@Before
	public void launch() {
		// Robolectric's MediaPlayer.create gives null for media it knows nothing of
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		// Records each player with its shadow as it is made; the concurrent map lets the game add
		// players while the test reads them.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.put(player, shadow));
		game = new GameHarness();
		game.waitForState(1);
	}

	@After
	public void close() {
		game.close();
	}

	private boolean playing(int id) {
		// Only a player with that resource id that is playing now counts, so a finished or
		// released player is ignored.
		return players.keySet().stream().anyMatch(p -> players.get(p).getSourceResId() == id && p.isPlaying());
	}

	@Test
	public void effectsAndTheTitleLoopPlayWhenSoundIsOn() {
		// gemdroids is the title loop.
		game.waitFor("the title loop", () -> playing(R.raw.gemdroids));
		// the right strip pages the title with a click
		game.press(400, 100, "the click", () -> playing(R.raw.press1));
		// The glass effect has not played before a mode is chosen.
		assertFalse(playing(R.raw.glass));
		game.press(240, 160, "the mode chooser", () -> game.view.gameState == 10);
		game.press(240, 112, "the mode choice", () -> game.view.gameState == 11);
		// Choosing a mode plays glass.
		assertTrue(playing(R.raw.glass));
		// Closing the game releases every player, and a new launch plays the title loop again
		game.close();
		// END is the state of a released player, and this covers every player made so far.
		assertTrue(players.values().stream().allMatch(p -> p.getState() == ShadowMediaPlayer.State.END));
		game = new GameHarness();
		game.waitFor("the title loop", () -> playing(R.raw.gemdroids));
	}

	@Test
	public void nothingPlaysOnceSoundIsTurnedOff() {
		game.waitFor("the title loop", () -> playing(R.raw.gemdroids));
		// The menu key opens the menu, state 5.
		game.key(KeyEvent.KEYCODE_MENU);
		game.waitForState(5);
		MenuTest.tapLabel(game, "Options");
		// Tapping this label turns sound off, which stops the running title loop at once.
		MenuTest.tapLabel(game, "Sound: on");
		assertFalse(playing(R.raw.gemdroids));
		MenuTest.tapLabel(game, "Back");
		MenuTest.tapLabel(game, "Resume");
		game.waitForState(1);
		game.press(240, 160, "the mode chooser", () -> game.view.gameState == 10);
		game.press(240, 112, "the mode choice", () -> game.view.gameState == 11);
		// With sound off, neither the mode-choice effect nor the title loop starts.
		assertFalse(playing(R.raw.glass));
		assertFalse(playing(R.raw.gemdroids));
	}
}
