package com.calrolix.SinisterPlanetAd;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * Meteor - a pooled asteroid sprite that drifts through the play field and
 * is also shown as a point on the radar
 */
public final class Meteor extends Particle {

	// parent view
	private MainView view;

	// number of animation frames in the sprite
	private int frameCount;

	// the current scale of the sprite; it grows each update until it
	// reaches maxScale
	private float scaleX;
	private float scaleY;
	// the maximum scale to grow to
	private float maxScale;

	// half the width and height of the asteroid's graphic
	private float halfWidth;
	private float halfHeight;

	// the meteor's angle of rotation
	private float angle = 0.0f;

	// animation frame
	private int frame;

	// asteroid bitmaps
	private Bitmap[] frames = new Bitmap[128];

	// number of items in object pool
	public static int maxSlots = 8;

	// the object pool
	public static Meteor[] slots = new Meteor[maxSlots];

	// drawing objects
	private final Paint paint5 = new Paint();
	private final Matrix matrix = new Matrix();

	// unused script reference
	private ScriptRunner target = null;

	private UnusedMarkerA[] trail = new UnusedMarkerA[5];

	private float scale3 = 128.0f;

	// pulsing red level of the highlight and radar point, and its step
	private int pulseLevel = 200;
	private int pulseStep = 8;

	// hits left before the meteor explodes
	private float countdown = 20.0f;

	/**
	 * Meteor (constructor) - create a bit of space debris at the specified
	 * coordinates, with the specified bitmap animation frames and parent view.
	 * 
	 * @param startx
	 *          x coordinate to start at
	 * @param starty
	 *          y coordinate to start at
	 * @param bitmaps
	 *          array of bitmaps for the animation
	 * @param gameView
	 *          parent view object
	 */
	public Meteor(float startx, float starty, Bitmap[] bitmaps, MainView gameView) {

		super(startx, starty, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 255f, 0f, 1f, 0, false);
		// The sprite box is 128 units times Globals.density. At scale 1.5 that is 192 px, so
		// halfWidth is 96 and contains() uses a 96 px radius.
		int width = (int) (128.0f * Globals.density);
		int height = (int) (128.0f * Globals.density);

		view = gameView;
		frame = 0;
		frameCount = bitmaps.length;
		// This is integer division, so an odd width such as 191 gives 95.
		halfWidth = width / 2;
		halfHeight = height / 2;
		scaleX = 1.0f;
		scaleY = 1.0f;
		maxScale = 1.0f;

		// Look for the lowest empty pool slot. The index is kept in slot so remove() can clear it.
		int slot = 0;
		while ((slots[slot] != null) && (slot < maxSlots - 1)) {
			slot++;
		}

		// use the next available pool slot
		slots[slot] = this;
		this.slot = slot;

		// store the reference to the bitmap array
		frames = bitmaps;

		// The meteor takes 50 hits, replacing the field's starting value of 20.
		countdown = 50.0f;

	} // end Meteor

	/**
	* drawAll - draw all of the current Meteors in the pool.
	* 
	* @param canvas
	*          The Canvas used for drawing
	*/
	static void drawAll(Canvas canvas)
	{
		for (int pos = 0; pos < maxSlots; pos++)
		{
			if (slots[pos] != null)
			{
				slots[pos].draw(canvas);
			} // end if
		} // end for
	} // end drawAll

	/**
	* updateAll - update all of the current Meteors in the pool.
	*/
	static void updateAll()
	{
		for (int pos = 0; pos < maxSlots; pos++)
		{
			if (slots[pos] != null)
			{
				// Meteor.update() always returns true, so meteors leave the pool only through
				// remove().
				if (slots[pos].update() == false)
				{
					slots[pos] = null;
				} // end if
			}
		} // end for
	} // end updateAll

	/**
	* countActive - get the number of meteors currently in the pool.
	* 
	* @return number of meteors currently in the pool
	*/
	static int countActive()
	{
		int count = 0;
		for (int pos = 0; pos < maxSlots; pos++)
		{
			if (slots[pos] != null)
			{
				count++;
			} // end if
		} // end for
		return (count);
	} // end countActive

	/**
	 * remove - count down a hit; when no hits are left, explode and free the
	 * slot in the pool
	 */
	@Override
	public void remove() {

		// go boom
		countdown -= 1.0f;
		// Each call costs one hit, and the 50th call explodes the meteor.
		if (countdown <= 0.0f) {

			// explosion at the meteor's position
			new AnimatedParticle(this.x, this.y, view.explosionFrames, 2.0f, 1.005f);

			// boom sound
			SoundManager.playSoundAtVolume(R.raw.explosion, 1.0f );

			// more explosions scattered around the meteor
			for (int i = 0; i < 3; i++) {
				// Three extra blasts land at random offsets of up to 64 px on each axis.
				new AnimatedParticle(this.x + MathUtils.randomInt(-64, 64), this.y + MathUtils.randomInt(-64, 64), view.explosionFrames,
				    2.0f, 1.005f);
			}

			// free space in the pool
			slots[slot] = null;
			// Returning here skips the hit frame, because the slot is already empty.
			return;
		}

		// show the hit frame until the next draw
		frame = 1;

	} // end remove

	/**
	 * contains - return true if the input point is within the radius of this
	 * meteor
	 * 
	 * @param x2
	 *          x coordinate to check
	 * @param y2
	 *          y coordinate to check
	 * @return true if the point is within the meteor
	 */
	public final boolean contains(float x2, float y2) {

		// The distance is compared with halfWidth only, so the hit area is a circle even when
		// halfHeight differs.
		float dx = x2 - x;
		float dy = y2 - y;

		// is the distance between the input point and the center of the meteor
		// shorter than half its width?
		return (float) Math.sqrt((dx) * (dx) + ((dy) * (dy))) < halfWidth;
	} // end contains

	/**
	 * draw - draw the meteor on the specified canvas, provided to satisfy the API
	 * requirements inherited from Particle
	 * 
	 * @param canvas
	 *          the Canvas object to draw to
	 */
	@Override
	public void draw(Canvas canvas) {

		// Whether or not the meteor is visible, frame is reset to 0 at the end, so a hit frame
		// lasts one draw.
		if (visible) {

			// draw the meteor sprite at the current frame
			if (frames[frame] != null) {

				paint5.setAlpha(255);
				// setARGB replaces the alpha just set, so the backdrop and the sprite both use
				// this paint at full opacity.
				paint5.setARGB(255, pulseLevel, 0, 0);
				
				// pulsing red backdrop behind the sprite
				canvas.drawRect(x-Globals.cameraX + 30.0f - halfWidth, y-Globals.cameraY + 25.0f - halfHeight, x-Globals.cameraX + 85.0f - halfWidth, y-Globals.cameraY + 85.0f - halfHeight, paint5);
				
				// The screen offset is divided by the scale before postScale, so scaling enlarges
				// the sprite without moving its centre. At scale 2, a 100 px offset becomes 50,
				// then 100 again.
				matrix.reset();

				// center the sprite on the origin so it rotates around its middle
				matrix.postTranslate( -halfWidth, -halfHeight);

				matrix.postRotate(angle, 0.0f, 0.0f);

				// move to the position relative to the view
				matrix.postTranslate(((x-Globals.cameraX)/scaleX) , ((y-Globals.cameraY)/scaleY));

				// the current scale ratios
				matrix.postScale(scaleX, scaleY);

				canvas.drawBitmap(frames[frame], matrix, paint5);
			} // end if

			paint5.setStrokeWidth(4f);
			paint5.setARGB(255, pulseLevel, pulseLevel, pulseLevel);
			
			// draw a pixel on the radar to represent the meteor position 
			if ( view.playerShip != null) 
			{
				// The radar maps one view width to 32 px, centred on (96, 32). A meteor one full
				// viewWidth to the right of the ship lands at x 128.
				canvas.drawPoint
				(
				( ( x - view.playerShip.x ) / (Globals.worldWidth / 32) ) + 96.0f, 
				48.0f - 16.0f + ( ( y - view.playerShip.y ) / (Globals.worldHeight / 32) )  , 
				paint5);
			}
			
		} // end if

		// reset the frame
		frame = 0;
	} // end draw

	/**
	 * update - move the meteor, grow it and pulse its color
	 */
	@Override
	public final boolean update() {

		x += velocityX;
		y += velocityY;
		velocityX += accelerationX;
		velocityY += accelerationY;

		// grow until the maximum scale is reached
		if (scaleX < maxScale) {
			// Growth is 0.02% per update, which is about 22% after 1000 updates.
			scaleX *= 1.0002f;
			scaleY *= 1.0002f;
		}

		// Starting at 200 with step 8, the level climbs to 256, is pulled back to 248, and falls
		// to 152, then back to 160. It therefore stays between 160 and 248.
		pulseLevel += pulseStep; 
		
		// reverse the pulse at the ends of the range
		if ( pulseLevel > 255 || pulseLevel < 160 )
		{
			pulseStep = -pulseStep;
			pulseLevel += pulseStep;
		}
		
		return true;

	} // end update

} // end Meteor
