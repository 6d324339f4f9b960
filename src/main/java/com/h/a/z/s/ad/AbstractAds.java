/*
 * Base state for ads shown at positions: initAds stores the activity and show stores the position.
 * The settings JSON and the listener are not read here, and each lifecycle step is left to
 * subclasses.
 */
package com.h.a.z.s.ad;

import android.app.Activity;

import com.h.a.z.u.ad.IAd;
import com.h.a.z.u.ad.IAdListener;

import org.json.JSONObject;

/**
 * Base of an ad type that shows at positions: it keeps the activity the ads show over and the position
 * of the current show, and takes the activity's lifecycle.
 */
public abstract class AbstractAds {
    protected Activity ctx;
    /** The position of the current show. */
    protected IAd.AD_POS mPosition;

    public void initAds(Activity ctx, JSONObject ad) {
        this.ctx = ctx;
    }

    public void show(IAdListener callback, IAd.AD_POS pos) {
        mPosition = pos;
    }

    public abstract void resumeAds(Activity ctx);

    public abstract void onCreate();

    public abstract void onStart();

    public abstract void onPause();

    public abstract void onStop();

    public abstract void onDestroy();
}
