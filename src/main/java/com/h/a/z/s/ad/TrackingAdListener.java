/*
 * Wraps the caller's listener for one provider request. It records click, failure and show events
 * under the current position and the slot's provider name, then forwards each event. A failure
 * also starts the owner's retry, and a show releases the owner's pending-request flag.
 */
package com.h.a.z.s.ad;

import com.android.ads.Promo;
import com.h.a.z.u.ad.IAdListener;

class TrackingAdListener implements IAdListener {
    final InterstitialAds owner;
    final int index;
    final IAdListener delegate;

    TrackingAdListener(InterstitialAds owner, int index, IAdListener listener) {
        this.owner = owner;
        this.index = index;
        this.delegate = listener;
    }

    @Override
    public void onAdClick(Object... objects) {
        // The category is read from mPosition when the event fires, while the provider comes from
        // the slot index captured at request time.
        Promo.Instance().trackEvent(owner.mPosition.toString(), owner.ads[index].getName() + "_CLICK", 0L);
        if (null != delegate) {
            delegate.onAdClick(objects);
        }
    }

    @Override
    public void onAdFailed(Object... objects) {
        Promo.Instance().trackEvent(owner.mPosition.toString(), owner.ads[index].getName() + "_FAILED", 0L);
        if (null != delegate) {
            delegate.onAdFailed(objects);
        }

        // Runs after the delegate has heard the failure, so a retry or house-ads fallback follows
        // the caller's own failure handling.
        owner.switchToNextMode(delegate);
    }

    @Override
    public void onAdHide(Object... objects) {
        if (null != delegate) {
            delegate.onAdHide(objects);
        }
    }

    @Override
    public void onAdShow(Object... objects) {
        // Cleared first so a new show() request is no longer blocked once this ad is on screen.
        owner.adShowing = false;
        Promo.Instance().trackEvent(owner.mPosition.toString(), owner.ads[index].getName() + "_SHOW", 0L);
        if (null != delegate) {
            delegate.onAdShow(objects);
        }
    }
}
