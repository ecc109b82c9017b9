package com.calrolix.SinisterPlanetAd;

import android.os.AsyncTask;

public final class SaveTask extends AsyncTask {
	private MainView mainView;

	public SaveTask(MainView ball) {
		this.mainView = ball;
	}

	@Override
	protected final void onPreExecute() {
	}

	/**
	 * params[0] must be a MainView; any upload failure is silently dropped.
	 */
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
