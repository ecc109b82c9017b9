/*
 * Tracks play statistics and achievement unlocks in static state that every caller shares. Kill,
 * witchspace and damage counters feed pickAchievement, which unlocks and returns at most one new
 * achievement id per call. saveStats and loadStats copy the counters and unlock flags to and from
 * the game-stat store through DatabaseAdapter, keyed by achievementKeys. Flags and keys are
 * indexed by achievement id, and slot 0 is skipped, so 0 can mean none.
 */
package com.calrolix.SinisterPlanetAd;

import android.util.Log;

public final class CompletionStats {
	/**
	 * Holds the last 20 kill times, oldest at index 0 and newest at 19. A zero at index 0 means
	 * fewer than 20 kills have been recorded.
	 */
	private static long[] recentKillTimes = new long[20];
	static int aliensKilled = 0;
	static int witchspaceCount = 0;
	static boolean damagedThisWave = false;
	static boolean[] unlocked = new boolean[100];
	static String[] achievementKeys = new String[100];
	static String[] achievementDescriptions = new String[100];
	static int unhurtWaves = 0;

	private static int ACH_KILLS_500 = 1;
	private static int ACH_KILLS_3000 = 2;
	private static int ACH_KILLS_10000 = 3;
	private static int ACH_LEVEL_1 = 4;
	private static int ACH_LEVEL_2 = 5;
	private static int ACH_LEVEL_3_UP = 6;
	private static int ACH_WITCHSPACE_5 = 7;
	private static int ACH_WITCHSPACE_10 = 8;
	private static int ACH_ALL_WEAPONS = 9;
	public static int BONUS_TIER_1 = 10;
	private static int ACH_SCORE_15000 = 11;
	private static int ACH_SCORE_20000 = 12;
	private static int ACH_FAST_KILLS_30S = 13;
	private static int ACH_FAST_KILLS_15S = 14;
	public static int BONUS_TIER_2 = 15;
	public static int BONUS_TIER_3 = 16;
	public static int BONUS_TIER_4 = 17;
	public static int BONUS_TIER_5 = 18;
	public static int BONUS_TIER_6 = 19;
	public static int BONUS_TIER_7 = 20;

	/**
	 * Checks goals in a fixed order and returns the first achievement this call unlocked, or 0.
	 * Each check returns at once, so goals met together come out one per call: with 3500 kills the
	 * first call returns ACH_KILLS_500 and the next returns ACH_KILLS_3000.
	 */
	static int pickAchievement() {
		if (aliensKilled > 500 && unlock(ACH_KILLS_500)) return ACH_KILLS_500;
		if (aliensKilled > 3000 && unlock(ACH_KILLS_3000)) return ACH_KILLS_3000;
		if (aliensKilled > 10000 && unlock(ACH_KILLS_10000)) return ACH_KILLS_10000;

		if (unhurtWaves == 1 && unlock(ACH_LEVEL_1)) return ACH_LEVEL_1;
		if (unhurtWaves == 2 && unlock(ACH_LEVEL_2)) return ACH_LEVEL_2;
		if (unhurtWaves > 2 && unlock(ACH_LEVEL_3_UP)) return ACH_LEVEL_3_UP;
		
		if (witchspaceCount > 5 && unlock(ACH_WITCHSPACE_5)) return ACH_WITCHSPACE_5;
		if (witchspaceCount > 10 && unlock(ACH_WITCHSPACE_10)) return ACH_WITCHSPACE_10;
		
		if (Globals.cannonLevel > 0 && 
			Globals.engineLevel > 0 &&
			Globals.shieldLevel > 0 &&
			Alien3.countOfType(0)+Alien3.countOfType(1)>0 &&
			unlock(ACH_ALL_WEAPONS)
			) return ACH_ALL_WEAPONS;

		if (Globals.score > 15000 && unlock(ACH_SCORE_15000)) return ACH_SCORE_15000;
		if (Globals.score > 20000 && unlock(ACH_SCORE_20000)) return ACH_SCORE_20000;

		// Index 0 holds the 20th most recent kill, so this test means 20 kills in the last 30
		// seconds, and the next test means 20 in the last 15.
		if (recentKillTimes[0] != 0 && recentKillTimes[0] > System.currentTimeMillis() - 30000 && unlock(ACH_FAST_KILLS_30S)) return ACH_FAST_KILLS_30S;
		if (recentKillTimes[0] != 0 && recentKillTimes[0] > System.currentTimeMillis() - 15000 && unlock(ACH_FAST_KILLS_15S)) return ACH_FAST_KILLS_15S;
		return 0;
	}

	/**
	 * Opens a fresh adapter for each read and strips apostrophes as writeStat does, so both use
	 * the same stored key. It returns 0 on any exception, and the finally block closes the adapter
	 * either way.
	 */
	private static int readStat(String key)  {
		DatabaseAdapter catalogueOpenHelper = null;
        try {
            catalogueOpenHelper = new DatabaseAdapter(MainView.appContext);
			catalogueOpenHelper.open();
			return catalogueOpenHelper.getGameStat(key.replace("'",""));
		} catch (Exception e) {
			Log.d("fetchStat", e.getMessage());
		} finally {
			if (catalogueOpenHelper != null) catalogueOpenHelper.close();
		}
		return 0;
	}

	/**
	 * Shifts the times left and appends the newest. Kills in challenge mode are not recorded.
	 */
	public static void recordKillTime(long time) {
		if (Globals.challengeMode) return;
		for (int x=1; x<recentKillTimes.length; x++) {
			recentKillTimes[x-1] = recentKillTimes[x];
		}
		recentKillTimes[recentKillTimes.length-1] = time;
	}

	private static void writeStat(String key, int value)  {
		DatabaseAdapter catalogueOpenHelper = new DatabaseAdapter(MainView.appContext);
		catalogueOpenHelper.open();
		catalogueOpenHelper.saveGameStat(key.replace("'",""), value);
		catalogueOpenHelper.close();        
	}

	public static boolean unlock(int id) {
		if (!unlocked[id]) { unlocked[id] = true; return true; }
		return false;
	}

	public static void saveStats() {
		writeStat("aliensKilled",aliensKilled);
		writeStat("witchspaceCounter",witchspaceCount);

		for (int i=1; i<achievementKeys.length; i++) {
			writeStat(achievementKeys[i], unlocked[i]?1:0);
		}
	}

	public static boolean isUnlocked(int i) {
		return unlocked[i];
	}

	/**
	 * Gives five points for each unlocked id from 1 to 99, so the most is 495.
	 */
	public static int getScore() {
		int total = 0;
		for (int i=1; i<achievementKeys.length; i++) {
			if (unlocked[i]) total += 5;
		}
		return total;
	}

	public static void loadStats() {
		aliensKilled = readStat("aliensKilled");
		witchspaceCount = readStat("witchspaceCounter");
		for (int i=1; i<achievementKeys.length; i++) {
			if (readStat(achievementKeys[i]) == 1) unlocked[i] = true; else unlocked[i] = false;
		}
	}
}
