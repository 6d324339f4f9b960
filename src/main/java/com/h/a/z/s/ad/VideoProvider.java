/*
 * The single AdProvider instance for the video network, named VIDEO in its not-enabled failure
 * message.
 */
package com.h.a.z.s.ad;

import standin.ads.AdNetwork;

/** The video network; its unit is set under "video" in the settings. */
public final class VideoProvider extends AdProvider {
    private static final VideoProvider instance = new VideoProvider();

    private VideoProvider() {
        super("VIDEO", "video", AdNetwork.VIDEO);
    }

    public static VideoProvider getInstance() {
        return instance;
    }
}
