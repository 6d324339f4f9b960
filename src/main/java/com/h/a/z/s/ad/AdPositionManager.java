/*
 * One process-wide set of taken position codes behind synchronized acquire and release. For
 * example, acquire(3) returns true once, then false until release(3); releasing a code that is
 * free does nothing.
 */
package com.h.a.z.s.ad;

import java.util.HashSet;
import java.util.Set;

/**
 * The screen positions (IAd.AD_POS codes) that an ad unit holds, so that two units never show at one
 * position; a unit frees its position when it closes.
 */
public final class AdPositionManager {
    private static final AdPositionManager instance = new AdPositionManager();

    private final Set<Integer> taken = new HashSet<>();

    public static AdPositionManager getInstance() {
        return instance;
    }

    /** Takes a position; false if a unit already holds it. */
    public synchronized boolean acquire(int position) {
        return taken.add(position);
    }

    public synchronized void release(int position) {
        taken.remove(position);
    }
}
