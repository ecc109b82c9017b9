package com.calrolix.SinisterPlanetAd;

import android.content.DialogInterface;

/**
 * CloseListener - creates an OnClickListener for the close dialog.
 * When this object is supplied as a listener with a DialogInterface, it
 * finishes the activity. 
 */
final class CloseListener implements DialogInterface.OnClickListener {
	
	private Program activity;
	
	/**
	 * CloseListener - a CloseListener cannot be created without a reference
	 * to a valid Program object.
	 * 
	 * @param activityReference - reference to the parent activity object
	 */
	CloseListener(Program activityReference) {

		activity = activityReference;
		
	}

	/**
	 * onClick - finish the activity
	 */
	@Override
	public void onClick(DialogInterface arg0, int arg1) {

		// Unlike ExitListener, this finishes the activity without first stopping the drawing
		// thread or releasing assets.
		activity.finish();
		
	} // end onClick()
	
} // end CloseListener
