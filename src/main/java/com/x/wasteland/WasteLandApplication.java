/*
 * Application subclass that keeps the ZombieApplication startup and only adds a debug log line in
 * onCreate.
 */
package com.x.wasteland;

import android.util.Log;

import com.selranex.zombie.ZombieApplication;

public class WasteLandApplication extends ZombieApplication {
    private static final String TAG = WasteLandApplication.class.getName();

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
    }
}
