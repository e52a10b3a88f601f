package games.h365.sdk.floatballwidget.floatball;

/**
 * Sizes for the float ball and its menu, in pixels. mSize is the ball's side; the menu window is
 * three of it high.
 */
public class FloatBallConfig {
    public int mSize;

    public FloatBallConfig(int size) {
        mSize = size;
    }
}
