package com.calrolix.SinisterPlanetAd;

final class ScoreRecord {
	/**
	 * Points and wave come from the constructor arguments and are package-visible.
	 */
	ScoreRecord(String uuid, String name, int points, int wave) {

		this.uuid = uuid;
		this.name = name;
		this.points = points;
		this.wave = wave;

	}

	private String uuid;
	int points;
	int wave;
	String name;
}
