/*
 * Builds URLs for in-game web pages and opens them. The caller's base URL is extended with query
 * parameters: always utm_medium, os=Android, language and the SDK version from the version string
 * resource. Some pages also add service, token, user or tracking values. Pages that need a sign-in
 * token open in OpenWebPageActivity, which also receives that token. Ads, FAQ, notice and
 * notification pages open in an overlay app browser instead. Pages that must send the user back to
 * the app pass the app's deep link as url_scheme.
 */
package games.h365.sdk.webpage;

import android.app.Activity;
import android.net.Uri;

import games.h365.sdk.CloseCallback;
import games.h365.sdk.R;
import games.h365.sdk.activity.OpenWebPageActivity;
import games.h365.sdk.appbrowser.AppBrowserHelper;
import games.h365.sdk.util.DeepLinkHelper;

public class WebPageProvider {

    /**
     * Sent as utm_medium on every page this class opens.
     */
    private String utm_medium = "in_game_portal";

    public void openAds(Activity activity, String baseURL, String serviceId, String utmSource, String language) {
        // buildUpon keeps any path and query already in the base URL. appendQueryParameter then
        // adds each value encoded at the end, without replacing a parameter of the same name.
        Uri.Builder builder = Uri.parse(baseURL).buildUpon();
        builder.appendQueryParameter("serviceId", serviceId);
        builder.appendQueryParameter("utm_source", utmSource);
        builder.appendQueryParameter("utm_medium", this.utm_medium);
        builder.appendQueryParameter("os", "Android");
        builder.appendQueryParameter("language", language);
        // Every URL ends with sdkVersion, read from the version string resource of the activity.
        builder.appendQueryParameter("sdkVersion", activity.getString(R.string.version));

        Uri uri = builder.build();
        // Ads are the only page opened in the overlay browser with both flags true. The FAQ and
        // notice pages pass false, false.
        AppBrowserHelper.getOverlayAppBrowser(activity, true, true).launchUrl(uri);
    }

    public void openFAQPage(Activity activity, String baseURL, String language) {
        Uri.Builder builder = Uri.parse(baseURL).buildUpon();
        builder.appendQueryParameter("utm_medium", this.utm_medium);
        builder.appendQueryParameter("os", "Android");
        builder.appendQueryParameter("language", language);
        builder.appendQueryParameter("sdkVersion", activity.getString(R.string.version));

        Uri uri = builder.build();
        AppBrowserHelper.getOverlayAppBrowser(activity, false, false).launchUrl(uri);
    }

    public void openForgotPasswordPage(Activity activity, String baseURL, String utmSource, String language) {
        Uri.Builder builder = Uri.parse(baseURL).buildUpon();
        builder.path("forgotPassword");
        builder.appendQueryParameter("utm_source", utmSource);
        builder.appendQueryParameter("utm_medium", this.utm_medium);
        builder.appendQueryParameter("os", "Android");
        builder.appendQueryParameter("language", language);
        builder.appendQueryParameter("sdkVersion", activity.getString(R.string.version));

        Uri uri = builder.build();
        // No token exists before sign-in, so an empty string is passed.
        OpenWebPageActivity.openWebPage(activity, uri, "");
    }

    public void openLiveChatPage(Activity activity, String baseURL, String serviceId, String token, String userSn, String userUuid, String utmSource, String language) {
        Uri.Builder builder = Uri.parse(baseURL).buildUpon();
        // As in the forgot-password page, the base URL's path is replaced, here by
        // in-game-livechat.
        builder.path("in-game-livechat");
        builder.appendQueryParameter("serviceId", serviceId);
        builder.appendQueryParameter("token", token);
        builder.appendQueryParameter("userSn", userSn);
        // The parameter name userUUid is sent exactly as written, and the server reads this name.
        builder.appendQueryParameter("userUUid", userUuid);
        builder.appendQueryParameter("utm_source", utmSource);
        builder.appendQueryParameter("utm_medium", this.utm_medium);
        builder.appendQueryParameter("os", "Android");
        builder.appendQueryParameter("language", language);
        // Gives <scheme>://<scheme>.games/<package>/openWebPage, encoded as a query value. The
        // scheme is the lowercased platform name if DeepLinkHelper has been constructed, otherwise
        // platform.
        builder.appendQueryParameter("url_scheme", DeepLinkHelper.getDeepLinkURL(activity, "openWebPage"));
        builder.appendQueryParameter("sdkVersion", activity.getString(R.string.version));

        Uri uri = builder.build();
        // The same token goes both into the query and to OpenWebPageActivity.
        OpenWebPageActivity.openWebPage(activity, uri, token);
    }

    public void openNoticePage(Activity activity, String baseURL, String language) {
        Uri.Builder builder = Uri.parse(baseURL).buildUpon();
        builder.appendQueryParameter("utm_medium", this.utm_medium);
        builder.appendQueryParameter("os", "Android");
        builder.appendQueryParameter("language", language);
        builder.appendQueryParameter("sdkVersion", activity.getString(R.string.version));

        Uri uri = builder.build();
        AppBrowserHelper.getOverlayAppBrowser(activity, false, false).launchUrl(uri);
    }

    public void openNotificationPage(Activity activity, String baseURL, String token, String utmSource, String language, int notificationType, CloseCallback closeCallback) {
        Uri.Builder builder = Uri.parse(baseURL).buildUpon();
        builder.appendQueryParameter("token", token);
        builder.appendQueryParameter("utm_source", utmSource);
        builder.appendQueryParameter("utm_medium", this.utm_medium);
        builder.appendQueryParameter("os", "Android");
        builder.appendQueryParameter("language", language);
        builder.appendQueryParameter("sdkVersion", activity.getString(R.string.version));

        Uri uri = builder.build();
        // notificationType and closeCallback are passed to the overlay browser, which calls
        // closeCallback when the page closes.
        AppBrowserHelper.getOverlayAppBrowser(activity, notificationType, false, false, closeCallback).launchUrl(uri);
    }

    public void openRedeemHCoinsPage(Activity activity, String baseURL, String token, String utmSource, String language) {
        Uri.Builder builder = Uri.parse(baseURL).buildUpon();
        builder.appendQueryParameter("token", token);
        builder.appendQueryParameter("utm_source", utmSource);
        builder.appendQueryParameter("utm_medium", this.utm_medium);
        builder.appendQueryParameter("os", "Android");
        builder.appendQueryParameter("language", language);
        // Redeem and top-up pages build the same query, including the url_scheme deep link, and
        // differ only in the base URL given by the caller.
        builder.appendQueryParameter("url_scheme", DeepLinkHelper.getDeepLinkURL(activity, "openWebPage"));
        builder.appendQueryParameter("sdkVersion", activity.getString(R.string.version));

        Uri uri = builder.build();
        OpenWebPageActivity.openWebPage(activity, uri, token);
    }

    public void openTopUpHCoinsPage(Activity activity, String baseURL, String token, String utmSource, String language) {
        Uri.Builder builder = Uri.parse(baseURL).buildUpon();
        builder.appendQueryParameter("token", token);
        builder.appendQueryParameter("utm_source", utmSource);
        builder.appendQueryParameter("utm_medium", this.utm_medium);
        builder.appendQueryParameter("os", "Android");
        builder.appendQueryParameter("language", language);
        builder.appendQueryParameter("url_scheme", DeepLinkHelper.getDeepLinkURL(activity, "openWebPage"));
        builder.appendQueryParameter("sdkVersion", activity.getString(R.string.version));

        Uri uri = builder.build();
        OpenWebPageActivity.openWebPage(activity, uri, token);
    }

    public void openTransactionRecordPage(Activity activity, String baseURL, String token, String language) {
        Uri.Builder builder = Uri.parse(baseURL).buildUpon();
        // Unlike the redeem and top-up pages, no utm_source and no url_scheme are added here.
        builder.appendQueryParameter("token", token);
        builder.appendQueryParameter("utm_medium", this.utm_medium);
        builder.appendQueryParameter("os", "Android");
        builder.appendQueryParameter("language", language);
        builder.appendQueryParameter("sdkVersion", activity.getString(R.string.version));

        Uri uri = builder.build();
        // Opened like the other token pages, with the token also passed to OpenWebPageActivity.
        OpenWebPageActivity.openWebPage(activity, uri, token);
    }

}
