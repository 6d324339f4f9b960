/*
 * Default Ad implementation whose view and lifecycle hooks do nothing. initAds stores the
 * Activity, settings and listener, records whether the screen is large, and clears showing. When
 * an ad closes, it is torn down through onDestroy and its adPosition is handed back to
 * AdPositionManager.
 */
package com.h.a.z.s.ad;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

import com.h.a.z.u.ad.IAd;
import com.h.a.z.u.ad.IAdListener;

import org.json.JSONObject;

abstract class BaseAd implements Ad {
	public int adPosition;
	protected Activity ctx;
	protected JSONObject settings;
	protected IAdListener listener;
    protected AdCallback callback;
    protected boolean largeScreen = false;
    protected boolean showing = false;

    @Override
    public void setCallback(AdCallback callback) {
        this.callback = callback;
    }

    public void setBannerSize(IAd.BANNER_SIZE size) {

    }

    /**
     * Masks out the size bits of screenLayout, so both large and extra-large layouts count as
     * large.
     */
    protected boolean isLargeScreen(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

	@Override
    public View getView() {
		return null;
	}

    @Override
    public void onResume() {
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {
    }

	@Override
    public void initAds(Activity ctx, JSONObject ad, IAdListener listener) {
        // Read from the passed Activity, so it is valid before ctx is stored, and is recomputed on
        // every init.
        largeScreen = isLargeScreen(ctx);
		this.ctx = ctx;
		this.settings = ad;
		this.listener = listener;
		this.showing = false;
	}
	
	protected void onAdClosed() {
		// Teardown runs before the position is released, so the slot is freed only after this ad's
		// resources are gone.
		onDestroy();
		AdPositionManager.getInstance().release(adPosition);
	}

}
