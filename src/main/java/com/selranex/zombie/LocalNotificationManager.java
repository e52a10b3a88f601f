package com.selranex.zombie;

import android.app.Activity;

// SKELETON: to be written
public class LocalNotificationManager {
    public LocalNotificationManager(Activity activity) { throw new UnsupportedOperationException("TODO"); }
    public void notify(LocalNotification notification) { throw new UnsupportedOperationException("TODO"); }
    public void persistNotification(LocalNotification notification) { throw new UnsupportedOperationException("TODO"); }
    public void cancel(String code) { throw new UnsupportedOperationException("TODO"); }
    public void unpersistNotification(String code) { throw new UnsupportedOperationException("TODO"); }
    public void cancelAll() { throw new UnsupportedOperationException("TODO"); }
    public void unpersistAllNotifications() { throw new UnsupportedOperationException("TODO"); }
    public void clearCurrentNotificationContent() { throw new UnsupportedOperationException("TODO"); }
}
