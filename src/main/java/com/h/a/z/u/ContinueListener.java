/*
 * Handles a dialog button click: it shows a short "continue" toast using the facade's context,
 * closes the dialog, and then reports the ad as hidden.
 */
package com.h.a.z.u;

import android.content.DialogInterface;
import android.widget.Toast;

import com.h.a.z.u.ad.IAdListener;

class ContinueListener implements DialogInterface.OnClickListener {

    private final Facade facade;
    private final IAdListener listener;

    ContinueListener(Facade facade, IAdListener listener) {
        this.facade = facade;
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface di, int which) {
        Toast.makeText(facade.getContext(), "continue", Toast.LENGTH_SHORT).show();
        di.dismiss();
        // The listener may be null; in that case the click only shows the toast and dismisses the
        // dialog.
        if (listener != null) {
            listener.onAdHide();
        }
    }
}
