package org.cocos2dx.lib;

import android.content.Context;

/**
 * Stand-in for the Cocos2d-x engine's helper: the engine's writable folder is the app's files
 * folder.
 */
public class Cocos2dxHelper {
    private static Context context;

    static void init(Context activity) {
        context = activity.getApplicationContext();
    }

    public static String getCocos2dxWritablePath() {
        return context.getFilesDir().getAbsolutePath();
    }
}
