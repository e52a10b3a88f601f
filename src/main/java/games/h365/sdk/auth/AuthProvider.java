/*
 * Fronts authentication for the SDK: login and logout are handed to a LoginManager or
 * LogoutManager, while the access token and user ids are read from preferences namespaced by the
 * platform name. The current manager is held in a static field so an incoming Intent can be routed
 * to it through deliverAuthentication, which clears it after one delivery. validate posts config
 * and device details to fetch the user's uuid and userSn, saves them to preferences and to the
 * AuthInfo, reports an analytics step, and caches a successful result until logout. GetUser and
 * GetUserNotification forward the stored token to the platform API.
 */
package games.h365.sdk.auth;

import android.app.Activity;
import android.content.Intent;

import games.h365.sdk.H365SDK;
import games.h365.sdk.HttpCallback;
import games.h365.sdk.HttpResult;
import games.h365.sdk.LoginCallback;
import games.h365.sdk.LogoutCallback;
import games.h365.sdk.PlatformConfig;
import games.h365.sdk.R;
import games.h365.sdk.api.PlatformAPI;
import games.h365.sdk.dataanalyst.DataAnalystManager;
import games.h365.sdk.util.PreferenceStorage;
import games.h365.sdk.util.SystemInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthProvider {

    private Activity activity;
    private DataAnalystManager dataAnalystManager;
    private PlatformConfig config;
    private PreferenceStorage storage;

    /**
     * Static so that deliverAuthentication, which has no instance, can reach the manager set by
     * the latest login or logout call; a second login before delivery replaces the first manager.
     */
    private static AuthManager authManagerInstance;
    /**
     * Holds the first result whose userSn was non-empty; while it is set, validate skips the
     * network and returns it, and logout sets it back to null.
     */
    private HttpResult validateCallbackResult = null;

    /**
     * Filled in by validate from the response and emptied by logout; getAuthInfo returns this same
     * object, so callers holding it see later updates.
     */
    private AuthInfo authInfo = new AuthInfo();

    public AuthProvider(Activity activity, DataAnalystManager dataAnalystManager, PlatformConfig config) {
        this.activity = activity;
        this.dataAnalystManager = dataAnalystManager;
        this.config = config;
        this.storage =
                new PreferenceStorage(this.activity, this.config.getPlatformName());
    }

    public static void deliverAuthentication(Intent intent) {
        // Sends the Intent to whichever manager registered last, then drops the reference so the
        // same manager is not reached a second time.
        authManagerInstance.receiveAuthentication(intent);
        authManagerInstance = null;
    }

    /**
     * 查詢 H365 檔案
     *
     * <p>若尚未取得存取憑證，會以 "Invalid Token" 錯誤回呼。</p>
     */
    public void GetUser(String userSn, Activity activity, HttpCallback callback) {
        // The token is read fresh from preferences through the given activity on each call, so a
        // login or logout done since is seen at once.
        String token = this.getToken(activity);
        if (token != null && !token.isEmpty()) {
            PlatformAPI.getUser(userSn, token, new HttpCallback() {
                @Override
                public void onCallback(HttpResult result) {
                    callback.onCallback(result);
                }
            });
        } else {
            // Without a token the callback runs immediately on the calling thread and no request
            // is made.
            HttpResult httpResult = new HttpResult();
            httpResult.data = null;
            httpResult.exception = "Invalid Token";
            callback.onCallback(httpResult);
        }
    }

    /**
     * 查詢 H365 廠商通知設定
     *
     * <p>若尚未取得存取憑證，會以 "Invalid Token" 錯誤回呼。</p>
     */
    public void GetUserNotification(String userSn, Activity activity, HttpCallback callback) {
        String token = this.getToken(activity);
        if (token != null && !token.isEmpty()) {
            PlatformAPI.getUserNotification(userSn, token, new HttpCallback() {
                @Override
                public void onCallback(HttpResult result) {
                    callback.onCallback(result);
                }
            });
        } else {
            HttpResult httpResult = new HttpResult();
            httpResult.data = null;
            httpResult.exception = "Invalid Token";
            callback.onCallback(httpResult);
        }
    }

    public AuthInfo getAuthInfo() {
        return authInfo;
    }

    /**
     * Each call builds a new PreferenceStorage and UserProfileManager over the given activity;
     * values come from persisted preferences rather than authInfo, so they survive restarts and
     * can be present before validate has run in this session.
     */
    public String getToken(Activity activity) {
        PreferenceStorage storage =
                new PreferenceStorage(activity, this.config.getPlatformName());
        UserProfileManager manager =
                new UserProfileManager(storage, this.config.getPlatformName());

        return manager.getToken();
    }

    public String getUserId(Activity activity) {
        PreferenceStorage storage =
                new PreferenceStorage(activity, this.config.getPlatformName());
        UserProfileManager manager =
                new UserProfileManager(storage, this.config.getPlatformName());

        return manager.getUserId();
    }
    
    public String getUserSn(Activity activity) {
        PreferenceStorage storage =
                new PreferenceStorage(activity, this.config.getPlatformName());
        UserProfileManager manager =
                new UserProfileManager(storage, this.config.getPlatformName());

        return manager.getUserSn();
    }

    public void login(
            H365SDK h365SDK,
            String domain,
            String language,
            Activity activity,
            LoginCallback callback) {
        // The manager is registered before start, because start may open the login page whose
        // answer comes back through deliverAuthentication; if a token is already stored, start
        // reports success right away instead.
        LoginManager manager = new LoginManager(h365SDK, this.config, domain, language);
        authManagerInstance = manager;
        manager.start(activity, callback);
    }

    /**
     * 登出
     */
    public void logout(String domain, LogoutCallback callback) {
        // Reads the token through the activity given to the constructor, not a caller-supplied
        // one.
        String token = this.getToken(activity);
        if (token != null && !token.isEmpty()) {
            LogoutManager manager = new LogoutManager(this.config, domain);
            authManagerInstance = manager;
            // Clearing the cached result and authInfo before the request means the next validate
            // goes to the network even if the logout call itself fails.
            this.validateCallbackResult = null;
            this.authInfo.resetAuthInfo();
            manager.startAPI(this.activity, token, callback);
        } else {
            callback.onFailure("token is null or empty");
        }
    }

    /**
     * 驗證使用者
     *
     * <p>成功時會儲存 userId 與 userSn，並快取結果；之後的呼叫直接回傳快取結果，直到登出為止。</p>
     */
    public void validate(final String serviceId, final String userKey, final HttpCallback callback) {
        // Expects result.data shaped like {"data":{"uuid":..,"userSn":..}}. Null data, a missing field
        // or an empty value that makes saveUserProfile throw is caught and logged as a failed step.
        HttpCallback proxyCallback =
                new HttpCallback() {
                    @Override
                    public void onCallback(HttpResult result) {
                        // A null result skips parsing and analytics but is still passed on to the
                        // caller below.
                        if (result != null) {
                            try {
                                // result.data is parsed as a JSON string; getJSONObject and
                                // getString throw JSONException when the key is missing, which is
                                // caught below.
                                JSONObject data = new JSONObject(result.data).getJSONObject("data");
                                String userId = data.getString("uuid");
                                String userSn = data.getString("userSn");
                                authInfo.setUserId(userId);
                                authInfo.setUserSn(userSn);

                                // The profile goes to persisted preferences so getUserId and
                                // getUserSn can later read it through a fresh storage.
                                PreferenceStorage storage =
                                        new PreferenceStorage(activity, config.getPlatformName());
                                UserProfileManager manager =
                                        new UserProfileManager(storage, config.getPlatformName());
                                manager.saveUserProfile(userSn, userId);

                                if (userSn != null && !userSn.isEmpty()) {
                                    // Event name and value are the lowercased platform name plus a
                                    // suffix, so a platform named "H365" gives
                                    // "h365_sdk_validate"; true marks the step as completed.
                                    dataAnalystManager.stepCompletionEvent(
                                            String.format(
                                                    "%s_sdk_validate",
                                                    config.getPlatformName().toLowerCase()),
                                            String.format(
                                                    "%s_sdk_validate",
                                                    config.getPlatformName().toLowerCase()),
                                            true);
                                    dataAnalystManager.setCustomerUserId(userSn);
                                    dataAnalystManager.gameStartEvent();
                                    // Caching happens only on this branch, so a failed parse or an
                                    // empty userSn lets the next call retry the request.
                                    validateCallbackResult = result;
                                } else {
                                    dataAnalystManager.stepCompletionEvent(
                                            String.format(
                                                    "%s_sdk_validate",
                                                    config.getPlatformName().toLowerCase()),
                                            String.format(
                                                    "%s_sdk_validate",
                                                    config.getPlatformName().toLowerCase()),
                                            false);
                                }
                            } catch (JSONException | IllegalArgumentException | NullPointerException e) {
                                dataAnalystManager.stepCompletionEvent(
                                        String.format(
                                                "%s_sdk_validate",
                                                config.getPlatformName().toLowerCase()),
                                        String.format(
                                                "%s_sdk_validate",
                                                config.getPlatformName().toLowerCase()),
                                        false);
                            }
                        }
                        // The caller receives the raw result on every outcome, including parse
                        // failures, so it has to inspect the result itself.
                        callback.onCallback(result);
                    }
                };

        // The cache is only set after a success; until then each call sends a new request.
        if (this.validateCallbackResult == null) {
            try {
                // The body combines config values with device details; the serviceId argument is
                // passed separately to getUserInfo and can differ from the config's serviceId sent
                // in the body.
                JSONObject parameters = new JSONObject();
                parameters.put("merchantId", this.config.getMerchantId());
                parameters.put("serviceId", this.config.getServiceId());
                parameters.put("utm_source", this.config.getChannel());
                parameters.put("utm_medium", "sdk");
                parameters.put("deviceBrand", SystemInfo.getBrand());
                parameters.put("deviceModel", SystemInfo.getModel());
                parameters.put("os", "Android");
                parameters.put("sdkVersion", this.activity.getString(R.string.version));
                PlatformAPI.getUserInfo(serviceId, userKey, parameters, proxyCallback);
            } catch (JSONException e) {
                // A failed body build reports the exception message with data left unset, and
                // nothing is cached.
                HttpResult httpResult = new HttpResult();
                httpResult.exception = e.getMessage();
                callback.onCallback(httpResult);
            }
        } else {
            // Returns the cached result on the calling thread without a request, even if serviceId
            // or userKey differ from the first successful call.
            callback.onCallback(this.validateCallbackResult);
        }
    }
}
