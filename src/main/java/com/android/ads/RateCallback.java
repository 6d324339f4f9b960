/*
 * Callback that calls PromoManager.rate with its context only when the reported value is 'left';
 * any other value does nothing.
 */
package com.android.ads;

import android.content.Context;

import com.h.a.z.u.Facade;

class RateCallback implements Facade.ICallbackListener {
	final PromoManager owner;
	final Context context;
	
	RateCallback(PromoManager owner, Context context) {
		this.owner= owner;
		this.context= context;
	}
	
	public void callback(String data) {
		if (data.equals("left")) {
			PromoManager.rate(context);
		}
	}
}
