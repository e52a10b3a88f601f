/*
 * Opens a URI in the in-app browser, optionally sending a service token as a request header.
 * openWebPage stores the URI and token as intent extras and starts the activity. On resume,
 * handleResumeIntent launches the browser once. Any later resume finishes the activity.
 */
package games.h365.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import games.h365.sdk.appbrowser.AppBrowser;
import games.h365.sdk.appbrowser.AppBrowserHelper;

public class OpenWebPageActivity extends Activity {

  private static final String HEADER_KEY_SERVICE_TOKEN = "serviceToken";
  private static final String EXTRA_SERVICE_TOKEN = "games.platform.sdk.EXTRA_SERVICE_TOKEN";

  private static final String EXTRA_URI = "games.platform.sdk.EXTRA_URI";

  public static final String CALLBACK_PATH = "openWebPage";

  private static final String TAG = "OpenWebPageActivity";

  private AppBrowser appBrowser;

  private boolean intentLaunched;

  private void handleResumeIntent(Intent resumeIntent) {
    Bundle extras = resumeIntent.getExtras();

    // Only the first resume that carries extras opens the page. A resume after that, such as on
    // return from the browser, or an intent without extras, closes the activity.
    if (!intentLaunched && extras != null) {
      Uri uri = extras.getParcelable(EXTRA_URI);

      String serviceToken = extras.getString(EXTRA_SERVICE_TOKEN);

      // A missing or empty URI ends the activity without opening anything.
      if (uri == null || uri.equals(Uri.EMPTY)) {
        finish();
        return;
      }

      intentLaunched = true;

      // A null or empty token sends no header at all, instead of an empty serviceToken header.
      if (serviceToken == null || serviceToken.isEmpty())
        launch(uri);
      else
        launch(uri, serviceToken);
    } else {
      finish();
    }
  }

  private void launch(Uri uri) {
    appBrowser = AppBrowserHelper.getAppBrowser(this);
    appBrowser.launchUrl(uri);
  }

  private void launch(Uri uri, String serviceToken) {
    Bundle headers = new Bundle();
    // The token travels as a "serviceToken" request header, not as part of the URL.
    headers.putString(HEADER_KEY_SERVICE_TOKEN, serviceToken);
    appBrowser = AppBrowserHelper.getAppBrowser(this);
    appBrowser.launchUrl(uri, headers);
  }

  public static void openWebPage(Context context, Uri uri, String serviceToken) {
    Intent intent = new Intent(context, OpenWebPageActivity.class);
    intent.putExtra(EXTRA_URI, uri);
    intent.putExtra(EXTRA_SERVICE_TOKEN, serviceToken);
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // This flag is not read from savedInstanceState. A recreated instance therefore treats its
    // still-attached intent as new and opens the page again.
    intentLaunched = false;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (appBrowser != null) {
      appBrowser.destroy();
      appBrowser = null;
    }
  }

  @Override
  protected void onNewIntent(Intent newIntent) {
    super.onNewIntent(newIntent);
    setIntent(newIntent);
  }

  @Override
  protected void onResume() {
    super.onResume();
    handleResumeIntent(getIntent());
  }

}
