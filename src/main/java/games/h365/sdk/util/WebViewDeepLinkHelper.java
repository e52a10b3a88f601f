package games.h365.sdk.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import games.h365.sdk.activity.DeepLinkActivity;

/**
 * Detects the app's deep links inside a web view and forwards them to DeepLinkActivity.
 */
public class WebViewDeepLinkHelper
{
  private Activity activity;

  public WebViewDeepLinkHelper(Activity activity) {
    this.activity = activity;
  }

  /**
   * Starts DeepLinkActivity from the held activity, with the whole URL as intent data.
   */
  void handleDeepLink(String url) {
    Uri uri = Uri.parse(url);
    Intent intent = new Intent(activity, DeepLinkActivity.class);
    intent.setData(uri);
    activity.startActivity(intent);
  }

  boolean isDeepLink(String url) {
    // Prefix match against scheme, host and package, so any path below it counts. The result
    // follows the current static scheme.
    return url.startsWith(DeepLinkHelper.getDeepLinkURL(activity));
  }
}
