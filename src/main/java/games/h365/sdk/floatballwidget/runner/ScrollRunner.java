package games.h365.sdk.floatballwidget.runner;

import android.os.Handler;
import android.os.Looper;
import android.widget.Scroller;

/**
 * Runs a Scroller on the main thread, about once a frame, and hands each position to the
 * carrier. onDone follows the step that reaches the end.
 */
public class ScrollRunner implements Runnable {

    private static final int FRAME_DELAY = 16;

    private final ICarrier mCarrier;
    private final Scroller mScroller;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int lastX, lastY;

    public ScrollRunner(ICarrier carrier) {
        mCarrier = carrier;
        mScroller = new Scroller(carrier.getContext());
    }

    /**
     * Moves from (startX, startY) by (dx, dy) over duration ms. A run still going is replaced.
     */
    public void start(int startX, int startY, int dx, int dy, int duration) {
        mHandler.removeCallbacks(this);
        lastX = startX;
        lastY = startY;
        mScroller.startScroll(startX, startY, dx, dy, duration);
        mHandler.post(this);
    }

    @Override
    public void run() {
        if (mScroller.computeScrollOffset()) {
            int curX = mScroller.getCurrX();
            int curY = mScroller.getCurrY();
            mCarrier.onMove(lastX, lastY, curX, curY);
            lastX = curX;
            lastY = curY;
            mHandler.postDelayed(this, FRAME_DELAY);
        } else {
            mCarrier.onDone();
        }
    }
}
