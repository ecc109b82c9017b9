/*
 * Player ship driven by a state machine: update advances one tick along the intro path 0, 1, 5, 2,
 * 7, 8 or the death path 3, 4, 9, 0, and draw renders what the current state needs. State 1 draws
 * four converging copies while introTimer counts down; states 7 and 8 draw a shadow on base waves,
 * a thrust flame, the ship frame and a fading flash. frameIndex2 is shared: it swings between 0
 * and 4 while flying and runs from 9 past 18 during the explosion. In state 8 each tick stores the
 * position in a 1024-slot ring trail.
 */
package com.calrolix.SinisterPlanetAd;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

/**
 * Represents the player's ship.
 */
public final class ShipSprite extends CompositeSprite {
	
	/**
	 * Starts at 1 with introTimer 0, so the first update drops introTimer to -32 and goes straight
	 * to state 5; only state 0 runs the full intro.
	 */
	int state = 1;
	int stateTicks = 0;
	float thrust = 0.0f;
	private float lastOffsetX, lastOffsetY;
	private float scaleX = 0.1f, scaleY = 0.1f;
	private int introTimer;
	private float frameIndex2;
	private float frameStep;
	float damping = 0.99f;
	float aimAngle = 0.0f;
	float turnRate, drift;
	/**
	 * Each draw in state 7 or 8 lowers this by 12, so a flash of 255 shows for 22 frames.
	 */
	int flashAlpha = 0;
	/**
	 * Indices into frames, so the sprite sheet needs at least 21 bitmaps.
	 */
	private int flashFrame = 19, shadowFrame = 20;
	private int frameOffset = 0, holdTimer;

	/**
	 * Trail of recorded ship positions.
	 */
	Waypoint[] trail = new Waypoint[1024];
	
	/**
	 * Slot is trailIndex % 1024, so the oldest of 1024 recorded positions is overwritten.
	 */
	int trailIndex = 0;
	
	private boolean paused = false;
	/**
	 * Shared by every draw call; its alpha is changed for flashing and reset to 255 afterwards.
	 */
	private final Paint spritePaint = new Paint();
	private final Matrix matrix2 = new Matrix();
	private Bitmap[] thrustFrames;

	/**
	 * Constructs a ShipSprite at the given position.
	 */
	public ShipSprite(float x, float y, Drawable spritesheet, Bitmap[] thrustFrames) 
	{
		super(x, y, spritesheet);
		
		// Filling all 1024 slots up front lets update write into any slot without a null check.
		for (int i = 0; i < trail.length; i++) {
			trail[i] = new Waypoint(this);
		}
		
		this.thrustFrames = thrustFrames;
	}
	
	/**
	 * Selects the alternate set of ship frames.
	 */
	public final void setFrameOffset(boolean multiship) {
		// Offset 4 moves the flying frames from 0..4 to 4..8.
		if (multiship)
			frameOffset = 4;
		else
			frameOffset = 0;
	}

	/**
	 * Draws the ship for its current state.
	 */
	@Override
	public final void draw(Canvas canvas) {
		
		if (!visible)
			return;

		if (state == 1) 
		{
			// intro: four copies converge on the ship
			scaleX = 0.5f;
			scaleY = 0.5f;
			// i takes 8, 4, 2, 1 and stops at 0.5, giving four rings of four copies; with
			// introTimer 4096 the offsets are 512, 1024, 2048 and 4096.
			for (float i = 8.0f; i != 0.5f; i /= 2.0f) {
				matrix2.reset();
		        matrix2.postTranslate(-halfWidth, -halfHeight);
		        matrix2.postRotate(angle, 0, 0);
		        // Dividing the translation by the scale and then scaling keeps the world position
		        // while the bitmap is drawn at half size.
		        matrix2.postTranslate((x - introTimer / i - Globals.cameraX)/scaleX, (y + -Globals.cameraY)/scaleY);
		        matrix2.postScale(scaleX, scaleY);
		        canvas.drawBitmap(frames[8], matrix2, spritePaint); 
		        
		        matrix2.reset();
		        matrix2.postTranslate(-halfWidth, -halfHeight);
		        matrix2.postRotate(angle, 0, 0);
		        matrix2.postTranslate((x + introTimer / i - Globals.cameraX)/scaleX, (y - Globals.cameraY)/scaleY);
		        matrix2.postScale(scaleX, scaleY);
		        canvas.drawBitmap(frames[8], matrix2, spritePaint);  
		        
		        matrix2.reset();
		        matrix2.postTranslate(-halfWidth, -halfHeight);
		        matrix2.postRotate(angle, 0, 0);
		        matrix2.postTranslate((x - Globals.cameraX)/scaleX, (y - introTimer / i + -Globals.cameraY)/scaleY);
		        matrix2.postScale(scaleX, scaleY);
		        canvas.drawBitmap(frames[8], matrix2, spritePaint); 
		        
		        matrix2.reset();
		        matrix2.postTranslate(-halfWidth, -halfHeight);
		        matrix2.postRotate(angle, 0, 0);
		        matrix2.postTranslate((x - Globals.cameraX)/scaleX, (y + introTimer / i - Globals.cameraY)/scaleY);
		        matrix2.postScale(scaleX, scaleY);
		        canvas.drawBitmap(frames[8], matrix2, spritePaint);  
			}
		}
		
		if (state == 4) 
		{
			matrix2.reset();
	        matrix2.postTranslate(-halfWidth, -halfHeight);
	        matrix2.postRotate(angle, 0, 0);
	        matrix2.postTranslate((x - Globals.cameraX)/scaleX, (y + -Globals.cameraY)/scaleY);
	        matrix2.postScale(scaleX, scaleY);
	        canvas.drawBitmap(frames[(int)frameIndex2], matrix2, spritePaint);
		}
		
		if ((state == 8) || (state == 7)) 
		{
			if (frames[(int)frameIndex2] != null) {
				
				if (Globals.baseWave) {
					// draw shadow
					matrix2.reset();
			        matrix2.postTranslate(-halfWidth, -halfHeight);
			        matrix2.postRotate(angle, 0, 0);
			        matrix2.postTranslate((x - Globals.cameraX + 16.0f)/scaleX, (y - Globals.cameraY + 16.0f)/scaleY);
			        matrix2.postScale(scaleX, scaleY);
			        canvas.drawBitmap(frames[shadowFrame], matrix2, spritePaint);
				}
				
				// flash the ship
				if (state == 7) {
					// stateTicks / 2 % 2 gives 0, 0, 1, 1, so the ship is hidden for two ticks and
					// fully shown for two.
					spritePaint.setAlpha((255 * (stateTicks / 2 % 2)));
				}
		        
		        // thrust 40 gives frame 1, and anything from 96 up gives 3, so
		        // thrustFrames needs 4 entries.
		        int fi = Math.min(3, (int)(thrust / 32.0f));
		        
				matrix2.reset();
		        matrix2.postTranslate(-halfWidth, -halfHeight);
		        matrix2.postRotate(angle, 0, 0);
		        matrix2.postTranslate((x - Globals.cameraX) / scaleX, (y - Globals.cameraY) / scaleY);
		        matrix2.postScale(scaleX, scaleY);
		        canvas.drawBitmap(thrustFrames[fi], matrix2, spritePaint);
				
				matrix2.reset();
		        matrix2.postTranslate(-halfWidth, -halfHeight);
		        matrix2.postRotate(angle, 0, 0);
		        matrix2.postTranslate((x - Globals.cameraX) / scaleX, (y - Globals.cameraY) / scaleY);
		        matrix2.postScale(scaleX, scaleY);
		        canvas.drawBitmap(frames[(int)frameIndex2 + frameOffset], matrix2, spritePaint);
		        
				if (flashAlpha > 0)
				{
					spritePaint.setAlpha(flashAlpha);
					canvas.drawBitmap(frames[flashFrame], matrix2, spritePaint);
					flashAlpha -= 12;
				}
				
				// Later draws in states 1 and 4 never set alpha, so it must be restored here.
				spritePaint.setAlpha(255);
			}
		}	
	}
	
	/**
	 * Advances the ship's state machine by one tick.
	 */
	@Override
	public final boolean update() 
	{
		switch (state) 
		{
			case 1:
				// From 4096 in steps of 32 the timer hits 2048 after 64 ticks and 320 after 118;
				// the equality tests only match because both are multiples of 32.
				introTimer -= 32;
				
				if (introTimer == 2048) SoundManager.playSoundAtVolume(R.raw.glass, 1.0f);
				if (introTimer == 320) SoundManager.playSoundTimed(R.raw.glass, 500L);
				
				if (introTimer <= 0) {
					state = 5;
				}
				break;
			case 0:
				setFrame(7);
				angle = 0;
				x = Globals.worldWidth / 2;
				y = Globals.worldHeight / 2;
				velocityX = 0;
				velocityY = 0;
				scaleX = 1.0f;
				scaleY = 1.0f;
				lastOffsetX = 0;
				lastOffsetY = 0;
				introTimer = 32 * 128;
				frameIndex2 = 0.0f;
				frameStep = 0.2f;
				state = 1;
				break;
			case 5:
				scaleX = 1.0f;
				scaleY = 1.0f;
				setFrame(0);
				state = 2;
				break;
			case 2:
				setFrame((int)frameIndex2);
				scaleX = 1.0f;
				scaleY = 1.0f;
				stateTicks = 0;
				state = 7;
				break;
			case 3:
				frameIndex2 = 9.0f;
				angle = 0;
				velocityX = 0;
				velocityY = 0;
				scaleX = 1.0f;
				scaleY = 1.0f;
				lastOffsetX = 0;
				lastOffsetY = 0;
				state = 4;
				break;
			case 7:
			case 8:
				frameIndex2 += frameStep;
				// Stepping past 4 or below 0 reverses frameStep and undoes that step, so the
				// flying animation swings back and forth.
				if (frameIndex2 < 0 || frameIndex2 > 4)
				{
					frameStep *= -1.0f;
					frameIndex2 += frameStep;
				}
				
				stateTicks++;
				// stateTicks is reset to 0 in state 2, so the ship flashes until the 151st tick,
				// then switches to state 8 on that same tick.
				if (stateTicks > 150)
				{
					state = 8;
				}

				// push the ship back from the screen edges
				if (x < 64) velocityX += (64 - x) / 100;
				// At y = 34 each tick adds (64 - 34) / 100 to velocityY; the push grows the
				// farther the ship is inside the 64-unit margin.
				if (y < 64) velocityY += (64 - y) / 100;
				if (x > (Globals.worldWidth - 64)) velocityX += ((Globals.worldWidth - 64) - x) / 100;
				if (y > (Globals.worldHeight - 64)) velocityY += ((Globals.worldHeight - 64) - y) / 100;
				break;
			case 9:
				holdTimer--;
				
				// After 300 ticks the ship resets only while health is positive; otherwise it
				// stays in state 9.
				if ((holdTimer <= 0) && (Globals.health > 0.0f))
				{
					state = 0;
				}
				break;
			case 4:
				// Frames run from 9 past 18 in steps of 0.2, about 46 ticks, growing the scale by
				// 2% each tick to roughly 2.5.
				scaleX *= 1.02;
				scaleY *= 1.02;
				frameIndex2 += 0.2f;
				
				if (frameIndex2 > 18) {
					state = 9;
					holdTimer = 300;
				}
				break;	
		}
		
		// record the trail
		if (state == 8) {
			// After 1024 records the index wraps, so record 1024 reuses slot 0.
			Waypoint waypoint = trail[trailIndex++ % trail.length];
			waypoint.posX = x;
			waypoint.posY = y;
		}
		
		// Returns whatever CompositeSprite.update returns for the rest of this tick.
		return super.update();
	}
}
