/*
 * Holds the game's shared state in static fields that the view, menus, settings code and tests
 * read and write directly. Every value therefore lasts for the life of the process rather than one
 * activity, and tests reset the fields they rely on.
 */
package com.calrolix.SinisterPlanetAd;

/**
 * Global static game settings and state shared by the other classes.
 */
public final class Globals {
	public static String version = "1.7";
	private static float minScale = 1;
	private static float maxScale = 0;
	public static int worldWidth = 1280;
	public static int worldHeight = 1280;
	/**
	 * Set from the drawing surface at launch; the tests' 480 by 320 surface gives 480 and 320.
	 */
	public static int screenHeight;
	private static int STATE_TITLE = 1;
	private static int STATE_PLAYING = 2;
	private static int STATE_PAUSED = 3;
	private static int STATE_OVER = 4;
	private static int STATE_WIN = 5;
	private static int STATE_LOAD = 6;
	private static int STATE_OPTIONS = 7;
	static long cash=0;
	/**
	 * Spike speed and firing chance grow with the level, up to fixed caps.
	 */
	static int wave=1;
	static long now=0;
	/**
	 * Compared against 15000 and 20000 for the score achievements.
	 */
	static long score=0;
	static boolean baseWave=false;
	static boolean planetDestroyed=false;
	/**
	 * 10 with sound on and 0 with it off, as the Options menu toggles and saves it; soundLabel
	 * holds the matching text.
	 */
	static int soundLevel = 10;
	static String soundLabel="Sound: on" ;
	/**
	 * 0 puts the fire button top right and 1 bottom right, matching fireButtonLabel; the value is
	 * saved as the fireButtonPosition setting.
	 */
	static int fireButtonPosition=0;
	static String fireButtonLabel="Fire: top right";
	/**
	 * Rocket and Spike multiply their movement and turn rates by gameSpeed + speedBonus.
	 */
	static float gameSpeed=0.5f;
	static boolean arcadeMode=false;
	static float speedBonus=0;
	static String modeLabel="easy";
	/**
	 * 1 shows the planet and 0 hides it; a saved 0 is read back at the next launch, while a new
	 * process starts at 1.
	 */
	static int planetDisplay=1;
	private static int menuIndex=0;
	static String planetLabel="on";
	/**
	 * In challenge mode, kill times are not recorded and Spikes neither shoot nor attack.
	 */
	static boolean challengeMode=false;
    static boolean downloadScores=false;
    public static float density = 1;
	public static float cameraX;
	public static float cameraY;
	public static float cameraVelocityX;
	public static float cameraVelocityY;
	/**
	 * All three must be above 0 for the all-weapons achievement.
	 */
	static int cannonLevel=0;
	static int engineLevel=0;
	static int shieldLevel=0;
	static int podLevel=0;
	static int ecmLevel=0;
	static int turretLevel=0;
	public static int screenWidth;
	static int fireInterval=8;
	static int shotSpread=2;
	static int shotSpeed=8;
	static float thrustFactor=2;
	static float health=100;
	static float damageFactor=1;
	static float ecmChargeRate=0.1f;
	private double randomSeed = Math.random();
	
}
