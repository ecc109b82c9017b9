/*
 * Runs a game to its end, types a name on the on-screen keyboard and follows that score from the
 * local table to a local ScoreServer and back into the hall of fame. Each test starts a fresh
 * server on a free port and publishes its address in a system property before the harness is
 * built. Afterwards it closes the game, stops the server and clears the property.
 * playUntilGameOver is shared with other tests: it steers with the stick until health runs out.
 * tapKey holds each key over a few game ticks.
 */
package com.calrolix.SinisterPlanetAd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.calrolix.scoreserver.ScoreServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NameEntryTest {
	private ScoreServer server;
	private String url;
	private GameHarness game;

	@Before
	public void launch() throws Exception {
		server = new ScoreServer();
		// Port 0 lets the server pick a free port; the returned base URL is also used below to
		// read scores straight from the server.
		url = server.start(0);
		// Set before the harness is created, so the game launched next can see this server's
		// address.
		System.setProperty("sinisterplanet.scores.url", url);
		game = new GameHarness();
		// Every test begins from state 1, the same state the OK press below returns to.
		game.waitForState(1);
	}

	@After
	public void close() {
		game.close();
		server.stop();
		System.clearProperty("sinisterplanet.scores.url");
	}

	/** Starts a battle game on the first planet and flies into enemies until the ship is lost. */
	static void playUntilGameOver(GameHarness game) {
		MenuTest.startGame(game, 1);
		// A tiny health means the first collision takes it to zero or below.
		Globals.health = 0.01F;
		// Presses the stick at its centre, 64,256; the moves below pull it 40 px off centre.
		game.touch(MotionEvent.ACTION_DOWN, 64, 256);
		game.waitFor("the ship to crash", () -> {
			ShipSprite ship = game.view.playerShip;
			Ship near = null;
			for (Ship s : Ship.ships) {
				// Keeps the nearest enemy by straight-line distance; empty pool slots are null and
				// skipped.
				if (s != null && (near == null || Math.hypot(s.x - ship.x, s.y - ship.y) < Math.hypot(near.x - ship.x, near.y - ship.y))) near = s;
			}
			if (near != null) {
				// Screen bearing from ship to enemy, so the stick is pushed toward it: an enemy
				// straight to the right gives a = 0 and a touch at 104,256.
				double a = Math.atan2(near.y - ship.y, near.x - ship.x);
				game.touch(MotionEvent.ACTION_MOVE, (float) (64 + 40 * Math.cos(a)), (float) (256 + 40 * Math.sin(a)));
			}
			// The predicate is polled repeatedly, so each check re-aims the stick at whichever
			// enemy is nearest then.
			return Globals.health <= 0;
		});
		game.touch(MotionEvent.ACTION_UP, 64, 256);
	}

	/** Taps a key of the on-screen keyboard, held over a few game frames. */
	private void tapKey(float x, float y) {
		double start = game.view.elapsedTicks;
		// The tick count is read before the press, so the touch is held until more than three
		// ticks have passed.
		game.press(x, y, "a key", () -> game.view.elapsedTicks > start + 3);
	}

	@Test
	public void typedNameIsSavedUploadedAndDownloadedIntoTheHallOfFame() {
		// A fresh settings table has normal speed, which enters names
		playUntilGameOver(game);
		// Game over at the default speed leads to state 4, name entry.
		game.waitForState(4);
		// rub out on the empty name, Q W E, rub out, R, then OK
		tapKey(376, 256);
		tapKey(48, 160);
		tapKey(86, 160);
		tapKey(124, 160);
		// Removes the E just typed, leaving QW before R is added.
		tapKey(376, 256);
		tapKey(162, 160);
		// OK keeps the name and returns to state 1.
		game.press(414, 256, "OK", () -> game.view.gameState == 1);
		// The server's listing is expected to hold name, score and wave between = signs, which
		// picks out this run alone.
		String record = "=QWR=" + Globals.score + "=" + Globals.wave + "=";
		DatabaseAdapter db = new DatabaseAdapter(game.program).open();
		Cursor c = db.queryLocalScores();
		assertTrue(c.moveToFirst());
		assertEquals("QWR", c.getString(c.getColumnIndex("name")));
		c.close();
		// Polled, because the upload goes on after OK has returned to the title.
		game.waitFor("the upload", () -> String.valueOf(HttpRequest.httpGet(url + "score2.php?gameid=3").body).contains(record));

		// Forget the local copy and the hall of fame, so only the download can bring it back
		db.execute("delete from local_highscores");
		db.close();
		// One empty record fills every slot, so any QWR seen later can only have come from the
		// download.
		Arrays.fill(HighScores.scores, new ScoreRecord("", "", 0, 0));
		game.key(KeyEvent.KEYCODE_MENU);
		game.waitForState(5);
		MenuTest.tapLabel(game, "Download scores");
		game.waitForState(1);
		// downloadScores is cleared once the download has finished.
		game.waitFor("the download", () -> !Globals.downloadScores);
		// The title loaded the hall of fame as the download began: back to the title reloads it
		game.key(KeyEvent.KEYCODE_MENU);
		MenuTest.tapLabel(game, "Resume");
		// The hall of fame reloads on the way back to the title and reads the table that the
		// download refilled.
		game.waitFor("the hall of fame", () -> Arrays.stream(HighScores.scores).anyMatch(s -> s != null && "QWR".equals(s.name)));
	}
}
