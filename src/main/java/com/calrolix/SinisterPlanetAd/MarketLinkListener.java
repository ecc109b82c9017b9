package com.calrolix.SinisterPlanetAd;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * MarketLinkListener - creates an OnClickListener for the market link dialog.
 * When this object is supplied as a listener with a DialogInterface, it
 * creates a new Intent and Uri object and starts a new activity to view the
 * market link.
 */
final class MarketLinkListener implements DialogInterface.OnClickListener {
	
	private Program activity;
	
	/**
	 * MarketLinkListener - a MarketLinkListener cannot be created without a reference
	 * to a valid Program object.
	 * 
	 * @param activityReference - reference to the parent activity object
	 */
	MarketLinkListener(Program activityReference) {

		activity = activityReference;
		
	}

	/**
	 * onClick - start a new activity using the market link defined in strings.xml
	 */
	@Override
	public void onClick(DialogInterface arg0, int arg1) {

		// The link is read from the market_link string resource at click time. ACTION_VIEW lets
		// the system pick an app that can open that URI.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getResources().getString(R.string.market_link)));

		// This only starts the viewer; the game activity is not finished here.
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// No app can open the link: the dialog closes and the game goes on.
		}
		
	} // end onClick()
	
} // end MarketLinkListener
