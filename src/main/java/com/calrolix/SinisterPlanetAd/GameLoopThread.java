/*
 * Drives one screen: each pass of the outer loop draws a frame, then advances game logic through
 * MainView.instance.updateFrame(), then sleeps. What is drawn depends on mainView.gameState, and
 * in state 1 also on mainView.pendingState. The draw code reads and writes fields on MainView and
 * on the static Globals from this thread: zoom, fade alpha, player velocity and drift, bombFlash,
 * camera position, and the 11-to-9 state change. Code on other threads that touches these fields
 * runs alongside it. The loop runs only while running is true, so call setRunning(true) before
 * start(); clearing it ends the thread once the current frame has finished.
 */
package com.calrolix.SinisterPlanetAd;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.SurfaceHolder;

/**
 * Render thread for MainView. Each frame locks the surface canvas, clears it to black and draws
 * according to mainView.gameState. It then calls MainView.instance.updateFrame() once or twice and
 * sleeps to aim for a 16 ms frame.
 */
final class GameLoopThread extends Thread {
    /**
     * The view whose fields hold the per-state data this loop reads and mutates every frame. The
     * frame code reaches the same view through MainView.instance for updateFrame() and the sprite
     * constructors.
     */
    private MainView mainView;
    /**
     * Volatile, so a setRunning(false) from another thread is seen by the loop's next check
     * without extra locking.
     */
    private volatile boolean running = false;
    /**
     * Volatile for the same reason as running. While it is true the thread neither draws nor calls
     * updateFrame().
     */
    private volatile boolean paused = false;
    /**
     * Horizontal scroll position, in pixels, of the paged screens drawn in state 1. It eases
     * toward scrollTarget by scrollStep each frame, and it keeps its value across frames and state
     * changes until pendingState 44 resets it.
     */
    private float scrollOffset;
    /**
     * Page the state 1 screens scroll toward, always a whole multiple of screenWidth as set here:
     * 0, one page step, or the jump to page 2.
     */
    private float scrollTarget;
    /**
     * Last per-frame move applied to scrollOffset. It is kept as a field but recomputed on every
     * state 1 frame before it is used.
     */
    private float scrollStep;
    /**
     * Source of the canvas each frame. It is set to null when run() returns, so this object cannot
     * draw again after its loop ends.
     */
    private SurfaceHolder surfaceHolder;

    /**
     * Only stores the view and holder. The thread does nothing until start() is called, and it
     * draws nothing unless running was set to true first.
     */
    public GameLoopThread(final MainView gamePanel, final SurfaceHolder sHolder) {
        super();
        this.mainView = gamePanel;
        this.surfaceHolder = sHolder;
    }

    /**
     * Sets the flag that the outer while loop checks once per frame. Setting it to false lets the
     * current frame, its updates and its sleep finish before run() returns.
     */
    public final void setRunning(final boolean run) {
        this.running = run;
    }

    /**
     * While paused is true, the thread polls every 200 ms and skips both drawing and logic
     * updates. The outer running check is not reached while paused, so a paused thread does not
     * exit until paused is cleared.
     */
    public final void setPaused(final boolean paused) {
        this.paused = paused;
    }

    /**
     * The frame loop. It locks the canvas, draws under the holder's monitor, and posts in a
     * finally block. It then runs one logic step, or two after a slow frame, and sleeps off the
     * rest of a 16 ms budget.
     */
    @Override
    public final void run() {
        // Declared outside the loop so the finally block can see it. It is reset to null each
        // pass, so a failed lock never posts a stale canvas.
        Canvas canvas;
        while (this.running) {
            // InterruptedException is swallowed, and the loop simply checks paused again. An
            // interrupt therefore cannot break the thread out of a pause.
            while (this.paused) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                }
            }
            // Taken before the lock, so the frame time counts waiting for the surface, drawing and
            // posting, but not the updateFrame() calls made after it.
            final long frameStart = System.currentTimeMillis();
            // Clears last frame's reference so that the finally block unlocks only a canvas
            // obtained in this pass.
            canvas = null;
            try {
                // A null dirty rect locks the whole surface. The call can return null, for example
                // before the surface exists. Drawing is then skipped, but the logic update and
                // sleep below still run.
                canvas = this.surfaceHolder.lockCanvas(null);
                // Drawing happens while holding the holder's monitor, so any other code that
                // synchronizes on the same holder waits for the frame to finish.
                synchronized (this.surfaceHolder) {
                    // This local is the same Paint object as mainView.paint. A colour or typeface
                    // set through either name affects every later draw that uses the other, in
                    // this frame and in the frames after it.
                    final Paint paint = mainView.paint;
                    if (canvas != null) {
                        // Fills the canvas with opaque black, so nothing from the previous frame
                        // shows through. A gameState with no case below shows only black, plus the
                        // score download bar when it is active.
                        canvas.drawRGB(0, 0, 0);
                        // The cases are not in numeric order. Each case is the whole drawing for
                        // one value of gameState, and draw order inside a case sets the layering:
                        // later calls paint over earlier ones.
                        switch (mainView.gameState) {

                            // Ads are hidden every frame while in this state, then particles are
                            // drawn, with the title screen painted over them.
                            case 4:
                                mainView.hideAds();
                                // Title screen for normal modes
                                Particle.drawAll(canvas);
                                mainView.drawTitleScreen(canvas);
                                break;

                            // Shows neolithicBitmap centred, using integer division. For example,
                            // a 200-pixel-wide bitmap on an 800-pixel screen lands at x = 300. A
                            // loading bar is then drawn near the bottom.
                            case 7:
                                mainView.matrix.reset();
                                canvas.drawBitmap(mainView.neolithicBitmap, (Globals.screenWidth - mainView.neolithicBitmap.getWidth()) / 2, (Globals.screenHeight - mainView.neolithicBitmap.getHeight()) / 2, mainView.paint);
                                mainView.paint.setARGB(255, 0, 0, 0);
                                // Loading bar: border, background and progress
                                final float barLeft = (Globals.screenWidth - 100.0f) / 2.0f;
                                // With screenWidth 800 and screenHeight 480, barLeft is 350,
                                // barRight 450, barTop 440 and barBottom 445. The black outer rect
                                // leaves a white inner one spanning x 351 to 449.
                                final float barTop = Globals.screenHeight - 40;
                                final float barRight = 100.0f + barLeft;
                                final float barBottom = 5.0f + barTop;
                                canvas.drawRect(barLeft, barTop, barRight, barBottom, mainView.paint);
                                mainView.paint.setARGB(255, 255, 255, 255);
                                canvas.drawRect(barLeft + 1.0f, barTop + 1.0f, barRight - 1.0f, barBottom - 1.0f, mainView.paint);
                                mainView.paint.setARGB(255, 160, 160, 160);
                                // The grey fill starts at the inner left edge and grows
                                // loadProgress pixels to the right. With barLeft 350, a
                                // loadProgress of 98 reaches x 449, the inner right edge.
                                canvas.drawRect(barLeft + 1.0f, barTop + 1.0f, mainView.loadProgress + (barLeft + 1.0f), barBottom - 1.0f, mainView.paint);
                                break;

                            // Draws the bouncing-zoom background, then the planet chooser on top
                            // of it, with ads shown.
                            case 9:
                                mainView.matrix.reset();
                                // Translate, then scale: the bitmap point (50, 75) is pinned to
                                // the screen origin and everything else is magnified by zoomLevel
                                // around it. The identical block in states 1, 5, 10, 11 and 27
                                // draws the background the same way.
                                mainView.matrix.postTranslate(-50.0f, -75.0f);
                                mainView.matrix.postScale(mainView.zoomLevel, mainView.zoomLevel);
                                canvas.drawBitmap(mainView.backgroundBitmap, mainView.matrix, mainView.paint);
                                // The zoom advances during drawing, once per rendered frame, so
                                // its speed follows the frame rate rather than updateFrame()
                                // calls.
                                mainView.zoomLevel += mainView.zoomStep;
                                // Ping-pong between 1 and 2: on overshoot the step is negated and
                                // applied again. Example: zoom 1.99 with step 0.02 becomes 2.01,
                                // then the step becomes -0.02 and the zoom drops back to 1.99.
                                if (mainView.zoomLevel > 2.0f) {
                                    mainView.zoomStep *= -1.0f;
                                    mainView.zoomLevel += mainView.zoomStep;
                                }
                                if (mainView.zoomLevel < 1.0f) {
                                    mainView.zoomStep *= -1.0f;
                                    mainView.zoomLevel += mainView.zoomStep;
                                }
                                mainView.showAds();
                                mainView.drawPlanetChooser(canvas);
                                break;
                            // Gameplay scene layered under the powerup screen, then status on top,
                            // with ads shown.
                            case 8:
                                // Draw a menu ring and all active sprites
                                mainView.showAds();
                                // The background scrolls with the camera: drawing it at (-cameraX,
                                // -cameraY) places world point (cameraX, cameraY) at the screen's
                                // top-left corner.
                                if (MainView.introDone) {
                                    canvas.drawBitmap(mainView.backgroundBitmap, -Globals.cameraX, -Globals.cameraY, mainView.paint);
                                }
                                // Resets the shared paint to opaque white after the background, so
                                // the sprite draws below do not inherit a colour left over from
                                // earlier code.
                                paint.setARGB(255, 255, 255, 255);
                                Particle.drawAll(canvas);
                                if (Globals.planetDisplay == 1) {
                                    TiledSprite.drawAll(canvas);
                                }
                                Shot.drawAll(canvas);
                                Clouds.drawAll(canvas);

                                // Order fixes the stacking: composite sprites first, then Alien3,
                                // ships, Alien2, animated particles and floating text on top.
                                CompositeSprite.drawAll(canvas);
                                Alien3.drawAll(canvas);
                                Ship.drawAll(canvas);
                                Alien2.drawAll(canvas);
                                AnimatedParticle.drawAll(canvas);
                                FloatingText.drawAll(canvas);

                                // Drawn after every sprite, so this screen covers the playfield,
                                // and status text lands over it.
                                mainView.drawPowerupScreen(canvas);

                                mainView.drawStatus(canvas);
                                // A one-frame flash: the flag is cleared right after the white
                                // rect is drawn, so it shows for exactly one frame each time it is
                                // set.
                                if (mainView.bombFlash) {
                                    mainView.paint.setARGB(255, 255, 255, 255);
                                    canvas.drawRect(0, 0, Globals.screenWidth, Globals.screenWidth, mainView.paint);
                                    mainView.bombFlash = false;
                                }
                                // damping
                                mainView.playerShip.velocityX *= mainView.playerShip.damping;
                                // Player velocity is scaled by damping once per rendered frame,
                                // not once per updateFrame(). A slow frame that runs two logic
                                // steps still damps only once.
                                mainView.playerShip.velocityY *= mainView.playerShip.damping;
                                // Drift decays by 10% per frame. For example, 10 becomes 9 and
                                // then 8.1; after about 22 frames it is under a tenth of its
                                // start.
                                mainView.playerShip.drift *= .9;

                                break;

                            // Draws the same sprite layers as play but with no background, then
                            // HUD and status, then the menu over everything.
                            case 6:
                                // Game scene with the menu drawn on top
                                mainView.showAds();
                                Particle.drawAll(canvas);
                                if (Globals.planetDisplay == 1) {
                                    TiledSprite.drawAll(canvas);
                                }
                                Shot.drawAll(canvas);
                                // In a base wave, clouds are left out of this scene.
                                if (!Globals.baseWave) {
                                    Clouds.drawAll(canvas);
                                }
                                CompositeSprite.drawAll(canvas);
                                Alien3.drawAll(canvas);
                                Ship.drawAll(canvas);
                                Alien2.drawAll(canvas);
                                AnimatedParticle.drawAll(canvas);
                                FloatingText.drawAll(canvas);

                                mainView.drawHud(canvas);
                                mainView.drawStatus(canvas);

                                // The menu may be absent; the null check lets this state render
                                // before one exists.
                                if (mainView.menu != null) {
                                    mainView.menu.draw(canvas);
                                }
                                break;

                            // Zooming background with the logo and, when present, the menu drawn
                            // over it.
                            case 5:
                                mainView.showAds();
                                mainView.matrix.reset();
                                mainView.matrix.postTranslate(-50.0f, -75.0f);
                                mainView.matrix.postScale(mainView.zoomLevel, mainView.zoomLevel);
                                canvas.drawBitmap(mainView.backgroundBitmap, mainView.matrix, mainView.paint);
                                mainView.zoomLevel += mainView.zoomStep;
                                if (mainView.zoomLevel > 2.0f) {
                                    mainView.zoomStep *= -1.0f;
                                    mainView.zoomLevel += mainView.zoomStep;
                                }
                                if (mainView.zoomLevel < 1.0f) {
                                    mainView.zoomStep *= -1.0f;
                                    mainView.zoomLevel += mainView.zoomStep;
                                }

                                // The logo is drawn before the menu, so the menu appears on top of
                                // it.
                                mainView.drawLogo(canvas);

                                if (mainView.menu != null) {
                                    mainView.menu.draw(canvas);
                                }
                                break;

                            // Fade-out state: the same zooming background as state 9, with the
                            // mode chooser drawn at a falling alpha.
                            case 11:
                                mainView.matrix.reset();
                                mainView.matrix.postTranslate(-50.0f, -75.0f);
                                mainView.matrix.postScale(mainView.zoomLevel, mainView.zoomLevel);
                                canvas.drawBitmap(mainView.backgroundBitmap, mainView.matrix, mainView.paint);
                                mainView.zoomLevel += mainView.zoomStep;
                                if (mainView.zoomLevel > 2.0f) {
                                    mainView.zoomStep *= -1.0f;
                                    mainView.zoomLevel += mainView.zoomStep;
                                }
                                if (mainView.zoomLevel < 1.0f) {
                                    mainView.zoomStep *= -1.0f;
                                    mainView.zoomLevel += mainView.zoomStep;
                                }
                                mainView.showAds();

                                // Fade out, then go to the planet chooser
                                mainView.alphaMax -= 4;
                                // alphaMax drops by 4 every frame. Starting from 255 it reads 3
                                // after 63 frames, about one second at 16 ms per frame, at which
                                // point the check below fires.
                                mainView.drawModeChooser(canvas, mainView.alphaMax);
                                // This is a state change made from the render thread. The next
                                // frame draws state 9, the planet chooser.
                                if (mainView.alphaMax < 5) {
                                    mainView.gameState = 9;
                                }
                                break;
                            // Same background as the fade state, but with the mode chooser at full
                            // alpha.
                            case 10:
                                mainView.matrix.reset();
                                mainView.matrix.postTranslate(-50.0f, -75.0f);
                                mainView.matrix.postScale(mainView.zoomLevel, mainView.zoomLevel);
                                canvas.drawBitmap(mainView.backgroundBitmap, mainView.matrix, mainView.paint);
                                mainView.zoomLevel += mainView.zoomStep;
                                if (mainView.zoomLevel > 2.0f) {
                                    mainView.zoomStep *= -1.0f;
                                    mainView.zoomLevel += mainView.zoomStep;
                                }
                                if (mainView.zoomLevel < 1.0f) {
                                    mainView.zoomStep *= -1.0f;
                                    mainView.zoomLevel += mainView.zoomStep;
                                }
                                mainView.showAds();
                                // This sets half-transparent red on the shared paint before
                                // drawModeChooser runs, so any draw in that method that uses
                                // mainView.paint without setting its own colour gets it.
                                paint.setARGB(128, 255, 0, 0);

                                // Pinned to 255 on every frame in this state. If state 11 follows,
                                // its fade counts down from 255.
                                mainView.alphaMax = 255;

                                mainView.drawModeChooser(canvas, mainView.alphaMax);
                                break;
                            // Two states share this code; 28 draws a subset of the sprite layers.
                            // Ads are hidden here.
                            case 2:
                            case 28:
                                // Draw in game ring and all active sprites

                                mainView.hideAds();


                                // The same camera-scrolled background as state 8, drawn only once
                                // MainView.introDone is set.
                                if (MainView.introDone) {
                                    canvas.drawBitmap(mainView.backgroundBitmap, -Globals.cameraX, -Globals.cameraY, mainView.paint);
                                }


                                paint.setARGB(255, 255, 255, 255);
                                Particle.drawAll(canvas);
                                // Tiles are drawn only when planetDisplay is 1 and the planet is
                                // not destroyed.
                                if (Globals.planetDisplay == 1 && !Globals.planetDestroyed) {
                                    TiledSprite.drawAll(canvas);
                                }

                                // In a base wave, surfaceBitmap is drawn as a 3 by 3 grid at
                                // 512-pixel steps. This covers world x and y from 0 to 1536,
                                // assuming a 512-pixel tile, and scrolls with the camera like the
                                // background.
                                if (Globals.baseWave) {
                                    canvas.drawBitmap(mainView.surfaceBitmap, -Globals.cameraX, -Globals.cameraY, mainView.paint);
                                    canvas.drawBitmap(mainView.surfaceBitmap, -Globals.cameraX + 512, -Globals.cameraY, mainView.paint);
                                    canvas.drawBitmap(mainView.surfaceBitmap, -Globals.cameraX + 512 * 2, -Globals.cameraY, mainView.paint);

                                    canvas.drawBitmap(mainView.surfaceBitmap, -Globals.cameraX, -Globals.cameraY + 512, mainView.paint);
                                    canvas.drawBitmap(mainView.surfaceBitmap, -Globals.cameraX + 512, -Globals.cameraY + 512, mainView.paint);
                                    canvas.drawBitmap(mainView.surfaceBitmap, -Globals.cameraX + 512 * 2, -Globals.cameraY + 512, mainView.paint);

                                    canvas.drawBitmap(mainView.surfaceBitmap, -Globals.cameraX, -Globals.cameraY + 512 * 2, mainView.paint);
                                    canvas.drawBitmap(mainView.surfaceBitmap, -Globals.cameraX + 512, -Globals.cameraY + 512 * 2, mainView.paint);
                                    canvas.drawBitmap(mainView.surfaceBitmap, -Globals.cameraX + 512 * 2, -Globals.cameraY + 512 * 2, mainView.paint);
                                    // Meteors are drawn only in base waves, on top of the surface
                                    // grid.
                                    Meteor.drawAll(canvas);


                                }
                                // Ships and shots come before clouds and aliens, so those layers
                                // cover them.
                                Ship.drawAll(canvas);
                                Shot.drawAll(canvas);
                                // Clouds and Alien2 need both a non-base wave and state 2. State
                                // 28 never draws them.
                                if (!Globals.baseWave && mainView.gameState != 28) {
                                    Clouds.drawAll(canvas);
                                    Alien2.drawAll(canvas);
                                }
                                // Composite sprites and Alien3 are skipped only in state 28,
                                // whatever the wave.
                                if (mainView.gameState != 28) {
                                    CompositeSprite.drawAll(canvas);
                                    Alien3.drawAll(canvas);
                                }
                                AnimatedParticle.drawAll(canvas);
                                FloatingText.drawAll(canvas);

                                // HUD and status are drawn after every sprite, so they stay on top
                                // of the scene.
                                mainView.drawHud(canvas);
                                mainView.drawStatus(canvas);
                                // Same one-frame white flash as in state 8, cleared as soon as it
                                // has been drawn.
                                if (mainView.bombFlash) {
                                    mainView.paint.setARGB(255, 255, 255, 255);
                                    canvas.drawRect(0, 0, Globals.screenWidth, Globals.screenWidth, mainView.paint);
                                    mainView.bombFlash = false;
                                }
                                // damping
                                mainView.playerShip.velocityX *= mainView.playerShip.damping;
                                // The same per-rendered-frame damping as in state 8, so velocities
                                // decay by the rendered frame rate.
                                mainView.playerShip.velocityY *= mainView.playerShip.damping;

                                // Drift shrinks by 10% per frame here as well.
                                mainView.playerShip.drift *= .9;

                                break;
                            // Help screen: the zooming background, a dark translucent panel, a
                            // centred title and body lines laid out by font spacing.
                            case 27:

                                mainView.matrix.reset();
                                mainView.matrix.postTranslate(-50.0f, -75.0f);

                                mainView.matrix.postScale(mainView.zoomLevel, mainView.zoomLevel);
                                canvas.drawBitmap(mainView.backgroundBitmap, mainView.matrix, mainView.paint);
                                mainView.zoomLevel += mainView.zoomStep;
                                if (mainView.zoomLevel > 2.0f) {
                                    mainView.zoomStep *= -1.0f;
                                    mainView.zoomLevel += mainView.zoomStep;
                                }
                                if (mainView.zoomLevel < 1.0f) {
                                    mainView.zoomStep *= -1.0f;
                                    mainView.zoomLevel += mainView.zoomStep;
                                }



                                // Black at alpha 192, so the background shows faintly through the
                                // panel.
                                paint.setARGB(192, 0, 0, 0);
                                // Typeface and text size stay set on the shared paint after this
                                // frame, for every later draw that uses it without setting its
                                // own.
                                paint.setTypeface(mainView.bigTypeface);

                                paint.setTextSize(9f);
                                // A 500 by 300 panel centred on the screen. On an 800 by 480
                                // screen it spans x 150 to 650 and y 90 to 390.
                                canvas.drawRect(Globals.screenWidth / 2 - 250, Globals.screenHeight / 2 - 150, Globals.screenWidth / 2 + 250, Globals.screenHeight / 2 + 150, paint);
                                paint.setARGB(255, 255, 255, 255);
                                // The first baseline sits 20 px inside the panel's top edge. y is
                                // an int, so each "y += getFontSpacing()" narrows the float sum
                                // back to int, dropping the fraction at every step.
                                int y = Globals.screenHeight / 2 - 150 + 20;

                                // Body lines are left-aligned 10 px inside the panel's left edge.
                                int x = Globals.screenWidth / 2 - 250 + 10;
                                // Centred by subtracting half the measured text width from the
                                // screen's centre x.
                                canvas.drawText(mainView.getResources().getString(R.string.menu_how_to_play), Globals.screenWidth / 2 - paint.measureText(mainView.getResources().getString(R.string.menu_how_to_play)) / 2, y, paint);
                                // The body text is drawn in translucent grey, dimmer than the
                                // white title.
                                paint.setARGB(192, 192, 192, 192);
                                // Two spacings give a blank line. Lines that follow after a single
                                // spacing continue the same paragraph.
                                y += paint.getFontSpacing();
                                y += paint.getFontSpacing();
                                canvas.drawText(mainView.getResources().getString(R.string.menu_how_to_play_line_1), x, y, paint);
                                y += paint.getFontSpacing();
                                y += paint.getFontSpacing();
                                canvas.drawText(mainView.getResources().getString(R.string.menu_how_to_play_line_2), x, y, paint);

                                y += paint.getFontSpacing();
                                y += paint.getFontSpacing();
                                canvas.drawText(mainView.getResources().getString(R.string.menu_how_to_play_line_3), x, y, paint);
                                y += paint.getFontSpacing();
                                canvas.drawText(mainView.getResources().getString(R.string.menu_how_to_play_line_4), x, y, paint);
                                y += paint.getFontSpacing();
                                y += paint.getFontSpacing();
                                canvas.drawText(mainView.getResources().getString(R.string.menu_how_to_play_line_5), x, y, paint);
                                y += paint.getFontSpacing();
                                canvas.drawText(mainView.getResources().getString(R.string.menu_how_to_play_line_6), x, y, paint);

                                y += paint.getFontSpacing();
                                y += paint.getFontSpacing();
                                canvas.drawText(mainView.getResources().getString(R.string.menu_how_to_play_line_7), x, y, paint);
                                y += paint.getFontSpacing();
                                y += paint.getFontSpacing();
                                canvas.drawText(mainView.getResources().getString(R.string.menu_how_to_play_line_8), x, y, paint);
                                y += paint.getFontSpacing();
                                y += paint.getFontSpacing();
                                canvas.drawText(mainView.getResources().getString(R.string.menu_how_to_play_line_9), x, y, paint);
                                y += paint.getFontSpacing();
                                y += paint.getFontSpacing();
                                canvas.drawText(mainView.getResources().getString(R.string.menu_how_to_play_line_10), x, y, paint);
                                y += paint.getFontSpacing();
                                canvas.drawText(mainView.getResources().getString(R.string.menu_how_to_play_line_11), x, y, paint);

                                y += paint.getFontSpacing();
                                y += paint.getFontSpacing();
                                canvas.drawText(mainView.getResources().getString(R.string.menu_how_to_play_line_12), x, y, paint);
                                y += paint.getFontSpacing();
                                y += paint.getFontSpacing();
                                canvas.drawText(mainView.getResources().getString(R.string.menu_how_to_play_line_13), x, y, paint);

                                y += paint.getFontSpacing();
                                canvas.drawText(mainView.getResources().getString(R.string.menu_how_to_play_line_14), x, y, paint);
                                y += paint.getFontSpacing();
                                y += paint.getFontSpacing();
                                y += paint.getFontSpacing();
                                // The colour is set again to the same grey before the closing
                                // line. Three spacings above leave extra room before it.
                                paint.setARGB(192, 192, 192, 192);
                                // The closing line is centred like the title rather than
                                // left-aligned.
                                canvas.drawText(mainView.getResources().getString(R.string.menu_how_to_play_line_15), Globals.screenWidth / 2 - paint.measureText(mainView.getResources().getString(R.string.menu_how_to_play_line_15)) / 2, y, paint);


                                break;
                            // Paged attract screens: a zooming background and logo, two bobbing
                            // arrows, and up to 21 pages that scroll horizontally. pendingState
                            // decides whether this frame runs setup (44) or the page display (45).
                            case 1:

                                // Set on every frame of this state. It is wide enough for the 21
                                // pages, 0 to 20, each one screen wide.
                                Globals.worldWidth = 22 * Globals.screenWidth;
                                // The same zooming background as the other menu states, drawn
                                // before the logo and arrows.
                                mainView.matrix.reset();
                                mainView.matrix.postTranslate(-50.0f, -75.0f);
                                mainView.matrix.postScale(mainView.zoomLevel, mainView.zoomLevel);
                                canvas.drawBitmap(mainView.backgroundBitmap, mainView.matrix, mainView.paint);
                                mainView.zoomLevel += mainView.zoomStep;
                                if (mainView.zoomLevel > 2.0f) {
                                    mainView.zoomStep *= -1.0f;
                                    mainView.zoomLevel += mainView.zoomStep;
                                }
                                if (mainView.zoomLevel < 1.0f) {
                                    mainView.zoomStep *= -1.0f;
                                    mainView.zoomLevel += mainView.zoomStep;
                                }

                                // The logo is drawn under the arrows and pages that follow it.
                                mainView.drawLogo(canvas);

                                // These fields hold the two bobbing arrow positions on this
                                // screen. (elapsedTicks % 64) / 8 runs 0 to 7.875. When it is 5,
                                // the left arrow is at x = 27 and the right at screenWidth - width - 27,
                                // so they move in and out together.
                                mainView.leftArrowX = (float) (32.0 - mainView.elapsedTicks % 64.0 / 8.0);
                                mainView.leftArrowY = Globals.screenHeight / 2.0f;
                                mainView.rightArrowX = (float) (Globals.screenWidth - mainView.arrowFrames[1].getWidth() - 32 + mainView.elapsedTicks % 64.0 / 8.0);
                                mainView.rightArrowY = Globals.screenHeight / 2.0f;

                                // The arrows are drawn at the positions just computed, so the
                                // fields always hold what is on screen this frame.
                                canvas.drawBitmap(mainView.arrowFrames[0], mainView.leftArrowX, mainView.leftArrowY, paint);
                                canvas.drawBitmap(mainView.arrowFrames[1], mainView.rightArrowX, mainView.rightArrowY, paint);


                                // Ease the scroll position towards its target
                                scrollStep = (scrollTarget - scrollOffset) / 4f;
                                // Ease-out with a speed cap. Each frame moves a quarter of the
                                // remaining distance, clamped to 32 px. From offset 0 to target
                                // 800, it moves 32 px per frame until 128 px remain. After that
                                // the moves shrink: 32, 24, 18 and so on, approaching the target
                                // without a fixed end.
                                if (scrollStep > 32) {
                                    scrollStep = 32;
                                }
                                if (scrollStep < -32) {
                                    scrollStep = -32;
                                }
                                // The offset is advanced before the pending-state switch. When
                                // that switch resets or snaps the scroll values, the reset
                                // replaces the eased value for this frame.
                                scrollOffset += scrollStep;
                                // A sub-state inside state 1: 44 runs setup once, 45 displays the
                                // pages, and any other value draws only the zooming background,
                                // logo, arrows and sprites.
                                switch (mainView.pendingState) {
                                    // One-shot setup: it ends by switching pendingState to 45, so
                                    // the next frame starts showing pages.
                                    case 44:
                                        mainView.refreshAds();
                                        mainView.showAds();
                                        HighScores.loadScores(mainView.getContext());
                                        // All three scroll values go back to 0, so the pages
                                        // restart at page 0 with no leftover motion.
                                        scrollOffset = scrollTarget = scrollStep = 0;
                                        mainView.firstFrame = true;

                                        // Starts the 8-second auto-advance timer that state 45
                                        // checks.
                                        mainView.nextPageTime = System.currentTimeMillis() + 8000;

                                        // Switched before clearPools() runs, so setup is not
                                        // repeated even if later frames keep state 1.
                                        mainView.pendingState = 45;

                                        // This runs in the setup frame, before state 45 spawns its
                                        // demo sprites on a later frame.
                                        MainView.clearPools();
                                        break;

                                    // Each frame: spawn demo sprites if needed, move the camera to
                                    // the scroll position, draw the pages near the target page,
                                    // then handle paging.
                                    case 45:


                                        // This test runs on every frame, so the whole set of eight
                                        // sprites is constructed again whenever Ship.countActive()
                                        // is below 6.
                                        if (Ship.countActive() < 6) {
                                            // Each sprite is placed a third of a screen into its
                                            // own page, 12 to 19, at mid-height. That matches the
                                            // label text drawn on those pages. This one gets a
                                            // random velocity in [-1, 1) on each axis.
                                            new Alien2(Globals.screenWidth * 12 + Globals.screenWidth / 3, Globals.screenHeight / 2, (float) Math.random() * 2 - 1, (float) Math.random() * 2 - 1, mainView.crystalFrames, MainView.instance);
                                            // The two Spike instances differ only in the boolean
                                            // argument and their page, 13 or 14.
                                            new Spike(Globals.screenWidth * 13 + Globals.screenWidth / 3, Globals.screenHeight / 2, mainView.alienSixFrames, mainView.alienSevenFrames, false, MainView.instance);
                                            new Spike(Globals.screenWidth * 14 + Globals.screenWidth / 3, Globals.screenHeight / 2, mainView.alienSixFrames, mainView.alienSevenFrames, true, MainView.instance);
                                            new Rocket(Globals.screenWidth * 15 + Globals.screenWidth / 3, Globals.screenHeight / 2, mainView.alienOneFrames, mainView.alienOneHitFrames, MainView.instance);
                                            new Drifter(Globals.screenWidth * 16 + Globals.screenWidth / 3, Globals.screenHeight / 2, mainView.alienTwoFrames, mainView.alienTwoHitFrames, MainView.instance);
                                            new MotherAlien(Globals.screenWidth * 17 + Globals.screenWidth / 3, Globals.screenHeight / 2, mainView.alienThreeFrames, mainView.alienThreeHitFrames, MainView.instance);
                                            new HomingAlien(Globals.screenWidth * 18 + Globals.screenWidth / 3, Globals.screenHeight / 2, mainView.alienFourFrames, mainView.alienFourHitFrames, MainView.instance);
                                            new PathAlien(Globals.screenWidth * 19 + Globals.screenWidth / 3, Globals.screenHeight / 2, mainView.alienFiveFrames, mainView.alienFiveHitFrames, MainView.instance);
                                        }

                                        // The pages are laid out in world x, one screenWidth-wide page
                                        // each. The same offset fields the in-game cases use for
                                        // the background carry the scroll here.
                                        Globals.cameraX = scrollOffset;
                                        // Vertical camera is pinned to 0 here, so the pages scroll
                                        // only sideways.
                                        Globals.cameraY = 0;
                                        // Integer page number of the target. For example, target
                                        // 2400 with screenWidth 800 gives page 3, and the tests
                                        // below draw only pages 2, 3 and 4.
                                        final int targetPage = (int) (scrollTarget / Globals.screenWidth);

                                        // Both hall-of-fame pages need scores[0].points above 0. A
                                        // zero or negative top score skips them.
                                        if (HighScores.scores[0].points > 0) {
                                            if (Math.abs(targetPage - 0) <= 1) {
                                                // A page's screen x is page * screenWidth -
                                                // scrollOffset. When scrollOffset equals page 0's
                                                // start, this page sits at x 0.
                                                mainView.drawHallOfFame(canvas, mainView.getResources().getString(R.string.splash_hall_of_fame_all_time), 0, 0 * Globals.screenWidth + (0 - scrollOffset));
                                            }
                                        } else {
                                            // With no scores, a target of page 0 snaps both offset
                                            // and target to page 2, jumping without a scroll
                                            // animation.
                                            if (scrollTarget == 0) {
                                                scrollOffset = 2 * Globals.screenWidth;
                                                scrollTarget = scrollOffset;
                                            }
                                        }
                                        // The second hall-of-fame page, drawn with 10 as its third
                                        // argument where page 0 uses 0.
                                        if (HighScores.scores[0].points > 0) {
                                            if (Math.abs(targetPage - 1) <= 1) {
                                                mainView.drawHallOfFame(canvas, mainView.getResources().getString(R.string.splash_hall_of_fame_this_week), 10, 0 * Globals.screenWidth + 1 * Globals.screenWidth + (0 - scrollOffset));
                                            }
                                        } else {
                                            // Likewise, a target of page 1 jumps to page 2 when
                                            // there are no scores, so neither empty page is shown.
                                            if (scrollTarget == Globals.screenWidth) {
                                                scrollOffset = 2 * Globals.screenWidth;
                                                scrollTarget = scrollOffset;
                                            }
                                        }

                                        // Award pages 2 to 6 pass indexes 0 to 4, and each appends
                                        // the completion percentage from
                                        // CompletionStats.getScore().
                                        if (Math.abs(targetPage - 2) <= 1) {
                                            mainView.drawAwards(canvas, mainView.getResources().getString(R.string.splash_awards15) + "  (" + CompletionStats.getScore() + "% COMPLETE)", 0 * Globals.screenWidth + 2 * Globals.screenWidth + (0 - scrollOffset), 0);
                                        }
                                        if (Math.abs(targetPage - 3) <= 1) {
                                            mainView.drawAwards(canvas, mainView.getResources().getString(R.string.splash_awards25) + "  (" + CompletionStats.getScore() + "% COMPLETE)", 0 * Globals.screenWidth + 3 * Globals.screenWidth + (0 - scrollOffset), 1);
                                        }
                                        if (Math.abs(targetPage - 4) <= 1) {
                                            mainView.drawAwards(canvas, mainView.getResources().getString(R.string.splash_awards35) + "  (" + CompletionStats.getScore() + "% COMPLETE)", 0 * Globals.screenWidth + 4 * Globals.screenWidth + (0 - scrollOffset), 2);
                                        }
                                        mainView.drawAwards(canvas, mainView.getResources().getString(R.string.splash_awards45) + "  (" + CompletionStats.getScore() + "% COMPLETE)", 0 * Globals.screenWidth + 5 * Globals.screenWidth + (0 - scrollOffset), 3);

                                        mainView.drawAwards(canvas, mainView.getResources().getString(R.string.splash_awards55) + "  (" + CompletionStats.getScore() + "% COMPLETE)", 0 * Globals.screenWidth + 6 * Globals.screenWidth + (0 - scrollOffset), 4);

                                        if (Math.abs(targetPage - 7) <= 1) {
                                            // Each intro line is drawn twice, 1 px apart
                                            // horizontally, which thickens the text. Pages 7 to 10
                                            // differ only in page number and string.
                                            mainView.drawTextLines((int) (0 * Globals.screenWidth + 7 * Globals.screenWidth + Globals.screenWidth / 2 - scrollOffset), Globals.screenHeight / 4 + 32, 255, 255, 128, mainView.getResources().getString(R.string.splash_intro1), true, canvas, 8);
                                            mainView.drawTextLines((int) (0 * Globals.screenWidth + 7 * Globals.screenWidth + Globals.screenWidth / 2 + 1 - scrollOffset), Globals.screenHeight / 4 + 32, 255, 255, 128, mainView.getResources().getString(R.string.splash_intro1), true, canvas, 8);
                                        }
                                        if (Math.abs(targetPage - 8) <= 1) {
                                            mainView.drawTextLines((int) (0 * Globals.screenWidth + 8 * Globals.screenWidth + Globals.screenWidth / 2 - scrollOffset), Globals.screenHeight / 4 + 32, 255, 255, 128, mainView.getResources().getString(R.string.splash_intro2), true, canvas, 8);
                                            mainView.drawTextLines((int) (0 * Globals.screenWidth + 8 * Globals.screenWidth + Globals.screenWidth / 2 + 1 - scrollOffset), Globals.screenHeight / 4 + 32, 255, 255, 128, mainView.getResources().getString(R.string.splash_intro2), true, canvas, 8);
                                        }
                                        if (Math.abs(targetPage - 9) <= 1) {
                                            mainView.drawTextLines((int) (0 * Globals.screenWidth + 9 * Globals.screenWidth + Globals.screenWidth / 2 - scrollOffset), Globals.screenHeight / 4 + 32, 255, 255, 128, mainView.getResources().getString(R.string.splash_intro3), true, canvas, 8);
                                            mainView.drawTextLines((int) (0 * Globals.screenWidth + 9 * Globals.screenWidth + Globals.screenWidth / 2 + 1 - scrollOffset), Globals.screenHeight / 4 + 32, 255, 255, 128, mainView.getResources().getString(R.string.splash_intro3), true, canvas, 8);
                                        }
                                        if (Math.abs(targetPage - 10) <= 1) {
                                            mainView.drawTextLines((int) (0 * Globals.screenWidth + 10 * Globals.screenWidth + Globals.screenWidth / 2 - scrollOffset), Globals.screenHeight / 4 + 32, 255, 255, 128, mainView.getResources().getString(R.string.splash_intro4), true, canvas, 8);
                                            mainView.drawTextLines((int) (0 * Globals.screenWidth + 10 * Globals.screenWidth + Globals.screenWidth / 2 + 1 - scrollOffset), Globals.screenHeight / 4 + 32, 255, 255, 128, mainView.getResources().getString(R.string.splash_intro4), true, canvas, 8);
                                        }

                                        // Page 11 gets the objective splash backdrop. The next
                                        // block adds the controls graphic and text on the same
                                        // page.
                                        if (Math.abs(targetPage - 11) <= 1) {
                                            mainView.drawObjectiveSplash(canvas, (int) (0 * Globals.screenWidth + 11 * Globals.screenWidth - scrollOffset));
                                        }


                                        // Visible under the same neighbour rule as the objective
                                        // splash above.
                                        if (Math.abs(targetPage - 11) <= 1) { // Controls
                                            mainView.matrix.reset();
                                            // Moves the bitmap's centre to the origin so the
                                            // rotation below spins it in place.
                                            mainView.matrix.postTranslate(-mainView.hudBitmap.getWidth() / 2, -mainView.hudBitmap.getHeight() / 2);
                                            // Long arithmetic: one whole degree per 16 ms, so a
                                            // full turn takes 5760 ms. The rotation is stepped,
                                            // never fractional.
                                            final float rotax = (System.currentTimeMillis() / 16) % 360;
                                            mainView.matrix.postRotate(rotax, 0.0f, 0.0f);
                                            final float px = 0 * Globals.screenWidth + 11 * Globals.screenWidth + Globals.screenWidth / 2 - scrollOffset;
                                            final float py = Globals.screenHeight / 2 + 22 - 0;
                                            // The translation is divided by 0.25 because the scale
                                            // after it also scales the translation. px 400 becomes
                                            // 1600, then 400 again, so the quarter-size bitmap
                                            // ends up centred on (px, py).
                                            mainView.matrix.postTranslate(px / .25f, py / .25f);
                                            mainView.matrix.postScale(.25f, .25f);
                                            canvas.drawBitmap(mainView.hudBitmap, mainView.matrix, mainView.paint);
                                            // The controls heading, and the description drawn
                                            // twice 1 px apart for thicker text.
                                            mainView.drawCenteredText((int) (0 * Globals.screenWidth + 11 * Globals.screenWidth + Globals.screenWidth / 2 - scrollOffset), Globals.screenHeight / 2, 255, 255, 128, mainView.getResources().getString(R.string.splash_instructions_controls), true, canvas);
                                            mainView.drawCenteredText((int) (0 * Globals.screenWidth + 11 * Globals.screenWidth + Globals.screenWidth / 2 - scrollOffset), Globals.screenHeight / 2 + 60, 128, 200, 255, mainView.getResources().getString(R.string.splash_instructions_controls_description), true, canvas);

                                            mainView.drawCenteredText((int) (0 * Globals.screenWidth + 11 * Globals.screenWidth + Globals.screenWidth / 2 + 1 - scrollOffset), Globals.screenHeight / 2 + 60, 128, 200, 255, mainView.getResources().getString(R.string.splash_instructions_controls_description), true, canvas);

                                        }

                                        // Pages 12 to 19 share one layout: the splash, a label 36
                                        // px right of the page's third, and a description 16 px
                                        // left of it and 50 px lower. This lines them up with the
                                        // demo sprite spawned at that third.
                                        if (Math.abs(targetPage - 12) <= 1) {
                                            mainView.drawObjectiveSplash(canvas, (int) (0 * Globals.screenWidth + 12 * Globals.screenWidth - scrollOffset));
                                            mainView.drawCenteredText((int) (0 * Globals.screenWidth + 12 * Globals.screenWidth + Globals.screenWidth / 3 + 36 - scrollOffset), Globals.screenHeight / 2, 255, 255, 128, mainView.getResources().getString(R.string.splash_instructions_gem), false, canvas);
                                            mainView.drawCenteredText((int) (0 * Globals.screenWidth + 12 * Globals.screenWidth + Globals.screenWidth / 3 - 16 - scrollOffset), Globals.screenHeight / 2 + 50, 128, 200, 255, mainView.getResources().getString(R.string.splash_instructions_gem_description), false, canvas);
                                        }
                                        if (Math.abs(targetPage - 13) <= 1) {
                                            mainView.drawObjectiveSplash(canvas, (int) (0 * Globals.screenWidth + 13 * Globals.screenWidth - scrollOffset));
                                            mainView.drawCenteredText((int) (0 * Globals.screenWidth + 13 * Globals.screenWidth + Globals.screenWidth / 3 + 36 - scrollOffset), Globals.screenHeight / 2, 255, 255, 128, mainView.getResources().getString(R.string.splash_instructions_roamer), false, canvas);
                                            mainView.drawCenteredText((int) (0 * Globals.screenWidth + 13 * Globals.screenWidth + Globals.screenWidth / 3 - 16 - scrollOffset), Globals.screenHeight / 2 + 50, 128, 200, 255, mainView.getResources().getString(R.string.splash_instructions_roamer_description), false, canvas);
                                        }

                                        if (Math.abs(targetPage - 14) <= 1) {
                                            mainView.drawObjectiveSplash(canvas, (int) (0 * Globals.screenWidth + 14 * Globals.screenWidth - scrollOffset));
                                            mainView.drawCenteredText((int) (0 * Globals.screenWidth + 14 * Globals.screenWidth + Globals.screenWidth / 3 + 36 - scrollOffset), Globals.screenHeight / 2, 255, 255, 128, mainView.getResources().getString(R.string.splash_instructions_muton), false, canvas);
                                            mainView.drawCenteredText((int) (0 * Globals.screenWidth + 14 * Globals.screenWidth + Globals.screenWidth / 3 - 16 - scrollOffset), Globals.screenHeight / 2 + 50, 128, 200, 255, mainView.getResources().getString(R.string.splash_instructions_muton_description), false, canvas);
                                        }

                                        if (Math.abs(targetPage - 15) <= 1) {
                                            mainView.drawObjectiveSplash(canvas, (int) (0 * Globals.screenWidth + 15 * Globals.screenWidth - scrollOffset));
                                            mainView.drawCenteredText((int) (0 * Globals.screenWidth + 15 * Globals.screenWidth + Globals.screenWidth / 3 + 36 - scrollOffset), Globals.screenHeight / 2, 255, 255, 128, mainView.getResources().getString(R.string.splash_instructions_dart), false, canvas);
                                            mainView.drawCenteredText((int) (0 * Globals.screenWidth + 15 * Globals.screenWidth + Globals.screenWidth / 3 - 16 - scrollOffset), Globals.screenHeight / 2 + 50, 128, 200, 255, mainView.getResources().getString(R.string.splash_instructions_dart_description), false, canvas);
                                        }

                                        if (Math.abs(targetPage - 16) <= 1) {
                                            mainView.drawObjectiveSplash(canvas, (int) (0 * Globals.screenWidth + 16 * Globals.screenWidth - scrollOffset));
                                            mainView.drawCenteredText((int) (0 * Globals.screenWidth + 16 * Globals.screenWidth + Globals.screenWidth / 3 + 36 - scrollOffset), Globals.screenHeight / 2, 255, 255, 128, mainView.getResources().getString(R.string.splash_instructions_raptor), false, canvas);
                                            mainView.drawCenteredText((int) (0 * Globals.screenWidth + 16 * Globals.screenWidth + Globals.screenWidth / 3 - 16 - scrollOffset), Globals.screenHeight / 2 + 50, 128, 200, 255, mainView.getResources().getString(R.string.splash_instructions_raptor_description), false, canvas);
                                        }

                                        if (Math.abs(targetPage - 17) <= 1) {
                                            mainView.drawObjectiveSplash(canvas, (int) (0 * Globals.screenWidth + 17 * Globals.screenWidth - scrollOffset));
                                            mainView.drawCenteredText((int) (0 * Globals.screenWidth + 17 * Globals.screenWidth + Globals.screenWidth / 3 + 36 - scrollOffset), Globals.screenHeight / 2, 255, 255, 128, mainView.getResources().getString(R.string.splash_instructions_neutron), false, canvas);
                                            mainView.drawCenteredText((int) (0 * Globals.screenWidth + 17 * Globals.screenWidth + Globals.screenWidth / 3 - 16 - scrollOffset), Globals.screenHeight / 2 + 50, 128, 200, 255, mainView.getResources().getString(R.string.splash_instructions_neutron_description), false, canvas);
                                        }
                                        if (Math.abs(targetPage - 18) <= 1) {
                                            mainView.drawObjectiveSplash(canvas, (int) (0 * Globals.screenWidth + 18 * Globals.screenWidth - scrollOffset));
                                            mainView.drawCenteredText((int) (0 * Globals.screenWidth + 18 * Globals.screenWidth + Globals.screenWidth / 3 + 36 - scrollOffset), Globals.screenHeight / 2, 255, 255, 128, mainView.getResources().getString(R.string.splash_instructions_splitter), false, canvas);
                                            mainView.drawCenteredText((int) (0 * Globals.screenWidth + 18 * Globals.screenWidth + Globals.screenWidth / 3 - 16 - scrollOffset), Globals.screenHeight / 2 + 50, 128, 200, 255, mainView.getResources().getString(R.string.splash_instructions_splitter_description), false, canvas);
                                        }
                                        if (Math.abs(targetPage - 19) <= 1) {
                                            mainView.drawObjectiveSplash(canvas, (int) (0 * Globals.screenWidth + 19 * Globals.screenWidth - scrollOffset));
                                            mainView.drawCenteredText((int) (0 * Globals.screenWidth + 19 * Globals.screenWidth + Globals.screenWidth / 3 + 36 - scrollOffset), Globals.screenHeight / 2, 255, 255, 128, mainView.getResources().getString(R.string.splash_instructions_zaiter), false, canvas);
                                            mainView.drawCenteredText((int) (0 * Globals.screenWidth + 19 * Globals.screenWidth + Globals.screenWidth / 3 - 16 - scrollOffset), Globals.screenHeight / 2 + 50, 128, 200, 255, mainView.getResources().getString(R.string.splash_instructions_zaiter_description), false, canvas);
                                        }
                                        // Credits page 20, the last page before the wrap. The
                                        // ad-supported line is drawn twice 1 px apart.
                                        if (Math.abs(targetPage - 20) <= 1) {
                                            mainView.drawCenteredText((int) (0 * Globals.screenWidth + 20 * Globals.screenWidth + Globals.screenWidth / 2 - scrollOffset), Globals.screenHeight / 3, 255, 255, 128, mainView.getResources().getString(R.string.splash_copyright), true, canvas);

                                            mainView.drawCenteredText((int) (0 * Globals.screenWidth + 20 * Globals.screenWidth + Globals.screenWidth / 2 - scrollOffset), Globals.screenHeight / 2 - 10, 255, 255, 128, mainView.getResources().getString(R.string.splash_copyright_ad_supported), true, canvas);

                                            // The +1 here is applied after the int cast, unlike
                                            // the other doubled lines where it is added before the
                                            // cast. Both shift the copy by one pixel.
                                            mainView.drawCenteredText((int) (0 * Globals.screenWidth + 20 * Globals.screenWidth + Globals.screenWidth / 2 - scrollOffset) + 1, Globals.screenHeight / 2 - 10, 255, 255, 128, mainView.getResources().getString(R.string.splash_copyright_ad_supported), true, canvas);

                                            mainView.drawCenteredText((int) (0 * Globals.screenWidth + 20 * Globals.screenWidth + Globals.screenWidth / 2 - scrollOffset), Globals.screenHeight / 2 + 40, 255, 255, 128, mainView.getResources().getString(R.string.splash_copyright_author), true, canvas);
                                            mainView.drawCenteredText((int) (0 * Globals.screenWidth + 20 * Globals.screenWidth + Globals.screenWidth / 2 - scrollOffset), Globals.screenHeight / 2 + 60, 255, 255, 128, mainView.getResources().getString(R.string.splash_contribution_1), true, canvas);
                                            mainView.drawCenteredText((int) (0 * Globals.screenWidth + 20 * Globals.screenWidth + Globals.screenWidth / 2 - scrollOffset), Globals.screenHeight / 2 + 80, 255, 255, 128, mainView.getResources().getString(R.string.splash_contribution_2), true, canvas);
                                        }

                                        // Advance to the next page automatically after a timeout
                                        if (System.currentTimeMillis() > mainView.nextPageTime) {
                                            // Timeout only raises the same flag a manual forward
                                            // uses, so both paths share the code below.
                                            mainView.pageForward = true;
                                        }
                                        // The flag is cleared as it is read, so one request moves
                                        // one page. The timer restarts for another 8 s.
                                        if (mainView.pageForward) {
                                            mainView.pageForward = false;
                                            scrollTarget += Globals.screenWidth;
                                            // Past page 20, the target and offset both snap to 0.
                                            // The jump back is instant rather than a long scroll
                                            // across 20 pages.
                                            if (scrollTarget > Globals.screenWidth * 20) {
                                                scrollTarget = 0;
                                                scrollOffset = 0;
                                            }
                                            mainView.nextPageTime = System.currentTimeMillis() + 8000;
                                        }

                                        // Going back from page 0 stays at 0. Offset is also
                                        // zeroed, so there is no easing at the left edge.
                                        if (mainView.pageBack) {
                                            mainView.pageBack = false;
                                            scrollTarget -= Globals.screenWidth;
                                            if (scrollTarget < 0) {
                                                scrollTarget = 0;
                                                scrollOffset = 0;
                                            }
                                            mainView.nextPageTime = System.currentTimeMillis() + 8000;
                                        }
                                        break;

                                    // Other pendingState values draw no pages and spawn nothing.
                                    // The sprite updates after this switch still run.
                                    default:


                                        break;

                                }

                                // In this state the render thread itself steps and draws ships and
                                // Alien2. This is on top of updateFrame(), and the draws sit above
                                // the pages.
                                Ship.updateAll();
                                Ship.drawAll(canvas);
                                Alien2.updateAll();
                                Alien2.drawAll(canvas);

                                break;
                            // A gameState with no case leaves the frame black except for the
                            // overlay below.
                            default:
                                break;
                        }

                        // Checked after every state, so the downloading bar shows over whatever
                        // screen is current. It uses MenuLabels.labelPaint, not the view's paint.
                        if (Globals.downloadScores) {
                            MenuLabels.labelPaint.setARGB(192, 0, 0, 0);
                            // A 300 px wide translucent bar along the bottom 50 px. The text
                            // baseline is 20 px above the bottom edge and horizontally centred.
                            canvas.drawRect(Globals.screenWidth / 2 - 150, Globals.screenHeight - 50, Globals.screenWidth / 2 + 150, Globals.screenHeight, MenuLabels.labelPaint);
                            MenuLabels.labelPaint.setARGB(255, 255, 255, 255);
                            canvas.drawText(mainView.getResources().getString(R.string.menu_downloading_scores), Globals.screenWidth / 2 - MenuLabels.labelPaint.measureText(mainView.getResources().getString(R.string.menu_downloading_scores)) / 2, Globals.screenHeight - 20, MenuLabels.labelPaint);
                        }
                    }
                }
            } finally {
                // In finally, so a canvas that was locked is posted even if drawing throws. A null
                // canvas was never locked and is not posted.
                if (canvas != null && this.surfaceHolder != null) {
                    this.surfaceHolder.unlockCanvasAndPost(canvas);
                }
            }
            // Covers lock, draw and post only. The updateFrame() calls below add to the real frame
            // period without being counted.
            long elapsedDisplay = System.currentTimeMillis() - frameStart;
            // A slow frame gets an extra logic step to catch up
            if (elapsedDisplay > 20) {
                // Over 20 ms, the logic runs twice this frame. Example: a 25 ms draw gives two
                // updates and no sleep; a 10 ms draw gives one update and a 6 ms sleep.
                MainView.instance.updateFrame();
            }
            // This logic step runs on every pass, after drawing, so each frame shows the state
            // from before this update.
            MainView.instance.updateFrame();
            // Negative when the frame overran 16 ms. max(0, ...) turns that into no sleep.
            long sleepTime = 16 - elapsedDisplay;
            try {
                // An interrupt only cuts this sleep short and prints the trace. The loop continues
                // as long as running is true.
                Thread.sleep(Math.max(0, sleepTime));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
        // Cleared once the loop exits. The null check in the finally block covers a holder that is
        // no longer set.
        this.surfaceHolder = null;
    }
}
