/*
 * Stand-in for the Mobclix full-screen ad listener: an ad service is not rebuilt here.
 * These are the callbacks the game implements for its full-screen ad.
 */
package com.mobclix.android.sdk;

/**
 * Listener of the full-screen ad be.
 */
public interface o {

	/** The full-screen ad was loaded. */
	void a(be ad);

	/** The full-screen ad failed to load with the given error code. */
	void c(int code);

	/** The full-screen ad is shown. */
	void d();

	/** The full-screen ad was dismissed. */
	void e();
}
