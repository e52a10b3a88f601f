package com.selranex.zombie;

import android.annotation.TargetApi;
import android.app.Application;
import android.os.Build;
import android.util.Log;

public class ZombieApplication extends Application {
    private static final String TAG = ZombieApplication.class.getCanonicalName();

    // MARK: Override Application

    /**
     * 原生库未就绪或类尚未加载（NoClassDefFoundError）时忽略
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();

        Log.d(TAG, "onLowMemory");

        try {
            // Native code is called only after ZombieActivity has marked the library ready. Until
            // then low-memory events are logged and dropped.
            if (GameContext.isNativeLibraryReady()) {
                Native.nativePurgeCachedData();
            } else {
                Log.d(TAG, "native library is not ready, onLowMemory ignored");
            }
        } catch (NoClassDefFoundError e) {
            Log.d(TAG, "Multidex is not ready, onLowMemory ignored");
        }
    }

    /**
     * 注意：只适合在API-14之上使用
     * @param level The context of the trim, giving a hint of the amount of
     *            trimming the application may like to perform.  May be
     *            {@link #TRIM_MEMORY_COMPLETE}, {@link #TRIM_MEMORY_MODERATE},
     *            {@link #TRIM_MEMORY_BACKGROUND}, {@link #TRIM_MEMORY_UI_HIDDEN}, {@link #TRIM_MEMORY_RUNNING_CRITICAL},
     *            {@link #TRIM_MEMORY_RUNNING_LOW} or {@link #TRIM_MEMORY_RUNNING_MODERATE}.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        Log.d(TAG, "onTrimMemory");

        try {
            if (GameContext.isNativeLibraryReady()) {
                // Every trim level triggers the same full purge; the level only reaches super.
                Native.nativePurgeCachedData();
            } else {
                Log.d(TAG, "native library is not ready, onTrimMemory ignored");
            }
        } catch (NoClassDefFoundError e) {
            Log.d(TAG, "Multidex is not ready, onLowMemory ignored");
        }
    }
}
