/*
 * Checks ScoreRenderer.drawNumber by giving each digit a solid 4x4 frame of its own colour, then
 * reading back which colour lies at each 6 px step along one row. read fills the frames, clears
 * the screen, draws and decodes, and both tests go through it.
 */
package com.calrolix.SinisterPlanetAd;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Numbers drawn digit by digit from frames of one colour each.
 */
@RunWith(RobolectricTestRunner.class)
public class ScoreRendererTest {
	private static final int ICON = Color.rgb(255, 255, 255);
	private final Bitmap[] digits = new Bitmap[10];
	private final Bitmap screen = Bitmap.createBitmap(120, 20, Bitmap.Config.ARGB_8888);

	private static int colour(int digit) {
		// Ten distinct colours, so a pixel maps back to at most one digit.
		return Color.rgb(20 + digit * 20, 200 - digit * 15, digit * 25);
	}

	private static Bitmap solid(int colour) {
		Bitmap b = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		b.eraseColor(colour);
		return b;
	}

	/** The digits found at the kerning steps from x, "-" where none is drawn, up to the last. */
	private String read(int number, int x, boolean leftAlign) {
		for (int d = 0; d < 10; d++) digits[d] = solid(colour(d));
		screen.eraseColor(Color.TRANSPARENT);
		// The read loop below steps by 6, the same step passed here.
		ScoreRenderer.drawNumber(new Canvas(screen), new Paint(), number, digits, 2, 10, 6, leftAlign, solid(ICON));
		StringBuilder found = new StringBuilder();
		for (; x < 110; x += 6) {
			// Samples one pixel in from each step, on row 11, inside a 4 px digit frame.
			int pixel = screen.getPixel(x + 1, 11);
			String digit = "-";
			for (int d = 0; d < 10; d++) if (pixel == colour(d)) digit = String.valueOf(d);
			found.append(digit);
		}
		// Trailing gaps are dropped, so 305 read from x = 2 gives "305" rather than "305" followed
		// by dashes out to x = 110.
		return found.toString().replaceAll("-+$", "");
	}

	@Test
	public void drawsEachDigitWithoutLeadingZeros() {
		assertEquals("305", read(305, 2, false));
		// Zero still draws a single 0.
		assertEquals("0", read(0, 2, false));
		assertEquals("1000000", read(1000000, 2, false));
		assertEquals("98765432", read(98765432, 2, false));
	}

	@Test
	public void drawsTheIconAheadOfLeftAlignedDigits() {
		// Reading starts at 11 because a left-aligned number puts the icon first.
		assertEquals("42", read(42, 11, true));
		// The icon covers 3,9, while 9,11, between the icon and the first digit, stays empty.
		assertEquals(ICON, screen.getPixel(3, 9));
		assertEquals(Color.TRANSPARENT, screen.getPixel(9, 11));
	}
}
