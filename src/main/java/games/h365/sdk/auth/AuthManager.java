package games.h365.sdk.auth;

import android.content.Intent;

/**
 * A browser flow that waits for its deep-link result.
 */
interface AuthManager {
    void receiveAuthentication(Intent intent);
}
