/*
 * Checks how WebPageProvider opens portal pages. It appends query parameters to a base URL whose
 * own query is kept, and routes token pages through OpenWebPageActivity to WebViewController with
 * a serviceToken header. Other pages show in an overlay AlertDialog whose neutral back button is
 * enabled only after a delay. A WebView shadow records the last WebView given a JS interface, so
 * the ads test can fire the page's DOM-loaded callback before any dialog exists. setUp resets
 * ShadowAlertDialog so getLatestAlertDialog sees only the current test's dialogs.
 */
package games.h365.sdk.webpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import games.h365.sdk.R;
import games.h365.sdk.activity.OpenWebPageActivity;
import games.h365.sdk.appbrowser.OverlayAppBrowser;
import games.h365.sdk.util.DeepLinkHelper;
import games.h365.sdk.util.WebViewController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WebPageProviderTest {
    /** Remembers the WebView the overlay gives its JS interface, before any dialog shows it. */
    @Implements(WebView.class)
    public static class ShadowJsWebView extends ShadowWebView {
        static WebView last;

        @Implementation
        @Override
        protected void addJavascriptInterface(Object object, String name) {
            super.addJavascriptInterface(object, name);
            // realView is the WebView this shadow stands behind.
            last = (WebView) realView;
        }
    }

    /**
     * BASE already has a query, so added parameters follow with "&". Some pages replace the path,
     * such as /in-game-livechat and /forgotPassword, while keep=1 stays.
     */
    private static final String BASE = "https://portal.example/base?keep=1";
    private final WebPageProvider provider = new WebPageProvider();
    private Activity activity;
    private String tail;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The fixed suffix every page URL carries, which comes before the url_scheme and
        // sdkVersion parameters.
        tail = "&utm_medium=in_game_portal&os=Android&language=en";
        ShadowAlertDialog.reset();
    }

    /** Follows OpenWebPageActivity to WebViewController and returns its WebView. */
    private WebView followToWebView() {
        // The provider starts OpenWebPageActivity from the test activity, which in turn starts
        // WebViewController. Its WebView is the first child of the content root's layout.
        Intent open = shadowOf(activity).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(OpenWebPageActivity.class, open).setup().get();
        Intent load = shadowOf(page).getNextStartedActivity();
        assertEquals(WebViewController.class.getName(), load.getComponent().getClassName());
        Activity controller = Robolectric.buildActivity(WebViewController.class, load).setup().get();
        ViewGroup layout = (ViewGroup) ((ViewGroup) controller.findViewById(android.R.id.content)).getChildAt(0);
        return (WebView) layout.getChildAt(0);
    }

    private void assertLoaded(String url, String token, WebView webView) {
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        Map<String, String> headers = shadowOf(webView).getLastAdditionalHttpHeaders();
        // With no token, the load must carry no extra headers; otherwise the only header is
        // serviceToken.
        if (token == null) assertTrue(headers == null || headers.isEmpty());
        else assertEquals(Map.of("serviceToken", token), headers);
    }

    @Test
    public void pagesOpenInWebViewControllerWithTheTokenHeader() {
        // sdkVersion always ends the URL. url_scheme is the encoded "openWebPage" deep link and
        // appears only on the live-chat, top-up and redeem pages.
        String version = "&sdkVersion=" + activity.getString(R.string.version);
        String scheme = "&url_scheme=" + Uri.encode(DeepLinkHelper.getDeepLinkURL(activity, "openWebPage"));

        // Values are URL-encoded, so "u 1" becomes u%201.
        provider.openLiveChatPage(activity, BASE, "svc", "tok", "7", "u 1", "game", "en");
        assertLoaded("https://portal.example/in-game-livechat?keep=1&serviceId=svc&token=tok&userSn=7&userUUid=u%201"
                + "&utm_source=game" + tail + scheme + version, "tok", followToWebView());
        provider.openTopUpHCoinsPage(activity, BASE, "tok", "game", "en");
        assertLoaded(BASE + "&token=tok&utm_source=game" + tail + scheme + version, "tok", followToWebView());
        provider.openRedeemHCoinsPage(activity, BASE, "tok", "game", "en");
        assertLoaded(BASE + "&token=tok&utm_source=game" + tail + scheme + version, "tok", followToWebView());
        // An empty token still adds "&token=" but sends no header, and this page has no
        // utm_source.
        provider.openTransactionRecordPage(activity, BASE, "", "en");
        assertLoaded(BASE + "&token=" + tail + version, null, followToWebView());
        provider.openForgotPasswordPage(activity, BASE, "game", "en");
        assertLoaded("https://portal.example/forgotPassword?keep=1&utm_source=game" + tail + version, null,
                followToWebView());
    }

    @Test
    public void overlayPagesShowWithTheBackButtonHeldForTheDelay() {
        provider.openFAQPage(activity, BASE, "en");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The FAQ overlay shows with its back button disabled; a plain idle of the looper enables
        // it.
        assertFalse(dialog.getButton(AlertDialog.BUTTON_NEUTRAL).isEnabled());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.getButton(AlertDialog.BUTTON_NEUTRAL).isEnabled());

        boolean[] closed = {false};
        // With a 3000 ms delay, the button is still disabled at 2990 ms and enabled at 3000 ms.
        // Clicking it runs the close callback and dismisses the dialog. This page's URL carries no
        // url_scheme.
        provider.openNotificationPage(activity, BASE, "tok", "game", "en", 3000, () -> closed[0] = true);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        WebView webView = (WebView) shadowOf(dialog).getView();
        assertEquals(BASE + "&token=tok&utm_source=game" + tail + "&sdkVersion=" + activity.getString(R.string.version),
                shadowOf(webView).getLastLoadedUrl());
        Button back = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(activity.getString(R.string.back_to_game), back.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2990));
        assertFalse(back.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertTrue(back.isEnabled());
        back.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(closed[0]);
        assertFalse(dialog.isShowing());
        // An overlay closed before it was ever launched has nothing to tear down.
        new OverlayAppBrowser(activity, false, false).destroy();
    }

    @Test
    @Config(shadows = ShadowJsWebView.class)
    public void adsShowOnlyOnceThePageReportsItsContentLoaded() {
        // Even after 4 s, no dialog appears until the "sdkOverlayWebView" interface's
        // domContentLoadedCallback is called. The dialog then shows that same WebView.
        provider.openAds(activity, BASE, "svc", "game", "en");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        ((OverlayAppBrowser.OverlayWebViewJSInterface) shadowOf(ShadowJsWebView.last)
                .getJavascriptInterface("sdkOverlayWebView")).domContentLoadedCallback();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(ShadowJsWebView.last, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView());
    }
}
