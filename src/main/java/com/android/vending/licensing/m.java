package com.android.vending.licensing;

/**
 * Interface with a single method a() that returns a boolean.
 */
public interface m {
	
	boolean a();
	
}
