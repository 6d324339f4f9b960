/*
 * Click handler for interstitial front tiles, where the clicked view's content description is the
 * key of its app in the ads JSON. Each click is tracked first. If the app's image is cached and
 * its package is not installed, a view intent is built and started. Otherwise the host app's own
 * 'android.intent.action.MG' action is launched.
 */
package com.android.ads;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.h.a.z.u.df.PluginConfig;

import org.json.JSONException;
import org.json.JSONObject;

class InterstitialClickListener implements View.OnClickListener {
	
	final PromoManager owner;
	final JSONObject ads;
	final Activity activity;
	
	InterstitialClickListener(PromoManager owner, JSONObject ads, Activity activity) {
		this.owner= owner;
		this.ads= ads;
		this.activity= activity;
	}

	public void onClick(View v) {
		String key = v.getContentDescription().toString();
		JSONObject appJSON= ads.optJSONObject(key);
		String packageName= appJSON.optString("android");
		owner.trackEvent("INTERSTITIAL_FRONT_CLICK", appJSON.optString("appid"), 0L);
		if(appJSON.optBoolean("cached") && !PromoManager.hasPackage(activity, packageName, false)){
			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri adUri = null;
			try {
				adUri = PromoManager.parseAdUri(appJSON);
			} catch (JSONException e) {
			}
			// If no ad URI can be parsed, setIntentData fills the intent for the configured
			// platform. If that throws, the fallback is the same MG intent the else branch uses.
			if(adUri != null) {
				intent.setData(adUri);
			} else {
				try {
					PromoManager.setIntentData(activity, appJSON, intent, PluginConfig.CONF_PLATFORM);
				} catch (JSONException e) {
					intent= new Intent();
					intent.setPackage(activity.getPackageName());
					intent.setAction("android.intent.action.MG");
				}
			}
			
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			activity.startActivity(intent);
		} else {
			Intent goIntent= new Intent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			goIntent.setPackage(activity.getPackageName());
			goIntent.setAction("android.intent.action.MG");
			activity.getApplicationContext().startActivity(goIntent);
		}
	}
}
