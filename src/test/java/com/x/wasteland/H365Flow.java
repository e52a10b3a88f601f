package com.x.wasteland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evsanor.sdk.EvsaNor;
import com.selranex.zombie.GameContext;
import com.selranex.zombie.ShadowNative;

import games.h365.platform.H365PlatformServer;
import games.h365.sdk.H365SDK;
import games.h365.sdk.activity.AuthenticationActivity;
import games.h365.sdk.activity.DeepLinkActivity;
import games.h365.sdk.util.WebViewController;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Drives the game and the H365 sign-in the way a player's device would; the test plays the browser.
 */
final class H365Flow {
    static H365PlatformServer platform;
    static ActivityController<AuthenticationActivity> auth;
    static WebView webView;

    /** Fresh stand-ins: the platform knows alice. */
    static void reset() throws IOException {
        platform = H365PlatformServer.get();
        platform.reset();
        platform.addAccount("alice", "pw", "uuid-alice", "sn-alice");
        ShadowNative.reset();
        EvsaNor.level = EvsaNor.resumeCount = EvsaNor.stopCount = 0;
        EvsaNor.user = EvsaNor.name = EvsaNor.server = null;
    }

    /** The game started with pf.sdk.mode as given (null: the manifest's, production). */
    static ActivityController<WasteLandActivity> start(String mode) {
        if (mode != null) {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                    .applicationInfo.metaData.putString("pf.sdk.mode", mode);
        }
        return Robolectric.buildActivity(WasteLandActivity.class).setup();
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    static boolean waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return false;
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the login page: AuthenticationActivity, then WebViewController; answers its URL. */
    static String awaitLoginPage() {
        Intent[] started = new Intent[1];
        assertTrue(waitFor(() -> (started[0] = nextStarted()) != null));
        assertEquals(AuthenticationActivity.class.getName(), started[0].getComponent().getClassName());
        auth = Robolectric.buildActivity(AuthenticationActivity.class, started[0]).setup();
        Intent page = nextStarted();
        assertEquals(WebViewController.class.getName(), page.getComponent().getClassName());
        webView = findWebView(Robolectric.buildActivity(WebViewController.class, page).setup().get()
                .getWindow().getDecorView());
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** Hands the page's redirect to the web view's client and brings the deep link back to the flow. */
    static void followRedirect(String location) {
        auth.pause().newIntent(deepLink(location)).resume();
    }

    /** Hands the page's redirect to the web view's client; answers what DeepLinkActivity starts. */
    static Intent deepLink(String location) {
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, location));
        Intent deepLink = nextStarted();
        assertEquals(DeepLinkActivity.class.getName(), deepLink.getComponent().getClassName());
        Robolectric.buildActivity(DeepLinkActivity.class, deepLink).create();
        return nextStarted();
    }

    /** The whole sign-in of alice from the login page, until the native side has her token. */
    static String signIn() throws IOException {
        String page = awaitLoginPage();
        ShadowNative.platformToken = ShadowNative.platformUid = "";
        followRedirect(post(page, "user=alice&password=pw"));
        assertTrue(waitFor(() -> "uuid-alice".equals(ShadowNative.platformUid)));
        return ShadowNative.platformToken;
    }

    /** Submits the sign-in form (it posts to its own URL); answers the redirect's Location. */
    static String post(String url, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(false);
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(302, connection.getResponseCode());
        return connection.getHeaderField("Location");
    }

    static String get(String url) throws IOException {
        try (Scanner scanner = new Scanner(new URL(url).openStream(), "UTF-8")) {
            return scanner.useDelimiter("\\A").next();
        }
    }

    /** The stored sign-in (token and profile) of the H365 SDK. */
    static SharedPreferences storedSignIn() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("games.h365.sdk.auth.PREFERENCES_NAME", 0);
    }

    /** The game's H365SDK. */
    static H365SDK sdk() throws ReflectiveOperationException {
        Field field = PublishChannelH365.class.getDeclaredField("sdk");
        field.setAccessible(true);
        return (H365SDK) field.get(GameContext.getGamePublisher());
    }

    static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
