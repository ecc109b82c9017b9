/*
 * Handles the Try again button of the unlicensed dialog. Whatever dialog and button index arrive,
 * onClick only calls Program.access$200 with the activity it holds. LaunchTest expects that call
 * to run the licence check again and, after another refusal, to show dialog 0 again.
 */
package com.calrolix.SinisterPlanetAd;

import android.content.DialogInterface;

/**
 * ReTryListener - creates an OnClickListener for the unlicensed dialog's Try again button.
 * When this object is supplied as a listener with a DialogInterface, it
 * starts the license check again.
 */
final class ReTryListener implements DialogInterface.OnClickListener {
	
	private Program activity;
	
	/**
	 * ReTryListener - a ReTryListener cannot be created without a reference
	 * to a valid Program object.
	 * 
	 * @param activityReference - reference to the parent activity object
	 */
	ReTryListener(Program activityReference) {

		activity = activityReference;
		
	}

	/**
	 * onClick - run the license check again
	 */
	@Override
	public void onClick(DialogInterface arg0, int arg1) {

		// A refusal shows the unlicensed dialog again.
		Program.access$200(activity);
		
	} // end onClick()
	
} // end ReTryListener
