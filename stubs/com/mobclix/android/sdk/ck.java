/*
 * Stand-in for the Mobclix banner listener: an ad service is not rebuilt here.
 * These are the callbacks the game implements for its banner view.
 */
package com.mobclix.android.sdk;

/**
 * Listener of MobclixMMABannerXLAdView.
 */
public interface ck {

	/** An ad was loaded. */
	void a();

	/** The ad request failed with the given error code. */
	void a(int code);

	/** The ad was touched. */
	void b();

	/** The request returned an open allocation code; true if the listener handled it. */
	boolean b(int code);

	/** Keywords for ad targeting. */
	String c();

	/** A custom ad answered a touch with this string. */
	void a(String response);
}
