/*
 * Shows the house ad over the activity of InterstitialAds and reports the result. A promo that is
 * shown is tracked under the position name, or HOUSE_AD when there is no position, with a label
 * for a full or normal show.
 */
package com.h.a.z.s.ad;

import android.app.Activity;

import com.android.ads.Promo;
import com.h.a.z.u.ad.IAd;
import com.h.a.z.u.ad.IAdListener;

/**
 * The house ad: the app's own promo of an app not installed, shown in PromoManager's overlay over the
 * activity that InterstitialAds shows over (its ad image, or its feature image when full).
 */
public final class HouseAds {
    private static final HouseAds instance = new HouseAds();

    private HouseAds() {
    }

    public static HouseAds getInstance() {
        return instance;
    }

    public void show(IAdListener listener) {
        // The short forms show the normal image, not the full one.
        show(false, listener, null);
    }

    public void show(IAdListener listener, IAd.AD_POS pos) {
        show(false, listener, pos);
    }

    /** Reports onAdShow, or onAdFailed when no house ad is cached yet. */
    public void show(boolean full, IAdListener listener, IAd.AD_POS pos) {
        Activity activity = InterstitialAds.getInstance().ctx;
        // With no activity yet the ad counts as not shown, so showMyAd is never called with null.
        boolean shown = activity != null && Promo.Instance().showMyAd(activity, full);
        if (shown) {
            Promo.Instance().trackEvent(pos == null ? "HOUSE_AD" : pos.toString(), full ? "MYAD_FULL_SHOW" : "MYAD_SHOW", 0L);
        }
        // The listener is optional; the tracking happens either way.
        if (listener != null) {
            if (shown) {
                listener.onAdShow();
            } else {
                listener.onAdFailed("no house ad cached");
            }
        }
    }
}
