package com.calrolix.SinisterPlanetAd;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * GameStateHandler - This handler controls the state of the ad display on
 * behalf of the View element of the application.
 */
final class GameStateHandler extends Handler {

	private Program activity;
	
	GameStateHandler(Program activity2) {
		
		activity = activity2;
		
	}

	@Override
	public void handleMessage(Message msg) {
		
		// Message codes are 1 to refresh while shown, 2 to show and 3 to hide; other codes are
		// ignored. bannerSelected turns repeated show or hide messages into no-ops.
		switch (msg.what) {
		
			// refresh the ad while it is shown
			case 1:
				
				if ( activity.bannerSelected ) {
					
					// refresh the ad
					activity.adView.a();
					activity.bannerView.c();

				}

				break;
				
			// show the ad
			case 2: 
			
				if ( !activity.bannerSelected ) {
					
					// refresh the ad
					activity.adView.a();
					activity.bannerView.c();
					
					if ( activity.adFailed ) {

						activity.adView.setVisibility(View.VISIBLE);
						activity.bannerView.setVisibility(View.GONE);
						
						activity.fullScreenAd.b();
						
					}
					
					// This is checked after adFailed, so if both flags are set, these visibilities
					// win. If neither is set, both views keep their visibility.
					if ( activity.adLoaded ) {
						
						activity.adView.setVisibility(View.GONE);
						activity.bannerView.setVisibility(View.VISIBLE);
					}

					activity.bannerSelected = true;
				}

				break;

			// hide the ad
			case 3:
				
				if ( activity.bannerSelected ) {
					
					// hide the ad
					activity.adView.setVisibility(View.GONE);
					activity.bannerView.setVisibility(View.GONE);

					activity.bannerSelected = false;
				}

				break;

		} // end switch()
		
	} // end handleMessage()
	
} // end GameStateHandler
