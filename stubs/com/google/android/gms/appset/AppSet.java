package com.google.android.gms.appset;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

/**
 * Stand-in for Google Play services' app set ID API (not rebuilt): the app set ID is a random UUID
 * made on the first request and kept in the app's preferences, so it stays the same for the app.
 */
public class AppSet {
    private static final String PREFS_NAME = "gms_appset";
    private static final String KEY_ID = "id";

    public static AppSetIdClient getClient(final Context context) {
        return new AppSetIdClient() {
            @Override
            public Task<AppSetIdInfo> getAppSetIdInfo() {
                SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                String id = prefs.getString(KEY_ID, null);
                if (id == null) {
                    id = UUID.randomUUID().toString();
                    prefs.edit().putString(KEY_ID, id).commit();
                }
                return new Task<>(new AppSetIdInfo(id));
            }
        };
    }
}
