/*
 * AsyncTask that loads a MainView's assets in the background, then on the UI thread sets that
 * view's gameState to 1 and pendingState to 44.
 */
package com.calrolix.SinisterPlanetAd;

import android.os.AsyncTask;

public final class MainViewLoadTask extends AsyncTask {
	private MainView loadedView;
	  
	private MainView targetView;

	public MainViewLoadTask(MainView view) {
		super();
		targetView = view;
	}

	@Override
  	protected final Object doInBackground(Object... args) {
		// do background work
    	loadedView = ((MainView[]) args)[0];
        
    	// load assets from disk
    	loadedView.loadAssets();
    	
    	return null;
  	}
  
  	@Override
  	protected final void onPreExecute() {
  	}
  
  	@Override
  	protected final void onPostExecute(Object result) {
  		// Runs on the UI thread after doInBackground returns, so loadedView is the view whose
  		// assets were just loaded.
  		loadedView.gameState = 1;
  		loadedView.pendingState = 44;
  	}
}
