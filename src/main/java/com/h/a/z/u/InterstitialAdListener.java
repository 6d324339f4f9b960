/*
 * Relays each interstitial event to Unity as soon as it fires and holds no state, so one instance
 * can serve every ad position; the message name tells which event happened, and the joined
 * arguments carry its details.
 */
package com.h.a.z.u;

import com.h.a.z.u.ad.IAdListener;
import com.h.a.z.u.u.UnityMessenger;

/**
 * Sends the events of an interstitial to Unity as OnInterstitialAdShow, OnInterstitialAdClick, OnInterstitialAdHide and
 * OnInterstitialAdFailed, with the event's arguments joined.
 */
class InterstitialAdListener implements IAdListener {
    @Override
    public void onAdClick(Object... args) {
        UnityMessenger.Send("OnInterstitialAdClick", Facade4Unity.joinArgs(args));
    }

    @Override
    public void onAdFailed(Object... args) {
        UnityMessenger.Send("OnInterstitialAdFailed", Facade4Unity.joinArgs(args));
    }

    @Override
    public void onAdHide(Object... args) {
        UnityMessenger.Send("OnInterstitialAdHide", Facade4Unity.joinArgs(args));
    }

    @Override
    public void onAdShow(Object... args) {
        UnityMessenger.Send("OnInterstitialAdShow", Facade4Unity.joinArgs(args));
    }
}
