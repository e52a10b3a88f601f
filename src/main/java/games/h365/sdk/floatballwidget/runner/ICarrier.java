package games.h365.sdk.floatballwidget.runner;

import android.content.Context;

/**
 * What a ScrollRunner moves: told each step's offset and when the run is over. getContext gives
 * the runner its Scroller's context; a View answers it as is.
 */
public interface ICarrier {
    Context getContext();

    void onMove(int lastX, int lastY, int curX, int curY);

    void onDone();
}
