/*
 * Checks rules the sprite classes rely on: building a gem from solid frames, pixel-exact hit
 * tests, slicing a bitmap into frames and tiles, and compass bearings. Building a sprite fills its
 * class's static pool, so leavePools empties all four pools after each test.
 */
package com.calrolix.SinisterPlanetAd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * The rules the play sprites rest on: edge scans, pixel hit tests, slicing art into frames and
 * tiles, and bearings.
 */
@RunWith(RobolectricTestRunner.class)
public class SpritesTest {
	@After
	public void leavePools() {
		// Clears every pool a test here can fill, so sprites made here never reach later tests.
		Arrays.fill(Alien2.instances, null);
		Arrays.fill(Clouds.slots, null);
		Arrays.fill(Ship.ships, null);
		Arrays.fill(TiledSprite.instances, null);
	}

	private static Bitmap bitmap(int width, int height, int color) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	@Test
	public void aGemScansASolidFrameToItsEdges() {
		Bitmap solid = bitmap(16, 16, Color.GREEN);
		// No assertion: the test passes if scanning frames that are opaque to their edges
		// completes without throwing.
		new Alien2(100, 100, 0, 0, new Bitmap[] { solid, solid }, null);
	}

	@Test
	public void hitTestsReadThePixelUnderThePoint() {
		// Opaque in the right half only
		Bitmap frame = bitmap(32, 32, Color.TRANSPARENT);
		for (int x = 16; x < 32; x++) {
			for (int y = 0; y < 32; y++) frame.setPixel(x, y, Color.WHITE);
		}
		Bitmap[] frames = { frame };
		// Ship and Clouds are centred on x,y. So 108 lies 24 px into the 32 px frame, in the
		// opaque half, and 92 lies 8 px in, in the clear half.
		Ship ship = new Ship(100, 100, 0, 0, 0, 0, 0, 0, frames, frames, 32, 32, 1, null);
		assertTrue(ship.containsPoint(108, 95));
		assertFalse(ship.containsPoint(92, 95));
		Clouds cloud = new Clouds(100, 100, 0, 0, frames, 32, 32, 0);
		assertTrue(cloud.containsPoint(108, 95));
		assertFalse(cloud.containsPoint(92, 95));
	}

	@Test
	public void artOfAnySizeIsSliced() {
		// Whole frames only: 100 px across gives three 32 px frames
		BitmapDrawable strip = new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(),
				bitmap(100, 40, Color.RED));
		// 100 / 32 leaves 3 whole frames, and the last 4 px are dropped.
		assertEquals(3, new SpriteSheet(strip, 32, 32).frames.length);
		// The planet is cut into 512 px tiles, with part tiles at the edges
		new TiledSprite(0, 0, 255, new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(),
				bitmap(600, 300, Color.BLUE)), 1, 1);
	}

	@Test
	public void bearingsOnTheAxesAreCompassAngles() {
		// y grows down the screen, so -10 is up, and a point up and to the right bears 45.
		assertEquals(45, MathUtils.angleBetween(0, 0, 10, -10));
		assertEquals(0, MathUtils.angleBetween(0, 0, 0, -10));
		assertEquals(90, MathUtils.angleBetween(0, 0, 10, 0));
		assertEquals(180, MathUtils.angleBetween(0, 0, 0, 10));
		assertEquals(270, MathUtils.angleBetween(0, 0, -10, 0));
	}
}
