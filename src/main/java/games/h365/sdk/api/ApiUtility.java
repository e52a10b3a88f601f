/*
 * Runs each platform call off the caller's thread. send queues request on a shared daemon pool.
 * request builds the URL from domain, path and query, sets timeouts and the token header, and
 * writes a JSON body for POST. It then reads either the normal or the error response into one
 * HttpResult, and every Exception is caught and stored as result.exception. A Handler on the main
 * looper delivers that result, so callers never see a thrown error or a background-thread
 * callback.
 */
package games.h365.sdk.api;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import games.h365.sdk.HttpCallback;
import games.h365.sdk.HttpResult;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends one platform HTTP call on a background thread and hands the result to the callback on the
 * main thread.
 */
public class ApiUtility {
    private static final String HEADER_SERVICE_TOKEN = "serviceToken";
    /**
     * The limit applies separately to connecting and to each read, so one call can last longer
     * than 10 s in total.
     */
    private static final int TIMEOUT_MILLIS = 10000;

    /**
     * Threads are created as needed and reused when idle. They are daemons, so pending calls do
     * not keep the process alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "ApiUtility");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Calls domain + path (path may be null or empty) with the query parameters encoded, the
     * service token as a request header when given and, for POST, body as JSON. A network failure
     * or an HTTP error status leaves a non-empty exception. The callback may be null.
     */
    public static void send(final String domain, final String path, final Map<String, String> queryParams,
            final String serviceToken, final String body, final ApiMethod method, final HttpCallback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // This runs on the pool thread. request catches every Exception, so the callback
                // below is still reached after a network failure.
                final HttpResult result = request(domain, path, queryParams, serviceToken, body, method);
                if (callback != null) {
                    // The result is posted to the main looper, so the callback runs on the UI
                    // thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onCallback(result);
                        }
                    });
                }
            }
        });
    }

    private static HttpResult request(String domain, String path, Map<String, String> queryParams,
            String serviceToken, String body, ApiMethod method) {
        HttpResult result = new HttpResult();
        HttpURLConnection connection = null;
        try {
            String url = domain;
            if (path != null && !path.isEmpty()) {
                // Exactly one slash is added between domain and path. For example, domain "d" with
                // path "p" gives "d/p", and "d/" with "p" also gives "d/p".
                url = domain.endsWith("/") ? domain + path : domain + "/" + path;
            }
            Uri.Builder builder = Uri.parse(url).buildUpon();
            if (queryParams != null) {
                for (Map.Entry<String, String> param : queryParams.entrySet()) {
                    // appendQueryParameter encodes each key and value, and a query already present
                    // in the domain is kept.
                    builder.appendQueryParameter(param.getKey(), param.getValue());
                }
            }

            connection = (HttpURLConnection) new URL(builder.build().toString()).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod(method.name());
            // A null token sends no header at all.
            if (serviceToken != null) {
                connection.setRequestProperty(HEADER_SERVICE_TOKEN, serviceToken);
            }
            // A body is written only for POST with a non-null body. For GET the body is ignored.
            if (method == ApiMethod.POST && body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // The output stream is closed before the response is read.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }

            // Stays 0 if an exception is thrown before this line.
            result.statusCode = connection.getResponseCode();
            // For example, a 200 reads the normal stream and a 404 reads the error stream. When
            // the error stream is null, data stays "".
            InputStream in = result.statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in != null) {
                result.data = readAll(in);
            }
            // Statuses below 400, including 3xx, leave exception empty. For example, a 500 with
            // message "Internal Server Error" gives "HTTP 500 Internal Server Error", while data
            // holds the error body.
            if (result.statusCode >= 400) {
                result.exception = "HTTP " + result.statusCode + " " + connection.getResponseMessage();
            }
        } catch (Exception e) {
            // Covers bad URLs, timeouts and I/O failures alike. statusCode keeps whatever value it
            // had when the exception was thrown.
            result.exception = e.toString();
        } finally {
            if (connection != null) {
                // Runs on success and on failure, so a connection is never left open after request
                // returns.
                connection.disconnect();
            }
        }
        return result;
    }

    /**
     * Reads in 4096-byte chunks until the end of the stream and closes it. The text is always
     * decoded as UTF-8, whatever charset the response declares.
     */
    private static String readAll(InputStream in) throws java.io.IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int size;
            while ((size = input.read(buffer)) != -1) {
                out.write(buffer, 0, size);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
