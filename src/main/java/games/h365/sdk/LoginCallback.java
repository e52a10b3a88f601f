/*
 * Login outcome: the token and whether the player is new to the service, or a failure message.
 */
package games.h365.sdk;

public interface LoginCallback {
    void onSuccess(String token, boolean newUserInService);

    void onFailure(String message);
}
