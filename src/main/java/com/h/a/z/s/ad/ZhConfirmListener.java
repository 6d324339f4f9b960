package com.h.a.z.s.ad;

import android.content.DialogInterface;

import com.android.ads.Promo;

import org.json.JSONObject;

/**
 * Accept button of the Chinese dialog. Passes the dialog data to openMoreApps, dismisses the
 * dialog, then reports onAdHide.
 */
class ZhConfirmListener implements DialogInterface.OnClickListener {
    final MoreAppsDialog dialog;
    final JSONObject data;

    ZhConfirmListener(MoreAppsDialog dialog, JSONObject data) {
        this.dialog = dialog;
        this.data = data;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        Promo.Instance().openMoreApps(dialog.owner.ctx, data);
        dialogInterface.dismiss();
        if (null != dialog.listener) {
            dialog.listener.onAdHide();
        }
    }
}
