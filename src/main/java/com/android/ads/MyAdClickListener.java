/*
 * Click handler for the house ad. With no intent it shows the more-games screen. If the intent has
 * an ACT extra of 'WEBVIEW' and a text extra, that text opens in the owner's web view; otherwise
 * the intent itself is started. Only clicks that have an intent are tracked, using the last app
 * id.
 */
package com.android.ads;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.h.a.z.u.Facade;

class MyAdClickListener implements View.OnClickListener {
	final PromoManager owner;
	final Intent intent;
	final Context context;
	
	MyAdClickListener(PromoManager owner, Intent intent, Context context) {
		this.owner= owner;
		this.intent= intent;
		this.context= context;
	}
	public void onClick(View v){
		try{
			if(intent == null)
			{
				Facade.Instance().showMoreGame();
			}
			else
			{
				if(intent.hasExtra("ACT") && intent.hasExtra(Intent.EXTRA_TEXT) &&
						intent.getStringExtra("ACT").equals("WEBVIEW") && intent.getStringExtra(Intent.EXTRA_TEXT) != null){
					owner.showWebView(context, intent.getStringExtra(Intent.EXTRA_TEXT));
				}else {
					context.startActivity(intent);
				}
				owner.trackEvent("INTERSTITIAL_MYAD_CLICK", PromoManager.lastAppId, 0L);
			}
		} catch(Exception ex) {
		}
		// The overlay is cleared even when launching throws, because the exception is swallowed
		// above.
		PromoManager.overlayContainer.removeAllViews();
	}
}
