/*
 * Drives a browser-based login: start reuses a stored token if there is one, otherwise it builds a
 * login URL from the config, device details and a deep-link callback and opens it in
 * AuthenticationActivity. The answer arrives later in receiveAuthentication, which saves the
 * returned token or clears it and reports the outcome to the callback. start must run first, since
 * it sets the callback and the profile manager that receiveAuthentication uses.
 */
package games.h365.sdk.auth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import games.h365.sdk.H365SDK;
import games.h365.sdk.LoginCallback;
import games.h365.sdk.PlatformConfig;
import games.h365.sdk.R;
import games.h365.sdk.activity.AuthenticationActivity;
import games.h365.sdk.util.DeepLinkHelper;
import games.h365.sdk.util.PreferenceStorage;
import games.h365.sdk.util.SystemInfo;

class LoginManager implements AuthManager {

    private static final String PATH = "login";
    private static final String TAG = "LoginManager";

    private Activity activity;
    private H365SDK sdk;
    private LoginCallback callback;
    private PlatformConfig config;
    private String domain;
    private String languageCode;
    private UserProfileManager userProfileManager;

    LoginManager(H365SDK sdk, PlatformConfig config, String domain, String languageCode) {
        this.sdk = sdk;
        this.config = config;
        this.domain = domain;
        this.languageCode = languageCode;
    }

    private Uri generateURI(Activity activity) {
        // domain must parse as a base URL; the callback parameter is the app's "auth" deep link so
        // the page can return to this app, and hideLogo becomes the text true or false.
        return Uri.parse(this.domain).buildUpon()
                .appendQueryParameter("login", "true")
                .appendQueryParameter("merchantId", this.config.getMerchantId())
                .appendQueryParameter("serviceId", this.config.getServiceId())
                .appendQueryParameter("utm_source", this.config.getChannel())
                .appendQueryParameter("utm_medium", "sdk")
                .appendQueryParameter("callback", DeepLinkHelper.getDeepLinkURL(activity, "auth"))
                .appendQueryParameter("brand", SystemInfo.getBrand())
                .appendQueryParameter("model", SystemInfo.getModel())
                .appendQueryParameter("os", "Android")
                .appendQueryParameter("language", this.languageCode)
                .appendQueryParameter("hideLogo", String.valueOf(this.config.getIsHideLogo()))
                .appendQueryParameter("sdkVersion", activity.getString(R.string.version))
                .build();
    }

    private void prepareLogin(Activity activity) {
        Uri uri = this.generateURI(activity);
        AuthenticationActivity.authenticate(activity, uri);
    }

    @Override
    public void receiveAuthentication(Intent intent) {
        Uri uri = intent.getData();
        // An Intent without data counts as failure, and any previously stored token is removed.
        if (uri == null) {
            this.userProfileManager.clearToken();
            callback.onFailure("The authentication is empty.");
            return;
        }

        try {
            String token = uri.getQueryParameter("token");
            // When the parameter is absent the user is treated as new; a value of false or 0 makes
            // it false.
            boolean newUserInService = uri.getBooleanQueryParameter("newUserInService", true);
            if (token == null) {
                this.userProfileManager.clearToken();
                callback.onFailure("The authentication is invalid.");
            } else {
                // saveToken throws on an empty token, which lands in the catch below, clearing the
                // token and reporting failure.
                this.userProfileManager.saveToken(token);
                // Reports the token read back from storage, that is, the value just saved.
                callback.onSuccess(this.userProfileManager.getToken(), newUserInService);
            }
        } catch (Exception e) {
            this.userProfileManager.clearToken();
            callback.onFailure(e.getMessage());
        }
    }

    void start(Activity activity, LoginCallback callback) {
        this.activity = activity;
        this.callback = callback;

        PreferenceStorage storage =
                new PreferenceStorage(this.activity, this.config.getPlatformName());
        this.userProfileManager = new UserProfileManager(storage, this.config.getPlatformName());
        String storedToken = this.userProfileManager.getToken();
        // A stored non-empty token short-circuits login: success is reported with newUserInService
        // false and no page opens, so no Intent is expected for this manager.
        if (storedToken == null || storedToken.length() == 0) {
            this.prepareLogin(this.activity);
        } else {
            this.callback.onSuccess(storedToken, false);
        }
    }
}
