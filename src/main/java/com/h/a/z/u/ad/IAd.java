/*
 * Groups the enums that the SDK passes across Unity and the config file as ints. Each constant's
 * position is its code, so reordering or inserting a constant changes the meaning of every stored
 * or sent code.
 */
package com.h.a.z.u.ad;

import android.view.Gravity;

/**
 * The ad types with their int codes, as Unity and the config file pass them. Each valueOf(int) answers
 * a default for an unknown code instead of null, so a switch on the result never throws.
 */
public interface IAd {

    /**
     * Where an ad shows: the game moments an interstitial is shown at, then the screen places of a
     * banner. The code is the ordinal.
     */
    enum AD_POS {
        /**
         * Codes 0 to 4 are the game moments, and each shares the bottom-centre gravity.
         */
        GAME_START(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL),
        GAME_PAUSE(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL),
        GAME_PASSLEVEL(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL),
        GAME_CUSTOM(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL),
        GAME_EXIT(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL),
        LEFT_TOP(Gravity.TOP | Gravity.LEFT),
        CENTER_TOP(Gravity.TOP | Gravity.CENTER_HORIZONTAL),
        RIGHT_TOP(Gravity.TOP | Gravity.RIGHT),
        LEFT_BOTTOM(Gravity.BOTTOM | Gravity.LEFT),
        CENTER_BOTTOM(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL),
        RIGHT_BOTTOM(Gravity.BOTTOM | Gravity.RIGHT);

        /** Screen gravity of a banner at this position; game moments put it at the bottom centre. */
        public final int gravity;

        AD_POS(int gravity) {
            this.gravity = gravity;
        }

        public static AD_POS valueOf(int code) {
            AD_POS[] all = values();
            // Out-of-range codes, such as -1 or 11, fall back to GAME_START, which is code 0.
            return code >= 0 && code < all.length ? all[code] : GAME_START;
        }
    }

    /** The kinds of ad that HideAd hides. The code is the ordinal. */
    enum AD_MODE {
        BANNER, INTERSTITIAL;

        public static AD_MODE valueOf(int code) {
            // Only exactly 1 gives INTERSTITIAL; 0, 2 or any negative code gives BANNER.
            return code == 1 ? INTERSTITIAL : BANNER;
        }
    }

    /** Banner sizes in dp; a width of -1 spans the screen. */
    enum BANNER_SIZE {
        /**
         * AUTO shares the 50 dp height of SIZE_320x50 but has no fixed width.
         */
        AUTO(-1, 50), SIZE_320x50(320, 50), SIZE_300x250(300, 250), SIZE_728x90(728, 90);

        public final int width;
        public final int height;

        BANNER_SIZE(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * What InterstitialAds shows at a position, as the config file sets it per position. The code is
     * the ordinal; RANDOM (and nothing else) takes InterstitialAds' weighted pick among the networks.
     */
    enum INTERSTITIAL_MODE {
        /**
         * For example, MY is code 1 and ADMOB is code 7.
         */
        DISABLE, MY, MYAD_FULL, MESSAGEBOX, HL_FRONT, WEBVIEW, SOLO_AD,
        ADMOB, CHARTBOOST, ADCOLONY_VIDEO, CHARTBOOST_VIDEO, FACEBOOK, ADMOB_RECT, RANDOM;

        public static INTERSTITIAL_MODE valueOf(int code) {
            INTERSTITIAL_MODE[] all = values();
            // RANDOM is code 13, and a code of 14 or more, or a negative code, becomes DISABLE, so
            // a bad config entry turns that position's interstitial off.
            return code >= 0 && code < all.length ? all[code] : DISABLE;
        }
    }
}
