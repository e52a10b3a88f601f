package com.evsanor.sdk;

import android.content.Context;

/**
 * Stand-in for the EvsaNor analytics service (a remote service, not rebuilt): it keeps what the
 * game gives it, so the last values can be read back.
 */
public class EvsaNor {
    public static String appId, channel, appVersion, user, name, server;
    public static int level, resumeCount, stopCount;

    public static void init(Context context, String appId, String channel, String appVersion) {
        EvsaNor.appId = appId;
        EvsaNor.channel = channel;
        EvsaNor.appVersion = appVersion;
    }

    public static void onResume(Context context) {
        resumeCount++;
    }

    public static void onStop(Context context) {
        stopCount++;
    }

    public static void setUser(String user) {
        EvsaNor.user = user;
    }

    public static void setName(String name) {
        EvsaNor.name = name;
    }

    public static void setServer(String server) {
        EvsaNor.server = server;
    }

    public static void setLevel(int level) {
        EvsaNor.level = level;
    }
}
