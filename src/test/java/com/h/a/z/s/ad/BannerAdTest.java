/*
 * Checks BannerAd on a 640 by 384 dp landscape mdpi screen. A banner is added as the last child of
 * the activity's content frame, takes its gravity from the position and its width from the size,
 * and reports show, click, hide and failed to the listener. Flags on AdNetwork.BANNER make the
 * network fail or unavailable. tearDown closes any banner and resets the flags so the next test
 * starts with a working network. The last test covers the IAd valueOf fallbacks and
 * CommonUtil.fetchInRating.
 */
package com.h.a.z.s.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.h.a.z.u.ad.IAd;
import com.h.a.z.u.df.PluginConfig;
import com.h.a.z.u.u.CommonUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import standin.ads.AdNetwork;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h384dp-land-mdpi")
public class BannerAdTest {
    private Activity activity;
    private final RecordingListener listener = new RecordingListener();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PluginConfig.init(activity);
    }

    @After
    public void tearDown() {
        BannerAd.close();
        AdNetwork.BANNER.failing = false;
        AdNetwork.BANNER.available = true;
    }

    private View banner() {
        // Idles the main looper so posted view additions run first. Returns the content frame's
        // last child, or null when the frame is empty.
        shadowOf(Looper.getMainLooper()).idle();
        FrameLayout content = activity.findViewById(android.R.id.content);
        return content.getChildCount() == 0 ? null : content.getChildAt(content.getChildCount() - 1);
    }

    @Test
    public void bannerShowsAtItsPositionHidesAndCloses() {
        // valueOf(6) yields the top-centred position, which is shown again later by name as
        // CENTER_TOP.
        BannerAd.show(activity, IAd.BANNER_SIZE.SIZE_320x50, IAd.AD_POS.valueOf(6), listener);
        View view = banner();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, lp.gravity);
        // At mdpi the density is 1, so the 320x50 size gives a width of exactly 320 px.
        assertEquals(320, lp.width);
        view.performClick();

        // Hiding only sets the view to GONE and keeps it attached. Showing again at the same
        // position makes it visible and adds another show event.
        BannerAd.hide();
        assertEquals(View.GONE, view.getVisibility());
        BannerAd.show(activity, IAd.BANNER_SIZE.SIZE_320x50, IAd.AD_POS.CENTER_TOP, listener);
        assertEquals(View.VISIBLE, banner().getVisibility());

        // another position replaces it
        BannerAd.show(activity, IAd.BANNER_SIZE.AUTO, IAd.AD_POS.RIGHT_BOTTOM, listener);
        View moved = banner();
        assertNull(view.getParent());
        assertEquals(Gravity.BOTTOM | Gravity.RIGHT, ((FrameLayout.LayoutParams) moved.getLayoutParams()).gravity);
        assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, moved.getLayoutParams().width);

        BannerAd.close();
        assertNull(moved.getParent());
        // In order: show, click, hide, show again, hide when moved, show at the new position, and
        // hide on close.
        assertEquals(Arrays.asList("show", "click", "hide", "show", "hide", "show", "hide"), listener.events);
        // the closed banner freed its position
        assertEquals(true, AdPositionManager.getInstance().acquire(IAd.AD_POS.RIGHT_BOTTOM.ordinal()));
        AdPositionManager.getInstance().release(IAd.AD_POS.RIGHT_BOTTOM.ordinal());
    }

    @Test
    public void failingOrDisabledNetworkReportsFailureAndFreesThePosition() {
        AdNetwork.BANNER.failing = true;
        // A failing network and an unavailable one each report failed and add no view. The third
        // show at the same LEFT_TOP succeeds, so the failures did not keep the position taken.
        BannerAd.show(activity, IAd.BANNER_SIZE.AUTO, IAd.AD_POS.LEFT_TOP, listener);
        assertNull(banner());
        AdNetwork.BANNER.failing = false;
        AdNetwork.BANNER.available = false;
        BannerAd.show(activity, IAd.BANNER_SIZE.AUTO, IAd.AD_POS.LEFT_TOP, listener);
        assertNull(banner());
        AdNetwork.BANNER.available = true;
        BannerAd.show(activity, IAd.BANNER_SIZE.AUTO, IAd.AD_POS.LEFT_TOP, listener);
        assertEquals(Gravity.TOP | Gravity.LEFT, ((FrameLayout.LayoutParams) banner().getLayoutParams()).gravity);
        assertEquals(Arrays.asList("failed", "failed", "show"), listener.events);
    }

    @Test
    public void unknownCodesTakeDefaultsAndPicksFollowTheWeights() {
        // Unknown codes map to defaults: 99 gives DISABLE, -1 gives GAME_START and 7 gives BANNER.
        assertEquals(IAd.INTERSTITIAL_MODE.DISABLE, IAd.INTERSTITIAL_MODE.valueOf(99));
        assertEquals(IAd.AD_POS.GAME_START, IAd.AD_POS.valueOf(-1));
        assertEquals(IAd.AD_MODE.BANNER, IAd.AD_MODE.valueOf(7));
        // fetchInRating returns an index picked by weight. With all weight on index 2 it must
        // return 2. With half on 0 and half on 4 it must return 0 or 4, the only values in 0 to 4
        // divisible by 4. Twenty rounds make a lucky pass unlikely.
        for (int i = 0; i < 20; i++) {
            assertEquals(2, CommonUtil.fetchInRating(new float[] {0f, 0f, 1f, 0f, 0f}));
            assertTrue(CommonUtil.fetchInRating(new float[] {0.5f, 0f, 0f, 0f, 0.5f}) % 4 == 0);
        }
    }
}
