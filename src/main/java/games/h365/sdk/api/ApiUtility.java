package games.h365.sdk.api;

import java.util.Map;

import games.h365.sdk.HttpCallback;

// SKELETON: to be written
public class ApiUtility {
    public static void send(String domain, String path, Map<String, String> queryParams, String serviceToken,
            String body, ApiMethod method, HttpCallback callback) { throw new UnsupportedOperationException("TODO"); }
}
