/*
 * Builds the shared PlatformConfig, then the analytics manager and the auth provider that depend
 * on it. It then fixes the platform environment, either from PlatformDomain's callback or at once
 * for the sandbox. Login waits for that environment. validate, logout and pay read getApiDomain
 * directly, so before the domains are ready they pass a null domain on. Payments are sent as a
 * JSON body built from PaymentData and the config's merchant and service ids.
 */
package games.h365.sdk;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import games.h365.sdk.activity.PaymentActivity;
import games.h365.sdk.api.PlatformAPI;
import games.h365.sdk.auth.AuthProvider;
import games.h365.sdk.dataanalyst.DataAnalystManager;
import games.h365.sdk.payment.PaymentData;
import games.h365.sdk.util.DeepLinkHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's entry point for the game. In production the platform's domains are chosen by
 * PlatformDomain; in the sandbox they come from the shipped settings. A login asked for before the
 * domains are ready runs once they are.
 */
public class H365SDK {
    private static final String TAG = "H365SDK";
    /**
     * Stored in PlatformConfig as the platform name.
     */
    private static final String PLATFORM_NAME = "H365";
    /**
     * Only this exact string selects production. Any other value, including null, selects the
     * sandbox, because equals is called on the constant.
     */
    private static final String ENVIRONMENT_PRODUCTION = "production";

    private final Activity activity;
    private final String language;
    private final PlatformConfig config;
    private final AuthProvider authProvider;
    private final DataAnalystManager dataAnalystManager;

    /**
     * Null until the domains are known. In production it is set from onDomainReady; in the sandbox
     * it is set inside the constructor.
     */
    private PlatformEnvironment platformEnvironment;
    /**
     * Holds one login at most. A second login before the domains are ready replaces the first
     * callback, which is then never called.
     */
    private LoginCallback pendingLoginCallback;

    public H365SDK(Activity activity, H365SDKParameterData parameterData) {
        this.activity = activity;
        this.language = parameterData.language;
        this.config = new PlatformConfig(PLATFORM_NAME, parameterData.merchantId, parameterData.serviceId,
                activity.getPackageName(), parameterData.isHideLogo);
        new DeepLinkHelper(config);
        // Built before authProvider because AuthProvider takes it as an argument.
        this.dataAnalystManager = new DataAnalystManager(this, config);
        this.authProvider = new AuthProvider(activity, dataAnalystManager, config);

        if (ENVIRONMENT_PRODUCTION.equals(parameterData.environment)) {
            PlatformDomain platformDomain = new PlatformDomain(config, parameterData.environment, activity, activity,
                    new PlatformDomain.PlatformDomainCallback() {
                        @Override
                        public void onDomainReady(PlatformEnvironment platformEnv) {
                            setPlatformEnvironment(platformEnv);
                        }
                    });
            // The answer is only logged. Readiness is reported separately through onDomainReady.
            platformDomain.CheckSavedDomainAvailable(new CheckSavedDomainAvailableCallback() {
                @Override
                public void onCallback(boolean available) {
                    Log.i(TAG, "saved domain available: " + available);
                }
            });
        } else {
            // The sandbox environment is set during construction, before any login can be queued,
            // so pendingLoginCallback is still null here.
            setPlatformEnvironment(new PlatformEnvironment(PlatformEnvironment.Environment.SANDBOX,
                    activity.getString(R.string.sandbox_domain),
                    activity.getString(R.string.sandbox_api_domain),
                    activity.getString(R.string.sandbox_login_url)));
        }
    }

    /**
     * The pending callback is cleared before login runs. login now sees a non-null environment and
     * passes the call to authProvider rather than queuing it again, so the callback runs once.
     */
    private void setPlatformEnvironment(PlatformEnvironment platformEnv) {
        Log.i(TAG, "platform ready: api " + platformEnv.getApiDomain() + ", login " + platformEnv.getLoginUrl());
        this.platformEnvironment = platformEnv;
        if (pendingLoginCallback != null) {
            LoginCallback callback = pendingLoginCallback;
            pendingLoginCallback = null;
            login(callback);
        }
    }

    /**
     * The platform's API domain, or null while the domains are not ready.
     */
    public String getApiDomain() {
        return platformEnvironment == null ? null : platformEnvironment.getApiDomain();
    }

    /**
     * The token of the signed-in player, or null.
     */
    public String getServiceToken() {
        return authProvider.getToken(activity);
    }

    public DataAnalystManager getDataAnalystManager() {
        return dataAnalystManager;
    }

    public void login(LoginCallback callback) {
        if (platformEnvironment == null) {
            Log.i(TAG, "login waits for the platform domains");
            pendingLoginCallback = callback;
            return;
        }
        // Passes this SDK together with the current login URL and the page language.
        authProvider.login(this, platformEnvironment.getLoginUrl(), language, activity, callback);
    }

    public void validate(String token, HttpCallback callback) {
        // Unlike login, this does not wait for the domains, so the API domain may still be null
        // here.
        authProvider.validate(getApiDomain(), token, callback);
    }

    public void logout(LogoutCallback callback) {
        authProvider.logout(getApiDomain(), callback);
    }

    /**
     * The item and the order are built as nested JSON. If building them throws JSONException, the
     * callback is given, synchronously, an HttpResult whose exception is the error text, and no
     * request is sent.
     */
    public void pay(PaymentData paymentData, String token, HttpCallback callback) {
        try {
            JSONObject item = new JSONObject();
            item.put("itemId", paymentData.item.itemId);
            item.put("itemName", paymentData.item.itemName);
            item.put("unitPrice", paymentData.item.unitPrice);
            item.put("quantity", paymentData.item.quantity);
            item.put("imageUrl", paymentData.item.imageUrl);
            item.put("description", paymentData.item.description);

            JSONObject body = new JSONObject();
            // The merchant and service ids come from the config, not from paymentData.
            body.put("merchantId", config.getMerchantId());
            body.put("serviceId", config.getServiceId());
            body.put("orderId", paymentData.orderId);
            body.put("callbackUrl", paymentData.callbackUrl);
            body.put("message", paymentData.message);
            body.put("currency", paymentData.currency);
            body.put("item", item);
            PlatformAPI.createPayment(getApiDomain(), token, body, callback);
        } catch (JSONException e) {
            HttpResult result = new HttpResult();
            result.exception = e.toString();
            callback.onCallback(result);
        }
    }

    public void openPaymentURL(String url, String paymentId) {
        // Reads the token at the moment the page opens; it is null when no player is signed in.
        PaymentActivity.openPaymentURL(activity, Uri.parse(url), paymentId, getServiceToken());
    }
}
