/*
 * Drives the game's H365 payment, role-event, forum and lifecycle bridges end to end under
 * Robolectric. It calls the static CppCallJava and CppCallJavaExt entry points, then checks what
 * the in-test platform server recorded in platform.orders and platform.events, which activities
 * were started, which toasts were shown, and the static fields of EvsaNor. setUp resets the shared
 * H365Flow state before each test, and each test starts the game with "sandbox". The payment and
 * event tests also sign in first, because orders and events are tied to the signed-in token.
 * Asynchronous effects are polled with waitFor rather than read at once.
 */
package com.x.wasteland;

import static com.x.wasteland.H365Flow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.evsanor.sdk.EvsaNor;
import com.selranex.zombie.CppCallJava;
import com.selranex.zombie.CppCallJavaExt;
import com.selranex.zombie.ShadowNative;
import com.x.sg.h365.R;

import games.h365.platform.H365PlatformServer;
import games.h365.sdk.activity.PaymentActivity;
import games.h365.sdk.util.WebViewController;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class H365PaymentEventsTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test so that orders, events and EvsaNor counters left by an earlier
        // test cannot satisfy this test's assertions.
        H365Flow.reset();
    }

    /**
     * Returns the first recorded event whose "event" field equals name, or null while none has
     * arrived, so waitFor conditions can poll it; optString yields an empty string rather than
     * throwing for events without that field.
     */
    private static JSONObject event(String name) {
        return platform.events.stream().filter(e -> e.optString("event").equals(name)).findFirst().orElse(null);
    }

    @Test
    public void payCreatesAnUnpaidOrderAndOpensItsTransactionPage() throws Exception {
        start("sandbox");
        CppCallJava.doPlatformLogin();
        String token = signIn();
        ShadowNative.productIcons.put("gems_5", "https://cdn.invalid/gems_5.png");
        CppCallJavaExt.setPaymentCallbackUrl("https://game.invalid/h365/paid");
        // The price string "4.999" becomes a unitPrice of exactly 4.99 below, so the price is cut
        // to the cent rather than rounded up to 5.00.
        CppCallJava.pay("42", "gems_5", "5 Gems", "game-order-1", "4.999");

        // A one-element array lets the polling lambda store the intent it found, since a captured
        // local must be effectively final.
        Intent[] started = new Intent[1];
        assertTrue(waitFor(() -> (started[0] = nextStarted()) != null));
        assertEquals(PaymentActivity.class.getName(), started[0].getComponent().getClassName());
        // Only one order exists at this point, so the first value is the order just placed.
        JSONObject order = platform.orders.values().iterator().next();
        JSONObject item = order.getJSONObject("item");
        assertEquals(4.99, item.getDouble("unitPrice"), 0);
        assertEquals(1, item.getInt("quantity"));
        assertEquals("5 Gems", item.getString("itemName"));
        assertEquals("https://cdn.invalid/gems_5.png", item.getString("imageUrl"));
        assertEquals("USD", order.getString("currency"));
        assertEquals("https://game.invalid/h365/paid", order.getString("callbackUrl"));
        assertEquals("game-order-1", order.getString("orderId"));
        assertFalse(order.getBoolean("paid"));

        // Setting up PaymentActivity from the captured intent is what launches the transaction
        // page, so the next started intent must target WebViewController.
        Robolectric.buildActivity(PaymentActivity.class, started[0]).setup();
        Intent page = nextStarted();
        assertEquals(WebViewController.class.getName(), page.getComponent().getClassName());
        ActivityController<WebViewController> controller = Robolectric.buildActivity(WebViewController.class, page).setup();
        WebView web = findWebView(controller.get().getWindow().getDecorView());
        // The page URL is the server base plus "/pay/" plus the order's paymentId, and both
        // paymentId and the sign-in token travel as extra HTTP headers rather than in the URL.
        String paymentId = order.getString("paymentId");
        assertEquals(H365PlatformServer.baseUrl() + "/pay/" + paymentId, shadowOf(web).getLastLoadedUrl());
        Map<String, String> headers = shadowOf(web).getLastAdditionalHttpHeaders();
        assertEquals(paymentId, headers.get("paymentId"));
        assertEquals(token, headers.get("serviceToken"));

        // An empty product name falls back to "Pack"; indexing [1] relies on platform.orders
        // iterating in insertion order.
        CppCallJava.pay("42", "gems_5", "", "game-order-2", "4.999");
        assertTrue(waitFor(() -> platform.orders.size() == 2));
        assertEquals("Pack", platform.orders.values().toArray(new JSONObject[0])[1].getJSONObject("item").getString("itemName"));

        // Whole-cent prices whose float lies just below the cent keep that cent.
        CppCallJava.pay("42", "wl_ammo_box", "", "wl-ord-5103", "2.35");
        assertTrue(waitFor(() -> platform.orders.size() == 3));
        CppCallJava.pay("42", "wl_ammo_box", "", "wl-ord-5104", "1.05");
        assertTrue(waitFor(() -> platform.orders.size() == 4));
        // Cutting a value that lies just under the cent, such as 2.3499…, would give 2.34; a delta
        // of 0 pins these orders to exactly 2.35 and 1.05.
        JSONObject[] orders = platform.orders.values().toArray(new JSONObject[0]);
        assertEquals(2.35, orders[2].getJSONObject("item").getDouble("unitPrice"), 0);
        assertEquals(1.05, orders[3].getJSONObject("item").getDouble("unitPrice"), 0);
    }

    @Test
    public void refusedOrderAndUnreachablePlatformShowToasts() throws Exception {
        start("sandbox");
        // Paying before any sign-in is refused with status 401, which surfaces as a toast, and no
        // order is stored.
        CppCallJava.pay("42", "gems_5", "5 Gems", "game-order-1", "4.99");
        assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Failed to pay, statusCode=401"));
        assertTrue(platform.orders.isEmpty());

        CppCallJava.doPlatformLogin();
        signIn();
        // With the server stopped, the order request gets no usable answer, so the toast reports a
        // JSON parse failure instead of an HTTP status.
        platform.stop();
        try {
            CppCallJava.pay("42", "gems_5", "5 Gems", "game-order-2", "4.99");
            assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("Failed to parse JSON")));
        } finally {
            // Placed in finally so that it runs even when the assertion above throws, before later
            // code touches the platform again.
            H365PlatformServer.get();
        }
        assertTrue(platform.orders.isEmpty());
    }

    @Test
    public void roleEventsReachEvsaNorAndThePlatform() throws Exception {
        start("sandbox");
        CppCallJava.doPlatformLogin();
        signIn();
        // Sign-in alone emits game_start and step_completion. customerUserId carries the user sn
        // ("sn-alice"), not the uuid.
        assertTrue(waitFor(() -> event("game_start") != null && event("step_completion") != null));
        assertEquals("sn-alice", event("game_start").getString("customerUserId"));
        assertEquals("h365_sdk_validate", event("step_completion").getString("stepName"));
        assertTrue(event("step_completion").getBoolean("success"));

        // The EvsaNor fields are asserted without waiting, so the role calls set them
        // synchronously: user is the uuid, name is the role name, server is "12" and level is 7.
        // The platform events login and completed_registration arrive later and need waitFor.
        CppCallJavaExt.onRoleLoggedInSucceeded("12", "role-1", "Hero");
        CppCallJavaExt.onRoleRegistered();
        CppCallJavaExt.onMainCityLevelChanged(7);
        assertEquals("uuid-alice", EvsaNor.user);
        assertEquals("Hero", EvsaNor.name);
        assertEquals("12", EvsaNor.server);
        assertEquals(7, EvsaNor.level);
        assertTrue(waitFor(() -> event("login") != null && event("completed_registration") != null));
        assertEquals("sn-alice", event("login").getString("customerUserId"));
    }

    @Test
    public void forumOpensTheNativeWebUrl() throws Exception {
        start("sandbox");
        // Before the "17562051/web_url" property exists, the call shows the "Incorrect URL" toast.
        // Once the property is set, the call starts an ACTION_VIEW intent for exactly that URL.
        CppCallJava.openForum();
        assertEquals("Incorrect URL @17562051", ShadowToast.getTextOfLatestToast());
        ShadowNative.props.put("17562051/web_url", "https://forum.invalid/wasteland");
        CppCallJava.openForum();
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://forum.invalid/wasteland"), view.getData());
    }

    @Test
    public void lifecycleReachesEvsaNorAndTheChannelAnswersItsSettings() throws Exception {
        // start returns the game controller already resumed, hence resumeCount 1. pause().stop()
        // brings stopCount to 1, and the restart sequence through resume() brings resumeCount to
        // 2.
        ActivityController<WasteLandActivity> game = start("sandbox");
        assertEquals(1, EvsaNor.resumeCount);
        game.pause().stop();
        assertEquals(1, EvsaNor.stopCount);
        game.restart().start().resume();
        assertEquals(2, EvsaNor.resumeCount);
        assertEquals("in_h365", EvsaNor.channel);
        assertEquals("in_h365", CppCallJava.getPublishChannel());
        // The SDK info string is "sdk" followed by the app's version string resource.
        assertEquals("sdk" + game.get().getString(R.string.version), CppCallJava.getPublishChannelSDKInfo());
        assertEquals("USD", CppCallJava.getPaymentCurrency());
        assertTrue(CppCallJava.isForumEnabled());
    }
}
