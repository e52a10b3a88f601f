package com.selranex.zombie;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Schedules local notifications with AlarmManager, keyed by their code. When an alarm fires,
 * LocalNotificationReceiver shows the notification; a tap on it goes through
 * LocalNotificationClickActivity to the activity the notification names.
 */
public class LocalNotificationManager {
    static final String EXTRA_CODE = "code";
    static final String EXTRA_TITLE = "title";
    static final String EXTRA_BODY = "body";
    static final String EXTRA_PUSH_TYPE = "pushType";
    static final String EXTRA_NUMBER = "numberAnnotation";
    static final String EXTRA_ICON = "iconResourceId";
    static final String EXTRA_VIBRATE = "vibrate";
    static final String EXTRA_ACTIVITY = "activityClassName";

    /** Shown notifications use the code as tag and this id. */
    static final int NOTIFICATION_ID = 0;

    /** Persisted notifications, one JSON value per code. */
    static final String PERSISTED_PREFS = "LocalNotifications";
    /** Codes scheduled and not cancelled, and the content of the notification now shown. */
    static final String STATE_PREFS = "LocalNotificationState";
    static final String KEY_SCHEDULED = "scheduled";
    static final String KEY_CURRENT = "current_content";

    /** Read by CppCallJava.getPushRecordData / getPushClickData. */
    static final String PUSH_PREFS = "SLG_PUSH_RECORD";
    static final String KEY_RECORD = "slg_push_record";
    static final String KEY_CLICK = "slg_push_click_data";

    private final Context context;

    public LocalNotificationManager(Activity activity) {
        context = activity.getApplicationContext();
    }

    /**
     * Schedules the notification for its fireDate. A notification with the same code replaces the
     * one scheduled before.
     */
    public void notify(LocalNotification notification) {
        Intent intent = alarmIntent(context, notification.code)
                .putExtra(EXTRA_CODE, notification.code)
                .putExtra(EXTRA_TITLE, notification.title)
                .putExtra(EXTRA_BODY, notification.body)
                .putExtra(EXTRA_PUSH_TYPE, notification.pushType)
                .putExtra(EXTRA_NUMBER, notification.numberAnnotation)
                .putExtra(EXTRA_ICON, notification.iconResourceId)
                .putExtra(EXTRA_VIBRATE, notification.vibrate)
                .putExtra(EXTRA_ACTIVITY, notification.activityClassName);
        PendingIntent operation = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager().set(AlarmManager.RTC_WAKEUP, notification.fireDate.getTime(), operation);

        Set<String> codes = scheduledCodes();
        codes.add(notification.code);
        state().edit().putStringSet(KEY_SCHEDULED, codes).apply();
    }

    public void persistNotification(LocalNotification notification) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", notification.code)
                    .put("fireDate", notification.fireDate.getTime())
                    .put("repeatInterval", notification.repeatInterval)
                    .put("title", notification.title)
                    .put("body", notification.body)
                    .put("pushType", notification.pushType)
                    .put("numberAnnotation", notification.numberAnnotation)
                    .put("iconResourceId", notification.iconResourceId)
                    .put("soundKey", notification.soundKey)
                    .put("vibrate", notification.vibrate)
                    .put("activityClassName", notification.activityClassName)
                    .put("actionData", Base64.encodeToString(notification.actionData, Base64.NO_WRAP));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        persisted().edit().putString(notification.code, json.toString()).apply();
    }

    /**
     * Cancels the scheduled alarm and removes the shown notification for this code.
     */
    public void cancel(String code) {
        cancelOne(code);
        Set<String> codes = scheduledCodes();
        codes.remove(code);
        state().edit().putStringSet(KEY_SCHEDULED, codes).apply();
    }

    public void unpersistNotification(String code) {
        persisted().edit().remove(code).apply();
    }

    /**
     * Cancels every scheduled alarm and removes every shown notification.
     */
    public void cancelAll() {
        for (String code : scheduledCodes()) {
            cancelOne(code);
        }
        state().edit().remove(KEY_SCHEDULED).apply();
    }

    public void unpersistAllNotifications() {
        persisted().edit().clear().apply();
    }

    /**
     * Forgets the content kept for the notification now shown.
     */
    public void clearCurrentNotificationContent() {
        state().edit().remove(KEY_CURRENT).apply();
    }

    private void cancelOne(String code) {
        PendingIntent operation = PendingIntent.getBroadcast(context, 0, alarmIntent(context, code),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (operation != null) {
            alarmManager().cancel(operation);
            operation.cancel();
        }
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(code, NOTIFICATION_ID);
    }

    private AlarmManager alarmManager() {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private Set<String> scheduledCodes() {
        return new HashSet<>(state().getStringSet(KEY_SCHEDULED, Collections.<String>emptySet()));
    }

    private SharedPreferences state() {
        return context.getSharedPreferences(STATE_PREFS, Context.MODE_PRIVATE);
    }

    private SharedPreferences persisted() {
        return context.getSharedPreferences(PERSISTED_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The alarm's intent for a code; the code is its data, so each code has its own PendingIntent.
     */
    static Intent alarmIntent(Context context, String code) {
        return new Intent(context, LocalNotificationReceiver.class)
                .setData(Uri.fromParts("notification", code, null));
    }

    /**
     * The content kept as current, recorded when shown and stored when tapped: code, title, body
     * and pushType of the notification the intent carries.
     */
    static JSONObject content(Intent intent) {
        try {
            return new JSONObject()
                    .put("code", intent.getStringExtra(EXTRA_CODE))
                    .put("title", intent.getStringExtra(EXTRA_TITLE))
                    .put("body", intent.getStringExtra(EXTRA_BODY))
                    .put("pushType", intent.getStringExtra(EXTRA_PUSH_TYPE));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
