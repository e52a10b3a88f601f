package com.selranex.zombie;

import java.util.Date;

/**
 * One local notification as the game asks for it. code keys it for cancel, and activityClassName
 * names the activity a tap on it opens.
 */
public class LocalNotification {
    public final String activityClassName;

    public String code;
    public Date fireDate;
    public int repeatInterval;
    public String body;
    public String pushType;
    public String title;
    public int numberAnnotation;
    public int iconResourceId;
    public String soundKey;
    public boolean vibrate;
    public byte[] actionData;

    public LocalNotification(String activityClassName) {
        this.activityClassName = activityClassName;
    }
}
