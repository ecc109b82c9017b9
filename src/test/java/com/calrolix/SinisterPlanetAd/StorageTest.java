/*
 * Checks SettingsStore defaults and writes, and DatabaseAdapter's score queries: their order, the
 * one-week filter and the local-only filter. Each test opens the adapter and empties
 * local_highscores first. names turns a cursor into "name points" strings and closes it.
 */
package com.calrolix.SinisterPlanetAd;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The kept settings and the score tables.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private DatabaseAdapter db;

	@Before
	public void open() {
		db = new DatabaseAdapter(context).open();
		// Emptied before each test, so rows from other tests never appear in the lists.
		db.execute("delete from local_highscores");
	}

	@After
	public void close() {
		db.close();
	}

	private static List<String> names(Cursor c) {
		List<String> names = new ArrayList<String>();
		while (c.moveToNext()) names.add(c.getString(c.getColumnIndex("name")) + " " + c.getInt(c.getColumnIndex("points")));
		c.close();
		return names;
	}

	@Test
	public void settingsStartAtTheirDefaultsAndKeepWhatWasPut() {
		// Unset keys read as their defaults: 75, 10 and, below, 0.
		assertEquals(75, SettingsStore.getSetting(context, "gameSpeed"));
		assertEquals(10, SettingsStore.getSetting(context, "soundLevel"));
		SettingsStore.putSetting(context, "gameSpeed", 125);
		SettingsStore.putSetting(context, "soundLevel", 0);
		assertEquals(125, SettingsStore.getSetting(context, "gameSpeed"));
		assertEquals(0, SettingsStore.getSetting(context, "soundLevel"));
		assertEquals(0, SettingsStore.getSetting(context, "fireButtonPosition"));
	}

	@Test
	public void scoresAreListedByPointsForAllTimeThisWeekAndLocalOnly() {
		// Both times come from SQLite's own clock and datetime format, one an hour old and one
		// eight days old, so the week filter compares like with like.
		Cursor now = db.rawQuery("select datetime('now', '-1 hours'), datetime('now', '-8 days')", null);
		now.moveToFirst();
		String recent = now.getString(0), old = now.getString(1);
		now.close();
		// The apostrophe checks that a name with a quote is stored intact.
		db.insertScore("a", "O'Neil", 300, 2, recent, "L", "local_highscores");
		db.insertScore("b", "Old", 900, 5, old, "L", "local_highscores");
		// The only row marked R, which queryLocalScores leaves out.
		db.insertScore("c", "Remote", 600, 4, recent, "R", "local_highscores");

		// Query 0 lists every row by points, highest first.
		assertEquals(List.of("Old 900", "Remote 600", "O'Neil 300"), names(db.queryHighscores(0)));
		// Query 1 keeps only rows from the past week, so Old, at eight days, drops out.
		assertEquals(List.of("Remote 600", "O'Neil 300"), names(db.queryHighscores(1)));
		Cursor local = db.queryLocalScores();
		// Only the L rows, still highest first.
		assertEquals(List.of("Old 900", "O'Neil 300"), names(local));
		local = db.queryLocalScores();
		local.moveToFirst();
		// The cursor also carries uuid, time and wave for the top row.
		assertEquals("b", local.getString(local.getColumnIndex("uuid")));
		assertEquals(old, local.getString(local.getColumnIndex("time")));
		assertEquals(5, local.getInt(local.getColumnIndex("wave")));
		local.close();
	}
}
