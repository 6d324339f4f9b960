/*
 * Implementations such as QuitListener receive these events, and each method accepts any number of
 * arguments, including none.
 */
package com.h.a.z.u.ad;

/**
 * Events of one ad request. The arguments are optional details of the event; most callers pass none.
 */
public interface IAdListener {
    void onAdClick(Object... args);

    void onAdFailed(Object... args);

    void onAdHide(Object... args);

    void onAdShow(Object... args);
}
