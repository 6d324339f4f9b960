/*
 * Receives the outcome callbacks of SoloHelper.gotoGooglePlay and records each as a SOLO_AD event
 * with value 0. It neither notifies a caller's listener nor changes InterstitialAds state.
 */
package com.h.a.z.s.ad;

import com.android.ads.Promo;
import com.h.a.z.u.solo.SoloHelper;

class SoloAdListener implements SoloHelper.SoloListener {
    final InterstitialAds owner;

    SoloAdListener(InterstitialAds owner) {
        this.owner = owner;
    }

    @Override
    public void onError() {
        Promo.Instance().trackEvent("SOLO_AD", "ERROR", 0L);
    }

    @Override
    public void onLoading() {
        Promo.Instance().trackEvent("SOLO_AD", "LOADING", 0L);
    }

    @Override
    public void onSuccess() {
        Promo.Instance().trackEvent("SOLO_AD", "SUCCESS", 0L);
    }
}
