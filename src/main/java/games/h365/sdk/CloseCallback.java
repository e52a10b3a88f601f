package games.h365.sdk;

/**
 * Told when an overlay page is closed.
 */
public interface CloseCallback {
    void onCallback();
}
