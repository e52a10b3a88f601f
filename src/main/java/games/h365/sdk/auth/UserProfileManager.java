/*
 * Stores and removes the auth token, user id and user serial in PreferenceStorage under keys built
 * from the lowercased platform name, so a platform named "H365" keeps its token under
 * "games.h365.sdk.auth.TOKEN".
 */
package games.h365.sdk.auth;

import games.h365.sdk.util.PreferenceStorage;

class UserProfileManager {

    /**
     * Static and overwritten by each constructor, so every instance builds its keys from the
     * platform name passed most recently.
     */
    private static String platformName = "platform";
    private static String KEY_TOKEN() {
        return String.format("games.%s.sdk.auth.TOKEN", platformName.toLowerCase());
    }

    private static String KEY_USERID() {
        return String.format("games.%s.sdk.auth.USERID", platformName.toLowerCase());
    }

    private static String KEY_USERSN() {
        return String.format("games.%s.sdk.auth.USERSN", platformName.toLowerCase());
    }

    private final PreferenceStorage storage;

    UserProfileManager(PreferenceStorage storage, String platformName) {
        this.storage = storage;
        this.platformName = platformName;
    }

    void clearToken() {
        this.storage.remove(this.KEY_TOKEN());
    }

    void clearUserProfile() {
        this.storage.remove(this.KEY_USERSN());
        this.storage.remove(this.KEY_USERID());
    }

    String getToken() {
        return this.storage.retrieveString(this.KEY_TOKEN());
    }

    String getUserId() {
        return this.storage.retrieveString(this.KEY_USERID());
    }

    String getUserSn() {
        return this.storage.retrieveString(this.KEY_USERSN());
    }

    void saveToken(String token) {
        // Rejects null or empty tokens before writing, so a stored token is never empty.
        if (token == null || token.length() == 0) {
            throw new IllegalArgumentException();
        }

        this.storage.store(this.KEY_TOKEN(), token);
    }
    
    void saveUserProfile(String userSn, String userId) {
        // Both values are checked before either is written, so a bad argument leaves the existing
        // profile untouched.
        if (userSn == null || userSn.length() == 0 || userId == null || userId.length() == 0) {
            throw new IllegalArgumentException();
        }

        this.storage.store(this.KEY_USERSN(), userSn);
        this.storage.store(this.KEY_USERID(), userId);
    }
}
