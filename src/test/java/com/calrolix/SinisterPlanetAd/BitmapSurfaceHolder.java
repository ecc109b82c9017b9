/*
 * Gives MainView a SurfaceHolder with no real surface. lockCanvas always draws into the back
 * bitmap, and unlockCanvasAndPost copies it whole onto the screen bitmap and counts the frame.
 * Tests can therefore read pixels of the last posted frame and wait on frame counts. Callback,
 * sizing and format calls do nothing.
 */
package com.calrolix.SinisterPlanetAd;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * The drawing surface a device would give MainView: each frame is drawn into a back bitmap and
 * copied to the screen bitmap when it is posted.
 */
public final class BitmapSurfaceHolder implements SurfaceHolder {
	private final Bitmap back;
	private final Bitmap screen;
	/** Frames posted so far. */
	volatile int frames;

	public BitmapSurfaceHolder(int width, int height) {
		back = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}

	/** A copy of the last frame posted. */
	public synchronized Bitmap screen() {
		// Copying under the same lock as the post means a reader never gets a frame that is only
		// partly copied.
		return screen.copy(Bitmap.Config.ARGB_8888, false);
	}

	@Override public Canvas lockCanvas() { return new Canvas(back); }
	@Override public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
	@Override public synchronized void unlockCanvasAndPost(Canvas canvas) {
		new Canvas(screen).drawBitmap(back, 0, 0, null);
		frames++;
	}
	@Override public Rect getSurfaceFrame() { return new Rect(0, 0, back.getWidth(), back.getHeight()); }
	@Override public Surface getSurface() { return null; }
	@Override public boolean isCreating() { return false; }
	@Override public void addCallback(Callback callback) {}
	@Override public void removeCallback(Callback callback) {}
	@Override public void setType(int type) {}
	@Override public void setFixedSize(int width, int height) {}
	@Override public void setSizeFromLayout() {}
	@Override public void setFormat(int format) {}
	@Override public void setKeepScreenOn(boolean screenOn) {}
}
