package com.h.a.z.u.solo;

import android.content.Intent;
import android.net.Uri;

import com.h.a.z.u.Facade;

import standin.ads.SoloStore;

/**
 * The Solo store ad: asks the Solo service for the app it promotes and opens that app's store page.
 */
public final class SoloHelper {

    /** Progress of one store-ad request. */
    public interface SoloListener {
        void onError();

        void onLoading();

        void onSuccess();
    }

    private SoloHelper() {
    }

    /** Reports onLoading, then onSuccess once the store page is opened, or onError. */
    public static void gotoGooglePlay(final SoloListener listener) {
        listener.onLoading();
        SoloStore.request(new SoloStore.Callback() {
            @Override
            public void onAd(String packageName) {
                try {
                    // The context need not be an activity, so FLAG_ACTIVITY_NEW_TASK is needed to
                    // start an activity from it.
                    Facade.context().startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + packageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    listener.onSuccess();
                } catch (RuntimeException e) {
                    listener.onError();
                }
            }

            @Override
            public void onError(String reason) {
                listener.onError();
            }
        });
    }
}
