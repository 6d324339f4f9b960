package com.h.a.z.u;

import com.h.a.z.u.ad.IAdListener;
import com.h.a.z.u.u.UnityMassager;

/**
 * Sends the events of an interstitial to Unity as OnInterstitialAdShow, OnInterstitialAdClick, OnInterstitialAdHide and
 * OnInterstitialAdFailed, with the event's arguments joined.
 */
class InterstitialAdListener implements IAdListener {
    @Override
    public void onAdClick(Object... args) {
        UnityMassager.Send("OnInterstitialAdClick", Facade4Unity.joinArgs(args));
    }

    @Override
    public void onAdFailed(Object... args) {
        UnityMassager.Send("OnInterstitialAdFailed", Facade4Unity.joinArgs(args));
    }

    @Override
    public void onAdHide(Object... args) {
        UnityMassager.Send("OnInterstitialAdHide", Facade4Unity.joinArgs(args));
    }

    @Override
    public void onAdShow(Object... args) {
        UnityMassager.Send("OnInterstitialAdShow", Facade4Unity.joinArgs(args));
    }
}
