/*
 * Opens a payment page in the in-app browser, passing the payment id and service token as request
 * headers. openPaymentURL puts the URI, id and token into intent extras and starts the activity.
 * On the first resume, handleResumeIntent checks the extras and launches the browser. Any later
 * resume, or a launch without extras, finishes the activity.
 */
package games.h365.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import games.h365.sdk.appbrowser.AppBrowser;
import games.h365.sdk.appbrowser.AppBrowserHelper;

public class PaymentActivity extends Activity {

  private static final String HEADER_KEY_PAYMENT_ID = "paymentId";

  private static final String HEADER_KEY_SERVICE_TOKEN = "serviceToken";
  private static final String EXTRA_PAYMENT_ID = "games.platform.sdk.EXTRA_PAYMENT_ID";
  private static final String EXTRA_SERVICE_TOKEN = "games.platform.sdk.EXTRA_SERVICE_TOKEN";

  private static final String EXTRA_URI = "games.platform.sdk.EXTRA_URI";

  public static final String CALLBACK_PATH = "payment";

  private static final String TAG = "PaymentActivity";

  private AppBrowser appBrowser;

  private boolean intentLaunched;

  private void handleResumeIntent(Intent resumeIntent) {
    Bundle extras = resumeIntent.getExtras();

    // Once the page has been opened, returning to this activity simply closes it.
    if (intentLaunched || extras == null) {
      finish();
      return;
    }

    Uri uri = extras.getParcelable(EXTRA_URI);

    String paymentId = extras.getString(EXTRA_PAYMENT_ID);

    String serviceToken = extras.getString(EXTRA_SERVICE_TOKEN);

    // The URI and payment id are required. If either is missing or empty, the activity closes
    // without opening a page. The service token is not checked and may be null.
    if (uri == null || uri.equals(Uri.EMPTY) || paymentId == null || paymentId.isEmpty()) {
      finish();
      return;
    }

    intentLaunched = true;

    launch(uri, paymentId, serviceToken);
  }

  private void launch(Uri uri, String paymentId, String serviceToken) {
    Bundle headers = new Bundle();
    // Both values go in as request headers. A null token is still put under its key.
    headers.putString(HEADER_KEY_PAYMENT_ID, paymentId);
    headers.putString(HEADER_KEY_SERVICE_TOKEN, serviceToken);
    appBrowser = AppBrowserHelper.getAppBrowser(this);
    appBrowser.launchUrl(uri, headers);
  }

  /**
   * Entry point for callers. The checks are made later in handleResumeIntent, not here.
   */
  public static void openPaymentURL(Context context, Uri uri, String paymentId,
      String serviceToken) {
    Intent intent = new Intent(context, PaymentActivity.class);
    intent.putExtra(EXTRA_URI, uri);
    intent.putExtra(EXTRA_PAYMENT_ID, paymentId);
    intent.putExtra(EXTRA_SERVICE_TOKEN, serviceToken);

    context.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Not restored from saved state, so a recreated instance treats its intent as new.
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
