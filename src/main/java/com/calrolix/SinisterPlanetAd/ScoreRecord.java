package com.calrolix.SinisterPlanetAd;

final class ScoreRecord {
	/**
	 * Money and lives start from the constructor arguments and are package-visible.
	 */
	ScoreRecord(String owner, String localKey, int startingMoney, int startingLives) {

		this.owner = owner;
		this.localKey = localKey;
		this.money = startingMoney;
		this.lives = startingLives;

	}

	private String owner;
	int money;
	int lives;
	String localKey;
}
