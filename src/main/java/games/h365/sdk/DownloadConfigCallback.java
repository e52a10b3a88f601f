package games.h365.sdk;

/**
 * Receives the body of a downloaded domain config.
 */
interface DownloadConfigCallback {
    void onCallback(String jsonValue);
}
