/*
 * Receives a callback URI, picks the SDK activity to resume from the URI's last path segment,
 * forwards the URI to it, and then closes itself.
 */
package games.h365.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class DeepLinkActivity extends Activity {

  private static String TAG = "DeepLinkActivity";

  /**
   * Maps a path segment to its activity. For example, ".../payment" maps to PaymentActivity. Any
   * unknown segment returns null, and then nothing is started.
   */
  private Intent createIntentByLastPath(String lastPath) {
    switch (lastPath) {
      case PaymentActivity.CALLBACK_PATH:
        return new Intent(this, PaymentActivity.class);

      case AuthenticationActivity.CALLBACK_PATH:
        return new Intent(this, AuthenticationActivity.class);

      case OpenWebPageActivity.CALLBACK_PATH:
        return new Intent(this, OpenWebPageActivity.class);

      default:
        return null;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Uri uri = getIntent().getData();
    if (uri != null) {
      String lastPath = uri.getLastPathSegment();
      Intent intent = null;

      if (lastPath != null && !lastPath.isEmpty()) {
        intent = createIntentByLastPath(lastPath);
      }

      if (intent != null) {
        // Together these flags route the URI to an existing instance through onNewIntent instead
        // of creating a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
            Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setData(uri);
        startActivity(intent);
      }
    }
    // Finishes in every case, even when no target matched.
    finish();
  }
}
