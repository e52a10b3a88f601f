/*
 * Signs the user out in one of two ways, and both first remove the stored token and user profile,
 * so local state is gone whatever the server answers. startAPI posts device and channel details
 * with the token to the logout endpoint and maps the HTTP result onto the LogoutCallback. start
 * instead opens a logout page in AuthenticationActivity and finishes in receiveAuthentication when
 * the deep link comes back. Each entry point sets the callback before anything can report to it.
 */
package games.h365.sdk.auth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import games.h365.sdk.HttpCallback;
import games.h365.sdk.HttpResult;
import games.h365.sdk.LogoutCallback;
import games.h365.sdk.PlatformConfig;
import games.h365.sdk.R;
import games.h365.sdk.activity.AuthenticationActivity;
import games.h365.sdk.api.PlatformAPI;
import games.h365.sdk.util.DeepLinkHelper;
import games.h365.sdk.util.PreferenceStorage;
import games.h365.sdk.util.SystemInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoutManager implements AuthManager {

    private static final String TAG = "LogoutManager";

    private LogoutCallback callback;
    private PlatformConfig config;
    private String domain;
    private UserProfileManager userProfileManager;

    LogoutManager(PlatformConfig config, String domain) {
        this.config = config;
        this.domain = domain;
    }

    /**
     * On a JSONException the stored LogoutCallback is failed directly and no request is sent;
     * startAPI sets that callback before calling here.
     */
    private void callLogout(String token, HttpCallback callback) {
        try {
            JSONObject parameters = new JSONObject();
            parameters.put("deviceBrand", SystemInfo.getBrand());
            parameters.put("deviceModel", SystemInfo.getModel());
            parameters.put("utm_source", this.config.getChannel());
            parameters.put("utm_medium", "sdk");
            parameters.put("os", "Android");
            PlatformAPI.logout(this.domain, parameters, token, callback);
        } catch (JSONException e) {
            this.callback.onFailure(e.getMessage());
        }
    }

    private Uri generateURI(Activity activity, String uuid) {
        Uri.Builder uriBuilder =
                Uri.parse(this.domain).buildUpon()
                        .appendQueryParameter("logout", "true")
                        .appendQueryParameter(
                                "callback", DeepLinkHelper.getDeepLinkURL(activity, "auth"))
                        .appendQueryParameter("brand", SystemInfo.getBrand())
                        .appendQueryParameter("model", SystemInfo.getModel())
                        .appendQueryParameter("os", "Android")
                        .appendQueryParameter("hideLogo", String.valueOf(this.config.getIsHideLogo()))
                        .appendQueryParameter("sdkVersion", activity.getString(R.string.version));

        // uuid is appended only when non-empty; otherwise the URL carries no uuid parameter at
        // all.
        if (uuid != null && !uuid.isEmpty()) {
            uriBuilder.appendQueryParameter("uuid", uuid);
        }

        return uriBuilder.build();
    }

    private HttpCallback getLogoutCallback() {
        return new HttpCallback() {
            @Override
            public void onCallback(HttpResult result) {
                // Success means an empty exception string in the result; any text there is
                // replaced by a generic failure message.
                if (result.exception.isEmpty()) {
                    callback.onSuccess();
                } else {
                    callback.onFailure("Logout fails.");
                }
            }
        };
    }

    @Override
    public void receiveAuthentication(Intent intent) {
        Uri uri = intent.getData();
        // Missing data fails without touching storage, which start has already cleared.
        if (uri == null) {
            this.callback.onFailure("The authentication is empty.");
        } else {
            // A non-null data URI of any content counts as success; its query parameters are not
            // read.
            this.userProfileManager.clearToken();
            this.userProfileManager.clearUserProfile();
            this.callback.onSuccess();
        }
    }

    void start(Activity activity, String uuid, LogoutCallback callback) {
        this.callback = callback;
        PreferenceStorage storage =
                new PreferenceStorage(activity, this.config.getPlatformName());
        this.userProfileManager = new UserProfileManager(storage, this.config.getPlatformName());
        // Clearing before the page opens means a cancelled or failed logout page still leaves the
        // user signed out locally.
        this.userProfileManager.clearToken();
        this.userProfileManager.clearUserProfile();

        Uri uri = this.generateURI(activity, uuid);

        AuthenticationActivity.authenticate(activity, uri);
    }

    void startAPI(Activity activity, String token, LogoutCallback callback) {
        this.callback = callback;
        PreferenceStorage storage =
                new PreferenceStorage(activity, this.config.getPlatformName());
        this.userProfileManager = new UserProfileManager(storage, this.config.getPlatformName());
        // As in start, local data is removed before the request, so a failed logout call still
        // leaves no stored token.
        this.userProfileManager.clearToken();
        this.userProfileManager.clearUserProfile();
        this.callLogout(token, this.getLogoutCallback());
    }
}
