/*
 * Manages one banner through the static show, hide and close. show reuses the current banner at
 * the same position and activity; otherwise it closes that banner, claims the new position in
 * AdPositionManager and loads a new one. The load callbacks check current, so a banner that was
 * replaced or closed while loading is ignored when its ad arrives.
 */
package com.h.a.z.s.ad;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.h.a.z.u.ad.IAd;
import com.h.a.z.u.ad.IAdListener;
import com.h.a.z.u.df.PluginConfig;

import standin.ads.AdNetwork;

/**
 * The banner: one at a time, loaded from the banner network (its unit under "banner" in the settings)
 * and laid over the activity's content at its position's gravity. Showing it at another position
 * closes the old one; hiding keeps it for the next show at the same position.
 */
public final class BannerAd extends BaseAd {
    /**
     * The one live banner; it is set before its load starts and cleared before it is torn down.
     */
    private static BannerAd current;

    private IAd.BANNER_SIZE size = IAd.BANNER_SIZE.AUTO;
    private int gravity;
    private View view;

    private BannerAd() {
    }

    /** Shows the banner at a position, reporting shown, clicked or failed to the listener. */
    public static void show(Activity activity, IAd.BANNER_SIZE size, IAd.AD_POS pos, IAdListener listener) {
        // With the same position and activity nothing reloads: a hidden view is made visible again
        // and onAdShow is sent, while a visible or still loading banner is left as it is.
        if (current != null && current.adPosition == pos.ordinal() && current.ctx == activity) {
            if (current.view != null && current.view.getVisibility() != View.VISIBLE) {
                current.view.setVisibility(View.VISIBLE);
                current.listener.onAdShow();
            }
            return;
        }
        // Closing first frees the old banner's position, so a new activity can acquire the same
        // position again.
        close();
        if (!AdPositionManager.getInstance().acquire(pos.ordinal())) {
            listener.onAdFailed("position " + pos + " is taken");
            return;
        }
        BannerAd banner = new BannerAd();
        banner.adPosition = pos.ordinal();
        banner.gravity = pos.gravity;
        banner.initAds(activity, PluginConfig.getConf().optJSONObject("banner"), listener);
        banner.setBannerSize(size);
        current = banner;
        banner.load();
    }

    /** Closes the banner and frees its position. */
    public static void close() {
        if (current != null) {
            BannerAd banner = current;
            // Cleared before teardown, so a late load callback from this banner finds it is no
            // longer current.
            current = null;
            banner.onAdClosed();
            banner.listener.onAdHide();
        }
    }

    /** Hides the banner without closing it. */
    public static void hide() {
        if (current != null && current.view != null && current.view.getVisibility() == View.VISIBLE) {
            // Set to GONE rather than removed: current stays, so the next show at this position
            // and activity makes it visible again.
            current.view.setVisibility(View.GONE);
            current.listener.onAdHide();
        }
    }

    @Override
    public void setBannerSize(IAd.BANNER_SIZE size) {
        this.size = size;
    }

    @Override
    public View getView() {
        return view;
    }

    private void load() {
        String unit = settings == null ? null : settings.optString("unit", null);
        if (unit == null || !AdNetwork.BANNER.available) {
            listener.onAdFailed("banner is not enabled");
            onAdClosed();
            current = null;
            return;
        }
        AdNetwork.BANNER.load(unit, new AdNetwork.Listener() {
            @Override
            public void onLoaded() {
                if (current != BannerAd.this) return;
                view = AdNetwork.BANNER.banner(ctx, this);
                // AUTO on a large screen is 90 dp high, and any other case uses the size's own
                // height; a negative width means full width.
                int height = size == IAd.BANNER_SIZE.AUTO && largeScreen ? 90 : size.height;
                ctx.addContentView(view, new FrameLayout.LayoutParams(size.width < 0 ? ViewGroup.LayoutParams.MATCH_PARENT
                        : dp(size.width), dp(height), gravity));
                showing = true;
                onShown();
            }

            @Override
            public void onFailed(String reason) {
                if (current != BannerAd.this) return;
                current = null;
                onAdClosed();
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
                close();
            }
        });
    }

    private int dp(int value) {
        // Converts dp to pixels with the screen density; for example, 50 dp at density 2 is 100
        // px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, ctx.getResources().getDisplayMetrics());
    }

    /** Takes the banner off the screen. */
    @Override
    public void onDestroy() {
        // Removes the view from its parent if it is attached, then forgets it, so a later load
        // builds a new view.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view = null;
        showing = false;
    }
}
