/*
 * Handles a compressed game list response. The body is inflated, trimmed and parsed as a JSON
 * object, and entries whose value text does not start with '{' are dropped. The remaining entries
 * are saved as the game list, and then the database is saved. Errors are ignored.
 */
package com.android.ads;

import android.content.Context;

import com.android.ads.net.NetUtil;

import java.util.Iterator;

import org.json.JSONObject;

class ObjectResponseHandler implements NetUtil.ResponseHandler {
	final PromoManager owner;
	final Context context;

	ObjectResponseHandler(PromoManager owner, Context context) {
		this.owner= owner;
		this.context= context;
	}

	@Override
	public void onError(String error) {

	}

	@Override
	public void onSuccess(byte[] raw) throws Exception {
		if (raw != null && raw.length > 3) {
			byte[] body = PromoManager.inflate(raw);
			String text = new String(body);
			//trim the extra characters
			text = text.trim();
			JSONObject data = new JSONObject(text);
			if (data != null) {
				Iterator<String> keys = data.keys();
				JSONObject filtered = new JSONObject();
				//keep only the entries whose value is a JSON object
				while(keys.hasNext())
				{
					String key = keys.next();
					String valStr = data.optString(key);
					// A value such as 42 or "abc" is skipped; a nested object is re-parsed from
					// its text form.
					if(valStr.indexOf("{")==0){
						JSONObject val = new JSONObject(valStr);
						if(val != null)
						{
							filtered.put(key, val);
						}
					}
				}
				owner.saveGameList(context, filtered);
				PromoManager.saveDB();
			}
		}
	}
}
