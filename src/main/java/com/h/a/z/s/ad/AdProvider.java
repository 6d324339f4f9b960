/*
 * Wraps one AdNetwork. init picks the unit from the settings, show loads an ad and then displays
 * it through a single listener that forwards the network's events, and the lifecycle methods pass
 * their step to the network by name. The dialog of a shown ad is kept so that onDestroy can
 * dismiss it.
 */
package com.h.a.z.s.ad;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

import com.h.a.z.u.ad.IAd;
import com.h.a.z.u.ad.IAdListener;

import org.json.JSONObject;

import standin.ads.AdNetwork;

/**
 * One ad network behind InterstitialAds' slots. It is enabled when the settings name its ad unit (under
 * its key) and the network is available; show loads one ad and shows it over the activity, reporting
 * shown, clicked, hidden or failed to the listener.
 */
public abstract class AdProvider {
    private final String name;
    private final String key;
    private final AdNetwork network;
    private Activity activity;
    private String unit;
    private Dialog showing;

    protected AdProvider(String name, String key, AdNetwork network) {
        this.name = name;
        this.key = key;
        this.network = network;
    }

    public boolean isEnabled() {
        return unit != null && network.available;
    }

    public String getName() {
        return name;
    }

    public void init(Activity activity, JSONObject ad) {
        this.activity = activity;
        JSONObject conf = ad == null ? null : ad.optJSONObject(key);
        // A missing key object or unit leaves unit null, which disables the provider.
        unit = conf == null ? null : conf.optString("unit", null);
    }

    public void show(final IAdListener listener, IAd.AD_POS pos) {
        if (!isEnabled()) {
            // The failure is posted to the main thread, so the listener never hears it from inside
            // show itself.
            new Handler(Looper.getMainLooper()).post(() -> listener.onAdFailed(name + " is not enabled"));
            return;
        }
        network.load(unit, new AdNetwork.Listener() {
            @Override
            public void onLoaded() {
                // The same listener is passed on, so the shown, clicked and closed events reach
                // the methods below.
                showing = network.show(activity, this);
            }

            @Override
            public void onFailed(String reason) {
                listener.onAdFailed(reason);
            }

            @Override
            public void onShown() {
                listener.onAdShow();
            }

            @Override
            public void onClicked() {
                listener.onAdClick();
            }

            @Override
            public void onClosed() {
                // Cleared on close so that onDestroy does not dismiss an ad that is already gone.
                showing = null;
                listener.onAdHide();
            }
        });
    }

    public void onResume(Activity activity) {
        // Later shows display over this activity instead of the one given to init.
        this.activity = activity;
        network.lifecycle("resume");
    }

    public void onCreate() {
        network.lifecycle("create");
    }

    public void onStart() {
        network.lifecycle("start");
    }

    public void onPause() {
        network.lifecycle("pause");
    }

    public void onStop() {
        network.lifecycle("stop");
    }

    /** Closes an ad still showing. */
    public void onDestroy() {
        network.lifecycle("destroy");
        if (showing != null) {
            showing.dismiss();
        }
    }
}
