/*
 * Decline button of the English more-apps dialog: it dismisses the dialog, then reports onAdHide
 * if the dialog has a listener.
 */
package com.h.a.z.s.ad;

import android.content.DialogInterface;

class EnNoThanksListener implements DialogInterface.OnClickListener {
    final MoreAppsDialog owner;

    EnNoThanksListener(MoreAppsDialog owner) {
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
