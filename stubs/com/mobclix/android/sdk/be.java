/*
 * Stand-in for the Mobclix full-screen ad: an ad service is not rebuilt here, so it
 * serves no ad. Every request is answered, on the main thread, with a failure, and
 * since no ad is ever loaded, showing does nothing.
 */
package com.mobclix.android.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * A full-screen ad that never loads.
 */
public class be {

	/**
	 * Error code sent to the listener: no ad is available.
	 */
	public static final int NO_AD = -1;

	private o listener;

	public be(Activity activity) {
	}

	/**
	 * Sets the listener told about ad requests.
	 */
	public void a(o listener) {
		this.listener = listener;
	}

	/**
	 * Asks for an ad; the listener later hears on the main thread that the request failed.
	 */
	public void c() {
		final o target = listener;
		if (target == null) return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				target.c(NO_AD);
			}
		});
	}

	/**
	 * Shows the loaded ad; none is ever loaded, so nothing is shown.
	 */
	public void b() {
	}
}
