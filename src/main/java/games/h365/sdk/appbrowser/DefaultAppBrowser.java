/*
 * Opens URIs with an ACTION_VIEW intent, so whichever installed app handles the URI shows it.
 * Headers are attached as Browser.EXTRA_HEADERS, which the receiving browser may or may not
 * honour. destroy has nothing to release.
 */
package games.h365.sdk.appbrowser;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;

public class DefaultAppBrowser implements AppBrowser {

  private Context context;

  /**
   * Package-private, so code outside this package cannot construct it directly.
   */
  DefaultAppBrowser(Context context) {
    this.context = context;
  }

  @Override
  public void destroy() {

  }

  @Override
  public void launchUrl(Uri uri) {
    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    context.startActivity(intent);
  }

  @Override
  public void launchUrl(Uri uri, Bundle headers) {
    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    intent.putExtra(Browser.EXTRA_HEADERS, headers);
    context.startActivity(intent);
  }
}
