/*
 * Launches the game and checks what the player sees first: the loading screen, then the donate
 * dialog (2) or, on a denser screen, the compatibility dialog (1), then the unlicensed dialog (0)
 * after the licence refusal, and finally the title. Dialogs are fetched from the shadow activity
 * by id and their buttons clicked directly. The main looper is then idled so the click's work
 * runs.
 */
package com.calrolix.SinisterPlanetAd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	private GameHarness game;
	private ShadowActivity activity;

	private void launch() {
		game = new GameHarness();
		activity = shadowOf(game.program);
	}

	@After
	public void close() {
		game.close();
	}

	private AlertDialog dialog(int id) {
		return (AlertDialog) activity.getDialogById(id);
	}

	private String market() {
		return game.program.getString(R.string.market_link);
	}

	@Test
	public void reachesTheTitleScreenAfterLoading() {
		// Loading is held back until the loading screen has shown its progress bar
		List<Runnable> loading = new ArrayList<>();
		// Queuing AsyncTasks rather than running them keeps the game in the loading state, 7,
		// until the progress bar has been seen; the queued tasks are then run on plain threads.
		ShadowPausedAsyncTask.overrideExecutor(loading::add);
		launch();
		// The pixel comes from the last posted frame, so this waits for the bar to be drawn, not
		// merely for the state to be set.
		game.waitFor("the progress bar", () -> game.holder.screen().getPixel(240, 282) == Color.WHITE);
		assertEquals(7, game.view.gameState);
		ShadowPausedAsyncTask.overrideExecutor(null);
		loading.forEach(task -> new Thread(task).start());
		assertNotNull(game.program.findViewById(R.id.ad));
		assertNotNull(game.program.findViewById(R.id.advertising_banner_view));
		assertTrue(dialog(2).isShowing());
		// At the default density the donate dialog shows and the compatibility dialog never does;
		// with hdpi it is the other way round.
		assertNull(activity.getDialogById(1));
		dialog(2).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(dialog(2).isShowing());
		assertNull(activity.getNextStartedActivity());
		game.waitForState(1);
		assertEquals(480, Globals.screenWidth);
		assertEquals(320, Globals.screenHeight);
		// every loading step ran, the settings were read and the awards named
		assertEquals(100, game.view.loadProgress);
		// A fresh database gives gameSpeed 75, the value MenuTest's Mode: Easy tap saves.
		assertEquals(75, SettingsStore.getSetting(game.program, "gameSpeed"));
		assertFalse(CompletionStats.achievementKeys[CompletionStats.BONUS_TIER_7].isEmpty());
		game.waitFor("title pages", () -> game.view.pendingState == 45);
	}

	@Test
	public void donateAndBuyOpenTheMarketLink() {
		launch();
		dialog(2).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent intent = activity.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(market(), intent.getDataString());
		assertFalse(dialog(2).isShowing());

		// The licence check refuses every launch, so dialog 0 follows whichever dialog was shown
		// first.
		game.waitFor("the licence refusal", () -> dialog(0) != null && dialog(0).isShowing());
		dialog(0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(market(), activity.getNextStartedActivity().getDataString());
		// Buying only opens the market; the activity keeps running.
		assertFalse(game.program.isFinishing());
	}

	@Test
	@Config(qualifiers = "+hdpi")
	public void aDenserDisplayShowsTheCompatibilityDialogWhoseExitFinishes() {
		launch();
		assertNull(activity.getDialogById(2));
		// The compatibility dialog's positive button is its exit, which finishes the activity.
		dialog(1).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(game.program.isFinishing());
	}

	@Test
	public void theUnlicensedDialogRetriesTheCheckAndQuits() {
		launch();
		game.waitFor("the licence refusal", () -> dialog(0) != null && dialog(0).isShowing());
		// Try again closes the dialog and runs the check again; its refusal shows the dialog again
		dialog(0).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(dialog(0).isShowing());
		assertNull(activity.getNextStartedActivity());
		assertFalse(game.program.isFinishing());

		// Negative is Quit, which finishes the activity.
		dialog(0).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(game.program.isFinishing());
	}
}
