/*
 * Button of the Chinese more-apps dialog that opens nothing: it dismisses the dialog and reports
 * onAdHide if a listener is set.
 */
package com.h.a.z.s.ad;

import android.content.DialogInterface;

class ZhCancelListener implements DialogInterface.OnClickListener {
    final MoreAppsDialog owner;

    ZhCancelListener(MoreAppsDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        if (null != owner.listener) {
            owner.listener.onAdHide();
        }
    }
}
