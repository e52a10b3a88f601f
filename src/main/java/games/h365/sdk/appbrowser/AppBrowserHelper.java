/*
 * Factory for AppBrowser instances. getAppBrowser returns a WebViewAppBrowser. The overlay
 * variants build an OverlayAppBrowser. The shorter variant leaves closeButtonDelay at 0 and sets
 * no close callback.
 */
package games.h365.sdk.appbrowser;

import android.app.Activity;

import games.h365.sdk.CloseCallback;

public class AppBrowserHelper {
  public static AppBrowser getAppBrowser(Activity context) {
    return new WebViewAppBrowser(context);
  }

  public static AppBrowser getOverlayAppBrowser(Activity context, int closeButtonDelay,
      boolean isOpenBrowserFromUrl, boolean isNeedDomContentLoaded,
      CloseCallback closeActionCallback) {

    return new OverlayAppBrowser(context, closeButtonDelay, isOpenBrowserFromUrl,
        isNeedDomContentLoaded, closeActionCallback);
  }

  public static AppBrowser getOverlayAppBrowser(Activity context, boolean isOpenBrowserFromUrl,
      boolean isNeedDomContentLoaded) {
    return new OverlayAppBrowser(context, isOpenBrowserFromUrl, isNeedDomContentLoaded);
  }
}
