/*
 * A stand-in for the licence server, which can't be had here. It always refuses: every check
 * gets the "not licensed" response code and no signed data. Nothing makes it answer "licensed".
 */
package com.android.vending.licensing;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

final class LicenseServer {

  /** The response code for "not licensed". */
  static final int NOT_LICENSED = 0x1;

  /**
   * Takes a check for packageName and answers it through listener later, on the main looper,
   * as a service's reply would arrive.
   */
  static void a(final String packageName, final int nonce, final n listener) {
    Log.i("LicenseServer", "Check " + nonce + " for " + packageName + ": not licensed.");
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        // Google Play's service also sends signed data and a signature; both are null here.
        listener.a(NOT_LICENSED, null, null);
      }
    });
  }
}
