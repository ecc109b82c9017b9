/*
 * Sets CompletionStats and Globals directly before each test, with no game running. Each
 * pickAchievement call is expected to return one newly earned award id, or 0 when none is due, so
 * the tests check results one call at a time.
 */
package com.calrolix.SinisterPlanetAd;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * The awards: which play unlocks which, the completion percentage, and keeping them.
 */
@RunWith(RobolectricTestRunner.class)
public class CompletionStatsTest {
	@Before
	public void reset() {
		MainView.appContext = RuntimeEnvironment.getApplication();
		CompletionStats.achievementKeys = MainView.appContext.getResources().getStringArray(R.array.achievements_short_description);
		Arrays.fill(CompletionStats.unlocked, false);
		CompletionStats.aliensKilled = 0;
		CompletionStats.witchspaceCount = 0;
		CompletionStats.unhurtWaves = 0;
		Globals.score = 0;
		Globals.cannonLevel = 0;
		Globals.engineLevel = 0;
		Globals.shieldLevel = 0;
		Globals.challengeMode = false;
		Arrays.fill(Alien3.slots, null);
		// Twenty kills at time 0 push out any recent kill times a previous test left, so every
		// test starts with only old kills recorded.
		kills(20, 0);
	}

	private static void kills(int count, long time) {
		for (int i = 0; i < count; i++) CompletionStats.recordKillTime(time);
	}

	@Test
	public void eachRuleUnlocksItsAwardOnceInOrder() {
		CompletionStats.aliensKilled = 500;
		CompletionStats.witchspaceCount = 5;
		Globals.score = 15000;
		Globals.cannonLevel = Globals.engineLevel = Globals.shieldLevel = 1;
		// None of these values earns an award yet. The raised values below earn six awards,
		// returned in ascending id order, one per call, then 0.
		assertEquals(0, CompletionStats.pickAchievement());
		CompletionStats.aliensKilled = 3001;
		CompletionStats.unhurtWaves = 2;
		CompletionStats.witchspaceCount = 6;
		Globals.score = 20001;
		int[] expected = { 1, 2, 5, 7, 11, 12, 0 };
		for (int id : expected) assertEquals(id, CompletionStats.pickAchievement());
		CompletionStats.unhurtWaves = 1;
		// Awards 4 and 6 depend on unhurtWaves alone here: 2 earned neither, 1 earns 4 and 3 earns
		// 6.
		assertEquals(4, CompletionStats.pickAchievement());
		CompletionStats.unhurtWaves = 3;
		assertEquals(6, CompletionStats.pickAchievement());
		assertEquals(0, CompletionStats.pickAchievement());
	}

	@Test
	public void twentyQuickKillsAwardTheFastKillAwards() {
		long now = System.currentTimeMillis();
		kills(19, now);
		assertEquals(0, CompletionStats.pickAchievement());
		Globals.challengeMode = true;
		kills(1, now);
		assertEquals(0, CompletionStats.pickAchievement());
		Globals.challengeMode = false;
		// Nineteen kills now, after one from 20 seconds ago, earn 13 but not 14; the kills made
		// during challenge mode were not recorded.
		kills(1, now - 20000);
		kills(19, now);
		assertEquals(13, CompletionStats.pickAchievement());
		assertEquals(0, CompletionStats.pickAchievement());
		// One more kill now makes the recent kills earn 14 as well, and each award is returned
		// only once.
		kills(1, now);
		assertEquals(14, CompletionStats.pickAchievement());
		assertEquals(0, CompletionStats.pickAchievement());
	}

	@Test
	public void savedAwardsAndCountsLoadBackAndGiveTheScore() {
		CompletionStats.unlock(1);
		CompletionStats.unlock(7);
		CompletionStats.unlock(20);
		assertEquals(15, CompletionStats.getScore());
		CompletionStats.aliensKilled = 1234;
		CompletionStats.witchspaceCount = 6;
		CompletionStats.saveStats();

		// Setting every flag true shows that loadStats overwrites all flags from the saved rows,
		// the false ones included.
		Arrays.fill(CompletionStats.unlocked, true);
		CompletionStats.aliensKilled = 0;
		CompletionStats.witchspaceCount = 0;
		CompletionStats.loadStats();

		assertEquals(1234, CompletionStats.aliensKilled);
		assertEquals(6, CompletionStats.witchspaceCount);
		for (int i = 1; i <= 20; i++) assertEquals("award " + i, i == 1 || i == 7 || i == 20, CompletionStats.isUnlocked(i));
		assertEquals(15, CompletionStats.getScore());
	}
}
