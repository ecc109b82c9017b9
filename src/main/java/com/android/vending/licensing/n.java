/*
 * One abstract hook receives the raw reply: code, data and signature, and returns nothing.
 */
package com.android.vending.licensing;

/**
 * What the licence server answers through: a response code, the signed response data and its
 * signature. i is the one kind there is.
 */
abstract class n {

  abstract void a(int code, String data, String sig);
}
