package games.h365.sdk.floatballwidget.runner;

// SKELETON: to be written
public class ScrollRunner {
    public ScrollRunner(ICarrier carrier) { throw new UnsupportedOperationException("TODO"); }
    public void start(int startX, int startY, int dx, int dy, int duration) { throw new UnsupportedOperationException("TODO"); }
}
