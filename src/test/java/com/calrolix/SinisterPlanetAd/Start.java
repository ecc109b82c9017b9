/*
 * Launches the game in Robolectric against a ScoreServer, runs it for a set time and saves the
 * screen as a PNG. The server's address is published before the harness is built. The finally
 * block closes the game and stops the server even if the run or the write fails.
 */
package com.calrolix.SinisterPlanetAd;

import android.graphics.Bitmap;

import com.calrolix.scoreserver.ScoreServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: `mvn test -Dtest=Start` launches the game in Robolectric with the score server
 * stand-in, lets it run and writes the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void run() throws Exception {
		ScoreServer server = new ScoreServer();
		System.setProperty("sinisterplanet.scores.url", server.start(0));
		GameHarness game = new GameHarness();
		try {
			// The seconds system property sets the run length, and it is 5 when unset.
			game.run(Long.getLong("seconds", 5) * 1000);
			// Taken after the run, so it shows the screen the game had reached.
			Bitmap screen = game.holder.screen();
			File file = new File("target/screen.png");
			try (FileOutputStream out = new FileOutputStream(file)) {
				screen.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screen written to " + file.getAbsolutePath() + ", game state " + game.view.gameState);
		} finally {
			game.close();
			server.stop();
		}
	}
}
