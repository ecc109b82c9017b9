package com.calrolix.SinisterPlanetAd;

import android.content.DialogInterface;

/**
 * DismissListener - a dialog button listener that does nothing
 */
final class DismissListener implements DialogInterface.OnClickListener {
	
	private Program activity;
	
	/**
	 * DismissListener - a DismissListener cannot be created without a reference
	 * to a valid game activity
	 * 
	 * @param activity2 - reference to the parent activity object
	 */
	DismissListener(Program activity2) {

		// Only the activity is stored here. onClick has an empty body, so pressing the button
		// changes no game state.
		activity = activity2;
		
	}

	/**
	 * onClick - for this dialog, do nothing
	 */
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		
	} // end onClick()
	
} // end DismissListener
