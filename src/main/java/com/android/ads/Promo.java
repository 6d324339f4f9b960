/*
 * Eager singleton subclass of PromoManager that logs under the "ads" tag and serves the more-apps
 * dialog's data and its accept action.
 */
package com.android.ads;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.h.a.z.u.Facade;

import org.json.JSONObject;

/**
 * The ad SDK's short entry to PromoManager: the shared instance, logging, and the more-apps
 * dialog's data and action.
 */
public class Promo extends PromoManager {

	private static final Promo instance= new Promo();

	private Promo() {
	}

	public static Promo Instance() {
		return instance;
	}

	public static void println(String msg) {
		Log.i("ads", msg);
	}

	/** The more-apps dialog's data (title, desc, url) from the origin JSON; null if it has none. */
	public JSONObject getMoreAppsData(Activity activity) {
		// The origin JSON is read only on the first call and not while an update runs, so the
		// result may come from an empty origin.
		loadOriginJson(activity);
		return origin.optJSONObject("dialog");
	}

	/** The more-apps dialog's accept: opens the data's url, or more games without one. */
	public void openMoreApps(Activity activity, JSONObject data) {
		// optString gives an empty string when url is missing, which takes the more-games branch.
		String url= data.optString("url");
		if (url.length() > 0)
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		else
			Facade.Instance().showMoreGame();
	}
}
