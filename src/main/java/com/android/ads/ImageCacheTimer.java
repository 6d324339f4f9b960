/*
 * Countdown timer that, on each tick, tries to load the 'ad' image of every ad not yet flagged
 * cached. A loaded bitmap is stored in that ad's JSON along with a cached flag. The timer cancels
 * itself once a tick has loaded an image and the owner reports that the front images are bound.
 */
package com.android.ads;

import android.graphics.Bitmap;
import android.os.CountDownTimer;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

class ImageCacheTimer extends CountDownTimer {
	final ImageCacheStarter parent;

	ImageCacheTimer(ImageCacheStarter parent, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.parent= parent;
	}

	public void onFinish() {

	}

	public void onTick(long millisUntilFinished) {
		Iterator<String> keys= parent.ads.keys();
		boolean cached= false;
		while(keys.hasNext()) {
			String key= keys.next();
			JSONObject ad= parent.ads.optJSONObject(key);
			if(ad != null && !ad.optBoolean("cached")) {
				Bitmap bitmap = parent.owner.getImg(parent.activity, ad, "ad");
				if(bitmap != null) {
					cached= true;
					try {
						ad.put("bitmap", bitmap);
						ad.put("cached", true);
					} catch (JSONException e) {
					}
				}
			}
		}
		// Binding is attempted only on ticks that loaded a new image; a false result keeps the
		// timer polling.
		if(cached && parent.owner.bindFrontImages(parent.activity, parent.view, parent.ads)) {
			cancel();
		}
	}
}
