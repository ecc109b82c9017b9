/*
 * Final class implementing b that declares no members of its own.
 */
package com.android.vending.licensing;

public final class k implements b {
}
