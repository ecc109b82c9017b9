package com.calrolix.SinisterPlanetAd;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

/**
 * Shot - a pooled shot fired by the player (kind 0) or by an alien (kind 1),
 * drawn as a short fading streak.
 */

public final class Shot extends Particle
{

	private int strokeWidth2;
    
	private float originX;
	private float originY;

    /**
     * Alien shots search from index 0 and player shots from 16 (capacity2/4), so the low quarter
     * holds only alien shots.
     */
    public static int capacity2 = 64;
    public static Shot[] pool = new Shot[capacity2];

    /**
     * One Paint is shared by every shot, and draw() sets its colour and width before each segment.
     */
    private static Paint paint6 = new Paint();
   
	public boolean active = true;
	public int kind; 
    
    /**
     * Shot - private constructor for a new shot with the specified start point,
     * color, velocity, width and kind
     * 
     * @param startx
     * @param starty
     * @param red2
     * @param green2
     * @param blue2
     * @param velx
     * @param vely
     * @param width2
     * @param kind2
     */
    private Shot(float startx, float starty, float red2, float green2, float blue2, float velx, float vely, int width2, int kind2)
    {
    	super(startx, starty, red2, green2, blue2, velx, vely, 0, 0, 255, 0, 1, 0, false);
    	
    	kind = kind2;
    	strokeWidth2 = width2;

    	originX = startx;
        originY = starty;
        
        paint6.setARGB(this.getAlpha(), this.getRed(), this.getGreen(), this.getBlue());
        paint6.setStrokeWidth(2.0f);
        
        if ( kind2 == 0 )
        	SoundManager.playSoundAtVolume(R.raw.shoot, 0.15f);
        
        if ( kind2 == 1 )
        	SoundManager.playSoundAtVolume(R.raw.alien_shoot, 1.0f);
        
    } // end Shot (private constructor)

  
    /**
     * spawn - spawn a new Shot into the pool
     * 
     * @param startx
     *            x coordinate to start at
     * @param starty
     *            y coordinate to start at
     * @param red2
     *            red color component
     * @param green2
     *            green color component
     * @param blue2
     *            blue color component
     * @param velx
     *            horizontal velocity
     * @param vely
     *            vertical velocity
     * @param width2
     *            stroke width of the streak
     * @param kind2
     *            0 for a player shot, 1 for an alien shot
     */
    public static void spawn(float startx, float starty, float red2, float green2, float blue2, float velx, float vely, int width2, int kind2)
    {

    	try
    	{

    		int slot = 0;

    		// player shots use the upper part of the pool
    	    if ( kind2 == 0 ) slot = capacity2 / 4;
    	    
    	    boolean found = false;

    	    // The scan stops at the first inactive shot, which is reused, or at the first empty
    	    // slot, which is filled below.
    	    while ( !found && pool[slot] != null && slot < capacity2 - 1)
    	    {

    	    	if ( pool[slot].active == false )
    	    	{ 
    	    		// reuse the shot at this slot
    	    		pool[slot].active = true;
    	    		found = true;
    	    	} else {
    	    		slot++;
    	    	} // end if

    	    } // end while   
    	    
    	    // pool is full
    	    if ( slot == capacity2-1 )
    	    {
    	    	// Reaching the last index counts as a full pool: that index is never used and the
    	    	// shot is dropped.
    	    	return;
    	    }

    	    if ( slot < capacity2-1)
    	    {

    	    	if ( pool[slot] == null )
    	    	{

    	    		// create a new shot at the empty slot
    	    		pool[slot] = new Shot(startx, starty, red2, green2, blue2, velx, vely, width2, kind2);

    	    	} 

    	    } // end if   

    		// Every field is reset here, so a reused shot keeps nothing from its previous flight.
    		pool[slot].slot = slot;

    		pool[slot].kind = kind2;

    		pool[slot].strokeWidth2 = width2;

    		pool[slot].x = startx;
    		pool[slot].y = starty;

    		pool[slot].originX = startx;
    		pool[slot].originY = starty;

    		pool[slot].velocityX = velx;
    		pool[slot].velocityY = vely;

    		pool[slot].accelerationX = 0.0f;
    		pool[slot].accelerationY = 0.0f;

    		pool[slot].alpha = 255.0f;
    		pool[slot].fadeRate = 0.0f;
    		pool[slot].strokeWidth2 = width2;

    		pool[slot].red = red2;
    		pool[slot].green = green2;
    		pool[slot].blue = blue2;

    		pool[slot].active = true;

    		paint6.setARGB(pool[slot].getAlpha(), pool[slot].getRed(), pool[slot].getGreen(), pool[slot].getBlue());
    		paint6.setStrokeWidth(2.0f);

    		// play the 'shoot' sound
    		if ( kind2 == 0 ) {
    			
    			SoundManager.playSoundAtVolume(R.raw.shoot, 0.3f);
    		}

    		// play another 'shoot' sound for the alien player
    		if ( kind2 == 1 ) SoundManager.playSoundAtVolume(R.raw.alien_shoot, 1.0f);

    	} catch (Exception e) 
    	{
    		// Any exception while spawning is logged and the shot is dropped.
    		Log.e("Exception", e.toString());
    	}

    } // end Shot.spawn


    static void drawAll(Canvas canvas)
    {

    	for (int pos = 0; pos < capacity2; pos++)
    	{	
    		if (pool[pos] != null)
    		{
    			if (pool[pos].active == true)
    				pool[pos].draw(canvas);
    		} // end if
    	} // end for

    } // end drawAll

    static void updateAll()
    {

    	for (int pos = 0; pos < capacity2; pos++)
    	{	
    		if (pool[pos] != null)
    		{
    			if (pool[pos].active == true)
    			{
    				// A shot leaving the view is only marked inactive. The object stays in the
    				// pool for spawn() to reuse.
    				if (pool[pos].update() == false) pool[pos].active = false;
    			} // end if
    		} // end if
    	} // end for

    } // end updateAll

    
	/**
	 * remove - mark this shot's pool slot as inactive
	 */
	@Override
	public void remove()
    {
		// This uses the slot index that spawn() stored.
		pool[slot].active = false;
    } // end remove
	
    /**
     * draw - draw the shot as a streak of fading line segments
     */
	@Override 
    public void draw(Canvas canvas)
    {

    	if (active)
    	{

    		float dx = Math.abs(originX - x);
    		float dy = Math.abs(originY - y);
    		
    		// Example: after 256 px travelled, length is 2. At velocity (10, 0), the segments then
    		// span 0 to 20, 20 to 40 and 40 to 60 px behind the head.
    		float hypot = (float)Math.sqrt(dx*dx+dy*dy);
    		
    		// the streak grows with the distance travelled
    		float length = hypot / 128.0f;
    		
    		int kStreakLength = 3;
    		
        	int stroke = strokeWidth2; 
        		
    		for(int index = 0; index < kStreakLength; index++)
    		{
    			// Segment alpha falls 255, 175, 95 from head to tail, and only the head gets the
    			// full stroke width.
    			paint6.setARGB(255 - index * 80, getRed(), getGreen(), getBlue());
    			
    			if (index == 0 ) 
    			{
    				paint6.setStrokeWidth(stroke);
    			} else {
    				paint6.setStrokeWidth(stroke-1);
    			}

    			// The cap of 3 keeps the streak at most nine velocity steps long.
    			length = Math.min(3.0f, length);
    			
    			canvas.drawLine(getX()-Globals.cameraX - (velocityX * index * (length) ), getY()-Globals.cameraY - ( velocityY * index * (length) ), getX()-Globals.cameraX - (velocityX * (index + 1.0f) * (length) ), getY()-Globals.cameraY - ( velocityY * (index+1) * (length) ),paint6);
   			
    		}

    	} // end if

    } // end draw


	/**
	 * update - move the shot; returns false once it has left the view
	 */
	@Override 
    public boolean update()
    {
    	if (active == false)
    	{
    		return (true);
    	} else {

    		x += velocityX;
    		y += velocityY;
    		velocityX += accelerationX;
    		velocityY += accelerationY;
    		alpha += fadeRate;

        		// The view box starts at (cameraX, cameraY) and is Globals.screenWidth wide and
        		// Globals.screenHeight high.
        		if ( x < Globals.cameraX || y < Globals.cameraY || x > Globals.cameraX + Globals.screenWidth || y > Globals.cameraY + Globals.screenHeight )
        		{
        			return false;
        		} else {
        			return true;
        		}

    	} // end if

    } // end update

} // end Shot
