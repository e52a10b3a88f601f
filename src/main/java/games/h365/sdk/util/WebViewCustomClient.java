package games.h365.sdk.util;

import android.webkit.WebViewClient;

// SKELETON: to be written
public class WebViewCustomClient extends WebViewClient {
    public WebViewCustomClient(WebViewDeepLinkHelper deepLinkHelper, boolean isOpenBrowserFromUrl) { throw new UnsupportedOperationException("TODO"); }
}
