package games.h365.sdk.floatballwidget.runner;

/**
 * What a ScrollRunner moves: told each step's offset and when the run is over.
 */
public interface ICarrier {
    void onMove(int lastX, int lastY, int curX, int curY);

    void onDone();
}
