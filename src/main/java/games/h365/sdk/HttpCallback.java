package games.h365.sdk;

/**
 * Receives the outcome of one platform HTTP call.
 */
public interface HttpCallback {
    void onCallback(HttpResult result);
}
