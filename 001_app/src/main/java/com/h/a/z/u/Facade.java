package com.h.a.z.u;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.h.a.z.u.ad.IAdListener;

/**
 * The SDK's hub: the app and Unity call it for lifecycle, ads, free coin, billing, games services,
 * cloud, analytics, schedules and links.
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

    private static final Facade instance = new Facade();

    private static Activity curActivity;
    private static Context appContext;

    private FrameLayout bannerLayout;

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
        return curActivity != null ? curActivity : appContext;
    }

    static void setActivity(Activity activity) {
        if (activity != null) {
            curActivity = activity;
            appContext = activity.getApplicationContext();
        }
    }

    /**
     * The quit dialog: "Continue" closes it and reports onAdHide to the listener, "Quit" finishes
     * the activity.
     */
    public static void showQuitDlg(final Activity activity, final IAdListener listener) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                .setMessage("Quit the game?")
                .setCancelable(false)
                .setPositiveButton("Continue", new ContinueListener(instance, listener))
                .setNegativeButton("Quit", (di, which) -> {
                    di.dismiss();
                    activity.finish();
                })
                .show());
    }

    public void showInWebView(final String url) {
        final Activity activity = curActivity;
        if (activity == null || url == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            WebView view = new WebView(activity);
            view.loadUrl(url);
            Dialog dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
            dialog.setContentView(view);
            dialog.show();
        });
    }

    public void closeBanner() {
        final FrameLayout layout = bannerLayout;
        if (layout != null && curActivity != null) {
            curActivity.runOnUiThread(layout::removeAllViews);
        }
    }

    public void showMoreGame() {
        showMoreGame(false);
    }

    public void showMoreGame(boolean flag) {
        openUrl(getMoreUrl());
    }

    public String getMoreUrl() {
        return "market://search?q=pub:" + getProperty("publisher", "");
    }

    public String getProperty(String property, String defaultValue) {
        return defaultValue;
    }

    public void showFreeCoin() {
    }

    private void openUrl(String url) {
        Context ctx = getContext();
        if (ctx != null && url != null) {
            ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
