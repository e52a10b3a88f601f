package games.h365.sdk.floatballwidget.floatball;

// SKELETON: to be written
public class FloatBallConfig {
    public int mSize;
}
