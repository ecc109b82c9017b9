/*
 * Drives the title pages: the hall of fame pages built from saved scores, paging with the left and
 * right screen strips, the page timer, the wrap back to the first page, and the taps that open
 * other activities. launch waits for the title to be set up, then runs a little longer before any
 * tap. waitForPage compares cameraX with the page number times 480, within a pixel. Started
 * activities are read through Robolectric's shadow of the program, and each intent can be read
 * only once.
 */
package com.calrolix.SinisterPlanetAd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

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
		// pendingState reading 45 is taken as the title pages being ready.
		game.waitFor("title pages", () -> game.view.pendingState == 45);
		// Half a second more, so the first page has settled before any tap.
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
		// ACE's timestamp is old, so it counts for all time but not for this week.
		db.insertScore("t1", "ACE", 9900, 3, "2024-01-01 10:00", "L", "local_highscores");
		// The current UTC minute, in the same format as ACE's, so AMY and ZED fall within this
		// week.
		String now = LocalDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
		db.insertScore("t2", "AMY", 9100, 7, now, "L", "local_highscores");
		db.insertScore("t3", "ZED", 4200, 4, now, "L", "local_highscores");
		db.close();
		launch();
		// All time lists each score once; this week's page starts at 10 and counts from 1
		assertEquals(List.of("ACE", "AMY", "ZED", ""), List.of(HighScores.scores[0].name,
				HighScores.scores[1].name, HighScores.scores[2].name, HighScores.scores[3].name));
		List<String> texts = new ArrayList<String>();
		// Records each drawText call instead of drawing, so the hall of fame page can be read as
		// text.
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
		};
		// The lock on the holder keeps the game's own drawing from running at the same time.
		synchronized (game.holder) {
			game.view.drawHallOfFame(canvas, "This week", 10, 0);
		}
		// Each entry draws its rank, then the points with the wave in brackets, then the name; the
		// first two texts are skipped.
		assertEquals(List.of("1.", "9100 (7)", "AMY", "2.", "4200 (4)", "ZED"), texts.subList(2, texts.size()));
		waitForPage(0);
		// The right strip moves one page forward.
		game.tap(450, 100);
		waitForPage(1);
		// The left strip goes back one page, and on page 0 it stays where it is.
		game.tap(20, 100);
		waitForPage(0);
		game.tap(20, 100);
		waitForPage(0);
		// Left alone, a page gives way to the next after 8 s
		long start = System.currentTimeMillis();
		waitForPage(1);
		// 8 s, give or take 1.5 s.
		assertEquals(8000, System.currentTimeMillis() - start, 1500);
		// Awards, intro, showcase, instructions and credits (page 20), then back to the start
		for (int page = 2; page <= 20; page++) {
			game.tap(450, 100);
		}
		waitForPage(20);
		// From page 20, the right strip wraps to page 0 without starting an activity or leaving
		// state 1.
		game.tap(450, 100);
		waitForPage(0);
		assertNull(shadowOf(game.program).getNextStartedActivity());
		assertEquals(1, game.view.gameState);
	}

	@Test
	public void withoutAScoreTheTitleOpensOnTheAwards() {
		launch();
		// With no scores the two hall of fame pages are missing, so the title opens on page 2 and
		// cannot page back before it.
		waitForPage(2);
		game.tap(20, 100);
		waitForPage(2);
	}

	@Test
	public void theAdvertOpensTheMarketAndTheCornerTheWebPage() {
		launch();
		// The bottom centre of the screen, 240,310, is the advert.
		game.tap(PAGE / 2, 310);
		Intent market = shadowOf(game.program).getNextStartedActivity();
		assertEquals(game.program.getString(R.string.market_link), market.getDataString());
		// One tap starts exactly one activity.
		assertNull(shadowOf(game.program).getNextStartedActivity());
		// The left corner just above the advert opens the web page.
		game.tap(20, 270);
		assertEquals("http://pages.example/game", shadowOf(game.program).getNextStartedActivity().getDataString());
		assertNull(shadowOf(game.program).getNextStartedActivity());
		// The corner beside the advert opens only the web page
		game.tap(20, 310);
		assertEquals("http://pages.example/game", shadowOf(game.program).getNextStartedActivity().getDataString());
		assertNull(shadowOf(game.program).getNextStartedActivity());
		assertEquals(1, game.view.gameState);
	}
}
