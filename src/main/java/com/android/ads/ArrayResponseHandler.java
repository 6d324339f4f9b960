/*
 * Handles a network response holding a JSON array of app ids. It saves the ids as one
 * comma-separated string with quotes stripped, under list type 5, then asks the owning
 * PromoManager to request the ids that joinNotInstalled returns. Errors are ignored.
 */
package com.android.ads;

import android.content.Context;

import com.android.ads.net.NetUtil;

import org.json.JSONArray;

class ArrayResponseHandler implements NetUtil.ResponseHandler {
	final PromoManager owner;
	final Context context;

	ArrayResponseHandler(PromoManager owner, Context context) {
		this.owner= owner;
		this.context= context;
	}

	@Override
	public void onError(String err) {

	}

	@Override
	public void onSuccess(byte[] body) throws Exception {
		// Bodies of three bytes or fewer are skipped without saving or requesting anything.
		if (body != null && body.length > 3) {
			String text = new String(body);						
			text = text.trim();
			JSONArray appIds = new JSONArray(text);
			if (appIds != null) {
				PromoManager.saveIdList(context, (byte) 5, appIds.join(",").replaceAll("\"", ""));
				owner.requestApps(context, PromoManager.joinNotInstalled(appIds));
			}
		}
	}
}
