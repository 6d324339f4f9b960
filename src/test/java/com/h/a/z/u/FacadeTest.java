/*
 * Calls the static Facade4Unity entry points under Robolectric on a 640 x 384 landscape screen and
 * checks what comes out on both sides. One side is the strings sent back to Unity through
 * UnityPlayer.messages. The other is the Android state Robolectric's shadows record: dialogs,
 * toasts, started intents, alarms, notifications and views. Every test starts from the created and
 * resumed activity of setUp, with an empty message list. Work posted to the main looper runs only
 * when a test idles it, which is why most calls are followed by idle(). Settings a test changes
 * are put back in finally blocks, so a failed assertion does not leave them changed.
 */
package com.h.a.z.u;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.view.ViewGroup;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.h.a.z.u.ad.IAd;
import com.h.a.z.u.df.PluginConfig;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.billing.Billing;
import standin.offerwall.Offerwall;

/** Unity's calls through Facade4Unity into Facade, as Unity makes them once the activity is up. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h384dp-land-mdpi")
public class FacadeTest {
    /**
     * The activity handed to Facade4Unity in setUp; tests use it to reach its content view, system
     * services and the intents it starts.
     */
    private Activity activity;

    /**
     * OnCreate's answer to Unity arrives only once the main looper is idled, so setUp idles before
     * OnResume. It then clears the start-up messages so that last() in each test begins at null.
     */
    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Facade4Unity.OnCreate(activity);
        idle();
        Facade4Unity.OnResume();
        UnityPlayer.messages.clear();
    }

    /**
     * Runs every task already due on the main looper without moving the clock; delayed tasks need
     * idleFor instead.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only the newest message is returned, so earlier ones sent by the same call are never
     * checked; null means nothing was sent since the last clear.
     */
    private static String last() {
        return UnityPlayer.messages.isEmpty() ? null : UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
    }

    /**
     * A second OnCreate makes the new activity current and reports OnCreateFinish again. Both
     * purchase forms answer OnPaymentResult(id|0) at once. The three-argument form passes its
     * price and reference to Billing, joined as "purchase 1 1000|r-7". IsBillingPurchased follows
     * what Billing has recorded.
     */
    @Test
    public void createTellsUnityAndPurchasesAnswerUnpaidThroughThePaymentCallback() {
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        Facade4Unity.OnCreate(other);
        idle();
        assertEquals("Facade4Unity.OnCreateFinish()", last());
        assertEquals(other, Facade.getCurActivity());

        Facade4Unity.DoBilling(2);
        assertEquals("Facade4Unity.OnPaymentResult(2|0)", last());
        Facade4Unity.DoBilling(1, 1000, "r-7");
        assertEquals("Facade4Unity.OnPaymentResult(1|0)", last());
        assertTrue(Billing.calls.contains("purchase 1 1000|r-7"));
        assertFalse(Facade4Unity.IsBillingPurchased(2));
        // Marks id 2 as bought on the Billing side only; Facade4Unity reports it on the next query
        // without any purchase call of its own.
        Billing.recordPurchase(2);
        assertTrue(Facade4Unity.IsBillingPurchased(2));
        assertTrue(Facade4Unity.IsBillingSupported());
        assertEquals(1, Facade4Unity.GetPaymentType());
        assertTrue(Facade4Unity.PaymentJson().contains("\"remove ads\""));
    }

    /**
     * OnQuit returns true and shows a dialog. Its positive button closes the dialog, keeps the
     * activity running and tells Unity OnQuitAdHide(0); its negative button finishes the activity.
     * The second quit reads getLatestDialog again because the first dialog has been dismissed.
     */
    @Test
    public void quitShowsTheDialogWhoseContinueTellsUnityAndWhoseQuitFinishes() {
        assertTrue(Facade4Unity.OnQuit());
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Facade4Unity.OnQuitAdHide(0)", last());
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        Facade4Unity.OnQuit();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    /**
     * With ads switched off, the quit dialog still shows but nothing reaches Unity, so last()
     * stays null. The finally block switches ads back on whatever the assertions do.
     */
    @Test
    public void quitWithoutAdsShowsOnlyTheDialog() {
        Facade4Unity.SetAdEnabled(false);
        try {
            assertTrue(Facade4Unity.OnQuit());
            idle();
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            assertNull(last());
        } finally {
            Facade4Unity.SetAdEnabled(true);
        }
    }

    /**
     * Passing an empty neutral label hides that button rather than showing a blank one. The
     * negative button answers AlertDialogResult(no). Toast with true shows for the long duration.
     */
    @Test
    public void alertDialogAnswersUnityAndToastShows() {
        Facade4Unity.ShowAlertDialog("Title", "Sure?", "Yes", "No", "", true);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("Facade4Unity.AlertDialogResult(no)", last());
        Facade4Unity.Toast("Saved", true);
        idle();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }

    /**
     * ShowAd(0, 9) adds exactly one banner view to the content frame and reports
     * OnBannerAdShow(0). HideAd reports OnBannerAdHide(0). After ShowBanner the first child is
     * visible, and CloseBanner removes the view and reports the same hide message. While ads are
     * disabled, ShowBanner adds no view at all.
     */
    @Test
    public void bannerShowsClosesAndStaysAwayWhileAdsAreDisabled() {
        FrameLayout content = activity.findViewById(android.R.id.content);
        Facade4Unity.ShowAd(0, 9);
        idle();
        assertEquals(1, content.getChildCount());
        assertEquals("Facade4Unity.OnBannerAdShow(0)", last());
        Facade4Unity.HideAd(0);
        idle();
        assertEquals("Facade4Unity.OnBannerAdHide(0)", last());
        Facade4Unity.ShowBanner(9);
        idle();
        assertEquals(View.VISIBLE, content.getChildAt(0).getVisibility());
        Facade4Unity.CloseBanner();
        idle();
        assertEquals(0, content.getChildCount());
        assertEquals("Facade4Unity.OnBannerAdHide(0)", last());

        Facade4Unity.SetAdEnabled(false);
        assertFalse(Facade4Unity.GetAdEnabled());
        Facade4Unity.ShowBanner(9);
        idle();
        assertEquals(0, content.getChildCount());
        Facade4Unity.SetAdEnabled(true);
        assertTrue(Facade4Unity.GetAdEnabled());
    }

    /**
     * The current settings are read, pause_ad is set to one interstitial mode's ordinal, and they
     * are reloaded so that the GAME_PAUSE position uses that mode. The original text is loaded
     * back in finally.
     */
    @Test
    public void interstitialShowsTheNetworkAdOfItsPositionAndTellsUnity() throws Exception {
        String settings = PluginConfig.getConfData();
        PluginConfig.load(new JSONObject(settings).put("pause_ad", IAd.INTERSTITIAL_MODE.ADMOB.ordinal()).toString());
        try {
            Facade4Unity.ShowAd(1, IAd.AD_POS.GAME_PAUSE.ordinal());
            // idleFor moves the clock a full second instead of only running due tasks, so work the
            // ad posts with a delay also runs before the message is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals("Facade4Unity.OnInterstitialAdShow(0)", last());
            ShadowDialog.getLatestDialog().dismiss();
            idle();
            assertEquals("Facade4Unity.OnInterstitialAdHide(0)", last());
        } finally {
            PluginConfig.load(settings);
        }
    }

    /**
     * HasFreeCoin is true, and ShowFreeCoin and Boost are forwarded to Offerwall in call order.
     * The two earnings are added together, 40 + 10 = 50, and reported as GetFreeCoinSuccess(50) on
     * the next OnResume after OnPause. A further OnResume with nothing new earned sends no
     * message, so the same coins are never reported twice.
     */
    @Test
    public void freeCoinEarnedInTheOfferwallReachesUnityOnResume() {
        assertTrue(Facade4Unity.HasFreeCoin());
        Facade4Unity.ShowFreeCoin();
        Facade4Unity.Boost();
        assertEquals(List.of("show", "boost"), Offerwall.calls.subList(Offerwall.calls.size() - 2, Offerwall.calls.size()));
        Offerwall.earn(40);
        Offerwall.earn(10);
        Facade4Unity.OnPause();
        Facade4Unity.OnResume();
        assertEquals("Facade4Unity.GetFreeCoinSuccess(50)", last());
        UnityPlayer.messages.clear();
        Facade4Unity.OnResume();
        assertNull(last());
    }

    /**
     * Every value here comes from the loaded settings. GetProperty returns the stored number or
     * text for a present key and its default, 7, for a missing one. GetXData with a key reads one
     * field; without a key it returns the whole object as JSON. The unique identifier is 36
     * characters long and unchanged on a second call.
     */
    @Test
    public void appInfoComesFromTheSettings() {
        assertEquals(1001, Facade4Unity.GetAppId());
        assertEquals(1, Facade4Unity.GetProperty("payment_type", 0));
        assertEquals(7, Facade4Unity.GetProperty("missing", 7));
        assertEquals("market://search?q=pub:Sniperfans", Facade4Unity.GetProperty("more_url", ""));
        assertEquals("google", Facade4Unity.GetXData("channel"));
        assertEquals("{\"channel\":\"google\"}", Facade4Unity.GetXData());
        assertTrue(Facade4Unity.GetConfData().contains("\"appid\""));
        String id = Facade4Unity.GetUniqueIdentifier();
        assertEquals(36, id.length());
        assertEquals(id, Facade4Unity.GetUniqueIdentifier());
        assertEquals("US", Facade4Unity.GetCountryCode());
        assertEquals("en", Facade4Unity.GetLangCode());
        assertFalse(Facade4Unity.IsMusicOn());
    }

    /**
     * The callback receives the schedule's name, so fired lists names in firing order. Idling 1600
     * ms runs tick at 500, 1000 and 1500 ms and once at 1000 ms. At 1000 ms once goes first,
     * because it was queued at the start and the repeat of tick only at 500. cancelSchedule is
     * true only while the name is live. The "at" schedule fires 2000 ms after the base time, and
     * clearAllSchedule drops "late" before it fires, leaving five entries.
     */
    @Test
    public void schedulesFireRepeatAndCancel() {
        List<String> fired = new ArrayList<>();
        Facade4Unity.scheduleDelay("once", 1000, fired::add);
        Facade4Unity.scheduleDelay("tick", 500, 500, fired::add);
        Facade4Unity.scheduleAt("at", System.currentTimeMillis() + 2000, 0, fired::add);
        ShadowLooper.idleMainLooper(1600, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(List.of("tick", "once", "tick", "tick"), fired);
        assertTrue(Facade4Unity.cancelSchedule("tick"));
        assertFalse(Facade4Unity.cancelSchedule("tick"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(List.of("tick", "once", "tick", "tick", "at"), fired);
        Facade4Unity.scheduleDelay("late", 100, fired::add);
        Facade4Unity.clearAllSchedule();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(5, fired.size());
    }

    /**
     * Each notification schedule becomes an AlarmManager alarm, and only the repeating one carries
     * the 86400000 ms interval. Firing is imitated by passing each alarm's saved intent to
     * NotifReceiver.onReceive.
     */
    @Test
    public void notificationsAreAlarmsThatPostAndCancel() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        Facade4Unity.scheduleNotifDelay("daily", 60000, 86400000, "Gift", "Your gift is ready", "Gift!", "shop");
        Facade4Unity.scheduleNotifDelay("once", 1000, "Back", "Come back", "Hi");
        assertEquals(2, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm daily = alarms.getScheduledAlarms().get(1);
        assertEquals(86400000, daily.getIntervalMs());

        Intent fire = shadowOf(daily.operation).getSavedIntent();
        new NotifReceiver().onReceive(activity, fire);
        new NotifReceiver().onReceive(activity, shadowOf(alarms.getScheduledAlarms().get(0).operation).getSavedIntent());
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted with the schedule name as its tag and id 0. Its title is the
        // fourth argument, and its content intent carries the last argument as the "tab" extra.
        Notification gift = shadowOf(nm).getNotification("daily", 0);
        assertEquals("Gift", gift.extras.getString("android.title"));
        assertEquals("shop", shadowOf(gift.contentIntent).getSavedIntent().getStringExtra("tab"));

        // Cancelling a notification schedule removes its alarm; clearAllSchedule removes the
        // remaining one.
        assertTrue(Facade4Unity.cancelSchedule("daily"));
        assertEquals(1, alarms.getScheduledAlarms().size());
        Facade4Unity.clearAllSchedule();
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    /**
     * getNextStartedActivity consumes started intents in order, so each check reads the intent of
     * the call just before it. The store call opens a details URI for the app's own package. The
     * positive button of the Rate dialog opens that same URI, and ShowMoreGame opens GetMoreUrl.
     */
    @Test
    public void linksShareAndWebViewOpenTheirActivities() {
        Facade4Unity.GotoGooglePlay();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
        Facade4Unity.Rate();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(store.getDataString(), shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(Facade4Unity.IsHasMoreGame());
        assertEquals("market://search?q=pub:Sniperfans", Facade4Unity.GetMoreUrl());
        Facade4Unity.ShowMoreGame(false);
        assertEquals(Facade4Unity.GetMoreUrl(), shadowOf(activity).getNextStartedActivity().getDataString());

        // Share with false starts ACTION_SEND directly. Share(true) wraps it in a chooser, and its
        // default text ends with the app's store details link.
        Facade4Unity.Share("Title", "Play it", false);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Play it", share.getStringExtra(Intent.EXTRA_TEXT));
        Facade4Unity.Share(true);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(inner.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + activity.getPackageName()));

        // The page opens inside a dialog whose content view holds the WebView as its first child.
        Facade4Unity.ShowInWebView("http://127.0.0.1/page.html");
        idle();
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        assertEquals("http://127.0.0.1/page.html", shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());
    }
}
