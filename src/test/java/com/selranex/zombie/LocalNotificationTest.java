/*
 * Drives CppCallJava's local notification calls and checks their effects in three places:
 * scheduled alarms through ShadowAlarmManager, shown notifications through
 * ShadowNotificationManager, and LocalNotificationManager's two preference files, the persisted
 * one keyed by notification code and the state one holding KEY_CURRENT. Firing an alarm and idling
 * the main looper is what delivers a notification. CppCallJava's private statics are reached by
 * reflection, both to reset shared state before each test and to read notifyCount and
 * disconnectFuture.
 */
package com.selranex.zombie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.x.wasteland.WasteLandActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
    private Application app;
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager shown;

    @Before
    public void startGame() throws Exception {
        // CppCallJava keeps its manager (bound to an earlier test's application) and timer.
        ScheduledFuture<?> timer = (ScheduledFuture<?>) cppStatic("disconnectFuture").get(null);
        // cancel(false) lets a timer task already running finish, but stops any that has not
        // started.
        if (timer != null) {
            timer.cancel(false);
        }
        cppStatic("disconnectFuture").set(null, null);
        cppStatic("manager").set(null, null);
        // Built after the statics are cleared, so CppCallJava takes up a manager for this test's
        // application.
        Robolectric.buildActivity(WasteLandActivity.class).setup();
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void pushNotificationFiresShowsRecordsAndOpensTheGameOnTap() throws Exception {
        // The badge number of the next shown notification is expected to be the current count plus
        // one.
        int badge = cppStatic("notifyCount").getInt(null) + 1;
        long before = System.currentTimeMillis();
        // Code 5 with a delay of 90 seconds, then body, sound and push type; the alarm should fire
        // 90000 ms after the call.
        CppCallJava.pushNotification(5, 90, "Come back", "sound", "daily");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The call reads the time somewhere between before and now, so the trigger time is bounded
        // on both sides.
        assertTrue(alarm.getTriggerAtMs() >= before + 90000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 90000);
        assertTrue(persisted().contains("5"));

        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        // A shown notification is tagged with its code as a string under the fixed
        // NOTIFICATION_ID, titled with the app name and showing the body as text.
        Notification notification = shown.getNotification("5", LocalNotificationManager.NOTIFICATION_ID);
        assertEquals(app.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(badge, notification.number);
        assertEquals(R.drawable.notification_icon, notification.getSmallIcon().getResId());
        // The push record is a JSON array with one entry per shown notification, holding its code
        // and push type.
        JSONObject record = new JSONArray(CppCallJava.getPushRecordData()).getJSONObject(0);
        assertEquals("5", record.getString("code"));
        assertEquals("daily", record.getString("pushType"));

        // Tapping opens LocalNotificationClickActivity, which starts the game, finishes itself and
        // stores the tapped body as click data.
        notification.contentIntent.send();
        Intent click = shadowOf(app).getNextStartedActivity();
        LocalNotificationClickActivity trampoline = Robolectric.buildActivity(LocalNotificationClickActivity.class, click).setup().get();
        assertEquals(WasteLandActivity.class.getName(), shadowOf(trampoline).getNextStartedActivity().getComponent().getClassName());
        assertTrue(trampoline.isFinishing());
        assertEquals("Come back", new JSONObject(CppCallJava.getPushClickData()).getString("body"));

        CppCallJava.clearPushCache();
        assertEquals("", CppCallJava.getPushRecordData());
        assertEquals("", CppCallJava.getPushClickData());
    }

    @Test
    public void cancelRemovesOneAndOnlyCancelAllClearsTheCurrentContent() throws Exception {
        // A 1 second notification is fired and shown, then a second one is left pending, so the
        // cancel can be checked on both a shown and a pending code.
        CppCallJava.pushNotification(5, 1, "five", "", "a");
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        CppCallJava.pushNotification(6, 90, "six", "", "b");
        // Cancelling code 5 removes its shown notification and its stored key but leaves code 6's
        // alarm and key.
        CppCallJava.cancelNotification(5);
        assertNull(shown.getNotification("5", LocalNotificationManager.NOTIFICATION_ID));
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertFalse(persisted().contains("5"));
        assertTrue(persisted().contains("6"));

        // cancel("-1") drops every alarm and stored key but keeps KEY_CURRENT, unlike cancelAll
        // below, which also clears shown notifications and KEY_CURRENT.
        CppCallJava.cancel("-1");
        assertEquals(0, alarms.getScheduledAlarms().size());
        assertTrue(persisted().getAll().isEmpty());
        assertNotNull(state().getString(LocalNotificationManager.KEY_CURRENT, null));

        CppCallJava.pushNotification(7, 1, "seven", "", "c");
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        CppCallJava.pushNotification(8, 90, "eight", "", "d");
        CppCallJava.cancelAll();
        assertEquals(0, shown.size());
        assertEquals(0, alarms.getScheduledAlarms().size());
        assertTrue(persisted().getAll().isEmpty());
        assertNull(state().getString(LocalNotificationManager.KEY_CURRENT, null));
    }

    @Test
    public void type987IsTheKeepAliveTimer() throws Exception {
        // Code 987 starts the keep-alive timer instead of an alarm, with a delay in (50, 60]
        // seconds whatever delay is passed.
        CppCallJava.pushNotification(987, 5, "x", "", "");
        ScheduledFuture<?> timer = (ScheduledFuture<?>) cppStatic("disconnectFuture").get(null);
        long delay = timer.getDelay(TimeUnit.SECONDS);
        assertTrue(delay > 50 && delay <= 60);
        assertEquals(0, alarms.getScheduledAlarms().size());

        // While the timer is pending, 987 goes on to a notification keyed "987".
        CppCallJava.pushNotification(987, 5, "x", "", "");
        assertEquals(1, alarms.getScheduledAlarms().size());
        // Cancelling 987 while the timer exists cancels only the timer; the alarm for the
        // notification "987" stays.
        CppCallJava.cancelNotification(987);
        assertTrue(timer.isCancelled());
        assertEquals(1, alarms.getScheduledAlarms().size());

        // With no timer ever scheduled, cancelNotification(987) cancels the notification "987".
        cppStatic("disconnectFuture").set(null, null);
        CppCallJava.cancelNotification(987);
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    /**
     * Reaches a private static of CppCallJava by name; a renamed field makes this throw
     * NoSuchFieldException.
     */
    private static Field cppStatic(String name) throws Exception {
        Field field = CppCallJava.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private SharedPreferences persisted() {
        return app.getSharedPreferences(LocalNotificationManager.PERSISTED_PREFS, Context.MODE_PRIVATE);
    }

    private SharedPreferences state() {
        return app.getSharedPreferences(LocalNotificationManager.STATE_PREFS, Context.MODE_PRIVATE);
    }
}
