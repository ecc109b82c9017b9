/*
 * Random number helpers built on Math.random, plus an angle in degrees between two screen points,
 * with 0 pointing up and values growing clockwise.
 */
package com.calrolix.SinisterPlanetAd;

public final class MathUtils {
	public static float randomFloat(float min, float max){
		return (float)Math.random() * (max - min) + min;
	}

	public static int randomInt(int min, int max){
		// The cast truncates, so randomInt(2, 5) returns 2, 3 or 4, never 5.
		return (int)(Math.random() * ((float) max - min) + (float) min);
	}

	/**
	 * Example: from (0,0) to (10,-10), atan(10 / -10) is -45, plus 90 gives 45. Straight up,
	 * atan(10 / 0) is 90, plus 270 gives 360, which the remainder makes 0.
	 */
	public static int angleBetween(int x1, int y1, int x2, int y2) {
		double angle = Math.toDegrees(Math.atan(((float) (y1 - y2)) / (x1 - x2)));
	     
	     if ((x2 > x1) && (y2 <= y1)) {
	         angle += 90f;
	     }
	     
	     if ((x2 <= x1) && (y2 <= y1)) {
	         angle += 270f;
	     }
	     
	     if ((x2 > x1) && (y2 > y1)) {
	         angle += 90f;
	     }

	     if ((x2 <= x1) && (y2 > y1)) {
	         angle += 270f;
	     }

		// The cast comes before the remainder, so the fraction is dropped first.
		return (int) angle % 360;
	}
}
