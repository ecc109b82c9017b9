package com.calrolix.SinisterPlanetAd;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * Bouncing enemy with a pool of 32. update always returns true, so only remove() frees a slot.
 */
public final class Alien2 extends Particle{
	// Particle properties
	private float rotation = 0.0F;
	private final Paint paint4 = new Paint();
	private final Matrix matrix = new Matrix();
	public Bitmap[] frames;
	public int frameIndex;
	private int frameTotal;
	public float originX;
	public float originY;
	private float rotationSpeed=0;
	static int gemsLoose;
	private ScriptRunner controller = null;


	// Max particles
	public static int MAX = 32;
	private TrailPoint[] probes = new TrailPoint[5];
	static int gemTotal;
	static int gemsCollected;
	private MainView view;
	private float scaleX;
	private float scaleY;
	
	// Array of particle instances
	public static Alien2[] instances = new Alien2[MAX];
		
	public Alien2(float x,
			float y,
			float velocityX,
			float velocityY,
			Bitmap[] bitmapFrames,
			MainView view){
		
		super(x, y, 0, 0, 0, velocityX, velocityY, 0, 0, 0, 0, 0, 0, false);
		
		this.frames = bitmapFrames;
		this.frameIndex = 0;
		this.frameTotal = bitmapFrames.length;
		this.originX = 8;
		this.originY = 8;
		
		// get empty slot
		int i = 0;
		while (instances[i] != null && i<MAX-1){
			i++;
		}

		this.instances[i] = this;
		this.slot = i;
		this.view = view;

		// probes[0] sits on the origin; the others hold offsets from it to the sprite's edge.
		probes[0] = new TrailPoint(this, 0,0);
		
		// Scan upwards from the origin to the sprite's edge
		float px = this.originX;
		float py = this.originY;
		// Each scan stops at the first pixel whose value is 0 (fully transparent black) or at the
		// bound 0 or 15. Origin 8,8 is the centre of a 16-pixel span.
		while( bitmapFrames[0].getPixel((int) px, (int)py)!= 0 && py > 0){
			py--;
		}
		probes[1] = new TrailPoint(this, (px - this.originX), (py - this.originY));
		// Scan downwards
		px = this.originX;
		py = this.originY;
		while(	bitmapFrames[0].getPixel((int) px, (int)py)!=0 && py < 15){
			py++;
		}
		probes[2] = new TrailPoint(this, (px - this.originX), (py - this.originY));
		// Left
		px = this.originX;
		py = this.originY;
		while( bitmapFrames[0].getPixel((int) px, (int)py)!= 0 && px > 0){
			px--;
		}
		probes[3] = new TrailPoint(this, (px - this.originX), (py - this.originY));
		// Right
		px = this.originX;
		py = this.originY;
		while (bitmapFrames[0].getPixel((int) px, (int)py)!= 0 && px < 15){
			px++;
		}
		probes[4] = new TrailPoint(this, (px - this.originX), (py - this.originY));
        // Drawing starts at frame 1, so bitmapFrames needs at least two entries; frame 0 is used
        // only for the scans above.
        frameIndex = 1;
        this.rotationSpeed = 17f;
        this.scaleX = 1f;
        this.scaleY = 1f;
	}
	
	public final void remove(){
		instances[slot] = null;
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
				matrix.postTranslate((x - Globals.cameraX) / scaleX, (y - Globals.cameraY) / scaleY);
				matrix.postScale(scaleX, scaleY);
				canvas.drawBitmap(frames[frameIndex], matrix, paint4);
			}
			// In state 2, each alien also draws a dot on a radar at 1/64 scale, centred at 96,32
			// and placed relative to the player ship.
			if (view.gameState == 2) {
				paint4.setARGB(255, (int)(rotation /2) + 30 , (int)(rotation /2) + 30, (int)(rotation /2) + 30);
				paint4.setStrokeWidth(2);
				canvas.drawPoint((x - view.playerShip.x) /64 + 96, (y - view.playerShip.y ) /64 + 32, paint4);
			}
		}
	}
	
	// Update particle coordinates etc and return alive or not
	public final boolean update(){
		// Movement happens only in state 2, while rotation keeps turning 17 degrees per update in
		// every state, within 0 to 360 so the radar colour stays in range.
		if (view.gameState == 2){
			if (controller != null){
				controller.step();
			} else {
				x = x + velocityX;
				y = y + velocityY;
			}
			velocityX = velocityX + accelerationX;
	    	velocityY = velocityY + accelerationY;
			float screenX = Globals.worldWidth;
			float screenY = Globals.worldHeight;
			// Leaving the screen reverses that velocity and steps back inside. For example, x 485
			// on a 480-wide screen with velocity 10 becomes 475 moving at -10.
			if (x < 0 || x > screenX){
				velocityX =- velocityX;
				x+= velocityX;
			}
			if (y < 0 || y > screenY){
				velocityY =- velocityY;
				y+= velocityY;
			}
			// The wrap keeps the position within 0..screen, and a value exactly on the far edge
			// becomes 0.
			x = Math.abs(x) % screenX;
			y = Math.abs(y) % screenY;
		}
		rotation = (rotation + rotationSpeed) % 360;
		return true;
	}
}
