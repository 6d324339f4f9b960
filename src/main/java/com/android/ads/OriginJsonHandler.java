/*
 * Handles the origin JSON download. Both outcomes clear the shared updating flag and reload the
 * origin JSON. On success, a body longer than three bytes is inflated, trimmed and stored under
 * ORIGIN_JSON. originLoaded is cleared before the reload, and the database is saved afterwards.
 */
package com.android.ads;

import android.content.Context;

import com.android.ads.net.NetUtil;

class OriginJsonHandler implements NetUtil.ResponseHandler {
	final PromoManager owner;
	final Context context;

	OriginJsonHandler(PromoManager owner, Context context) {
		this.owner= owner;
		this.context= context;
	}

	@Override
	public void onError(String err) {
		PromoManager.updating = false;
		owner.loadOriginJson(context);
	}

	@Override
	public void onSuccess(byte[] data) throws Exception {
		PromoManager.updating = false;
		if (data != null && data.length > 3) {
			byte[] body = PromoManager.inflate(data);
			String text = new String(body);
			text = text.trim();
			PromoManager.putDB("ORIGIN_JSON", text);
		}
		owner.originLoaded= false;
		owner.loadOriginJson(context);
		PromoManager.saveDB();
	}
}
