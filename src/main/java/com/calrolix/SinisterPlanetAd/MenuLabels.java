package com.calrolix.SinisterPlanetAd;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * A menu of labels, each drawn on an icon, that slide in from the right
 * edge of the screen.
 */
public final class MenuLabels {
	
	private float[] xs;
	private float[] ys;
	private float[] speeds;
	private int offset = 0;
	
	private float rowHeight;
	private float iconHeight;
	
	private Bitmap icon;
	private Context context;

	private Typeface typeface;
	
	/**
	 * This Paint is static and shared by every menu, and both the constructor and draw() change
	 * its typeface and size.
	 */
	static Paint labelPaint;

	String[] labels;

	// the matrix for positioning the icons
	private Matrix matrix = new Matrix();
	private int textSize;
	private float baseline;
	
	/**
	 * MenuLabels - construct a multi label menu using the icon provided
	 * 
	 * @param icon the icon drawn behind each label
	 * @param labels the label texts
	 * @param font the typeface for the labels
	 * @param context the context
	 */
	public MenuLabels(Bitmap icon, String[] labels, Typeface font, Context context) {
		
		if (labelPaint == null) labelPaint = new Paint();
		
		typeface = font; 
		this.labels = labels;
		this.icon = icon;
		textSize = 12;
		rowHeight = icon.getHeight() + 2;
		iconHeight = icon.getHeight();
		this.context = context;
		
		// measure the font for vertical centering of the text
		labelPaint.setTypeface(font);
		labelPaint.setTextSize(textSize);
		// draw() centres the text with this value. Icon height 32 and baseline 10 put the text
		// baseline 21 px below the icon's top.
		baseline = labelPaint.getFontSpacing() - 6;

		xs = new float[labels.length];
		ys = new float[labels.length];
		speeds = new float[labels.length];
		// center the rows vertically
		float minH = 32 + ((Globals.screenHeight/2) - ((labels.length*rowHeight)/2));
        
		// Rows start at 32 + screenHeight/2 minus half the stack height. With screenHeight
		// 480, three rows of 34 px start at 221.
		for (int i = 0; i < labels.length; i++) {
			
			ys[i] = minH;
			// start off screen to the right, each label further out
			xs[i] =  Globals.screenWidth + (i * 128);
			
			float dx = Globals.screenWidth / 3;
			speeds[i] = 4;
			
			// This picks a negative start speed that, gaining 1 per frame in animate(), brings the
			// label from its start to near screenWidth/3. With screenWidth 300, the first label starts at 300
			// with speed -20.
			while (dx < xs[i]) {

				speeds[i]--;
				dx -= speeds[i];
			}
					
			minH += rowHeight;
			
		} // end for
		
	} // end MenuLabels 

	public String labelAt(int y) {
		
		String result = "";
		
		// a label is selected if the input y coordinate is within its icon
		for (int i = 0; i < labels.length; i++) {
			
			// An empty string is returned when y hits no icon. Bounds are inclusive, and the 2 px
			// gaps between rows select nothing.
			if (y >= ys[i] && y <= ys[i]+iconHeight) result = labels[i];	
			
		} // end for
		
		return result;
		
	} // end labelAt
	
	/**
	 * animate - slide the labels in and bounce them at a third of the width
	 */
	public void animate() {
		
		for (int i = 0; i < labels.length; i++) {
			
			// Once past the third with a positive speed above 2, the speed flips to minus half. At
			// 2 or less the label stops just right of screenWidth/3.
			if ( xs[i] <= Globals.screenWidth / 3 || speeds[i] <= 0) {

				xs[i] += speeds[i];
				speeds[i] += 1;
				
			} else {
				
				// bounce back at half speed
				if (speeds[i] > 2) speeds[i] *= -0.5;
							
			}
		}

	} // end animate
	
	/**
	 * draw - blit the menu labels
	 * @param canvas - the canvas to draw to 
	 */
	public void draw(Canvas canvas) {
		
		for (int i = 0; i < labels.length; i++) {

			// Alpha is reset for every row because the text below sets it back to 255.
			labelPaint.setAlpha(100);
			
			matrix.reset();
			matrix.postTranslate(xs[i], ys[i]);
						
			canvas.drawBitmap(icon, matrix, labelPaint);
			
			labelPaint.setTypeface(typeface);
			labelPaint.setTextSize(textSize);
			labelPaint.setARGB(255, 255, 255, 255);
			canvas.drawText(labels[i], xs[i] + 16, ys[i] + iconHeight - (iconHeight - baseline)/2, labelPaint);
			
		} // end for
		
	} // end draw

} // end MenuLabels
