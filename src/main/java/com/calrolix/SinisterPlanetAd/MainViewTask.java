package com.calrolix.SinisterPlanetAd;

import android.os.AsyncTask;

public final class MainViewTask extends AsyncTask {
	private MainView mainView;

	public MainViewTask(MainView view) {
		this.mainView = view;
	}

	@Override
	protected final void onPreExecute() {
	}

	/**
	 * Runs CompletionStats.saveStats off the UI thread; any exception it throws is discarded unseen.
	 */
	@Override
	protected final Object doInBackground(Object... params) {
		try {
			CompletionStats.saveStats();
		}catch(Exception f) {}

		return null;
	}
	
	@Override
	protected final void onPostExecute(Object result){
		
	}
}
