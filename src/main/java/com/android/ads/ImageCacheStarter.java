/*
 * Runnable that starts an ImageCacheTimer ticking every 2000 ms for Integer.MAX_VALUE ms, so
 * polling ends only when the timer cancels itself.
 */
package com.android.ads;

import android.app.Activity;
import android.view.View;

import org.json.JSONObject;

class ImageCacheStarter implements Runnable {
	final PromoManager owner;
	final JSONObject ads;
	final Activity activity;
	final View view;
	ImageCacheStarter(PromoManager owner, JSONObject ads, Activity activity, View view) {
		this.owner= owner;
		this.ads= ads;
		this.activity= activity;
		this.view= view;
	}
	public void run() {
		new ImageCacheTimer(this, Integer.MAX_VALUE, 2000).start();
	}
}
