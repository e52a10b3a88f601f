package games.h365.sdk.floatballwidget.utils;

import android.content.Context;

// SKELETON: to be written
public class SPUtils {
    public static Object get(Context context, String key, Object defaultObject) { throw new UnsupportedOperationException("TODO"); }
    public static void put(Context context, String key, Object object) { throw new UnsupportedOperationException("TODO"); }
}
