/*
 * Connects the game's publishing layer to the H365 SDK for login, logout, payment and analytics,
 * and passes user data to EvsaNor. onCreate chooses production or sandbox credentials from
 * manifest meta-data and must run first, because the other methods use the sdk, mainHandler and
 * gameActivity fields it sets. A login requested while a logout is in flight is parked in
 * delayTask under lock, and either logout callback clears processingLogout and runs it. After
 * login the token is validated and the token and returned uuid go to native code on the GL thread;
 * pay builds a one-item order and opens the SDK's payment page.
 */
package com.x.wasteland;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.evsanor.sdk.EvsaNor;
import com.x.sg.h365.R;
import com.selranex.zombie.AbstractPublishChannel;
import com.selranex.zombie.IPublishChannelExt;
import com.selranex.zombie.Native;
import com.selranex.zombie.ZombieActivity;
import com.selranex.zombie.util.Device;
import com.selranex.zombie.util.Utils;

import games.h365.sdk.H365SDK;
import games.h365.sdk.H365SDKParameterData;
import games.h365.sdk.HttpCallback;
import games.h365.sdk.HttpResult;
import games.h365.sdk.LoginCallback;
import games.h365.sdk.LogoutCallback;
import games.h365.sdk.payment.PaymentData;
import games.h365.sdk.payment.PaymentItem;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishChannelH365 extends AbstractPublishChannel implements IPublishChannelExt {
    private static final String TAG = PublishChannelH365.class.getName();

    /**
     * Bound to the activity's main looper in onCreate; every login attempt is posted through it
     * with a 100 ms delay.
     */
    private Handler mainHandler;
    private ZombieActivity gameActivity;
    /**
     * Set true when sdk.login succeeds, before the token is validated, and false on either logout
     * callback.
     */
    private boolean hasLoggedIn;

    private H365SDK sdk;
    /**
     * Null until setPaymentCallbackUrl is called; pay puts whatever it holds into PaymentData.
     */
    private String callbackUrl;

    /**
     * Volatile so doPlatformLogin can read it outside lock as a quick check before checking again
     * under lock.
     */
    private volatile boolean processingLogout = false;
    private final Object lock = new Object();
    /**
     * Holds at most one parked login; read and written only under lock, then run and cleared by
     * whichever logout callback comes back.
     */
    private Runnable delayTask;

    public PublishChannelH365() {}

    public void onCreate(ZombieActivity activity) {
        this.gameActivity = activity;

        // Kept when the meta-data is missing or the package lookup fails; any value other than
        // production, compared ignoring case, also selects sandbox.
        String mode = "Sandbox";
        try {
            ApplicationInfo ai = gameActivity.getPackageManager().getApplicationInfo( gameActivity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            if (bundle != null && bundle.getString("pf.sdk.mode") != null) {
                mode = bundle.getString("pf.sdk.mode");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // For example a meta-data value of Production picks the production ids and the production
        // environment string.
        if(mode.equalsIgnoreCase("production")) {
            Log.d(TAG, "Use h365 sdk production environment");

            H365SDKParameterData paramData = new H365SDKParameterData(
                    gameActivity.getString(R.string.merchant_id),
                    gameActivity.getString(R.string.service_id),
                    "production",
                    "zh-CN",
                    false);
            sdk = new H365SDK(activity, paramData);
        } else {
            Log.d(TAG, "Use h365 sdk sandbox environment");

            H365SDKParameterData paramData = new H365SDKParameterData(
                    gameActivity.getString(R.string.merchant_id_sandbox),
                    gameActivity.getString(R.string.service_id_sandbox),
                    "sandbox",
                    "zh-CN",
                    false);
            sdk = new H365SDK(activity, paramData);
        }

        mainHandler = new Handler(activity.getMainLooper());

        String appVer = Device.getAppVersion();
        // EvsaNor is tagged with this channel name ("in_h365") and the app version.
        EvsaNor.init(gameActivity, gameActivity.getString(R.string.evsanor_app_id), getPublishChannel(), appVer);
    }

    public void onDestroy() {}

    public void onNewIntent(Intent intent) {}

    public void onStart() {}

    /**
     * Of the lifecycle hooks, only onStop and onResume forward to EvsaNor.
     */
    public void onStop() {
        EvsaNor.onStop(gameActivity);
    }

    public void onResume() {
        EvsaNor.onResume(gameActivity);
    }

    public void onPause() {}

    public void onRestart() {}

    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    @Override
    public String getPublishChannel() {
        return "in_h365";
    }

    @Override
    public String getPublishChannelSDKInfo() {
        // Prefixes the version string resource with sdk, so a version of 1.2 gives sdk1.2.
        return "sdk" + gameActivity.getString(R.string.version);
    }

    @Override
    public boolean needPlatformLogin() { return true; }

    @Override
    public boolean needPlatformQuit() { return true; }

    @Override
    public boolean isCustomerServiceEnabled() { return false; }

    @Override
    public boolean isForumEnabled() { return true; }

    @Override
    public void doPlatformChangeAccount() {
        // Switching account is not supported here; the call is only logged.
        Log.e(TAG, "ikh365 changeAccount, illegal operation");
    }

    @Override
    public void doPlatformQuit() {
        Log.d(TAG, "ikh365 logout");

        // logout runs on the UI thread; if the caller is already on it, runOnUiThread runs it at
        // once.
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logout();
            }
        });
    }

    @Override
    public void resetAuthentication() { this.logout(); }

    @Override
    public void logout() {

        Log.d(TAG, "ikh365 account logout");
        // Set before sdk.logout, so a doPlatformLogin arriving during the request parks itself
        // instead of logging in.
        synchronized (lock) {
            processingLogout = true;
        }

        sdk.logout(new LogoutCallback() {
            @Override
            public void onSuccess() {
                // Both outcomes clear the login flag and release a parked login, so a failed
                // logout still lets the next login go ahead.
                hasLoggedIn = false;
                Log.d(TAG, "idh365 account logout callback: success");
                synchronized (lock) {
                    processingLogout = false;
                    if (delayTask != null) {
                        // Runs while lock is held; the re-entered doPlatformLogin sees
                        // processingLogout false, posts a new attempt and returns, and only then
                        // is delayTask cleared.
                        delayTask.run();
                        delayTask = null;
                    }
                }
            }

            @Override
            public void onFailure(final String message) {
                hasLoggedIn = false;
                Log.d(TAG, "idh365 account logout callback: failure - " + message);
                // The toast is shown on the UI thread because this callback may arrive on another
                // thread.
                gameActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        gameActivity.showToast("Failed to logout [" + message +"]");
                    }
                });
                synchronized (lock) {
                    processingLogout = false;
                    if (delayTask != null) {
                        delayTask.run();
                        delayTask = null;
                    }
                }
            }
        });
    }

    @Override
    public void doPlatformLogin() {
        Log.d(TAG, "ikh365 doPlatformLogin");

        // Volatile read first, then a second check under lock, so a logout finishing in between is
        // not missed.
        if(processingLogout) {
            synchronized (lock) {
                if (processingLogout) {
                    Log.d(TAG, "idh365 doPlatformLogin wait to logout process finished");
                    // Only the first waiting login is kept; later calls during the same logout are
                    // dropped, since one pending login is enough.
                    if (delayTask == null) {
                        delayTask = new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG, "idh365 doPlatformLogin awaked");
                                doPlatformLogin();
                            }
                        };
                    } else {
                        Log.d(TAG, "idh365 doPlatformLogin delayTask was set, ignore.");
                    }
                    // Returns without posting; the logout callback starts the login later.
                    return;
                }
            }
        }


        // Each attempt, including retries below, is posted to the main looper 100 ms later.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sdk.login(new LoginCallback() {
                    @Override
                    public void onSuccess(final String token, boolean isGuest) {
                        Log.d(TAG, "h365 doPlatformLogin success");

                        // The flag turns true here even if validation below then fails.
                        PublishChannelH365.this.hasLoggedIn = true;
                        // Checks the login token with the SDK before the game receives it.
                        sdk.validate(token, new HttpCallback() {
                            @Override
                            public void onCallback(HttpResult httpResult) {
                                Log.d(TAG, "h365 validate callback received");
                                // An empty exception string marks a good response, whose body is
                                // read as {"data":{"uuid":...}}.
                                if (httpResult.exception.equals("")) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(httpResult.data);
                                        final String uuid = jsonObject.getJSONObject("data").getString("uuid");
                                        // token and uuid are final locals captured by this
                                        // runnable, which hands them to native code on the GL
                                        // thread.
                                        gameActivity.runOnGLThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Native.nativeSetPlatformTokenAndUid(token, uuid);
                                            }
                                        });
                                    } catch (JSONException e) {
                                        Log.e(TAG, "h365 Failed to validate login, illegal json: " + httpResult.data);
                                        gameActivity.showToast("Failed to validate login, illegal json: " + httpResult.data);
                                        // A bad body or a validation error starts a whole new
                                        // login, again after 100 ms, with no count of retries.
                                        doPlatformLogin();
                                    }
                                } else {
                                    Log.e(TAG, "h365 Failed to validate login, ex: " + httpResult.exception);
                                    gameActivity.showToast("Failed to validate login, ex: " + httpResult.exception);
                                    doPlatformLogin();
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(final String message) {
                        Log.d(TAG, "h365 doPlatformLogin failed: " + message);

                        // Only this exact message, compared after lowercasing, retries silently;
                        // any other failure shows a toast and stops.
                        if (message.toLowerCase().equals("the authentication is empty.")) {
                            doPlatformLogin();
                        } else {
                            gameActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    gameActivity.showToast("Failed to login [" + message + "]");
                                }
                            });
                        }
                    }
                });
            }
        }, 100);
    }

    @Override
    public boolean hasLoggedIn() {
        return this.hasLoggedIn;
    }

    @Override
    public void unbindFacebook() {

    }

    @Override
    public void showFacebookLogin() {

    }

    @Override
    public void showFacebookBinding() {

    }

    @Override
    public void unbindGooglePlay() {

    }

    @Override
    public void showGooglePlayLogin() {

    }

    @Override
    public void showGooglePlayBinding() {

    }

    @Override
    public void showFAQView() {
        Log.d(TAG, "ikh365 showCustomerServiceView");
    }

    @Override
    public void openCustomerService() {
    }

    @Override
    public void openForum() {
        // The forum address comes from a native property lookup; a null or empty result shows a
        // toast naming the id used.
        String forumUrl = Native.nativeGetPropById("17562051", "web_url");
        if (forumUrl != null && !forumUrl.isEmpty()) {
            Utils.openURL(forumUrl);
        } else {
            gameActivity.showToast("Incorrect URL @" + "17562051");
        }
    }

    @Override
    public void pay(String uid, String productId, String name, String gameOrder, float price) {
        Log.d(TAG, "statistic point: pay");

        // A null or empty name becomes Pack, for both the order item and the logs.
        String productName = (name == null || name.isEmpty()) ? "Pack": name;
        Log.d(TAG, String.format("ikh365 doPay, uid=%s, productId=%s, productName=%s, price=%f, gameOrder=%s", uid, productId, productName, price, gameOrder));

        // The item icon and the platform token both come from native code and are passed to the
        // SDK unchanged.
        String imageUrl = Native.nativeGetProductIcon(productId);
        String token = Native.nativeGetPlatformToken();

        // The price's own decimal value is cut, not rounded, to whole cents. For example 4.999
        // becomes 4.99 and 2.35 stays 2.35. The quantity is always 1.
        PaymentItem paymentItem = new PaymentItem (productId, productName, new BigDecimal(Float.toString(price)).setScale(2, RoundingMode.DOWN).doubleValue(), 1, imageUrl, "");
        // The game's order id is the order id, the callback URL may still be null, and the message
        // is empty.
        PaymentData paymentData = new PaymentData(gameOrder, callbackUrl, "", paymentItem, getPaymentCurrency());

        // The log shows the raw float price to three places, not the cut value sent in
        // paymentItem.
        Log.d(TAG, String.format("request sdk.pay{itemId=%s, itemName=%s, unitPrice=%.3f, quantity=%d, imageUrl=%s, description=%s, orderId=%s, callbackUrl=%s, message=%s, currency=%s}",
                productId,
                productName,
                price,
                1,
                imageUrl,
                "",
                gameOrder,
                this.callbackUrl,
                "",
                getPaymentCurrency()));
        this.sdk.pay(paymentData, token, new HttpCallback() {
            @Override
            public void onCallback(final HttpResult httpResult) {
                // Status 0 and HTTP 201 both open the payment page from data.transactionUrl and
                // data.paymentId.
                switch (httpResult.statusCode) {
                    case 0:
                    case HttpURLConnection.HTTP_CREATED: {
                        try {
                            JSONObject jsonData = new JSONObject(httpResult.data);
                            JSONObject jsonObject = jsonData.getJSONObject("data");
                            String transactionUrl = jsonObject.getString("transactionUrl");
                            String paymentId = jsonObject.getString("paymentId");
                            sdk.openPaymentURL(transactionUrl, paymentId);
                        } catch (JSONException e) {
                            // A body that lacks those fields is reported on the UI thread, and no
                            // payment page opens.
                            gameActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d(TAG, "Failed to parse JSON in sdk.pay callback, data= " + httpResult.data);
                                    gameActivity.showToast("Failed to parse JSON in sdk.pay callback, data= " + httpResult.data);
                                }
                            });
                        }
                        break;
                    }
                    // 1 and 2 give an unknown-status toast; any other code, such as 400 or 500,
                    // also shows the SDK exception text.
                    case 1:
                    case 2: {
                        gameActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG, "Failed to pay, unknown statusCode " + httpResult.statusCode);
                                gameActivity.showToast("Failed to pay, unknown statusCode " + httpResult.statusCode);
                            }
                        });
                        break;
                    }
                    default: {
                        gameActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG, "Failed to pay, statusCode=" + httpResult.statusCode + ", ex=" + httpResult.exception);
                                gameActivity.showToast("Failed to pay, statusCode=" + httpResult.statusCode + ", ex=" + httpResult.exception);
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public String getPaymentCurrency() {
        // Fixed currency used both in PaymentData and in the request log.
        return "USD";
    }

    @Override
    public void onRoleLoggedInSucceeded(String serverId, String roleId, String roleName) {
        Native.nativeGetServerName();
        Native.nativeGetLevel();

        String platformUserId = Native.nativeGetPlatformUid();
        // EvsaNor gets the platform uid as user, the role name as name and serverId as server.
        setTrackUserId(platformUserId);
        // The platform uid read above identifies the EvsaNor user, followed by the role name and
        // server.
        EvsaNor.setUser(platformUserId);
        EvsaNor.setName(roleName);
        EvsaNor.setServer(serverId);

        // Sends the H365 login analytics event once the EvsaNor user fields are set.
        this.sdk.getDataAnalystManager().loginEvent();
    }

    @Override
    public void onRoleRegistered() {
        Log.d(TAG, "statistic point: onRoleRegistered");
        // Sends the H365 registration analytics event for each role registration reported.
        this.sdk.getDataAnalystManager().completedRegistrationEvent();
    }

    @Override
    public void onMainCityLevelChanged(final int level) {
        Log.d(TAG, "statistic point: onMainCityLevelChanged, level=" + level);

        Native.nativeGetUID();
        Native.nativeGetServerId();

        Native.nativeGetServerName();

        Native.nativeGetNickname();
        Native.nativeGetLevel();

        // EvsaNor receives the level given by the caller.
        EvsaNor.setLevel(level);
    }

    @Override
    public void setPaymentCallbackUrl(String callback) {
        // Stored for later pay calls; a pay before this call sends a null callback URL.
        this.callbackUrl = callback;
    }

    @Override
    public void onPaymentRequest() {
        Log.d(TAG, "statistic point: onPaymentRequest");
    }

    @Override
    public void trackStatsEvent37(String name, String key, String value) {
        Log.d(TAG, "statistic point: trackStatsEvent {name=" + name + ", key=" + key + ", value=" + value + "}");

        // A non-empty key gives a one-entry map from key to value; a null or empty key gives an
        // immutable empty map.
        Map<String, Object> params;
        if (key != null && !key.isEmpty()) {
            params= new HashMap<>();
            params.put(key, value);
        } else {
            params = Collections.emptyMap();
        }
    }

    private void setTrackUserId(final String userId) {
    }


}
