package games.h365.sdk.util;

import android.app.Activity;

import games.h365.sdk.PlatformConfig;

/**
 * Helper class for managing deep links.
 */
public class DeepLinkHelper {
  private static String DEEP_LINK_SCHEME = "platform";

  public DeepLinkHelper(PlatformConfig platformConfig)
  {
    // Rewrites the static scheme used by every static method, so the latest instance decides it;
    // before any instance exists, links use "platform".
    DEEP_LINK_SCHEME = platformConfig.getPlatformName().toLowerCase();
  }

  private static String DEEP_LINK_HOST()
  {
    // Host is the scheme plus ".games", e.g. scheme "demo" gives "demo.games".
    return String.format("%s.games", DEEP_LINK_SCHEME);
  }

  /**
   * Get deep link base URL.
   */
  public static String getDeepLinkURL(Activity activity) {
    return getDeepLinkURL(activity, "");
  }

  /**
   * Gets the app's deep link URL, using the package name as the first path
   * segment and appending the resource path when it is not empty.
   */
  public static String getDeepLinkURL(Activity activity, String resourcePath) {
    String resourcePackage = activity.getPackageName();

    if (resourcePath.isEmpty()) {
      return String.format("%s://%s/%s",
              DEEP_LINK_SCHEME, DEEP_LINK_HOST(), resourcePackage);
    } else {
      return String.format("%s://%s/%s/%s",
              DEEP_LINK_SCHEME, DEEP_LINK_HOST(), resourcePackage, resourcePath);
    }
  }
}
