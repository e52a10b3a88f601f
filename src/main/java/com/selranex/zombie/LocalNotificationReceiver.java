/*
 * Shows the notification for each alarm that LocalNotificationManager.notify schedules, then
 * records it. onReceive reads the extras notify stored, picks a channel (Android 8.0 and later) or
 * sound and vibration defaults (earlier versions) from the vibrate flag, and posts the
 * notification. It then writes the content to the same two preference files the manager and the
 * click activity use. The notification is posted before anything is stored, so a failure while
 * storing does not stop it from showing.
 */
package com.selranex.zombie;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the alarm LocalNotificationManager.notify schedules and shows its notification. The
 * notification is recorded under slg_push_record and kept as the current content; a tap on it
 * opens LocalNotificationClickActivity with the same extras.
 */
public class LocalNotificationReceiver extends BroadcastReceiver {
    /**
     * Used when the alarm's vibrate extra is true. CHANNEL_ID_SILENT is used otherwise. Both are
     * created with the app name as their visible name.
     */
    static final String CHANNEL_ID = "local_notification";
    static final String CHANNEL_ID_SILENT = "local_notification_silent";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The code becomes the notification tag, so LocalNotificationManager.cancelOne can remove
        // this notification by the same code.
        String code = intent.getStringExtra(LocalNotificationManager.EXTRA_CODE);
        // A missing extra reads as false, so such a notification goes to the silent channel.
        boolean vibrate = intent.getBooleanExtra(LocalNotificationManager.EXTRA_VIBRATE, false);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification.Builder builder;
        // Creating a channel again with the same id does not add a second one, so running this on
        // every alarm is fine.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A channel's vibration is fixed once created, so vibrating and silent ones differ.
            String channelId = vibrate ? CHANNEL_ID : CHANNEL_ID_SILENT;
            NotificationChannel channel = new NotificationChannel(channelId, context.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableVibration(vibrate);
            notificationManager.createNotificationChannel(channel);
            builder = new Notification.Builder(context, channelId);
        } else {
            // Before Android 8.0 there are no channels. Sound is always on, and DEFAULT_VIBRATE is
            // added only when vibrate is set.
            builder = new Notification.Builder(context)
                    .setDefaults(vibrate ? Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE : Notification.DEFAULT_SOUND);
        }

        // Copying the alarm's notification:code data makes each code's click PendingIntent
        // distinct, because intent equality compares data and not extras. Without it,
        // FLAG_UPDATE_CURRENT with request code 0 would overwrite another code's extras. putExtras
        // also carries EXTRA_ACTIVITY, which the click activity needs.
        Intent click = new Intent(context, LocalNotificationClickActivity.class)
                .setData(intent.getData())
                .putExtras(intent)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A missing icon or number extra reads as 0. Auto-cancel removes the notification once it
        // is tapped.
        builder.setSmallIcon(intent.getIntExtra(LocalNotificationManager.EXTRA_ICON, 0))
                .setContentTitle(intent.getStringExtra(LocalNotificationManager.EXTRA_TITLE))
                .setContentText(intent.getStringExtra(LocalNotificationManager.EXTRA_BODY))
                .setNumber(intent.getIntExtra(LocalNotificationManager.EXTRA_NUMBER, 0))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, click,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        // With the code as tag and the fixed id, a second alarm for the same code replaces the
        // shown notification instead of adding another.
        notificationManager.notify(code, LocalNotificationManager.NOTIFICATION_ID, builder.build());

        // Only code, title, body and pushType are kept, not icon, number or vibrate.
        JSONObject content = LocalNotificationManager.content(intent);
        // Each alarm overwrites the previous value, so only the last notification shown is kept.
        context.getSharedPreferences(LocalNotificationManager.STATE_PREFS, Context.MODE_PRIVATE).edit()
                .putString(LocalNotificationManager.KEY_CURRENT, content.toString()).apply();
        // The record is a JSON array of the shown notifications' contents, until clearPushCache.
        SharedPreferences push = context.getSharedPreferences(LocalNotificationManager.PUSH_PREFS, Context.MODE_PRIVATE);
        try {
            // A missing record starts as "[]". For example, "[A]" becomes "[A,B]" after alarm B. A
            // stored value that is not a JSON array throws, and the exception escapes the
            // receiver.
            JSONArray record = new JSONArray(push.getString(LocalNotificationManager.KEY_RECORD, "[]"));
            record.put(content);
            push.edit().putString(LocalNotificationManager.KEY_RECORD, record.toString()).apply();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
