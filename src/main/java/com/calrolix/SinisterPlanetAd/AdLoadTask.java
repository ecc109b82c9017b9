/*
 * Downloads the high scores off the UI thread, then clears Globals.downloadScores on the UI
 * thread. doInBackground takes the MainView from execute's arguments, not from the stored field,
 * so execute must be given one.
 */
package com.calrolix.SinisterPlanetAd;

import android.os.AsyncTask;

public final class AdLoadTask extends AsyncTask<MainView, Void, Void> {
	private MainView view;

	public AdLoadTask(MainView view) {
		this.view = view;
	}

	@Override
	protected void onPreExecute() {}    
	
	@Override
	protected Void doInBackground(MainView... params) {
		try {
			// Every exception is swallowed, so onPostExecute still runs and clears Globals.downloadScores.
			HighScores.downloadScores(params[0].getContext());
		} catch (Exception e) {
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		Globals.downloadScores = false;
	}
}
