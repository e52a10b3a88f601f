/*
 * Each public event method builds a JSON body, and recordEvent stamps it with the event name, the
 * customer user id, the merchant and service ids from the config and the OS before passing it to
 * PlatformAPI.eventRecord with the SDK's current API domain and service token. A JSON error is
 * logged and that event is dropped, so callers never see an exception.
 */
package games.h365.sdk.dataanalyst;

import android.util.Log;

import games.h365.sdk.H365SDK;
import games.h365.sdk.PlatformConfig;
import games.h365.sdk.api.PlatformAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records the game's milestones on the platform (cps/track), each carrying the customer user id
 * set last.
 */
public class DataAnalystManager {
    private static final String TAG = "DataAnalystManager";

    private final H365SDK sdk;
    private final PlatformConfig config;
    /**
     * Empty until setCustomerUserId is called; each event reads it when sent, so a new id only
     * reaches events recorded after it.
     */
    private String customerUserId = "";

    public DataAnalystManager(H365SDK sdk, PlatformConfig config) {
        this.sdk = sdk;
        this.config = config;
    }

    public void stepCompletionEvent(String stepName, String stepId, boolean success) {
        try {
            JSONObject params = new JSONObject();
            params.put("stepName", stepName);
            params.put("stepId", stepId);
            params.put("success", success);
            recordEvent("step_completion", params);
        } catch (JSONException e) {
            Log.e(TAG, "stepCompletionEvent", e);
        }
    }

    public void setCustomerUserId(String customerUserId) {
        this.customerUserId = customerUserId;
    }

    public void gameStartEvent() {
        recordEvent("game_start", new JSONObject());
    }

    public void loginEvent() {
        recordEvent("login", new JSONObject());
    }

    public void completedRegistrationEvent() {
        recordEvent("completed_registration", new JSONObject());
    }

    /**
     * Writes the shared keys into the caller's body, replacing any key of the same name already
     * there.
     */
    private void recordEvent(String event, JSONObject body) {
        try {
            body.put("event", event);
            body.put("customerUserId", customerUserId);
            body.put("merchantId", config.getMerchantId());
            body.put("serviceId", config.getServiceId());
            body.put("os", "Android");
            PlatformAPI.eventRecord(sdk.getApiDomain(), sdk.getServiceToken(), body);
        } catch (JSONException e) {
            Log.e(TAG, "recordEvent " + event, e);
        }
    }
}
