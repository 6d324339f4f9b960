/*
 * Drives InterstitialAds.show for each IAd.AD_POS under the start_ad, pause_ad and exit_ad modes
 * loaded into PluginConfig, and checks what appears: the house-ad overlay in the content frame,
 * alert dialogs, network dialogs, FrontAdActivity or a store intent. setUp resets the singleton's
 * adShowing flag and initialises ads with a promo_server that does not exist. It then clears the
 * AdNetwork call logs and caches one house ad, so every house-ad fallback has an app to show.
 * INTERSTITIAL and VIDEO record their calls and obey the failing and available flags. tearDown
 * restores those flags, SoloStore and the saved config.
 */
package com.h.a.z.s.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.ads.Promo;
import com.h.a.z.u.Facade;
import com.h.a.z.u.ad.FrontAdActivity;
import com.h.a.z.u.ad.IAd;
import com.h.a.z.u.df.PluginConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import standin.ads.AdNetwork;
import standin.analytics.Analytics;
import standin.ads.SoloStore;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h384dp-land-mdpi")
public class InterstitialAdsTest {
    private final InterstitialAds ads = InterstitialAds.getInstance();
    private final RecordingListener listener = new RecordingListener();
    private Activity activity;
    private JSONObject conf;
    private String settings;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Facade.Instance().onResume(activity, null);
        settings = PluginConfig.getConfData();
        // no promo server: the promo keeps the test's own game list
        conf = new JSONObject(settings).put("promo_server", "file:///nonexistent/");
        PluginConfig.load(conf.toString());
        // ads is a singleton that outlives each test, so its showing flag is reset before anything
        // is shown.
        ads.adShowing = false;
        ads.initAds(activity, conf);
        AdNetwork.INTERSTITIAL.calls.clear();
        AdNetwork.VIDEO.calls.clear();
        // The house ad is cached after the call logs are cleared, so the logs hold only calls made
        // by the test itself.
        cacheHouseAd();
    }

    @After
    public void tearDown() throws Exception {
        PluginConfig.load(settings);
        for (AdNetwork network : Arrays.asList(AdNetwork.INTERSTITIAL, AdNetwork.VIDEO)) {
            network.failing = false;
            network.available = true;
        }
        SoloStore.failing = false;
    }

    /** One app not installed, its ad and feature image cached by the promo. */
    private void cacheHouseAd() throws Exception {
        // The single app is not installed, and its ad and feature fields are file URIs of freshly
        // written PNGs. Promo loads the images asynchronously, so the loop idles the main looper
        // for up to 1000 rounds of 10 ms until both are cached.
        JSONObject app = new JSONObject().put("android", "com.other.app").put("appid", "app1")
                .put("ad", png("ad.png", Color.RED)).put("feature", png("feature.png", Color.BLUE));
        Promo.Instance().init(activity);
        Promo.Instance().saveGameList(activity, new JSONObject().put("app1", app));
        for (int i = 0; i < 1000 && (Promo.Instance().getImg(activity, app, "ad") == null
                || Promo.Instance().getImg(activity, app, "feature") == null); i++) {
            Thread.sleep(10);
            idle();
        }
        assertNotNull(Promo.Instance().getImg(activity, app, "ad"));
        assertNotNull(Promo.Instance().getImg(activity, app, "feature"));
    }

    private String png(String name, int color) throws Exception {
        File file = new File(activity.getFilesDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returns a file URI string, the form stored in the ad and feature fields of the game
        // list.
        return file.toURI().toString();
    }

    private void setModes(int start, int pause, int exit) throws Exception {
        // Writes into the shared conf object, so the modes persist until overwritten. tearDown's
        // reload of the saved settings undoes them.
        PluginConfig.load(conf.put("start_ad", start).put("pause_ad", pause).put("exit_ad", exit).toString());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The house-ad overlay's image, or null when no house ad shows. */
    private ImageView houseAd() {
        idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Scans the content frame's direct children in order and takes the first group whose first
        // child is an ImageView as the overlay.
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof ViewGroup && ((ViewGroup) child).getChildCount() > 0
                    && ((ViewGroup) child).getChildAt(0) instanceof ImageView) {
                return (ImageView) ((ViewGroup) child).getChildAt(0);
            }
        }
        return null;
    }

    private void closeHouseAd() {
        ImageView image = houseAd();
        if (image != null) {
            ((ViewGroup) image.getParent()).removeAllViews();
        }
    }

    private static boolean loaded(AdNetwork network) {
        // Any recorded call starting with load counts as a request.
        return network.calls.stream().anyMatch(c -> c.startsWith("load"));
    }

    @Test
    public void eachPositionShowsItsConfiguredAd() {
        // start: house ad
        ads.show(listener, IAd.AD_POS.GAME_START);
        assertNotNull(houseAd());
        closeHouseAd();
        // pause: the more-apps dialog, whose buttons report hide
        ads.show(listener, IAd.AD_POS.GAME_PAUSE);
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Clicking the positive button gives the first hide in the expected list.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // pass level: a network picked by weight
        ads.show(listener, IAd.AD_POS.GAME_PASSLEVEL);
        idle();
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        // Dismissing the network dialog gives the second hide.
        ad.dismiss();
        idle();
        // custom: the front-ad activity
        ads.show(listener, IAd.AD_POS.GAME_CUSTOM);
        // The custom position starts an activity instead of showing a view, and it adds no
        // listener event.
        Intent front = shadowOf(activity).getNextStartedActivity();
        assertEquals(FrontAdActivity.class.getName(), front.getComponent().getClassName());
        // exit: the house ad, once
        ads.show(listener, IAd.AD_POS.GAME_EXIT);
        assertNotNull(houseAd());
        // Traced: the start house ad gives show, the pause dialog gives show and hide, the network
        // dialog gives show and hide, the custom position gives nothing, and the exit house ad
        // gives the last show.
        assertEquals(Arrays.asList("show", "show", "hide", "show", "hide", "show"), listener.events);
    }

    @Test
    public void frontAdActivityShowsTheCachedAdImages() {
        // When built on its own, the activity reads the cached promo. Its content holds a
        // FrameLayout whose first child is a LinearLayout of images, here only app1 from
        // cacheHouseAd.
        FrontAdActivity front = Robolectric.buildActivity(FrontAdActivity.class).setup().get();
        idle();
        LinearLayout images = (LinearLayout) ((FrameLayout) ((ViewGroup) front.findViewById(android.R.id.content))
                .getChildAt(0)).getChildAt(0);
        assertEquals(1, images.getChildCount());
        assertEquals("app1", images.getChildAt(0).getContentDescription());
        assertFalse(front.isFinishing());
    }

    @Test
    public void modesOtherThanNetworks() throws Exception {
        // disabled: nothing, and on exit only the quit dialog
        setModes(0, 2, 0);
        ads.show(listener, IAd.AD_POS.GAME_START);
        assertNull(houseAd());
        assertNull(ShadowDialog.getLatestDialog());
        ads.show(listener, IAd.AD_POS.GAME_EXIT);
        idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(houseAd());
        // full house ad fills the screen
        ads.show(listener, IAd.AD_POS.GAME_PAUSE);
        // Pause mode 2 sizes the overlay image to MATCH_PARENT.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, houseAd().getLayoutParams().width);
        closeHouseAd();
        // the web view ad
        setModes(5, 6, 12);
        ads.show(listener, IAd.AD_POS.GAME_START);
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // the Solo ad opens the promoted app's store page, or nothing when it fails
        ads.show(listener, IAd.AD_POS.GAME_PAUSE);
        idle();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The store URL must name SoloStore.promoted. With SoloStore failing, the next show starts
        // nothing.
        assertEquals("market://details?id=" + SoloStore.promoted, store.getDataString());
        SoloStore.failing = true;
        ads.show(listener, IAd.AD_POS.GAME_PAUSE);
        idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // the rect mode requests nothing (exit shows its house ad only)
        ads.show(listener, IAd.AD_POS.GAME_EXIT);
        assertNotNull(houseAd());
        // The call logs were cleared in setUp, so this proves no mode in this test asked either
        // network to load.
        assertFalse(loaded(AdNetwork.INTERSTITIAL) || loaded(AdNetwork.VIDEO));
    }

    @Test
    public void networkSlotsRetryOnceWithSlotZeroThenFallBackToHouseAds() throws Exception {
        // As the loaded checks show, start mode 7 uses the interstitial network, while mode 9 at
        // pause and exit uses the video slot.
        setModes(7, 9, 9);
        ads.show(listener, IAd.AD_POS.GAME_START);
        idle();
        assertTrue(loaded(AdNetwork.INTERSTITIAL) && !loaded(AdNetwork.VIDEO));
        ShadowDialog.getLatestDialog().dismiss();
        // the video slot fails: one retry with slot 0, which shows
        AdNetwork.VIDEO.failing = true;
        ads.show(listener, IAd.AD_POS.GAME_PAUSE);
        idle();
        // Traced: the start ad gives show and hide, the failing video slot gives failed, and the
        // slot 0 retry gives show.
        assertEquals(Arrays.asList("show", "hide", "failed", "show"), listener.events);
        // each attempt is tracked once, under its own network
        assertEquals(Arrays.asList("event GAME_PAUSE VIDEO_FAILED 0", "event GAME_PAUSE INTERSTITIAL_SHOW 0"),
                Analytics.hits.subList(Analytics.hits.size() - 2, Analytics.hits.size()));
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        // both fail: the house ad
        AdNetwork.INTERSTITIAL.failing = true;
        listener.events.clear();
        // Pause now gives failed twice and falls back to the house ad, which adds no event. Exit
        // then gives show for its house ad, followed by two failures and no second house ad.
        ads.show(listener, IAd.AD_POS.GAME_PAUSE);
        assertNotNull(houseAd());
        closeHouseAd();
        // on exit the house ad shows first, and no second one after the failures
        ads.show(listener, IAd.AD_POS.GAME_EXIT);
        closeHouseAd();
        idle();
        assertNull(houseAd());
        assertEquals(Arrays.asList("failed", "failed", "show", "failed", "failed"), listener.events);
    }

    @Test
    public void failureFallsBackToHouseAdsAtOnceWhenSlotZeroIsDisabled() throws Exception {
        // Slot 0 is made unavailable and video failing before initAds runs, on a fresh activity
        // and then on the test's activity.
        AdNetwork.INTERSTITIAL.available = false;
        AdNetwork.VIDEO.failing = true;
        ads.initAds(Robolectric.buildActivity(Activity.class).setup().get(), conf);
        ads.initAds(activity, conf);
        setModes(9, 9, 9);
        ads.show(listener, IAd.AD_POS.GAME_START);
        assertNotNull(houseAd());
        // Exactly one video load shows that the failing slot is not retried before the house ad
        // appears.
        assertEquals(1, AdNetwork.VIDEO.calls.stream().filter(c -> c.startsWith("load")).count());
    }

    @Test
    public void noRequestWhileOfflineOrWhileOneIsPending() throws Exception {
        setModes(7, 7, 7);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network info the device counts as offline, so the show requests nothing.
        shadowOf(cm).setActiveNetworkInfo(null);
        ads.show(listener, IAd.AD_POS.GAME_START);
        idle();
        assertFalse(loaded(AdNetwork.INTERSTITIAL));
        // back online, the next show requests again; a show while it is pending does not
        shadowOf(cm).setActiveNetworkInfo(online);
        ads.show(listener, IAd.AD_POS.GAME_START);
        // The second show comes while the first load is still pending, so the log holds one load
        // and one show.
        ads.show(listener, IAd.AD_POS.GAME_START);
        idle();
        assertEquals(Arrays.asList("load interstitial-1", "show"), AdNetwork.INTERSTITIAL.calls);
    }

    @Test
    public void lifecycleReachesTheEnabledProvidersOnly() {
        // VIDEO is made unavailable before initAds on a new activity. Each lifecycle call then
        // reaches INTERSTITIAL, while VIDEO records no call at all.
        AdNetwork.VIDEO.available = false;
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        ads.initAds(next, conf);
        ads.onPause();
        ads.resumeAds(next);
        ads.onStop();
        ads.onDestroy();
        assertTrue(AdNetwork.INTERSTITIAL.calls.containsAll(Arrays.asList("create", "start", "pause", "resume", "stop", "destroy")));
        assertEquals(0, AdNetwork.VIDEO.calls.size());
    }
}
