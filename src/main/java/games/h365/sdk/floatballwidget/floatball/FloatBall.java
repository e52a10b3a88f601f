package games.h365.sdk.floatballwidget.floatball;

import android.view.WindowManager;

// SKELETON: to be written
public class FloatBall {
    public void attachToWindow(WindowManager windowManager, boolean b) { throw new UnsupportedOperationException("TODO"); }
    public void detachFromWindow(WindowManager windowManager) { throw new UnsupportedOperationException("TODO"); }
}
