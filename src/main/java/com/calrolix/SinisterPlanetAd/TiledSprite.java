/*
 * Shows one large image as a grid of bitmap tiles. The constructor draws the drawable into an
 * RGB_565 bitmap, then copies it row by row into new tile bitmaps. update moves the sprite by
 * velocity or through a ScriptRunner, and raises its scale slowly while it is below maxScale. draw
 * renders tiles[tileIndex] centred on the sprite's camera-relative position.
 */
package com.calrolix.SinisterPlanetAd;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

/**
 * Splits one large drawable into square tiles of 512 * Globals.density. The pool holds a single
 * instance, so a new sprite replaces the previous one.
 */
public final class TiledSprite extends Particle {
	// Particle properties
	private Bitmap[] tiles = new Bitmap[128];
	private float rotation = 0.0F;
	private final Paint paint3 = new Paint();
	private final Matrix matrix = new Matrix();
	private int tileIndex;
	private int tileCount;
	private float halfWidth;
	private float halfHeight;
	float scaleX;
	float scaleY;
	float maxScale;
	private ScriptRunner controller = null;
	private UnusedMarkerB[] segments= new UnusedMarkerB[5];


	// Max particles
	private static int MAX = 1;
	
	// Array of particle instances
	public static TiledSprite[] instances = new TiledSprite[MAX];
	
	public TiledSprite(float x,
			float y,
			float alpha,
			Drawable drawable,
			float scale,
			float growth){
		
		// Because autoprune is false, the sprite stays out of Particle.particles. update always
		// returns true, so the sprite leaves the pool only through remove() or when a new sprite
		// takes slot 0.
		super(x,y,0,0,0,0,0,0,0,alpha,0,1f,0,false);
		
		int tileSize = (int)(512f * Globals.density);
		int height = (int)(512f * Globals.density);

		tileIndex = 0;
		tileCount = tiles.length;
		halfWidth = tileSize / 2;
		halfHeight = height / 2;
		this.scaleX = scale;
		this.scaleY = scale;
		this.maxScale = scale;
		
		// get empty slot
		int i = 0;
		// With MAX at 1 the condition i < 0 fails at once, so i is always 0 and any earlier sprite
		// is replaced.
		while (instances[i] != null && i<MAX-1){
			i++;
		}

		this.instances[i] = this;
		this.slot = i;
		
		// How big is the image
		int drawableWidth = drawable.getIntrinsicWidth();
		int drawableHeight = drawable.getIntrinsicHeight();
		// How many tiles are needed? Part tiles at the right and bottom edges count.
		int t = ((drawableWidth + tileSize - 1) / tileSize) * ((drawableHeight + height - 1) / height);
		tiles = new Bitmap[t];
		Bitmap bitmap  = Bitmap.createBitmap(drawableWidth, drawableHeight, Bitmap.Config.RGB_565);
		Canvas tileCanvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, drawableWidth, drawableHeight);
		drawable.draw(tileCanvas);
		// Draw the tiles
		int q = 0;
		int tileY=0;
		int tileX=0;
		while( tileY< drawableHeight ){
			while( tileX < drawableWidth ){
				tiles[q] = Bitmap.createBitmap(tileSize, height, Bitmap.Config.RGB_565);
				Canvas tileCanvas2 = new Canvas(tiles[q]);
				// Drawing the whole image at a negative offset copies only this tile's area. Tiles
				// are stored row by row, so tile (col, row) sits at index row * columns + col.
				tileCanvas2.drawBitmap(bitmap, -tileX, -tileY, paint3);
				tileX = tileX + tileSize;
				q++;
			}
			tileX=0;
			tileY = tileY + height;
		}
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
	
	// Update particle coordinates etc and return alive or not
	public final boolean update(){
		if (controller != null){
			controller.step();
		} else {
			x = x + velocityX;
			y = y + velocityY;
		}
		velocityX = velocityX + accelerationX;
    	velocityY = velocityY + accelerationY;
 
    	if (scaleX < maxScale){
    		// Scale rises by 0.02% per update; from 0.9 it takes about 527 updates to reach 1.0,
    		// and it can end slightly above maxScale. The constructor sets maxScale equal to
    		// scale, so growth begins only after scaleX or maxScale is changed elsewhere.
    		scaleX *= 1.0002F;
    		scaleY *= 1.0002F;
    	}
		return true;
	}
	
	public final void draw(Canvas canvas){
		if (visible && tiles[tileIndex] != null){
			// Alpha is forced to 255 on every draw, so the tiles always draw opaque.
			paint3.setAlpha(255);
			matrix.reset();
			matrix.postTranslate(-halfWidth, -halfHeight);
			matrix.postRotate(rotation, 0, 0);
			// Dividing by scale before postScale keeps the tile centre at the camera-relative
			// position while the bitmap is scaled around it.
			matrix.postTranslate((x - Globals.cameraX) / scaleX, (y - Globals.cameraY) / scaleY);
			matrix.postScale(scaleX, scaleY);
			canvas.drawBitmap(tiles[tileIndex], matrix, paint3);
		}
	}
}
