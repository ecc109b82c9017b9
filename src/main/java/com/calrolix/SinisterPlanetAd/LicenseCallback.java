/*
 * Passes the licence checker's refusal on to Program. It keeps the activity it was built with and,
 * on a refusal, asks that activity to show dialog 0 unless the activity is already finishing.
 */
package com.calrolix.SinisterPlanetAd;

/**
 * LicenseCallback - hears the outcome of the license check on the main thread.
 * A refusal shows the unlicensed dialog.
 */
final class LicenseCallback implements com.android.vending.licensing.l {
	
	private Program activity;
	
	/**
	 * LicenseCallback - a LicenseCallback cannot be created without a reference
	 * to a valid Program object.
	 * 
	 * @param activityReference - reference to the parent activity object
	 */
	LicenseCallback(Program activityReference) {

		activity = activityReference;
		
	}

	/**
	 * a - the check refused this copy: show dialog 0 (Buy, Quit, Try again)
	 */
	@Override
	public void a() {

		// No dialog for an activity that is going away.
		if (activity.isFinishing())
			return;
		
		// showDialog creates the dialog on first use and reuses it after, so every later refusal
		// shows the same dialog again.
		activity.showDialog(0);
		
	} // end a()
	
} // end LicenseCallback
