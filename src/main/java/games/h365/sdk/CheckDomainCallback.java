package games.h365.sdk;

/**
 * Receives the domain or URL whose check has finished.
 */
interface CheckDomainCallback {
    void onCallback(String domain);
}
