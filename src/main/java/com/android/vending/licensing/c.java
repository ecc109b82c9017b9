/*
 * Timeout task that i posts with a delay; when run, it logs the timeout, calls b() on i's checker,
 * then passes that checker and i's callback to o.access$100.
 */
package com.android.vending.licensing;

import android.util.Log;

final class c implements Runnable {
  private i a;

  c(i monitor) {
      a = monitor;
  }

  @Override
  public final void run() {
    Log.i("LicenseChecker", "Check timed out.");
    a.a.b();
    o.access$100(a.a, a.b);
  }
}
