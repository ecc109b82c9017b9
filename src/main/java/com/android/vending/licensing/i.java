/*
 * Pairs a checker o with a callback f: the constructor posts timeout task c on o's handler 10000
 * ms out, and each a(...) call reposts its response to that handler as a d.
 */
package com.android.vending.licensing;

import android.util.Log;

final class i extends n {
  final o a;
  final f b;
  Runnable c;
  
  public i(o checker, f callback) {
      super();
      a = checker;
      b = callback;
      c = new c(this);
      Log.i("LicenseChecker", "Start monitoring timeout.");
      a.f.postDelayed(c, 10000L);
  }

  @Override
  public final void a(int code, String data, String sig) {
      // Posting instead of calling directly runs the response on the handler's thread, the same
      // thread the timeout task runs on.
      a.f.post(new d(this, code, data, sig));
  }
}
