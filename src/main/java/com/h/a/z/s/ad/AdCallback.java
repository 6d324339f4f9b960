/*
 * Callback an Ad keeps through setCallback; onComplete takes no arguments.
 */
package com.h.a.z.s.ad;

public interface AdCallback {
    void onComplete();
}
