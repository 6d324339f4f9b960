/*
 * Contract for one ad unit: host lifecycle hooks, an optional view, setup from JSON settings with
 * a listener, and a completion callback.
 */
package com.h.a.z.s.ad;

import android.app.Activity;
import android.view.View;

import com.h.a.z.u.ad.IAdListener;

import org.json.JSONObject;

public interface Ad {
	public View getView();

	public void onResume();
	public void onCreate();
    public void onDestroy();
	
	public void initAds(Activity ctx, JSONObject ad, IAdListener listener);

    public void setCallback(AdCallback callback);
}
