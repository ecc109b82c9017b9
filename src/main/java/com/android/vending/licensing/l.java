package com.android.vending.licensing;

/**
 * Told the outcome of a check started with o.a(l), on the main thread.
 */
public interface l {

  /**
   * The check refused this copy: the server said so, or gave no answer in time.
   */
  void a();
}
