package com.android.vending.licensing;

/**
 * The type k implements. k adds nothing of its own, so this declares nothing either.
 */
interface b {
}
