/*
 * Runs HighScores.uploadScores off the UI thread with the Context of the MainView passed as the
 * first execute argument; any exception it throws is discarded.
 */
package com.calrolix.SinisterPlanetAd;

import android.os.AsyncTask;

public final class SaveTask extends AsyncTask {
	private MainView mainView;

	public SaveTask(MainView view) {
		this.mainView = view;
	}

	@Override
	protected final void onPreExecute() {
	}

	@Override
	protected final Object doInBackground(Object... params) {
		try {		
			HighScores.uploadScores(((MainView) params[0]).getContext());

		}catch(Exception f) {}

		return null;
	}
	
	@Override
	protected final void onPostExecute(Object result){
		
	}
}
