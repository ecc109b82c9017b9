package com.calrolix.SinisterPlanetAd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TitleTest {
	private static final int PAGE = 480;
	private GameHarness game;

	@After
	public void close() {
		game.close();
	}

	/** Launches and waits for the title pages to be set up. */
	private void launch() {
		game = new GameHarness();
		game.waitForState(1);
		game.waitFor("title pages", () -> game.view.pendingState == 45);
		game.run(500);
	}

	/** Waits until the pages have scrolled to the given one. */
	private void waitForPage(int page) {
		game.waitFor("page " + page, () -> Math.abs(Globals.cameraX - page * PAGE) < 1);
	}

	@Test
	public void stripsPageBackAndForwardAndPagesAdvanceByThemselves() {
		// A saved score puts the two hall of fame pages first
		DatabaseAdapter db = new DatabaseAdapter(RuntimeEnvironment.getApplication()).open();
		db.insertScore("t1", "ACE", 5000, 3, "2024-01-01 10:00", "L", "local_highscores");
		db.close();
		launch();
		assertEquals(5000, HighScores.scores[0].money);
		waitForPage(0);
		game.tap(450, 100);
		waitForPage(1);
		game.tap(20, 100);
		waitForPage(0);
		game.tap(20, 100);
		waitForPage(0);
		// Left alone, a page gives way to the next after 8 s
		long start = System.currentTimeMillis();
		waitForPage(1);
		assertEquals(8000, System.currentTimeMillis() - start, 1500);
		// Awards, intro, showcase, instructions and credits (page 20), then back to the start
		for (int page = 2; page <= 20; page++) {
			game.tap(450, 100);
		}
		waitForPage(20);
		game.tap(450, 100);
		waitForPage(0);
		assertNull(shadowOf(game.program).getNextStartedActivity());
		assertEquals(1, game.view.gameState);
	}

	@Test
	public void withoutAScoreTheTitleOpensOnTheAwards() {
		launch();
		waitForPage(2);
		game.tap(20, 100);
		waitForPage(2);
	}

	@Test
	public void theAdvertOpensTheMarketAndTheCornerTheWebPage() {
		launch();
		game.tap(PAGE / 2, 310);
		Intent market = shadowOf(game.program).getNextStartedActivity();
		assertEquals(game.program.getString(R.string.market_link), market.getDataString());
		assertNull(shadowOf(game.program).getNextStartedActivity());
		game.tap(20, 270);
		assertEquals("http://pages.example/game", shadowOf(game.program).getNextStartedActivity().getDataString());
		assertNull(shadowOf(game.program).getNextStartedActivity());
		assertEquals(1, game.view.gameState);
	}
}
