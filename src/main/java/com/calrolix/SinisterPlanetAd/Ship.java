/*
 * Animates a sprite ship kept in the static ships table of 96 slots, which the static drawAll,
 * updateAll and count methods walk. update and draw share a state number: 0 sets up a spawn
 * animation, and 1 slides eight explosion strips together while scaleY grows from 0 to 1. Any
 * other state draws the current frame rotated, while 4 sets up the reverse animation and 5 plays
 * it and then frees the slot. The constructor probes frames[0] for four edge anchors, and draw
 * plots a minimap dot in gameState 2 and wraps the position.
 */
package com.calrolix.SinisterPlanetAd;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

public class Ship extends Particle {

	int countdown;
	int frameIndex;
	private int frameTotal;
	int type;
	int state;
	long startTime;
	public float halfWidth;
	public float halfHeight;
	MainView view;

	public float rotation;
	public float frame;
	public float direction;
	public float moveSpeed;

	private Paint paint;
	private float width;
	private float height;
	private float animOffset;
	private float animSpeed;

	boolean hit;

	public int scoreValue;
	public Bitmap[] frames;

	private Bitmap[] explosionFrames;

	private final Matrix matrix = new Matrix();
	private final Matrix frameMatrix = new Matrix();

	private Anchor[] anchors;

	ScriptRunner controller;


	float offsetX;
	float offsetY;

	float scaleX;
	float scaleY;

	public static int maxShips = 96;
	public static Ship[] ships = new Ship[Ship.maxShips];

	public Ship(float x, float y, float dx, float dy, float ax, float ay,
			float r, float s, Bitmap[] frames, Bitmap[] explosionFrames,
			int width, int height, int type, MainView view) {

		super(x, y, 0, 0, 0, dx, dy, ax, ay, r, s, 1, 0, false);

		frameIndex = 0;

		controller = null;

		paint = new Paint();

		rotation = 0;
		direction = 0;
		moveSpeed = 0;

		frameTotal = frames.length;

		anchors = new Anchor[5];

		// Integer division, so an odd width of 33 gives a halfWidth of 16.
		halfWidth = width / 2;
		halfHeight = height / 2;
		this.width = width;
		this.height = height;

		int slot=0;

		// Takes the first empty slot; when every slot is taken the search stops at index 95 and
		// that entry is replaced.
		while (ships[slot] != null && slot < maxShips -1) {
			slot++;
		}

		ships[slot] = this;
		this.slot = slot;

		this.frames = frames;
		this.explosionFrames = explosionFrames;

		this.type = type;

		this.view = view;

		state = 0;

		scaleX = 1;
		scaleY = 1;		
		hit = false;

		// Center
		anchors[0] = new Anchor(this, 0, 0);

		// North
		float tempX = halfWidth;
		float tempY = halfHeight;

		// Walks up from the centre pixel to the first transparent pixel or row 0: a 32 px tall
		// sprite that is opaque from row 4 to 27 stops at row 3, giving an anchor 13 px above
		// centre. width and height must not exceed the size of frames[0], or getPixel throws.
		while (frames[0].getPixel((int) tempX, (int) tempY) != Color.TRANSPARENT
				&& tempY > 0) {
			tempY--;
		}

		anchors[1] = new Anchor(this, tempX - halfWidth, tempY
				- halfHeight);

		// South
		tempX = halfWidth;
		tempY = halfHeight;

		while (frames[0].getPixel((int) tempX, (int) tempY) != Color.TRANSPARENT
				&& tempY < height - 1) {
			tempY++;
		}

		anchors[2] = new Anchor(this, tempX - halfWidth, tempY
				- halfHeight);

		// West
		tempX = halfWidth;
		tempY = halfHeight;

		while (frames[0].getPixel((int) tempX, (int) tempY) != Color.TRANSPARENT
				&& tempX > 0) {
			tempX--;
		}

		anchors[3] = new Anchor(this, tempX - halfWidth, tempY
				- halfHeight);

		// East
		tempX = halfWidth;
		tempY = halfHeight;

		while (frames[0].getPixel((int) tempX, (int) tempY) != Color.TRANSPARENT
				&& tempX < width - 1) {
			tempX++;
		}

		anchors[4] = new Anchor(this, tempX - halfWidth, tempY
				- halfHeight);

		// Spawn in
		state = 0;
	}

	static void drawAll(Canvas canvas){
		for(int index = 0; index < maxShips; index++){
			if(ships[index] != null){
				ships[index].draw(canvas);
			}
		}		
	}


	static void updateAll(){
		for(int index = 0; index < maxShips; index++){
			if(ships[index] != null){
				// Ship's own update always returns true, so its slots are freed by state 5 rather
				// than here.
				if(!ships[index].update()) {
					ships[index] = null;
				}
			}
		}
	}

	static int countActive(){
		int count = 0;

		for(int index = 0; index < maxShips; index++){
			if(ships[index] != null){
				count++;
			}
			
		}
		return count;
	}
	
	static int countType7(){
		int count = 0;

		for(int index = 0; index < maxShips; index++){
			if(ships[index] != null && ships[index].type==7 ){
				count++;
			}
			
		}
		return count;
	}

	@Override
	public void remove(){
		// Does not free the slot: state 4 starts the explosion, and state 5 clears ships[slot] when
		// it ends.
		ships[slot].state = 4;
		CompletionStats.recordKillTime(System.currentTimeMillis());
	}

	/**
	 * A box test on the half sizes, then a pixel test on the current frame, ignoring rotation and
	 * scale; x2 = x + 10 with halfWidth 16 reads pixel column 26.
	 */
	public final boolean containsPoint(float x2, float y2) {
		if (Math.abs(x2 - x) < halfWidth && Math.abs(y2 - y) < halfHeight) {
			return frames[(int) frame].getPixel(
					((int) (x2 - x + halfWidth)), ((int) (y2 - y + halfHeight))) != Color.TRANSPARENT;
		}

		return false;
	}

	@Override
	public final void draw(Canvas canvas) {
		if(visible){
		paint.setARGB(255, 255, 255, 255);

		switch (state) {
		case 0:
			break;
		case 1:
		case 5:
			{		
				int frame;
					// Strip i is placed i eighths of the width along and pushed out by animOffset.
					// With animOffset 64, strip 0 sits 256 px left and strip 3 64 px left, while
					// the second loop puts strip 4 64 px right and strip 7 256 px right.
					// explosionFrames needs at least 8 entries.
					for(frame=0; frame < 4; frame++){
						// Draw strip
						frameMatrix.reset();
						frameMatrix.postTranslate(frame * width / 8f, -halfHeight);
						
						float drawX = (x - animOffset * (4 - frame) - Globals.cameraX) / scaleX;
						float drawY = (y - Globals.cameraY) / scaleY;
						
						// draw frame
						frameMatrix.postTranslate(drawX - halfWidth, drawY);
						frameMatrix.postScale(scaleX, scaleY);
						canvas.drawBitmap(explosionFrames[frame], frameMatrix, paint);					
					}
					
					for(; frame < 8; frame++){						
						// Draw strip
						frameMatrix.reset();
						frameMatrix.postTranslate(frame * width / 8f, -halfHeight);
						
						float drawX = (x - animOffset * (3 - frame) - Globals.cameraX) / scaleX;
						float drawY = (y - Globals.cameraY) / scaleY;
						
						// draw frame
						frameMatrix.postTranslate(drawX - halfWidth, drawY);
						frameMatrix.postScale(scaleX, scaleY);
						canvas.drawBitmap(explosionFrames[frame], frameMatrix, paint);					
					}
			}
			break;
		default:
			
			if(frames[(int)frame] != null){
				// On base waves, types 6 and 7 get an extra copy 16 px down and right.
				if(Globals.baseWave && (type==6 || type==7)){
					// Draw offset copy
					matrix.reset();

					matrix.postTranslate(-halfWidth,
							-halfHeight);
					// Translating by the half sizes first makes the rotation turn the sprite about
					// its centre.
					matrix.postRotate(rotation, 0, 0);

					matrix.postTranslate((x - Globals.cameraX + 16)/scaleX, (y - Globals.cameraY + 16)/scaleY);
					matrix.postScale(scaleX, scaleY);
					canvas.drawBitmap(frames[frameIndex], matrix, paint);
				}
								
				// Draw ship	
				matrix.reset();
				matrix.postTranslate(-halfWidth,
						-halfHeight);
				matrix.postRotate(rotation, 0, 0);

				matrix.postTranslate((x - Globals.cameraX)/scaleX, (y - Globals.cameraY)/scaleY);
				matrix.postScale(scaleX, scaleY);
				canvas.drawBitmap(frames[(int)frame], matrix, paint);

							}
			break;
		}

		// The minimap dot is the offset from the player, shrunk so the world spans 32 px, and
		// placed around (96, 32); a ship 240 px right of the player in a 480 px wide world lands
		// at x 112.
		if (view.gameState == 2) {
			switch (type) {
			case 1:
				paint.setARGB(100, 208, 208, 208);
				break;

			case 2:
				paint.setARGB(100, 202, 212, 255);
				break;

			case 3:
				paint.setARGB(100, 255, 24, 254);
				break;

			case 4:
				paint.setARGB(100, 252, 102, 11);
				break;

			case 5:
				paint.setARGB(100, 78, 78, 235);
				break;

			case 6:

				if (!hit) {
					paint.setARGB(100, 78, 235, 105);
				} else {
					paint.setARGB(100, 199, 0, 0);
				}

				break;

			case 7:
				paint.setARGB(100, 199, 137, 63);
				break;
			}

			paint.setStrokeWidth(3);
			if (view.playerShip != null)
				canvas.drawPoint((x - view.playerShip.x)
						/ (Globals.worldWidth / 32) + 96,
						(y - view.playerShip.y)
								/ (Globals.worldHeight / 32) + 32,
						paint);
		}

		// Wraps with a 32 px margin: worldWidth 480 and x 520 give (1096 % 544) - 32 = -24, and x
		// -40 gives (536 % 544) - 32 = 504. Runs inside draw, so hidden ships are never wrapped.
		x = ((x + 32 + Globals.worldWidth + 64) % (Globals.worldWidth + 64)) - 32;
		y = ((y + 32 + Globals.worldHeight + 64) % (Globals.worldHeight + 64)) - 32;
		
		
		}
	}

	@Override
	public boolean update() {

		switch (state) {

		case 0:
			// Motion is zeroed so the ship stays put while it spawns, and scaleY 0 starts it flat.
			moveSpeed = rotation = velocityX = velocityY = frame = direction = 0;

			scaleX = 1;
			scaleY = 0;

			animOffset = 64;
			animSpeed = .1f;
			state = 1;

			break;

		case 1:
			// Speed grows by 0.1 a tick, so animOffset falls from 64 to below 1 after about 35
			// updates, when the ship enters state 2.
			animSpeed += .1;
			animOffset -= animSpeed;

			scaleY = (64 - animOffset) / 64;

			if (animOffset < 1) {
				scaleY = 1;
				scaleX = 1;
				state = 2;
				startTime = System.currentTimeMillis();
			}
			break;

		case 4:
			// Like state 0 this freezes motion, but the strips start together at offset 1 and are
			// pushed apart.
			moveSpeed = rotation = velocityX = velocityY = frame = direction = 0;

			scaleX = 1;
			scaleY = 1;

			animOffset = 1;
			animSpeed = 4;
			state = 5;

			break;
		case 5:
			// Speed falls from 4 by 0.1 a tick, so animOffset passes 64 after about 23 updates.
			animSpeed -= .1;
			animOffset += animSpeed;

			scaleY = (64 - animOffset) / 64;

			if (animOffset > 64) {
				scaleY = 1;
				scaleX = 1;

				// Freeing the slot drops the ship from every static walk, while this object's
				// state stays 5.
				ships[slot] = null;
			}

			break;
		}


		return true;
	}
}
