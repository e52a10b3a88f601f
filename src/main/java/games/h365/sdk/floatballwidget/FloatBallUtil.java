package games.h365.sdk.floatballwidget;

import android.content.Context;
import android.view.WindowManager;

// SKELETON: to be written
public class FloatBallUtil {
    public static WindowManager.LayoutParams getLayoutParams(Context context, boolean listenBackEvent) { throw new UnsupportedOperationException("TODO"); }
}
