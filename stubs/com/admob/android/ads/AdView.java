/*
 * Stand-in for the AdMob banner view: an ad service is not rebuilt here, so this
 * view serves no ad. It only lets the game's layout inflate it and its code run.
 */
package com.admob.android.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * An empty banner view; asking it for an ad does nothing.
 */
public class AdView extends View {

	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Asks for an ad. The stand-in serves none and has no one to tell.
	 */
	public void a() {
	}
}
