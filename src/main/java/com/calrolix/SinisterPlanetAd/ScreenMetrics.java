package com.calrolix.SinisterPlanetAd;

/**
 * Global static game settings and state shared by the other classes.
 */
public final class ScreenMetrics {
	public static String version = "1.7";
	private static float minScale = 1;
	private static float maxScale = 0;
	public static int viewWidth = 1280;
	public static int viewHeight = 1280;
	public static int difficultyLevel;
	private static int STATE_TITLE = 1;
	private static int STATE_PLAYING = 2;
	private static int STATE_PAUSED = 3;
	private static int STATE_OVER = 4;
	private static int STATE_WIN = 5;
	private static int STATE_LOAD = 6;
	private static int STATE_OPTIONS = 7;
	static long startTime=0;
	/**
	 * Spike speed and firing chance grow with the level, up to fixed caps.
	 */
	static int level=1;
	static long elapsedTime=0;
	/**
	 * Compared against 15000 and 20000 for the score achievements.
	 */
	static long scoreTotal=0;
	static boolean paused=false;
	static boolean musicOn=false;
	static int maxEnemies = 10;
	static String soundLabel="Sound: on" ;
	static int soundIndex=0;
	static String fireLabel="Fire: top right";
	/**
	 * Rocket and Spike multiply their movement and turn rates by volume + fadeLevel.
	 */
	static float volume=0.5f;
	static boolean showHints=false;
	static float fadeLevel=0;
	static String difficulty="easy";
	static int speedLevel=1;
	private static int menuIndex=0;
	static String vibrationLabel="on";
	/**
	 * In demo mode, kill times are not recorded and Spikes neither shoot nor attack.
	 */
	static boolean demoMode=false;
    static boolean adLoading=false;
    public static float scale = 1;
	public static float shipX;
	public static float shipY;
	public static float shipAngle;
	public static float shipSpeed;
	/**
	 * All three must be above 0 for the all-weapons achievement.
	 */
	static int hasWeaponA=0;
	static int hasWeaponB=0;
	static int hasWeaponC=0;
	static int bonusA=0;
	static int bonusB=0;
	static int bonusC=0;
	public static int lives;
	static int maxBullets=8;
	static int startLives=2;
	static int bulletSpeed=8;
	static float maxTurnRate=2;
	static float maxRange=100;
	static float difficultyScale=1;
	static float smoothing=0.1f;
	private double randomSeed = Math.random();
	
}
