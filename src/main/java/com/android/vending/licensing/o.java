/*
 * Starts licence checks and keeps each one's f in an insertion-ordered set until it is removed, so
 * the oldest waiting check is always first. a(l) draws a nonce, records the check, then hands the
 * package name, nonce and a new i to LicenseServer.a. b() reports a timeout to the head of the
 * set, and access$100 takes a finished check out.
 */
package com.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.security.SecureRandom;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Asks the licence server about this package and passes each outcome to the caller's l, on the
 * main thread.
 */
public final class o {
  /** The device id, handed to f with every answer. */
  final String c;
  /** On the main looper: i arms each timeout here and posts each answer here as a d. */
  final Handler f = new Handler(Looper.getMainLooper());
  /** Checks still waiting, oldest first. */
  final Set<f> i = new LinkedHashSet<f>();
  private final String d;
  private final SecureRandom e = new SecureRandom();

  public o(Context context, String deviceId) {
      c = deviceId;
      d = context.getPackageName();
  }

  /**
   * Starts a check; callback hears the outcome.
   */
  public final void a(l callback) {
    // SecureRandom gives each check a nonce that is hard to predict; two checks may still draw the
    // same int.
    int nonce = e.nextInt();
    f check = new f(callback, nonce, d);
    // Recorded before LicenseServer.a is called, so the check is already waiting whatever that
    // call does next.
    i.add(check);
    Log.i("LicenseChecker", "Checking license.");
    LicenseServer.a(d, nonce, new i(this, check));
  }

  /**
   * A timeout fired (c). Every check has the same delay and the handler runs in order, so the
   * check it belongs to is the oldest one still waiting; c removes it afterwards.
   */
  final void b() {
    if (!i.isEmpty()) {
      i.iterator().next().b();
    }
  }

  static void access$100(o checker, f check) {
      checker.i.remove(check);
  }
}
