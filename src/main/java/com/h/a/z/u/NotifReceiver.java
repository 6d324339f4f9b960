/*
 * Builds and posts a notification when an alarm intent made by intent(...) is broadcast; the
 * title, text, ticker, tab and id all travel as extras of that intent. The action "notif:" plus id
 * makes each id's intent distinct, so each id has its own alarm that can be replaced or cancelled.
 * The hash of that same action is the request code of the tap PendingIntent, so each id's tap
 * keeps its own tab extra.
 */
package com.h.a.z.u;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Posts a notification scheduled by Facade when its alarm goes off; a tap opens the game, with the
 * notification's "tab" as an extra (each id its own tap intent, so that each keeps its own tab).
 */
public class NotifReceiver extends BroadcastReceiver {

    /**
     * Channel id registered on Android 8 and later, where the builder must be tied to a channel.
     */
    static final String CHANNEL = "schedule";

    /** The alarm's intent for a notification id; one per id, so that it can be cancelled. */
    static Intent intent(Context context, String id) {
        return new Intent(context, NotifReceiver.class).setAction("notif:" + id).putExtra("id", id);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder b;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is registered again on every alarm with the same id, so only one channel
            // exists.
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, "Reminders", NotificationManager.IMPORTANCE_DEFAULT));
            b = new Notification.Builder(context, CHANNEL);
        } else {
            b = new Notification.Builder(context);
        }
        b.setSmallIcon(android.R.drawable.star_on).setContentTitle(intent.getStringExtra("title"))
                .setContentText(intent.getStringExtra("text")).setTicker(intent.getStringExtra("ticker")).setAutoCancel(true);
        // This is null when the package has no launcher activity, and then the notification shows
        // with no tap action.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            launch.putExtra("tab", intent.getStringExtra("tab"));
            b.setContentIntent(PendingIntent.getActivity(context, intent.getAction().hashCode(), launch,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        // The tag is the id and the number is always 0, so a later alarm for the same id replaces
        // the shown notification instead of adding another.
        nm.notify(intent.getStringExtra("id"), 0, b.build());
    }
}
