package com.calrolix.SinisterPlanetAd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	private GameHarness game;

	@Before
	public void launch() {
		game = new GameHarness();
	}

	@After
	public void close() {
		game.close();
	}

	@Test
	public void reachesTheTitleScreenAfterLoading() {
		assertNotNull(game.program.findViewById(R.id.ad));
		assertNotNull(game.program.findViewById(R.id.advertising_banner_view));
		game.waitForState(1);
		assertEquals(480, Globals.screenWidth);
		assertEquals(320, Globals.screenHeight);
	}
}
