package games.h365.sdk.appbrowser;

import android.net.Uri;
import android.os.Bundle;

/**
 * Shows a page to the player.
 */
public interface AppBrowser {
    void destroy();

    void launchUrl(Uri uri);

    void launchUrl(Uri uri, Bundle headers);
}
