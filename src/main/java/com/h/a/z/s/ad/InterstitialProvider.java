/*
 * The single AdProvider instance for the interstitial network, named INTERSTITIAL in its
 * not-enabled failure message.
 */
package com.h.a.z.s.ad;

import standin.ads.AdNetwork;

/** The interstitial network; its unit is set under "interstitial" in the settings. */
public final class InterstitialProvider extends AdProvider {
    private static final InterstitialProvider instance = new InterstitialProvider();

    private InterstitialProvider() {
        super("INTERSTITIAL", "interstitial", AdNetwork.INTERSTITIAL);
    }

    public static InterstitialProvider getInstance() {
        return instance;
    }
}
