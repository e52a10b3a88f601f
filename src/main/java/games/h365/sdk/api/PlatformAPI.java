/*
 * Static wrappers over ApiUtility.send, one per platform endpoint. Each wrapper fixes the relative
 * path and HTTP method for its endpoint. POST calls send the JSON body as its toString text. GET
 * calls send no body. Every call except login forwards the service token. Results arrive through
 * the given HttpCallback.
 */
package games.h365.sdk.api;

import games.h365.sdk.HttpCallback;
import games.h365.sdk.HttpResult;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformAPI {

  public static void authentication(String domain, JSONObject body,
      String serviceToken, HttpCallback callback) {
    ApiUtility.send(domain, "user/authentication", null, serviceToken,
        body.toString(),
        ApiMethod.POST, callback);
  }

  public static void createPayment(String domain, String serviceToken, JSONObject body,
      HttpCallback callback) {
    ApiUtility
        .send(domain, "payment", null, serviceToken, body.toString(), ApiMethod.POST, callback);
  }

  /**
   * Passes a null callback, so the caller gets no result from this request.
   */
  public static void eventRecord(String domain, String serviceToken, JSONObject body) {
    ApiUtility
        .send(domain, "cps/track", null, serviceToken, body.toString(), ApiMethod.POST, null);
  }

  public static void getUser(String domain, String serviceToken,
      HttpCallback callback) {
    ApiUtility.send(domain, "user", null, serviceToken, null, ApiMethod.GET,
        callback);
  }

  /**
   * Copies each top-level entry of params into a string query map, turning values into strings
   * with getString. If a JSONException is thrown, no request is sent. Instead the callback gets an
   * HttpResult whose exception field holds the error message.
   */
  public static void getUserInfo(String domain, String serviceToken,
      JSONObject params, HttpCallback callback) {
    try {
      HashMap<String, String> queryParams = new HashMap<>();
      Iterator<String> keys = params.keys();
      while (keys.hasNext()) {
        String key = keys.next();
        String value = params.getString(key);
        queryParams.put(key, value);
      }
      ApiUtility.send(domain, "user/get-user-info", queryParams, serviceToken, null,
          ApiMethod.GET, callback);
    } catch (JSONException e) {
      HttpResult result = new HttpResult();
      result.exception = e.getMessage();
      callback.onCallback(result);
    }
  }

  public static void getUserNotification(String domain, String serviceToken, HttpCallback callback) {
    ApiUtility
        .send(domain, "notification/unread/count", null, serviceToken, null, ApiMethod.GET,
            callback);
  }

  /**
   * Sends no service token, unlike the other calls.
   */
  public static void login(String domain, JSONObject body, HttpCallback callback) {
    ApiUtility.send(domain, "user/login", null, null, body.toString(),
        ApiMethod.POST, callback);
  }

  public static void logout(String domain, JSONObject body, String serviceToken,
      HttpCallback callback) {
    ApiUtility
        .send(domain, "user/logout", null, serviceToken, body.toString(), ApiMethod.POST, callback);
  }
}
