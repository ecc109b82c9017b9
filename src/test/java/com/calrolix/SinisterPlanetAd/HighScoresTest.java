/*
 * Starts a ScoreServer and passes the address it returns to the game through the
 * sinisterplanet.scores.url property. Both score tables are emptied before each test, so uploads,
 * downloads and loads run against real SQL and HTTP. Rows carry uuid, name, points, wave, time and
 * source, and source marks local rows L and downloaded ones R.
 */
package com.calrolix.SinisterPlanetAd;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;

import com.calrolix.scoreserver.ScoreServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Downloading the score server's records into the hall of fame, and loading it for display.
 */
@RunWith(RobolectricTestRunner.class)
public class HighScoresTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final ScoreServer server = new ScoreServer();
	private DatabaseAdapter db;

	@Before
	public void setUp() throws Exception {
		System.setProperty("sinisterplanet.scores.url", server.start(0));
		db = new DatabaseAdapter(context).open();
		db.execute("delete from local_highscores");
		db.execute("delete from remote_highscores");
	}

	@After
	public void tearDown() {
		db.close();
		server.stop();
		System.clearProperty("sinisterplanet.scores.url");
	}

	private void local(String uuid, String name, int points, String time) {
		// Every local row gets wave 3 and source L; the wave comes back in loadScores' results.
		db.insertScore(uuid, name, points, 3, time, "L", "local_highscores");
	}

	private List<String> rows(String sql, String... args) {
		List<String> rows = new ArrayList<String>();
		Cursor c = db.rawQuery(sql, args);
		while (c.moveToNext()) rows.add(c.getString(0));
		c.close();
		return rows;
	}

	@Test
	public void downloadSkipsAMalformedRecordAndAddsOnlyScoresNotHeld() {
		local("u1", "Ace", 5000, "2024-01-02 10:00");
		// a name holding "=" comes back from the server as a record that does not split right
		local("u2", "a=b", 300, "2024-01-02 10:00");
		local("u3", "Bob", 2000, "2024-01-02 10:00");
		HighScores.uploadScores(context);
		db.execute("delete from local_highscores");
		// u1 was uploaded as Ace and is renamed locally only afterwards, so the download must keep
		// the local row and its new name for a uuid it already holds.
		local("u1", "Ace here", 5000, "2024-01-02 10:00");

		HighScores.downloadScores(context);

		assertEquals(List.of("u1=Ace=5000=R", "u3=Bob=2000=R"),
				rows("select uuid||'='||name||'='||points||'='||source from remote_highscores order by uuid"));
		assertEquals(List.of("u1=Ace here=L", "u3=Bob=R"),
				rows("select uuid||'='||name||'='||source from local_highscores order by uuid"));
		// The downloaded u3 keeps the time it was uploaded with, not the time of the download.
		assertEquals(List.of("2024-01-02 10:00"), rows("select time from local_highscores where uuid = ?", "u3"));
	}

	@Test
	public void loadFillsAllTimeThenThisWeekHidingProfaneNames() {
		for (int i = 1; i <= 12; i++) local("old" + i, "Old" + i, i * 1000, "2001-01-01 00:00");
		// Taking now from SQLite itself puts the new rows on the database's own clock, so they
		// fall within this week.
		String now = rows("select datetime('now')").get(0);
		local("new1", "New", 500, now);
		local("new2", "Big Balls", 99000, now);

		ScoreRecord[] scores = HighScores.loadScores(context);

		// Twenty slots: the all-time top ten from index 0, highest first, then this week's from
		// index 10, with unfilled slots at 0 points. Big Balls at 99000 appears in neither half.
		assertEquals(20, scores.length);
		for (int i = 0; i < 10; i++) {
			assertEquals("Old" + (12 - i), scores[i].name);
			assertEquals((12 - i) * 1000, scores[i].points);
		}
		assertEquals("New", scores[10].name);
		assertEquals(500, scores[10].points);
		assertEquals(3, scores[10].wave);
		for (int i = 11; i < 20; i++) assertEquals(0, scores[i].points);
	}
}
