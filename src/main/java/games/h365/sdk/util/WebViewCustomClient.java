package games.h365.sdk.util;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Hands the app's deep links to WebViewDeepLinkHelper instead of loading them. Other links load in
 * the web view, or, with isOpenBrowserFromUrl, open in the external browser.
 */
public class WebViewCustomClient extends WebViewClient {
    private final WebViewDeepLinkHelper deepLinkHelper;
    private final boolean isOpenBrowserFromUrl;

    public WebViewCustomClient(WebViewDeepLinkHelper deepLinkHelper, boolean isOpenBrowserFromUrl) {
        this.deepLinkHelper = deepLinkHelper;
        this.isOpenBrowserFromUrl = isOpenBrowserFromUrl;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return overrideUrl(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return overrideUrl(view, request.getUrl().toString());
    }

    /**
     * Returns true when the link was handled here, false to let the web view load it.
     */
    private boolean overrideUrl(WebView view, String url) {
        if (deepLinkHelper.isDeepLink(url)) {
            deepLinkHelper.handleDeepLink(url);
            return true;
        }

        if (isOpenBrowserFromUrl) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            view.getContext().startActivity(intent);
            return true;
        }

        return false;
    }
}
