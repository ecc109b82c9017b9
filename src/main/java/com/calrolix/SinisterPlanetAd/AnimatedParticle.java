/*
 * Plays a short bitmap-sequence effect from its own pool of 64, separate from Particle.particles.
 * The constructor claims a slot. Each update counts down the frame delay, multiplies the scale by
 * the growth factor and moves to the next frame, and removes the effect once it passes index 8.
 * draw renders the current frame centred on its world position.
 */
package com.calrolix.SinisterPlanetAd;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public final class AnimatedParticle extends Particle{
	// Particle properties
	private float rotation = 0.0F;
	private final Paint paint2 = new Paint();
	private final Matrix matrix = new Matrix();
	private int frameCounter = 2;
	private int height = 64;
	private int width = 64;
	private float scaleX;
	private float scaleY;
	private float growth;
	private Bitmap[] frames;
	private int frameIndex;
	private float frameTotal;
	private int originX;
	private int originY;
	private int frameDelay;

	// Max particles
	private static int MAX = 64;
	
	// Array of particle instances
	private static AnimatedParticle[] instances = new AnimatedParticle[MAX];

	public AnimatedParticle(float x,
			float y,
			Bitmap[] frames,
			float scale,
			float grow){
		
		// With zero velocity, acceleration and fade and alpha 255, super.update() always returns
		// true, so only remove() takes an effect out of the pool.
		super(x,y,0,0,0,0,0,0,0,255,0,1f,0,false);
		scaleX = scale;
		scaleY = scale;
		growth = grow;
		frameDelay = 4;
		
		this.frames = frames;
		frameIndex = 0;
		frameTotal = frames.length;
		originX = 32;
		originY = 32;
		
		// get empty slot
		int i = 0;
		// If every slot is taken, the search stops at MAX-1 and that last effect is overwritten.
		while (instances[i] != null && i<MAX-1){
			i++;
		}

		this.instances[i] = this;
		this.slot = i;

	}
	
	public final void remove(){
		instances[slot] = null;
	}
	
	public final void setDelay(int delay){
		frameDelay = delay;
	}
	
	static void drawAll(Canvas canvas){
		for(int a=0; a<MAX; a++){
			if (instances[a] != null){
				instances[a].draw(canvas);
			}
		}
	}
	
	static void updateAll(){
		for(int a=0; a<MAX; a++){	
			if (instances[a] != null){
				if (!instances[a].update()){
					instances[a] = null;
				}
			}
		}
	}
	
	public final void draw(Canvas canvas){
		if (visible){
			if (frames[frameIndex] != null){
				matrix.reset();
				matrix.postTranslate(-originX, -originY);
				matrix.postRotate(rotation, 0, 0);
				// Dividing by the scale before postScale puts the origin exactly at (x - cameraX,
				// y - cameraY), so growth enlarges the bitmap about its centre without moving it.
				matrix.postTranslate((x - Globals.cameraX) / scaleX, (y - Globals.cameraY) / scaleY);
				matrix.postScale(scaleX, scaleY);
				canvas.drawBitmap(frames[frameIndex], matrix, paint2);
			}
		}
	}
	
	// Update particle coordinates etc and return alive or not
	public final boolean update(){
		// Animation
		frameCounter = frameCounter -1;
		scaleX = scaleX * growth;
		scaleY = scaleY * growth;
		// The counter starts at 2, so the first frame change comes on the third update. After each
		// reset a frame lasts frameDelay + 1 updates, which is 5 with the default delay of 4.
		if (frameCounter< 0) {
			frameIndex = frameIndex + 1;
			if (frameIndex>8){
				// Remove the animation from the list once it has played
				remove();
			} 
			frameCounter = frameDelay;
		}
		
		return super.update();
	}
	
}
