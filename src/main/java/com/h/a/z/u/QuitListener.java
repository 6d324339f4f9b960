/*
 * Implements IAdListener by turning each of the four events into one UnityMessenger call. The
 * varargs are first joined by Facade4Unity.joinArgs, so Unity always gets a single string. The
 * class has no fields, so nothing carries over from one event to the next.
 */
package com.h.a.z.u;

import com.h.a.z.u.ad.IAdListener;
import com.h.a.z.u.u.UnityMessenger;

/**
 * Sends the events of the exit ad and the quit dialog (hide: the player chose to continue) to Unity as OnQuitAdShow, OnQuitAdClick, OnQuitAdHide and
 * OnQuitAdFailed, with the event's arguments joined.
 */
class QuitListener implements IAdListener {
    @Override
    public void onAdClick(Object... args) {
        // With no arguments, joinArgs still produces the one string the message needs.
        UnityMessenger.Send("OnQuitAdClick", Facade4Unity.joinArgs(args));
    }

    @Override
    public void onAdFailed(Object... args) {
        UnityMessenger.Send("OnQuitAdFailed", Facade4Unity.joinArgs(args));
    }

    @Override
    public void onAdHide(Object... args) {
        UnityMessenger.Send("OnQuitAdHide", Facade4Unity.joinArgs(args));
    }

    @Override
    public void onAdShow(Object... args) {
        UnityMessenger.Send("OnQuitAdShow", Facade4Unity.joinArgs(args));
    }
}
