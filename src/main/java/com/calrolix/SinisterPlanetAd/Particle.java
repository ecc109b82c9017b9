package com.calrolix.SinisterPlanetAd;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Base particle with a shared pool of 2048 slots. Only autopruned particles are stored there, so
 * only they are drawn and updated by drawAll and updateAll.
 */
public class Particle{
	// All particles
	public static Particle[] particles = new Particle[2048];
	// Max particles
	public static int capacity = 2048;
	
	// Particle properties
	float x;
	float y;
	float red;
	float green;
	float blue;
	float velocityX;
	float velocityY;
	float accelerationX;
	float accelerationY;
	float alpha;
	float fadeRate;
	boolean visible = true;
	private int strokeWidth;
	private float scale;

	// Where in the array is this particle
	int slot;
	
	// Drawing helper
	private static Paint paint;

	public Particle(float x,
			float y,
			float red,
			float green,
			float blue,
			float velocityX,
			float velocityY,
			float accelerationX,
			float accelerationY,			
			float alpha,
			float fade,
			float scale,
			int strokeWidth,
			boolean autoprune ){
		
		// store the particles details
		this.x = x;
		this.y = y;
		this.velocityX = velocityX;
		this.velocityY = velocityY;
		this.accelerationX = accelerationX;
		this.accelerationY = accelerationY;
		this.red = red;
		this.green = green;
		this.blue = blue;
		this.alpha = alpha;
		this.fadeRate = fade;
		this.scale = scale;
		this.strokeWidth = strokeWidth;
		// Is this particle auto pruned
		if (autoprune){
			// get empty slot
			int i = 0;
			// When the pool is full, the last slot is overwritten.
			while (particles[i] != null && i<capacity-1){
				i++;
			}
			// Store the particle in the array
			particles[i] = this;
			// Remember where we stored it
			slot = i;
		}
		// Sort out the paint
		if (paint==null){
			// One Paint is shared by all particles and is created by the first constructor.
			paint = new Paint();
		}
	}
	
	static void drawAll(Canvas canvas){
		for(int a=0; a<capacity; a++){
			if (particles[a] != null){
				particles[a].draw(canvas);
			}
		}
	}
	
	static void updateAll(){
		for(int a=0; a<capacity; a++){
			if (particles[a] != null){
				if (!particles[a].update()){
					particles[a] = null;
				}
			}
		}
	}
	
	public void remove(){
		particles[slot] = null;
	}
	
	public void draw(Canvas canvas){
		if (visible){
			paint.setARGB((int)alpha, (int)red, (int)green, (int)blue);
			paint.setStrokeWidth(strokeWidth);
			// The drawn point is the world position relative to the ship, multiplied by scale.
			canvas.drawPoint((x - Globals.cameraX) * scale, (y - Globals.cameraY) * scale, paint);
		}
	}
	
	// Update particle coordinates etc and return alive or not
	public boolean update(){
		// Position advances with the previous velocity before acceleration is applied.
		x = x + velocityX;
		y = y + velocityY;
		
    	velocityX = velocityX + accelerationX;
    	velocityY = velocityY + accelerationY;

		// Fade out
    	alpha = alpha - fadeRate;
    	// Destroy particles that have had all their alpha faded out
    	if (alpha < 0){
    		// Removal happens only once alpha goes below zero. For example, alpha 255 with fade 5
    		// survives 51 updates and is removed on the 52nd.
    		return false;
    	}
		return true;
	}
	
	public final float getX(){
		return x;
	}
	
	public final float getY(){
		return y;
	}

	public final int getAlpha() {
		return (int)alpha;
	}
	
	public final int getRed() {
		return (int)red;
	}
	
	public final int getGreen() {
		return (int)green;
	}
	
	public final int getBlue() {
		return (int)blue;
	}
}
