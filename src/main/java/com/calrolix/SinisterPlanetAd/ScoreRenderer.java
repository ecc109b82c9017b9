package com.calrolix.SinisterPlanetAd;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A renderer class to screen-write numbers as digits for status displays such
 * as level, high score, current score, and bullets left, etc.
 */
public final class ScoreRenderer {

	// decimal digits of the number, least significant first
	private static int[] digits = new int[8];
	
	/**
	 * drawNumber - draw a number on the specified canvas 
	 * 
	 * @param canvas - canvas to draw to
	 * @param paint - paint to draw with
	 * @param number - number to draw
	 * @param bitmapMap - array of bitmaps for the digits, indices correspond to the numeric values
	 * @param x - x coordinate to draw the number at
	 * @param y - y coordinate to draw the number at
	 * @param kerning - spacing in between the digits
	 * @param leftAlign - if true, draw the icon in front of the number
	 * @param icon - icon to draw in front of the number
	 */
	public static void drawNumber(final Canvas canvas, final Paint paint, int number, final Bitmap[] bitmapMap, int x, int y, final int kerning, boolean leftAlign, Bitmap icon) {
		
		// Example: 305 is stored as 5, 0, 3, 0, 0, 0, 0. Skipping leading zeros stops at index 2,
		// and the digits are drawn as 3, 0, 5.
		int index = 0;
		
		// split the number into decimal digits
		while ( number != 0 ) {
			
			digits[index] = number % 10;			
			number /= 10;
			index++;
			
		} // end while

		// pad the remaining digits with zeros
		while (index < 7 ) {
			
			digits[index] = 0;			
			index++;
			
		} // end while

		// skip leading zeros, keeping at least one digit
		while (--index > 0) {
			
			// The loop stops at index 0, so a zero input still draws one 0.
			if ( digits[index] != 0 )
				break;
		}
		
		// if leftAlign, then draw icon first
		if ( leftAlign ) {
			
			canvas.drawBitmap(icon, x, y - 1, paint);

			// The icon takes one and a half kerning steps, so with kerning 10 the first digit
			// starts 15 px to the right.
			x += (kerning + kerning/2);
		}
		
		while (index >= 0) {
			
			// bitmapMap needs at least ten bitmaps, indexed 0 to 9.
			canvas.drawBitmap(bitmapMap[digits[index]], x, y, paint);
			index--;
			x += kerning;
			
		} // end while

	} // end drawNumber()

} // end ScoreRenderer
