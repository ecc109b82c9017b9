package com.calrolix.SinisterPlanetAd;

import android.content.DialogInterface;

/**
 * ExitListener - shuts down the game and stops the drawing thread
 */
final class ExitListener implements DialogInterface.OnClickListener {
	
	private Program activity;
	
	/**
	 * ExitListener - an ExitListener cannot be created without a reference
	 * to a valid game activity
	 */
	ExitListener(Program activity2) {

			activity = activity2;
	    	
	    }

	/**
	 * onClick - stop the drawing thread, release assets, and finish the activity
	 */
	@Override
	public void onClick(DialogInterface arg0, int arg1) {

    	// stop the thread first
    	activity.mainView.drawThread.setRunning(false);
		
	    // A fixed one-second pause, not a join, gives the drawing thread time to stop before the
	    // assets are released. It blocks the thread that delivered the click.
	    try 
	    {
	    	// sleep for the thread to stop
	    	Thread.sleep(1000);
	    		    		
	    } catch (InterruptedException e) 
	    {	    		
	    	// If the pause is interrupted, shutdown continues anyway.
	    	e.printStackTrace();
	    	
	    } // end try

	    // release the assets so that they can be reclaimed by the garbage collector
		activity.mainView.releaseAssets();
		
		activity.finish();
		
	} // end onClick()
	
} // end ExitListener
