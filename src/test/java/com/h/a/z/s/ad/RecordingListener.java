/*
 * Each of the four IAdListener callbacks appends its own fixed tag to events and ignores its
 * arguments. A test can then compare the whole list against an expected sequence of ad events.
 */
package com.h.a.z.s.ad;

import com.h.a.z.u.ad.IAdListener;

import java.util.ArrayList;
import java.util.List;

/** Keeps the events it hears, in order. */
class RecordingListener implements IAdListener {
    final List<String> events = new ArrayList<>();

    @Override
    public void onAdClick(Object... args) {
        events.add("click");
    }

    @Override
    public void onAdFailed(Object... args) {
        events.add("failed");
    }

    @Override
    public void onAdHide(Object... args) {
        events.add("hide");
    }

    @Override
    public void onAdShow(Object... args) {
        events.add("show");
    }
}
