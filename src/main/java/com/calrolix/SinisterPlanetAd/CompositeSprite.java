/*
 * Cuts a sprite sheet into square tiles and keeps each instance in a static table of eight slots,
 * which drawAll and updateAll walk. The constructor claims a slot, slices the drawable into frames
 * and finds five probe points on the first frame: its centre and the nearest transparent pixel
 * above, below, left and right of it. The three collision methods rotate those probes by the
 * current angle and test each one against another sprite's box and current frame bitmap. remove
 * frees the slot, and update always returns true, so only remove takes a sprite out of the table.
 */
package com.calrolix.SinisterPlanetAd;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

public class CompositeSprite extends Particle {
	private final Paint paint = new Paint();
	public float halfWidth;
	public float halfHeight;
	/**
	 * Replaced in the constructor by an array sized to the sheet's whole tiles.
	 */
	public Bitmap[] frames = new Bitmap[128];
	public float angle = 0.0F;
	public float angularVelocity = 0.0F;
	private final Matrix matrix = new Matrix();
	private ScriptRunner child = null;
	private int frameIndex;
	private int frameCount;
	static int maxCount = 8;
	/**
	 * Static registry shared by all instances; each entry's index is stored in slot so remove can
	 * clear it.
	 */
	public static CompositeSprite[] slots = new CompositeSprite[maxCount];
	/**
	 * Probe points relative to the tile centre, unrotated: index 0 is the centre, 1 up, 2 down, 3
	 * left, 4 right.
	 */
	private float[] offsetX = new float[5];
	private float[] offsetY = new float[5];

	private void setOffset(int index, float dx, float dy) {
		this.offsetX[index] = dx;
		this.offsetY[index] = dy;
	}

	/**
	 * Draws occupied slots in index order, so a higher slot paints over a lower one.
	 */
	static void drawAll(Canvas canvas) {
		for (int i = 0; i < maxCount; i++)
			if (slots[i] != null)
				slots[i].draw(canvas);
	}

	/**
	 * X part of rotating (px, py) by degrees; with rotateY it forms the plane rotation, e.g. 90
	 * degrees turns (0, -10) into (10, 0).
	 */
	private static float rotateX(int degrees, float px,
			float py) {
		return (float) (px * Math.cos(Math.toRadians(degrees))
				- py * Math.sin(Math.toRadians(degrees)));
	}

	/**
	 * A slot is emptied when its sprite's update returns false.
	 */
	static void updateAll() {
		for (int i = 0; i < maxCount; i++)
			if ((slots[i] != null) && (!slots[i].update()))
				slots[i] = null;
	}

	private static float rotateY(int degrees, float px,
			float py) {
		return (float) (py * Math.cos(Math.toRadians(degrees)) + px
				* Math.sin(Math.toRadians(degrees)));
	}

	public CompositeSprite(float x, float y,
			Drawable drawable) {
		super(x, y, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F,
				0.0F, 0.0F, 0.0F, 1.0F, 0, false);
		// Tiles are 64 px scaled by Globals.density; at scale 1.5 each tile is 96 x 96.
		int frameWidth = (int) (64.0F * Globals.density);
		int frameHeight = (int) (64.0F * Globals.density);
		this.frameIndex = 0;
		this.frameCount = this.frames.length;
		this.halfWidth = (frameWidth / 2);
		this.halfHeight = (frameHeight / 2);
		int slotIndex = 0;
		// Takes the first empty slot; if slots 0 to 6 are all taken, the search stops at slot 7
		// whatever it holds, and this sprite replaces it.
		while ((slots[slotIndex] != null) && (slotIndex < maxCount - 1))
			slotIndex++;
		slots[slotIndex] = this;
		this.slot = slotIndex;
		int sheetWidth = drawable.getIntrinsicWidth();
		int sheetHeight = drawable.getIntrinsicHeight();
		int column = 0;
		// Integer division keeps only whole tiles: a 384 by 192 sheet cut into 96 px tiles gives 4
		// * 2 = 8 frames.
		this.frames = new Bitmap[sheetWidth / frameWidth * (sheetHeight / frameHeight)];
		Bitmap sheet = Bitmap.createBitmap(sheetWidth, sheetHeight,
				Bitmap.Config.ARGB_8888);
		Canvas sheetCanvas = new Canvas(sheet);
		drawable.setBounds(0, 0, sheetWidth, sheetHeight);
		drawable.draw(sheetCanvas);
		// Cut the sheet into frame-sized tiles, row by row.
		int count = 0;
		for (int row = 0; row < sheetHeight; row += frameHeight) {
			while (column < sheetWidth) {
				this.frames[count] = Bitmap.createBitmap(frameWidth, frameHeight,
						Bitmap.Config.ARGB_8888);
				Canvas frameCanvas = new Canvas(this.frames[count]);
				// Drawing the sheet shifted by (-column, -row) puts the tile at (column, row) at
				// the frame's origin; the frame's bounds clip the rest.
				frameCanvas.drawBitmap(sheet, -column, -row, this.paint);
				column += frameWidth;
				count++;
			}
			column = 0;
		}
		// Collision points: the centre and the edges of the first frame found
		// by walking up, down, left and right from the centre.
		setOffset(0, 0.0F, 0.0F);
		float px = this.halfWidth;
		float py = this.halfHeight;
		while ((this.frames[0].getPixel((int) px, (int) py) != 0) && (py > 0.0F))
			py -= 1.0F;
		// Stored relative to the centre so the collision methods can rotate it by angle.
		setOffset(1, px - this.halfWidth, py - this.halfHeight);
		px = this.halfWidth;
		py = this.halfHeight;
		while ((this.frames[0].getPixel((int) px, (int) py) != 0)
				&& (py < frameHeight - 1))
			py += 1.0F;
		setOffset(2, px - this.halfWidth, py - this.halfHeight);
		px = this.halfWidth;
		py = this.halfHeight;
		while ((this.frames[0].getPixel((int) px, (int) py) != 0) && (px > 0.0F))
			px -= 1.0F;
		setOffset(3, px - this.halfWidth, py - this.halfHeight);
		px = this.halfWidth;
		py = this.halfHeight;
		while ((this.frames[0].getPixel((int) px, (int) py) != 0)
				&& (px < frameWidth - 1))
			px += 1.0F;
		setOffset(4, px - this.halfWidth, py - this.halfHeight);
	}

	@Override
	public final void remove() {
		slots[this.slot] = null;
	}

	public final void setFrame(int frame) {
		this.frameIndex = frame;
	}

	/**
	 * The box test short-circuits, so the current frame is sampled only when the point lies within
	 * half a tile of (x, y); a pixel value of 0 counts as empty.
	 */
	public final boolean hitsPoint(float px, float py) {
		return (Math.abs(px - this.x) < this.halfWidth)
				&& (Math.abs(py - this.y) < this.halfHeight)
				&& (this.frames[this.frameIndex].getPixel(
						(int) (this.x - px + this.halfWidth),
						(int) (this.y - py + this.halfHeight)) != 0);
	}

	public final boolean collidesWithGem(Alien2 sprite) {
		float otherX = sprite.x;
		float otherY = sprite.y;
		float otherHalfWidth = sprite.originX;
		float otherHalfHeight = sprite.originY;
		Bitmap bitmap = sprite.frames[sprite.frameIndex];
		// Returns on the first probe that lands on a non-zero pixel of the other sprite's current
		// frame; the angle is truncated to whole degrees before rotating.
		for (int i = 0; i < 5; i++) {
			float pointX = this.x
					+ rotateX((int) this.angle, this.offsetX[i], this.offsetY[i]);
			float pointY = this.y
					+ rotateY((int) this.angle, this.offsetX[i], this.offsetY[i]);
			if ((Math.abs(pointX - otherX) < otherHalfWidth) && (Math.abs(pointY - otherY) < otherHalfHeight)
					&& (bitmap.getPixel((int) (otherX - pointX + otherHalfWidth),
							(int) (otherY - pointY + otherHalfHeight)) != 0))
				return true;
		}
		return false;
	}

	public final boolean collidesWithEnemy(Ship ship) {
		float otherX = ship.x;
		float otherY = ship.y;
		float otherHalfWidth = ship.halfWidth;
		float otherHalfHeight = ship.halfHeight;
		Bitmap bitmap = ship.frames[(int) ship.frame];
		for (int i = 0; i < 5; i++) {
			float pointX = this.x
					+ rotateX((int) this.angle, this.offsetX[i], this.offsetY[i]);
			float pointY = this.y
					+ rotateY((int) this.angle, this.offsetX[i], this.offsetY[i]);
			if ((Math.abs(pointX - otherX) < otherHalfWidth) && (Math.abs(pointY - otherY) < otherHalfHeight)
					&& (bitmap.getPixel((int) (otherX - pointX + otherHalfWidth),
							(int) (otherY - pointY + otherHalfHeight)) != 0))
				return true;
		}
		return false;
	}

	public final boolean collidesWithAsteroid(Clouds asteroid) {
		float otherX = asteroid.x;
		float otherY = asteroid.y;
		float otherHalfWidth = asteroid.halfWidth;
		float otherHalfHeight = asteroid.halfHeight;
		Bitmap bitmap = asteroid.frames[(int) asteroid.frameIndex];
		for (int i = 0; i < 5; i++) {
			float pointX = this.x
					+ rotateX((int) this.angle, this.offsetX[i], this.offsetY[i]);
			float pointY = this.y
					+ rotateY((int) this.angle, this.offsetX[i], this.offsetY[i]);
			if ((Math.abs(pointX - otherX) < otherHalfWidth) && (Math.abs(pointY - otherY) < otherHalfHeight)
					&& (bitmap.getPixel((int) (otherX - pointX + otherHalfWidth),
							(int) (otherY - pointY + otherHalfHeight)) != 0))
				return true;
		}
		return false;
	}

	@Override
	public void draw(Canvas canvas) {
		// Nothing is drawn while the sprite is hidden or its current frame entry holds no bitmap.
		if ((this.visible) && (this.frames[this.frameIndex] != null)) {
			this.matrix.reset();
			// Rotate about the tile centre first, then translate so that centre lands on (x, y) in
			// camera coordinates, offset by cameraX and cameraY.
			this.matrix.postRotate(this.angle, this.halfWidth, this.halfHeight);
			this.matrix.postTranslate(this.x - this.halfWidth
					- Globals.cameraX, this.y - this.halfHeight
					- Globals.cameraY);
			canvas.drawBitmap(this.frames[this.frameIndex], this.matrix,
					this.paint);
		}
	}

	@Override
	public boolean update() {
		// With a child runner, stepping it takes the place of the velocity move, but velocity and
		// angle are still integrated below.
		if (this.child != null)
			this.child.step();
		else {
			this.x += this.velocityX;
			this.y += this.velocityY;
		}
		this.velocityX += this.accelerationX;
		this.velocityY += this.accelerationY;
		this.angle += this.angularVelocity;
		return true;
	}
}
