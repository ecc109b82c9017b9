package com.calrolix.SinisterPlanetAd;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * Alien3 - a pooled sprite that either drifts and spins freely, or is
 * attached to the player ship and circles around it.
 */

public final class Alien3 extends Particle
{

	public static int count = 3;
	/**
	 * There are three slots, and the constructor places each sprite at its index, which is also
	 * its type.
	 */
	public static Alien3[] slots = new Alien3[count];
 
	// offsets from the center to the edges of the graphic
	private Anchor2[] anchors = new Anchor2[5];

	int state;
	
	// spawns drifting freely
	private static final int kStateNormal = 0;
	// spawns attached to the player ship
	private static final int kStateOrbit = 1;
	// drifting freely and spinning
	private static final int kStateDrift = 2;
	// attached to the player ship
	private static final int kStateFollow = 3;
	
	private int type;
	   
	// number of frames in the sprite
	private int frameCount;
	
	private float pulse = 0.0f;
	
	// the sprite's angle of rotation
	private float rotation = 0.0f;
	private float spare = 0.0f;
	private float width;
	private float height;
	
	// current angle around the player ship, and its target offset
	private float orbitAngle;
	private float orbitOffset;
	private float scaleX;
	private float scaleY;
	
	// animation frame
	private float frame = 0.0f;
	
	// half the width and height of the sprite's graphic
	private float halfWidth;
	private float halfHeight;

	// sprite bitmaps
	private Bitmap[] frames = new Bitmap[16];

	// the sprite's paint
	private Paint paint7 = new Paint();

	private final Matrix matrix = new Matrix();

	// unused script reference
	private ScriptRunner owner = null;

	private MainView view;

	public Alien3(float startx, float starty, Bitmap[] bitmaps, final int width2, final int height2, final int index2, MainView view2 )
	{

		super(startx, starty, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, false);

		frameCount = bitmaps.length;

		// This is integer division, so a 65 px width gives halfWidth 32.
		halfWidth = width2 / 2;
		halfHeight = height2 / 2;
		width = width2;
		height = height2;

	    // index2 must be 0 to 2, and any sprite already in that slot is replaced.
	    slots[index2] = this;
	    slot = index2;
	    
	    // animation frames
		frames = bitmaps;
		
		// the type is the pool index
		type = index2;
		
		// reference to the main view
		view = view2;
		
	    state = kStateNormal;

		scaleX = 1.0f;
		scaleY = 1.0f;

		anchors[0] = new Anchor2(this, 0, 0);
		
		// Each scan walks from the centre of frame 0 to the first transparent pixel or the bitmap
		// edge. For example, a 64 px tall sprite that is opaque from row 10 down stops at row 9,
		// giving offset (0, -23). Frame 0 must be at least width2 by height2.
		float dx = halfWidth;
		float dy = halfHeight;

		// scan up
		while(bitmaps[0].getPixel((int)dx, (int)dy) != Color.TRANSPARENT && dy > 0.0f) 
			dy -= 1.0f;	
		anchors[1] = new Anchor2(this, (dx - halfWidth), (dy - halfHeight));

		dx = halfWidth;
		dy = halfHeight;

		// scan down
		while(bitmaps[0].getPixel((int)dx, (int)dy) != Color.TRANSPARENT && dy < height2-1) 
			dy += 1.0f;	
		anchors[2] = new Anchor2(this, (dx - halfWidth), (dy - halfHeight));

		dx = halfWidth;
		dy = halfHeight;

		// scan left
		while(bitmaps[0].getPixel((int)dx, (int)dy) != Color.TRANSPARENT && dx > 0.0f) 
			dx -= 1.0f;	
		anchors[3] = new Anchor2(this, (dx - halfWidth), (dy - halfHeight));

		dx = halfWidth;
		dy = halfHeight;

		// scan right
		while(bitmaps[0].getPixel((int)dx, (int)dy) != Color.TRANSPARENT && dx < width2-1) 
			dx += 1.0f;	
		anchors[4] = new Anchor2(this, (dx - halfWidth), (dy - halfHeight));

		return;
		
	} // end Alien3 constructor

	/**
	 * countActiveOfType - count the sprites of the given type that are
	 * attached to the player ship or about to be
	 * 
	 * @param shipType2 - type to count
	 * @return number of matching sprites
	 */
	static int countActiveOfType(int shipType2) {
		
		int count2 = 0;
		
		for ( int i = 0; i < count; i++ ) {

			if ( slots[i] != null && slots[i].type == shipType2 ) {
				
				// Orbit counts too, because that state becomes Follow on the next update.
				if ( ( slots[i].state == kStateFollow || slots[i].state == kStateOrbit ) ) {
					
					count2++;
					
				} // end if
				
			} // end if
			
		} // end for
		
		return count2;
		
	} // end countActiveOfType
	 
	/**
	* drawAll - draw all of the current Alien3s in the pool.
	* @param canvas
	*          The Canvas used for drawing
	*/
	static void drawAll(Canvas canvas)
	{

		for (int slot = 0; slot < count; slot++)
		{
			if (slots[slot] != null)
			{
				slots[slot].draw(canvas);
			} // end if
		} // end for

	} // end drawAll

	static int countOfType(int shipType2) {
		
		int count2 = 0;
		
		for ( int i = 0; i < count; i++ ) {

			if ( slots[i] != null && slots[i].type == shipType2 ) {
				
				count2++;
				
			} // end if
			
		} // end for
		
		return count2;
		
	} // end countOfType
	
	/**
	* updateAll - update all of the current Alien3s in the pool.
	*/
	static void updateAll()
	{
		
		
		for (int pos = 0; pos < count; pos++)
		{
			if (slots[pos] != null)
			{
				if (slots[pos].update() == false)
				{
					slots[pos] = null;
				} // end if
			} // end if
		} // end for

	} // end updateAll

	static int countAttacking() {
		
		int count2 = 0;
		
		for ( int i = 0; i < count; i++ ) {

			if ( slots[i] != null ) {
				
				if ( ( slots[i].state == kStateFollow || slots[i].state == kStateOrbit ) ) {
					
					count2++;
					
				} // end if
				
			} // end if
			
		} // end for
		
		return count2;
		
	} // end countAttacking
	
	/**
	 * remove - mark a slot in the pool as available
	 */
	@Override
	public void remove() {

		slots[slot] = null;

	} // end remove
	
	/**
	 * draw - draw the sprite on the specified canvas
	 * 
	 * @param canvas
	 */
	@Override
	public void draw(Canvas canvas) {

		// draw the sprite at the current frame
		if (visible == true && (view.playerShip.state == 8 || view.playerShip.state == 7 || state == kStateDrift ) && frames[(int) frame] != null)
		{					
	
			// Follow sprites are drawn only while the player ship's state is 7 or 8; drifting ones
			// are always drawn. The offset is divided by the scale before postScale, so the centre
			// lands at the unscaled screen position.
			matrix.reset();
			
			// center the sprite on the origin so it rotates around its middle
			matrix.postTranslate(-halfWidth, -halfHeight);
			
			matrix.postRotate(rotation, 0.0f, 0.0f);

			// move to the position relative to the view
			matrix.postTranslate(((x - Globals.cameraX)/scaleX), ((y - Globals.cameraY)/scaleY));
			
			// the current scale ratios
			matrix.postScale(scaleX, scaleY);
	    	
	    	canvas.drawBitmap(frames[(int) frame], matrix, paint7);
	    	
		} // end if
		
	} // end draw
 
	/**
	 * explode - show an explosion for this sprite and remove it
	 */
	public void explode()
	{
		
		// explosion animation at the sprite's position
    	new AnimatedParticle(x, y, view.explosionFrames, 0.5f, 1.0f);
    	
    	// This clears the slot directly, as remove() does.
    	slots[slot] = null;
    	
	} // end explode
	
	@Override
	public boolean update()
	{

		switch(state) {
		
		// Normal and Orbit are one-update setup states that move on to Drift and Follow.
		case kStateNormal:
			
			pulse = 0.0f;
			rotation = 0.0f;
	        velocityX = (MathUtils.randomFloat(-1.0f, 1.0f));
	        velocityY = (MathUtils.randomFloat(-1.0f, 1.0f));

	        frame = 0.0f;
			scaleX = 1.0f;
			scaleY = 1.0f;
			
			// The orbit angle starts at 180 degrees, directly below the ship. Types 0, 1 and 2 get
			// target offsets of 250, 110 and 0 degrees; other types keep their last value.
			orbitAngle = 180.0f;
			
			// orbital characteristics
			if (type == 0) orbitOffset = 250.0f;
			if (type == 1) orbitOffset = 110.0f;
			if (type == 2) orbitOffset = 0.0f;
			
			state = kStateDrift;
			
			break;
		
		case kStateOrbit:
			
			pulse = 0.0f;
			rotation = 0.0f;
			
	        velocityX = (MathUtils.randomFloat(-1.0f, 1.0f));
	        velocityY = (MathUtils.randomFloat(-1.0f, 1.0f));

	        frame = 0.0f;
			scaleX = 1.0f;
			scaleY = 1.0f;
			
			orbitAngle = 180.0f;
			
			// orbital characteristics
			if (type == 0) orbitOffset = 250.0f;
			if (type == 1) orbitOffset = 110.0f;
			if (type == 2) orbitOffset = 0.0f;
			
			state = kStateFollow;
			
			break;
			
		case kStateDrift:
			
			// The animation advances half a frame per update, so each bitmap shows for two
			// updates; the int cast in draw() truncates.
			frame = (float)((frame + 0.5) % frameCount);
			
			x += velocityX;
			y += velocityY;
			
			// remove once it has drifted out of the field
			if (x < -32.0f || x > Globals.worldWidth + 32 || y < -32.0f || y > Globals.worldHeight + 32)
			{
				// remove() clears the slot, but this case still finishes and update returns true.
				remove();
			}
			
			// spin
			rotation = (rotation + 4.0f) % 360.0f;
			
			break;
			
		case kStateFollow:

			frame = (float)((frame + 0.5) % frameCount);

			{
			
				// turn the orbit angle towards the target angle by a fixed step
				float desired = (view.playerShip.aimAngle + orbitOffset) % 360.0f;
				// aimAngle is used as an angle in degrees. With a fixed 4-degree step the angle
				// never settles and steps back and forth around the target. Example: target 350
				// and current 10 give relative 340 and adjust -20, so the angle drops to 6,
				// crossing 0 the short way.
				float relative = desired - orbitAngle;
				float adjust = 0.0f;
				if (relative > 180.0f) 
				{
					adjust = relative - 360.0f;
				} else if (relative < -180.0f) {
					adjust = relative + 360.0f;
				} else {
					adjust = relative;
				}
				if (adjust > 0.0f) {
					orbitAngle += 4.0f;
				} else {
					orbitAngle -= 4.0f;
				}
				orbitAngle = (orbitAngle + 360.0f) % 360.0f;

			}
			if (type == 0 || type == 1) 
			{
		        // circle around the ship
		        rotation = view.playerShip.aimAngle;
				// The radius is 25 px. Using sin for x and minus cos for y puts angle 0 straight
				// above the ship and 90 to its right.
				x = view.playerShip.x + (float)(Math.sin(Math.toRadians(orbitAngle)) * 25.0);
				y = view.playerShip.y - (float)(Math.cos(Math.toRadians(orbitAngle)) * 25.0);

			} else {

				// stay centered on the ship
				frame = 2.0f;
		        // Type 2 shows frame 2, so its bitmap array needs at least three frames. It faces
		        // 90 degrees past aimAngle.
		        rotation = ((view.playerShip.aimAngle + 90.0f) % 360.0f);
				x = view.playerShip.x;
				y = view.playerShip.y;
			
			} 
			
			break;
			
		default:
			break;
		} // end switch
        
        // This is always true; sprites leave the pool only through remove() or explode().
        return true;

	} // end update

} // end Alien3
