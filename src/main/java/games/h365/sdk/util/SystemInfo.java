/*
 * Gathers device identifiers and environment facts for the SDK. The advertising ID and the app set
 * ID are fetched asynchronously into static fields. Until the matching fetch method has been
 * called and its background work has succeeded, getGAID and getAppSetId return an empty string.
 * Brand, model, SSAID and time zone are read synchronously on each call. getIp reports the public
 * IP address through a callback.
 */
package games.h365.sdk.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.tasks.OnSuccessListener;

import games.h365.sdk.HttpCallback;
import games.h365.sdk.HttpResult;
import games.h365.sdk.api.ApiMethod;
import games.h365.sdk.api.ApiUtility;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemInfo {

    private static final String TAG = "SystemInfo";
    /**
     * Both cached IDs start as empty strings and change only when a fetch succeeds, so an empty
     * value means not fetched yet or failed.
     */
    private static String appSetId = "";

    private static String gaid = "";

    /**
     * Returns at once and does the lookup on a new thread. On any exception the stack trace is
     * printed and gaid keeps its previous value.
     */
    public static void getAdvertisingIdInfo(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    gaid = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public static String getAppSetId() {
        return appSetId;
    }

    // Fetches the app set ID asynchronously and caches it.
    public static void getAppSetId(Context context) {
        // Only a success listener is attached, so a failed lookup leaves appSetId unchanged and
        // logs nothing.
        AppSet.getClient(context)
                .getAppSetIdInfo()
                .addOnSuccessListener(new OnSuccessListener<AppSetIdInfo>() {
                    @Override
                    public void onSuccess(AppSetIdInfo info) {
                        appSetId = info.getId();
                        Log.i(TAG, "AppSetId retrieved:" + appSetId);
                    }
                });
    }

    //This helper returns the consumer-visible brand of the device.
    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getGAID() {
        return gaid;
    }

    public interface GetIpCallback {
        void onGetIp(String ip);
    }

    public static void getIp(GetIpCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("format", "json");
        // Sends a GET with format=json to a public IP echo service and hands the result to the
        // callback once the request finishes.
        ApiUtility.send("https://api.ipify.org", null, params, null, null,
                ApiMethod.GET, new HttpCallback() {
                    @Override
                    public void onCallback(HttpResult result) {
                        // Null goes to the callback only when the status is not 200 and the
                        // exception text is also non-empty. Otherwise the body is parsed, and null
                        // is also passed when it is not JSON with an ip field.
                        if (result.statusCode != HttpURLConnection.HTTP_OK && !result.exception.isEmpty()) {
                            callback.onGetIp(null);
                            return;
                        }
                        JSONObject jsonObj;
                        try {
                            jsonObj = new JSONObject(result.data);
                            String ip = jsonObj.getString("ip");
                            callback.onGetIp(ip);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onGetIp(null);
                        }
                    }
                });
    }

    //This helper returns the end-user-visible name for the end product.
    public static String getModel() {
        return Build.MODEL;
    }

    public static String getSSAID(Context context) {
        // Reads Settings.Secure.ANDROID_ID. On Android 8 and later this value is scoped to the app
        // signing key and the user.
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public static String getTimeZoneId() {
        // Gives the ID of the default time zone, such as Europe/Paris. On Android this follows the
        // device setting.
        return TimeZone.getDefault().getID();
    }

}
