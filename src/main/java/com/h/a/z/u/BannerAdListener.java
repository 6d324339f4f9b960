/*
 * Forwards each banner event to Unity under a fixed message name. Facade4Unity.joinArgs flattens
 * the event's arguments into one string, so any number of arguments arrives as a single payload.
 */
package com.h.a.z.u;

import com.h.a.z.u.ad.IAdListener;
import com.h.a.z.u.u.UnityMessenger;

/**
 * Sends the events of a banner to Unity as OnBannerAdShow, OnBannerAdClick, OnBannerAdHide and
 * OnBannerAdFailed, with the event's arguments joined.
 */
class BannerAdListener implements IAdListener {
    @Override
    public void onAdClick(Object... args) {
        UnityMessenger.Send("OnBannerAdClick", Facade4Unity.joinArgs(args));
    }

    @Override
    public void onAdFailed(Object... args) {
        UnityMessenger.Send("OnBannerAdFailed", Facade4Unity.joinArgs(args));
    }

    @Override
    public void onAdHide(Object... args) {
        UnityMessenger.Send("OnBannerAdHide", Facade4Unity.joinArgs(args));
    }

    @Override
    public void onAdShow(Object... args) {
        UnityMessenger.Send("OnBannerAdShow", Facade4Unity.joinArgs(args));
    }
}
