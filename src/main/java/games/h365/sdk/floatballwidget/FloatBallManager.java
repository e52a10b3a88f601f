package games.h365.sdk.floatballwidget;

import android.view.View;

import games.h365.sdk.floatballwidget.floatball.FloatBall;

// SKELETON: to be written
public class FloatBallManager {
    public int mScreenWidth, mScreenHeight;
    public int floatballX, floatballY;
    public int getBallSize() { throw new UnsupportedOperationException("TODO"); }
    public void closeMenu() { throw new UnsupportedOperationException("TODO"); }
    public FloatBall getFloatBall() { throw new UnsupportedOperationException("TODO"); }
    public void reset() { throw new UnsupportedOperationException("TODO"); }
    public void onFloatItemClick(View view, int item) { throw new UnsupportedOperationException("TODO"); }
    public void showRedPoint(boolean show) { throw new UnsupportedOperationException("TODO"); }
}
