/*
 * Stand-in for the Mobclix banner view: an ad service is not rebuilt here, so this
 * view serves no ad. Every request is answered, on the main thread, with a failure.
 */
package com.mobclix.android.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

/**
 * An empty banner view whose ad requests always fail.
 */
public class MobclixMMABannerXLAdView extends View {

	/**
	 * Error code sent to the listener: no ad is available.
	 */
	public static final int NO_AD = -1;

	private ck listener;

	public MobclixMMABannerXLAdView(Context context) {
		super(context);
	}

	public MobclixMMABannerXLAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Sets the listener told about ad requests.
	 */
	public void a(ck listener) {
		this.listener = listener;
	}

	/**
	 * Asks for an ad; the listener later hears on the main thread that the request failed.
	 */
	public void c() {
		final ck target = listener;
		if (target == null) return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				target.a(NO_AD);
			}
		});
	}
}
