/*
 * Carries one response (code, data, signature) from i onto the checker's handler, and acts on it
 * only if i's callback is still in the checker's collection i.
 */
package com.android.vending.licensing;

import android.util.Log;

final class d implements Runnable {
  private i a;
  private final int b;
  private final String c;
  private final String d;
  
  d(i monitor, int code, String data, String sig) {
      a = monitor;
      b = code;
      c = data;
      d = sig;
  }

  @Override
  public final void run() {
    Log.i("LicenseChecker", "Received response.");
    // Make sure the callback hasn't already timed out.
    if (a.a.i.contains(a.b)) {
      Log.i("LicenseChecker", "Clearing timeout.");
      // Removing i's pending timeout task c keeps it from also running after this response has
      // been handled.
      a.a.f.removeCallbacks(a.c);
      a.b.a(a.a.c, b, c, d);
      o.access$100(a.a, a.b);
    }
  }
}
