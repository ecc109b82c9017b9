/*
 * Shows short-lived coloured text, with an optional star icon, from a pool of eight. The
 * constructor claims a slot and loads one shared typeface the first time it is needed. updateAll
 * moves each entry and frees its slot once its deadline passes. drawAll fades each entry during
 * its last two seconds and draws a dim box with the text on top, using the view's shared Paint.
 */
package com.calrolix.SinisterPlanetAd;

import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;

public final class FloatingText {
	private static FloatingText[] instances = new FloatingText[8];
	private static int capacity = 8;
	private static Typeface font = null;
	private static Paint paint = new Paint();
	private static Matrix matrix = new Matrix();
	private int red;
	private int green;
	private int blue;
	
	private int alpha;
	private boolean visible = true;
	
	private int slot;
	private long expireTime;
	private float velocityX;
	private float velocityY;
	private float x;
	private float y;
	private float depth;
	private float depthVelocity;
	private boolean fixedOnScreen;
	private String text;
	private int textSize;
	private MainView view;
	private boolean showIcon;
	
	FloatingText(String text, int textSize, float x, float y, long expireTime, int red, int green, int blue, MainView view){
		this (text, textSize, x, y, expireTime, red, green, blue, view, false);
	}
	
	FloatingText(String text, int textSize, float x, float y, long expireTime, int red, int green, int blue, MainView view, boolean showIcon){
		// Grab a free slot
		int i = 0;
		// With all eight slots used, the search stops at index 7 and that entry is overwritten.
		while (instances[i] != null && i<capacity-1){
			i++;
		}
		instances[i] = this;
		slot = i;
		// Member vars
		if (font==null){
			AssetManager manager = view.getContext().getAssets();
			font = Typeface.createFromAsset(manager,"fonts/Smirnof.ttf");
		}

		this.x = x;
		this.y = y;
		// The expireTime argument is a duration in milliseconds, stored as an absolute deadline;
		// for example, 3000 gives now plus 3 seconds.
		this.expireTime = System.currentTimeMillis() + expireTime;
		this.fixedOnScreen = true;
		this.textSize = textSize;
		this.view = view;
		this.red = red;
		this.green = green;
		this.blue = blue;
		this.alpha = 255;
		this.text = text;
		this.showIcon = showIcon;
	}
	
	/**
	 * Always returns true; expiry works by clearing the slot directly, and updateAll ignores the
	 * result.
	 */
	private boolean update(){
		this.x += this.velocityX;
		this.y += this.velocityY;
		this.depth += this.depthVelocity;
		// Expire old text effects
		if ( System.currentTimeMillis() > this.expireTime ){
			// Remove it from the list
			FloatingText.instances[slot] = null;
		}
		return true;
	}
	
	static void updateAll(){
		for(int a=0; a<capacity; a++){
			if (FloatingText.instances[a] != null){
				FloatingText.instances[a].update();
			}
		}
	}
	
	private void draw(Canvas canvas){
		FloatingText item = this;
		// This local hides the static paint field, so all styling goes to the view's Paint, which
		// other drawing shares.
		Paint paint = item.view.paint;
		// Fade out
		if (System.currentTimeMillis() > item.expireTime - 2000){
			// Alpha drops by 4 per draw call, not per unit of time, so from 255 it reaches 0 after
			// 64 draws.
			item.alpha = item.alpha -4;
			if (item.alpha<0){
				item.alpha = 0;
			}
		}
		paint.setTypeface(font);
		paint.setTextSize(item.textSize);
		float length = paint.measureText(item.text);
		float xPos = (item.x - length / 2f);
		float yPos = item.y - item.textSize + 3;
		// Translucent box behind the text
		paint.setARGB((int)(item.alpha * 0.25f), 0, 0, 0);
		canvas.drawRect(xPos ,yPos, xPos + length, item.y + 3, paint);
		
		// Text
		paint.setARGB(item.alpha, item.red, item.green, item.blue);
		float xx, yy;
		if (item.visible){
			if ( item.fixedOnScreen ){
				xx = item.x - (length / 2);
				yy = item.y;
				// Show a star left of the text
				if (item.showIcon){
					canvas.drawBitmap(item.view.starBitmap, xx - 32, item.y - item.textSize + 3, paint);
				}
				canvas.drawText(item.text, xx, yy, paint);
			} else {
				// Only text that is not fixed on screen is shifted by the camera; the constructor
				// sets fixedOnScreen to true.
				xx = ((item.x - (length / 2)) - Globals.cameraX);
				yy = item.y - Globals.cameraY;
				// Show a star left of the text
				if (item.showIcon){
					canvas.drawBitmap(item.view.starBitmap, xx - 32, yy - item.textSize + 3, paint);
				}
				canvas.drawText(item.text, xx, yy, paint);
			}
		}
		
		// reset the paint color back to normal
		paint.setARGB(255, item.red, item.green, item.blue);
	}
	
	static void drawAll(Canvas canvas){
		for(int a=0; a<FloatingText.capacity; a++){
			if (FloatingText.instances[a] != null){
				FloatingText.instances[a].draw(canvas);
			}
		}
	}
}
