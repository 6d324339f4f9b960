/*
 * This is a single-method interface, so a lambda taking the coin count can implement it.
 */
package com.h.a.z.u.free;

/**
 * Receives the free coins earned in the offerwall since the last check.
 */
public interface IFreeResultListener {
    void onResult(int result);
}
