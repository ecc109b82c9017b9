package com.calrolix.SinisterPlanetAd;

import android.content.DialogInterface;

/**
 * ResumeListener - creates an OnClickListener for the resume dialog.
 * When this object is supplied as a listener with a DialogInterface, it
 * resumes the game.
 */
final class ResumeListener implements DialogInterface.OnClickListener {
	
	private Program activity;
	
	/**
	 * ResumeListener - a ResumeListener cannot be created without a reference
	 * to a valid Program object.
	 * 
	 * @param activityReference - reference to the parent activity object
	 */
	ResumeListener(Program activityReference) {

		activity = activityReference;
		
	}

	/**
	 * onClick - resume the game
	 */
	@Override
	public void onClick(DialogInterface arg0, int arg1) {

		// The game resumes first, then the thread that delivered the click pauses for one second
		// before onClick returns.
		activity.ResumeGame();
		
	    try 
	    {
	    	// give the game a moment to resume
	    	Thread.sleep(1000);
	    		    		
	    } catch (InterruptedException e) {
	    	
	   		// An interruption only prints a stack trace.
	   		e.printStackTrace();
	   		
	    }
		
	} // end onClick()
	
} // end ResumeListener
