/*
 * Runs the whole game on one SurfaceView: it decodes bitmaps, fonts, sounds and saved settings,
 * turns touches into actions, advances the game by one tick each time updateFrame is called, and
 * provides the drawing helpers for every screen. An integer gameState chooses the current screen
 * (title, play, menus, name entry, trade-in, choosers and the planet sequence). A second integer,
 * waveStep, steps the wave script during play: setup, spawning stages, end tests, game over and
 * planet destruction. onTouchEvent only records up to 20 pointer positions and up/down flags;
 * updateFrame then passes each recorded point to handleTap, which acts according to gameState.
 * Most game data sits in static fields of Globals, CompletionStats and the sprite pools, which
 * startGame and clearPools reset and the drawing methods read back.
 */
package com.calrolix.SinisterPlanetAd;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.UUID;

/**
 * View and game controller in one object; it registers itself as its own SurfaceHolder callback,
 * so the draw thread starts when the surface first appears.
 */
public class MainView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Set only by the two-argument constructor, so other classes can reach the live view through
     * it.
     */
    public static MainView instance;
    /**
     * Filled in by init with the view's context.
     */
    public static Context appContext;
    /**
     * When true, startGame skips creating the 300 background star particles.
     */
    public static boolean introDone = false;

    /**
     * When true, applyDamage takes no health, and startGame jumps straight to the trade-in screen
     * at wave 4 with 150000 cash.
     */
    private static boolean cheatMode = false;
    /**
     * Defaults that init replaces with the display's pixel size; startGame uses them for the
     * ship's first screen position.
     */
    private static int screenWidth = 480;
    private static int screenHeight = 320;

    // Hints support
    private static boolean hintShown[] = new boolean[22];
    /**
     * Replaced in loadAssets by the game_hints string array; showHint indexes it with the HINT_
     * constants below and marks hintShown at the same index, so each hint appears at most once per
     * process.
     */
    private static String hintTexts[] = new String[20];
    /**
     * Indexes into hintTexts and hintShown; each is passed to showHint where its situation first
     * arises in play.
     */
    private static final int HINT_GEM = 0;
    private static final int HINT_COLLECT_GEMS = 1;
    static int HINT_DESTROYED = 2;
    private static final int HINT_SMART_BOMB = 3;
    private static final int HINT_NORMAL_MODE = 4;
    private static final int HINT_POD = 5;
    private static final int HINT_GEM_CASH = 6;
    private static final int HINT_GOLD_ASTEROID = 7;
    private static final int HINT_BASE_WAVE = 8;

    /**
     * Frame arrays come from SpriteSheet; the matching "hit" arrays are built in loadAssets from
     * frame 0 of the normal sheet.
     */
    Bitmap[] alienSixHitFrames;
    Bitmap hudBitmap;
    /**
     * Decoded at once in init, before the background load starts, unlike most bitmaps, which
     * loadAssets fills in later.
     */
    Bitmap neolithicBitmap;
    Bitmap[] arrowFrames;
    Bitmap surfaceBitmap;
    Bitmap starBitmap;
    Bitmap backgroundBitmap;
    /**
     * MenuLabels shown on the menu and pause screens; null means updateFrame builds a fresh one on
     * the next frame, and handleTap nulls it whenever it leaves those screens.
     */
    MenuLabels menu;
    private Resources resources;
    /**
     * Background planet sprite; loadPlanet replaces it, and wave setup or startGame set it to null
     * so the next wave setup reloads it.
     */
    private TiledSprite planet;
    private Bitmap[] shipFrames;
    private Bitmap[] thrustFrames;
    private Bitmap[] asteroidFrames64;
    private Bitmap[] asteroidFrames32;
    private Bitmap[] goldAsteroidFrames;
    Bitmap[] alienSevenFrames;
    private Bitmap[] gunnerFrames;
    private Bitmap[] alienSevenHitFrames;
    private Bitmap[] crystalOffFrames;
    private Bitmap[] crystalOnFrames;
    private Bitmap[] turretFrames;
    private Bitmap[] flagFrames;
    private Bitmap[] shipsLeftFrames;
    private Bitmap scannerBitmap;
    private Bitmap[] scannerReadoutFrames;
    private Bitmap fireButtonBitmap;
    private Bitmap ecmButtonBitmap;
    private Bitmap menuStripBitmap;
    /**
     * Delay in milliseconds between PathAlien spawns; wave setup sets it to 60000, and each spawn
     * multiplies it by 0.8 with a floor of 8000.
     */
    private long waveSpawnInterval;
    /**
     * Reset to false by startGame and by each wave setup.
     */
    private boolean waveSpawned;
    /**
     * Witchspace flag: set when the gem total reaches zero, and cleared at setup of every wave
     * that is a multiple of 5. While it is set, stage waits are shorter, asteroids are not
     * refilled, and the flag is passed on to each Spike and Worm.
     */
    private boolean witchspaceActive;
    /**
     * Score threshold for the arcade bonus health: 10000 first, then 20000, then every further
     * 20000.
     */
    private long nextLifeScore;
    /**
     * Challenge formation block, max(1, wave / 3); stage n of a challenge wave calls
     * spawnWave((challengeWave - 1) * 4 + n).
     */
    private int challengeWave;
    /**
     * Sum of the counts returned by spawnWave in the current challenge wave; the end test divides
     * challengeKills by it to get the kill rate.
     */
    private float challengeTotal;
    /**
     * Wall-clock time in milliseconds before which arcade pod drops are held back; startGame sets
     * it 30 s ahead and each drop moves it on.
     */
    private long nextPowerupTime;
    /**
     * Running x position while drawTitleScreen lays out each row of keys.
     */
    private int keyRowX;
    public int resumeState;
    private Bitmap xBitmap;
    private int lastTouchIndex;
    private Bitmap logoBitmap;
    private Bitmap touchscreenBitmap;
    private float menuScrollX;
    private Bitmap healthBitmap;
    private Bitmap[] baseFrames;
    private Bitmap cannonPowerupBitmap;
    private Bitmap shieldPowerupBitmap;
    private Bitmap podPowerupBitmap;
    private Bitmap ecmPowerupBitmap;
    private Bitmap enginePowerupBitmap;
    private Bitmap turretPowerupBitmap;
    private Bitmap healthPowerupBitmap;
    private Bitmap powerupBorderBitmap;
    private Bitmap nextWaveBitmap;
    private Bitmap cashBitmap;
    private Bitmap cashTotalBitmap;
    private Bitmap[] powerupBoxFrames;
    private Bitmap[] powerupPriceFrames;
    private Bitmap[] scoreDigitFrames;
    private Bitmap[] smallDigitFrames;
    private Bitmap dollarSignBitmap;
    private Bitmap emptyStarBitmap;
    private Bitmap lockBitmap;
    private Bitmap footerBitmap;
    private Bitmap advertBitmap;
    private float menuScrollY;
    private float menuTargetX;
    private float menuTargetY;
    private float titleX;
    private float titleY;
    /**
     * Both flags are written by onTouchEvent from the latest MotionEvent and read by handleTap on
     * the next frames; touchDownEvent is also true while a finger moves.
     */
    private boolean touchUp;
    private boolean touchDownEvent;
    /**
     * Base colour and per-channel step for the hall of fame rows; drawHallOfFame keeps each
     * channel between 128 and 255 by reversing its step at the edges.
     */
    private int hallRed;
    private int hallGreen;
    private int hallBlue;
    private int hallRedStep;
    private int hallGreenStep;
    private int hallBlueStep;
    /**
     * Set to 44 each time gameState returns to the title; this class never reads it.
     */
    int pendingState;
    /**
     * Kills made during the current challenge wave; it is compared with challengeTotal at the
     * wave's end.
     */
    float challengeKills;
    /**
     * Not set in this class, but it must be set before the title takes taps: startGame and the ad
     * helpers cast it to Program, and the link and exit paths call it.
     */
    Activity activity;
    /**
     * Built by startGame; null until the first game starts.
     */
    ShipSprite playerShip;
    Bitmap[] explosionFrames;
    Bitmap[] alienOneFrames;
    Bitmap[] alienTwoFrames;
    Bitmap[] alienThreeFrames;
    Bitmap[] alienFourFrames;
    Bitmap[] alienFiveFrames;
    Bitmap[] alienSixFrames;
    Bitmap[] crystalFrames;
    Bitmap[] alienOneHitFrames;
    Bitmap[] alienTwoHitFrames;
    Bitmap[] alienThreeHitFrames;
    Bitmap[] alienFourHitFrames;
    Bitmap[] alienFiveHitFrames;
    /**
     * Loop thread created by startDrawThread; the exit path stops it through setRunning(false).
     */
    public GameLoopThread drawThread = null;
    /**
     * State 7 is the loading screen; loadAssets ends by moving to 1, the title.
     */
    int gameState = 7;
    long nextPageTime = 0L;
    /**
     * loadAssets adds 10 ten times, so this value reaches 100 only when loading has finished;
     * setState relies on that to hold the title back.
     */
    int loadProgress = 0;
    /**
     * Wave script position read by the switch in updateFrame; 12 matches no case, so the script
     * idles there (set on the trade-in screen and after loading).
     */
    private int waveStep = 0;
    /**
     * Deadline for the current waiting stage of the wave script, in wall-clock milliseconds.
     */
    private long nextWaveTime = 0L;
    /**
     * Time of the next PathAlien spawn; challenge waves and wave ends push it about 9999999 ms
     * ahead, which in practice stops these spawns.
     */
    private long nextEnemyTime = 0L;
    /**
     * Set 120 s after the last spawning stage; after that, the wave also ends when fewer than 3
     * ships remain.
     */
    private long waveDeadline = 0L;
    private long lastAmbientTime = 0L;
    private long waveBonusTimer = 0L;
    private int ambientCounter = 0;
    /**
     * Smart bomb state: owned comes from an ECM purchase or a perfect arcade challenge wave, and
     * charge grows each frame by Globals.ecmChargeRate.
     */
    private boolean smartBombOwned = false;
    private boolean smartBombReady = false;
    boolean bombFlash = false;
    /**
     * Detonation needs at least 30; the value is not capped, and the status bar flashes once it
     * passes 30.
     */
    private float smartBombCharge = 0.0F;
    /**
     * Set when the ship picks up a pod.
     */
    private boolean podCollected = false;
    private boolean firstFrameFlag = false;
    /**
     * Together with lastFrameTime, used only for timing bookkeeping in updateFrame.
     */
    private long frameDelay = 10L;
    private long lastFrameTime = 0L;
    /**
     * Counts play frames; it is reset whenever a shot or a pod roll happens.
     */
    private int idleTicks = 0;
    /**
     * Both are reset at the start of each play-state tap. aimFired records that this tap fired a
     * shot, which blocks the smart bomb check and damps the ship's speed.
     */
    private boolean aimActive = false;
    private boolean aimFired = false;
    // Type faces
    private Typeface smallTypeface = null;
    /**
     * Loaded in loadAssets; if the font files fail to load, both typefaces stay null and Paint
     * uses its default face.
     */
    Typeface bigTypeface = null;
    /**
     * Shared by every drawing method, which each set the style, colour and alpha they need; some
     * reset the paint first. All drawing therefore has to stay on one thread.
     */
    final Paint paint = new Paint();
    final Matrix matrix = new Matrix();
    /**
     * Index 0 holds the "off" image and index 1 the "on" image; drawModeChooser uses the "on"
     * image for the chosen mode while fading.
     */
    private Bitmap[] modeArcadeBitmaps = new Bitmap[2];
    private Bitmap[] modeBattleBitmaps = new Bitmap[2];
    private Bitmap[] chooserBitmaps = new Bitmap[5];
    private Bitmap[] planetThumbBitmaps = new Bitmap[5];
    /**
     * Centres of the eight trade-in hit boxes, written by drawPowerupScreen and read by handleTap;
     * index 7 is the next-wave button.
     */
    private int[] iconX = new int[8];
    private int[] iconY = new int[8];
    /**
     * Centres of the five planet tiles, written by drawPlanetChooser; a locked tile gets -100 so
     * no tap can land within 32 px of it.
     */
    private int[] chooserX = new int[5];
    private int[] chooserY = new int[5];
    /**
     * Centres of the two mode choices, written by drawModeChooser and hit-tested by handleTap case
     * 10.
     */
    private int[] menuItemX = new int[2];
    private int[] menuItemY = new int[2];
    float alphaMax = 255.0F;
    /**
     * Brightness of each icon's purchase border: a tap sets it to 255, and drawPowerupScreen
     * lowers it by 8 each draw, so it fades out over 32 frames.
     */
    private float[] iconFlash = new float[8];
    /**
     * Price drawn last for each icon; 0 marks a maxed or unneeded upgrade, and handleTap refuses
     * any purchase whose price is 0.
     */
    private long[] powerupPrice = new long[8];
    private int shotCounter = 0;
    /**
     * Fractional frame index into the scanner readout sheet. It rises by 0.1 per HUD draw and
     * wraps at 8, so each of the 8 frames shows for 10 draws.
     */
    private float readoutFrame = 0.0F;
    /**
     * Raised once per recorded touch each frame and again on each fire-button hit; once above 20
     * it forces a shot, and the shot resets it.
     */
    private int hudCounter = 0;
    float shakeOffset = 0.0F;
    /**
     * Wall-clock time before which showHint shows nothing, which keeps hints at least 6 s apart.
     */
    private long nextHintTime = 0L;
    /**
     * Centre of the thrust stick; loadAssets moves it to the bottom-left corner using the HUD
     * bitmap's size.
     */
    private int stickX = 64;
    private int stickY = Globals.screenHeight - 64;
    /**
     * The fire and ECM button centres are moved by drawHud each frame, and handleTap tests taps
     * against the values from the last draw.
     */
    int fireButtonX = Globals.screenWidth - 64;
    private int ecmButtonX = Globals.screenWidth - 128;
    private int ecmButtonY = 64;
    int fireButtonY = 64;
    float leftArrowX = 0.0F;
    float leftArrowY = 0.0F;
    float rightArrowX = 0.0F;
    float rightArrowY = 0.0F;
    /**
     * Set by taps on the left or right strips of the title screen; this class does not read them.
     */
    boolean pageBack = false;
    boolean pageForward = false;
    private String[] messageTexts = new String[20];
    private long lastMessageTime = 0L;
    /**
     * Raised by 1 on each updateFrame call.
     */
    double elapsedTicks = 0.0;
    private boolean introPause = true;
    float zoomLevel = 1.2F;
    float zoomStep = 0.0002F;
    private Bitmap[] extraBitmaps = new Bitmap[4];
    private boolean ecmActive = false;
    /**
     * One slot per pointer, up to 20; -1 marks an empty slot. onTouchEvent writes them and
     * updateFrame reads them on the next tick.
     */
    float[] touchX = new float[20];
    float[] touchY = new float[20];
    /**
     * Pointer count of the previous event, which lets onTouchEvent notice fingers being added or
     * lifted.
     */
    private int lastPointerCount = 0;
    /**
     * Logic tick counter; a fire-button tap shoots only when frames is a multiple of
     * Globals.fireInterval, unless hudCounter forces a shot.
     */
    private long frames = 0L;
    /**
     * True during a frame when at least one pointer was recorded; wave end uses it so a finger
     * still down does not buy on the trade-in screen.
     */
    private boolean anyTouch = false;
    private double hallScrollOffset = 0.0;
    /**
     * While true, drawHallOfFame picks a new random base colour and steps, then clears it.
     */
    boolean firstFrame = true;
    /**
     * Red, green and blue of the name-entry text colour, each bouncing between 128 and 255; 0
     * means not yet seeded, and drawTitleScreen then picks a random start.
     */
    float planetAlpha = 24.0F;
    private float glowRed = 0.0F;
    private float glowGreen = 0.0F;
    private float glowBlue = 0.0F;
    private float glowRedStep = 0.01F;
    private float glowGreenStep = 0.008F;
    private float glowBlueStep = 0.0011F;
    /**
     * Heading of the name-entry screen; while it is empty, the next drawTitleScreen loads it and
     * also clears the typed name, the debounce flag and the key sizes.
     */
    private String highGreatText = "";
    private boolean cursorVisible = true;
    /**
     * Name typed on the keyboard screen, kept to at most 20 characters by handleTap.
     */
    private String typedName = "";
    /**
     * Centres of the 29 keys, written by drawTitleScreen each draw and hit-tested by handleTap
     * case 4 with a 32 px square.
     */
    private int[] keysX = new int[29];
    private int[] keysY = new int[29];
    /**
     * Indices 0 to 25 are the letters in three rows of 10, 9 and 7, 26 is space, 27 rub-out and 28
     * ok; only 0 to 26 are ever appended to the name, and keys 27 and 28 are drawn as "rub" and
     * "ok".
     */
    private char[] keys = {'Q', 'W', 'E', 'R', 'T', 'Y', 'U', 'I', 'O', 'P', 'A', 'S', 'D', 'F', 'G', 'H', 'J', 'K', 'L',
            'Z', 'X', 'C', 'V', 'B', 'N', 'M', ' ', '<', '#'};
    /**
     * Draw size of each key: 2.0 right after a press, shrinking by 0.02 per draw back to 1.0;
     * drawSlot turns it into the slot's brightness.
     */
    private float[] keyScales = {1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F,
            1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F};
    /**
     * Debounce flag: set when a tap acts and cleared when a finger lifts, so a held or dragged
     * finger triggers each button only once.
     */
    private boolean keyBusy = false;
    private char[] tempLetters = {'0', '0', '0', '0', '0', '0'};
    /**
     * Set once surfaceCreated has started the draw thread, and cleared when the surface is
     * destroyed.
     */
    boolean surfaceReady;

    /**
     * Unlike the three-argument form, this constructor sets instance and registers the holder
     * callback; that registration is what lets surfaceCreated start the draw thread.
     */
    public MainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceReady = false;
        MainView.instance = this;
        getHolder().addCallback(this);
        setFocusable(true);
        init();
    }

    /**
     * Runs only init; it neither sets instance nor adds the SurfaceHolder callback.
     */
    public MainView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Renders a drawable at its intrinsic size into a new bitmap. RGB_565 is used for opaque
     * backgrounds because it has no alpha channel; sprites with transparency use ARGB_8888.
     */
    private static Bitmap drawableToBitmap(Drawable drawable, Bitmap.Config format) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, format);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Takes amount times Globals.damageFactor off health and puts the ship into its hit state; in
     * challenge mode it does nothing at all. For example, at shield level 2 (factor 0.85) an enemy
     * shot of 15 costs 12.75 health and a collision of 20 costs 17.
     */
    private void applyDamage(float amount) {
        if (!Globals.challengeMode) {
            // Take a turret or two out with you
            if (Globals.arcadeMode) {
                // Slots 0 and 1 hold pods and slot 2 the gunner; state 3 is what pod collection
                // sets, so in arcade mode a hit blows up every companion the player has collected.
                for (int i = 2; i >= 0; i--) {
                    if (Alien3.slots[i] != null && Alien3.slots[i].state == 3) {
                        Alien3.slots[i].explode();
                    }
                }
            }
            if (!cheatMode) {
                Globals.health -= Globals.damageFactor * amount;
            }
            CompletionStats.damagedThisWave = true;
            // State 7 with stateTicks 100 is the hit state; the play controls still accept states
            // 7 and 8, so the player keeps control while flashing.
            playerShip.flashAlpha = 200;
            playerShip.state = 7;
            playerShip.stateTicks = 100;
            // Health is not clamped, so it can go below zero; hence the test is <= 0.
            if (Globals.health <= 0.0F) {
                SoundManager.playSoundTimed(R.raw.slow_explode, 2000L);
                // Player destroyed
                playerShip.state = 3;
                // Moves the wave script to the game-over banner on the next updateFrame.
                waveStep = 10;
            }
        }
    }

    /**
     * Creates amount particles at eX, eY, each with a velocity drawn uniformly from [-size/2,
     * size/2) on each axis; with size 2.0, both components fall between -1 and 1.
     */
    public static void spawnParticles(float eX, float eY, int amount, float size, float r, float g, float b,
            float growth, int directionType) {
        for (int i = 0; i < amount; i++) {
            new Particle(eX, eY, r, g, b, (float) (Math.random() * size) - size / 2.0F,
                    (float) (Math.random() * size) - size / 2.0F, 0.0F, 0.0F, 255.0F, growth, 1.0F, directionType, true);
        }
    }

    /**
     * Draws a 32 by 36 px rounded key slot centred on x, y. Below scale 1 it is half transparent
     * with grey scale * 64 (64 at rest); above scale 1 it is opaque with grey scale * 128 (192 at
     * 1.5). It leaves targetPaint white and in STROKE style, which the caller's next drawText then
     * uses.
     */
    private static void drawSlot(int x, int y, Canvas canvas, Paint targetPaint, float scale) {
        if (scale > 1.0F) {
            targetPaint.setARGB(255, (int) (scale * 8.0F * 16.0F), (int) (scale * 8.0F * 16.0F),
                    (int) (scale * 8.0F * 16.0F));
        } else {
            targetPaint.setARGB(128, (int) (scale * 8.0F * 8.0F), (int) (scale * 8.0F * 8.0F),
                    (int) (scale * 8.0F * 8.0F));
        }
        targetPaint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(new RectF(x - 16, y - 18, x + 16, y + 18), 2.0F, 2.0F, targetPaint);
        targetPaint.setColor(0xFFFFFFFF);
        targetPaint.setStyle(Paint.Style.STROKE);
        canvas.drawRoundRect(new RectF(x - 16, y - 18, x + 16, y + 18), 2.0F, 2.0F, targetPaint);
    }

    /**
     * Draws one trade-in icon and records its price in powerupPrice[i] for handleTap; icon i's
     * price tag and box are placed from iconX[i] and iconY[i], so those must be set before the
     * call.
     */
    private void drawPowerupIcon(int i, Bitmap iconBitmap, int price, int positionX, int positionY, int boxColor,
            int boxLevel, Canvas canvas, Paint targetPaint) {
        int opacity = 96;
        powerupPrice[i] = price;
        // The icon is fully opaque when the player can afford it and drawn at alpha 96 when not.
        if (Globals.cash >= powerupPrice[i]) {
            opacity = 255;
        }
        targetPaint.setAlpha(opacity);
        canvas.drawBitmap(iconBitmap, positionX, positionY, targetPaint);
        // The flashing border needs strictly more cash than the price, so cash exactly equal to
        // the price gives a bright icon with no border.
        if (Globals.cash > powerupPrice[i]) {
            targetPaint.setAlpha((int) iconFlash[i]);
            canvas.drawBitmap(powerupBorderBitmap, positionX, positionY, targetPaint);
        }
        targetPaint.setAlpha(opacity);
        // Price tag
        canvas.drawBitmap(powerupPriceFrames[price / 1000], iconX[i] - 28, iconY[i] - 28, targetPaint);
        int frame;
        // boxColor picks the first frame of a level-box strip (1 is 12, 2 is 0, 3 is 3, 4 is 7)
        // and boxLevel is added to it; 0 draws no box. For example, cannon level 1 uses colour 3
        // and draws frame 4.
        switch (boxColor) {
            case 1:
                frame = 12;
                break;
            case 2:
                frame = 0;
                break;
            case 3:
                frame = 3;
                break;
            case 4:
                frame = 7;
                break;
            default:
                frame = -1;
                break;
        }
        if (frame >= 0) {
            canvas.drawBitmap(powerupBoxFrames[frame + boxLevel], iconX[i] + 16, iconY[i] - 32, targetPaint);
        }
    }

    /**
     * Rebuilds the menu for the "top" list or the options list. force makes a new MenuLabels, which
     * restarts its animation. Without force only the labels change, so a toggle updates in place.
     */
    private void showMenu(String positionText, boolean force) {
        if (positionText == "top") {
            String labels[] = new String[] {
                    resources.getString(R.string.menu_instructions),
                    resources.getString(R.string.menu_options),
                    resources.getString(R.string.menu_download_scores),
                    resources.getString(R.string.menu_resume),
                    resources.getString(R.string.menu_exit)
            };
            // A new MenuLabels restarts the slide-in animation. The else branch writes into the
            // existing menu, so the first call for a list must pass force as true.
            if (force) {
                menu = new MenuLabels(menuStripBitmap, labels, bigTypeface, getContext());
            } else {
                menu.labels = labels;
            }
        }
        if (positionText == resources.getString(R.string.menu_options)) {
            // Labels are built from the Globals label strings so each option shows its current
            // value; handleTap matches the same composed strings, so a change to a format here
            // must be made there too.
            String labels[] = new String[] {
                    Globals.soundLabel,
                    Globals.fireButtonLabel,
                    resources.getString(R.string.menu_mode) + ": " + Globals.modeLabel,
                    resources.getString(R.string.menu_planet) + ": " + Globals.planetLabel,
                    resources.getString(R.string.menu_back)
            };
            if (force) {
                menu = new MenuLabels(menuStripBitmap, labels, bigTypeface, getContext());
            } else {
                menu.labels = labels;
            }
        }
    }

    /**
     * Called by updateFrame once per recorded pointer each frame, and acts according to gameState;
     * several pointers in the same frame each get their own call. It always returns true.
     */
    private boolean handleTap(float tapX, float tapY) {
        switch (gameState) {
            // Main splash screen
            case 1:
                // On the title screen, a fresh touch (or a drag, which onTouchEvent also counts as
                // down) is tested against four zones: left strip pages back, right strip pages
                // forward, the bottom-centre advert opens a link, and the bottom-left corner opens
                // a web page. Any other touch starts a game.
                if (!keyBusy && touchDownEvent) {
                    boolean performed = false;
                    if (tapX < 128.0F && tapY < Globals.screenHeight - 64) {
                        SoundManager.playSoundTimed(R.raw.press1, 250L);
                        pageBack = true;
                        keyBusy = true;
                        performed = true;
                    }
                    if (tapX > Globals.screenWidth - 128 && tapY < Globals.screenHeight - 64) {
                        SoundManager.playSoundTimed(R.raw.press1, 250L);
                        pageForward = true;
                        keyBusy = true;
                        performed = true;
                    }
                    // This area is centred along the bottom edge, the size of the advert bitmap.
                    if (Math.abs(tapX - Globals.screenWidth / 2) < advertBitmap.getWidth() / 2
                            && tapY > Globals.screenHeight - advertBitmap.getHeight()) {
                        // Market
                        SoundManager.playSoundTimed(R.raw.press1, 250L);
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(resources.getString(R.string.market_link)));
                        try {
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // No app can open the link: the title stays.
                        }
                        keyBusy = true;
                        performed = true;
                    }
                    // The bottom-left 64 px corner opens a fixed web page in an external app.
                    if (tapX < 64.0F && tapY > Globals.screenHeight - 64) {
                        SoundManager.playSoundTimed(R.raw.press1, 250L);
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://pages.example/game"));
                        activity.startActivity(intent);
                        keyBusy = true;
                        performed = true;
                    }
                    // A new game starts only when no zone was hit, so paging or following a link
                    // never starts one.
                    if (!performed) {
                        startGame();
                    }
                }
                if (touchUp) {
                    keyBusy = false;
                }
                break;

            // Player control
            case 2:
                // Controls work only in ship states 8 and 7 (the hit state from applyDamage),
                // which excludes the wave-start state 2 and the destroyed state 3.
                if (playerShip != null) {
                    aimActive = false;
                    aimFired = false;
                    if (playerShip.state == 8 || playerShip.state == 7) {
                        // The bottom-left quarter of the screen acts as a thrust stick measured
                        // from stickX and stickY.
                        if (tapX > 0.0F && tapX < Globals.screenWidth / 2 && tapY > Globals.screenHeight / 2) {
                            // Ship thrust
                            playerShip.setFrameOffset(true);
                            aimActive = true;
                            double dx = tapX - stickX;
                            double dy = tapY - stickY;
                            // Each offset is raised to at least -64; larger positive offsets pass
                            // through, and the thrust cap below limits the result.
                            dx = Math.max(-64.0, dx);
                            dy = Math.max(-64.0, dy);
                            double scaledX = dx * Globals.thrustFactor;
                            double scaledY = dy * Globals.thrustFactor;
                            // atan2 gives radians measured from +x; multiplying by 180/π gives
                            // degrees, and adding 90 makes 0 point up, matching the sin and -cos
                            // used below. For example, a touch straight above the stick gives
                            // atan2(-y, 0) = -90°, so the angle is 0.
                            double angle = Math.atan2(scaledY, scaledX) * 57.29577951308232 + 90.0;
                            if (angle < 0.0) {
                                angle += 360.0;
                            }
                            // Thrust is the length of the scaled offset, capped at 192. With
                            // thrustFactor 2, an offset of (30, 40) scales to (60, 80), which
                            // gives a thrust of 100.
                            playerShip.thrust = (float) Math.sqrt(scaledX * scaledX + scaledY * scaledY);
                            playerShip.thrust = Math.min(192.0F, playerShip.thrust);

                            // Folds the turn into the range from -180 to 180 so the ship turns the
                            // short way, then turns a quarter of it each frame. For example,
                            // heading 350 and target 10 give -340, folded to +20, a turn rate of 5
                            // and a new heading of 355.
                            float angleDifference = (float) angle - playerShip.angle;
                            if (angleDifference > 180.0F) {
                                angleDifference -= 360.0F;
                            }
                            if (angleDifference < -180.0F) {
                                angleDifference += 360.0F;
                            }
                            playerShip.turnRate = angleDifference / 4.0F;
                            // Adding 360 before the modulo keeps the heading in [0, 360) even
                            // after a negative turn.
                            playerShip.angle = (playerShip.angle + playerShip.turnRate + 360.0F) % 360.0F;

                            double dir = playerShip.angle;
                            // With no gunner companion (type 2) the aim follows the heading; with
                            // one, the second stick sets the aim.
                            if (Alien3.countActiveOfType(2) == 0) {
                                playerShip.aimAngle = playerShip.angle;
                            }
                            // Speed along the heading grows by thrust × 0.0015 × (gameSpeed +
                            // speedBonus) per frame. Thrust 100 at normal speed (0.75) with no
                            // bonus adds 0.1125. There is no drag here; the only damping is the
                            // firing branch at the end.
                            playerShip.velocityX += (float) (Math.sin(Math.toRadians(dir)) * (playerShip.thrust * 0.0015)
                                    * (Globals.gameSpeed + Globals.speedBonus));
                            playerShip.velocityY = (float) -(Math.cos(Math.toRadians(dir)) * (playerShip.thrust * 0.0015)
                                    * (Globals.gameSpeed + Globals.speedBonus)) + playerShip.velocityY;
                        }

                        // Fire button
                        if (Math.abs(tapX - fireButtonX) < 64.0F && Math.abs(tapY - fireButtonY) < 64.0F && !aimFired) {
                            // The fire control covers a 128 px square around fireButtonX and fireButtonY,
                            // which drawHud sets each frame. hudCounter also rises once per touch
                            // in updateFrame, so a held finger forces a shot after 20 counts even
                            // when the frame count never lines up.
                            hudCounter++;
                            // Shots are dimmer when the gunner is active (red 220, brightness 120)
                            // than without it (all 255).
                            int turretBrightness;
                            int turretRed;
                            if (Alien3.countActiveOfType(2) == 1) {
                                turretBrightness = 120;
                                turretRed = 220;
                            } else {
                                turretBrightness = 255;
                                turretRed = 255;
                            }
                            // Angle from the fire button's centre to the finger, in the same
                            // up-is-zero degrees and wrapped to [0, 360); it becomes the aim only
                            // when a gunner exists, because then drawHud draws this control as a
                            // second stick.
                            double dir = (Math.atan2(tapY - fireButtonY, tapX - fireButtonX) * 57.29577951308232 + 90.0 + 360.0)
                                    % 360.0;
                            if (Alien3.countActiveOfType(2) == 0) {
                                playerShip.aimAngle = playerShip.angle;
                            } else {
                                playerShip.aimAngle = (float) dir;
                            }
                            // A shot leaves only on frames that are multiples of fireInterval, or
                            // once hudCounter passes 20. With cannon level 1 (interval 5) a held
                            // finger fires on frames 5, 10, 15 and so on. Each shot gets a random
                            // spread of plus or minus shotSpread degrees and plus or minus 2 in
                            // speed, and inherits the ship's velocity.
                            if (frames % Globals.fireInterval == 0L || hudCounter > 20) {
                                hudCounter = 0;
                                idleTicks = 0;
                                aimFired = true;
                                float speed = Globals.shotSpeed + randomRange(-2.0F, 2.0F);
                                float shotAngle = playerShip.aimAngle
                                        + randomRange(-Globals.shotSpread, Globals.shotSpread);
                                Shot.spawn(playerShip.x, playerShip.y, turretRed, turretBrightness, 255.0F,
                                        (float) (Math.sin(Math.toRadians(shotAngle)) * speed) + playerShip.velocityX,
                                        (float) -(Math.cos(Math.toRadians(shotAngle)) * speed) + playerShip.velocityY,
                                        2, 0);
                            }
                            // Each pod slot gets a 15% roll per processed fire tap; it fires only
                            // once collected (state 3), from its own position along the ship's
                            // aim. idleTicks is reset whenever the slot exists, even if it has not
                            // been collected.
                            if (Alien3.slots[0] != null && Math.random() < 0.15) {
                                idleTicks = 0;
                                if (Alien3.slots[0].state == 3) {
                                    float shotAngle = playerShip.aimAngle
                                            + randomRange(-Globals.shotSpread, Globals.shotSpread);
                                    float speed = Globals.shotSpeed + randomRange(-2.0F, 2.0F);
                                    Shot.spawn(Alien3.slots[0].x, Alien3.slots[0].y, turretRed, turretBrightness,
                                            255.0F,
                                            (float) (Math.sin(Math.toRadians(shotAngle)) * speed) + playerShip.velocityX,
                                            (float) -(speed * Math.cos(Math.toRadians(shotAngle))) + playerShip.velocityY,
                                            0, 0);
                                }
                            }
                            if (Alien3.slots[1] != null && Math.random() < 0.15) {
                                idleTicks = 0;
                                if (Alien3.slots[1].state == 3) {
                                    float shotAngle = playerShip.aimAngle
                                            + randomRange(-Globals.shotSpread, Globals.shotSpread);
                                    float speed = Globals.shotSpeed + randomRange(-2.0F, 2.0F);
                                    Shot.spawn(Alien3.slots[1].x, Alien3.slots[1].y, turretRed, turretBrightness,
                                            255.0F,
                                            (float) (Math.sin(Math.toRadians(shotAngle)) * speed) + playerShip.velocityX,
                                            (float) -(speed * Math.cos(Math.toRadians(shotAngle))) + playerShip.velocityY,
                                            0, 0);
                                }
                            }
                        }
                        // Smart bomb button
                        if (Math.abs(tapX - ecmButtonX) < 32.0F && Math.abs(tapY - ecmButtonY) < 32.0F && !aimFired) {
                            detonateSmartBomb();
                        }
                    }
                    // A tap that fired damps the ship's velocity by 5% and leaves the switch
                    // before shotCounter is reset.
                    if (aimFired) {
                        playerShip.velocityX *= 0.95F;
                        playerShip.velocityY *= 0.95F;
                        break;
                    }
                    shotCounter = 0;
                }
                break;

            // Key press screen
            case 4: {
                // Finds the key whose 32 px square holds the tap; if squares overlap, the highest
                // index wins. While keyBusy is set nothing matches, so one press types one
                // character.
                int foundKey = -1;
                for (int j = 0; j < 29; j++) {
                    if (Math.abs(tapX - keysX[j]) < 16.0F && Math.abs(tapY - keysY[j]) < 16.0F && !keyBusy) {
                        foundKey = j;
                    }
                }
                // Regular keys
                if (foundKey >= 0 && foundKey <= 26) {
                    keyScales[foundKey] = 2.0F;
                    SoundManager.playSoundTimed(R.raw.click, 250L);
                    typedName = typedName + keys[foundKey];
                    typedName = typedName.substring(0, Math.min(20, typedName.length()));
                    keyBusy = true;
                }
                // Rub out
                if (foundKey == 27) {
                    keyScales[foundKey] = 2.0F;
                    SoundManager.playSoundTimed(R.raw.click, 250L);
                    typedName = typedName.substring(0, Math.max(0, typedName.length() - 1));
                    keyBusy = true;
                }
                // Save the score locally, then online in a background task
                if (foundKey == 28) {
                    // The score row gets a random UUID and a local "yyyy-MM-dd HH:mm" timestamp in
                    // the default locale; the database is opened and closed around the single
                    // insert, and SaveTask then runs in the background while the view returns to
                    // the title.
                    keyScales[foundKey] = 2.0F;
                    DatabaseAdapter dba = new DatabaseAdapter(getContext());
                    dba.open();
                    String id = UUID.randomUUID().toString();
                    Date now = new GregorianCalendar().getTime();
                    String when = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(now);
                    dba.insertScore(id, typedName, Globals.score, Globals.wave, when, "L", "local_highscores");
                    dba.close();
                    new SaveTask(this).execute(this);
                    gameState = 1;
                    pendingState = 44;
                    keyBusy = true;
                }
                if (touchUp) {
                    keyBusy = false;
                }
                break;
            }

            // Menu screen
            case 5: {
                String str = "";
                if (menu != null) {
                    // Only the tap's y position is passed, so a label is picked by its row across
                    // the whole width; with no menu, str stays empty and nothing below matches.
                    str = menu.labelAt((int) tapY);
                }
                if (str != "" && !keyBusy) {
                    SoundManager.playSoundTimed(R.raw.press1, 250L);
                }
                // Each toggle branch sets keyBusy, so the opposite branch further down sees it set
                // and cannot undo the change in the same tap. Sound off is stored as level 0 and
                // sound on as level 10, and each change is persisted before the options list is
                // rebuilt in place.
                if (str.equals(resources.getString(R.string.menu_sound_on)) && !keyBusy) {
                    Globals.soundLevel = 0;
                    Globals.soundLabel = resources.getString(R.string.menu_sound_off);
                    SettingsStore.putSetting(getContext(), "soundLevel", 0);
                    SoundManager.stopLoop();
                    keyBusy = true;
                    showMenu(resources.getString(R.string.menu_options), false);
                }
                if (str.equals(resources.getString(R.string.menu_sound_off)) && !keyBusy) {
                    Globals.soundLevel = 10;
                    Globals.soundLabel = resources.getString(R.string.menu_sound_on);
                    SettingsStore.putSetting(getContext(), "soundLevel", 10);
                    SoundManager.startLoop();
                    keyBusy = true;
                    showMenu(resources.getString(R.string.menu_options), false);
                }
                // The planet option works the same way: the label shows the current value, and a
                // tap stores the other value (1 on, 0 off) and relabels.
                if (str.equals(resources.getString(R.string.menu_planet) + ": " + resources.getString(R.string.menu_off))
                        && !keyBusy) {
                    Globals.planetDisplay = 1;
                    Globals.planetLabel = resources.getString(R.string.menu_on);
                    SettingsStore.putSetting(getContext(), "planetDisplay", 1);
                    keyBusy = true;
                    showMenu(resources.getString(R.string.menu_options), false);
                }
                if (str.equals(resources.getString(R.string.menu_planet) + ": " + resources.getString(R.string.menu_on))
                        && !keyBusy) {
                    Globals.planetDisplay = 0;
                    Globals.planetLabel = resources.getString(R.string.menu_off);
                    SettingsStore.putSetting(getContext(), "planetDisplay", 0);
                    keyBusy = true;
                    showMenu(resources.getString(R.string.menu_options), false);
                }
                // Opens the options list as a new menu, restarting its animation.
                if (str.equals(resources.getString(R.string.menu_options)) && !keyBusy) {
                    keyBusy = true;
                    showMenu(resources.getString(R.string.menu_options), true);
                }
                // The fire-button label names where the button is; a tap moves it to the other corner.
                if (str.equals(resources.getString(R.string.menu_fire_top_right)) && !keyBusy) {
                    keyBusy = true;
                    Globals.fireButtonPosition = 1;
                    Globals.fireButtonLabel = resources.getString(R.string.menu_fire_bottom_right);
                    SettingsStore.putSetting(getContext(), "fireButtonPosition", 1);
                    showMenu(resources.getString(R.string.menu_options), false);
                }
                if (str.equals(resources.getString(R.string.menu_fire_bottom_right)) && !keyBusy) {
                    keyBusy = true;
                    Globals.fireButtonPosition = 0;
                    Globals.fireButtonLabel = resources.getString(R.string.menu_fire_top_right);
                    SettingsStore.putSetting(getContext(), "fireButtonPosition", 0);
                    showMenu(resources.getString(R.string.menu_options), false);
                }
                // Cycles easy (0.5) to normal (0.75) to expert (1.0) and back to easy. The
                // float-to-double equality tests work because these three values are exact in
                // binary. The setting is stored as a whole percent, so 0.75 is saved as 75.
                if ((str.equals(resources.getString(R.string.menu_mode) + ": "
                        + resources.getString(R.string.menu_mode_easy))
                        || str.equals(resources.getString(R.string.menu_mode) + ": "
                        + resources.getString(R.string.menu_mode_normal))
                        || str.equals(resources.getString(R.string.menu_mode) + ": "
                        + resources.getString(R.string.menu_mode_expert))) && !keyBusy) {
                    keyBusy = true;
                    // Cycle easy -> normal -> expert -> easy
                    if (Globals.gameSpeed == 0.5) {
                        Globals.gameSpeed = 0.75F;
                        Globals.modeLabel = resources.getString(R.string.menu_mode_normal);
                    } else if (Globals.gameSpeed == 0.75) {
                        Globals.gameSpeed = 1.0F;
                        Globals.modeLabel = resources.getString(R.string.menu_mode_expert);
                    } else if (Globals.gameSpeed == 1.0F) {
                        Globals.gameSpeed = 0.5F;
                        Globals.modeLabel = resources.getString(R.string.menu_mode_easy);
                    }
                    showMenu(resources.getString(R.string.menu_options), false);
                    SettingsStore.putSetting(getContext(), "gameSpeed", (int) (Globals.gameSpeed * 100));
                }
                // Leaves the menu for the title screen, dropping the menu so it is rebuilt next
                // time.
                if (str.equals(resources.getString(R.string.menu_resume)) && !keyBusy) {
                    gameState = 1;
                    pendingState = 44;
                    keyBusy = true;
                    menu = null;
                    System.gc();
                }
                // Sets the download flag and runs AdLoadTask in the background, then returns to
                // the title.
                if (str.equals(resources.getString(R.string.menu_download_scores)) && !keyBusy) {
                    Globals.downloadScores = true;
                    new AdLoadTask(this).execute(this);
                    gameState = 1;
                    pendingState = 44;
                    keyBusy = true;
                    menu = null;
                    System.gc();
                }
                // State 27 is the instructions screen; any fresh touch there returns to the title.
                if (str.equals(resources.getString(R.string.menu_instructions)) && !keyBusy) {
                    gameState = 27;
                    keyBusy = true;
                    menu = null;
                }
                // Back rebuilds the top list as a new menu.
                if (str.equals(resources.getString(R.string.menu_back)) && !keyBusy) {
                    keyBusy = true;
                    // Top-level menu
                    showMenu("top", true);
                }
                // Exit sets state 0, asks the loop thread to stop and runs MainViewTask. It then
                // blocks the calling thread for one second before releasing the assets and
                // finishing the activity, so drawing has stopped before the bitmaps are dropped.
                if (str.equals(resources.getString(R.string.menu_exit)) && !keyBusy) {
                    gameState = 0;
                    drawThread.setRunning(false);
                    menu = null;
                    new MainViewTask(this).execute(this);
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    releaseAssets();
                    activity.finish();
                }
                if (touchUp) {
                    keyBusy = false;
                }
                break;
            }

            // Pause screen
            case 6: {
                String str = "";
                if (menu != null) {
                    str = menu.labelAt((int) tapY);
                }
                // The pause menu's two items are built in updateFrame; its resume choice picks the
                // return screen from waveStep.
                if (str.equals(resources.getString(R.string.menu_resume)) && !keyBusy) {
                    // Back to the trade-in screen if paused there (only it idles at wave step
                    // 12; resumeState holds 6 once the app has been left), else to play
                    gameState = waveStep == 12 ? 8 : 2;
                    keyBusy = true;
                    menu = null;
                }
                // Leaving from the pause menu also runs MainViewTask, then returns to the title
                // without clearing the sprite pools.
                if (str.equals(resources.getString(R.string.menu_exit)) && !keyBusy) {
                    new MainViewTask(this).execute(this);
                    keyBusy = true;
                    gameState = 1;
                    pendingState = 44;
                    menu = null;
                }
                if (touchUp) {
                    keyBusy = false;
                }
                break;
            }

            // Trade in screen
            case 8:
                // keyBusy is set inside the loop, so any touch on this screen, hit or miss, blocks
                // further purchases until the finger lifts. Each icon's hit box is a 64 px square
                // around iconX and iconY.
                if (!keyBusy) {
                    for (int i = 0; i < 8; i++) {
                        keyBusy = true;
                        if (Math.abs(tapX - iconX[i]) < 32.0F && Math.abs(tapY - iconY[i]) < 32.0F) {
                            // Brighten icon up
                            iconFlash[i] = 255.0F;
                            // Enough money for that one?
                            if (Globals.cash >= powerupPrice[i] && powerupPrice[i] != 0L || i == 7) {
                                switch (i) {
                                    case 0:
                                        Globals.cash -= powerupPrice[i];
                                        Globals.cannonLevel++;
                                        SoundManager.playSoundTimed(R.raw.powerup, 1500L);
                                        break;
                                    case 1:
                                        Globals.cash -= powerupPrice[i];
                                        Globals.engineLevel++;
                                        SoundManager.playSoundTimed(R.raw.powerup, 1500L);
                                        break;
                                    case 2:
                                        Globals.cash -= powerupPrice[i];
                                        Globals.shieldLevel++;
                                        SoundManager.playSoundTimed(R.raw.powerup, 1500L);
                                        break;
                                    case 3:
                                        Globals.cash -= powerupPrice[i];
                                        Globals.health = Math.min(Globals.health + 25.0F, 100.0F);
                                        SoundManager.playSoundTimed(R.raw.powerup, 1500L);
                                        break;
                                    case 4:
                                        // A new pod takes the first empty pod slot, 0 then 1, and
                                        // starts in state 1, meaning not yet collected; podLevel
                                        // counts only active pods of types 0 and 1, so the
                                        // displayed level follows the live pods.
                                        Globals.cash -= powerupPrice[i];
                                        if (Alien3.countOfType(0) == 0) {
                                            new Alien3(playerShip.x, playerShip.y, turretFrames, 16, 16, 0, this);
                                            Alien3.slots[0].state = 1;
                                        } else if (Alien3.countOfType(1) == 0) {
                                            new Alien3(playerShip.x, playerShip.y, turretFrames, 16, 16, 1, this);
                                            Alien3.slots[1].state = 1;
                                        }
                                        SoundManager.playSoundTimed(R.raw.powerup, 1500L);
                                        Globals.podLevel = Alien3.countActiveOfType(0) + Alien3.countActiveOfType(1);
                                        break;
                                    case 5:
                                        Globals.cash -= powerupPrice[i];
                                        // Only one gunner can exist, in slot 2; turretLevel then
                                        // counts the active gunners.
                                        if (Alien3.countOfType(2) == 0) {
                                            new Alien3(playerShip.x, playerShip.y, gunnerFrames, 32, 32, 2, this);
                                            Alien3.slots[2].state = 1;
                                        }
                                        SoundManager.playSoundTimed(R.raw.powerup, 1500L);
                                        Globals.turretLevel = Alien3.countActiveOfType(2);
                                        break;
                                    case 6:
                                        // applyPowerups runs at once here so a first ECM purchase
                                        // enables the smart bomb and its charge rate before the
                                        // next wave.
                                        Globals.cash -= powerupPrice[i];
                                        Globals.ecmLevel++;
                                        applyPowerups();
                                        SoundManager.playSoundTimed(R.raw.powerup, 1500L);
                                        break;
                                    case 7:
                                        // Next wave
                                        gameState = 2;
                                        waveStep = 0;
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                }
                if (touchUp) {
                    keyBusy = false;
                }
                break;

            // Planet chooser
            case 9:
                // Each tile sets the starting wave, speed bonus and cash. For example, the third
                // tile starts at wave 10 with speed bonus 0.5 and 14000 cash, while the first
                // keeps the cash startGame set. Locked tiles have their centres at -100 and cannot
                // be hit.
                if (!keyBusy) {
                    for (int i = 0; i < 5; i++) {
                        keyBusy = true;
                        if (Math.abs(tapX - chooserX[i]) < 32.0F && Math.abs(tapY - chooserY[i]) < 32.0F) {
                            switch (i) {
                                case 0:
                                    Globals.wave = 1;
                                    Globals.speedBonus = 0.0F;
                                    break;
                                case 1:
                                    Globals.wave = 5;
                                    Globals.speedBonus = 0.25F;
                                    Globals.cash = 8000L;
                                    break;
                                case 2:
                                    Globals.wave = 10;
                                    Globals.speedBonus = 0.5F;
                                    Globals.cash = 14000L;
                                    break;
                                case 3:
                                    Globals.wave = 15;
                                    Globals.speedBonus = 0.75F;
                                    Globals.cash = 18000L;
                                    break;
                                case 4:
                                    Globals.wave = 20;
                                    Globals.speedBonus = 1.0F;
                                    Globals.cash = 20000L;
                                    break;
                                default:
                                    break;
                            }
                            // Play begins with wave setup on the next frame; the music loop is
                            // stopped before the game's own sounds start.
                            gameState = 2;
                            waveStep = 0;
                            SoundManager.stopLoop();
                            SoundManager.playSoundTimed(R.raw.glass, 250L);
                            // Ends the scan of tiles after the first hit.
                            break;
                        }
                    }
                }
                if (touchUp) {
                    keyBusy = false;
                }
                break;

            // Mode chooser
            case 10:
                if (!keyBusy) {
                    for (int i = 0; i <= 1; i++) {
                        keyBusy = true;
                        // Each choice's hit box is 200 by 32 px around the centres that
                        // drawModeChooser stored; index 0 picks arcade mode and index 1 battle
                        // mode, after which gameState moves to 11.
                        if (Math.abs(tapX - menuItemX[i]) < 100.0F && Math.abs(tapY - menuItemY[i]) < 16.0F) {
                            switch (i) {
                                case 0:
                                    Globals.arcadeMode = true;
                                    break;
                                case 1:
                                    Globals.arcadeMode = false;
                                    break;
                                default:
                                    break;
                            }
                            gameState = 11;
                            SoundManager.playSoundTimed(R.raw.glass, 250L);
                            break;
                        }
                    }
                }
                if (touchUp) {
                    keyBusy = false;
                }
                break;

            // Splash instructions
            case 27:
                // Any fresh touch on the instructions screen returns to the title.
                if (!keyBusy && touchDownEvent) {
                    gameState = 1;
                    pendingState = 44;
                    keyBusy = true;
                }
                break;

            default:
                break;
        }
        return true;
    }

    /**
     * Returns a uniformly random float in [low, high).
     */
    private static float randomRange(float low, float high) {
        return (float) Math.random() * (high - low) + low;
    }

    /**
     * Spawns one challenge formation of Spike enemies and returns how many it created, which feeds
     * challengeTotal. The id is never negative, because challengeWave is at least 1, so id % 12
     * always selects one of the twelve cases. For example, challengeWave 2 at stage 3 gives id (2
     * - 1) * 4 + 2 = 6, which starts 10 Spikes from the left edge.
     */
    private int spawnWave(int id) {
        int count;
        switch (id % 12) {
            case 0:
                // The i-th enemy's script begins with WAIT i * 10 + 30, so the 20 enemies start
                // one after another and follow the same path as a line. Each string is a movement
                // script passed to Spike, and only Spike interprets it.
                for (int i = 0; i < 20; i++) {
                    new Spike(612.0F, 0.0F, alienSixFrames, alienSixHitFrames, witchspaceActive, this,
                            "WAIT " + (i * 10 + 30)
                            + "; SPEED 40;ROTATION 180;DIRECTION 180;WAIT 80;LOOP 9; DIRADD 10; ROTADD 10; ENDLOOP; LOOP 18; DIRADD 350; ROTADD 350; ENDLOOP;LOOP 36; DIRADD 10; ROTADD 10; ENDLOOP;LOOP 18; DIRADD 350; ROTADD 350; ENDLOOP;LOOP 9; DIRADD 10; ROTADD 10; ENDLOOP; WAIT 80; STOP");
                }
                count = 20;
                break;
            case 1:
                for (int i = 0; i < 20; i++) {
                    new Spike(412.0F, Globals.worldHeight, alienSixFrames, alienSixHitFrames, witchspaceActive, this,
                            "WAIT " + (i * 10 + 30)
                            + "; SPEED 40;ROTATION 0;DIRECTION 0;WAIT 80;LOOP 9; DIRADD 10; ROTADD 10; ENDLOOP; LOOP 18; DIRADD 350; ROTADD 350; ENDLOOP;LOOP 36; DIRADD 10; ROTADD 10; ENDLOOP;LOOP 18; DIRADD 350; ROTADD 350; ENDLOOP;LOOP 9; DIRADD 10; ROTADD 10; ENDLOOP; WAIT 80; STOP");
                }
                count = 20;
                break;
            case 2:
                for (int i = 0; i < 20; i++) {
                    new Spike(0.0F, 412.0F, alienSixFrames, alienSixHitFrames, witchspaceActive, this,
                            "WAIT " + (i * 10 + 30)
                            + "; SPEED 40;ROTATION 90;DIRECTION 90;WAIT 80;LOOP 9; DIRADD 10; ROTADD 10; ENDLOOP; LOOP 18; DIRADD 350; ROTADD 350; ENDLOOP;LOOP 36; DIRADD 10; ROTADD 10; ENDLOOP;LOOP 18; DIRADD 350; ROTADD 350; ENDLOOP;LOOP 9; DIRADD 10; ROTADD 10; ENDLOOP; WAIT 80; STOP");
                }
                count = 20;
                break;
            case 3:
                for (int i = 0; i < 20; i++) {
                    new Spike(Globals.worldWidth, 612.0F, alienSixFrames, alienSixHitFrames, witchspaceActive, this,
                            "WAIT " + (i * 10 + 30)
                            + "; SPEED 40;ROTATION 270;DIRECTION 270;WAIT 80;LOOP 9; DIRADD 10; ROTADD 10; ENDLOOP; LOOP 18; DIRADD 350; ROTADD 350; ENDLOOP;LOOP 36; DIRADD 10; ROTADD 10; ENDLOOP;LOOP 18; DIRADD 350; ROTADD 350; ENDLOOP;LOOP 9; DIRADD 10; ROTADD 10; ENDLOOP; WAIT 80; STOP");
                }
                count = 20;
                break;
            case 4:
                // These four formations use 10 enemies with a 20-tick stagger instead of 20 with a
                // 10-tick stagger, and their scripts make a single 36-step loop.
                for (int i = 0; i < 10; i++) {
                    new Spike(612.0F, 0.0F, alienSixFrames, alienSixHitFrames, witchspaceActive, this,
                            "WAIT " + (i * 20 + 30)
                            + "; SPEED 40;ROTATION 180;DIRECTION 180;WAIT 120;SPEED 60; LOOP 36;DIRADD 10;ROTADD 10;ENDLOOP;WAIT 140; STOP;");
                }
                count = 10;
                break;
            case 5:
                for (int i = 0; i < 10; i++) {
                    new Spike(412.0F, Globals.worldWidth, alienSixFrames, alienSixHitFrames, witchspaceActive, this,
                            "WAIT " + (i * 20 + 30)
                            + "; SPEED 40;ROTATION 0;DIRECTION 0;WAIT 120;SPEED 60; LOOP 36;DIRADD 10;ROTADD 10;ENDLOOP;WAIT 140; STOP;");
                }
                count = 10;
                break;
            case 6:
                for (int i = 0; i < 10; i++) {
                    new Spike(0.0F, 412.0F, alienSixFrames, alienSixHitFrames, witchspaceActive, this,
                            "WAIT " + (i * 20 + 30)
                            + "; SPEED 40;ROTATION 90;DIRECTION 90;WAIT 120;SPEED 60; LOOP 36;DIRADD 10;ROTADD 10;ENDLOOP;WAIT 140; STOP;");
                }
                count = 10;
                break;
            case 7:
                for (int i = 0; i < 10; i++) {
                    new Spike(Globals.worldWidth, 612.0F, alienSixFrames, alienSixHitFrames, witchspaceActive, this,
                            "WAIT " + (i * 20 + 30)
                            + "; SPEED 40;ROTATION 270;DIRECTION 270;WAIT 120;SPEED 60; LOOP 36;DIRADD 10;ROTADD 10;ENDLOOP;WAIT 140; STOP;");
                }
                count = 10;
                break;
            // Cross waves
            case 8:
                for (int i = 0; i < 20; i++) {
                    new Spike(412.0F, 0.0F, alienSixFrames, alienSixHitFrames, witchspaceActive, this,
                            "WAIT " + (i * 10 + 30)
                            + "; SPEED 40;ROTATION 180;DIRECTION 180;WAIT 80;LOOP 9; DIRADD 350; ROTADD 350; ENDLOOP; ROTADD 180; DIRADD 180;LOOP 18; DIRADD 350; ROTADD 350; ENDLOOP;ROTADD 180; DIRADD 180;LOOP 18; DIRADD 350; ROTADD 350; ENDLOOP;LOOP 18; DIRADD 350; ROTADD 350; ENDLOOP;ROTADD 180; DIRADD 180;LOOP 18; DIRADD 350; ROTADD 350; ENDLOOP;ROTADD 180; DIRADD 180;LOOP 9; DIRADD 350; ROTADD 350; ENDLOOP;WAIT 80; STOP");
                }
                count = 20;
                break;
            case 9:
                for (int i = 0; i < 20; i++) {
                    new Spike(612.0F, Globals.worldHeight, alienSixFrames, alienSixHitFrames, witchspaceActive, this,
                            "WAIT " + (i * 10 + 30)
                            + "; SPEED 40;ROTATION 0;DIRECTION 0;WAIT 80;LOOP 9; DIRADD 350; ROTADD 350; ENDLOOP; ROTADD 180; DIRADD 180;LOOP 18; DIRADD 350; ROTADD 350; ENDLOOP;ROTADD 180; DIRADD 180;LOOP 18; DIRADD 350; ROTADD 350; ENDLOOP;LOOP 18; DIRADD 350; ROTADD 350; ENDLOOP;ROTADD 180; DIRADD 180;LOOP 18; DIRADD 350; ROTADD 350; ENDLOOP;ROTADD 180; DIRADD 180;LOOP 9; DIRADD 350; ROTADD 350; ENDLOOP;WAIT 80; STOP");
                }
                count = 20;
                break;
            case 10:
                for (int i = 0; i < 20; i++) {
                    new Spike(0.0F, 612.0F, alienSixFrames, alienSixHitFrames, witchspaceActive, this,
                            "WAIT " + (i * 10 + 30)
                            + "; SPEED 40;ROTATION 90;DIRECTION 90;WAIT 80;LOOP 9; DIRADD 350; ROTADD 350; ENDLOOP; ROTADD 180; DIRADD 180;LOOP 18; DIRADD 350; ROTADD 350; ENDLOOP;ROTADD 180; DIRADD 180;LOOP 18; DIRADD 350; ROTADD 350; ENDLOOP;LOOP 18; DIRADD 350; ROTADD 350; ENDLOOP;ROTADD 180; DIRADD 180;LOOP 18; DIRADD 350; ROTADD 350; ENDLOOP;ROTADD 180; DIRADD 180;LOOP 9; DIRADD 350; ROTADD 350; ENDLOOP;WAIT 80; STOP");
                }
                count = 20;
                break;
            case 11:
                for (int i = 0; i < 20; i++) {
                    new Spike(Globals.worldWidth, 412.0F, alienSixFrames, alienSixHitFrames, witchspaceActive, this,
                            "WAIT " + (i * 10 + 30)
                            + "; SPEED 40;ROTATION 270;DIRECTION 270;WAIT 80;LOOP 9; DIRADD 350; ROTADD 350; ENDLOOP; ROTADD 180; DIRADD 180;LOOP 18; DIRADD 350; ROTADD 350; ENDLOOP;ROTADD 180; DIRADD 180;LOOP 18; DIRADD 350; ROTADD 350; ENDLOOP;LOOP 18; DIRADD 350; ROTADD 350; ENDLOOP;ROTADD 180; DIRADD 180;LOOP 18; DIRADD 350; ROTADD 350; ENDLOOP;ROTADD 180; DIRADD 180;LOOP 9; DIRADD 350; ROTADD 350; ENDLOOP;WAIT 80; STOP");
                }
                count = 20;
                break;
            // Keeps the compiler satisfied; for the non-negative ids used here it is not reached.
            default:
                count = 20;
                break;
        }
        return count;
    }

    /**
     * Sets up the planet sprite and surface bitmap for planet id 0 to 4; the callers pass wave / 5
     * % 5, so the id stays in range. The planet's size grows through each five-wave block from
     * Globals.wave.
     */
    private void loadPlanet(int id) {
        int surfaceID;
        int bitmapID;
        switch (id) {
            case 0:
                surfaceID = R.drawable.surface1;
                bitmapID = R.drawable.planet1;
                break;
            case 1:
                surfaceID = R.drawable.surface2;
                bitmapID = R.drawable.planet2;
                break;
            case 2:
                surfaceID = R.drawable.surface3;
                bitmapID = R.drawable.planet3;
                break;
            case 3:
                surfaceID = R.drawable.surface4;
                bitmapID = R.drawable.planet4;
                break;
            case 4:
                surfaceID = R.drawable.surface5;
                bitmapID = R.drawable.planet5;
                break;
            default:
                surfaceID = 0;
                bitmapID = 0;
                break;
        }
        // For wave 7, wave % 5 is 2, so the scale is 2 × 0.2 + 0.15 = 0.55 and alpha is 255 - 0.45
        // × 200 = 165; later planets in a block are larger and more opaque.
        float startScale = (float) (Globals.wave % 5 * 0.2F + 0.15);
        int alpha = (int) (255.0F - (1.0F - startScale) * 200.0F);
        // The planet is placed within 100 px of the world centre on each axis.
        planet = new TiledSprite(Globals.worldWidth / 2 - MathUtils.randomInt(-100, 100),
                Globals.worldHeight / 2 - MathUtils.randomInt(-100, 100), alpha, resources.getDrawable(bitmapID),
                startScale, startScale);
        // Replaces the surface bitmap with one decoded as RGB_565, which has no alpha channel.
        surfaceBitmap = drawableToBitmap(resources.getDrawable(surfaceID), Bitmap.Config.RGB_565);
        planet.maxScale = startScale + 0.2F;
        planet.alpha = alpha;
    }

    public static Bundle newBundle() {
        return new Bundle();
    }

    /**
     * Empties every static sprite pool by setting each slot to null, sized by each class's own
     * capacity field, so a new game or return to the title starts with no sprites.
     */
    static void clearPools() {
        for (int i = 0; i < Particle.capacity; i++) {
            Particle.particles[i] = null;
        }
        for (int i = 0; i < CompositeSprite.maxCount; i++) {
            CompositeSprite.slots[i] = null;
        }
        for (int i = 0; i < Ship.maxShips; i++) {
            Ship.ships[i] = null;
        }
        for (int i = 0; i < Meteor.maxSlots; i++) {
            Meteor.slots[i] = null;
        }
        for (int i = 0; i < Clouds.maxSlots; i++) {
            Clouds.slots[i] = null;
        }
        for (int i = 0; i < Shot.capacity2; i++) {
            Shot.pool[i] = null;
        }
        for (int i = 0; i < Alien3.count; i++) {
            Alien3.slots[i] = null;
        }
        for (int i = 0; i < Alien2.MAX; i++) {
            Alien2.instances[i] = null;
        }
    }

    /**
     * Reads the display size into Globals first, because layout and hit-testing code sizes itself
     * from those fields. Only the neolithic bitmap is decoded here; the rest load in a background
     * task while gameState 7 shows loading.
     */
    private void init() {
        gameState = 7;
        setFocusable(true);
        resources = getContext().getResources();
        appContext = getContext();

        // Measure screen
        DisplayMetrics metrics = resources.getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        Globals.density = metrics.density;
        Globals.screenHeight = screenHeight;
        Globals.screenWidth = screenWidth;

        neolithicBitmap = drawableToBitmap(resources.getDrawable(R.drawable.neolithic), Bitmap.Config.ARGB_8888);
        gameState = 7;

        // Load the remaining assets in the background
        new MainViewLoadTask(this).execute(new MainView[] { this });
    }

    /**
     * Resets everything for a new game: it hides the ad, empties the pools, clears score, cash,
     * health, gems and upgrades, and places a fresh ship. It then goes to the mode chooser (state
     * 10), from which the planet chooser starts play.
     */
    private void startGame() {
        ((Program) activity).handler.sendEmptyMessage(3);
        System.gc();
        clearPools();

        Globals.cameraX = 0.0F;
        Globals.cameraY = 0.0F;
        Globals.wave = 1;
        Globals.score = 0L;
        Globals.cash = 0L;
        // The first arcade bonus health comes at 10000 points.
        nextLifeScore = 10000L;
        Globals.health = 100.0F;

        Alien2.gemsCollected = 0;
        Alien2.gemTotal = 5;
        Alien2.gemsLoose = 0;

        Globals.speedBonus = 0.0F;

        // Ship init
        playerShip = new ShipSprite(screenWidth / 2, screenHeight / 2, resources.getDrawable(R.drawable.ships), thrustFrames);
        playerShip.x = Globals.worldWidth / 2;
        playerShip.y = Globals.worldHeight / 2;
        playerShip.state = 0;
        playerShip.thrust = 0.0F;
        // applyPowerups at wave setup replaces these with the cannon level 0 values (interval 7,
        // speed 12).
        Globals.fireInterval = 6;
        Globals.shotSpeed = 12;

        // Clear powerups
        for (int i = 0; i < 8; i++) {
            iconFlash[i] = 0.0F;
        }
        Globals.cannonLevel = 0;
        Globals.engineLevel = 0;
        Globals.shieldLevel = 0;
        Globals.podLevel = 0;
        Globals.ecmLevel = 0;
        Globals.turretLevel = 0;

        CompletionStats.unhurtWaves = 0;
        // The first arcade pod drop is held back for 30 s.
        nextPowerupTime = System.currentTimeMillis() + 30000L;

        gameState = 10;
        waveStep = 0;
        witchspaceActive = false;
        Globals.challengeMode = false;
        waveSpawned = false;
        smartBombOwned = false;
        Globals.ecmLevel = 0;
        smartBombReady = false;
        planet = null;

        // Star particles
        if (!introDone) {
            for (int i = 0; i < 300; i++) {
                float bright = MathUtils.randomFloat(128.0F, 200.0F);
                float red = bright + MathUtils.randomFloat(-50.0F, 50.0F);
                float green = bright + MathUtils.randomFloat(-50.0F, 50.0F);
                new Particle(MathUtils.randomFloat(0.0F, Globals.worldWidth),
                        MathUtils.randomFloat(0.0F, Globals.worldHeight), bright, red, green, 0.0F, 0.0F, 0.0F, 0.0F,
                        255.0F, 0.0F, bright / 128.0F, 1, true);
            }
        }

        // The cheat start skips the choosers and opens on the trade-in screen at wave 4 with
        // 150000 cash; waveStep 12 keeps the wave script idle there.
        if (cheatMode) {
            Globals.cash = 150000L;
            gameState = 8;
            waveStep = 12;
            Globals.wave = 4;
        }

        CompletionStats.aliensKilled = 0;

        // Easy mode starts with cannon level 1.
        if (Globals.gameSpeed == 0.5) {
            Globals.cannonLevel = 1;
        }

        Globals.worldWidth = 1280;
        Globals.worldHeight = 1280;
    }

    /**
     * Needs a controllable ship, an owned bomb and a charge of at least 30. It removes every enemy
     * in state 3 and every shot, from either side, within 250 px of the ship, then empties the
     * charge.
     */
    private void detonateSmartBomb() {
        if ((playerShip.state == 7 || playerShip.state == 8) && smartBombOwned && smartBombCharge >= 30.0F) {
            // Destroy enemies in range
            for (int i = 0; i < Ship.maxShips; i++) {
                if (Ship.ships[i] != null) {
                    double dx = playerShip.x - Ship.ships[i].x;
                    double dy = playerShip.y - Ship.ships[i].y;
                    if (Math.sqrt(dx * dx + dy * dy) < 250.0 && Ship.ships[i].state == 3) {
                        Ship.ships[i].remove();
                    }
                }
            }
            // Destroy shots in range
            for (int i = 0; i < Shot.capacity2; i++) {
                if (Shot.pool[i] != null) {
                    double dx = playerShip.x - Shot.pool[i].x;
                    double dy = playerShip.y - Shot.pool[i].y;
                    if (Math.sqrt(dx * dx + dy * dy) < 250.0) {
                        Shot.pool[i].remove();
                    }
                }
            }
            SoundManager.playSoundDelayed(R.raw.smartbomb, 3000L);
            // Wait for recharge
            smartBombCharge = 0.0F;
            smartBombReady = false;
            // The draw thread shows one white frame for the blast.
            bombFlash = true;
        }
    }

    /**
     * Eases the camera toward the ship: each frame it covers a quarter of the remaining gap, so a
     * 100 px gap shrinks to 75, then 56.25, and so on. On the trade-in screen the target centre is
     * 50 px lower, so the settled ship shows 50 px below the screen centre.
     */
    private void updateCamera() {
        float halfX = Globals.screenWidth / 2;
        float halfY = Globals.screenHeight / 2;
        if (gameState == 8) {
            halfY += 50.0F;
        }
        if (playerShip != null) {
            Globals.cameraVelocityX = (playerShip.x - (halfX + Globals.cameraX)) / 4.0F;
            Globals.cameraVelocityY = (playerShip.y - (halfY + Globals.cameraY)) / 4.0F;
        }
        Globals.cameraX += Globals.cameraVelocityX;
        Globals.cameraY += Globals.cameraVelocityY;

        // Keep the camera inside the world
        Globals.cameraX = Globals.cameraX < 0.0F ? 0.0F : Globals.cameraX;
        Globals.cameraY = Globals.cameraY < 0.0F ? 0.0F : Globals.cameraY;
        Globals.cameraX = Globals.cameraX > Globals.worldWidth - Globals.screenWidth
                ? Globals.worldWidth - Globals.screenWidth : Globals.cameraX;
        Globals.cameraY = Globals.cameraY > Globals.worldHeight - Globals.screenHeight
                ? Globals.worldHeight - Globals.screenHeight : Globals.cameraY;
    }

    /**
     * Turns the upgrade counters in Globals into combat values; the loop only walks a switch, and
     * indices 3 and 7 do nothing. Levels above 3 leave the previous values in place. For example,
     * cannon level 2 gives a 3° spread, a shot every 3rd frame and a speed of 14.
     */
    private void applyPowerups() {
        for (int i = 0; i < 8; i++) {
            switch (i) {
                case 0:
                    switch (Globals.cannonLevel) {
                        case 0:
                            Globals.shotSpread = 1;
                            Globals.fireInterval = 7;
                            Globals.shotSpeed = 12;
                            break;
                        case 1:
                            Globals.shotSpread = 2;
                            Globals.fireInterval = 5;
                            Globals.shotSpeed = 13;
                            break;
                        case 2:
                            Globals.shotSpread = 3;
                            Globals.fireInterval = 3;
                            Globals.shotSpeed = 14;
                            break;
                        case 3:
                            Globals.shotSpread = 4;
                            Globals.fireInterval = 3;
                            Globals.shotSpeed = 16;
                            break;
                        default:
                            break;
                    }
                    break;
                case 1:
                    switch (Globals.engineLevel) {
                        case 0:
                            // Thrust factor scales the stick offset in handleTap, so engine level
                            // 3 (5.0) reaches the 192 thrust cap with a smaller stick offset.
                            Globals.thrustFactor = 2.0F;
                            break;
                        case 1:
                            Globals.thrustFactor = 3.0F;
                            break;
                        case 2:
                            Globals.thrustFactor = 4.0F;
                            break;
                        case 3:
                            Globals.thrustFactor = 5.0F;
                            break;
                        default:
                            break;
                    }
                    break;
                case 2:
                    switch (Globals.shieldLevel) {
                        case 0:
                            // Damage factor multiplies every hit in applyDamage; level 3 cuts
                            // damage by a quarter.
                            Globals.damageFactor = 1.0F;
                            break;
                        case 1:
                            Globals.damageFactor = 0.9F;
                            break;
                        case 2:
                            Globals.damageFactor = 0.85F;
                            break;
                        case 3:
                            Globals.damageFactor = 0.75F;
                            break;
                        default:
                            break;
                    }
                    break;
                case 4:
                    Globals.podLevel = Alien3.countActiveOfType(0) + Alien3.countActiveOfType(1);
                    break;
                case 5:
                    Globals.turretLevel = Alien3.countActiveOfType(2);
                    break;
                case 6:
                    // At level 1 the charge rate is 0.05 per frame, so an empty bomb needs 600
                    // frames to reach 30; levels 2 and 3 cut that to 300 and 150 frames. Level 0
                    // clears ownership.
                    switch (Globals.ecmLevel) {
                        case 0:
                            smartBombOwned = false;
                            break;
                        case 1:
                            smartBombOwned = true;
                            Globals.ecmChargeRate = 0.05F;
                            showHint(HINT_SMART_BOMB);
                            break;
                        case 2:
                            Globals.ecmChargeRate = 0.1F;
                            break;
                        case 3:
                            Globals.ecmChargeRate = 0.2F;
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Pauses the loop thread without stopping it.
     */
    public final void pause() {
        drawThread.setPaused(true);
    }

    public final void setState(int state) {
        // The title draws the loaded assets, so a resume before the load ends stays on the loading
        // screen, and the load task opens the title.
        if (state == 1 && loadProgress < 100) state = 7;
        int lastState = gameState;
        gameState = state;
        // Entering play from another state runs one logic tick straight away.
        if (lastState != 2 & state == 2) {
            updateFrame();
        }
    }

    /**
     * Same as drawTextLines with no extra line spacing.
     */
    final void drawCenteredText(int x, int y, int r, int g, int b, String text, boolean centered, Canvas canvas) {
        drawTextLines(x, y, r, g, b, text, centered, canvas, 0);
    }

    /**
     * Splits text on newlines and draws each line twice, 1 px apart, for a bolder look; y is the
     * baseline of the first line and moves down by 16 + lineSpacing per line.
     */
    final void drawTextLines(int x, int y, int r, int g, int b, String text, boolean centered, Canvas canvas,
            int lineSpacing) {
        paint.setTypeface(smallTypeface);
        paint.setARGB(255, r, g, b);
        paint.setTextSize(16.0F);
        for (String line : text.split("\n")) {
            if (centered) {
                canvas.drawText(line, x - paint.measureText(line) / 2.0F, y, paint);
                canvas.drawText(line, x - paint.measureText(line) / 2.0F + 1.0F, y, paint);
            } else {
                canvas.drawText(line, x, y, paint);
                canvas.drawText(line, x + 1.0F, y, paint);
            }
            y += lineSpacing + 16;
        }
    }

    /**
     * Draws the thrust stick rotated to the ship's heading, plus either a fire button or, when a
     * gunner exists, a second stick rotated to aimAngle. It also stores the fire and ECM button
     * centres that handleTap tests against, so the touch areas follow the drawn controls from the
     * next frame.
     */
    final void drawHud(Canvas canvas) {
        paint.setAlpha(128);
        matrix.reset();
        matrix.postRotate(playerShip.angle, hudBitmap.getWidth() / 2, hudBitmap.getHeight() / 2);
        matrix.postTranslate(stickX - hudBitmap.getWidth() / 2, stickY - hudBitmap.getHeight() / 2);
        canvas.drawBitmap(hudBitmap, matrix, paint);

        // Without the turret a fire button, with it a second stick
        if (Alien3.countActiveOfType(2) == 0) {
            fireButtonX = Globals.screenWidth - 80;
            fireButtonY = 32;
            // Fire position 1 moves the button down to the stick's height; 0 keeps it at the top
            // right, matching the menu labels.
            if (Globals.fireButtonPosition == 1) {
                fireButtonY = stickY;
            }
            canvas.drawBitmap(fireButtonBitmap, fireButtonX - fireButtonBitmap.getWidth() / 2,
                    fireButtonY - fireButtonBitmap.getHeight() / 2, paint);
            // The ECM button sits 64 px left of the fire button, or 96 px left of the wider second
            // stick, and is drawn only once the smart bomb is owned.
            ecmButtonX = fireButtonX - 64;
            ecmButtonY = fireButtonY;
            if (smartBombOwned) {
                canvas.drawBitmap(ecmButtonBitmap, ecmButtonX - ecmButtonBitmap.getWidth() / 2,
                        fireButtonY - ecmButtonBitmap.getHeight() / 2, paint);
            }
        } else {
            fireButtonX = Globals.screenWidth - 80;
            fireButtonY = hudBitmap.getHeight() / 2;
            ecmButtonY = 32;
            if (Globals.fireButtonPosition == 1) {
                fireButtonY = stickY;
                ecmButtonY = stickY + 32;
            }
            matrix.reset();
            matrix.postRotate(playerShip.aimAngle, hudBitmap.getWidth() / 2, hudBitmap.getHeight() / 2);
            matrix.postTranslate(fireButtonX - hudBitmap.getWidth() / 2, fireButtonY - hudBitmap.getHeight() / 2);
            canvas.drawBitmap(hudBitmap, matrix, paint);
            ecmButtonX = fireButtonX - 96;
            if (smartBombOwned) {
                canvas.drawBitmap(ecmButtonBitmap, ecmButtonX - ecmButtonBitmap.getWidth() / 2,
                        ecmButtonY - ecmButtonBitmap.getHeight() / 2, paint);
            }
        }

        paint.setAlpha(255);
        // Draws the scanner frame and the current readout frame, then moves the readout on by a
        // tenth of a frame.
        canvas.drawBitmap(scannerBitmap, 64.0F, 0.0F, paint);
        canvas.drawBitmap(scannerReadoutFrames[(int) readoutFrame], 66.0F, 2.0F, paint);
        readoutFrame = (readoutFrame + 0.1F) % 8.0F;

        // Draw speed indicator
        paint.setARGB(255, 255, 0, 0);
        paint.setStrokeWidth(0.0F);
        canvas.drawRect(66.0F, 62.0F - Math.abs(playerShip.velocityX), 68.0F, 62.0F, paint);
        canvas.drawRect(70.0F, 62.0F - Math.abs(playerShip.velocityY), 72.0F, 62.0F, paint);
        paint.setARGB(255, 0, 255, 0);
        canvas.drawRect(66.0F, 62.0F - Math.min(3.0F, Math.abs(playerShip.velocityX)), 68.0F, 63.0F, paint);
        canvas.drawRect(70.0F, 62.0F - Math.min(3.0F, Math.abs(playerShip.velocityY)), 72.0F, 63.0F, paint);
    }

    /**
     * Lays out the two mode choices 48 px above and below the screen centre and records their
     * centres for handleTap. At fade 255 both show their "off" images; at any other fade the
     * chosen mode uses its "on" image at twice the alpha (capped at 255) and the other fades at
     * fade. For example, fade 100 gives 200 and 100.
     */
    final void drawModeChooser(Canvas canvas, float fade) {
        String text;
        text = resources.getString(R.string.start_mode_arcade_description);

        paint.setAlpha(255);
        int x = Globals.screenWidth / 2;
        int y;
        int index = 0;
        for (int i = -1; i <= 1; i += 2) {
            y = Globals.screenHeight / 2 + i * 48;
            menuItemX[index] = x;
            menuItemY[index] = y;
            index++;
            switch (index) {
                case 1:
                    if (fade == 255.0F) {
                        paint.setARGB(255, 255, 255, 255);
                        paint.setTypeface(smallTypeface);
                        paint.setTextSize(16.0F);
                        canvas.drawText(text, (Globals.screenWidth - paint.measureText(text)) / 2.0F,
                                y - modeArcadeBitmaps[0].getHeight() / 1.5F, paint);
                        canvas.drawText(text, 1.0F + (Globals.screenWidth - paint.measureText(text)) / 2.0F,
                                y - modeArcadeBitmaps[0].getHeight() / 1.5F, paint);
                        canvas.drawBitmap(modeArcadeBitmaps[0], x - modeArcadeBitmaps[0].getWidth() / 2,
                                y - modeArcadeBitmaps[0].getHeight() / 2, paint);
                    } else if (Globals.arcadeMode) {
                        paint.setARGB(Math.min(255, (int) fade * 2), 255, 255, 255);
                        paint.setTypeface(smallTypeface);
                        paint.setTextSize(16.0F);
                        canvas.drawText(text, (Globals.screenWidth - paint.measureText(text)) / 2.0F,
                                y - modeArcadeBitmaps[0].getHeight() / 1.5F, paint);
                        canvas.drawText(text, 1.0F + (Globals.screenWidth - paint.measureText(text)) / 2.0F,
                                y - modeArcadeBitmaps[0].getHeight() / 1.5F, paint);
                        paint.setAlpha(Math.min(255, (int) fade * 2));
                        canvas.drawBitmap(modeArcadeBitmaps[1], x - modeArcadeBitmaps[1].getWidth() / 2,
                                y - modeArcadeBitmaps[1].getHeight() / 2, paint);
                    } else {
                        paint.setARGB((int) fade, 255, 255, 255);
                        paint.setTypeface(smallTypeface);
                        paint.setTextSize(16.0F);
                        canvas.drawText(text, (Globals.screenWidth - paint.measureText(text)) / 2.0F,
                                y - modeArcadeBitmaps[0].getHeight() / 1.5F, paint);
                        canvas.drawText(text, 1.0F + (Globals.screenWidth - paint.measureText(text)) / 2.0F,
                                y - modeArcadeBitmaps[0].getHeight() / 1.5F, paint);
                        paint.setAlpha((int) fade);
                        canvas.drawBitmap(modeArcadeBitmaps[0], x - modeArcadeBitmaps[0].getWidth() / 2,
                                y - modeArcadeBitmaps[0].getHeight() / 2, paint);
                    }
                    break;

                case 2:
                    text = resources.getString(R.string.start_mode_battle_description);
                    if (fade == 255.0F) {
                        paint.setARGB(255, 255, 255, 255);
                        paint.setTypeface(smallTypeface);
                        paint.setTextSize(16.0F);
                        canvas.drawText(text, (Globals.screenWidth - paint.measureText(text)) / 2.0F,
                                y - modeArcadeBitmaps[0].getHeight() / 1.5F, paint);
                        canvas.drawText(text, 1.0F + (Globals.screenWidth - paint.measureText(text)) / 2.0F,
                                y - modeArcadeBitmaps[0].getHeight() / 1.5F, paint);
                        canvas.drawBitmap(modeBattleBitmaps[0], x - modeBattleBitmaps[0].getWidth() / 2,
                                y - modeBattleBitmaps[0].getHeight() / 2, paint);
                    } else if (Globals.arcadeMode) {
                        paint.setARGB((int) fade, 255, 255, 255);
                        paint.setTypeface(smallTypeface);
                        paint.setTextSize(16.0F);
                        canvas.drawText(text, (Globals.screenWidth - paint.measureText(text)) / 2.0F,
                                y - modeArcadeBitmaps[0].getHeight() / 1.5F, paint);
                        canvas.drawText(text, 1.0F + (Globals.screenWidth - paint.measureText(text)) / 2.0F,
                                y - modeArcadeBitmaps[0].getHeight() / 1.5F, paint);
                        paint.setAlpha((int) fade);
                        canvas.drawBitmap(modeBattleBitmaps[0], x - modeBattleBitmaps[0].getWidth() / 2,
                                y - modeBattleBitmaps[0].getHeight() / 2, paint);
                    } else {
                        paint.setARGB(Math.min(255, (int) fade * 2), 255, 255, 255);
                        paint.setTypeface(smallTypeface);
                        paint.setTextSize(16.0F);
                        canvas.drawText(text, (Globals.screenWidth - paint.measureText(text)) / 2.0F,
                                y - modeArcadeBitmaps[0].getHeight() / 1.5F, paint);
                        canvas.drawText(text, 1.0F + (Globals.screenWidth - paint.measureText(text)) / 2.0F,
                                y - modeArcadeBitmaps[0].getHeight() / 1.5F, paint);
                        paint.setAlpha(Math.min(255, (int) fade * 2));
                        canvas.drawBitmap(modeBattleBitmaps[1], x - modeBattleBitmaps[1].getWidth() / 2,
                                y - modeBattleBitmaps[1].getHeight() / 2, paint);
                    }
                    break;

                default:
                    break;
            }
        }
        paint.setAlpha(255);
    }

    /**
     * Draws the objective line centred at a third of the screen height, shifted by offsetX so
     * pages can slide.
     */
    final void drawObjectiveSplash(Canvas canvas, int offsetX) {
        String text;
        paint.setTypeface(smallTypeface);
        paint.setTextSize(16.0F);
        paint.setARGB(255, 255, 255, 255);
        text = resources.getString(R.string.splash_instructions_objective);
        canvas.drawText(text, offsetX + (Globals.screenWidth - paint.measureText(text)) / 2.0F,
                Globals.screenHeight / 3 + 20, paint);
    }

    /**
     * Draws one page of up to four awards: page p covers entries p * 4 + 1 to p * 4 + 4, as the
     * arrays are read at j + 1, and entries with an empty title are skipped without leaving a gap.
     * Unlocked awards get a filled star and a second copy of the title 1 px lower.
     */
    final void drawAwards(Canvas canvas, String titleText, float offsetX, int page) {
        paint.reset();
        paint.setTypeface(smallTypeface);
        paint.setTextSize(16.0F);
        paint.setARGB(255, 255, 255, 255);
        canvas.drawText(titleText, (Globals.screenWidth - paint.measureText(titleText)) / 2.0F + offsetX,
                Globals.screenHeight / 4, paint);
        canvas.drawText(titleText, (Globals.screenWidth - paint.measureText(titleText)) / 2.0F + offsetX + 1.0F,
                Globals.screenHeight / 4, paint);

        // Four awards per page
        boolean done1 = false;
        boolean done2 = false;
        int start = page * 4;
        int end = start + 4;
        float y = Globals.screenHeight / 4 + 32;
        for (int j = start; j < end && j < CompletionStats.achievementKeys.length; j++) {
            if (CompletionStats.achievementKeys[j + 1].length() > 0) {
                paint.setTextSize(18.0F);
                paint.setARGB(255, 255, 255, 0);
                String line = CompletionStats.achievementKeys[j + 1];
                if (CompletionStats.unlocked[j + 1]) {
                    canvas.drawBitmap(starBitmap, Globals.screenWidth / 5 + offsetX, y - 20.0F, paint);
                    canvas.drawText(line, Globals.screenWidth / 5 + offsetX + 41.0F, 1.0F + y, paint);
                    canvas.drawText(line, 1.0F + offsetX + Globals.screenWidth / 5 + 41.0F, 1.0F + y, paint);
                } else {
                    canvas.drawBitmap(emptyStarBitmap, Globals.screenWidth / 5 + offsetX, y - 20.0F, paint);
                }
                canvas.drawText(line, Globals.screenWidth / 5 + offsetX + 40.0F, y, paint);
                canvas.drawText(line, 1.0F + offsetX + Globals.screenWidth / 5 + 40.0F, y, paint);

                paint.setTextSize(16.0F);
                paint.setARGB(255, 240, 240, 240);
                line = CompletionStats.achievementDescriptions[j + 1];
                // Only the first $k and the first $w on a page become the kill and witchspace
                // counts in brackets; any later ones are removed, so each count shows once per
                // page.
                if (line.contains("$k")) {
                    if (!done1) {
                        line = line.replace("$k", "(" + resources.getString(R.string.awards_killed_helper) + " "
                                + CompletionStats.aliensKilled + ")");
                        done1 = true;
                    } else {
                        line = line.replace("$k", "");
                    }
                }
                if (line.contains("$w")) {
                    if (!done2) {
                        line = line.replace("$w", "(" + resources.getString(R.string.awards_witchspace_helper) + " "
                                + CompletionStats.witchspaceCount + ")");
                        done2 = true;
                    } else {
                        line = line.replace("$w", "");
                    }
                }
                canvas.drawText(line, Globals.screenWidth / 5 + offsetX + 40.0F, 22.0F + y, paint);
                canvas.drawText(line, 1.0F + offsetX + Globals.screenWidth / 5 + 40.0F, 22.0F + y, paint);
                y = 50.0F + y;
            }
        }
    }

    /**
     * Shows up to ten high scores starting at start: the first in 28 px text and the others in 16
     * px with 18 px spacing, skipping entries with zero points. Each row steps the colour from the
     * base, bouncing each channel between 128 and 255. For example, red 250 with step 10 goes to
     * 260, reverses, and returns to 250.
     */
    final void drawHallOfFame(Canvas canvas, String titleText, int start, float offsetX) {
        paint.reset();
        if (firstFrame) {
            hallRed = MathUtils.randomInt(128, 255);
            hallGreen = MathUtils.randomInt(128, 255);
            hallBlue = MathUtils.randomInt(128, 255);
            hallRedStep = MathUtils.randomInt(-16, 16);
            hallGreenStep = MathUtils.randomInt(-16, 16);
            hallBlueStep = MathUtils.randomInt(-16, 16);
            firstFrame = false;
        }
        paint.setTypeface(smallTypeface);
        paint.setTextSize(16.0F);
        paint.setARGB(255, 255, 255, 255);
        String title = resources.getString(R.string.splash_hall_of_fame) + " - " + titleText;
        canvas.drawText(title, (Globals.screenWidth - paint.measureText(title)) / 2.0F + offsetX,
                Globals.screenHeight / 4, paint);
        canvas.drawText(title, 1.0F + offsetX + (Globals.screenWidth - paint.measureText(title)) / 2.0F,
                Globals.screenHeight / 4, paint);

        int r = hallRed;
        int g = hallGreen;
        int b = hallBlue;
        int rS = hallRedStep;
        int gS = hallGreenStep;
        int bS = hallBlueStep;
        paint.setTextSize(28.0F);
        paint.setARGB(255, r, g, b);
        canvas.drawText("1.", 40.0F + offsetX - paint.measureText("1."), Globals.screenHeight / 4 + 32, paint);
        canvas.drawText(HighScores.scores[start].points + " (" + HighScores.scores[start].wave + ")",
                Globals.screenWidth / 4 + offsetX + 90.0F - paint.measureText(
                        HighScores.scores[start].points + " (" + HighScores.scores[start].wave + ")"),
                Globals.screenHeight / 4 + 32, paint);
        canvas.drawText(HighScores.scores[start].name, Globals.screenWidth / 4 + offsetX + 120.0F,
                Globals.screenHeight / 4 + 32, paint);
        float y = Globals.screenHeight / 4 + 52;
        // Colours are stepped even for rows skipped for a zero score, so colours follow the index
        // rather than the drawn row.
        for (int j = start + 1; j < start + 10 && j < HighScores.scores.length; j++) {
            r += rS;
            if (r < 128 || r > 255) { rS = -rS; r += rS; }
            g += gS;
            if (g < 128 || g > 255) { gS = -gS; g += gS; }
            b += bS;
            if (b < 128 || b > 255) { bS = -bS; b += bS; }

            if (HighScores.scores[j].points > 0) {
                paint.setTextSize(16.0F);
                paint.setARGB(255, r, g, b);
                canvas.drawText((j - start + 1) + ".", Globals.screenWidth / 5 + offsetX - paint.measureText((j - start + 1) + ". "),
                        y, paint);
                canvas.drawText(HighScores.scores[j].points + " (" + HighScores.scores[j].wave + ")",
                        Globals.screenWidth / 5 + offsetX + 120.0F - paint.measureText(
                                HighScores.scores[j].points + " (" + HighScores.scores[j].wave + ")"),
                        y, paint);
                canvas.drawText(HighScores.scores[j].name, Globals.screenWidth / 5 + offsetX + 140.0F, y, paint);
                y += 18.0F;
            }
        }

        // Step the colour cycle now and then
        if (System.currentTimeMillis() % 10L == 0L) {
            hallRed += hallRedStep;
            if (hallRed < 128 || hallRed > 255) { hallRedStep = -hallRedStep; hallRed += hallRedStep; }
            hallGreen += hallGreenStep;
            if (hallGreen < 128 || hallGreen > 255) { hallGreenStep = -hallGreenStep; hallGreen += hallGreenStep; }
            hallBlue += hallBlueStep;
            if (hallBlue < 128 || hallBlue > 255) { hallBlueStep = -hallBlueStep; hallBlue += hallBlueStep; }
        }
    }

    // Kick the drawing thread
    public final void startDrawThread(SurfaceHolder holder) {
        // The thread is created only once; later calls just unpause it, so the same loop thread
        // serves the view across surface re-creations.
        if (drawThread == null) {
            drawThread = new GameLoopThread(this, holder);
            drawThread.setRunning(true);
            drawThread.setPaused(false);
            drawThread.setName("DrawThread");
            drawThread.start();
        } else {
            drawThread.setPaused(false);
        }
    }

    /**
     * Only drops the reference, so the next startDrawThread builds a new thread; it does not stop
     * the old one.
     */
    public final void stopDrawThread() {
        drawThread = null;
    }

    /**
     * Shows a hint for 8 s near the bottom of the screen, once per index and at most one every 6
     * s. A hint blocked by the timer is not queued; it appears the next time its condition calls
     * showHint.
     */
    final void showHint(int message) {
        if (!hintShown[message] && System.currentTimeMillis() > nextHintTime) {
            new FloatingText(hintTexts[message], 16, Globals.screenWidth / 2, Globals.screenHeight - 10, 8000L, 87,
                    185, 195, this);
            hintShown[message] = true;
            nextHintTime = System.currentTimeMillis() + 6000L;
        }
    }

    /**
     * Draws the logo, the touchscreen banner under it and the footer strip along the bottom edge.
     */
    final void drawLogo(Canvas canvas) {
        canvas.drawBitmap(logoBitmap, Globals.screenWidth / 2 - logoBitmap.getWidth() / 2, 0.0F, paint);
        canvas.drawBitmap(touchscreenBitmap, Globals.screenWidth / 2 - touchscreenBitmap.getWidth() / 2, 50.0F,
                paint);
        canvas.drawBitmap(footerBitmap, 0.0F, Globals.screenHeight - 32, paint);
    }

    /**
     * Decodes every game asset in turn, adding 10 to loadProgress at each step so it reaches 100
     * at the end. It then lays out the controls, loads settings and award texts, and moves to the
     * title.
     */
    final void loadAssets() {
        loadProgress += 10;
        try {
            smallTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Smirnof.ttf");
            bigTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/joystix.ttf");
        } catch (Exception e) {
            Log.e("Typeface error", "Error loading font: " + e.toString());
        }
        loadProgress += 10;
        backgroundBitmap = drawableToBitmap(resources.getDrawable(R.drawable.bg_1024), Bitmap.Config.RGB_565);
        loadProgress += 10;
        hudBitmap = drawableToBitmap(resources.getDrawable(R.drawable.hud), Bitmap.Config.ARGB_8888);
        asteroidFrames64 = new SpriteSheet(resources.getDrawable(R.drawable.asteroids64), 64, 64).frames;
        asteroidFrames32 = new SpriteSheet(resources.getDrawable(R.drawable.asteroids32), 32, 32).frames;
        goldAsteroidFrames = new SpriteSheet(resources.getDrawable(R.drawable.asteroidsgold32), 32, 32).frames;
        fireButtonBitmap = drawableToBitmap(resources.getDrawable(R.drawable.hud_firebutton), Bitmap.Config.ARGB_8888);
        ecmButtonBitmap = drawableToBitmap(resources.getDrawable(R.drawable.hud_ecmbutton), Bitmap.Config.ARGB_8888);
        xBitmap = drawableToBitmap(resources.getDrawable(R.drawable.xbitmap), Bitmap.Config.ARGB_8888);
        shipFrames = new SpriteSheet(resources.getDrawable(R.drawable.ships), 64, 64).frames;
        thrustFrames = new SpriteSheet(resources.getDrawable(R.drawable.thrust), 64, 64).frames;
        loadProgress += 10;
        crystalFrames = new SpriteSheet(resources.getDrawable(R.drawable.crystal), 16, 16).frames;
        explosionFrames = new SpriteSheet(resources.getDrawable(R.drawable.explosion_white), 64, 64).frames;
        alienOneFrames = new SpriteSheet(resources.getDrawable(R.drawable.alien_1), 32, 32).frames;
        // Each hit sheet is cut from frame 0 of the normal sheet.
        alienOneHitFrames = new SpriteSheet(alienOneFrames[0]).frames;
        alienTwoFrames = new SpriteSheet(resources.getDrawable(R.drawable.alien_2), 32, 32).frames;
        alienTwoHitFrames = new SpriteSheet(alienTwoFrames[0]).frames;
        alienThreeFrames = new SpriteSheet(resources.getDrawable(R.drawable.alien_3), 32, 32).frames;
        alienThreeHitFrames = new SpriteSheet(alienThreeFrames[0]).frames;
        alienFourFrames = new SpriteSheet(resources.getDrawable(R.drawable.alien_4), 32, 32).frames;
        loadProgress += 10;
        alienFourHitFrames = new SpriteSheet(alienFourFrames[0]).frames;
        alienFiveFrames = new SpriteSheet(resources.getDrawable(R.drawable.alien_5), 32, 32).frames;
        alienFiveHitFrames = new SpriteSheet(alienFiveFrames[0]).frames;
        alienSixFrames = new SpriteSheet(resources.getDrawable(R.drawable.alien_6), 32, 32).frames;
        alienSixHitFrames = new SpriteSheet(alienSixFrames[0]).frames;
        alienSevenFrames = new SpriteSheet(resources.getDrawable(R.drawable.alien_7), 32, 32).frames;
        alienSevenHitFrames = new SpriteSheet(alienSevenFrames[0]).frames;
        loadProgress += 10;
        crystalOnFrames = new SpriteSheet(resources.getDrawable(R.drawable.crystal_on), 80, 8).frames;
        crystalOffFrames = new SpriteSheet(resources.getDrawable(R.drawable.crystal_off), 80, 8).frames;
        shipsLeftFrames = new SpriteSheet(resources.getDrawable(R.drawable.shipsleft), 16, 16).frames;
        flagFrames = new SpriteSheet(resources.getDrawable(R.drawable.flags), 16, 16).frames;
        turretFrames = new SpriteSheet(resources.getDrawable(R.drawable.turret), 16, 16).frames;
        gunnerFrames = new SpriteSheet(resources.getDrawable(R.drawable.gunner), 32, 32).frames;
        logoBitmap = drawableToBitmap(resources.getDrawable(R.drawable.sinisterplanet), Bitmap.Config.ARGB_8888);
        touchscreenBitmap = drawableToBitmap(resources.getDrawable(R.drawable.touchscreen), Bitmap.Config.ARGB_8888);
        loadProgress += 10;
        scannerBitmap = drawableToBitmap(resources.getDrawable(R.drawable.scanner), Bitmap.Config.ARGB_8888);
        scannerReadoutFrames = new SpriteSheet(resources.getDrawable(R.drawable.scanner_readout), 8, 8,
                Bitmap.Config.ARGB_8888).frames;
        menuStripBitmap = drawableToBitmap(resources.getDrawable(R.drawable.menustrip), Bitmap.Config.ARGB_8888);
        healthBitmap = drawableToBitmap(resources.getDrawable(R.drawable.health), Bitmap.Config.ARGB_8888);
        baseFrames = new SpriteSheet(resources.getDrawable(R.drawable.base), 128, 128, Bitmap.Config.ARGB_8888).frames;
        cannonPowerupBitmap = drawableToBitmap(resources.getDrawable(R.drawable.powerupcannons), Bitmap.Config.ARGB_8888);
        ecmPowerupBitmap = drawableToBitmap(resources.getDrawable(R.drawable.powerupecm), Bitmap.Config.ARGB_8888);
        enginePowerupBitmap = drawableToBitmap(resources.getDrawable(R.drawable.powerupengines), Bitmap.Config.ARGB_8888);
        healthPowerupBitmap = drawableToBitmap(resources.getDrawable(R.drawable.poweruphealth), Bitmap.Config.ARGB_8888);
        podPowerupBitmap = drawableToBitmap(resources.getDrawable(R.drawable.poweruppods), Bitmap.Config.ARGB_8888);
        shieldPowerupBitmap = drawableToBitmap(resources.getDrawable(R.drawable.powerupshields), Bitmap.Config.ARGB_8888);
        turretPowerupBitmap = drawableToBitmap(resources.getDrawable(R.drawable.powerupturrets), Bitmap.Config.ARGB_8888);
        powerupBorderBitmap = drawableToBitmap(resources.getDrawable(R.drawable.powerupborder), Bitmap.Config.ARGB_8888);
        powerupBoxFrames = new SpriteSheet(resources.getDrawable(R.drawable.powerupboxes), 16, 64).frames;
        powerupPriceFrames = new SpriteSheet(resources.getDrawable(R.drawable.powerupprices), 32, 8).frames;
        nextWaveBitmap = drawableToBitmap(resources.getDrawable(R.drawable.nextwave), Bitmap.Config.ARGB_8888);
        cashBitmap = drawableToBitmap(resources.getDrawable(R.drawable.cash), Bitmap.Config.ARGB_8888);
        cashTotalBitmap = drawableToBitmap(resources.getDrawable(R.drawable.cashtotal), Bitmap.Config.ARGB_8888);
        smallDigitFrames = new SpriteSheet(resources.getDrawable(R.drawable.digits_small), 8, 8).frames;
        scoreDigitFrames = new SpriteSheet(resources.getDrawable(R.drawable.digits_score), 8, 16).frames;
        dollarSignBitmap = drawableToBitmap(resources.getDrawable(R.drawable.dollarsign), Bitmap.Config.ARGB_8888);
        surfaceBitmap = drawableToBitmap(resources.getDrawable(R.drawable.surface1), Bitmap.Config.RGB_565);
        arrowFrames = new SpriteSheet(resources.getDrawable(R.drawable.arrows), 32, 32).frames;
        starBitmap = drawableToBitmap(resources.getDrawable(R.drawable.star), Bitmap.Config.ARGB_8888);
        emptyStarBitmap = drawableToBitmap(resources.getDrawable(R.drawable.star_empty), Bitmap.Config.ARGB_8888);
        chooserBitmaps[0] = drawableToBitmap(resources.getDrawable(R.drawable.chooser1), Bitmap.Config.ARGB_8888);
        chooserBitmaps[1] = drawableToBitmap(resources.getDrawable(R.drawable.chooser2), Bitmap.Config.ARGB_8888);
        chooserBitmaps[2] = drawableToBitmap(resources.getDrawable(R.drawable.chooser3), Bitmap.Config.ARGB_8888);
        chooserBitmaps[3] = drawableToBitmap(resources.getDrawable(R.drawable.chooser4), Bitmap.Config.ARGB_8888);
        chooserBitmaps[4] = drawableToBitmap(resources.getDrawable(R.drawable.chooser5), Bitmap.Config.ARGB_8888);
        lockBitmap = drawableToBitmap(resources.getDrawable(R.drawable.lock), Bitmap.Config.ARGB_8888);
        planetThumbBitmaps[0] = drawableToBitmap(resources.getDrawable(R.drawable.planet1t), Bitmap.Config.ARGB_8888);
        planetThumbBitmaps[1] = drawableToBitmap(resources.getDrawable(R.drawable.planet2t), Bitmap.Config.ARGB_8888);
        planetThumbBitmaps[2] = drawableToBitmap(resources.getDrawable(R.drawable.planet3t), Bitmap.Config.ARGB_8888);
        planetThumbBitmaps[3] = drawableToBitmap(resources.getDrawable(R.drawable.planet4t), Bitmap.Config.ARGB_8888);
        planetThumbBitmaps[4] = drawableToBitmap(resources.getDrawable(R.drawable.planet5t), Bitmap.Config.ARGB_8888);
        modeArcadeBitmaps[0] = drawableToBitmap(resources.getDrawable(R.drawable.mode_arcade_off), Bitmap.Config.ARGB_8888);
        modeArcadeBitmaps[1] = drawableToBitmap(resources.getDrawable(R.drawable.mode_arcade_on), Bitmap.Config.ARGB_8888);
        modeBattleBitmaps[0] = drawableToBitmap(resources.getDrawable(R.drawable.mode_battle_off), Bitmap.Config.ARGB_8888);
        modeBattleBitmaps[1] = drawableToBitmap(resources.getDrawable(R.drawable.mode_battle_on), Bitmap.Config.ARGB_8888);
        footerBitmap = drawableToBitmap(resources.getDrawable(R.drawable.fb), Bitmap.Config.ARGB_8888);
        advertBitmap = drawableToBitmap(resources.getDrawable(R.drawable.advert), Bitmap.Config.ARGB_8888);
        loadProgress += 10;

        SoundManager.init(getContext());
        SoundManager.loadSounds();
        loadProgress += 10;

        // waveStep 12 matches no case in the wave switch, so the wave script stays idle until a
        // game sets it to 0.
        waveStep = 12;

        // The stick and fire button centres are placed half a HUD bitmap in from the bottom-left
        // and top-right corners.
        stickX = hudBitmap.getWidth() / 2;
        stickY = Globals.screenHeight - hudBitmap.getHeight() / 2;
        fireButtonX = Globals.screenWidth - hudBitmap.getWidth() / 2;
        fireButtonY = hudBitmap.getHeight() / 2;

        menuTargetX = 800.0F;
        menuTargetY = 800.0F;
        menuScrollX = 0.0F;
        menuScrollY = 0.0F;
        zoomLevel = 1.0F;
        titleX = MathUtils.randomFloat(400.0F, 600.0F);
        titleY = MathUtils.randomFloat(512.0F, 700.0F);
        loadProgress += 10;

        // Load settings
        Globals.fireButtonLabel = resources.getString(R.string.menu_fire_top_right);
        Globals.fireButtonPosition = SettingsStore.getSetting(getContext(), "fireButtonPosition");
        Globals.soundLabel = resources.getString(R.string.menu_sound_on);
        Globals.soundLevel = SettingsStore.getSetting(getContext(), "soundLevel");
        Globals.modeLabel = resources.getString(R.string.menu_mode_normal);
        // Game speed is stored as a whole percent; any stored value under 50 falls back to 75
        // (normal) and is written back.
        Globals.gameSpeed = (float) ((float) SettingsStore.getSetting(getContext(), "gameSpeed") / 100.0);
        // Fall back to normal speed if nothing was stored
        if (Globals.gameSpeed < 0.5F) {
            Globals.gameSpeed = 0.75F;
            SettingsStore.putSetting(getContext(), "gameSpeed", 75);
        }
        Globals.planetDisplay = SettingsStore.getSetting(getContext(), "planetDisplay");
        Globals.planetLabel = resources.getString(R.string.menu_on);

        // Award titles and descriptions come from two string arrays that share indices; drawAwards
        // and the unlock banners read them by CompletionStats index.
        CompletionStats.achievementKeys = resources.getStringArray(R.array.achievements_short_description);
        CompletionStats.achievementDescriptions = resources.getStringArray(R.array.achievements_long_description);
        CompletionStats.loadStats();

        hintTexts = resources.getStringArray(R.array.game_hints);

        // Go to the main splash screen
        gameState = 1;
        pendingState = 44;

        new AdLoadTask(this).execute(this);
        refreshAds();
    }

    /**
     * Draws the name-entry keyboard. It lays out three letter rows at half screen height and 50 px
     * apart (10 keys from x 48, 9 from x 60, 7 from x 72, all 38 px apart), then space, rub and ok
     * after the last row. Each key centre is stored in keysX and keysY; for example, P, index 9,
     * sits at x = 48 + 9 × 38 = 390.
     */
    public final void drawTitleScreen(Canvas canvas) {
        paint.reset();
        paint.setTypeface(bigTypeface);

        // On the first draw after highGreatText was emptied, the name and key sizes reset, so each
        // visit starts with a blank entry.
        if (highGreatText == "") {
            highGreatText = resources.getString(R.string.high_great_score);
            typedName = "";
            keyBusy = false;
            for (int k = 0; k <= 28; k++) {
                keyScales[k] = 1.0F;
            }
        }

        if (glowRed == 0.0F) {
            glowRed = MathUtils.randomFloat(128.0F, 255.0F);
        }
        if (glowGreen == 0.0F) {
            glowGreen = MathUtils.randomFloat(128.0F, 255.0F);
        }
        if (glowBlue == 0.0F) {
            glowBlue = MathUtils.randomFloat(128.0F, 255.0F);
        }

        // Bounce the colour components between 128 and 255
        if (glowRed > 255.0F || glowRed < 128.0F) {
            glowRedStep *= -1.0F;
            glowRed += glowRedStep;
        }
        if (glowGreen > 255.0F || glowGreen < 128.0F) {
            glowGreenStep *= -1.0F;
            glowGreen += glowGreenStep;
        }
        if (glowBlue > 255.0F || glowBlue < 128.0F) {
            glowBlueStep *= -1.0F;
            glowBlue += glowBlueStep;
        }

        float y = Globals.screenHeight / 8;
        paint.setTextSize(10.0F);
        paint.setARGB(255, (int) glowRed, (int) glowGreen, (int) glowBlue);
        float textWidth = paint.measureText(highGreatText);
        canvas.drawText(highGreatText, Globals.screenWidth / 2 - textWidth / 2.0F, y, paint);

        paint.setTextSize(16.0F);
        // The trailing underscore marks where the next character will go.
        canvas.drawText(typedName + "_", 80.0F, y + 64.0F, paint);

        y = Globals.screenHeight / 2;
        keyRowX = 48;
        for (int k = 0; k < 10; k++) {
            paint.setTextSize(18.0F);
            if (keyScales[k] > 1.0F) {
                keyScales[k] -= 0.02F;
            }
            keysX[k] = keyRowX;
            keysY[k] = (int) y;
            // Each key is drawn in (green, blue, blue), and the colour moves on by one step per
            // key, so the colour ripples along the rows.
            paint.setARGB(255, (int) glowGreen, (int) glowBlue, (int) glowBlue);
            textWidth = paint.measureText(keys, k, 1);
            drawSlot(keyRowX, (int) y - 8, canvas, paint, keyScales[k]);
            canvas.drawText(keys, k, 1, keyRowX - textWidth / 2.0F, y, paint);
            keyRowX += 38;
            glowRed += glowRedStep;
            glowGreen += glowGreenStep;
            glowBlue += glowBlueStep;
            if (glowRed > 255.0F || glowRed < 128.0F) {
                glowRedStep *= -1.0F;
                glowRed += glowRedStep;
            }
            if (glowGreen > 255.0F || glowGreen < 128.0F) {
                glowGreenStep *= -1.0F;
                glowGreen += glowGreenStep;
            }
            if (glowBlue > 255.0F || glowBlue < 128.0F) {
                glowBlueStep *= -1.0F;
                glowBlue += glowBlueStep;
            }
        }

        keyRowX = 60;
        y = y + 50.0F;
        for (int k = 10; k < 19; k++) {
            paint.setTextSize(18.0F);
            if (keyScales[k] > 1.0F) {
                keyScales[k] -= 0.02F;
            }
            keysX[k] = keyRowX;
            keysY[k] = (int) y;
            paint.setARGB(255, (int) glowGreen, (int) glowBlue, (int) glowBlue);
            textWidth = paint.measureText(keys, k, 1);
            drawSlot(keyRowX, (int) y - 8, canvas, paint, keyScales[k]);
            canvas.drawText(keys, k, 1, keyRowX - textWidth / 2.0F, y, paint);
            keyRowX += 38;
            glowRed += glowRedStep;
            glowGreen += glowGreenStep;
            glowBlue += glowBlueStep;
            if (glowRed > 255.0F || glowRed < 128.0F) {
                glowRedStep *= -1.0F;
                glowRed += glowRedStep;
            }
            if (glowGreen > 255.0F || glowGreen < 128.0F) {
                glowGreenStep *= -1.0F;
                glowGreen += glowGreenStep;
            }
            if (glowBlue > 255.0F || glowBlue < 128.0F) {
                glowBlueStep *= -1.0F;
                glowBlue += glowBlueStep;
            }
        }

        keyRowX = 72;
        y = y + 50.0F;
        for (int k = 19; k < 26; k++) {
            paint.setTextSize(18.0F);
            if (keyScales[k] > 1.0F) {
                keyScales[k] = (float) (keyScales[k] - 0.02);
            }
            keysX[k] = keyRowX;
            keysY[k] = (int) y;
            paint.setARGB(255, (int) glowGreen, (int) glowBlue, (int) glowBlue);
            textWidth = paint.measureText(keys, k, 1);
            drawSlot(keyRowX, (int) y - 8, canvas, paint, keyScales[k]);
            canvas.drawText(keys, k, 1, keyRowX - textWidth / 2.0F, y, paint);
            keyRowX += 38;
            glowRed += glowRedStep;
            glowGreen += glowGreenStep;
            glowBlue += glowBlueStep;
            if (glowRed > 255.0F || glowRed < 128.0F) {
                glowRedStep *= -1.0F;
                glowRed += glowRedStep;
            }
            if (glowGreen > 255.0F || glowGreen < 128.0F) {
                glowGreenStep *= -1.0F;
                glowGreen += glowGreenStep;
            }
            if (glowBlue > 255.0F || glowBlue < 128.0F) {
                glowBlueStep *= -1.0F;
                glowBlue += glowBlueStep;
            }
        }

        // Space, rub out and ok keys
        y = y - 4.0F;
        paint.setTextSize(12.0F);
        paint.setARGB(255, (int) glowRed, (int) glowGreen, (int) glowBlue);
        paint.setTextSize(8.0F);
        if (keyScales[26] > 1.0F) {
            keyScales[26] = (float) (keyScales[26] - 0.02);
        }
        textWidth = paint.measureText("spc");
        keysX[26] = keyRowX;
        keysY[26] = (int) y;
        drawSlot(keyRowX, (int) y - 4, canvas, paint, keyScales[26]);
        canvas.drawText("spc", keyRowX - textWidth / 2.0F, y, paint);

        keyRowX += 38;
        paint.setTextSize(8.0F);
        if (keyScales[27] > 1.0F) {
            keyScales[27] = (float) (keyScales[27] - 0.02);
        }
        textWidth = paint.measureText("rub");
        keysX[27] = keyRowX;
        keysY[27] = (int) y;
        drawSlot(keyRowX, (int) y - 4, canvas, paint, keyScales[27]);
        canvas.drawText("rub", keyRowX - textWidth / 2.0F, y, paint);

        keyRowX += 38;
        paint.setTextSize(8.0F);
        if (keyScales[28] > 1.0F) {
            keyScales[28] = (float) (keyScales[28] - 0.02);
        }
        textWidth = paint.measureText("ok");
        keysX[28] = keyRowX;
        keysY[28] = (int) y;
        drawSlot(keyRowX, (int) y - 4, canvas, paint, keyScales[28]);
        canvas.drawText("ok", keyRowX - textWidth / 2.0F, y, paint);
    }

    /**
     * Drops the references to most bitmaps, releases the sound pool and asks for a collection;
     * loadProgress also rises by 10. The exit path calls it only after asking the loop thread to
     * stop, since drawing after this would meet null bitmaps.
     */
    final void releaseAssets() {
        backgroundBitmap = null;
        hudBitmap = null;
        fireButtonBitmap = null;
        xBitmap = null;
        asteroidFrames64 = null;
        asteroidFrames32 = null;
        goldAsteroidFrames = null;
        fireButtonBitmap = null;
        xBitmap = null;
        shipFrames = null;
        loadProgress += 10;
        explosionFrames = null;
        alienOneFrames = null;
        alienOneHitFrames = null;
        alienTwoFrames = null;
        alienTwoHitFrames = null;
        alienThreeFrames = null;
        alienThreeHitFrames = null;
        alienFourFrames = null;
        alienFourHitFrames = null;
        alienFiveFrames = null;
        alienFiveHitFrames = null;
        alienSixFrames = null;
        alienSixHitFrames = null;
        crystalOnFrames = null;
        crystalOffFrames = null;
        shipsLeftFrames = null;
        flagFrames = null;
        turretFrames = null;
        gunnerFrames = null;
        logoBitmap = null;
        touchscreenBitmap = null;
        scannerBitmap = null;
        scannerReadoutFrames = null;
        menuStripBitmap = null;
        healthBitmap = null;
        baseFrames = null;
        cannonPowerupBitmap = null;
        ecmPowerupBitmap = null;
        enginePowerupBitmap = null;
        healthPowerupBitmap = null;
        podPowerupBitmap = null;
        shieldPowerupBitmap = null;
        turretPowerupBitmap = null;
        powerupBorderBitmap = null;
        powerupBoxFrames = null;
        powerupPriceFrames = null;
        nextWaveBitmap = null;
        cashBitmap = null;
        cashTotalBitmap = null;
        smallDigitFrames = null;
        scoreDigitFrames = null;
        dollarSignBitmap = null;
        surfaceBitmap = null;
        arrowFrames = null;
        starBitmap = null;
        emptyStarBitmap = null;
        lockBitmap = null;
        chooserBitmaps[0] = null;
        chooserBitmaps[1] = null;
        chooserBitmaps[2] = null;
        chooserBitmaps[3] = null;
        chooserBitmaps[4] = null;
        lockBitmap = null;
        planetThumbBitmaps[0] = null;
        planetThumbBitmaps[1] = null;
        planetThumbBitmaps[2] = null;
        planetThumbBitmaps[3] = null;
        planetThumbBitmaps[4] = null;
        footerBitmap = null;
        advertBitmap = null;
        SoundManager.release();
        System.gc();
    }

    /**
     * Draws five planet tiles in a row, 96 px apart, with lefts at centre + i × 96 + 64 for i from
     * -3 to 1; on a 480 px screen that is 16, 112, 208, 304 and 400. Hit centres are 48 px in from
     * each tile's top-left corner. Tile 0 is always open, and tiles 1 to 4 need BONUS_TIER_2 to
     * BONUS_TIER_5, which planet destruction at waves 4, 9, 14 and 19 unlocks.
     */
    final void drawPlanetChooser(Canvas canvas) {
        paint.setARGB(255, 255, 255, 255);
        String text = resources.getString(R.string.menu_choose_start_planet);
        canvas.drawText(text, (Globals.screenWidth - paint.measureText(text)) / 2.0F, Globals.screenHeight / 2 - 64,
                paint);
        canvas.drawText(text, 1.0F + (Globals.screenWidth - paint.measureText(text)) / 2.0F,
                Globals.screenHeight / 2 - 64, paint);
        int top = Globals.screenHeight / 2 - 32;
        int index = 0;
        for (int i = -3; i < 2; i++) {
            int left = Globals.screenWidth / 2 + i * 96 + 64;
            // save and restore bracket clipRect, so the thumbnail is cut to the 62 px tile without
            // clipping later drawing.
            canvas.save();
            paint.setAlpha(255);
            chooserX[index] = left + 16 + 32;
            chooserY[index] = top + 16 + 32;
            // Locked planets are dimmed and can't be tapped
            if (index == 1 && !CompletionStats.isUnlocked(CompletionStats.BONUS_TIER_2)) {
                paint.setAlpha(128);
                chooserX[index] = -100;
                chooserY[index] = -100;
            }
            if (index == 2 && !CompletionStats.isUnlocked(CompletionStats.BONUS_TIER_3)) {
                paint.setAlpha(128);
                chooserX[index] = -100;
                chooserY[index] = -100;
            }
            if (index == 3 && !CompletionStats.isUnlocked(CompletionStats.BONUS_TIER_4)) {
                paint.setAlpha(128);
                chooserX[index] = -100;
                chooserY[index] = -100;
            }
            if (index == 4 && !CompletionStats.isUnlocked(CompletionStats.BONUS_TIER_5)) {
                paint.setAlpha(128);
                chooserX[index] = -100;
                chooserY[index] = -100;
            }
            canvas.drawBitmap(chooserBitmaps[index], left, top, paint);
            canvas.clipRect(left, top, left + 62, top + 62);
            canvas.drawBitmap(planetThumbBitmaps[index], left + 16, top + 16, paint);
            paint.setAlpha(255);
            if (index == 1 && !CompletionStats.isUnlocked(CompletionStats.BONUS_TIER_2)) {
                canvas.drawBitmap(lockBitmap, left + 3, top + 45, paint);
            }
            if (index == 2 && !CompletionStats.isUnlocked(CompletionStats.BONUS_TIER_3)) {
                canvas.drawBitmap(lockBitmap, left + 3, top + 45, paint);
            }
            if (index == 3 && !CompletionStats.isUnlocked(CompletionStats.BONUS_TIER_4)) {
                canvas.drawBitmap(lockBitmap, left + 3, top + 45, paint);
            }
            if (index == 4 && !CompletionStats.isUnlocked(CompletionStats.BONUS_TIER_5)) {
                left += 3;
                canvas.drawBitmap(lockBitmap, left, top + 45, paint);
            }
            canvas.restore();
            index++;
        }
    }

    /**
     * Draws the seven upgrade icons 72 px apart at a third of the screen height. Prices follow the
     * current levels (cannon 2000, 4000, 6000, then maxed), and health costs 1000 only when health
     * is below 100. It also places the next-wave button in the bottom-right corner. handleTap
     * reads the centres and prices written here, so this must draw before taps on the screen are
     * handled.
     */
    final void drawPowerupScreen(Canvas canvas) {
        paint.setAlpha(255);
        for (int i = 0; i < 7; i++) {
            int x = i * 72 + 8;
            int y = Globals.screenHeight / 3;
            iconX[i] = x + 32;
            iconY[i] = y + 32;
            switch (i) {
                case 0:
                    switch (Globals.cannonLevel) {
                        case 0:
                            drawPowerupIcon(0, cannonPowerupBitmap, 2000, x, y, 3, 0, canvas, paint);
                            break;
                        case 1:
                            drawPowerupIcon(0, cannonPowerupBitmap, 4000, x, y, 3, 1, canvas, paint);
                            break;
                        case 2:
                            drawPowerupIcon(0, cannonPowerupBitmap, 6000, x, y, 3, 2, canvas, paint);
                            break;
                        case 3:
                            drawPowerupIcon(0, cannonPowerupBitmap, 0, x, y, 3, 3, canvas, paint);
                            break;
                        default:
                            break;
                    }
                    break;
                case 1:
                    switch (Globals.engineLevel) {
                        case 0:
                            drawPowerupIcon(1, enginePowerupBitmap, 2000, x, y, 3, 0, canvas, paint);
                            break;
                        case 1:
                            drawPowerupIcon(1, enginePowerupBitmap, 4000, x, y, 3, 1, canvas, paint);
                            break;
                        case 2:
                            drawPowerupIcon(1, enginePowerupBitmap, 4000, x, y, 3, 2, canvas, paint);
                            break;
                        case 3:
                            drawPowerupIcon(1, enginePowerupBitmap, 0, x, y, 3, 3, canvas, paint);
                            break;
                        default:
                            break;
                    }
                    break;
                case 2:
                    switch (Globals.shieldLevel) {
                        case 0:
                            drawPowerupIcon(2, shieldPowerupBitmap, 2000, x, y, 3, 0, canvas, paint);
                            break;
                        case 1:
                            drawPowerupIcon(2, shieldPowerupBitmap, 4000, x, y, 3, 1, canvas, paint);
                            break;
                        case 2:
                            drawPowerupIcon(2, shieldPowerupBitmap, 4000, x, y, 3, 2, canvas, paint);
                            break;
                        case 3:
                            drawPowerupIcon(2, shieldPowerupBitmap, 0, x, y, 3, 3, canvas, paint);
                            break;
                        default:
                            break;
                    }
                    break;
                case 3:
                    if (Globals.health < 100.0F) {
                        drawPowerupIcon(3, healthPowerupBitmap, 1000, x, y, 0, 0, canvas, paint);
                        break;
                    }
                    drawPowerupIcon(3, healthPowerupBitmap, 0, x, y, 0, 0, canvas, paint);
                    break;
                case 4:
                    switch (Globals.podLevel) {
                        case 0:
                            drawPowerupIcon(4, podPowerupBitmap, 5000, x, y, 2, 0, canvas, paint);
                            break;
                        case 1:
                            drawPowerupIcon(4, podPowerupBitmap, 5000, x, y, 2, 1, canvas, paint);
                            break;
                        case 2:
                            drawPowerupIcon(4, podPowerupBitmap, 0, x, y, 2, 2, canvas, paint);
                            break;
                        default:
                            break;
                    }
                    break;
                case 5:
                    switch (Globals.turretLevel) {
                        case 0:
                            drawPowerupIcon(5, turretPowerupBitmap, 5000, x, y, 1, 0, canvas, paint);
                            break;
                        case 1:
                            drawPowerupIcon(5, turretPowerupBitmap, 0, x, y, 1, 1, canvas, paint);
                            break;
                        default:
                            break;
                    }
                    break;
                case 6:
                    switch (Globals.ecmLevel) {
                        case 0:
                            drawPowerupIcon(6, ecmPowerupBitmap, 4000, x, y, 3, 0, canvas, paint);
                            break;
                        case 1:
                            drawPowerupIcon(6, ecmPowerupBitmap, 4000, x, y, 3, 1, canvas, paint);
                            break;
                        case 2:
                            drawPowerupIcon(6, ecmPowerupBitmap, 4000, x, y, 3, 2, canvas, paint);
                            break;
                        case 3:
                            drawPowerupIcon(6, ecmPowerupBitmap, 0, x, y, 3, 3, canvas, paint);
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
        paint.setAlpha(255);
        canvas.drawBitmap(nextWaveBitmap, Globals.screenWidth - 64, Globals.screenHeight - 64, paint);
        iconX[7] = Globals.screenWidth - 32;
        iconY[7] = Globals.screenHeight - 32;
        // Fade the purchase flashes
        for (int i = 0; i < 8; i++) {
            iconFlash[i] = Math.max(iconFlash[i] - 8.0F, 0.0F);
        }
    }

    /**
     * Puts the view into state 0, the exit state, in which updateFrame stops the music loop.
     */
    public final void resume() {
        setState(0);
    }

    /**
     * Draws the in-play status panel: score, gem bar, health bar, cash (battle mode only), smart
     * bomb charge and wave flags. On the trade-in screen most of it is drawn at a quarter of its
     * usual alpha.
     */
    public final void drawStatus(Canvas canvas) {
        float fade;
        if (gameState == 8) {
            fade = 0.25F;
        } else {
            fade = 1.0F;
        }
        paint.setARGB((int) (96.0 * fade), 96, 96, 255);
        paint.setStrokeWidth(0.0F);
        canvas.drawLine(0.0F, 1.0F, 128.0F, 1.0F, paint);
        canvas.drawLine(0.0F, 64.0F, 128.0F, 64.0F, paint);
        canvas.drawLine(0.0F, 1.0F, 0.0F, 68.0F, paint);
        canvas.drawLine(64.0F, 1.0F, 64.0F, 64.0F, paint);
        canvas.drawLine(128.0F, 1.0F, 128.0F, 64.0F, paint);
        paint.setARGB(255, 255, 255, 0);
        ScoreRenderer.drawNumber(canvas, paint, (int) Globals.score, scoreDigitFrames, Globals.screenWidth / 2 - 36, 6,
                10, false, null);
        // The empty-gem strip is picked by gemTotal and the lit strip drawn over it by
        // gemsCollected.
        canvas.drawBitmap(crystalOffFrames[Alien2.gemTotal], 15.0F, 40.0F, paint);
        canvas.drawBitmap(crystalOnFrames[Alien2.gemsCollected], 15.0F, 40.0F, paint);
        paint.setAlpha((int) (255.0F * fade));
        canvas.drawBitmap(healthBitmap, 2.0F, 10.0F, paint);
        // Health bar
        if (Globals.health > 0.0F) {
            paint.setARGB((int) (128.0 * fade), 0, 255, 0);
            if (Globals.health < 75.0F) {
                paint.setARGB((int) (128.0 * fade), 255, 255, 0);
            }
            if (Globals.health < 30.0F) {
                paint.setARGB((int) (128.0 * fade), 255, 0, 0);
            }
            paint.setStrokeWidth(5.0F);
            // The bar is 0.4 px per health point, so full health draws 40 px: green at 75 or more,
            // yellow from 30 to under 75, red below 30.
            canvas.drawLine(15.0F, 19.0F, (float) (Globals.health * 0.4) + 15.0F, 19.0F, paint);
            paint.setStrokeWidth(1.0F);
            paint.setAlpha((int) (130.0 * fade));
            canvas.drawLine(15.0F, 18.0F, (float) (Globals.health * 0.4) + 15.0F, 18.0F, paint);
        }
        if (!Globals.arcadeMode) {
            paint.setAlpha((int) (255.0F * fade));
            canvas.drawBitmap(cashBitmap, 2.0F, 24.0F, paint);
            ScoreRenderer.drawNumber(canvas, paint, (int) Globals.cash, smallDigitFrames, 14, 29, 6, true,
                    dollarSignBitmap);
        }
        paint.setAlpha((int) (255.0F * fade));
        // Smart bomb charge bar, flashing when full
        if (smartBombOwned) {
            if (smartBombCharge < 30.0F) {
                paint.setStrokeWidth(5.0F);
                paint.setARGB((int) (128.0F * fade), 0, 0, 255);
                canvas.drawLine(15.0F, 25.0F, Math.min(40.0F, smartBombCharge) + 15.0F, 25.0F, paint);
                paint.setStrokeWidth(1.0F);
                paint.setARGB((int) (130.0F * fade), 0, 0, 255);
                canvas.drawLine(15.0F, 24.0F, Math.min(38.0F, smartBombCharge) + 15.0F, 24.0F, paint);
            } else if ((int) smartBombCharge % 2 == 0) {
                paint.setStrokeWidth(5.0F);
                paint.setARGB((int) (128.0F * fade), 255, 0, 0);
                canvas.drawLine(15.0F, 25.0F, Math.min(40.0F, smartBombCharge) + 15.0F, 25.0F, paint);
                paint.setStrokeWidth(1.0F);
                paint.setARGB((int) (130.0F * fade), 255, 0, 0);
                canvas.drawLine(15.0F, 24.0F, Math.min(40.0F, smartBombCharge) + 15.0F, 24.0F, paint);
            } else {
                paint.setStrokeWidth(5.0F);
                paint.setARGB((int) (96.0F * fade), 255, 0, 0);
                canvas.drawLine(15.0F, 25.0F, Math.min(40.0F, smartBombCharge) + 15.0F, 25.0F, paint);
                paint.setStrokeWidth(1.0F);
                paint.setARGB((int) (98.0F * fade), 255, 0, 0);
                canvas.drawLine(15.0F, 24.0F, Math.min(40.0F, smartBombCharge) + 15.0F, 24.0F, paint);
            }
        }
        paint.setAlpha((int) (255.0 * fade));
        // Wave flags: one big flag per five waves
        int x = 2;
        for (int i = 0; i < Globals.wave / 5; i++) {
            canvas.drawBitmap(flagFrames[0], x, 50.0F, paint);
            x += 10;
        }
        for (int i = 0; i < Globals.wave % 5; i++) {
            canvas.drawBitmap(flagFrames[1], x, 50.0F, paint);
            x += 10;
        }
    }

    /**
     * One logic tick. It first handles the touches recorded since the last tick through handleTap,
     * then runs the current screen: menus, the play world update with collisions and the wave
     * script, or timing for the other states. It is synchronized, so setState's direct call cannot
     * overlap the loop's call.
     */
    public final synchronized void updateFrame() {
        lastTouchIndex = -1;
        frames += 1L;
        if (playerShip != null) {
            // Thrust and the thrust frame are cleared each tick, so the ship thrusts only while a
            // finger is on the stick.
            playerShip.setFrameOffset(false);
            playerShip.thrust = 0.0F;
        }
        anyTouch = false;
        for (int i = 0; i < 20; i++) {
            if (touchX[i] >= 0.0F) {
                anyTouch = true;
                // hudCounter rises for each recorded pointer, so a held fire touch builds toward
                // the forced shot after 20 counts.
                hudCounter++;
                handleTap(touchX[i], touchY[i]);
            }
        }
        // Globals.now is taken once per tick, so every timer test in this tick uses the same time.
        Globals.now = System.currentTimeMillis();
        elapsedTicks += 1.0;

        // Attract mode on the powerup screen
        if (gameState == 8) {
            // On the trade-in screen the ship drifts toward the world centre by a thousandth of
            // the distance per frame and spins 1° per frame, with the aim following it.
            playerShip.velocityX = (Globals.worldWidth / 2 - playerShip.x) / 1000.0F;
            playerShip.velocityY = (Globals.worldHeight / 2 - playerShip.y) / 1000.0F;
            playerShip.angle += 1.0F;
            playerShip.aimAngle = playerShip.angle;
            updateCamera();
        }

        // Title screen and menus
        if (gameState == 1 || gameState == 5 || gameState == 6) {
            if (gameState == 1) {
                SoundManager.startLoop();
            }
            if (gameState == 5) {
                if (menu == null) {
                    // Only levels 0 and 1 relabel; the value 10 that the menu stores leaves the
                    // label loadAssets set, which is "on".
                    switch (Globals.soundLevel) {
                        case 0:
                            Globals.soundLabel = resources.getString(R.string.menu_sound_off);
                            break;
                        case 1:
                            Globals.soundLabel = resources.getString(R.string.menu_sound_on);
                            break;
                        default:
                            break;
                    }
                    if (Globals.gameSpeed == 0.5) {
                        Globals.modeLabel = resources.getString(R.string.menu_mode_easy);
                    }
                    if (Globals.gameSpeed == 0.75) {
                        Globals.modeLabel = resources.getString(R.string.menu_mode_normal);
                    }
                    if (Globals.gameSpeed == 1.0F) {
                        Globals.modeLabel = resources.getString(R.string.menu_mode_expert);
                    }
                    Globals.fireButtonLabel = resources.getString(Globals.fireButtonPosition == 1
                            ? R.string.menu_fire_bottom_right : R.string.menu_fire_top_right);
                    Globals.planetLabel = resources.getString(Globals.planetDisplay == 1 ? R.string.menu_on : R.string.menu_off);
                    showMenu("top", true);
                } else {
                    menu.animate();
                }
            }
            if (gameState == 6) {
                if (menu == null) {
                    if (Globals.soundLevel == 0) {
                        Globals.soundLabel = resources.getString(R.string.menu_sound_off);
                    } else {
                        Globals.soundLabel = resources.getString(R.string.menu_sound_on);
                    }
                    String list[] = {resources.getString(R.string.menu_resume),
                            resources.getString(R.string.menu_exit)};
                    menu = new MenuLabels(menuStripBitmap, list, bigTypeface, getContext());
                } else {
                    menu.animate();
                }
            }
            long newTime = Globals.now;
            if (newTime - lastFrameTime > frameDelay) {
                lastFrameTime = newTime;
            }
        }

        // Play, trade-in and the planet sequence (28) all run the world update, the collision
        // tests and the wave script.
        if (gameState == 2 || gameState == 8 || gameState == 28) {
            lastFrameTime = Globals.now;
            if (gameState != 0 && gameState != 4) {
                // During the planet sequence the camera is moved by the wave script instead of
                // following the ship.
                if (gameState != 28) {
                    updateCamera();
                }
                Particle.updateAll();
                if (gameState == 2) {
                    TiledSprite.updateAll();
                }
                Shot.updateAll();
                CompositeSprite.updateAll();
                Alien3.updateAll();
                Ship.updateAll();
                if (!Globals.baseWave) {
                    TiledSprite.updateAll();
                    Clouds.updateAll();
                    Alien2.updateAll();
                }
                AnimatedParticle.updateAll();
                Meteor.updateAll();
                FloatingText.updateAll();
            }

            // Shot collision tests
            for (int i = 0; i < Shot.capacity2; i++) {
                if (Shot.pool[i] != null && Shot.pool[i].active) {
                    float sX = Math.abs(Shot.pool[i].x) % Globals.worldWidth;
                    float sY = Math.abs(Shot.pool[i].y) % Globals.worldHeight;
                    float cellSize = Globals.worldWidth / 128;

                    // Asteroids hit
                    if (Clouds.occupancy[(int) (sX / cellSize)][(int) (sY / cellSize)] > 0) {
                        for (int j = 0; j < Clouds.maxSlots && Shot.pool[i] != null; j++) {
                            if (Clouds.slots[j] != null && Shot.pool[i].active) {
                                float eX = Clouds.slots[j].x;
                                float eY = Clouds.slots[j].y;
                                if (Clouds.slots[j].containsPoint(sX, sY)) {
                                    Shot.pool[i].remove();
                                    int parentType = Clouds.slots[j].type;
                                    Globals.score += 5L;
                                    // Large asteroid splits into three medium ones
                                    if (parentType == 1) {
                                        Clouds.slots[j].remove();
                                        SoundManager.playSoundTimed(R.raw.explosion, 500L);
                                        new AnimatedParticle(eX, eY, explosionFrames, randomRange(2.0F, 3.0F), 1.005F);
                                        new Clouds(eX, eY, (float) (Math.random() * 2.0 - 1.0),
                                                (float) (Math.random() * 2.0 - 1.0), asteroidFrames64, 64, 64, 2);
                                        new Clouds(eX, eY, (float) (Math.random() * 2.0 - 1.0),
                                                (float) (Math.random() * 2.0 - 1.0), asteroidFrames64, 64, 64, 2);
                                        new Clouds(eX, eY, (float) (Math.random() * 2.0 - 1.0),
                                                (float) (Math.random() * 2.0 - 1.0), asteroidFrames64, 64, 64, 2);
                                    }
                                    // Medium asteroid splits into three small ones, maybe a gold one too
                                    if (parentType == 2) {
                                        Clouds.slots[j].remove();
                                        SoundManager.playSoundTimed(R.raw.explosion, 500L);
                                        new AnimatedParticle(eX, eY, explosionFrames, randomRange(1.0F, 2.0F), 1.005F);
                                        new Clouds(eX, eY, (float) Math.random() * 4.0F - 2.0F,
                                                (float) Math.random() * 4.0F - 2.0F, asteroidFrames32, 32, 32, 3);
                                        new Clouds(eX, eY, (float) Math.random() * 4.0F - 2.0F,
                                                (float) Math.random() * 4.0F - 2.0F, asteroidFrames32, 32, 32, 3);
                                        new Clouds(eX, eY, (float) Math.random() * 4.0F - 2.0F,
                                                (float) Math.random() * 4.0F - 2.0F, asteroidFrames32, 32, 32, 3);
                                        if (Math.random() < 0.2 && waveStep < 8 && !Globals.arcadeMode) {
                                            showHint(HINT_GOLD_ASTEROID);
                                            new Clouds(eX, eY, (float) Math.random() * 4.0F - 2.0F,
                                                    (float) Math.random() * 4.0F - 2.0F, goldAsteroidFrames, 32, 32, 4);
                                        }
                                    }
                                    // Small asteroids may drop a gem or a pod
                                    if (parentType == 4 && Math.random() < 0.1 || parentType == 3) {
                                        Clouds.slots[j].remove();
                                        SoundManager.playSoundTimed(R.raw.explosion, 500L);
                                        new AnimatedParticle(eX, eY, explosionFrames, randomRange(0.5F, 1.5F), 1.005F);
                                        // A gem drops on a 25% roll only while gems remain to be
                                        // placed: with gemTotal 5, 3 collected and 2 loose, no new
                                        // gem appears.
                                        if (Math.random() < 0.25
                                                && Alien2.gemTotal > Alien2.gemsCollected + Alien2.gemsLoose
                                                && !Globals.challengeMode) {
                                            Alien2.gemsLoose++;
                                            new Alien2(eX, eY, (float) Math.random() * 2.0F - 1.0F,
                                                    (float) Math.random() * 2.0F - 1.0F, crystalFrames, this);
                                            showHint(HINT_GEM);
                                            if (hintShown[HINT_GEM]) {
                                                showHint(HINT_COLLECT_GEMS);
                                            }
                                        }
                                        // In arcade mode a drop comes once the timer has passed,
                                        // and in any mode on a 0.05% roll. It fills the first
                                        // empty companion slot (pod 0, pod 1, then gunner) and
                                        // restarts the 60 s timer; with all three present nothing
                                        // drops.
                                        if (Globals.now > nextPowerupTime && Globals.arcadeMode || Math.random() < 0.0005) {
                                            showHint(HINT_POD);
                                            if (Alien3.countOfType(0) == 0) {
                                                new Alien3(eX, eY, turretFrames, 16, 16, 0, this);
                                                nextPowerupTime = Globals.now + 60000L;
                                            } else if (Alien3.countOfType(1) == 0) {
                                                new Alien3(eX, eY, turretFrames, 16, 16, 1, this);
                                                nextPowerupTime = Globals.now + 60000L;
                                            } else if (Alien3.countOfType(2) == 0) {
                                                new Alien3(eX, eY, gunnerFrames, 32, 32, 2, this);
                                                nextPowerupTime = Globals.now + 60000L;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Player shots against enemies
                    if (Shot.pool[i] != null && Shot.pool[i].kind == 0 && Shot.pool[i].active) {
                        for (int j = 0; j < Ship.maxShips; j++) {
                            if (Ship.ships[j] != null
                                    && (Ship.ships[j].state == 3 || Ship.ships[j].state >= 100)
                                    && Ship.ships[j].containsPoint(sX, sY)) {
                                Globals.score += (long) Ship.ships[j].scoreValue;
                                CompletionStats.aliensKilled++;
                                challengeKills++;
                                // In arcade witchspace a kill can also drop a pod once the timer
                                // has passed, resetting it to 30 to 60 s.
                                if (Math.random() < 1.0 && Globals.now > nextPowerupTime && witchspaceActive
                                        && Globals.arcadeMode) {
                                    if (Alien3.countOfType(0) == 0) {
                                        new Alien3(Ship.ships[j].x, Ship.ships[j].y, turretFrames, 16,
                                                16, 0, this);
                                        nextPowerupTime = Globals.now + MathUtils.randomInt(30000, 60000);
                                    } else if (Alien3.countOfType(1) == 0) {
                                        new Alien3(Ship.ships[j].x, Ship.ships[j].y, turretFrames, 16,
                                                16, 1, this);
                                        nextPowerupTime = Globals.now + MathUtils.randomInt(30000, 60000);
                                    }
                                }
                                Ship.ships[j].remove();
                                Shot.pool[i].remove();
                            }
                        }
                    }

                    // Enemy shots against the player
                    if (Shot.pool[i] != null && Shot.pool[i].kind == 1 && Shot.pool[i].active
                            && playerShip.state == 8 && playerShip.hitsPoint(sX, sY)) {
                        Shot.pool[i].remove();
                        applyDamage(15.0F);
                    }

                    // Player shots against bases
                    if (Shot.pool[i] != null && Shot.pool[i].kind == 0 && Shot.pool[i].active) {
                        for (int j = 0; j < Meteor.maxSlots; j++) {
                            if (Meteor.slots[j] != null && Meteor.slots[j].contains(sX, sY)) {
                                Meteor.slots[j].remove();
                                Shot.pool[i] = null;
                                new AnimatedParticle(sX, sY, explosionFrames, 0.5F, 1.0F);
                            }
                        }
                    }
                }
            }

            // Player against asteroids
            if (playerShip != null && playerShip.state == 8) {
                for (int j = 0; j < Clouds.maxSlots; j++) {
                    if (Clouds.slots[j] != null && playerShip.collidesWithAsteroid(Clouds.slots[j])) {
                        if (Clouds.slots[j].type == 4) {
                            // Gold asteroid
                            Clouds.slots[j].remove();
                            Globals.cash += (long) MathUtils.randomInt(250, 750);
                            Globals.score += 500L;
                            SoundManager.playSoundTimed(R.raw.moneyup, 500L);
                        } else {
                            // Bounce off
                            playerShip.velocityX = -(playerShip.velocityX / 2.0F);
                            playerShip.velocityY = -(playerShip.velocityY / 2.0F);
                            playerShip.x += playerShip.velocityX;
                            playerShip.y += playerShip.velocityY;
                        }
                    }
                }
            }

            if (playerShip != null) {
                // Collect gems
                if (playerShip.state == 8 || playerShip.state == 7) {
                    for (int j = 0; j < Alien2.MAX; j++) {
                        if (Alien2.instances[j] != null
                                && playerShip.collidesWithGem(Alien2.instances[j])) {
                            showHint(HINT_GEM_CASH);
                            SoundManager.playSoundAtVolume(R.raw.gem, 1.0F);
                            Alien2.instances[j].remove();
                            // Collecting one moves it from loose to collected and pays 500 cash.
                            Alien2.gemsCollected++;
                            Alien2.gemsLoose--;
                            Globals.cash += 500L;
                        }
                    }
                }
                // Collect pods
                if (playerShip.state == 8 || playerShip.state == 7) {
                    for (int j = 0; j < Alien3.count; j++) {
                        if (Alien3.slots[j] != null && Alien3.slots[j].state != 3
                                && Math.abs(playerShip.x - Alien3.slots[j].x) < 16.0F
                                && Math.abs(playerShip.y - Alien3.slots[j].y) < 16.0F) {
                            podCollected = true;
                            SoundManager.playSoundTimed(R.raw.powerup, 1500L);
                            Alien3.slots[j].state = 3;
                        }
                    }
                }
            }

            // Enemies that eat a gem become allies
            for (int j = 0; j < Alien2.MAX; j++) {
                if (Alien2.instances[j] != null) {
                    for (int k = 0; k < Ship.maxShips; k++) {
                        if (Ship.ships[k] != null && Ship.ships[k].state == 3
                                && Ship.ships[k].type == 6 && Alien2.instances[j] != null
                                && Ship.ships[k].containsPoint(Alien2.instances[j].x,
                                        Alien2.instances[j].y)) {
                            SoundManager.playSoundAtVolume(R.raw.chomp, 1.0F);
                            Spike ally = (Spike) Ship.ships[k];
                            ally.collidable = true;
                            ally.countdown = 150;
                            ally.state = 100;
                            Alien2.instances[j].remove();
                        }
                    }
                }
            }

            // Player against enemies
            if (playerShip.state == 8) {
                for (int j = 0; j < Ship.maxShips; j++) {
                    if (Ship.ships[j] != null
                            && (Ship.ships[j].state == 3 || Ship.ships[j].state >= 100)
                            && playerShip.collidesWithEnemy(Ship.ships[j]) && !Globals.challengeMode) {
                        if (System.currentTimeMillis() - Ship.ships[j].startTime < 250L
                                && CompletionStats.unlock(CompletionStats.BONUS_TIER_1)) {
                            SoundManager.playSoundTimed(R.raw.achievement, 250L);
                            new FloatingText(CompletionStats.achievementKeys[CompletionStats.BONUS_TIER_1], 24,
                                    Globals.screenWidth / 2, Globals.screenHeight / 2, 6000L, 87, 185, 195, this, true);
                        }
                        Ship.ships[j].remove();
                        applyDamage(20.0F);
                    }
                }
            }

            idleTicks++;

            // Charge up the smart bomb
            smartBombCharge += Globals.ecmChargeRate;
            if (smartBombOwned && smartBombCharge > 30.0F) {
                smartBombReady = true;
            }

            // Autorepair
            if (gameState == 2) {
                Globals.health = (float) Math.min(Globals.health + 0.01, 100.0);
            }

            // Bonus health
            if (Globals.score > nextLifeScore && Globals.arcadeMode) {
                SoundManager.playSoundTimed(R.raw.extralife, 250L);
                Globals.health += 20.0F;
                if (nextLifeScore == 10000L) {
                    nextLifeScore = 20000L;
                } else {
                    nextLifeScore += 20000L;
                }
            }

            int achievement = CompletionStats.pickAchievement();
            if (achievement > 0) {
                SoundManager.playSoundTimed(R.raw.achievement, 250L);
                new FloatingText(CompletionStats.achievementKeys[achievement], 24, Globals.screenWidth / 2,
                        Globals.screenHeight / 2, 6000L, 87, 185, 195, this, true);
            }

            // Normal order: 0 setup, 1 spawn, 5 wait, 2 spawn, 6 wait, 3 spawn, 7 wait, 4 last
            // spawn, 8 end test, 9 next wave. Steps 10 and 11 handle game over, 23 to 27 and 31
            // the planet destruction, and 12 idles.
            switch (waveStep) {
                // Wave setup
                case 0:
                    // Setup runs once: it applies upgrades, puts the ship in state 2 and shows the
                    // wave banner, except on challenge waves.
                    waveStep = 1;
                    System.gc();
                    applyPowerups();
                    waveBonusTimer = 0L;
                    Globals.planetDestroyed = false;
                    playerShip.state = 2;

                    // Only display wave messages for non-challenge waves
                    if ((Globals.wave + 3) % 5 != 0) {
                        Globals.challengeMode = false;
                        new FloatingText(resources.getString(R.string.game_wave) + " " + Globals.wave, 16,
                                Globals.screenWidth / 2, Globals.screenHeight / 4, 4000L, 255, 0, 255, this);
                    }

                    // On each multiple of 5 witchspace ends, five gems are needed again, the
                    // planet is dropped for reloading, and the speed bonus falls by 0.15.
                    if (Globals.wave % 5 == 0) {
                        witchspaceActive = false;
                        Alien2.gemTotal = 5;
                        TiledSprite.instances[0] = null;
                        planet = null;
                        Globals.speedBonus = (float) (Globals.speedBonus - 0.15);
                    }

                    // Base wave
                    if ((Globals.wave + 1) % 5 == 0 && !witchspaceActive) {
                        showHint(HINT_BASE_WAVE);
                        TiledSprite.instances[0] = null;
                        planet = null;
                        Globals.baseWave = true;
                        boolean spaceMap[][] = new boolean[20][20];
                        for (int b = 0; b < Globals.wave / 5 + 3; b++) {
                            int col;
                            int row;
                            do {
                                col = MathUtils.randomInt(1, 8);
                                row = MathUtils.randomInt(1, 8);
                            } while (spaceMap[col][row]);
                            new Meteor(col * 128, row * 128, baseFrames, this);
                        }
                        for (int j = 0; j < Clouds.maxSlots; j++) {
                            Clouds.slots[j] = null;
                        }
                    } else {
                        Globals.baseWave = false;
                    }

                    // A missing planet is reloaded for the current block (wave 7 gives index 1);
                    // otherwise only its size limit and alpha are raised, here with an alpha
                    // factor of 100 rather than the 200 that loadPlanet uses.
                    if (planet == null) {
                        loadPlanet(Globals.wave / 5 % 5);
                        Globals.planetDestroyed = false;
                    } else {
                        float startScale = (float) (0.2F * (Globals.wave % 5) + 0.15);
                        int alpha = (int) (255.0F - (1.0F - startScale) * 100.0F);
                        if (planet != null) {
                            planet.maxScale = startScale + 0.2F;
                            planet.alpha = alpha;
                        }
                    }

                    if (witchspaceActive && Globals.wave % 3 != 0) {
                        new FloatingText(resources.getString(R.string.game_entering_witchspace), 18,
                                Globals.screenWidth / 2, Globals.screenHeight - Globals.screenHeight / 4, 5000L, 255, 0,
                                255, this);
                    }

                    // The first PathAlien of a wave arrives after 60 s.
                    waveSpawnInterval = 60000L;
                    nextEnemyTime = Globals.now + waveSpawnInterval;

                    // Challenge wave
                    if ((Globals.wave + 3) % 5 == 0) {
                        Globals.challengeMode = true;
                        challengeTotal = 0.0F;
                        challengeKills = 0.0F;
                        waveSpawnInterval = 9999999L;
                        nextEnemyTime = Globals.now + waveSpawnInterval;
                        challengeWave = Math.max(1, Globals.wave / 3);
                        new FloatingText(resources.getString(R.string.game_challenging_wave) + " "
                                + (Globals.wave / 5 + 1), 16, Globals.screenWidth / 2, Globals.screenHeight / 4, 4000L,
                                255, 0, 255, this);
                        if (Globals.arcadeMode) {
                            new FloatingText(resources.getString(R.string.game_kill_all_aliens), 16,
                                    Globals.screenWidth / 2, Globals.screenHeight / 4 + 40, 4000L, 255, 0, 255, this);
                        }
                        SoundManager.playSoundDelayed(R.raw.challenge, 5000L);
                    }
                    waveSpawned = false;
                    CompletionStats.damagedThisWave = false;
                    break;

                case 1:
                    if (!Globals.challengeMode) {
                        // Normal stage 1: min(20, wave / 2 + 5) Spikes and, outside base waves,
                        // min(8, wave / 2) MotherAliens. Wave 6 gives 8 Spikes and 3 MotherAliens.
                        // The next stage follows after 15 s, or 5 s in witchspace, or sooner if
                        // every ship is dead.
                        for (int i = 0; i < Math.min(20, Globals.wave / 2 + 5); i++) {
                            new Spike(MathUtils.randomFloat(0.0F, Globals.worldWidth),
                                    MathUtils.randomFloat(0.0F, Globals.worldHeight), alienSixFrames, alienSixHitFrames,
                                    witchspaceActive, this);
                        }
                        if (!Globals.baseWave) {
                            for (int i = 0; i < Math.min(8, Globals.wave / 2); i++) {
                                new MotherAlien(randomRange(0.0F, Globals.worldWidth), randomRange(0.0F, Globals.worldHeight),
                                        alienThreeFrames, alienThreeHitFrames, this);
                            }
                        }
                        waveStep = 5;
                        if (!witchspaceActive) {
                            nextWaveTime = Globals.now + 15000L;
                        } else {
                            nextWaveTime = Globals.now + 5000L;
                        }
                    } else {
                        // A challenge stage spawns one formation and waits up to 100 s, though
                        // step 5 moves on as soon as no ship is active.
                        nextWaveTime = Globals.now + 100000L;
                        challengeTotal += (float) spawnWave((challengeWave - 1) * 4 + 0);
                        waveStep = 5;
                    }
                    break;

                case 2:
                    if (!Globals.challengeMode) {
                        for (int i = 0; i < Math.min(20, Globals.wave / 3 + 5); i++) {
                            new Spike(MathUtils.randomFloat(0.0F, Globals.worldWidth),
                                    MathUtils.randomFloat(0.0F, Globals.worldHeight), alienSixFrames, alienSixHitFrames,
                                    witchspaceActive, this);
                        }
                        if (!Globals.baseWave) {
                            // At wave 4 or lower, wave - 4 is not positive, so no Rockets or
                            // Drifters join stage 2; at wave 6 two of each do.
                            for (int j = 0; j < Math.min(8, Globals.wave - 4); j++) {
                                new Rocket(randomRange(0.0F, Globals.worldWidth), randomRange(0.0F, Globals.worldHeight),
                                        alienOneFrames, alienOneHitFrames, this);
                            }
                            for (int j = 0; j < Math.min(8, Globals.wave - 4); j++) {
                                new Drifter(MathUtils.randomFloat(0.0F, Globals.worldWidth),
                                        MathUtils.randomFloat(0.0F, Globals.worldHeight), alienTwoFrames,
                                        alienTwoHitFrames, this);
                            }
                        }
                        waveStep = 6;
                        if (!witchspaceActive) {
                            nextWaveTime = Globals.now + 15000L;
                        } else {
                            nextWaveTime = Globals.now + 5000L;
                        }
                    } else {
                        nextWaveTime = Globals.now + 15000L;
                        challengeTotal += (float) spawnWave((challengeWave - 1) * 4 + 1);
                        waveStep = 6;
                    }
                    break;

                case 3:
                    if (!Globals.challengeMode) {
                        for (int i = 0; i < Math.min(20, Globals.wave / 2 + 5); i++) {
                            new Spike(MathUtils.randomFloat(0.0F, Globals.worldWidth),
                                    MathUtils.randomFloat(0.0F, Globals.worldHeight), alienSixFrames, alienSixHitFrames,
                                    witchspaceActive, this);
                        }
                        if (!Globals.baseWave) {
                            for (int j = 0; j < Math.min(10, Globals.wave - 2); j++) {
                                new Rocket(randomRange(0.0F, Globals.worldWidth), randomRange(0.0F, Globals.worldHeight),
                                        alienOneFrames, alienOneHitFrames, this);
                            }
                            for (int j = 0; j < Math.min(10, Globals.wave - 2); j++) {
                                new Drifter(MathUtils.randomFloat(0.0F, Globals.worldWidth),
                                        MathUtils.randomFloat(0.0F, Globals.worldHeight), alienTwoFrames,
                                        alienTwoHitFrames, this);
                            }
                        }
                        waveStep = 7;
                        if (!witchspaceActive) {
                            nextWaveTime = Globals.now + 15000L;
                        } else {
                            nextWaveTime = Globals.now + 5000L;
                        }
                    } else {
                        nextWaveTime = Globals.now + 100000L;
                        challengeTotal += (float) spawnWave((challengeWave - 1) * 4 + 2);
                        waveStep = 7;
                    }
                    break;

                case 4:
                    if (!Globals.challengeMode) {
                        for (int i = 0; i < Math.min(20, Globals.wave + 5); i++) {
                            new Spike(MathUtils.randomFloat(0.0F, Globals.worldWidth),
                                    MathUtils.randomFloat(0.0F, Globals.worldHeight), alienSixFrames, alienSixHitFrames,
                                    witchspaceActive, this);
                        }
                        if (!Globals.baseWave) {
                            for (int j = 0; j < Math.min(10, Globals.wave - 1); j++) {
                                new Drifter(MathUtils.randomFloat(0.0F, Globals.worldWidth),
                                        MathUtils.randomFloat(0.0F, Globals.worldHeight), alienTwoFrames,
                                        alienTwoHitFrames, this);
                            }
                            for (int j = 0; j < Math.min(4, Globals.wave - 2); j++) {
                                // The last stage also starts the 120 s deadline that the end test
                                // uses.
                                new Rocket(randomRange(0.0F, Globals.worldWidth), randomRange(0.0F, Globals.worldHeight),
                                        alienOneFrames, alienOneHitFrames, this);
                            }
                        }
                        waveStep = 8;
                        waveDeadline = Globals.now + 120000L;
                    } else {
                        nextWaveTime = Globals.now + 100000L;
                        challengeTotal += (float) spawnWave((challengeWave - 1) * 4 + 3);
                        waveStep = 8;
                    }
                    break;

                case 5:
                    // Waiting steps move on when their timer passes or when Ship.countActive()
                    // reaches zero.
                    if (Globals.now > nextWaveTime || Ship.countActive() == 0) {
                        waveStep = 2;
                    }
                    break;

                case 6:
                    if (Globals.now > nextWaveTime || Ship.countActive() == 0) {
                        nextWaveTime = Globals.now + 100000L;
                        waveStep = 3;
                    }
                    break;

                case 7:
                    if (Globals.now > nextWaveTime || Ship.countActive() == 0) {
                        nextWaveTime = Globals.now + 15000L;
                        waveStep = 4;
                    }
                    break;

                // Wave end tests
                case 8:
                    if (Globals.challengeMode) {
                        if (Ship.countActive() == 0) {
                            // The kill rate is a whole percent and pays rate × 50 points: 60 kills
                            // of 80 spawned gives 75% and 3750 points.
                            int rate = (int) (challengeKills / challengeTotal * 100.0);
                            new FloatingText(resources.getString(R.string.game_challenging_wave_complete,
                                    Integer.valueOf(challengeWave)), 16, Globals.screenWidth / 2,
                                    Globals.screenHeight / 4, 5000L, 255, 0, 255, this);
                            new FloatingText(resources.getString(R.string.game_kill_rate, Integer.valueOf(rate)) + "%",
                                    16, Globals.screenWidth / 2, Globals.screenHeight / 4 + 40, 5000L, 255, 0, 255,
                                    this);
                            new FloatingText(resources.getString(R.string.game_bonus, Integer.valueOf(rate)) + " "
                                    + (rate * 50), 16, Globals.screenWidth / 2, Globals.screenHeight / 4 + 80, 5000L,
                                    255, 0, 255, this);
                            Globals.score += (long) (rate * 50);

                            // A perfect challenge wave earns the smart bomb
                            if (challengeTotal == challengeKills && !smartBombOwned && Globals.arcadeMode) {
                                SoundManager.playSoundTimed(R.raw.powerup, 1500L);
                                smartBombOwned = true;
                                Globals.ecmLevel = 1;
                                smartBombReady = false;
                                smartBombCharge = 50.0F;
                                Globals.ecmChargeRate = 0.05F;
                                showHint(HINT_SMART_BOMB);
                                SoundManager.playSoundTimed(R.raw.endoflevel, 2000L);
                                if (CompletionStats.unlock(CompletionStats.BONUS_TIER_7)) {
                                    SoundManager.playSoundTimed(R.raw.achievement, 250L);
                                    new FloatingText(
                                            CompletionStats.achievementKeys[CompletionStats.BONUS_TIER_7],
                                            24, Globals.screenWidth / 2, Globals.screenHeight / 2, 6000L, 87, 185, 195,
                                            this, true);
                                }
                            }
                            if (challengeTotal == challengeKills && !Globals.arcadeMode) {
                                SoundManager.playSoundTimed(R.raw.endoflevel, 2000L);
                                new FloatingText(resources.getString(R.string.game_perfect_wave), 16,
                                        Globals.screenWidth / 2, Globals.screenHeight / 4 + 160, 5000L, 255, 255, 0,
                                        this);
                                Globals.cash += 2000L;
                                if (CompletionStats.unlock(CompletionStats.BONUS_TIER_7)) {
                                    SoundManager.playSoundTimed(R.raw.achievement, 250L);
                                    new FloatingText(
                                            CompletionStats.achievementKeys[CompletionStats.BONUS_TIER_7],
                                            24, Globals.screenWidth / 2, Globals.screenHeight / 2, 6000L, 87, 185, 195,
                                            this, true);
                                }
                            }
                            nextWaveTime = Globals.now + 5500L;
                            waveStep = 9;
                            nextEnemyTime = Globals.now + 9999999L;
                        }
                        break;
                    }
                    // A normal wave ends when no ship is active and either all gems are collected
                    // or witchspace is on, or once the deadline has passed with fewer than 3
                    // ships. The wave then scores gemTotal × 750, which is 3750 for five gems.
                    if (Ship.countActive() == 0
                            && (Alien2.gemsCollected == Alien2.gemTotal || witchspaceActive)
                            || System.currentTimeMillis() > waveDeadline && Ship.countActive() < 3) {
                        SoundManager.playSoundTimed(R.raw.endoflevel, 2000L);
                        new FloatingText(resources.getString(R.string.game_wave_complete,
                                Integer.valueOf(Globals.wave)), 16, Globals.screenWidth / 2, Globals.screenHeight / 4,
                                5000L, 255, 0, 255, this);
                        new FloatingText(resources.getString(R.string.game_wave_bonus,
                                Integer.valueOf(Alien2.gemTotal)) + " " + (Alien2.gemTotal * 500), 16,
                                Globals.screenWidth / 2, Globals.screenHeight / 4 + 40, 5000L, 255, 0, 255, this);
                        Globals.score += (long) (Alien2.gemTotal * 750);
                        nextWaveTime = Globals.now + 5000L;
                        waveStep = 9;
                        nextEnemyTime = Globals.now + 9999999L;
                        // Any remaining ships are cleared so the interlude starts empty.
                        for (int j = 0; j < Ship.maxShips; j++) {
                            Ship.ships[j] = null;
                        }
                        // unhurtWaves counts only waves finished without damage. applyDamage
                        // sets the flag, and step 0 clears it.
                        if (!CompletionStats.damagedThisWave) {
                            CompletionStats.unhurtWaves++;
                        }
                        if (witchspaceActive) {
                            CompletionStats.witchspaceCount++;
                        }
                    }
                    break;

                case 9:
                    if (Globals.now > nextWaveTime) {
                        // Each wave up to 20 adds 0.05 to the speed bonus; after that the bonus
                        // stops growing.
                        if (++Globals.wave < 21) {
                            Globals.speedBonus = (float) (Globals.speedBonus + 0.05);
                        }
                        Alien2.gemsCollected = 0;
                        if (Globals.arcadeMode) {
                            waveStep = 0;
                            break;
                        }
                        // Powerup screen between waves
                        waveStep = 12;
                        gameState = 8;
                        for (int j = 0; j < Ship.maxShips; j++) {
                            Ship.ships[j] = null;
                        }
                        if (anyTouch) {
                            keyBusy = true;
                        }
                    }
                    break;

                // Game over shows its banner once; in easy mode it also offers the hint to try
                // normal mode, then waits 5 s.
                case 10:
                    new FloatingText(resources.getString(R.string.game_over), 18, Globals.screenWidth / 2,
                            Globals.screenHeight / 2, 5000L, 255, 0, 255, this);
                    if (Globals.gameSpeed < 0.75) {
                        showHint(HINT_NORMAL_MODE);
                    }
                    nextWaveTime = Globals.now + 5000L;
                    waveStep = 11;
                    break;

                case 11:
                    if (Globals.now > nextWaveTime) {
                        new MainViewTask(this).execute(this);
                        waveStep = 12;
                        // Scores are only entered at normal speed or above
                        if (Globals.gameSpeed >= 0.75) {
                            for (int k = 0; k <= 28; k++) {
                                keyScales[k] = 1.0F;
                            }
                            gameState = 4;
                            break;
                        }
                        clearPools();
                        gameState = 1;
                        pendingState = 44;
                    }
                    break;

                // Planet destruction sequence
                case 23:
                    // The planet sequence starts here once every base is gone: the camera and
                    // planet are set up, the planet is enlarged 4×, enemies are cleared, and
                    // gameState 28 freezes the normal camera.
                    SoundManager.playSoundAtVolume(R.raw.planetdown, 1.0F);
                    Globals.cameraX = 0.0F;
                    Globals.cameraY = -250.0F;
                    planet.x = Globals.screenWidth / 2;
                    planet.y = Globals.screenHeight / 2;
                    planet.scaleX = 4.0F;
                    planet.scaleY = 4.0F;
                    Globals.baseWave = false;
                    for (int j = 0; j < Ship.maxShips; j++) {
                        Ship.ships[j] = null;
                    }
                    waveStep = 24;
                    gameState = 28;
                    break;

                case 24:
                    if (planet != null) {
                        // The planet shrinks by 2% per frame while the camera drifts; from 4.0 it
                        // drops below 0.2 after 149 frames (4 × 0.98^149 ≈ 0.197).
                        planet.scaleX = (float) (planet.scaleX * 0.98);
                        planet.scaleY = (float) (planet.scaleY * 0.98);
                        Globals.cameraY += 1.2F;
                    }
                    if (planet.scaleX < 0.2) {
                        waveStep = 25;
                        nextWaveTime = Globals.now + 2000L;
                    }
                    break;

                case 25:
                    if (planet != null) {
                        // The planet shakes by up to 3 px for 2 s before it explodes.
                        planet.x = Globals.screenWidth / 2 + MathUtils.randomInt(-3, 3);
                        planet.y = Globals.screenHeight / 2 + MathUtils.randomInt(-3, 3);
                        Globals.cameraY += 1.2F;
                    }
                    if (Globals.now > nextWaveTime) {
                        Globals.planetDestroyed = true;
                        waveStep = 26;
                    }
                    break;

                case 26: {
                    SoundManager.playSoundAtVolume(R.raw.planetexplode, 1.0F);
                    // Two staggered explosions cover the planet, whose scale goes to zero. The
                    // bonus is (wave / 5 + 1) × 2000, paid as cash in battle mode and as score in
                    // arcade: wave 9 gives 4000.
                    AnimatedParticle first = new AnimatedParticle(planet.x, planet.y, explosionFrames, randomRange(2.0F, 3.0F),
                            1.005F);
                    AnimatedParticle second = new AnimatedParticle(planet.x + 20.0F, planet.y + 20.0F, explosionFrames,
                            randomRange(2.0F, 3.0F), 1.005F);
                    first.setDelay(12);
                    second.setDelay(14);
                    planet.scaleX = 0.0F;
                    planet.scaleY = 0.0F;
                    if (!Globals.arcadeMode) {
                        new FloatingText(resources.getString(R.string.game_planet_destroyed), 16,
                                Globals.screenWidth / 2, Globals.screenHeight / 4, 5000L, 255, 0, 255, this);
                        new FloatingText(resources.getString(R.string.game_planet_bonus) + " " + (Globals.wave / 5 + 1)
                                + " x $2000 = $" + ((Globals.wave / 5 + 1) * 2000), 16, Globals.screenWidth / 2,
                                Globals.screenHeight / 4 + 40, 5000L, 255, 0, 255, this);
                        Globals.cash += (long) ((Globals.wave / 5 + 1) * 2000);
                    } else {
                        new FloatingText(resources.getString(R.string.game_planet_destroyed), 16,
                                Globals.screenWidth / 2, Globals.screenHeight / 4, 5000L, 255, 0, 255, this);
                        new FloatingText(resources.getString(R.string.game_planet_bonus) + " " + (Globals.wave / 5 + 1)
                                + " x 2000 = " + ((Globals.wave / 5 + 1) * 2000), 16, Globals.screenWidth / 2,
                                Globals.screenHeight / 4 + 40, 5000L, 255, 0, 255, this);
                        Globals.score += (long) ((Globals.wave / 5 + 1) * 2000);
                    }
                    nextWaveTime = Globals.now + 3000L;
                    waveStep = 27;

                    // Planet achievements
                    switch (Globals.wave) {
                        case 4:
                            if (CompletionStats.unlock(CompletionStats.BONUS_TIER_2)) {
                                SoundManager.playSoundTimed(R.raw.achievement, 250L);
                                new FloatingText(CompletionStats.achievementKeys[CompletionStats.BONUS_TIER_2],
                                        24, Globals.screenWidth / 2, Globals.screenHeight / 2, 6000L, 87, 185, 195, this,
                                        true);
                            }
                            break;
                        case 9:
                            if (CompletionStats.unlock(CompletionStats.BONUS_TIER_3)) {
                                SoundManager.playSoundTimed(R.raw.achievement, 250L);
                                new FloatingText(CompletionStats.achievementKeys[CompletionStats.BONUS_TIER_3],
                                        24, Globals.screenWidth / 2, Globals.screenHeight / 2, 6000L, 87, 185, 195, this,
                                        true);
                            }
                            break;
                        case 14:
                            if (CompletionStats.unlock(CompletionStats.BONUS_TIER_4)) {
                                SoundManager.playSoundTimed(R.raw.achievement, 250L);
                                new FloatingText(CompletionStats.achievementKeys[CompletionStats.BONUS_TIER_4],
                                        24, Globals.screenWidth / 2, Globals.screenHeight / 2, 6000L, 87, 185, 195, this,
                                        true);
                            }
                            break;
                        case 19:
                            if (CompletionStats.unlock(CompletionStats.BONUS_TIER_5)) {
                                SoundManager.playSoundTimed(R.raw.achievement, 250L);
                                new FloatingText(CompletionStats.achievementKeys[CompletionStats.BONUS_TIER_5],
                                        24, Globals.screenWidth / 2, Globals.screenHeight / 2, 6000L, 87, 185, 195, this,
                                        true);
                            }
                            break;
                        case 24:
                            if (CompletionStats.unlock(CompletionStats.BONUS_TIER_6)) {
                                SoundManager.playSoundTimed(R.raw.achievement, 250L);
                                new FloatingText(CompletionStats.achievementKeys[CompletionStats.BONUS_TIER_6],
                                        24, Globals.screenWidth / 2, Globals.screenHeight / 2, 6000L, 87, 185, 195, this,
                                        true);
                            }
                            break;
                        default:
                            break;
                    }
                    new MainViewTask(this).execute(this);
                    break;
                }

                case 27:
                    Globals.cameraY += 0.5F;
                    if (Globals.now > nextWaveTime) {
                        // After 3 s the next block's planet is loaded: wave 4 gives (4 + 1) / 5 %
                        // 5 = 1.
                        loadPlanet((Globals.wave + 1) / 5 % 5);
                        waveStep = 31;
                    }
                    break;

                case 28:
                    if (Globals.now > nextWaveTime) {
                        waveStep = 31;
                    }
                    break;

                case 31:
                    // Advances the wave and speed bonus and returns to play setup; the battle-mode
                    // branch also clears keyBusy.
                    Globals.wave++;
                    Globals.speedBonus = (float) (Globals.speedBonus + 0.05);
                    if (Globals.arcadeMode) {
                        waveStep = 0;
                        gameState = 2;
                        break;
                    }
                    waveStep = 0;
                    gameState = 2;
                    keyBusy = false;
                    break;

                default:
                    break;
            }

            // Worms keep coming while bases stand
            if (Globals.baseWave) {
                // While bases stand, each tick adds wave / 5 + 1 Worms minus a tenth of
                // Ship.countType7(). At wave 9 that is 2 per tick until the count reaches 10, then
                // 1 until it reaches 20, then none.
                int count = Globals.wave / 5 + 1 - Ship.countType7() / 10;
                for (int i = 0; i < count; i++) {
                    new Worm(MathUtils.randomFloat(0.0F, Globals.worldWidth), Globals.worldHeight + 32, 0.0F, 0.0F,
                            0.0F, 0.0F, 0.0F, 0.0F, alienSevenFrames, alienSevenHitFrames, 32, 32, witchspaceActive,
                            this, true, 10, 3, 0, null, (byte) 0);
                }
                // With no active base left the planet sequence begins; step 23 also clears the
                // base-wave flag, which stops this block.
                if (Meteor.countActive() == 0) {
                    waveStep = 23;
                }
            }

            // Keep asteroids coming
            if (Clouds.countType1() < 5 && !witchspaceActive && !Globals.baseWave) {
                new Clouds(-32.0F, (float) Math.random() * Globals.screenHeight, (float) Math.random() * 2.0F - 1.0F,
                        (float) Math.random() * 2.0F - 1.0F, asteroidFrames64, 64, 64, 1);
            }

            // Portal spawns come faster each time
            if (Globals.now > nextEnemyTime && waveStep != 12) {
                // Each spawn shortens the next interval by a fifth, with a floor of 8 s: 60000,
                // 48000, 38400, 30720 ms and so on. The trade-in idle step pauses it.
                new PathAlien(MathUtils.randomFloat(0.0F, Globals.worldWidth),
                        MathUtils.randomFloat(0.0F, Globals.worldHeight), alienFiveFrames, alienFiveHitFrames, this);
                waveSpawnInterval = (long) (waveSpawnInterval * 0.8);
                waveSpawnInterval = Math.max(8000L, waveSpawnInterval);
                nextEnemyTime = Globals.now + waveSpawnInterval;
            }

            // All gems lost: enter witchspace
            if (Alien2.gemTotal == 0 && !witchspaceActive) {
                // A gem total of zero switches to witchspace. Setting nextWaveTime to now lets a
                // waiting stage move on at once. All asteroids dissolve into particles, and every
                // active type-6 Spike starts its chase.
                witchspaceActive = true;
                nextWaveTime = Globals.now;
                new FloatingText("ENTERING WITCHSPACE", 18, Globals.screenWidth / 2,
                        Globals.screenHeight - Globals.screenHeight / 4, 5000L, 255, 0, 255, this);
                for (int i = 0; i < Clouds.maxSlots; i++) {
                    if (Clouds.slots[i] != null) {
                        spawnParticles(Clouds.slots[i].x, Clouds.slots[i].y, 12, 2.0F,
                                MathUtils.randomFloat(127.0F, 255.0F), MathUtils.randomFloat(127.0F, 255.0F),
                                MathUtils.randomFloat(127.0F, 255.0F), 1.0F, 3);
                        Clouds.slots[i].remove();
                    }
                }
                for (int i = 0; i < Ship.maxShips; i++) {
                    if (Ship.ships[i] != null && Ship.ships[i].state == 3
                            && Ship.ships[i].type == 6) {
                        ((Spike) Ship.ships[i]).startChase();
                    }
                }
                for (int j = 0; j < 10; j++) {
                    spawnParticles(
                            playerShip.x + MathUtils.randomFloat((float) (-Globals.screenWidth / 2),
                                    (float) (Globals.screenWidth / 2)),
                            playerShip.y + MathUtils.randomFloat((float) (-Globals.screenHeight / 2),
                                    (float) (Globals.screenHeight / 2)),
                            12, 2.0F, MathUtils.randomFloat(127.0F, 255.0F), MathUtils.randomFloat(127.0F, 255.0F),
                            MathUtils.randomFloat(127.0F, 255.0F), 1.0F, 3);
                }
            }
        }

        // State 0 is the exit state: the music loop stops and only timing bookkeeping runs.
        if (gameState == 0) {
            SoundManager.stopLoop();
            long newTime = System.currentTimeMillis();
            if (newTime - lastFrameTime > frameDelay) {
                lastFrameTime = newTime;
            }
        }

        if (gameState == 4) {
            long newTime = Globals.now;
            if (newTime - lastFrameTime > frameDelay) {
                lastFrameTime = newTime;
            }
        }

        if (gameState == 27) {
            long newTime = Globals.now;
            if (newTime - lastFrameTime > frameDelay) {
                lastFrameTime = newTime;
            }
        }
    }

    /**
     * Messages to Program's handler: 3 hides the ad, 2 shows it and 1 refreshes it.
     */
    final void hideAds() {
        ((Program) activity).handler.sendEmptyMessage(3);
    }

    final void showAds() {
        ((Program) activity).handler.sendEmptyMessage(2);
    }

    final void refreshAds() {
        ((Program) activity).handler.sendEmptyMessage(1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getAction() includes the pointer index for extra fingers, so pointer down and up events
        // match none of the plain constants; the pointer-count comparison below is what turns them
        // into down and up.
        int action = event.getAction();
        touchUp = (action == MotionEvent.ACTION_UP);
        touchDownEvent = (action == MotionEvent.ACTION_DOWN);
        boolean touchDrag = (action == MotionEvent.ACTION_MOVE);

        int pointers = event.getPointerCount();
        // A finger lifted or added counts as up or down
        if (pointers < lastPointerCount) {
            touchUp = true;
        }
        if (pointers > lastPointerCount) {
            touchDownEvent = true;
        }
        lastPointerCount = pointers;
        // A move counts as down, so a finger held on a control keeps feeding positions to
        // handleTap each tick.
        touchDownEvent = touchDrag | touchDownEvent;

        // Clear the touch map
        for (int i = 0; i < 20; i++) {
            touchX[i] = -1.0F;
            touchY[i] = -1.0F;
        }
        if (touchDownEvent) {
            for (int i = 0; i < pointers && i < 20; i++) {
                touchX[i] = event.getX(i);
                touchY[i] = event.getY(i);
            }
        }
        // Lifting any finger clears the debounce, so the next tap can act.
        if (touchUp) {
            keyBusy = false;
        }
        return true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Starts or unpauses the loop thread once per surface lifetime; any exception from it
            // is swallowed.
            if (!surfaceReady) {
                startDrawThread(holder);
                surfaceReady = true;
            }
        } catch (Exception e) {}
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only clears the flag so the next surfaceCreated calls startDrawThread again; the thread
        // itself is neither paused nor stopped here.
        surfaceReady = false;
    }
}
