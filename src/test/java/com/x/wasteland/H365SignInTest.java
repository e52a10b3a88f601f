/*
 * Drives the H365 sign-in flow of the game against the in-test platform. The flow opens the login
 * page, posts credentials, delivers the redirect back to the app, validates the token, stores it,
 * and later reuses or forgets it. Sandbox and production setups are both covered: in production, a
 * dead first login URL or API domain is skipped and the working pair is saved in the
 * "H365DomainSettings" preferences. State is shared through H365Flow (the platform records, the
 * auth activity controller and helpers such as awaitLoginPage, post, followRedirect and waitFor)
 * and through the static platformUid and platformToken fields of ShadowNative, so setUp resets it
 * before each test.
 */
package com.x.wasteland;

import static com.x.wasteland.H365Flow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.selranex.zombie.CppCallJava;
import com.selranex.zombie.CppCallJavaExt;
import com.selranex.zombie.ShadowNative;

import games.h365.platform.H365PlatformServer;
import games.h365.sdk.HttpResult;
import games.h365.sdk.activity.AuthenticationActivity;
import games.h365.sdk.auth.AuthProvider;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class H365SignInTest {

    @Before
    public void setUp() throws Exception {
        // Without this reset, a token stored by one test would let the next test skip the login
        // page.
        H365Flow.reset();
    }

    @Test
    public void sandboxLoginSignsInThroughThePageAndReusesTheStoredToken() throws Exception {
        start("sandbox");
        CppCallJava.doPlatformLogin();
        String page = awaitLoginPage();
        Uri uri = Uri.parse(page);
        assertTrue(page.startsWith(H365PlatformServer.baseUrl() + "/login?"));
        assertEquals("wasteland-sandbox", uri.getQueryParameter("merchantId"));
        assertEquals("wasteland-game-sandbox", uri.getQueryParameter("serviceId"));
        assertEquals("h365://h365.games/com.x.sg.h365/auth", uri.getQueryParameter("callback"));
        assertTrue(get(page).contains("H365"));

        // post returns the redirect location, which marks alice as new to the service; following
        // it hands the token back to the app.
        String location = post(page, "user=alice&password=pw");
        assertTrue(location.contains("newUserInService=true"));
        followRedirect(location);
        // The uid arrives asynchronously. The token the game received is the one the platform
        // issued for alice, and it is the same value stored under games.h365.sdk.auth.TOKEN.
        assertTrue(waitFor(() -> "uuid-alice".equals(ShadowNative.platformUid)));
        assertEquals("uuid-alice", platform.tokens.get(ShadowNative.platformToken));
        assertEquals(ShadowNative.platformToken, storedSignIn().getString("games.h365.sdk.auth.TOKEN", null));
        assertTrue(CppCallJavaExt.hasLoggedIn());

        // With the uid cleared, a second login call restores it from the stored token, and
        // nextStarted is null, so no login page is opened again.
        ShadowNative.platformUid = "";
        CppCallJava.doPlatformLogin();
        assertTrue(waitFor(() -> "uuid-alice".equals(ShadowNative.platformUid)));
        assertNull(nextStarted());
    }

    @Test
    public void recreatedAuthenticationActivityStillDeliversTheSignIn() throws Exception {
        start("sandbox");
        CppCallJava.doPlatformLogin();
        String page = awaitLoginPage();
        // The AuthenticationActivity is saved, destroyed and rebuilt from the bundle, which mimics
        // the system recreating it. The redirect then arrives through newIntent and must still
        // complete the sign-in.
        Bundle saved = new Bundle();
        auth.pause().stop().saveInstanceState(saved).destroy();
        auth = Robolectric.buildActivity(AuthenticationActivity.class, auth.get().getIntent())
                .create(saved).start().restoreInstanceState(saved).postCreate(saved);

        auth.newIntent(deepLink(post(page, "user=alice&password=pw"))).resume();
        assertTrue(waitFor(() -> "uuid-alice".equals(ShadowNative.platformUid)));
    }

    /** An address on this machine where nothing listens. */
    private static String deadAddress() throws Exception {
        // Port 0 lets the system pick a free loopback port, and try-with-resources closes the
        // socket before the address is used, so nothing listens there afterwards.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return "http://" + closed.getInetAddress().getHostAddress() + ":" + closed.getLocalPort();
        }
    }

    @Test
    public void productionLoginDropsDeadCandidatesAndCachesTheWorkingPair() throws Exception {
        // Dead entries are put in front of both candidate lists, so the first attempt fails.
        // Sign-in must move on to the in-test server and save that server's login URL and API
        // domain.
        String dead = deadAddress();
        platform.loginUrls.add(0, dead + "/login");
        platform.apiDomains.add(0, dead);
        start(null);
        CppCallJava.doPlatformLogin();
        String page = awaitLoginPage();
        assertTrue(page.startsWith(H365PlatformServer.baseUrl() + "/login?"));
        // In production the merchantId is "wasteland", without the sandbox suffix.
        assertEquals("wasteland", Uri.parse(page).getQueryParameter("merchantId"));
        SharedPreferences domains = RuntimeEnvironment.getApplication().getSharedPreferences("H365DomainSettings", 0);
        assertEquals(H365PlatformServer.baseUrl() + "/login", domains.getString("H365DomainSettings_saved_login_url", ""));
        assertEquals(H365PlatformServer.baseUrl(), domains.getString("H365DomainSettings_saved_api_domain", ""));

        // Clearing token and uid first proves that the uid seen afterwards comes from this
        // production sign-in.
        ShadowNative.platformToken = ShadowNative.platformUid = "";
        followRedirect(post(page, "user=alice&password=pw"));
        assertTrue(waitFor(() -> "uuid-alice".equals(ShadowNative.platformUid)));
    }

    @Test
    public void productionStopsOnceTheFreshConfigListsOnlyDeadCandidates() throws Exception {
        // There are two rounds, one with a dead login URL and one with a dead API domain. Each
        // round resets state and clears the saved domain settings, so a fresh config download is
        // forced.
        for (List<String> candidates : List.of(platform.loginUrls, platform.apiDomains)) {
            H365Flow.reset();
            candidates.set(0, deadAddress());
            RuntimeEnvironment.getApplication().getSharedPreferences("H365DomainSettings", 0).edit().clear().commit();
            start(null);
            assertTrue(waitFor(() -> configDownloads() == 2));
            // Polls for up to about 0.5 s (10 rounds of 50 ms), leaving early if a third download
            // appears; the assertion then demands exactly two, and no API domain is set.
            for (int i = 0; i < 10 && configDownloads() == 2; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            assertEquals(2, configDownloads());
            assertNull(sdk().getApiDomain());
        }
    }

    private static long configDownloads() {
        // Counts request log entries equal to "GET /domain-config", the form in which
        // platform.requests records the config download.
        return platform.requests.stream().filter("GET /domain-config"::equals).count();
    }

    @Test
    public void callbackWithoutTokenAndRefusedValidateShowToasts() throws Exception {
        start("sandbox");
        CppCallJava.doPlatformLogin();
        awaitLoginPage();
        // A callback without a token parameter produces the invalid-authentication toast.
        followRedirect("h365://h365.games/com.x.sg.h365/auth");
        assertEquals("Failed to login [The authentication is invalid.]", ShadowToast.getTextOfLatestToast());

        // A token the platform never issued: validate is refused, and every new round retries it.
        CppCallJava.doPlatformLogin();
        awaitLoginPage();
        followRedirect("h365://h365.games/com.x.sg.h365/auth?token=forged");
        assertTrue(waitFor(() -> platform.requests.stream()
                .filter("GET /api/v1/user/get-user-info"::equals).count() >= 2));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Failed to validate login, ex: HTTP 401"));
        // Validation of the forged token failed, so no uid was handed to the game.
        assertEquals("", ShadowNative.platformUid);
        // Without the stored token the next round opens the login page again.
        storedSignIn().edit().clear().commit();
        awaitLoginPage();
    }

    @Test
    public void logoutForgetsTheTokenAndRunsADeferredLoginOnceAfterIt() throws Exception {
        start("sandbox");
        CppCallJava.doPlatformLogin();
        // Each of the three sign-out calls is checked in turn. The loop signs in, signs out and
        // calls login twice; the old token must then be gone from the platform and the stored
        // sign-in must be empty.
        Runnable[] logouts = {CppCallJavaExt::logout, CppCallJavaExt::resetAuthentication, CppCallJava::doPlatformQuit};
        for (Runnable logout : logouts) {
            String token = signIn();
            logout.run();
            CppCallJava.doPlatformLogin();
            CppCallJava.doPlatformLogin();
            assertTrue(waitFor(() -> !CppCallJavaExt.hasLoggedIn()));
            assertFalse(platform.tokens.containsKey(token));
            assertTrue(storedSignIn().getAll().isEmpty());
        }
        // After the loop, exactly one login page opens. Idling another second still starts
        // nothing, so the repeated login calls did not each open a page.
        awaitLoginPage();
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(1));
        assertNull(nextStarted());
    }

    @Test
    public void userQueriesCarryTheStoredTokenAndValidateSavesTheProfile() throws Exception {
        Activity game = start("sandbox").get();
        // Reflection reads the SDK's private authProvider so that the user queries can be called
        // directly.
        Field field = sdk().getClass().getDeclaredField("authProvider");
        field.setAccessible(true);
        AuthProvider provider = (AuthProvider) field.get(sdk());
        String domain = sdk().getApiDomain();
        HttpResult[] results = new HttpResult[2];
        provider.GetUser(domain, game, result -> results[0] = result);
        provider.GetUserNotification(domain, game, result -> results[1] = result);
        // Asserted without waiting: with no stored token, both queries answer "Invalid Token"
        // synchronously.
        assertEquals("Invalid Token", results[0].exception);
        assertEquals("Invalid Token", results[1].exception);

        CppCallJava.doPlatformLogin();
        signIn();
        // alice gets 3 unread notifications, which the notification query must report as its
        // count.
        platform.unread.put("uuid-alice", 3);
        results[0] = results[1] = null;
        provider.GetUser(domain, game, result -> results[0] = result);
        provider.GetUserNotification(domain, game, result -> results[1] = result);
        assertTrue(waitFor(() -> results[0] != null && results[1] != null));
        assertEquals("sn-alice", new JSONObject(results[0].data).getJSONObject("data").getString("userSn"));
        assertEquals(3, new JSONObject(results[1].data).getJSONObject("data").getInt("count"));
        // After the queries, the provider's user id and sn match alice, so validation saved her
        // profile.
        assertEquals("uuid-alice", provider.getUserId(game));
        assertEquals("sn-alice", provider.getUserSn(game));
        assertEquals("uuid-alice", provider.getAuthInfo().getUserId());
        assertEquals("sn-alice", provider.getAuthInfo().getUserSn());
    }
}
