/*
 * Keeps up to 64 animated cloud sprites in a shared static slot table, advancing, drawing and
 * hit-testing each one. Each frame, updateAll clears a 128 by 128 occupancy grid, then each
 * cloud's update moves it, wraps it around the world edges and counts the grid cells its scaled
 * box covers. drawAll then paints every filled slot relative to the camera. Type 1 clouds are
 * drawn at double scale, and type 0 clouds never change frame.
 */
package com.calrolix.SinisterPlanetAd;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public final class Clouds extends Particle {
    public Bitmap[] frames;
    public float frameIndex;
    public int halfWidth;
    public int halfHeight;
    public int type;

    private float angle = 0.0f;
    private float frameCount;
    private float frameStep;
    private final Paint paint = new Paint();
    private final Matrix matrix = new Matrix();

    private float spinSpeed;

    private float scaleX = 1.0f;
    private float scaleY = 1.0f;

    private int scaledWidth;
    private int scaledHeight;

    /**
     * The constructor places each new cloud here, and remove clears the cloud's own slot.
     */
    public static int maxSlots = 64;
    public static Clouds[] slots = new Clouds[maxSlots];


    public Clouds(float x, float y,
                  float vx, float vy,
                  Bitmap[] frames,
                  int width, int height,
                  int type) {

        super(x, y, 0, 0, 0, vx, vy, 0, 0, 255, 0, 1, 0, false);

        width *= Globals.density;
        height *= Globals.density;

        if (type == 1) {
            scaleX = 2.0f;
            scaleY = 2.0f;
        }

        scaledWidth = (int) (width * scaleX);
        scaledHeight = (int) (height * scaleY);

        spinSpeed = ((float) Math.random() * 2) - 1;
        // The random step lies in [-0.25, 0.25) and is multiplied by type, so type 0 keeps frame 0
        // and type 1 may animate forwards or backwards.
        frameStep = ((float) (Math.random() * 0.5 - 0.25)) * type;

        this.type = type;
        this.frames = frames;

        this.frameIndex = 0;
        this.frameCount = frames.length;

        this.halfWidth = width / 2;
        this.halfHeight = height / 2;

        // Insert into the first free slot (the last slot is reused when all are taken)
        int i = 0;
        while (slots[i] != null && i < maxSlots - 1) i++;
        // When every slot is full, the scan stops at the last index and overwrites that cloud.
        slots[i] = this;
        slot = i;
    }

    static void drawAll(Canvas canvas) {
        for (int i = 0; i < maxSlots; i++) {
            if (slots[i] != null) {
                slots[i].draw(canvas);
            }
        }
    }

    static void updateAll() {
        for (int i = 127; i >= 0; i--) {
            for (int j = 127; j >= 0; j--) {
                occupancy[i][j] = 0;
            }
        }

        for (int i = 0; i < maxSlots; i++) {
            if (slots[i] != null) {
                if (!slots[i].update()) {
                    slots[i] = null;
                }
            }
        }
    }

    static int countType1() {
        int count = 0;
        for (int i = 0; i < maxSlots; i++) {
            if (slots[i] != null) {
                if (slots[i].type == 1) {
                    count += 1;
                }
            }
        }
        return count;
    }


    /**
     * Counts per cell how many clouds overlap it. Only updateAll resets it, so it holds one
     * frame's totals.
     */
    static int occupancy[][] = new int[128][128];


    @Override
    public final void remove() {
        slots[slot] = null;
    }

    public final boolean containsPoint(float x, float y) {
        if (Math.abs(x - this.x) < halfWidth * scaleX &&
                Math.abs(y - this.y) < halfHeight * scaleY) {
            // The half sizes are unscaled, so the offset is divided by the scale to reach bitmap
            // pixels. A zero pixel counts as a miss.
            int pixel = frames[((int) frameIndex)].getPixel((int) ((x - this.x) / scaleX) + halfWidth, (int) ((y - this.y) / scaleY) + halfHeight);
            return pixel != 0;
        }

        return false;
    }

    @Override
    public final void draw(Canvas canvas) {
        if (visible && frames[((int) frameIndex)] != null) {
            matrix.reset();
            matrix.postTranslate(-halfWidth, -halfHeight);

            matrix.postTranslate(
                    (x - Globals.cameraX) / scaleX,
                    (y - Globals.cameraY) / scaleY);

            // With a scale of 2 and a screen x of 100, the bitmap x spans (-halfWidth + 50) * 2 to
            // (halfWidth + 50) * 2, so it is centred on 100.
            matrix.postScale(scaleX, scaleY);


            canvas.drawBitmap(frames[((int) frameIndex)], matrix, paint);
        }
    }

    @Override
    public final boolean update() {
        angle = (angle + 360 + spinSpeed) % 360;


        // Adding frameCount keeps a negative step positive: with 4 frames, 0 + 4 - 0.2 gives 3.8,
        // which is frame 3.
        frameIndex = (frameIndex + frameCount + frameStep) % frameCount;

        x += velocityX;
        y += velocityY;


        // Wrap
        if (x > scaledWidth + Globals.worldWidth) x = -scaledWidth;
        if (y > scaledHeight + Globals.worldHeight) y = -scaledHeight;

        // A cloud that drifts a full scaled width past one edge reappears a full width beyond the
        // opposite edge.
        if (x < -scaledWidth) x = Globals.worldWidth + scaledWidth;
        if (y < -scaledHeight) y = Globals.worldHeight + scaledHeight;


        // The grid has 128 columns across the screen width, so cells are width/128 pixels square.
        // Every cell the drawn (scaled) cloud touches is counted.
        int cellSize = Globals.worldWidth / 128;

        // With a world width of 1280, cells are 10 pixels wide, so a cloud at x 100 and 40 wide
        // covers columns 8 to 12.
        for (int _x = (((int) x - scaledWidth / 2) / cellSize); _x <= (((int) x + scaledWidth / 2) / cellSize); _x++) {
            for (int _y = (((int) y - scaledHeight / 2) / cellSize); _y <= (((int) y + scaledHeight / 2) / cellSize); _y++) {
                if (_x < 0 || _y < 0 || _x > 127 || _y > 127) continue;
                occupancy[_x][_y]++;
            }
        }

        return true;
    }

}
