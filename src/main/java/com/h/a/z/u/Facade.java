/*
 * Routes calls from the app and Unity to the ad, offerwall, billing, games-services, analytics and
 * cloud helpers through one eagerly made instance. onCreate and onResume store the current
 * activity and its application context in static fields. The rest of this class, IvyCloud and the
 * alarms all read those fields, so one of these calls must run before anything that needs a
 * context. Work that touches views is posted to the UI thread, and timers run on a main-looper
 * handler keyed by id. The ad switch, the device id and the ids of pending notifications are kept
 * in the "facade" preferences, so they survive restarts.
 */
package com.h.a.z.u;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;

import com.android.ads.Promo;
import com.h.a.z.s.ad.BannerAd;
import com.h.a.z.s.ad.InterstitialAds;
import com.h.a.z.u.ad.IAd;
import com.h.a.z.u.ad.IAdListener;
import com.h.a.z.u.df.PluginConfig;
import com.h.a.z.u.free.IFreeResultListener;
import com.h.a.z.u.rank.RankUtil;
import com.h.a.z.u.u.UnityMessenger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import standin.analytics.Analytics;
import standin.billing.Billing;
import standin.games.GamesServices;
import standin.offerwall.Offerwall;

/**
 * The SDK's hub: the app and Unity call it for lifecycle, ads, free coin, billing, games services,
 * cloud, analytics, schedules and links. Settings come from PluginConfig's file.
 */
public class Facade {

    /** Fired by a schedule each time it is due. */
    public interface IScheduleCallback {
        void onSchedule(String id);
    }

    /** Receives one answer as a string. */
    public interface ICallbackListener {
        void callback(String data);
    }

    /**
     * Made when the class loads; the private constructor keeps it the only instance, and
     * showQuitDlg hands it to ContinueListener.
     */
    private static final Facade instance = new Facade();

    /**
     * Static so the static helpers and IvyCloud can reach them; both stay null until setActivity
     * gets a non-null activity, and a later activity replaces them.
     */
    private static Activity curActivity;
    private static Context appContext;

    /**
     * Bound to the main looper, so schedule callbacks and the runOnUi fallback always run on the
     * UI thread, whatever thread set them up.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds at most one pending task per schedule id; an entry leaves when its one-shot task fires
     * or when cancelTimer removes it.
     */
    private final Map<String, Runnable> schedules = new HashMap<>();
    /**
     * Receives each purchase result from onPurchase; while it is null, results are dropped.
     */
    private ICallbackListener paymentCallback;

    private Facade() {
    }

    public static Facade Instance() {
        return instance;
    }

    public static Activity getCurActivity() {
        return curActivity;
    }

    public static Context context() {
        return appContext;
    }

    public Context getContext() {
        // Prefers the activity, which dialogs and activity starts need, and falls back to the
        // application context; both may be null before onCreate.
        return curActivity != null ? curActivity : appContext;
    }

    private static void setActivity(Activity activity) {
        // A null activity is ignored, leaving the earlier activity and context in place.
        if (activity != null) {
            curActivity = activity;
            appContext = activity.getApplicationContext();
            // PluginConfig gets the application context just set, on each onCreate and onResume.
            PluginConfig.init(appContext);
        }
    }

    private SharedPreferences prefs() {
        // Needs appContext, so callers that do not check it first need onCreate or onResume to
        // have run.
        return appContext.getSharedPreferences("facade", Context.MODE_PRIVATE);
    }

    // ---- lifecycle

    /**
     * Sets the SDK up for the activity: the settings (confData, or the settings file when null), the
     * offerwall, the house ads and, with initAds, the interstitials; then tells the callback.
     */
    public void onCreate(Activity activity, ICallbackListener callback, String confData, boolean initAds) {
        // Storing the activity first gives PluginConfig its context before the settings are loaded
        // and before conf() feeds the interstitials.
        setActivity(activity);
        if (confData != null) {
            // Bad JSON in confData is only logged; setup goes on with whatever PluginConfig
            // already holds.
            try {
                PluginConfig.load(confData);
            } catch (JSONException e) {
                Log.w("Facade", "bad settings: " + e);
            }
        }
        Offerwall.init(activity);
        Promo.Instance().init(activity);
        // Without initAds, InterstitialAds.initAds is not called here, while the offerwall and
        // house ads are always set up.
        if (initAds) {
            InterstitialAds.getInstance().initAds(activity, conf());
        }
        // The callback always gets an empty string once setup is done, even when confData failed
        // to parse.
        if (callback != null) {
            callback.callback("");
        }
    }

    public void setPaymentCallback(ICallbackListener callback) {
        paymentCallback = callback;
    }

    public void onStart() {
        InterstitialAds.getInstance().onStart();
    }

    public void onStop() {
        InterstitialAds.getInstance().onStop();
    }

    public void onPause() {
        InterstitialAds.getInstance().onPause();
    }

    public void onDestroy() {
        closeBanner();
        InterstitialAds.getInstance().onDestroy();
    }

    /** Back in the activity: the coins earned in the offerwall meanwhile go to the listener. */
    public void onResume(Activity activity, IFreeResultListener listener) {
        // The activity may be a new one after a recreate, so it is stored again before the ads
        // resume with it.
        setActivity(activity);
        InterstitialAds.getInstance().resumeAds(activity);
        // Only a positive count reaches the listener; zero coins or a missing listener reports
        // nothing.
        int coins = Offerwall.takeEarned();
        if (coins > 0 && listener != null) {
            listener.onResult(coins);
        }
    }

    /**
     * Shows the exit ad and the quit dialog (InterstitialAds shows the dialog itself where the exit ad
     * is disabled); true when the SDK handles the quit.
     */
    public boolean onQuit(IAdListener listener) {
        Activity activity = curActivity;
        // Without an activity there is nothing to show the dialog on, so false tells the caller to
        // handle the quit itself.
        if (activity == null) {
            return false;
        }
        boolean exitAd = getAdEnabled();
        // Ads off shows only the dialog. Ads on with the EXIT_AD mode DISABLE skips the dialog
        // here and only calls the GAME_EXIT interstitial. Any other mode shows both.
        if (!exitAd || IAd.INTERSTITIAL_MODE.valueOf(PluginConfig.getSetting(activity, PluginConfig.SETTING_IDX.EXIT_AD))
                != IAd.INTERSTITIAL_MODE.DISABLE) {
            showQuitDlg(activity, listener);
        }
        if (exitAd) {
            InterstitialAds.getInstance().show(listener, IAd.AD_POS.GAME_EXIT);
        }
        return true;
    }

    /**
     * The quit dialog: "Continue" closes it and reports onAdHide to the listener, "Quit" finishes
     * the activity.
     */
    public static void showQuitDlg(final Activity activity, final IAdListener listener) {
        if (activity == null) {
            return;
        }
        // Posted to the UI thread because callers may be on another thread; it is not cancelable,
        // so back or an outside tap cannot close it and the player must pick a button.
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                .setMessage("Quit the game?")
                .setCancelable(false)
                .setPositiveButton("Continue", new ContinueListener(instance, listener))
                .setNegativeButton("Quit", (di, which) -> {
                    // The dialog is dismissed before finish so it does not outlive its activity.
                    di.dismiss();
                    activity.finish();
                })
                .show());
    }

    // ---- ads

    public boolean getAdEnabled() {
        // Ads count as enabled until a context exists; after that they stay enabled until
        // setAdEnabled stores false.
        return appContext == null || prefs().getBoolean("ad_enabled", true);
    }

    public void setAdEnabled(boolean adEnabled) {
        // Before onCreate the choice is not stored, so getAdEnabled still reports true; disabling
        // closes the banner either way.
        if (appContext != null) {
            prefs().edit().putBoolean("ad_enabled", adEnabled).apply();
        }
        if (!adEnabled) {
            closeBanner();
        }
    }

    public void showBanner(IAd.AD_POS pos, IAdListener listener) {
        showBanner(IAd.BANNER_SIZE.AUTO, pos, listener);
    }

    /** Shows the banner at the position when ads are enabled. */
    public void showBanner(final IAd.BANNER_SIZE size, final IAd.AD_POS pos, final IAdListener listener) {
        // The activity is read once, so the UI task uses the same one even if onResume replaces it
        // in the meantime.
        final Activity activity = curActivity;
        if (activity != null && getAdEnabled()) {
            activity.runOnUiThread(() -> BannerAd.show(activity, size, pos, listener));
        }
    }

    public void closeBanner() {
        runOnUi(BannerAd::close);
    }

    private void runOnUi(Runnable task) {
        // Without an activity the main-looper handler runs the task, so banner calls still reach
        // the UI thread.
        if (curActivity != null) {
            curActivity.runOnUiThread(task);
        } else {
            handler.post(task);
        }
    }

    /** Shows the interstitial configured for the position when ads are enabled. */
    public void showInterstitial(IAd.AD_POS pos, IAdListener listener) {
        // When ads are disabled the call is skipped, so the listener gets no event at all.
        if (getAdEnabled()) {
            InterstitialAds.getInstance().show(listener, pos);
        }
    }

    public void hideAd(IAd.AD_MODE mode) {
        // Only the banner mode is handled; other modes do nothing.
        if (mode == IAd.AD_MODE.BANNER) {
            runOnUi(BannerAd::hide);
        }
    }

    public String getMoreUrl() {
        return getProperty("more_url", "");
    }

    public boolean isHasMoreGame() {
        // True only when the settings hold a non-empty "more_url".
        return !getMoreUrl().isEmpty();
    }

    public void showMoreGame() {
        showMoreGame(false);
    }

    /** With houseAd, the full-screen house ad of a game not installed when one is cached; else the more-games page. */
    public void showMoreGame(boolean houseAd) {
        // The house ad is tried only with houseAd and an activity. The page opens when it is not
        // tried or when showMyAd returns false. With no "more_url", openUrl does nothing.
        if (!houseAd || curActivity == null || !Promo.Instance().showMyAd(curActivity, true)) {
            openUrl(getMoreUrl());
        }
    }

    public void showInWebView(final String url) {
        final Activity activity = curActivity;
        // Returns quietly without an activity or URL; otherwise each call builds a new WebView
        // inside a full-screen dialog on the UI thread.
        if (activity == null || url == null) {
            return;
        }
        Log.i("Facade", "web view " + url);
        activity.runOnUiThread(() -> {
            WebView view = new WebView(activity);
            view.loadUrl(url);
            Dialog dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
            dialog.setContentView(view);
            dialog.show();
        });
    }

    // ---- free coin

    public boolean hasFreeCoin() {
        return Offerwall.isAvailable();
    }

    public void showFreeCoin() {
        Offerwall.show(getContext());
    }

    public void boost() {
        Offerwall.boost(getContext());
    }

    // ---- billing

    public void doBilling(int sku) {
        // The second argument is empty here; the result comes back later through onPurchase.
        Billing.purchase(sku, "", this::onPurchase);
    }

    public void doBilling(int sku, int gold, String receiptId) {
        // Joins gold and receiptId with a bar: gold 100 and receipt "r7" give "100|r7".
        Billing.purchase(sku, gold + "|" + receiptId, this::onPurchase);
    }

    private void onPurchase(int sku, boolean paid) {
        if (paymentCallback != null) {
            // Reports "sku|1" when paid and "sku|0" otherwise: sku 3 paid gives "3|1".
            paymentCallback.callback(sku + "|" + (paid ? 1 : 0));
        }
    }

    public boolean isBillingPurchased(int sku) {
        return Billing.isPurchased(sku);
    }

    public boolean isBillingSupported() {
        return Billing.isSupported();
    }

    public int getPaymentType() {
        return getProperty("payment_type", 0);
    }

    /** The items on sale, {sku: {...}}, from the settings' "payment". */
    public String paymentJson() {
        // A missing or non-object "payment" gives "{}", so callers can always parse the answer as
        // an object.
        JSONObject payment = conf().optJSONObject("payment");
        return payment == null ? "{}" : payment.toString();
    }

    // ---- games services

    /** Signs this device in to the cloud; the answer goes to Unity as OnLogin. */
    public void login() {
        // Signs in with an empty name; IvyCloud keeps the uid from the answer before Unity gets
        // the text.
        IvyCloud.Instance().signInCloud("", data -> UnityMessenger.Send("OnLogin", data));
    }

    public void signIn() {
        GamesServices.signIn();
        // Unity gets "true" or "false" from isSignedIn, read right after signIn returns.
        UnityMessenger.Send("OnSignIn", String.valueOf(GamesServices.isSignedIn()));
    }

    public void signOut() {
        GamesServices.signOut();
        UnityMessenger.Send("OnSignOut", String.valueOf(GamesServices.isSignedIn()));
    }

    public boolean hasAuthorised() {
        return GamesServices.isSignedIn();
    }

    public void incrementAchievement(String achievementId, int numSteps) {
        try {
            // A JSONException from the games services is only logged, so callers get no sign of
            // the failure.
            GamesServices.increment(achievementId, numSteps);
        } catch (JSONException e) {
            Log.w("Facade", e);
        }
    }

    public void revealAchievement(String achievementId) {
        try {
            GamesServices.reveal(achievementId);
        } catch (JSONException e) {
            Log.w("Facade", e);
        }
    }

    public void unlockAchievement(String achievementId) {
        try {
            GamesServices.unlock(achievementId);
        } catch (JSONException e) {
            Log.w("Facade", e);
        }
    }

    public void showAchievements() {
        GamesServices.showAchievements();
    }

    public void loadAchievements(ICallbackListener callback) {
        try {
            // Needs a non-null callback, which is called only when the achievements load; on a
            // JSONException the error is logged and the callback never hears back.
            callback.callback(GamesServices.loadAchievements().toString());
        } catch (JSONException e) {
            Log.w("Facade", e);
        }
    }

    public void showLeaderBoards(String leaderboardId) {
        GamesServices.showLeaderboard(leaderboardId);
    }

    public void showAllLeaderBoards() {
        GamesServices.showAllLeaderboards();
    }

    public void submitScore(String leaderboardId, long score) {
        GamesServices.submitScore(leaderboardId, score);
    }

    /** Puts the value in the cloud leaderboard tag under the name; each listener gets the answer. */
    public void setRank(String tag, String name, int value, final RankUtil.IRankResultListener... listeners) {
        // The value goes to the cloud as the score, and the name as its custom text.
        IvyCloud.Instance().submitScore(tag, value, name, data -> {
            for (RankUtil.IRankResultListener l : listeners) {
                // Success means the answer lacks the quoted text "error", so a failed request
                // turns into false; with no listeners the answer is dropped.
                l.onResult(!data.contains("\"error\""), data);
            }
        });
    }

    // ---- cloud save

    public void loadFromCloud(int slot) {
        // Unity gets the raw answer, either the server's JSON or {"error": ...}, under
        // OnLoadFromCloud.
        IvyCloud.Instance().request("load", IvyCloud.query("slot", slot),
                data -> UnityMessenger.Send("OnLoadFromCloud", data));
    }

    public void saveToCloud(int slot, String data) {
        // The slot and the data travel in one JSON body; the answer goes to Unity as
        // OnSaveToCloud.
        IvyCloud.Instance().request("save", IvyCloud.query("slot", slot, "data", data),
                answer -> UnityMessenger.Send("OnSaveToCloud", answer));
    }

    // ---- analytics

    public void trackEvent(String category, String action, Long value) {
        // Each track method passes a hit kind and its arguments to Analytics unchanged.
        Analytics.send("event", category, action, value);
    }

    public void trackEvent(String category, String action, String label, Long value) {
        Analytics.send("event", category, action, label, value);
    }

    public void trackException(String description, boolean fatal) {
        Analytics.send("exception", description, fatal);
    }

    public void trackSocial(String network, String action, String target) {
        Analytics.send("social", network, action, target);
    }

    public void trackTiming(String category, long intervalInMilliseconds, String name, String label) {
        Analytics.send("timing", category, intervalInMilliseconds, name, label);
    }

    public void trackView(String appScreen) {
        Analytics.send("view", appScreen);
    }

    // ---- schedules and notifications

    /** Calls back at the wall-clock time (ms), then every interval ms when interval > 0. */
    public void scheduleAt(String id, long time, long interval, IScheduleCallback callback) {
        // A time already past gives a delay of 0: a time 5000 ms ago makes max(0, -5000) = 0, so
        // it fires on the next loop.
        scheduleDelay(id, Math.max(0, time - System.currentTimeMillis()), interval, callback);
    }

    /** Calls back after delay ms, then every interval ms when interval > 0; replaces a schedule of the same id. */
    public void scheduleDelay(final String id, long delay, final long interval, final IScheduleCallback callback) {
        // Cancelling first keeps one task per id, so scheduling an id again replaces its old
        // timer.
        cancelTimer(id);
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // A repeating task reposts itself before its callback runs, so a cancelSchedule
                // from inside the callback still removes the next run; the task stays in the map
                // under its id.
                if (interval > 0) {
                    handler.postDelayed(this, interval);
                } else {
                    // A one-shot task leaves the map before its callback, so the callback may
                    // schedule the same id anew.
                    schedules.remove(id);
                }
                callback.onSchedule(id);
            }
        };
        // Stored before posting so that cancelTimer can find it even when the delay is 0.
        schedules.put(id, task);
        handler.postDelayed(task, delay);
    }

    private boolean cancelTimer(String id) {
        // Returns whether a timer of this id existed; removing the runnable from the handler drops
        // its pending run.
        Runnable task = schedules.remove(id);
        handler.removeCallbacks(task);
        return task != null;
    }

    /** Posts a notification at the wall-clock time (ms), then every interval ms when interval > 0. */
    public void scheduleNotifAt(String id, long time, long interval, String title, String text, String ticker, String tab) {
        // Requires appContext; the title, text, ticker and tab ride as extras on the intent
        // NotifReceiver builds.
        Intent intent = NotifReceiver.intent(appContext, id).putExtra("title", title).putExtra("text", text)
                .putExtra("ticker", ticker).putExtra("tab", tab);
        // FLAG_UPDATE_CURRENT gives a matching pending intent the new extras, and setting an alarm
        // with it replaces the earlier one, so scheduling an id again updates both content and
        // time.
        PendingIntent pi = PendingIntent.getBroadcast(appContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarms = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time and wakes the device; an interval above zero makes the
        // alarm repeat.
        if (interval > 0) {
            alarms.setRepeating(AlarmManager.RTC_WAKEUP, time, interval, pi);
        } else {
            alarms.set(AlarmManager.RTC_WAKEUP, time, pi);
        }
        // The stored set is copied before editing because a set returned by getStringSet must not
        // be changed in place; the kept ids let clearAllSchedule cancel notifications after a
        // restart.
        Set<String> ids = new HashSet<>(prefs().getStringSet("notifs", new HashSet<>()));
        ids.add(id);
        prefs().edit().putStringSet("notifs", ids).apply();
    }

    public void scheduleNotifDelay(String id, long delay, long interval, String title, String text, String ticker, String tab) {
        // Turns the delay into wall-clock time: a delay of 60000 schedules the notification one
        // minute from now.
        scheduleNotifAt(id, System.currentTimeMillis() + delay, interval, title, text, ticker, tab);
    }

    public void scheduleNotifDelay(String id, long delay, long interval, String title, String text, String ticker) {
        scheduleNotifDelay(id, delay, interval, title, text, ticker, null);
    }

    public void scheduleNotifDelay(String id, long delay, String title, String text, String ticker) {
        scheduleNotifDelay(id, delay, 0L, title, text, ticker, null);
    }

    private boolean cancelNotif(String id) {
        // Without a context there are no alarms to reach, so it reports false.
        if (appContext == null) {
            return false;
        }
        // The id leaves the stored set even when no pending intent turns up below.
        Set<String> ids = new HashSet<>(prefs().getStringSet("notifs", new HashSet<>()));
        ids.remove(id);
        prefs().edit().putStringSet("notifs", ids).apply();
        // FLAG_NO_CREATE only looks up an existing pending intent and gives null when none
        // matches, meaning nothing is scheduled under this id.
        PendingIntent pi = PendingIntent.getBroadcast(appContext, 0, NotifReceiver.intent(appContext, id),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (pi == null) {
            return false;
        }
        ((AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE)).cancel(pi);
        // Both the alarm and the pending intent are cancelled, so a later FLAG_NO_CREATE lookup
        // finds nothing.
        pi.cancel();
        return true;
    }

    /** Cancels the schedule or notification of this id; false when there is none. */
    public boolean cancelSchedule(String id) {
        // The timer result is stored in a variable first so that both kinds are always cancelled.
        // Calling cancelTimer inside the || would skip it whenever a notification was found.
        boolean timer = cancelTimer(id);
        return cancelNotif(id) || timer;
    }

    public void clearAllSchedule() {
        // Iterates a copy because cancelTimer removes entries from the map during the loop.
        for (String id : new HashSet<>(schedules.keySet())) {
            cancelTimer(id);
        }
        if (appContext != null) {
            // Notifications are cleared only when a context exists, using the ids kept in
            // preferences.
            for (String id : prefs().getStringSet("notifs", new HashSet<>())) {
                cancelNotif(id);
            }
        }
    }

    // ---- app info and settings

    private static JSONObject conf() {
        return PluginConfig.getConf();
    }

    public int getAppId() {
        return getProperty("appid", 0);
    }

    public int getProperty(String property, int defaultValue) {
        // optInt gives the default when the key is missing or its value is not a number.
        return conf().optInt(property, defaultValue);
    }

    public String getProperty(String property, String defaultValue) {
        // optString gives the default only when the key is missing; other values come back as
        // text.
        return conf().optString(property, defaultValue);
    }

    /** The value under key in the settings' "xdata"; "" when it has none. */
    public String getXData(String key) {
        JSONObject x = conf().optJSONObject("xdata");
        return x == null ? "" : x.optString(key);
    }

    /** The settings' "xdata" as JSON text. */
    public String getXData() {
        JSONObject x = conf().optJSONObject("xdata");
        return x == null ? "{}" : x.toString();
    }

    /** A random id made on the first call and kept. */
    public String getUniqueIdentifier() {
        // Needs appContext; the id is stored on first use and returned unchanged afterwards, until
        // the app's data is cleared.
        String id = prefs().getString("uuid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs().edit().putString("uuid", id).apply();
        }
        return id;
    }

    public static String getCountryCode(Context context) {
        // With a context, the first locale of its configuration is used; without one, the default
        // locale. The code may be empty when the locale has no region.
        Locale locale = context == null ? Locale.getDefault() : context.getResources().getConfiguration().getLocales().get(0);
        return locale.getCountry();
    }

    /** The language, with the region for Chinese: "en", "zh_CN", "zh_TW". */
    public static String getLangCode() {
        Locale locale = Locale.getDefault();
        // Only Chinese carries the region: zh with TW gives "zh_TW", fr with FR gives "fr", and zh
        // with no region gives "zh_".
        return locale.getLanguage().equals("zh") ? "zh_" + locale.getCountry() : locale.getLanguage();
    }

    /** Whether music from another app is playing. */
    public boolean isMusicOn() {
        // False without a context; otherwise AudioManager reports whether any music is active.
        return appContext != null && ((AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE)).isMusicActive();
    }

    // ---- store and social

    private String storeUrl() {
        // Needs appContext; the address is built from this app's package name.
        return "market://details?id=" + appContext.getPackageName();
    }

    public void gotoGooglePlay() {
        openUrl(storeUrl());
    }

    /** Asks the player to rate the game; yes opens its store page. */
    public void rate() {
        if (curActivity != null) {
            // Without an activity the ask dialog cannot show, so the store page opens directly.
            Promo.Instance().askRate(curActivity);
        } else {
            openUrl(storeUrl());
        }
    }

    /** Shares the text; with useChooser the player picks the app in a chooser. */
    public void share(String title, String content, boolean useChooser) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, content);
        Intent intent = useChooser ? Intent.createChooser(send, title) : send;
        Log.i("Facade", "share " + title + ": " + content);
        // FLAG_ACTIVITY_NEW_TASK lets the application context start the activity when no activity
        // is stored.
        getContext().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Shares the game's store page. */
    public void share(boolean useChooser) {
        // Uses the app's label as the title and as the start of the text, followed by its store
        // page.
        String name = appContext.getApplicationInfo().loadLabel(appContext.getPackageManager()).toString();
        share(name, name + " https://play.google.com/store/apps/details?id=" + appContext.getPackageName(), useChooser);
    }

    private void openUrl(String url) {
        Context ctx = getContext();
        // Skips null or empty URLs and a missing context, so an unset setting opens nothing.
        if (ctx != null && url != null && !url.isEmpty()) {
            Log.i("Facade", "open " + url);
            ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
