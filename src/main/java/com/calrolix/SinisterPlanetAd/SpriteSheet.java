/*
 * Cuts an image into equal frame bitmaps held in frames. The Bitmap constructor always yields 8
 * frames from a horizontal strip. The Drawable constructors first render the drawable at its
 * intrinsic size into one bitmap, then copy a grid of frames out of it. Each frame is filled by
 * drawing the source at a negative offset into a frame-sized canvas, so only that region lands in
 * it.
 */
package com.calrolix.SinisterPlanetAd;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

public final class SpriteSheet {
	public SpriteSheet(Bitmap resource){
		this(resource, Bitmap.Config.ARGB_8888);
	}
	
	// Splits a horizontal strip into 8 equally wide frames
	private SpriteSheet(Bitmap resource, Bitmap.Config colorSpace) {
		Paint paint = new Paint();

		frames = new Bitmap[8];

		// Integer division: a 250 px strip gives 31 px frames, and its last 2 px are dropped.
		int frameWidth = resource.getWidth() / 8;
		int frameHeight = resource.getHeight();

		for (int frame = 0; frame < 8; frame++) {
			int left = frame * frameWidth;

			frames[frame] = Bitmap.createBitmap(frameWidth,
					frameHeight, colorSpace);
			Canvas canvas = new Canvas(frames[frame]);
			canvas.drawBitmap(resource, -left, 0, paint);

		}
	}

		public SpriteSheet(Drawable resource, int frameWidth, int frameHeight) {
			this(resource, frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
		}
		public SpriteSheet(Drawable resource, int frameWidth, int frameHeight, Bitmap.Config colorSpace) {
			Paint paint = new Paint();

			// Sizes arrive unscaled and are multiplied by Globals.density before slicing.
			frameWidth *= Globals.density;
			frameHeight *= Globals.density;

			int totalWidth = resource.getIntrinsicWidth();
			int totalHeight = resource.getIntrinsicHeight();

			// A 256 by 128 image with 64 px frames gives 2 rows and 4 columns, which is 8 frames.
			int rows = totalHeight / frameHeight;
			int columns = totalWidth / frameWidth;

			int current = 0;

			frames = new Bitmap[rows * columns];

			Bitmap frameBitmap = Bitmap.createBitmap(totalWidth, totalHeight, colorSpace);

			Canvas workCanvas = new Canvas(frameBitmap);
			resource.setBounds(0, 0, totalWidth, totalHeight);
			resource.draw(workCanvas);

			// Frame index is row * columns + column; a part frame at the right or bottom is left out.
			for (int row = 0; row + frameHeight <= totalHeight; row+=frameHeight) {
				for (int frame = 0; frame + frameWidth <= totalWidth; frame+=frameWidth) {
					frames[current] = Bitmap.createBitmap(frameWidth, frameHeight,
							colorSpace);
					Canvas canvas = new Canvas(frames[current]);
					canvas.drawBitmap(frameBitmap, -frame, -row, paint);

					current++;
				}
			}
	}

	Bitmap[] frames;
}
