/*
 * Routes each request by path in handle, after first recording it in requests. A successful POST
 * to /login maps a new random token to the account's uuid, and the /api/v1/ calls other than
 * cps/track find the account through that map from the serviceToken header, giving 401 when none
 * matches; newUserInService is true only on an account's first sign-in for a serviceId. A payment
 * order keeps its owner's uuid, and its /pay/ page needs a token of that uuid. State survives
 * stop(), since get() restarts only the HTTP server, and reset() clears it. A JSONException gives
 * 400.
 */
package games.h365.platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the H365 platform's sign-in and billing service (a remote service, not rebuilt): a
 * small HTTP server on the loopback address at the port the app's settings name. It serves the
 * readiness probe, the domain config, the login page and its sign-in (which sends the browser to
 * the app's callback deep link with a token it issues), user info, logout, payment orders (they
 * stay unpaid) and the event record. Accounts are what a run adds; orders, events, issued tokens
 * and the requests it saw are kept for reading.
 */
public class H365PlatformServer {
    public static final int PORT = 18365;
    private static final String API = "/api/v1/";
    private static H365PlatformServer instance;

    private HttpServer server;
    private final Map<String, Account> accounts = new HashMap<>();

    /** Domain config lists served at /domain-config; each names this server after a reset. */
    public final List<String> configUrls = new CopyOnWriteArrayList<>();
    public final List<String> loginUrls = new CopyOnWriteArrayList<>();
    public final List<String> apiDomains = new CopyOnWriteArrayList<>();
    /** uuid of the account each issued token signs in. */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** Orders by paymentId: the request body plus paymentId, uuid and paid. */
    public final Map<String, JSONObject> orders = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Recorded events: each body plus the serviceToken it came with. */
    public final List<JSONObject> events = new CopyOnWriteArrayList<>();
    /** Unread notification count by uuid (none: 0). */
    public final Map<String, Integer> unread = new ConcurrentHashMap<>();
    /** "METHOD path" of every request, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    private static class Account {
        final String password, uuid, userSn;
        final Set<String> services = new HashSet<>();

        Account(String password, String uuid, String userSn) {
            this.password = password;
            this.uuid = uuid;
            this.userSn = userSn;
        }
    }

    /**
     * The running server, started on first use (once per JVM).
     */
    public static synchronized H365PlatformServer get() throws IOException {
        if (instance == null) {
            instance = new H365PlatformServer();
            instance.reset();
        }
        if (instance.server == null) {
            instance.start();
        }
        return instance;
    }

    private void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "H365Platform");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
    }

    /**
     * Stops answering (the platform is out of reach) until the next get().
     */
    public synchronized void stop() {
        server.stop(0);
        server = null;
    }

    public static String baseUrl() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + PORT;
    }

    /**
     * Forgets accounts, tokens, orders, events and requests; the domain config names this server.
     */
    public synchronized void reset() {
        accounts.clear();
        tokens.clear();
        orders.clear();
        events.clear();
        unread.clear();
        requests.clear();
        configUrls.clear();
        configUrls.add(baseUrl() + "/domain-config");
        loginUrls.clear();
        loginUrls.add(baseUrl() + "/login");
        apiDomains.clear();
        apiDomains.add(baseUrl());
    }

    public synchronized void addAccount(String user, String password, String uuid, String userSn) {
        accounts.put(user, new Account(password, uuid, userSn));
    }

    private synchronized Account accountFor(String token) {
        String uuid = token == null ? null : tokens.get(token);
        for (Account account : accounts.values()) {
            if (account.uuid.equals(uuid)) {
                return account;
            }
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        requests.add(method + " " + path);
        String token = exchange.getRequestHeaders().getFirst("serviceToken");
        String body = readAll(exchange.getRequestBody());
        try {
            if (path.equals("/readiness")) {
                send(exchange, 200, "text/plain", "OK");
            } else if (path.equals("/domain-config")) {
                JSONObject config = new JSONObject();
                config.put("configUrls", new JSONArray(configUrls));
                config.put("loginUrls", new JSONArray(loginUrls));
                config.put("apiDomains", new JSONArray(apiDomains));
                sendJson(exchange, 200, config);
            } else if (path.equals("/login")) {
                login(exchange, method, body);
            } else if (path.startsWith("/pay/")) {
                JSONObject order = orders.get(path.substring("/pay/".length()));
                if (order == null || !order.getString("uuid").equals(tokens.get(String.valueOf(token)))) {
                    send(exchange, 404, "text/html", "<html><body>H365: no such order</body></html>");
                } else {
                    send(exchange, 200, "text/html", "<html><body><h1>H365 payment</h1><p>"
                            + order.getJSONObject("item").getString("itemName") + ": "
                            + order.getJSONObject("item").getDouble("unitPrice") + " " + order.getString("currency")
                            + (order.getBoolean("paid") ? " (paid)" : " (unpaid)") + "</p></body></html>");
                }
            } else if (path.startsWith(API)) {
                api(exchange, path.substring(API.length()), token, body);
            } else {
                sendError(exchange, 404, "not found");
            }
        } catch (JSONException e) {
            sendError(exchange, 400, e.getMessage());
        }
    }

    /**
     * GET shows the sign-in form; POST (the form, sent to the same URL) checks the account and
     * sends the browser to the callback with a new token.
     */
    private void login(HttpExchange exchange, String method, String body) throws IOException {
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        String page = "<html><head><title>H365 sign-in</title></head><body><h1>H365</h1>%s"
                + "<form method=\"post\"><input name=\"user\"><input name=\"password\" type=\"password\">"
                + "<button type=\"submit\">Sign in</button></form></body></html>";
        if (!method.equals("POST")) {
            send(exchange, 200, "text/html", String.format(page, ""));
            return;
        }
        Map<String, String> form = parseForm(body);
        String callback = query.get("callback");
        Account account;
        boolean newUserInService;
        synchronized (this) {
            account = accounts.get(form.get("user"));
            if (account == null || !account.password.equals(form.get("password")) || callback == null) {
                account = null;
                newUserInService = false;
            } else {
                newUserInService = account.services.add(String.valueOf(query.get("serviceId")));
            }
        }
        if (account == null) {
            send(exchange, 401, "text/html", String.format(page, "<p>Wrong user name or password.</p>"));
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, account.uuid);
        String location = callback + (callback.contains("?") ? "&" : "?") + "token="
                + URLEncoder.encode(token, "UTF-8") + "&newUserInService=" + newUserInService;
        exchange.getResponseHeaders().set("Location", location);
        send(exchange, 302, "text/html", "");
    }

    private void api(HttpExchange exchange, String call, String token, String body) throws IOException, JSONException {
        if (call.equals("cps/track")) {
            JSONObject event = new JSONObject(body);
            event.put("serviceToken", String.valueOf(token));
            events.add(event);
            sendJson(exchange, 200, new JSONObject().put("data", new JSONObject()));
            return;
        }
        Account account = accountFor(token);
        if (account == null) {
            sendError(exchange, 401, "invalid token");
            return;
        }
        JSONObject data = new JSONObject();
        switch (call) {
            case "user/get-user-info":
            case "user":
                data.put("uuid", account.uuid);
                data.put("userSn", account.userSn);
                break;
            case "notification/unread/count":
                data.put("count", unread.getOrDefault(account.uuid, 0));
                break;
            case "user/logout":
                tokens.remove(token);
                break;
            case "payment": {
                JSONObject order = new JSONObject(body);
                String paymentId = UUID.randomUUID().toString();
                order.put("paymentId", paymentId);
                order.put("uuid", account.uuid);
                order.put("paid", false);
                orders.put(paymentId, order);
                data.put("paymentId", paymentId);
                data.put("transactionUrl", baseUrl() + "/pay/" + paymentId);
                sendJson(exchange, 201, new JSONObject().put("data", data));
                return;
            }
            default:
                sendError(exchange, 404, "not found");
                return;
        }
        sendJson(exchange, 200, new JSONObject().put("data", data));
    }

    private static Map<String, String> parseForm(String text) throws IOException {
        Map<String, String> values = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                values.put(URLDecoder.decode(key, "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return values;
    }

    private static void sendError(HttpExchange exchange, int status, String message) throws IOException {
        try {
            sendJson(exchange, status, new JSONObject().put("error", message));
        } catch (JSONException e) {
            send(exchange, status, "text/plain", message);
        }
    }

    private static void sendJson(HttpExchange exchange, int status, JSONObject json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", json.toString());
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int size;
        while ((size = in.read(buffer)) != -1) {
            out.write(buffer, 0, size);
        }
        return out.toString(StandardCharsets.UTF_8.name());
    }
}
