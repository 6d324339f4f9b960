/*
 * Static helpers whose only shared state is one Random. The dialog and the toast take their
 * activity or context from Facade and post their work to the UI thread, so they can be called from
 * any thread. Dialog answers reach Unity later through UnityMessenger rather than as return
 * values.
 */
package com.h.a.z.u.u;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.h.a.z.u.Facade;

import java.util.Random;

/**
 * Small helpers of the SDK: network state, weighted picks, and the alert dialog and toast Unity asks for.
 */
public final class CommonUtil {
    private static final Random random = new Random();

    private CommonUtil() {
    }

    public static boolean isNetAvailable(Context context) {
        // A null context or a missing service counts as offline instead of throwing.
        ConnectivityManager cm = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** A random index, each drawn with the chance its weight gives (the weights sum to 1). */
    public static int fetchInRating(float[] weights) {
        // Subtracts the weights in turn from r: with weights {0.5, 0.3, 0.2} and r = 0.6, 0.6 -
        // 0.5 leaves 0.1, then 0.1 - 0.3 goes below 0, so the answer is index 1.
        float r = random.nextFloat();
        for (int i = 0; i < weights.length; i++) {
            r -= weights[i];
            if (r < 0) {
                return i;
            }
        }
        // This is reached when the weights sum to less than 1 or rounding leaves r at 0 or above,
        // and the last index then takes the remainder; an empty array gives -1.
        return weights.length - 1;
    }

    /**
     * An alert dialog over the current activity with up to three buttons (an empty title leaves its
     * button out); the answer goes to Unity as AlertDialogResult "yes", "no" or "cancel".
     */
    public static void ShowAlertDialog(final String title, final String content, final String yes, final String no,
            final String cancel, final boolean cancelable) {
        final Activity activity = Facade.getCurActivity();
        // Without a current activity nothing is shown, and Unity gets no AlertDialogResult at all.
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            // On a cancelable dialog, a back press or a tap outside also sends "cancel", the same
            // as the neutral button.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(content)
                    .setCancelable(cancelable)
                    .setOnCancelListener(d -> UnityMessenger.Send("AlertDialogResult", "cancel"));
            if (!TextUtils.isEmpty(yes)) {
                builder.setPositiveButton(yes, (d, w) -> UnityMessenger.Send("AlertDialogResult", "yes"));
            }
            if (!TextUtils.isEmpty(no)) {
                builder.setNegativeButton(no, (d, w) -> UnityMessenger.Send("AlertDialogResult", "no"));
            }
            if (!TextUtils.isEmpty(cancel)) {
                builder.setNeutralButton(cancel, (d, w) -> UnityMessenger.Send("AlertDialogResult", "cancel"));
            }
            builder.show();
        });
    }

    public static void Toast(final String text, final boolean isLong) {
        final Context context = Facade.context();
        if (context == null) {
            return;
        }
        // A toast needs a looper thread, so it is posted to the main looper instead of being shown
        // on the caller's thread.
        new Handler(Looper.getMainLooper()).post(() -> android.widget.Toast.makeText(context, text,
                isLong ? android.widget.Toast.LENGTH_LONG : android.widget.Toast.LENGTH_SHORT).show());
    }
}
