/*
 * Runnable that InterstitialAds posts to the UI thread for the MESSAGEBOX mode. It fetches
 * more-apps JSON from Promo and builds an AlertDialog whose language follows the device locale.
 * Separate listener classes handle the two buttons, reading this object's owner and listener.
 * onAdShow is reported when the dialog opens and onAdHide when a button is pressed.
 */
package com.h.a.z.s.ad;

import android.app.AlertDialog;

import com.android.ads.Promo;
import com.h.a.z.u.ad.IAdListener;

import java.util.Locale;

import org.json.JSONObject;

class MoreAppsDialog implements Runnable {
    final InterstitialAds owner;
    final IAdListener listener;

    MoreAppsDialog(InterstitialAds owner, IAdListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            JSONObject data = Promo.Instance().getMoreAppsData(owner.ctx);
            if ( data == null ) {
                // An empty object makes every optString fall back to the built-in title and
                // message.
                data = new JSONObject();
            }
            // Any language code starting with "zh" picks the Chinese text, and every other locale
            // gets English. In both, the decline button is the positive one and the button that
            // opens more apps is the negative one.
            if (Locale.getDefault().getLanguage().startsWith("zh")) {
                new AlertDialog.Builder(owner.ctx)
                        .setTitle(data.optString("title", "更多精彩"))
                        .setMessage(data.optString("desc", "您想要更多精彩游戏和应用吗，请跟我来吧！"))
                        .setPositiveButton("取消", new ZhCancelListener(this))
                        .setNegativeButton("确定", new ZhConfirmListener(this, data))
                        .show();
                // Reported right after show() returns, not on a user action. The button listeners
                // later report onAdHide.
                if (null != listener) {
                    listener.onAdShow();
                }
            } else {
                new AlertDialog.Builder(owner.ctx)
                        .setTitle(data.optString("title", "MORE APPS"))
                        .setMessage(data.optString("desc", "Do you want more excellent apps? So please click yes!"))
                        .setPositiveButton("No, thanks", new EnNoThanksListener(this))
                        .setNegativeButton("Sure, Let's go!", new EnSureListener(this, data))
                        .show();
                if (null != listener) {
                    listener.onAdShow();
                }
            }
        } catch (Exception e) {
            // On failure the error is logged and the listener hears it as a failure.
            e.printStackTrace();
            // The listener receives the exception's text as the failure argument.
            if (null != listener) {
                listener.onAdFailed(e.toString());
            }
        }
    }
}
