package com.calrolix.SinisterPlanetAd;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * StoreLinkListener - creates an OnClickListener for the store link dialog.
 * When this object is supplied as a listener with a DialogInterface, it
 * creates a new Intent and Uri object and starts a new activity to view the
 * store link.
 */
final class StoreLinkListener implements DialogInterface.OnClickListener {
	
	private Program activity;
	
	/**
	 * StoreLinkListener - a StoreLinkListener cannot be created without a reference
	 * to a valid Program object.
	 * 
	 * @param activityReference - reference to the parent activity object
	 */
	StoreLinkListener(Program activityReference) {

		activity = activityReference;
		
	}

	/**
	 * onClick - start a new activity using the market link defined in strings.xml
	 */
	@Override
	public void onClick(DialogInterface arg0, int arg1) {

		// This opens the same market_link resource as MarketLinkListener, through an ACTION_VIEW
		// intent that the system routes to an app handling the URI.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getResources().getString(R.string.market_link)));

		// This only starts the viewer; the activity keeps running.
		activity.startActivity(intent);
		
	} // end onClick()
	
} // end StoreLinkListener
