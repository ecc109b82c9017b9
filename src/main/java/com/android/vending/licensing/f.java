/*
 * Each pending licence check has one f, which holds the caller's l, the check's nonce and the
 * package name. The nonce and package name are used here only in log lines. Whether a() receives
 * an answer or b() reports a timeout, f logs the outcome and calls l.a(). So the caller always
 * hears a refusal, and hears it once per call that reaches f.
 */
package com.android.vending.licensing;

import android.util.Log;

/**
 * Judges the server's answer to one check and tells that check's l the outcome.
 */
final class f {
  private final l a;
  /**
   * Random nonce drawn by o for this one check; it appears only in the log text here.
   */
  private final int b;
  private final String c;

  f(l callback, int nonce, String packageName) {
      a = callback;
      b = nonce;
      c = packageName;
  }

  /**
   * Only signed data naming this check's nonce, this package and this device (deviceId, the
   * checker's c) and carrying the publisher's signature could allow. This build holds no key to
   * check a signature against, so no answer can be verified: every answer is a refusal.
   */
  final void a(String deviceId, int code, String data, String sig) {
    Log.i("LicenseValidator", "Check " + b + " for " + c + " answered with code " + code
        + (data == null || sig == null ? " and no signed data." : " and signed data that cannot be verified."));
    this.a.a();
  }

  /**
   * No answer came before the timeout: that is a refusal too.
   */
  final void b() {
    Log.i("LicenseValidator", "Check " + b + " for " + c + " got no answer.");
    a.a();
  }
}
