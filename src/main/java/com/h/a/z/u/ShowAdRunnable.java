/*
 * When run, it maps the mode code through IAd.AD_MODE.valueOf and calls Facade4Unity's banner show
 * or interstitial show, passing the position code unchanged.
 */
package com.h.a.z.u;

import com.h.a.z.u.ad.IAd;

/**
 * Shows a banner or an interstitial (IAd.AD_MODE code adType) at the position code adPos.
 */
class ShowAdRunnable implements Runnable {
    private final int adType;
    private final int adPos;

    ShowAdRunnable(int adType, int adPos) {
        this.adType = adType;
        this.adPos = adPos;
    }

    @Override
    public void run() {
        // Any code other than 1 counts as BANNER because valueOf falls back to it, so 0, 7 or -1
        // all show a banner.
        if (IAd.AD_MODE.valueOf(adType) == IAd.AD_MODE.BANNER) {
            Facade4Unity.ShowBanner(adPos);
        } else {
            Facade4Unity.ShowInterstitial(adPos);
        }
    }
}
